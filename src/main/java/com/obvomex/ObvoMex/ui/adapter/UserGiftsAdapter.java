/*
 * Fills one row per user gift: the row shows the gift image, a line naming who sent which gift,
 * and how long ago it was sent. Row views are reused through a ViewHolder stored in the view's
 * tag, so each child view is looked up once per inflated row and not on every bind.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.UserGift;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.DateUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

public class UserGiftsAdapter extends BaseListAdapter<UserGift> {

    public UserGiftsAdapter(Context context) {
        super(context);
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means the list has no recycled row to offer, so a new row is inflated
        // and its holder attached; otherwise the holder saved in the tag is reused.
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_usergift, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UserGift userGift = getItem(position);

        Log.i("gift-adopter", userGift.getSwag().getImgUrl());

        ImageHelper.displayBadgeImage(userGift.getSwag().getImgUrl(), viewHolder.ivGiftIcon);

        // The sender's username, with its first letter capitalized, and the gift title fill the
        // format resource. The result is passed through Html.fromHtml, so markup inside the
        // resource is rendered rather than shown as text.
        String info = getContext().getString(R.string.text_user_gift_info,
                StringUtils.capitalizeFirstLetter(userGift.getCreatedBy().getUsername()),
                userGift.getSwag().getTitle());
        viewHolder.tvGiftInfo.setText(Html.fromHtml(info));

        viewHolder.tvGiftDate.setText(DateUtils.timeDiffBetweenNow(userGift.getCreateDate()));

        return convertView;
    }

    private class ViewHolder {
        ImageView ivGiftIcon;
        TextView tvGiftInfo;
        TextView tvGiftDate;

        private ViewHolder(View view) {
            ivGiftIcon = (ImageView) view.findViewById(R.id.ivGiftIcon);
            tvGiftInfo = (TextView) view.findViewById(R.id.tvGiftInfo);
            tvGiftDate = (TextView) view.findViewById(R.id.tvGiftDate);
        }
    }
}
