/*
 * Renders home-screen call-to-action buttons as fixed-height cells, each with a title, an optional
 * background image, and a border and font color taken from the session's home-screen settings. The
 * constructor reads those settings and computes the cell height once. getView inflates and styles
 * a cell only when there is no view to reuse, then binds the title and image for the position.
 * setDimSelector attaches a touch listener that dims the cell while it is pressed. On release it
 * logs an analytics event and forwards the button to the registered OnCTAButtonClickListener.
 */
package com.obvomex.ObvoMex.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.CTAButtonBean;
import com.obvomex.ObvoMex.api.model.response.obvomex.home_screen.HomeScreenBean;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryAdapter extends BaseAdapter {

    private Map<String, Integer> drawableMap = new HashMap<String, Integer>();
    private List<CTAButtonBean> mCTAButtonList;

    private LayoutInflater layoutInflater;
    private HomeScreenBean mHomeScreenBean;
    private int mItemHeight;

    private OnCTAButtonClickListener mCTAButtonClickListener;
    private Context context;

    @SuppressWarnings("deprecation")
    public CategoryAdapter(List<CTAButtonBean> ctaButtonList, Context context) {

        this.mCTAButtonList = ctaButtonList;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Read once here and used later by getView and ViewHolder for the border and font colors,
        // so later changes to the session's home-screen settings are not picked up by this
        // adapter.
        mHomeScreenBean = AppSession.getInstance().getObvoMexClient().getHome_screen();
        int width = context.getResources().getConfiguration().screenWidthDp;

        // Cell height is the screen width divided by 4.5. A 360 dp screen gives 80 dp, and a 400
        // dp screen gives 88.88, which the int cast cuts to 88 before conversion to pixels.
        mItemHeight = AppUtils.getPxFromDip(context, (int) (width / 4.5));

    }



    public void setOnCTAButtonClickListener(OnCTAButtonClickListener ctaButtonClickListener) {
        mCTAButtonClickListener = ctaButtonClickListener;
    }

    @Override
    public int getCount() {
        return mCTAButtonList.size();
    }

    @Override
    public CTAButtonBean getItem(int position) {
        return mCTAButtonList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_home_category, parent, false);

            // This works because the inflate call above passed the parent, so the root view
            // already has layout params to change.
            convertView.getLayoutParams().height = mItemHeight;

            int bgColor = Color.parseColor("#FFFFFF");
            int strokeColor = Color.parseColor("#A9A9A9"); //dark gray
            // Any failure to parse the configured border color, including a missing value, leaves
            // the dark gray default in place.
            try {
                strokeColor = Color.parseColor(mHomeScreenBean.getCta_button_border());
            } catch (Exception e) {
            }
            convertView.setBackground(AppUtils.getFillDrawable(context, bgColor, strokeColor, null));

            int padding = AppUtils.getPxFromDip(context, context.getResources().getInteger(R.integer.home_stroke_size));
            convertView.setPadding(padding, padding, padding, padding);

            // The styling above and the font color set in ViewHolder run only for newly inflated
            // cells; recycled cells keep what they were given then.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CTAButtonBean ctaBtnBean = mCTAButtonList.get(position);

		// Re-attached on every bind because a recycled cell must route touches to the button now
		// shown at this position.
		setDimSelector(convertView, ctaBtnBean);

		String name = ctaBtnBean.getTitle();
		holder.textViewName.setText(name);
		if (!StringUtils.isBlank(ctaBtnBean.getBackground_image())) {
			ImageHelper.displayDefaultImage(ctaBtnBean.getBackground_image(), holder.imageViewIcon);
		} else {
			holder.imageViewIcon.setImageDrawable(null);
		}
		return convertView;
	}




	@SuppressWarnings("deprecation")
	public void setDimSelector(final View view, final CTAButtonBean ctaButtonBean) {
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getActionMasked();
				if(action==MotionEvent.ACTION_DOWN) {

					// When you touch the view, it is dimmed
					view.setAlpha((float) 0.5);
				}
				else if(action==MotionEvent.ACTION_UP) {
					// When you release the view, it returns to the default state
					view.setAlpha(1);

					// record event on ACTION_UP only for buttons with a type
					if (!StringUtils.isBlank(ctaButtonBean.getButton_type())) {
						// Buttons with a blank type only dim; no analytics event is logged and the
						// listener is not called.
						HashMap<String, Object> mapEvent = new HashMap<>();
						mapEvent.put("Community", AppSession.getInstance().getCommunity().getName());
						mapEvent.put("Content Type", "CTA Button");
						mapEvent.put("Post Name CTA Button", ctaButtonBean.getTitle());
						AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Clicked", mapEvent);

						//route
						if (mCTAButtonClickListener != null) {
							mCTAButtonClickListener.onCTAButtonClick(ctaButtonBean);
						}
					}

				}
				else if (action == MotionEvent.ACTION_CANCEL) {
					// A cancelled gesture restores full opacity without logging or routing.
					view.setAlpha(1);

				}
				// Returning true for ACTION_DOWN keeps the later ACTION_UP and ACTION_CANCEL
				// coming to this listener. It also means the view's own click handling is never
				// reached.
				return true;
			}
		});
	}

    public class ViewHolder {
        public ImageView imageViewIcon;
        public TextView textViewName;

        public ViewHolder(View itemView) {
            imageViewIcon = (ImageView) itemView.findViewById(R.id.ivCategoryIcon);
            textViewName = (TextView) itemView.findViewById(R.id.tvCategoryName);


            // Uses the font color from the home-screen settings and falls back to white when it is
            // missing or not a valid color string.
            try {
                textViewName.setTextColor(Color.parseColor(mHomeScreenBean.getCta_button_font()));
            } catch (Exception e) {
                textViewName.setTextColor(Color.parseColor("#FFFFFF"));
            }

        }
    }

    /**
     * Receives the button whose cell was released, and only for buttons with a non-blank type.
     */
    public interface OnCTAButtonClickListener {
        void onCTAButtonClick(CTAButtonBean ctaBtnBean);
    }
}
