/*
 * Read-only view of a group, exposing its id and name.
 */
package com.obvomex.ObvoMex.api.model;

public interface IGroup {
    String getId();

    String getName();
}
