package com.obvomex.ObvoMex.data.loader;

/**
 * Single-method callback; implementers keep their own scroll state.
 */
public interface OnDataScrollWatcher {
  /**
   * Saves the current scroll state.
   */
  void saveScrollState();
}
