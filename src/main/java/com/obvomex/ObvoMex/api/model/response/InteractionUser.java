/*
 * A user's id, username and email, filled by Gson from "_id", "username" and "email" or built
 * directly with the three-argument constructor, and read through IUser.
 */
package com.obvomex.ObvoMex.api.model.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obvomex.ObvoMex.api.model.IUser;

public class InteractionUser implements IUser {

    @Expose
    @SerializedName("_id")
    private String id;

    @Expose
    @SerializedName("username")
    private String username;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Gives Gson an empty instance to fill.
     */
    public InteractionUser() {
    }

    public InteractionUser(String id, String username, String email) {
        this.id = id;
        this.username = username;
        this.email = email;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getUsername() {
        return username;
    }
}
