package com.obvomex.ObvoMex.data.loader;

import android.widget.ListAdapter;

import java.util.List;

/**
 * Extends the {@link ListAdapter} to describe on how to
 * refresh random data set.
 */
public interface RefreshableListAdapter<T> extends ListAdapter {

  /**
   * Adapter that accepts new batches through addItems or addOrUpdateItems.
   */
  void addItems(List<T> items);

  void addOrUpdateItems(List<T> items);
  
}
