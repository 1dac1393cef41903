/*
 * Shows categories with an icon, a name and a selection overlay driven by each category's own
 * checked flag. Because that flag lives on the Category objects, getSelectedCategories reads the
 * selection back from them rather than from the views.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Category;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;

import java.util.ArrayList;
import java.util.List;

public class CommunityCategoryAdapter extends BaseSubListAdapter<Category> {

    public CommunityCategoryAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * Returns the checked categories in display order; the list is empty, not null, when none are
     * checked.
     */
    public List<Category> getSelectedCategories() {
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < getCount(); i++) {
            Category c = getItem(i);
            if (c.isChecked()) {
                categories.add(c);
            }
        }
        return categories;
    }

    /**
     * Copies every item, checked or not, into a new list in display order.
     */
    public List<Category> getAllCategories() {
        List<Category> categories = new ArrayList<Category>();
        for (int i = 0; i < getCount(); i++) {
            Category c = getItem(i);
            categories.add(c);
        }
        return categories;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        final Category category = getItem(position);

        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(getContext(), R.layout.item_category, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        ImageHelper.displayDefaultImage(category.getIconUrl(), viewHolder.ivCategoryIcon);
        viewHolder.tvCategoryName.setText(category.getName());

        // Shown or hidden on each bind so a recycled row matches this category's checked state.
        if (category.isChecked()) {
            viewHolder.ivSelectedImageOverlay.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivSelectedImageOverlay.setVisibility(View.GONE);
        }

        return convertView;
    }

    @SuppressWarnings("UnusedDeclaration")
    private static class ViewHolder {

        ImageView ivCategoryIcon;
        TextView tvCategoryName;
        ImageView ivSelectedImageOverlay;

        public ViewHolder(View rootView) {
            this.ivCategoryIcon = (ImageView) rootView.findViewById(R.id.ivCategoryIcon);
            this.tvCategoryName = (TextView) rootView.findViewById(R.id.tvCategoryName);
            this.ivSelectedImageOverlay = (ImageView) rootView.findViewById(R.id.ivSelectedImageOverlay);
        }
    }
}
