// Stand-in for MakeMoji (emoji keyboard SDK, not served here): the keyboard's settings; it keeps the share message.
package com.makemoji.keyboard;

public final class MMKB {

    private static String shareMessage;

    private MMKB() {
    }

    public static synchronized void setShareMessage(String message) {
        shareMessage = message;
    }
}
