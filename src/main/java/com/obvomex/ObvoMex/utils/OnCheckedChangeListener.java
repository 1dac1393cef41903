/*
 * Callback that delivers one boolean result of a check.
 */
package com.obvomex.ObvoMex.utils;

public interface OnCheckedChangeListener {

    void onCheckedChange(boolean result);
}
