/*
 * Holds one interaction record as saved to or loaded from the INTERACTION table. It carries
 * numeric type, milestone, quantity, points and action codes; optional text, group, creator,
 * target and swag fields; a creation date; and a read flag. InteractionDao fills it through the
 * twenty-argument constructor or the setters, and reads it through the getters. Three helpers
 * derive other views from the stored fields: getDeclaredType maps the type code through
 * InteractionType, getCreatedByUser wraps the creator fields in a cached User, and getSwag wraps
 * the swag fields in a new SimpleSwagContent on each call.
 */
package com.obvomex.ObvoMex.dao;

import com.obvomex.ObvoMex.api.model.response.SimpleSwagContent;
import com.obvomex.ObvoMex.data.InteractionType;

import java.util.Date;

public class Interaction {
    private Long id;
    /**
     * Must be set before saving because the column is NOT NULL UNIQUE. InteractionDao's
     * insertOrIgnore skips any entity whose objectId the table already holds.
     */
    private String objectId;
    /**
     * Raw code stored in the TYPE column; getDeclaredType converts it with
     * InteractionType.fromCode.
     */
    private int type;
    private String comment;
    private int milestone;
    private int quantity;
    private int userPoints;
    private int action;
    private String groupId;
    private String groupName;
    /**
     * Persisted as epoch milliseconds; null stays NULL.
     */
    private Date createDate;
    private String createdById;
    private String createdByUsername;
    private String interactedWithId;
    private String interactedWithUsername;
    private String referer;
    private String swagId;
    private String swagTitle;
    private String swagSku;
    /**
     * Stored as INTEGER 1 or 0, and any nonzero value reads back as true.
     */
    private boolean hasRead;

    /**
     * Not a column: it is built on demand from createdById and createdByUsername and then kept for
     * later calls.
     */
    private User createdByUser;

    public Interaction() {
    }

    public Interaction(Long id) {
        this.id = id;
    }

    /**
     * Argument order follows the INTERACTION columns, which InteractionDao reads at offset+0
     * through offset+19.
     */
    public Interaction(Long id, String objectId, int type, String comment, int milestone, int quantity, int userPoints,
                       int action, String groupId, String groupName, Date createDate, String createdById,
                       String createdByUsername, String interactedWithId, String interactedWithUsername, String referer,
                       String swagId, String swagTitle, String swagSku, boolean hasRead) {
        this.id = id;
        this.objectId = objectId;
        this.type = type;
        this.comment = comment;
        this.milestone = milestone;
        this.quantity = quantity;
        this.userPoints = userPoints;
        this.action = action;
        this.groupId = groupId;
        this.groupName = groupName;
        this.createDate = createDate;
        this.createdById = createdById;
        this.createdByUsername = createdByUsername;
        this.interactedWithId = interactedWithId;
        this.interactedWithUsername = interactedWithUsername;
        this.referer = referer;
        this.swagId = swagId;
        this.swagTitle = swagTitle;
        this.swagSku = swagSku;
        this.hasRead = hasRead;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getMilestone() {
        return milestone;
    }

    public void setMilestone(int milestone) {
        this.milestone = milestone;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getUserPoints() {
        return userPoints;
    }

    public void setUserPoints(int userPoints) {
        this.userPoints = userPoints;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreatedById() {
        return createdById;
    }

    public void setCreatedById(String createdById) {
        this.createdById = createdById;
    }

    public String getCreatedByUsername() {
        return createdByUsername;
    }

    public void setCreatedByUsername(String createdByUsername) {
        this.createdByUsername = createdByUsername;
    }

    public String getInteractedWithId() {
        return interactedWithId;
    }

    public void setInteractedWithId(String interactedWithId) {
        this.interactedWithId = interactedWithId;
    }

    public String getInteractedWithUsername() {
        return interactedWithUsername;
    }

    public void setInteractedWithUsername(String interactedWithUsername) {
        this.interactedWithUsername = interactedWithUsername;
    }

    public String getReferer() {
        return referer;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    public String getSwagId() {
        return swagId;
    }

    public void setSwagId(String swagId) {
        this.swagId = swagId;
    }

    public String getSwagTitle() {
        return swagTitle;
    }

    public void setSwagTitle(String swagTitle) {
        this.swagTitle = swagTitle;
    }

    public String getSwagSku() {
        return swagSku;
    }

    public void setSwagSku(String swagSku) {
        this.swagSku = swagSku;
    }

    public boolean getHasRead() {
        return hasRead;
    }

    public void setHasRead(boolean hasRead) {
        this.hasRead = hasRead;
    }

    public InteractionType getDeclaredType() {
        return InteractionType.fromCode(type);
    }

    public User getCreatedByUser() {
        // The User is built only on the first call. Later changes to createdById or
        // createdByUsername, including those made by InteractionDao's refreshing readEntity, leave
        // the returned User with the old values.
        if (createdByUser == null) {
            createdByUser = new User();
            createdByUser.setObjectId(createdById);
            createdByUser.setUsername(createdByUsername);
        }
        return createdByUser;
    }

    public SimpleSwagContent getSwag() {
        // Returns a fresh object on every call, so edits to it do not reach this Interaction, and
        // each call reflects the current swag fields.
        SimpleSwagContent swag = new SimpleSwagContent();
        swag.setId(swagId);
        swag.setTitle(swagTitle);
        swag.setSku(swagSku);
        return swag;
    }
}
