/*
 * Lists the access levels for self-published content as five fixed rows: bronze, silver, gold and
 * platinum supporter levels at positions 0 to 3, and a coin unlock at position 4. Each row's label
 * comes from its position, and its background from a flag in the map stored under that row's key.
 * The row count is the map size, so the map is expected to hold exactly these five keys.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.AppUtils;

import java.util.HashMap;

public class SelfPublishListAdapter extends BaseAdapter {
    private LayoutInflater inflator;
    /**
     * Keys are "bronze", "silver", "gold", "platinum" and "coins"; each value says whether that
     * option is selected.
     */
    private HashMap<String, Boolean> datalist;
    /**
     * Coin amount shown on the coin row; 0 leaves the amount out of the label.
     */
    private int mSpendCoins = 0;

    private Context mContext;

    public SelfPublishListAdapter(Context context) {
        inflator = LayoutInflater.from(context);
        datalist = new HashMap<>();
        mContext = context;
    }

    @Override
    public int getCount() {
        return datalist.size();
    }

    /**
     * putAll merges into the existing map and never clears it, so a key passed again overwrites
     * its flag and earlier keys remain.
     */
    public void addAll(HashMap<String, Boolean> accessLevels, int spendCoins) {
        datalist.putAll(accessLevels);
        mSpendCoins = spendCoins;
        notifyDataSetChanged();
    }

    /**
     * Rows are identified only by position, so no item or id is exposed.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    private class HolderView {
        public TextView accessLevelTxt;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        getItemViewType(position);
        HolderView holder;
        if (rowView == null) {
            holder = new HolderView();
            rowView = inflator.inflate(R.layout.item_self_publish, parent, false);
            holder.accessLevelTxt = (TextView) rowView.findViewById(R.id.section_row);

            rowView.setTag(holder);
        } else {
            holder = (HolderView) rowView.getTag();
        }

        // Each supporter row gets a display name from AppUtils plus " Level or Higher"; the
        // platinum row says only " Level".
        switch (position) {
            case 0:
                holder.accessLevelTxt.setText(AppUtils.getSupporterLevelDisplay("bronze", "Bronze") + " Level or Higher");
                // Every shown key must be in the map: a missing key returns null, and unboxing it
                // into setBackgroundColor's boolean parameter throws NullPointerException.
                setBackgroundColor(datalist.get("bronze"), holder.accessLevelTxt);
                break;
            case 1:
                holder.accessLevelTxt.setText(AppUtils.getSupporterLevelDisplay("silver", "Silver") + " Level or Higher");
                setBackgroundColor(datalist.get("silver"), holder.accessLevelTxt);
                break;
            case 2:
                holder.accessLevelTxt.setText(AppUtils.getSupporterLevelDisplay("gold", "Gold") + " Level or Higher");
                setBackgroundColor(datalist.get("gold"), holder.accessLevelTxt);
                break;
            case 3:
                holder.accessLevelTxt.setText(AppUtils.getSupporterLevelDisplay("platinum", "Platinum") + " Level");
                setBackgroundColor(datalist.get("platinum"), holder.accessLevelTxt);
                break;
            case 4:
                // With 50 coins the label reads "Unlock with 50 " followed by the client's coin
                // name; with 0 the number is left out.
                if (mSpendCoins == 0) {
                    holder.accessLevelTxt.setText("Unlock with "+ AppSession.getInstance().getObvoMexClient().getCoins_name());
                } else {
                    holder.accessLevelTxt.setText("Unlock with "+mSpendCoins +" "+ AppSession.getInstance().getObvoMexClient().getCoins_name());
                }
                setBackgroundColor(datalist.get("coins"), holder.accessLevelTxt);
                break;
        }
        return rowView;
    }

    /**
     * Selected rows use the primary colour, and all others use the referral list background
     * colour.
     */
    private void setBackgroundColor(boolean selected, View accessLevelTxt) {
        if (selected) {
            accessLevelTxt.setBackgroundColor(mContext.getResources().getColor(R.color.obvomex_primary_color));
        } else {
            accessLevelTxt.setBackgroundColor(mContext.getResources().getColor(R.color.referral_search_list_edit_bg));
        }
    }
}
