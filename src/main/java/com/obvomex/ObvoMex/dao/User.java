/*
 * Plain holder for a user row: id, objectId and username are the fields UserDao maps to the USER
 * table, while isVerified and badge live only in memory and are never read or written by that DAO.
 */
package com.obvomex.ObvoMex.dao;

import com.obvomex.ObvoMex.Constants;

public class User {
    private Long id;
    private String objectId;
    private String username;

    private String isVerified;
    private Badge badge;

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public User(Long id, String objectId, String username) {
        this.id = id;
        this.objectId = objectId;
        this.username = username;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(String isVerified) {
        this.isVerified = isVerified;
    }

    public Badge getBadge() {
        return badge;
    }

    public void setBadge(Badge badge) {
        this.badge = badge;
    }

    /**
     * Builds the thumbnail address by putting objectId followed by _thumb into the shared format
     * string, so it relies on objectId being set.
     */
    public String getPhotoThumbUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_URL, objectId + "_thumb");
    }
}
