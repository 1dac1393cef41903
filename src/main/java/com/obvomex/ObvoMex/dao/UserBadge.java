/*
 * Plain holder for one USER_BADGE row, filled and read column by column by UserBadgeDao; every
 * field is stored, and id takes the SQLite row id once the row is inserted.
 */
package com.obvomex.ObvoMex.dao;

import java.util.Date;

public class UserBadge {
    private Long id;
    private String objectId;
    /**
     * Stored by UserBadgeDao as epoch milliseconds in an INTEGER column; a null date becomes a
     * database NULL.
     */
    private Date createdDate;
    /**
     * Both references are held as plain text to match their TEXT columns; nothing here loads the
     * user or badge they name.
     */
    private String userId;
    private String badgeId;

    public UserBadge() {
    }

    public UserBadge(Long id) {
        this.id = id;
    }

    public UserBadge(Long id, String objectId, Date createdDate, String userId, String badgeId) {
        this.id = id;
        this.objectId = objectId;
        this.createdDate = createdDate;
        this.userId = userId;
        this.badgeId = badgeId;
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

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }
}
