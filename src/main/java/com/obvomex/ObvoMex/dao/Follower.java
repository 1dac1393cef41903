/*
 * Holds one follower row in memory: a database key, a unique objectId, a username, two flags, and
 * five fields about the follower's last public message and its group. FollowerDao builds it with
 * the ten-argument constructor when reading a cursor. It updates an existing instance through the
 * setters on refresh, and reads every field back through the getters when binding insert or update
 * statements.
 */
package com.obvomex.ObvoMex.dao;

import java.util.Date;

public class Follower {
    /**
     * Row key. It is null until the row is inserted, and then FollowerDao.updateKeyAfterInsert
     * stores SQLite's new rowid here.
     */
    private Long id;
    /**
     * Stored in a NOT NULL UNIQUE column and bound with bindString with no null check, so it must
     * be set before any save. Two followers cannot share a value.
     */
    private String objectId;
    private String username;
    /**
     * Stored as INTEGER 1 or 0, and any nonzero stored value reads back as true.
     */
    private boolean admin;
    private boolean online;
    private String lastPublicMessageObjectId;
    /**
     * Persisted as milliseconds since the epoch; null maps to a NULL column.
     */
    private Date lastPublicMessageCreatedDate;
    private String lastPublicMessageGroupId;
    private String lastPublicMessageGroupName;
    private String lastPublicMessageGroupCreatedById;

    /**
     * Leaves every field at its default (null references, false flags), so objectId must still be
     * set before saving.
     */
    public Follower() {
    }

    public Follower(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the FOLLOWER column order; FollowerDao passes cursor columns offset+0
     * through offset+9 to it in this order.
     */
    public Follower(Long id, String objectId, String username, boolean admin, boolean online,
                    String lastPublicMessageObjectId, Date lastPublicMessageCreatedDate,
                    String lastPublicMessageGroupId, String lastPublicMessageGroupName,
                    String lastPublicMessageGroupCreatedById) {
        this.id = id;
        this.objectId = objectId;
        this.username = username;
        this.admin = admin;
        this.online = online;
        this.lastPublicMessageObjectId = lastPublicMessageObjectId;
        this.lastPublicMessageCreatedDate = lastPublicMessageCreatedDate;
        this.lastPublicMessageGroupId = lastPublicMessageGroupId;
        this.lastPublicMessageGroupName = lastPublicMessageGroupName;
        this.lastPublicMessageGroupCreatedById = lastPublicMessageGroupCreatedById;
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

    public boolean getAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public String getLastPublicMessageObjectId() {
        return lastPublicMessageObjectId;
    }

    public void setLastPublicMessageObjectId(String lastPublicMessageObjectId) {
        this.lastPublicMessageObjectId = lastPublicMessageObjectId;
    }

    public Date getLastPublicMessageCreatedDate() {
        return lastPublicMessageCreatedDate;
    }

    public void setLastPublicMessageCreatedDate(Date lastPublicMessageCreatedDate) {
        this.lastPublicMessageCreatedDate = lastPublicMessageCreatedDate;
    }

    public String getLastPublicMessageGroupId() {
        return lastPublicMessageGroupId;
    }

    public void setLastPublicMessageGroupId(String lastPublicMessageGroupId) {
        this.lastPublicMessageGroupId = lastPublicMessageGroupId;
    }

    public String getLastPublicMessageGroupName() {
        return lastPublicMessageGroupName;
    }

    public void setLastPublicMessageGroupName(String lastPublicMessageGroupName) {
        this.lastPublicMessageGroupName = lastPublicMessageGroupName;
    }

    public String getLastPublicMessageGroupCreatedById() {
        return lastPublicMessageGroupCreatedById;
    }

    public void setLastPublicMessageGroupCreatedById(String lastPublicMessageGroupCreatedById) {
        this.lastPublicMessageGroupCreatedById = lastPublicMessageGroupCreatedById;
    }
}
