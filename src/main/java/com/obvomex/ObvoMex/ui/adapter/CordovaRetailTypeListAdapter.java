/*
 * Backs a list view that shows the names of CitySections entries, one row each, and reuses row
 * views through a tag holder. addAll appends entries and refreshes the list. Because getItem
 * returns null and getItemId returns 0, callers read entries through getCitySection or
 * getCitiesList.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;

import java.util.ArrayList;

public class CordovaRetailTypeListAdapter extends BaseAdapter {

    private LayoutInflater inflator;
    private ArrayList<CitySections> datalist;

    public CordovaRetailTypeListAdapter(Context mcontext) {
        this.inflator = LayoutInflater.from(mcontext);
        this.datalist = new ArrayList<CitySections>();
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    /**
     * Appends to what is already held, so repeated calls keep earlier entries and any duplicates,
     * and the view is told to redraw.
     */
    public void addAll(ArrayList<CitySections> mlist) {
        datalist.addAll(mlist);
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        getItemViewType(position);
        HolderView viewHolder = null;
        // A new row is inflated only when there is no recycled view, and its holder is stored in
        // the tag so later reuse skips findViewById.
        if (convertView == null) {
            viewHolder = new HolderView();
            convertView = inflator.inflate(R.layout.retail_type_layout, parent, false);
            viewHolder.retailType = (TextView) convertView.findViewById(R.id.city_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HolderView) convertView.getTag();
        }
        viewHolder.retailType.setText(datalist.get(position).getName());
        return convertView;
    }

    private class HolderView {
        public TextView retailType;
    }

    /**
     * Returns null for an index at or past the end, while a negative index still reaches
     * ArrayList.get and throws IndexOutOfBoundsException.
     */
    public CitySections getCitySection(int mindex) {
        if (datalist.size() > mindex) {
            return datalist.get(mindex);
        }
        return null;
    }

    /**
     * Returns the adapter's own list, so changes made through it show on screen only after
     * notifyDataSetChanged.
     */
    public ArrayList<CitySections> getCitiesList() {
        return datalist;
    }
}
