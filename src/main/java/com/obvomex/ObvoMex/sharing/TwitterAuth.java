package com.obvomex.ObvoMex.sharing;

/**
 * The Twitter sign-in of the sharing screen. Sharing to Twitter goes through the web intent that
 * SocialSharingActivity opens, so nothing of it is called: the screen only holds a field of this type.
 */
public class TwitterAuth {
}
