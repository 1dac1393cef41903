/*
 * Builds one subscribe button per billing SKU, labelled with the SKU title, its price and a
 * billing period. Tapping a button passes the row view, the SKU and its position to
 * redirectToSubItemClick.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obvomex.ObvoMex.BillingManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.StringUtils;

public class VIPSubscriptionSkuAdapter extends BaseListAdapter<BillingManager.Sku> {
	
	Context mContext;

    public VIPSubscriptionSkuAdapter(Context context) {
    	super(context);
    	this.mContext = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
       
		// A new row is inflated on every call and any convertView is ignored, so each bind finds
		// its button again.
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_vip_subscription_sku, parent, false);
		
		final View view = convertView; 
		final BillingManager.Sku sku = getItem(position);
		
		Button btnSkuSubscribe = (Button)convertView.findViewById(R.id.btnSkuSubscribe);
		
		String strFormat = "";
        // The SKU id is compared case-insensitively with the monthly and yearly id resources to
        // choose the period suffix. Any other id gets no suffix.
        if(sku.getSku().equalsIgnoreCase(mContext.getString(R.string.IAP_VIP_MONTHLY))){
        	strFormat = "/month";
        }else if(sku.getSku().equalsIgnoreCase(mContext.getString(R.string.IAP_VIP_YEARLY))){
        	strFormat = "/year";
        }
		
		// Only a price that parses as a whole number goes through formatRelativeNumber. Any parse
		// failure, such as a price with decimals or a currency sign, falls back to the raw price
		// string.
		try{
			
			long dPrice =  Long.parseLong(sku.getPrice());
			btnSkuSubscribe.setText(sku.getTitle() + " - " + StringUtils.formatRelativeNumber(dPrice) + strFormat);
			
		}catch(Exception ex){
			btnSkuSubscribe.setText(sku.getTitle() + " - " + sku.getPrice() + strFormat);
		}
		
		btnSkuSubscribe.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try{
					redirectToSubItemClick(view, sku, position);
				}catch(Exception ex){
					
				}catch(Error err){}

            }
        });
		
        return convertView;
    }
}
