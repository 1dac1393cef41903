package com.obvomex.ObvoMex.configs;

public final class ConfigsCreator {

}
