/*
 * Callback contract with two hooks: sharePost and onPostSuccessfull.
 */
package com.obvomex.ObvoMex.utils;

public interface FacebookPostListener {

    void sharePost();

    void onPostSuccessfull();

}
