/*
 * Supplies the backend, S3 storage and socket hosts the app connects to.
 */
package com.obvomex.ObvoMex.configs;

public interface Configs {

    String getCoreHost();

    String getAWSHost();

    String getAWSBucket();

    String getSocketHost();

}
