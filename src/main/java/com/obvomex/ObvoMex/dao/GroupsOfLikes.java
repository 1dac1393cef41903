/*
 * Holds only a database key, which GroupsOfLikesDao writes and reads as the table's single column.
 */
package com.obvomex.ObvoMex.dao;

public class GroupsOfLikes {
    private Long id;

    public GroupsOfLikes() {
    }

    public GroupsOfLikes(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
