/*
 * Shows tags as TagTextView cells built in code, passes clicks to an optional listener along with
 * the tag and its position, and, when highlighting is on, copies each tag's checked flag into the
 * parent GridView's checked state.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Tag;
import com.obvomex.ObvoMex.ui.widget.TagTextView;

import java.util.ArrayList;
import java.util.List;

public class TagsAdapter extends ArrayAdapter<Tag> {

    public interface ItemClickListener {
        void onClick(Tag tag, View view, int position);
    }

    private ItemClickListener itemClickListener;
    private boolean highlightUserTags;

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setHighlightUserTags(boolean value) {
        this.highlightUserTags = value;
    }

    public TagsAdapter(Context context, List<Tag> items) {
        // Passes -1 as the layout because getView builds its own views. The items are added to
        // ArrayAdapter's internal list, so later changes to the caller's list do not show.
        super(context, -1);
        super.addAll(items);
    }

    /**
     * Returns a new list built from the adapter's current items; changing it does not change the
     * adapter.
     */
    public List<Tag> getItems() {
        List<Tag> items = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            items.add(getItem(i));
        }
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Tag item = getItem(position);
        TagTextView view;
        // Text colour, background and size are set only on new views; recycled views keep them.
        if (convertView == null) {
            view = new TagTextView(getContext());
            view.setTextColor(getContext().getResources().getColorStateList(R.color.tag_item_text_selector));
            view.setBackgroundResource(R.drawable.tag_item_bg_selector);
            view.setTextSize(14);
        } else {
            view = (TagTextView) convertView;
        }
        view.setText(item.getName());
        if (itemClickListener != null) {
            // A new listener is attached on every bind so the click carries this row's tag and
            // position, not those of the row the view last showed.
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            itemClickListener.onClick(item, v, position);
                        }
                    }
            );
        }
        // The checked state is kept by the GridView, set for each position as it is bound, and
        // only when highlighting is on and the parent really is a GridView.
        if (highlightUserTags && parent instanceof GridView) {
            GridView gridView = (GridView) parent;
            gridView.setItemChecked(position, item.isChecked());
        }
        return view;
    }

}
