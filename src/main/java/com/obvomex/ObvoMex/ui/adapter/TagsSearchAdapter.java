/*
 * Filters a full tag list by case-insensitive substring of the name and sorts the matches by
 * display name. It can add a "search for" pseudo-tag at the end, and shows each result as a row
 * with the name and an optional checkbox. getCount and getItem read the filtered list, not
 * ArrayAdapter's internal list, so the adapter is empty until a filter run publishes results.
 * Clicking a row toggles the tag's checked flag, redraws, and reports the tag to the listener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Tag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TagsSearchAdapter extends ArrayAdapter<Tag> implements Filterable {

    /**
     * Id of the appended pseudo-tag, letting a click listener tell it apart from real tags.
     */
    public static final String SEARCH_FOR_TAG_ID = "search_for_tag";

    public interface SearchItemClickListener {
        void OnSearchItemClick(Tag tag);
    }

    private SearchItemClickListener searchItemClickListener;

    /**
     * Kept by reference from the caller and read by every filtering pass.
     */
    private List<Tag> mAllTags;

    private List<Tag> mFilteredTags;
    private boolean multipleSelect;
    private boolean dislaySearchForItem;

    public TagsSearchAdapter(Context context, List<Tag> tags) {
        // Passes -1 and no items to the superclass, because row views and the item source are both
        // handled here.
        super(context, -1);
        this.mAllTags = tags;
        mFilteredTags = new ArrayList<Tag>();
    }

    public void setDisplaySearchForItem(boolean dislaySearchForItem) {
        this.dislaySearchForItem = dislaySearchForItem;
    }

    public void setMultipleSelect(boolean multipleSelect) {
        this.multipleSelect = multipleSelect;
    }

    public void setSearchItemClickListener(SearchItemClickListener searchItemClickListener) {
        this.searchItemClickListener = searchItemClickListener;
    }

    public List<Tag> getAllTags() {
        return mAllTags;
    }

    /**
     * Sorts in place with String.compareTo, which is case-sensitive, so "Zoo" sorts before
     * "apple".
     */
    public void sortTags(List<Tag> list) {
        Collections.sort(list, new Comparator<Tag>() {

            @Override
            public int compare(Tag lhs, Tag rhs) {
                return lhs.getDisplayName().compareTo(rhs.getDisplayName());
            }
        });
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Tag item = getItem(position);

        RelativeLayout itemView = null;
        TextView tagNameView = null;
        CheckBox chkBoxView = null;

        // Each row is a RelativeLayout holding the name at child 0 and the checkbox at child 1.
        // Recycled rows are read by these indices, so the addView order must stay the same.
        if (convertView == null) {
            itemView = new RelativeLayout(getContext());
            itemView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            tagNameView = new TextView(getContext());
            RelativeLayout.LayoutParams tagNameViewLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            tagNameViewLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            tagNameViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
            tagNameView.setLayoutParams(tagNameViewLP);
            tagNameView.setTextColor(Color.BLACK);

            chkBoxView = new CheckBox(getContext());
            RelativeLayout.LayoutParams chkBoxViewLP = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            chkBoxViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chkBoxViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
            chkBoxView.setLayoutParams(chkBoxViewLP);
            // The checkbox takes neither clicks nor focus, so the row itself gets the click and
            // toggles the tag.
            chkBoxView.setClickable(false);
            chkBoxView.setFocusable(false);

            itemView.addView(tagNameView);
            itemView.addView(chkBoxView);
        } else {
            itemView = (RelativeLayout) convertView;
            tagNameView = (TextView) itemView.getChildAt(0);
            chkBoxView = (CheckBox) itemView.getChildAt(1);
        }

        tagNameView.setText(item.getName());
        if (multipleSelect) {
            chkBoxView.setChecked(item.isChecked());
            chkBoxView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the checkbox's space in single-select mode.
            chkBoxView.setVisibility(View.INVISIBLE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The tag's checked flag is the only selection state. notifyDataSetChanged redraws
                // the checkboxes from it before the listener runs.
                item.toggle();
                notifyDataSetChanged();
                if (searchItemClickListener != null) {
                    searchItemClickListener.OnSearchItemClick(item);
                }
            }
        });

        return itemView;
    }

    @Override
    public int getCount() {
        return mFilteredTags.size();
    }

    @Override
    public Tag getItem(int position) {
        return mFilteredTags.get(position);
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                List<Tag> filteredTags = new ArrayList<Tag>();

                // A null or empty query matches nothing, not everything. The query "ja" matches
                // names such as "Java" and "Django"; matching uses getName while sorting uses
                // getDisplayName.
                if (constraint != null && constraint.length() > 0) {
                    for (Tag tag : mAllTags) {
                        if (tag.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredTags.add(tag);
                        }
                    }
                }

                // Sorting comes before the pseudo-tag is appended, so the pseudo-tag always stays
                // last. It is added even when nothing matched.
                sortTags(filteredTags);
                if (dislaySearchForItem) {
                    String display = String.format(getContext().getString(R.string.search_for), constraint);
                    Tag searchForTag = new Tag(SEARCH_FOR_TAG_ID, display, null, 0);
                    filteredTags.add(searchForTag);
                }

                filterResults.values = filteredTags;
                filterResults.count = filteredTags.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the filter's new list before redrawing.
                mFilteredTags = (List<Tag>) results.values;
                notifyDataSetChanged();
            }
        };

        return filter;
    }

}
