/*
 * Entity for one row of the CHANNEL table, mapped by ChannelDao. Eight fields correspond to
 * columns. createdByUser and the discussionGroups list live only on the object: ChannelDao neither
 * binds nor reads them, so they must be refilled after each load.
 */
package com.obvomex.ObvoMex.dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Channel {
    /**
     * Row key; null until insert, when ChannelDao sets it to the rowid.
     */
    private Long id;
    /**
     * Required on save: NOT NULL UNIQUE in the table and bound without a null check.
     */
    private String objectId;
    private String name;
    /**
     * Stored as 1 or 0 in an INTEGER NOT NULL column; any nonzero value reads back as true.
     */
    private boolean active;
    private boolean featured;
    private String createdBy;
    /**
     * Persisted as epoch milliseconds; null maps to NULL.
     */
    private Date groupAddedDate;
    private String groupSort;

    /**
     * Not a table column; it is set from outside and kept only on this instance.
     */
    private User createdByUser;
    /**
     * Starts empty so addDiscussionGroup needs no null check; none of the constructors touch it.
     */
    private List<DiscussionGroup> discussionGroups = new ArrayList<DiscussionGroup>();

    public Channel() {
    }

    public Channel(Long id) {
        this.id = id;
    }

    public Channel(Long id, String objectId, String name, boolean active, boolean featured, String createdBy,
                   Date groupAddedDate, String groupSort) {
        this.id = id;
        this.objectId = objectId;
        this.name = name;
        this.active = active;
        this.featured = featured;
        this.createdBy = createdBy;
        this.groupAddedDate = groupAddedDate;
        this.groupSort = groupSort;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean getFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getGroupAddedDate() {
        return groupAddedDate;
    }

    public void setGroupAddedDate(Date groupAddedDate) {
        this.groupAddedDate = groupAddedDate;
    }

    public String getGroupSort() {
        return groupSort;
    }

    public void setGroupSort(String groupSort) {
        this.groupSort = groupSort;
    }

    public void setCreatedByUser(User createdByUser) {
        this.createdByUser = createdByUser;
    }

    /**
     * Appends without checking for duplicates, so adding the same group twice lists it twice.
     */
    public void addDiscussionGroup(DiscussionGroup discussionGroup) {
        discussionGroups.add(discussionGroup);
    }
}
