/*
 * Callback that takes an item and the target it is swapped with.
 */
package com.obvomex.ObvoMex.data.loader;

public interface OnItemSwapListener<T> {
  void swap(T item, T target);
}
