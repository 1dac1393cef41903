package com.obvomex.ObvoMex.data.loader;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import androidx.core.content.ContextCompat;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.PageInfo;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.adapter.OnSubItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The list adapter of the app: a list of items (found again by equals()), the paging info of the
 * last page loaded, and the clicks on the views of an item handed on to an {@link OnSubItemClickListener}.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter implements RefreshableListAdapter<T> {

    private final Context mContext;
    private final List<T> mItems;
    private OnSubItemClickListener<T> mOnSubItemClickListener;
    private OnItemSwapListener<T> mOnItemSwapListener;
    private PageInfo mPageInfo = PageInfo.NULL;

    protected BaseListAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    /** Shows the given list itself (as ArrayAdapter does): what the caller adds to it shows after notifyDataSetChanged(). */
    protected BaseListAdapter(Context context, List<T> objects) {
        mContext = context;
        mItems = objects != null ? objects : new ArrayList<T>();
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @return a copy of the items
     */
    public List<T> getAllItems() {
        return new ArrayList<T>(mItems);
    }

    public void add(T item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void addAll(Collection<? extends T> items) {
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @SafeVarargs
    public final void addAll(T... items) {
        addAll(Arrays.asList(items));
    }

    public void remove(T item) {
        mItems.remove(item);
        notifyDataSetChanged();
    }

    public void removeAll(List<T> items) {
        if (items != null) {
            mItems.removeAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps only the items that are in the given list.
     */
    public void retainItems(List<T> items) {
        mItems.retainAll(items != null ? items : Collections.<T>emptyList());
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        Collections.sort(mItems, comparator);
        notifyDataSetChanged();
    }

    /**
     * Replaces the items with the given ones (none with null).
     */
    @Override
    public void addItems(List<T> items) {
        mItems.clear();
        if (items != null) {
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the item equal to the given one (through the {@link OnItemSwapListener}, or replaces it),
     * or adds the item at the end.
     */
    public void addOrUpdateItem(T item) {
        if (!update(item)) {
            mItems.add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public void addOrUpdateItems(List<T> items) {
        if (items != null) {
            for (T item : items) {
                if (!update(item)) {
                    mItems.add(item);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Updates the items already there and inserts the others, in their order, from the position on.
     */
    public void insertOrUpdateItems(int position, List<T> items) {
        if (items != null) {
            int index = Math.max(0, Math.min(position, mItems.size()));
            for (T item : items) {
                if (!update(item)) {
                    mItems.add(index++, item);
                }
            }
        }
        notifyDataSetChanged();
    }

    private boolean update(T item) {
        int index = mItems.indexOf(item);
        if (index < 0) {
            return false;
        }
        T old = mItems.get(index);
        if (mOnItemSwapListener != null) {
            if (old != item) {
                mOnItemSwapListener.swap(old, item);
            }
        } else {
            mItems.set(index, item);
        }
        return true;
    }

    public void setOnItemSwapListener(OnItemSwapListener<T> listener) {
        mOnItemSwapListener = listener;
    }

    public void setOnSubItemClickListener(OnSubItemClickListener<T> listener) {
        mOnSubItemClickListener = listener;
    }

    /**
     * Hands the click on a view of an item to the {@link OnSubItemClickListener}.
     */
    protected void redirectToSubItemClick(View view, T item, int position) {
        if (mOnSubItemClickListener != null) {
            mOnSubItemClickListener.onClick(view, item, position);
        }
    }

    public PageInfo getPageInfo() {
        return mPageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        mPageInfo = pageInfo != null ? pageInfo : PageInfo.NULL;
    }

    /**
     * The color of the screen the adapter works for.
     */
    protected int getThemeColor() {
        if (mContext instanceof BaseActivity) {
            return ((BaseActivity) mContext).getThemeColor();
        }
        return ContextCompat.getColor(mContext, R.color.obvomex_primary_color);
    }
}
