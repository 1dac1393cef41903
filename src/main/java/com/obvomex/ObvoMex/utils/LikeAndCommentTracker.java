/*
 * Process-wide cache of like and comment counts, keyed either by a photo GUID string or by a
 * numeric gallery item id, kept in one shared list. Each addItem merges into a matching entry by
 * keeping the larger value, so stored counts only grow; getItem does a linear search and returns
 * null when nothing matches.
 */
package com.obvomex.ObvoMex.utils;

import com.obvomex.ObvoMex.api.model.response.Like;

import java.util.ArrayList;
import java.util.List;

public class LikeAndCommentTracker {

    /**
     * Non-static inner class, so instances can only be created through a tracker instance.
     */
    public class LikeAndComments {
        public LikeAndComments(long galleryItemId, List<Like> likesList, int comments, String aftyDiscussionId) {
            this.galleryItemId = galleryItemId;
            this.likesList = likesList;
            this.comments = comments;
            this.aftyDiscussionId = aftyDiscussionId;
        }

        public LikeAndComments(String photoGuid, int likes, int comments) {
            this.id = photoGuid;
            this.likes = likes;
            this.comments = comments;
        }

        public String id;
        public long galleryItemId;
        /**
         * -1 marks an unknown count; the gallery constructor never sets likes, so gallery entries
         * keep -1 and carry their likes in likesList instead.
         */
        public int likes = -1;
        public int comments = -1;
        public List<Like> likesList;
        public boolean isLikedByMainUser;
        public String aftyDiscussionId;
    }

    private ArrayList<LikeAndComments> trackerArrayList = new ArrayList<>();

    private static LikeAndCommentTracker likeAndCommentTracker;

    private LikeAndCommentTracker(){}

    /**
     * Created on the first call and shared by every later call.
     */
    public static LikeAndCommentTracker getInstance() {
        if(likeAndCommentTracker == null) {
            likeAndCommentTracker = new LikeAndCommentTracker();
        }

        return likeAndCommentTracker;
    }

    /**
     * Example: with 5 likes and 2 comments stored, addItem(guid, 3, 7) leaves 5 likes and raises
     * comments to 7.
     */
    public void addItem(String photoGuid, int likes, int totalComments) {

        for (int i = 0; i < trackerArrayList.size(); i++) {
            LikeAndComments item = trackerArrayList.get(i);
            // gallery items share this list and have no string id
            if(item.id != null && item.id.equals(photoGuid)) {
                item.likes = item.likes >= likes ? item.likes : likes;
                item.comments = item.comments >= totalComments ? item.comments : totalComments;
                return;
            }
        }
        trackerArrayList.add(new LikeAndComments(photoGuid, likes, totalComments));

    }

    public void addItem(long galleryItemId, List<Like> likesList, int totalComments, String aftyDiscussionId) {

        for (int i = 0; i < trackerArrayList.size(); i++) {
            LikeAndComments item = trackerArrayList.get(i);
            if(item.galleryItemId == galleryItemId) {
                // The longer like list is kept and the other dropped; an existing entry's
                // discussion id is never updated here.
                item.likesList = item.likesList.size() >= likesList.size() ? item.likesList : likesList;
                item.comments = item.comments >= totalComments ? item.comments : totalComments;
                return;
            }
        }
        trackerArrayList.add(new LikeAndComments(galleryItemId, likesList, totalComments, aftyDiscussionId));

    }

    public LikeAndComments getItem(String photoGuid) {
        for (int i = 0; i < trackerArrayList.size(); i++) {
            LikeAndComments item = trackerArrayList.get(i);
            if(item.id != null && item.id.equals(photoGuid)) {
                return item;
            }
        }
        return null;
    }

    public LikeAndComments getItem(long galleryItemId) {

        for (int i = 0; i < trackerArrayList.size(); i++) {
            LikeAndComments item = trackerArrayList.get(i);
            if(item.galleryItemId == galleryItemId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the live list, so changes made by the caller change the tracker.
     */
    public ArrayList<LikeAndComments> getTrackerArrayList() {
        return trackerArrayList;
    }

    public void clearTrackerArrayList() {
        if(trackerArrayList != null && trackerArrayList.size() > 0) {
            trackerArrayList.clear();
        }
    }

}
