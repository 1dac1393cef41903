/*
 * Holds one user row of the USER_INFO table as plain mutable fields. UserInfoDao builds instances
 * through the full constructor or fills an existing one through the setters when reading a cursor.
 * It reads the fields back through the getters when binding an insert or update.
 */
package com.obvomex.ObvoMex.dao;

import java.util.Date;

public class UserInfo {
    /**
     * Row key, null until the row is inserted; UserInfoDao.updateKeyAfterInsert then sets it to
     * the new SQLite rowid.
     */
    private Long id;
    /**
     * Its column is declared NOT NULL UNIQUE, so it has to be set before inserting, and no two
     * stored users can share one value.
     */
    private String objectId;
    /**
     * This field and the other Date fields are stored as Date.getTime() milliseconds; a null Date
     * leaves its column SQL NULL and reads back as null.
     */
    private Date lastModified;
    private Date createdDate;
    /**
     * The three flags are stored as INTEGER 1 or 0 and read back as true for any non-zero value.
     */
    private boolean flagged;
    private boolean admin;
    private boolean blocked;
    private Date blockedDate;
    /**
     * These three strings may be null; the DAO then leaves their columns NULL.
     */
    private String bio;
    private String badgeId;
    private String lastPublicMessageId;
    /**
     * The primitive fields map to NOT NULL columns, so an instance that never set them stores 0 or
     * 0.0.
     */
    private int lastScoreMilestone;
    private double score;
    private int messagesCount;

    /**
     * Leaves every field at its default, as a target that UserInfoDao.readEntity(Cursor, UserInfo,
     * int) can fill.
     */
    public UserInfo() {
    }

    public UserInfo(Long id) {
        this.id = id;
    }

    /**
     * Parameters follow the column order 0 to 13 of UserInfoDao.Properties, and readEntity passes
     * its cursor values in exactly this order.
     */
    public UserInfo(Long id, String objectId, Date lastModified, Date createdDate, boolean flagged, boolean admin,
                    boolean blocked, Date blockedDate, String bio, String badgeId, String lastPublicMessageId,
                    int lastScoreMilestone, double score, int messagesCount) {
        this.id = id;
        this.objectId = objectId;
        this.lastModified = lastModified;
        this.createdDate = createdDate;
        this.flagged = flagged;
        this.admin = admin;
        this.blocked = blocked;
        this.blockedDate = blockedDate;
        this.bio = bio;
        this.badgeId = badgeId;
        this.lastPublicMessageId = lastPublicMessageId;
        this.lastScoreMilestone = lastScoreMilestone;
        this.score = score;
        this.messagesCount = messagesCount;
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

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * The boolean getters are named getX rather than isX, and UserInfoDao.bindValues calls them by
     * these names.
     */
    public boolean getFlagged() {
        return flagged;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public boolean getAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean getBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public Date getBlockedDate() {
        return blockedDate;
    }

    public void setBlockedDate(Date blockedDate) {
        this.blockedDate = blockedDate;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getBadgeId() {
        return badgeId;
    }

    public void setBadgeId(String badgeId) {
        this.badgeId = badgeId;
    }

    public String getLastPublicMessageId() {
        return lastPublicMessageId;
    }

    public void setLastPublicMessageId(String lastPublicMessageId) {
        this.lastPublicMessageId = lastPublicMessageId;
    }

    public int getLastScoreMilestone() {
        return lastScoreMilestone;
    }

    public void setLastScoreMilestone(int lastScoreMilestone) {
        this.lastScoreMilestone = lastScoreMilestone;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public int getMessagesCount() {
        return messagesCount;
    }

    public void setMessagesCount(int messagesCount) {
        this.messagesCount = messagesCount;
    }
}
