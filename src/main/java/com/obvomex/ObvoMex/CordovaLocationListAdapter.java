/*
 * Feeds a ListView one row per CitySections entry: a header entry shows in the row's header text
 * view and a city entry in its name text view. Entries stay in one flat list in the order they
 * were added, so headers must already sit before their cities.
 */
package com.obvomex.ObvoMex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvomex.ObvoMex.api.model.response.obvomex.CitySections;

import java.util.ArrayList;

/**
 * The cities of the store locations, under the headers of their first letters (header CitySections).
 */
public class CordovaLocationListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * addAll appends to this list and nothing here clears it; getCitiesList hands out this same
     * list.
     */
    private final ArrayList<CitySections> datalist = new ArrayList<CitySections>();

    public CordovaLocationListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void addAll(ArrayList<CitySections> list) {
        datalist.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    @Override
    public Object getItem(int position) {
        return datalist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated once and then recycled, so both text views get their visibility
            // set on every bind below.
            convertView = inflater.inflate(R.layout.cordova_location_list_adapter, parent, false);
        }
        TextView header = (TextView) convertView.findViewById(R.id.cordova_location_header);
        TextView name = (TextView) convertView.findViewById(R.id.cordova_location_name);
        CitySections citySections = datalist.get(position);
        header.setVisibility(citySections.isHeader() ? View.VISIBLE : View.GONE);
        name.setVisibility(citySections.isHeader() ? View.GONE : View.VISIBLE);
        (citySections.isHeader() ? header : name).setText(citySections.getName());
        return convertView;
    }

    public CitySections getCitySection(int index) {
        // Unlike getItem, this is bounds-checked: index -1, or an index equal to the size, gives
        // null instead of throwing.
        if (index >= 0 && datalist.size() > index) {
            return datalist.get(index);
        }
        return null;
    }

    public ArrayList<CitySections> getCitiesList() {
        // Changes made through the returned list reach the list view only after
        // notifyDataSetChanged.
        return datalist;
    }
}
