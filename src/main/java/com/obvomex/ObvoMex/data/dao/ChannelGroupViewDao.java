/*
 * Only declares a view-name constant; nothing here creates or drops that view.
 */
package com.obvomex.ObvoMex.data.dao;

public class ChannelGroupViewDao {
    public static final String VIEW="_GROUP_VIEW";

}
