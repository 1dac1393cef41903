/*
 * Read-only view of a user: id, email and username.
 */
package com.obvomex.ObvoMex.api.model;

public interface IUser {
    String getId();

    String getEmail();

    String getUsername();
}
