/*
 * Generic callback that receives one result value of type T.
 */
package com.obvomex.ObvoMex.utils;

public interface OnResultListener<T> {

    void onResult(T result);
}
