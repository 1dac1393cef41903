/*
 * Lets an item report whether it was read and mark itself read.
 */
package com.obvomex.ObvoMex.api.model;

public interface Readable {
    boolean hasRead();

    void markRead();
}
