/*
 * Plain entity for one row of the BADGE table, converted to and from SQLite by BadgeDao. It also
 * derives image URLs by putting sku into format strings from Constants.
 */
package com.obvomex.ObvoMex.dao;

import com.obvomex.ObvoMex.Constants;

import java.util.Date;

public class Badge {
    /**
     * Row key; null before insert, after which BadgeDao.updateKeyAfterInsert fills it with the
     * SQLite rowid.
     */
    private Long id;
    /**
     * Must be non-null when saved: the column is NOT NULL UNIQUE and BadgeDao binds it without a
     * null check.
     */
    private String objectId;
    private String sku;
    private int type;
    private String category;
    private String title;
    private int status;
    /**
     * Stored by BadgeDao as milliseconds since the epoch; null maps to a NULL column.
     */
    private Date createdDate;

    public Badge() {
    }

    public Badge(Long id) {
        this.id = id;
    }

    public Badge(Long id, String objectId, String sku, int type, String category, String title, int status,
                 Date createdDate) {
        this.id = id;
        this.objectId = objectId;
        this.sku = sku;
        this.type = type;
        this.category = category;
        this.title = title;
        this.status = status;
        this.createdDate = createdDate;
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

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(Date createdDate) {
        this.createdDate = createdDate;
    }

    /**
     * The result depends on the pattern in Constants, with sku substituted as its argument.
     */
    public String getImageUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_SWAG_URL_PNG, sku);
    }

    public String getImageThumbUrl() {
        return String.format(Constants.S3_PUBLIC_FORMAT_SWAG_THUMB_URL, sku);
    }
}
