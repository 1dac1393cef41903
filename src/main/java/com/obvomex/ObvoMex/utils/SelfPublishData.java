/*
 * Process-wide, lazily created holder for the feed category picked for self publishing. Accessors
 * read and write through the static instance, which is the same object as this because the private
 * constructor is only called from getInstance.
 */
package com.obvomex.ObvoMex.utils;

/**
 *  Holds the feed category selected for self publishing.
 */
public class SelfPublishData {
    private static SelfPublishData selfPublishData;
    private String selectedFeedCategoryName;
    /**
     * Stays 0 until a category id is set.
     */
    private int selectedFeedCategoryId;

    private SelfPublishData() {

    }

    public static SelfPublishData getInstance() {

        // The instance is created on the first call; later calls return it unchanged.
        if (selfPublishData == null) {
            selfPublishData = new SelfPublishData();
        }

        return selfPublishData;
    }

    public String getSelectedFeedCategoryName() {
        return selfPublishData.selectedFeedCategoryName;
    }

    public void setSelectedFeedCategoryName(String selectedFeedCategoryName) {
        selfPublishData.selectedFeedCategoryName = selectedFeedCategoryName;
    }

    public int getSelectedFeedCategoryId() {
        return selfPublishData.selectedFeedCategoryId;
    }

    public void setSelectedFeedCategoryId(int selectedFeedCategoryId) {
        selfPublishData.selectedFeedCategoryId = selectedFeedCategoryId;
    }
}
