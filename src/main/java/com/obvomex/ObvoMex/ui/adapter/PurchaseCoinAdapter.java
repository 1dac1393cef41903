/*
 * Shows one row per coin pack with its name, a price line and a buy button. The button reports the
 * pack and its row position through redirectToSubItemClick.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.BaseSubListAdapter;
import com.obvomex.ObvoMex.ui.fragment.PurchaseCoinsFragment;
import com.obvomex.ObvoMex.utils.ImageHelper;

public class PurchaseCoinAdapter extends BaseSubListAdapter<PurchaseCoinsFragment.PurchaseCoinItem> {

    public PurchaseCoinAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * A fresh row is inflated on every call and convertView is ignored, so nothing from an earlier
     * item can carry over.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = View.inflate(getContext(), R.layout.item_purchase_coin, null);
        final PurchaseCoinsFragment.PurchaseCoinItem coinItem = getItem(position);
        ImageView ivCoinImage = (ImageView)row.findViewById(R.id.ivCoinImage);
        TextView tvCoinName = (TextView) row.findViewById(R.id.tvCoinName);
        TextView tvCoinPrice = (TextView) row.findViewById(R.id.tvCoinPrice);
        TextView tvCoinCount = (TextView) row.findViewById(R.id.tvCoinCount);
        Button btnBuy=(Button) row.findViewById(R.id.btnBuy);
        // This lookup uses the same id as ivCoinImage, so both refer to one ImageView; a positive
        // image resource id set further down replaces the coin icon requested here.
        ImageView coinsImageView = (ImageView)row.findViewById(R.id.ivCoinImage);
        if(AppSession.getInstance().getObvoMexClient() != null){
            ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon_large(), coinsImageView);

        }
        tvCoinName.setText(coinItem.getName());
        String priceStr = getContext().getResources().getString(R.string.coin_for_price);
        // A null or empty price clears the line; otherwise the price fills the placeholder in the
        // coin_for_price string resource.
        if (coinItem.getPrice()!=null && !coinItem.getPrice().equals("")) {
            priceStr = String.format(priceStr, coinItem.getPrice());
        } else {
            priceStr = "";
        }
        tvCoinPrice.setText(priceStr);
        // The count field is blanked on every bind.
        tvCoinCount.setText("");
        if (coinItem.getImageResourceId() > 0) {
            ivCoinImage.setImageResource(coinItem.getImageResourceId());
        }
        btnBuy.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
               redirectToSubItemClick(v, coinItem, position);
                
            }
        });

        return row;
    }
}
