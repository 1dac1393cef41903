/*
 * Adds no members of its own; both constructors pass the context, and optionally an initial item
 * list, straight to BaseListAdapter.
 */
package com.obvomex.ObvoMex.data.loader;

import android.content.Context;

import java.util.List;

public abstract class BaseSubListAdapter<T> extends BaseListAdapter<T> {

  protected BaseSubListAdapter(Context mContext) {
    super(mContext);
  }

  protected BaseSubListAdapter(Context context, List<T> objects) {
    super(context, objects);
  }
}
