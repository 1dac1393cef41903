/*
 * Picks a converter by the target record class and runs it on an API response. The static block
 * fills a shared class-to-converter map once, when the class loads. convert then fetches the
 * converter registered for the requested class and casts its result to the caller's type.
 */
package com.obvomex.ObvoMex.data.converters;

import com.obvomex.ObvoMex.api.model.response.GuestUser;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.dao.Badge;
import com.obvomex.ObvoMex.dao.Channel;
import com.obvomex.ObvoMex.dao.DirectMessage;
import com.obvomex.ObvoMex.dao.DiscussionGroup;
import com.obvomex.ObvoMex.dao.DiscussionMessage;
import com.obvomex.ObvoMex.dao.Follower;
import com.obvomex.ObvoMex.dao.Friend;
import com.obvomex.ObvoMex.dao.Interaction;
import com.obvomex.ObvoMex.dao.User;
import com.obvomex.ObvoMex.dao.UserDiscussionGroup;

import java.util.HashMap;
import java.util.Map;

public class DaoConverter {
    private static Map<Class<?>, EntityConverter> converters = new HashMap<Class<?>, EntityConverter>();
    static {
        // Each key has one converter, and a later put with the same key would replace the earlier
        // one. UserDiscussionGroup is served by the converter that reads a full Group response.
        converters.put(Channel.class, new ChannelConverter());
        converters.put(User.class, new UserConverter());
        converters.put(DiscussionGroup.class, new DiscussionGroupConverter());
        converters.put(Interaction.class, new InteractionConverter());
        converters.put(Friend.class, new FriendConverter());
        converters.put(Follower.class, new FollowerConverter());
        converters.put(DirectMessage.class, new DirectMessageConverter());
        converters.put(UserDiscussionGroup.class, new UserDiscussionGroupConverter());
        converters.put(DiscussionMessage.class, new DiscussionMessageConverter());
        converters.put(Badge.class, new BadgeConverter());
    }

    /**
     * tClass must be a registered key, because for any other class get returns null and the call
     * fails. The input must be the response type that converter expects: the raw call defers that
     * check, so a mismatch shows up as a ClassCastException.
     */
    public static <T> T convert(Class<? extends  T> tClass, Response input, GuestUser user) {
        EntityConverter converter = converters.get(tClass);
        return (T)converter.convert(input, user);
    }
}
