/*
 * Fills video list rows with title, topic, logo, access level badge and coin cost badge, and
 * highlights the row at currentVideoPosition. setCurrentVideoPosition redraws the list, and the
 * same index drives hasNextVideo, hasPreviousVideo and the play button tint. Row colors come from
 * setters and stay 0 until set. The divider color is static and is applied only when a row holder
 * is created, so it must be set before rows inflate. setSubscriberInfo is public and takes any
 * AvpViewHolder, so layouts with the same view ids can share the badge logic.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedItem;
import com.obvomex.ObvoMex.api.model.response.obvomex.NewsFeedPagination;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.data.loader.BaseListAdapter;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.List;

public class AdvancedVideoPlayerAdapter extends BaseListAdapter<NewsFeedItem> {

    /**
     * Index of the playing video; it starts at 0, so the first row is highlighted until told
     * otherwise.
     */
    private int currentVideoPosition;
    /**
     * Shared by every instance and read only in the VideoRowHolder constructor, so recycled rows
     * keep the color they were built with.
     */
    private static int dividerColor;
    private int highlightingColor;
    private int avpColor;
    private final int padding;
	private Context mContext;
	/**
	 * Only stored for callers; nothing in this adapter reads it.
	 */
	private NewsFeedPagination pagination;
	
	
	/**
	 * @return the pagination
	 */
	public NewsFeedPagination getPagination() {
		return pagination;
	}

	/**
	 * @param pagination the pagination to set
	 */
	public void setPagination(NewsFeedPagination pagination) {
		this.pagination = pagination;
	}

	public AdvancedVideoPlayerAdapter(final Context context) {
        super(context);
    	mContext = context;
        padding = (int) context.getResources().getDimension(R.dimen.avp_list_item_padding);
        
    }
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View targetView;
        VideoRowHolder viewHolder;
        // Reuses the holder stored in the recycled view's tag, so badge state from a previous item
        // can remain until setSubscriberInfo resets it.
        if (convertView == null) {
            targetView = View.inflate(getContext(), R.layout.item_avp_video_list, null);
            viewHolder = new VideoRowHolder(targetView);
            targetView.setTag(viewHolder);
        } else {
            targetView = convertView;
            viewHolder = (VideoRowHolder) targetView.getTag();
        }

        // The first row has no top padding; every later row is offset by the dimension read in the
        // constructor.
        if (position == 0) {
            targetView.setPadding(0, 0, 0, 0);
        } else {
            targetView.setPadding(0, padding, 0, 0);
        }

        final NewsFeedItem item = getItem(position);

        setTitleAndTopic(item, viewHolder);
        setSubscriberInfo(item, viewHolder, position);
        // Compared on every bind, so a recycled row loses its highlight once it shows another
        // position.
        viewHolder.rowBg.setBackgroundColor(position == currentVideoPosition ? highlightingColor : avpColor);
        return targetView;
    }

    private void setTitleAndTopic(final NewsFeedItem item, final VideoRowHolder viewHolder) {
        viewHolder.tvTitle.setText(item.getContent().getTitle());
        if (item.getThemeInfo() != null) {
            viewHolder.tvTopic.setText(item.getThemeInfo().getName());
        } else {
            // Without a theme, the topic falls back to the session community's name.
            viewHolder.tvTopic.setText(AppSession.getInstance().getCommunity().getName());
        }

        // With a null url the ImageView is left as it was.
        if (item.getAftyDiscussionImageUrl() != null) {
            ImageHelper.displayAvpDefaultImage(item.getAftyDiscussionImageUrl(), viewHolder.ivLogo);
        }
    }

    public void setCurrentVideoPosition(final int position) {
        currentVideoPosition = position;
        // Redraws all rows so the highlight and play tint move to the new row.
        notifyDataSetChanged();
    }

    public int getCurrentVideoPosition() {
        return currentVideoPosition;
    }

    public boolean hasNextVideo() {
        // With 5 rows, current 3 gives true and current 4 gives false.
        if (getCount() - 1 > currentVideoPosition) {
            return true;
        }

        return false;
    }

    public boolean hasPreviousVideo() {
        if (currentVideoPosition - 1 >= 0) {
            return true;
        }
        return false;
    }

    public void setHighlightedColor(final int color) {
        highlightingColor = color;
    }

    public void setRowColor(final int color) {
        avpColor = color;
    }

    /**
     * Colors an outer background to match the first row: highlight only while the first video is
     * current.
     */
    public void setListBgColor(final View listBg) {
        if (listBg != null) {
            listBg.setBackgroundColor(currentVideoPosition == 0 ? highlightingColor : avpColor);
        }
    }

    public void setDividerColor(final int color) {
        AdvancedVideoPlayerAdapter.dividerColor = color;
    }

    @SuppressWarnings("deprecation")
    public void setSubscriberInfo(final NewsFeedItem videoItem,
            final AvpViewHolder viewHolder, final int position) {
    	
    	// Both badges are hidden first because holders are recycled; later branches show only what
    	// this item needs.
    	viewHolder.coinAmountLayout.setVisibility(View.GONE);
    	viewHolder.levelLayout.setVisibility(View.GONE);
    	
    	if(videoItem.getAccess() != null) {

        	List<String> accessList = videoItem.getAccess().getAccessLevels();
        	viewHolder.topRightLayout.setVisibility(View.VISIBLE);
    		// An empty access list hides the level badge; the top-right area still shows.
    		if(accessList.size() > 0) {
    			viewHolder.levelLayout.setVisibility(View.VISIBLE);
    			SubscriptionControlBean subscriptionControl = AppSession.getInstance().getObvoMexClient() != null
    					? AppSession.getInstance().getObvoMexClient().getSubscription_controls() : null;
    			// VIP items get the subscription icon when its url isn't blank. Their level text
    			// includes the program name when one is set.
    			if(subscriptionControl != null && accessList.contains("VIP")) {
    				
    				if(!StringUtils.isBlank(subscriptionControl.getSubscription_small_icon())) {
	    				viewHolder.ivVipIcon.setVisibility(View.VISIBLE);
	    				ImageHelper.displayDefaultImage(subscriptionControl.getSubscription_small_icon(), viewHolder.ivVipIcon);
    				}
    				
    				viewHolder.tvLevel.setVisibility(View.VISIBLE);
    				if(!StringUtils.isBlank(subscriptionControl.getSubscription_program_name())) {
    					viewHolder.tvLevel.setText(videoItem.getAccess().getAccessLevelDisplayText(subscriptionControl.getSubscription_program_name()));
    				}
    				else {
    					viewHolder.tvLevel.setText(videoItem.getAccess().getAccessLevelDisplayText());
    				}
    				
    			}
    			else {
    				// Other access levels show plain level text with no VIP icon.
    				viewHolder.ivVipIcon.setVisibility(View.GONE);
    				viewHolder.tvLevel.setVisibility(View.VISIBLE);
    				viewHolder.tvLevel.setText(videoItem.getAccess().getAccessLevelDisplayText());
    			}
    		}
    		else {
    			viewHolder.levelLayout.setVisibility(View.GONE);
    		}
    		

    		int priceModelType = videoItem.getUnlockType();
    		// Live-chat or self-published items show the coin cost only if the local user is
    		// verified and the cost is above 0.
    		if(videoItem.getContent().isLive_chat_created() || videoItem.getContent().isSelf_published() ) {
    			AppDelegate.getInstance();
    			if(AppDelegate.getDataContext().getLocalUser().getIsVerified().equalsIgnoreCase("true") 
    					&& videoItem.getAccess().getCoinAccessCost() > 0 ) {
    					viewHolder.coinAmountLayout.setVisibility(View.VISIBLE);
	    		        
	    		    	if(AppSession.getInstance().getObvoMexClient() != null) {
	    		    		viewHolder.ivCoinIcon.setVisibility(View.VISIBLE);
	    		    		ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.ivCoinIcon);
	    		    	} else {
	    		    		viewHolder.ivCoinIcon.setVisibility(View.GONE);
	    		    	}
	    		    	String txtRewardPoint = StringUtils.formatRelativeNumber(videoItem.getAccess().getCoinAccessCost());
	    		    	viewHolder.tvCoinAmount.setVisibility(View.VISIBLE);
	    		    	viewHolder.tvCoinAmount.setText(txtRewardPoint);
	    		    	viewHolder.tvLevel.setVisibility(View.VISIBLE);
	    		    	// Appends to the current level text, so an item that also meets the
	    		    	// unlock-type check below gets both suffixes.
	    		    	viewHolder.tvLevel.setText(viewHolder.tvLevel.getText() + " or  ");
	    				}
    		}
    		
	    	// Unlock types 1 and 4 always show the coin badge, whatever the user's status.
	    	if (priceModelType == 1 || priceModelType == 4) {

		    		viewHolder.coinAmountLayout.setVisibility(View.VISIBLE);
		        
		    	if(AppSession.getInstance().getObvoMexClient() != null) {
		    		viewHolder.ivCoinIcon.setVisibility(View.VISIBLE);
		    		ImageHelper.displayDefaultImage(AppSession.getInstance().getObvoMexClient().getCoins_icon(), viewHolder.ivCoinIcon);
		    	} else {
		    		viewHolder.ivCoinIcon.setVisibility(View.GONE);
		    	}
		    	String txtRewardPoint = null;
		    	// Reward items show the content's point cost instead of the coin access cost.
		    	if("reward".equals(videoItem.getType()))
		    	{
		    		txtRewardPoint = StringUtils.formatRelativeNumber(videoItem.getContent().getPointCost());
		    	}else
		    	{
		    		txtRewardPoint = StringUtils.formatRelativeNumber(videoItem.getAccess().getCoinAccessCost());
		    	}
		    	
		    	viewHolder.tvCoinAmount.setVisibility(View.VISIBLE);
		    	viewHolder.tvCoinAmount.setText(txtRewardPoint);
		    	viewHolder.tvLevel.setVisibility(View.VISIBLE);
		    	viewHolder.tvLevel.setText(viewHolder.tvLevel.getText() + " or");
			}
        	
        } else {
        	viewHolder.topRightLayout.setVisibility(View.GONE);
        }
        
        // The play button may be absent from the layout. When present it is primary-tinted on the
        // current row and white on the others.
        if (viewHolder.ivPlayBtnSingle != null) {
        	int color = mContext.getResources().getColor(R.color.obvomex_primary_color);
        	if (position == currentVideoPosition) {
                viewHolder.ivPlayBtnSingle.setColorFilter(color, android.graphics.PorterDuff.Mode.SRC_IN);
        	}
        	else {
        		viewHolder.ivPlayBtnSingle.setColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN);
        	}	
        		viewHolder.ivPlayBtnSingle.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the row's title, topic, logo, background and divider to the shared badge views; the
     * divider takes the static color once, at creation.
     */
    private static class VideoRowHolder extends AvpViewHolder{
        private final TextView tvTitle, tvTopic;
        private final View rowDivider, rowBg;
        public final ImageView ivLogo;
        
        private VideoRowHolder(final View rootView) {
        	super(rootView);
            tvTitle = (TextView) rootView.findViewById(R.id.meta_data_title);
            tvTopic = (TextView) rootView.findViewById(R.id.meta_data_feed_topic);
            ivLogo = (ImageView) rootView.findViewById(R.id.meta_data_logo);
            rowBg = rootView.findViewById(R.id.row_root_layour);
            rowDivider = rootView.findViewById(R.id.divider);
            rowDivider.setBackgroundColor(dividerColor);
        }
    }
    
    /**
     * Looks up the badge views by fixed ids; any id missing from the layout leaves its field null.
     */
    public static class AvpViewHolder {
		TextView tvLevel;
		View levelLayout;
		ImageView ivVipIcon;
		View coinAmountLayout;
		ImageView ivCoinIcon;
		TextView tvCoinAmount;
        ImageView ivPlayBtnSingle;
        View topRightLayout;
        View rootView;
        
        public AvpViewHolder(final View rootView) {
        	this.rootView = rootView;
        	tvLevel = (TextView) rootView.findViewById(R.id.tvLevel);
        	levelLayout = rootView.findViewById(R.id.levelLayout);
        	ivVipIcon = (ImageView) rootView.findViewById(R.id.ivVipIcon);
        	coinAmountLayout = rootView.findViewById(R.id.coinAmountLayout);
        	ivCoinIcon = (ImageView) rootView.findViewById(R.id.ivCoinIcon);
        	tvCoinAmount = (TextView) rootView.findViewById(R.id.tvCoinAmount);
            ivPlayBtnSingle = (ImageView) rootView.findViewById(R.id.btn_play);
            topRightLayout = rootView.findViewById(R.id.topRightLayout);
        }
    }

}
