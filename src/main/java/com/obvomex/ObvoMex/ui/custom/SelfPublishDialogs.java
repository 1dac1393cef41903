/*
 * Shows a pop-up where the user picks which access tiers (bronze, silver, gold, platinum) and what
 * coin unlock price apply to content being self-published, and optionally a featured feed
 * category. The state lives in accessLevelList and mSpendCoins: list rows toggle tiers, the fifth
 * row opens a coin-price pop-up, and each change is pushed back into the adapter for redraw. The
 * footer acts as the Next button: it stores the category in the SelfPublishData singleton, then
 * starts SelfPublishActivity, runs the photo picker or calls OnNextClick, depending on the view
 * type. setOnNextClickListener must be called before Next is tapped for VIDEO or LIVE_CHAT,
 * because the listener is called without a null check.
 */
package com.obvomex.ObvoMex.ui.custom;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.request.volley.multipart.MultipartModel;
import com.obvomex.ObvoMex.api.model.response.obvomex.FeaturedFeeds;
import com.obvomex.ObvoMex.picker.SelfPublishImagePicker;
import com.obvomex.ObvoMex.ui.activity.SelfPublishActivity;
import com.obvomex.ObvoMex.ui.adapter.SelfPublishListAdapter;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.SelfPublishData;

import java.util.ArrayList;
import java.util.HashMap;

public class SelfPublishDialogs extends Dialog {
    FragmentActivity mContext;
    /**
     * Keys are bronze, silver, gold and platinum, plus coins. addHashMap fills all five in
     * onCreate. The click handler unboxes get() results directly, so each key must be present
     * before any row is tapped.
     */
    HashMap<String, Boolean> accessLevelList = new HashMap<>();
    public myOnClickListener myListener;
    /**
     * mViewType takes one of these values and picks what the footer's Next click does.
     */
    public static final int AUDIO = 1, PHOTO = 2, VIDEO = 3, LIVE_CHAT = 4;
    private int mViewType = 0;
    /**
     * Coin unlock price; 0 means no coin unlock. Only the coin pop-up's OK button changes it.
     */
    private int mSpendCoins = 0;
    private SelfPublishImagePicker spPhotoImagePicker;
    // for handling categories from backend
    private TextView categoryText;
    private SelfPublishListAdapter adapter;
    /**
     * -1 means no featured feed category is chosen; this is also what choosing "None" resets it
     * to.
     */
    private int categoryId=-1;
    /**
     * Holds the list read at the last showFeaturedFeeds call, so indexes in the picker's click
     * callback match the names shown.
     */
    private ArrayList<FeaturedFeeds> featuredFeeds;

    /**
     * Interface for outside handling click
     */
    public interface myOnClickListener {
        void onButtonClick();
    }

    private OnNextClick mOnNextClick;

    /**
     * onNextClick receives the view type and the five strings built by getAccessLevelList.
     * onLiveChatChosen receives the same choices packed into a MultipartModel.
     */
    public interface OnNextClick {
        void onNextClick(final int viewType, final ArrayList<String> accessLevelList);

        void onLiveChatChosen(int type, MultipartModel accessLevelModel);
    }

