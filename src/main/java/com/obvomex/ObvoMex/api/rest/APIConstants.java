/*
 * Defines request codes as a chain of int constants starting at 200, each one more than the
 * previous, so they run from 200 to 216. Interface fields are implicitly static and final.
 */
package com.obvomex.ObvoMex.api.rest;

public interface APIConstants {
    public int USER_CREATE_PUT = 200;
    public int USER_GET = USER_CREATE_PUT + 1;
    public int USER_UPDATE_POST = USER_GET + 1;
    public int USER_ADD_GROUP_POST = USER_UPDATE_POST + 1;
    public int USER_REMOVE_GROUP_POST = USER_ADD_GROUP_POST + 1;
    public int USER_IGNORE_PUT = USER_REMOVE_GROUP_POST + 1;
    public int USER_FOLLOW_PUT = USER_IGNORE_PUT + 1;
    public int USER_FOLLOW_DELETE = USER_FOLLOW_PUT + 1;

    public int USER_SWAG_GET = USER_FOLLOW_DELETE + 1;
    public int USER_SWAG_PUT = USER_SWAG_GET + 1;
    public int USER_SWAG_UPDATE_POST = USER_SWAG_PUT + 1;

    public int USER_GROUP_GET = USER_SWAG_UPDATE_POST + 1;
    public int USER_OWNGROUP_GET = USER_GROUP_GET + 1;
    public int USER_DIRECTMESSAGES_GET = USER_OWNGROUP_GET + 1;
    public int USER_FLAG_POST = USER_DIRECTMESSAGES_GET + 1;
    public int USER_SILENCE_POST = USER_FLAG_POST + 1;

    /**
     * Last in the chain at 216; inserting a constant mid-chain shifts every later value by one.
     */
    public int USER_LAST_ACTIVE = USER_SILENCE_POST + 1;

}
