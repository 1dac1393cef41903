/*
 * Fills rows with SwagContent gifts, each showing the gift's badge image, its price shortened by
 * StringUtils.formatRelativeNumber, and the coin icon of the client held in AppSession. Rows are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.SwagContent;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

public class GiftsAdapter extends BaseListAdapter<SwagContent> {

	public GiftsAdapter(Context mContext) {
		super(mContext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SwagContent item = getItem(position);
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_gift, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The coin icon loads only when the session has a client. Otherwise the image view keeps
		// what it showed before, which on a recycled row is the earlier icon.
		if(AppSession.getInstance().getObvoMexClient() != null){
			ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), 
					holder.ivCoin);
		}
		
		// The price is passed through formatRelativeNumber rather than printed raw; the gift image
		// then loads through the badge loader.
		holder.tvCoinCost.setText(StringUtils.formatRelativeNumber(item.getPrice()));
		ImageHelper.displayBadgeImage(item.getImgUrl(), holder.ivGiftIcon);
		
		return convertView;
	}	

	/**
	 * Holds the three view lookups made once per inflated row.
	 */
	private class ViewHolder {
		ImageView ivGiftIcon;
		TextView tvCoinCost;
		ImageView ivCoin;
		
		private ViewHolder(View rootView) {
			ivGiftIcon = (ImageView)rootView.findViewById(R.id.ivGiftIcon);
			tvCoinCost = (TextView)rootView.findViewById(R.id.tvCoinCost);
			ivCoin = (ImageView)rootView.findViewById(R.id.ivCoin);
		}
	};
}