    public SelfPublishDialogs(FragmentActivity context, int viewType, SelfPublishImagePicker spPhoto) {
        super(context);
        this.mContext = context;
        this.mViewType = viewType;
        spPhotoImagePicker = spPhoto;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this line
        // must stay ahead of setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_self_pub_pop_up);

        Window dialogwindow = this.getWindow();
        dialogwindow.setGravity(Gravity.CENTER);

        // Copies the current window attributes before overriding only width and height, so the
        // dialog spans the screen width while its other settings are kept.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialogwindow.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogwindow.setAttributes(lp);

        dialogwindow.setBackgroundDrawableResource(android.R.color.transparent);
        // Must run before adapter.addAll and before any click, since both read the map's Boolean
        // values.
        addHashMap();

        ListView selfPublishList = (ListView) this.findViewById(R.id.selfpub_list);

        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Add Header
        View headerView = inflater.inflate(R.layout.item_self_publish_header, selfPublishList, false);
        // The header takes list position 0, which pushes every data row one position down.
        selfPublishList.addHeaderView(headerView);
        TextView headerTxt = ((TextView) headerView.findViewById(R.id.section_row));
        headerTxt.setText(getContext().getString(R.string.self_publish_header));
        headerTxt.setBackgroundColor(Color.parseColor("#000000"));

        //Add Footer
        View footerView = inflater.inflate(R.layout.item_self_publish_header, selfPublishList, false);
        selfPublishList.addFooterView(footerView);
        TextView footerTxt = ((TextView) footerView.findViewById(R.id.section_row));
        footerTxt.setText("Next ");

        footerTxt.setBackgroundColor(Color.parseColor("#000000"));
        footerTxt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow, 0);
        // The category text sits inside the footer but has its own click target, which opens the
        // category picker instead of triggering Next.
        this.categoryText = (TextView) footerView.findViewById(R.id.section_category);
        categoryText.setVisibility(View.VISIBLE);
        categoryText.setText(mContext.getString(R.string.choose_featured_feed_category));
        categoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFeaturedFeeds();
            }
        });

        adapter = new SelfPublishListAdapter(mContext);
        selfPublishList.setAdapter(adapter);
        adapter.addAll(accessLevelList,mSpendCoins);
        adapter.notifyDataSetChanged();

        selfPublishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one removes the header offset; for example, tapping position 2 gives
                // case 1, which is Silver. The tier rules keep higher tiers on whenever a lower
                // one is turned on, and turning a tier off also turns off the tiers below it.
                // Turning silver on sets silver, gold and platinum; turning it off clears silver
                // and bronze but leaves gold and platinum as they were.
                switch (position - 1) {
                    // Initial position for header is 0 and of actual list is 1
                    case 0://Bronze
                        // Bronze differs from the others: both branches end by turning silver,
                        // gold and platinum on, whatever their previous state.
                        if (accessLevelList.get("bronze")) {
                            updateHashMap("bronze", false);
                        } else {
                            updateHashMap("bronze", true);
                        }
                        updateHashMap("silver", true);
                        updateHashMap("gold", true);
                        updateHashMap("platinum", true);
                        break;
                    case 1://Silver
                        if (accessLevelList.get("silver")) {
                            updateHashMap("silver", false);
                            updateHashMap("bronze", false);
                        } else {
                            updateHashMap("silver", true);
                            updateHashMap("gold", true);
                            updateHashMap("platinum", true);
                        }
                        break;
                    case 2://Gold
                        // Turning gold off clears bronze and silver as well but leaves platinum
                        // unchanged.
                        if (accessLevelList.get("gold")) {
                            updateHashMap("gold", false);
                            updateHashMap("bronze", false);
                            updateHashMap("silver", false);
                        } else {
                            updateHashMap("gold", true);
                            updateHashMap("platinum", true);
                        }
                        break;
                    case 3://Platinum
                        // Turning platinum off clears all four tiers.
                        if (accessLevelList.get("platinum")) {
                            updateHashMap("platinum", false);
                            updateHashMap("bronze", false);
                            updateHashMap("silver", false);
                            updateHashMap("gold", false);
                        } else {
                            updateHashMap("platinum", true);
                        }
                        break;
                    case 4:
                        // The refresh below runs right away with the old price. The pop-up's OK
                        // handler refreshes again once a new price is entered.
                        showPopUp();
                        break;
                }
                adapter.addAll(accessLevelList,mSpendCoins);
                adapter.notifyDataSetChanged();
            }
        });

        //Add Listener
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        footerView.findViewById(R.id.section_row_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Category name and id are stored before the switch so that every view type sees
                // them. With no category chosen, the stored name is the prompt text and the id is
                // -1.
                SelfPublishData instance = SelfPublishData.getInstance();
                instance.setSelectedFeedCategoryName(categoryText.getText().toString());
                instance.setSelectedFeedCategoryId(categoryId);
                Intent intent = new Intent(getContext(), SelfPublishActivity.class);
                switch (mViewType) {
                    case AUDIO:
                        // The activity receives the view type and the access levels as the five
                        // strings from getAccessLevelList.
                        intent.putExtra("SelfPublishType", AUDIO);
                        intent.putExtra("AccessLevel", getAccessLevelList());
                        getContext().startActivity(intent);
                        break;

                    case PHOTO:
                        // PHOTO hands control to the picker given to the constructor, and no
                        // access levels are passed along here.
                        spPhotoImagePicker.pick();
                        break;
                    case VIDEO:
                        mOnNextClick.onNextClick(VIDEO,getAccessLevelList());
                        break;
                    case LIVE_CHAT:
                        mOnNextClick.onLiveChatChosen(LIVE_CHAT,getAccessLevelModel());
                        break;
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }


    private void showFeaturedFeeds() {
        // A null list shows an error toast. Otherwise one extra "None" item is added at the end:
        // with 3 feeds, items has length 4, indexes 0 to 2 are feeds and 3 is None. An empty list
        // offers only None.
        featuredFeeds = AppDelegate.getFeaturedFeeds();
        if(featuredFeeds == null){
            Toast.makeText(mContext, mContext.getString(R.string.error_mesage_featured_feed), Toast.LENGTH_SHORT).show();
        } else {
            final CharSequence[] items = new CharSequence[featuredFeeds.size() + 1];
            for (int i = 0; i < featuredFeeds.size(); i++) {
                items[i] = featuredFeeds.get(i).getName();
            }
            items[items.length - 1] = "None";

            new AlertDialog.Builder(mContext).setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    if (i == items.length - 1) {
                        // Choosing None restores the prompt text and background and resets
                        // categoryId to -1. Choosing feed i copies its name and id.
                        categoryText.setBackgroundColor(mContext.getResources().getColor(R.color.referral_search_list_edit_bg));
                        categoryText.setText(mContext.getString(R.string.choose_featured_feed_category));
                        categoryId =-1;
                    } else {
                        categoryText.setText(items[i]);
                        categoryId = featuredFeeds.get(i).get_id();
                    }
                }
            }).show();
        }
    }


    /**
     * Resets all five keys to false, so reopening the dialog starts with no tiers and no coin
     * flag.
     */
    private void addHashMap() {
        accessLevelList.put("bronze", false);
        accessLevelList.put("silver", false);
        accessLevelList.put("gold", false);
        accessLevelList.put("platinum", false);
        accessLevelList.put("coins", false);
    }

    /**
     * Tier keys are stored exactly as passed. For "coins", the value passed is overridden by the
     * price: with mSpendCoins at 50, updateHashMap("coins", false) stores true. A negative price
     * matches neither branch, so the passed value stays.
     */
    private void updateHashMap(String accessLevel, boolean isAccessLevel) {
        accessLevelList.put(accessLevel, isAccessLevel);
        if (accessLevel.equalsIgnoreCase("coins") && mSpendCoins == 0) {
            accessLevelList.put(accessLevel, false);
        } else if (accessLevel.equalsIgnoreCase("coins") && mSpendCoins > 0) {
            accessLevelList.put(accessLevel, true);
        }
    }

    private void showPopUp() {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        LayoutInflater inflater = getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_self_pub_editcoins, null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling the pop-up hides the soft keyboard that onShow opened.
                KeyBoard.hide(mContext);
            }
        });
        final AlertDialog b = dialogBuilder.create();
        final EditText editText = (EditText) dialogView.findViewById(R.id.edit1);
        editText.requestFocus();
        Drawable drawable = editText.getBackground(); // get current EditText drawable
        // Tints the EditText background with the app's primary colour.
        drawable.setColorFilter(getContext().getResources().getColor(R.color.obvomex_primary_color), PorterDuff.Mode.SRC_ATOP); // change the drawable color

        // A price of 0 leaves the field blank instead of showing "0".
        if (mSpendCoins > 0) editText.setText(mSpendCoins + "");
        TextView title = (TextView) dialogView.findViewById(R.id.frg_dialog_title);
        title.setText("How many " + AppSession.getInstance().getObvoMexClient().getCoins_name() + " to unlock?");

        RelativeLayout btnOk = (RelativeLayout) dialogView.findViewById(R.id.frg_dialog_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The pop-up closes before parsing, so invalid input just closes it. Non-numeric
                // or overflowing text such as "99999999999" makes Integer.valueOf throw, which the
                // catch swallows, leaving mSpendCoins and the map unchanged. Blank input resets
                // the price to 0.
                b.dismiss();
                try {
                    String coins = editText.getText().toString().trim();
                    if (coins.length() > 0) mSpendCoins = Integer.valueOf(coins);
                    else mSpendCoins = 0;
                    // false is passed, but updateHashMap sets the coins flag from mSpendCoins, so
                    // it ends true for any positive price.
                    updateHashMap("coins", false);
                    adapter.addAll(accessLevelList,mSpendCoins);
                    adapter.notifyDataSetChanged();
                } catch (NumberFormatException nfe) {
                }
            }
        });
        b.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                // The keyboard is requested once the dialog is showing, for the EditText that was
                // focused earlier.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        b.show();
    }


    /**
     * The order is fixed: four "true"/"false" strings for bronze, silver, gold and platinum, then
     * the coin price as a decimal, for example [false, true, true, true, 50]. The coins flag is
     * left out; a price of 0 means no coin unlock.
     */
    public ArrayList<String> getAccessLevelList() {
        ArrayList<String> accessLevelArr = new ArrayList<>();

        accessLevelArr.add(String.valueOf(accessLevelList.get("bronze")) + "");
        accessLevelArr.add(String.valueOf(accessLevelList.get("silver")) + "");
        accessLevelArr.add(String.valueOf(accessLevelList.get("gold")) + "");
        accessLevelArr.add(String.valueOf(accessLevelList.get("platinum")) + "");
        accessLevelArr.add(mSpendCoins + "");


        return accessLevelArr;
    }
    /**
     * vip_access is always set to true. The coin cost is set only for a positive price; otherwise
     * coin_access is false and the cost is left unset.
     */
    private MultipartModel getAccessLevelModel() {
        MultipartModel multipartModel = new MultipartModel();
        multipartModel.setVip_access(true);
        multipartModel.setBronze_access(accessLevelList.get("bronze"));
        multipartModel.setSilver_access(accessLevelList.get("silver"));
        multipartModel.setGold_access(accessLevelList.get("gold"));
        multipartModel.setPlatinum_access(accessLevelList.get("platinum"));

        if(mSpendCoins > 0){
            multipartModel.setCoin_access_cost(mSpendCoins);
            multipartModel.setCoin_access(true);
        } else {
            multipartModel.setCoin_access(false);
        }

        return multipartModel;
    }

    public void setOnNextClickListener(OnNextClick listener) {
        mOnNextClick = listener;
    }
}
