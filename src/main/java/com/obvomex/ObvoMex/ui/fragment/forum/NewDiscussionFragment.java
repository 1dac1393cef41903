/*
 * Lets the signed-in user write either a new discussion group or a timed fan-wall post, chosen by
 * the fragment arguments read in onCreate. The text editor can be the plain field or the moji
 * field. Input is trimmed to 100 characters, and the Post button stays hidden while the text is
 * empty. In discussion mode, a picked and cropped image goes through PhotoEditingActivity, comes
 * back in onActivityResult, and is decoded by handleImage into a preview. A PutGroup request sends
 * only a has-photo flag; the image is uploaded under the new group id once the server answers.
 * Requests go through the shared API client with this fragment's tags. mApiListaner handles the
 * answers only between onStart and onStop, and it reports success to the host through
 * NewDiscussionDelegate.
 */
package com.obvomex.ObvoMex.ui.fragment.forum;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.AppSession;
import com.obvomex.ObvoMex.CoinManager;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.client.RequestType;
import com.obvomex.ObvoMex.api.client.SimpleClientAPIListaner;
import com.obvomex.ObvoMex.api.exeption.ErrorFilling;
import com.obvomex.ObvoMex.api.exeption.InvalidData;
import com.obvomex.ObvoMex.api.model.request.RequestBuilder;
import com.obvomex.ObvoMex.api.model.response.Group;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.api.model.response.obvomex.SubscriptionControlBean;
import com.obvomex.ObvoMex.picker.GroupImagePicker;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickCroppedImageHandler;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity;
import com.obvomex.ObvoMex.ui.adapter.TagsAdapter;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.fragment.BaseFragment;
import com.obvomex.ObvoMex.utils.AWSImageManager;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageHelper;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.StringUtils;
import com.obvomex.ObvoMex.utils.logs.L;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The fragment is its own click, editor-action and back-button listener, so onClick and
 * onEditorAction dispatch on view id and action id.
 */
public class NewDiscussionFragment extends BaseFragment implements View.OnClickListener, TextView.OnEditorActionListener, BaseActivity.BackButtonListener {
    /**
     * Argument keys read once in onCreate; the post duration is given in minutes and the coin
     * amount is what a successful fan-wall post deducts locally.
     */
    public static final String EXTRA_FAN_WALL_POST = "newdiscussion_fanwall_post";
    public static final String EXTRA_FAN_WALL_POST_DURATION = "newdiscussion_fanwall_post_duration";
    public static final String EXTRA_FAN_WALL_POST_COIN_AMOUNT = "newdiscussion_fanwall_coin_amount";
    public static final String EXTRA_USER_SWAG_ID = "newdisccusion_fanwall_user_swag_id";
    public static final String EXTRA_USER_COIN_BALANCE = "newdiscussion_fanwall_coin_balance";
    private static final String TAG = NewDiscussionFragment.class.getSimpleName();
    private static final String TAG_PUT_WALL_MESSAGE = "new_discussion_new_wall_message";
    private static final int REWARD_CREATE_DISCUSSION = 25;
    private static final String STATE_IS_PUBLIC_DISCUSSION = "isPublicDiscussion";
    /**
     * Bundle keys under which the cropped and original image paths survive recreation; written in
     * onSaveInstanceState and read back in onActivityCreated.
     */
    private static final String STATE_FULL_IMAGE_PATH = "fullImagePath";
    private static final String STATE_ORIGINAL_IMAGE_PATH = "originalImagePath";
    private static final int REQUEST_GALLERY_IMAGE = 1001;
    private static final int REQUEST_CAMERA_IMAGE = 1002;
    private static final int REQUEST_AVIARY_IMAGE = 1003;
    /**
     * Request code for PhotoEditingActivity; onActivityResult accepts it either raw or in the form
     * AppUtils encodes it, and routes every other code to the image picker.
     */
    private static final int REQUEST_CODE_PHOTO_EDITING = 1004;
    public static Uri galleryImageUri, cameraImagePathUri;
    private ImageView ivUserPicture, ivClose, ivDiscussionImage, ivAttachment;
    private TextView tvUserName, tvUserLevel, tvPost;
    private EditText etDiscussionText;
    private View mCroppedView;
    private View mojiInputLayout;
    private TagsAdapter mAdapter;
    /**
     * Set in onAttach and put back to NewDiscussionDelegate.NULL in onDetach, so the result
     * handlers call it without null checks while the fragment is attached.
     */
    private NewDiscussionDelegate mDelegate;
    private String userSwagId;
    private int currentUserCoinBalance;
    private int fanwallPostCoinAmount;
    /**
     * Chooses what Post sends (PutWallMessage instead of PutGroup) and hides the attachment
     * button, so fan-wall posts are text only.
     */
    private boolean isFanwallPost;
    private int fanWallPostDuration;
    private boolean isPublicDiscussion;
    private GroupImagePicker imagePicker;

    /**
     * Raw file from the picker, recorded before cropping; kept only so it can be saved, restored
     * and cleared together with mFullImagePath.
     */
    private String mOriginalImagePath;
    /**
     * Cropped image file; handleImage decodes it, startDiscussions turns it into the has-photo
     * flag and receiveGroup uploads it. It is nulled when the image is removed, too small or
     * cannot be decoded.
     */
    private String mFullImagePath;
    /**
     * Created on each attachment tap in isPermissionGranted, and stays null until the first tap.
     */
    private PermissionHelper permissionHelper;
    /**
     * Requested together before the picker opens; all three must be granted for the picker to open
     * straight away.
     */
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private Set<String> mTags = new LinkedHashSet<>();

    /**
     * The delegate comes from the parent fragment first, then the activity, then the no-op NULL.
     * The picker is bound to this fragment so its results come back through this fragment's
     * onActivityResult.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (getParentFragment() instanceof NewDiscussionDelegate) {
            mDelegate = (NewDiscussionDelegate) getParentFragment();
        } else if (getActivity() instanceof NewDiscussionDelegate) {
            mDelegate = (NewDiscussionDelegate) getActivity();
        } else {
            mDelegate = NewDiscussionDelegate.NULL;
        }

        imagePicker = new GroupImagePicker(getActivity(), mPickImageDelegate, ImagePicker.fromParentFragment(this));

        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) activity).setBackButtonListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing arguments give the defaults: discussion mode, zero minutes, no swag id, zero
        // balance and zero coin cost.
        isFanwallPost = (boolean) getArgument(EXTRA_FAN_WALL_POST, false);
        fanWallPostDuration = (int) getArgument(EXTRA_FAN_WALL_POST_DURATION, 0);
        userSwagId = (String) getArgument(EXTRA_USER_SWAG_ID, null);
        currentUserCoinBalance = (int) getArgument(EXTRA_USER_COIN_BALANCE, 0);
        fanwallPostCoinAmount = (int) getArgument(EXTRA_FAN_WALL_POST_COIN_AMOUNT, 0);
    }


    @SuppressWarnings("deprecation")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_discussios_new, container, false);

        ivUserPicture = (ImageView) rootView.findViewById(R.id.ivUserPicture);
        tvUserName = (TextView) rootView.findViewById(R.id.tvUserName);
        ivClose = (ImageView) rootView.findViewById(R.id.ivClose);
        ivDiscussionImage = (ImageView) rootView.findViewById(R.id.ivDiscussionImage);
        etDiscussionText = (EditText) rootView.findViewById(R.id.etDiscussionText);
        tvPost = (TextView) rootView.findViewById(R.id.tvPost);
        ivAttachment = (ImageView) rootView.findViewById(R.id.ivAttachment);
        tvUserLevel = (TextView) rootView.findViewById(R.id.tvUserLevel);

        // With moji enabled the plain field is hidden and etDiscussionText is re-pointed at the
        // moji field. Every later read of etDiscussionText (text watcher, request text, error
        // display) therefore uses the visible editor.
        if (MakeMojiProxy.isEnabled()) {
            etDiscussionText.setVisibility(View.GONE);
            etDiscussionText = (EditText) rootView.findViewById(R.id.mojiEditText);
        } else {
            rootView.findViewById(R.id.mojiEditText).setVisibility(View.GONE);
        }

        // Assumes the session has a main user; its avatar and capitalised name head the form.
        ImageHelper.displayAvatarImage(AppSession.getInstance().getMainUser().getThumbImgUrl(), ivUserPicture);
        tvUserName.setText(StringUtils.capitalizeFirstLetter(AppSession.getInstance().getMainUser().getUsername()));

        ivAttachment.setOnClickListener(this);
        ivDiscussionImage.setOnClickListener(this);
        tvPost.setOnClickListener(this);

        mojiInputLayout = rootView.findViewById(R.id.mojiInputLayout);

        if (isFanwallPost) {
            ivAttachment.setVisibility(View.GONE);
        } else {
            ivAttachment.setVisibility(View.VISIBLE);
        }
        // The moji input layout is bound to whichever editor was chosen above, with its left
        // navigation hidden.
        MakeMojiProxy.attachInput(mojiInputLayout, etDiscussionText);
        MakeMojiProxy.showLeftNavigation(mojiInputLayout, false);

        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The check runs 100 ms later on the UI thread and reads the Editable as it is
                // then, not as it was when the change fired.
                tvPost.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (s.length() == 0) {
                            tvPost.setVisibility(View.INVISIBLE);
                        } else {
                            tvPost.setVisibility(View.VISIBLE);
                        }

                        // Over-long text is cut to its first 100 characters and the cursor moves
                        // to the end; for example, pasting 130 characters leaves 100. setText
                        // fires the watcher again, but that run sees exactly 100, so it does not
                        // trim again.
                        if (s.length() > 100) {
                            CharSequence subString = s.subSequence(0, 100);
                            etDiscussionText.setText(subString);
                            etDiscussionText.setSelection(etDiscussionText.getText().length());
                            AlertDialog.Builder dialog = new AlertDialog.Builder(getBaseActivity())
                                    .setTitle(R.string.client_name)
                                    .setMessage(getString(R.string.character_limit_100));
                            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The length filter is installed only when OK is pressed, so
                                    // from then on the editor itself stops input at 100
                                    // characters.
                                    InputFilter[] FilterArray = new InputFilter[1];
                                    FilterArray[0] = new InputFilter.LengthFilter(100);
                                    etDiscussionText.setFilters(FilterArray);
                                    dialog.dismiss();
                                }
                            });
                            // Not cancelable, so the dialog can only close through OK, which is
                            // what installs the filter.
                            dialog.setCancelable(false);
                            // The dialog appears at most once per fragment instance; later
                            // over-long input is still trimmed, but silently.
                            if (!character_limit_message_show) {
                                dialog.create().show();
                            }

                            character_limit_message_show = true;

                        }
                    }
                }, 100);

            }

        };

        etDiscussionText.addTextChangedListener(textWatcher);

        // Hyper-moji taps open their URL with ACTION_VIEW; any exception, such as no app to handle
        // it, is printed and ignored.
        MakeMojiProxy.setHyperMojiProxyOnMojiInputLayout(mojiInputLayout, new MakeMojiProxy.HyperMojiProxy() {
            @Override
            public void onClick(String url) {
                try {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( url));
                    startActivity(browserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Post starts hidden; the watcher shows it once text exists.
        tvPost.setVisibility(View.INVISIBLE);

        // The level is lower-cased before comparing with the four tier names; strLevel is the
        // display text AppUtils derives from it.
        String level = AppSession.getInstance().getMainUser().getLevel().toLowerCase();
        String strLevel = AppUtils.getSupporterLevelDisplay(level, AppSession.getInstance().getMainUser().getDisplayLevel());
        String vipName = "";
        // Only VIP users get a prefix: the program name from the client's subscription controls,
        // or "VIP" when that name is blank.
        if (AppSession.getInstance().getMainUser().isObvoMexVip()) {
            SubscriptionControlBean subscriptionControl = AppSession.getInstance().getObvoMexClient().getSubscription_controls();
            vipName = subscriptionControl.getSubscription_program_name();
            if (StringUtils.isBlank(vipName))
                vipName = "VIP";
        }
        // For the four tiers the VIP name goes in front; for example, vipName "VIP" and strLevel
        // "Gold" give "VIP - Gold", and a blank strLevel gives just "VIP".
        if (level.equals("platinum") || level.equals("gold") || level.equals("silver") || level.equals("bronze")) {
            if (StringUtils.isBlank(strLevel))
                strLevel = vipName;
            else
                strLevel = vipName + " - " + strLevel;
        }
        // When there is no VIP name, the first two characters of a non-blank strLevel are dropped
        // before display.
        if (!StringUtils.isBlank(strLevel) && StringUtils.isBlank(vipName))
            strLevel = strLevel.substring(2);
        tvUserLevel.setText(strLevel);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
    }

    @Override
    protected CharSequence getTitle() {
        return getString(R.string.title_tab_new_discussion);
    }

    /**
     * Set after the first trim and never reset, which limits the 100-character dialog to one
     * showing.
     */
    boolean character_limit_message_show = false;

    /**
     * API listener
     */
    private final SimpleClientAPIListaner mApiListaner = new SimpleClientAPIListaner() {
        @Override
        protected void init() {
            addSubscription(TAG);
            addSubscription(TAG_PUT_WALL_MESSAGE);
        }

        @Override
        protected void onAPIResult(String tag, Response response) {
            RequestType type = response.getRequestType();

            switch (type) {
                case PutWallMessage:
                    if (response.isSuccess()) {
                        // Deducts the configured cost locally as a negative increment; for
                        // example, an amount of 50 gives -50.
                        CoinManager.incrementUserBalanceAsync(-1 * fanwallPostCoinAmount, false, null);
                        // Broadcasts the fan-wall action, then tells the host, then records the
                        // content-created and coins-spent analytics events.
                        getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.FANWALL_POSTS"));
                        mDelegate.onFanWallPost();

                        HashMap<String, Object> props = new HashMap<String, Object>();
                        props.put("Community", AppSession.getInstance().getCommunity().getName());
                        props.put("Publisher", AppSession.getInstance().getMainUser().getUsername());
                        props.put("Type", "FanWall Post");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Created", props);

                        HashMap<String, Object> props1 = new HashMap<String, Object>();
                        props1.put("Community", AppSession.getInstance().getCommunity().getName());
                        props1.put("Amount Coins", fanwallPostCoinAmount);
                        props1.put("Type", "FanWall Post");
                        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Coins Spent", props1);

                    } else {
                        getBaseActivity().showResponseError(response);
                    }

                    // Runs after both success and failure, so the progress dialog never outlives a
                    // fan-wall reply.
                    dismissProgressDialog();

                    break;
                case PutGroup:
                    // A failed PutGroup clears discussionStarted so Post or the IME action can
                    // send again.
                    if (!response.isSuccess()) {
                        dismissProgressDialog();
                        discussionStarted = false;
                        getBaseActivity().showResponseError(response);
                        break;
                    }
                    final Group group = (Group) response;
                    // When the client has coin rewards configured, the forum-post reward is
                    // requested first. Group completion happens in the reward callback whether or
                    // not the reward succeeds; a failed reward only adds an error message.
                    if (AppSession.getInstance().getObvoMexClient().getCoin_earned() != null) {
                        CoinManager.rewardCoinsAsync(AppSession.getInstance().getObvoMexClient().getCoin_earned().getPost_in_forum(), false, new OnResultListener<Response>() {
                            @Override
                            public void onResult(Response result) {
                                if (!result.isSuccess()) {
                                    dismissProgressDialog();
                                    getBaseActivity().showResponseError(result);
                                    completeGroupCreation(group);
                                } else {
                                    completeGroupCreation(group);
                                }
                            }
                        });
                    } else {
                        dismissProgressDialog();
                        completeGroupCreation(group);
                    }

                    break;
                // Any other subscribed request type just closes the progress dialog.
                default:
                    dismissProgressDialog();
                    break;
            }
        }
    };
    /**
     * Guards against a second PutGroup while one is in flight. It is set at the start of
     * startDiscussions and cleared on validation error, server error or completion.
     */
    private boolean discussionStarted = false;
    /**
     * Picker callbacks. Once the crop is done, the cropped file goes to PhotoEditingActivity, and
     * the editing result returns as REQUEST_CODE_PHOTO_EDITING; handleImage then reads
     * mFullImagePath.
     */
    private final OnPickCroppedImageHandler mPickImageDelegate = new OnPickCroppedImageHandler() {

        @Override
        public void onPickImageFile(String imagePath) {
            mOriginalImagePath = imagePath;
        }

        @Override
        public void onPickCroppedImageFile(String imagePath) {
            mFullImagePath = imagePath;

            Intent intent = new Intent(getActivity(), PhotoEditingActivity.class);
            intent.putExtra("imagePath'", mFullImagePath);
            AppUtils.startActivity(NewDiscussionFragment.this, intent, REQUEST_CODE_PHOTO_EDITING);
        }

        @Override
        public void onPickError(String msg) {
            showWarning(msg);
        }

    };

    @Override
    public void onStart() {
        super.onStart();

        // Paired with unregisterListener in onStop, so responses are handled only while the
        // fragment is started.
        AppDelegate.getAPIClient().registerListener(mApiListaner);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Keeps the keyboard up while this screen is resumed; onPause switches to hidden, and both
        // modes resize the window for the keyboard.
        overrideDefaultSoftInputBehavior();
    }

    private void overrideDefaultSoftInputBehavior() {
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "onActivityResult: " + data + "result code--- " + resultCode);

        // The permission helper sees every activity result before the normal routing, so it can
        // react to its own request codes.
        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }

        if (requestCode == REQUEST_CODE_PHOTO_EDITING || AppUtils.isEncodedRequestCode(requestCode, REQUEST_CODE_PHOTO_EDITING)) {
            // handleImage runs without checking resultCode; it works from whatever file
            // mFullImagePath points at.
            handleImage();
        } else {
            imagePicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only on recreation: the picker restores its own state first, then the two paths are read
        // back. The preview is rebuilt only by a later handleImage.
        if (savedInstanceState != null) {
            if (imagePicker != null) {
                imagePicker.getImagePicker().restoreState(savedInstanceState);
            }
            mFullImagePath = savedInstanceState.getString(STATE_FULL_IMAGE_PATH);
            mOriginalImagePath = savedInstanceState.getString(STATE_ORIGINAL_IMAGE_PATH);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Branches for the image, start and public/private views; only ivAttachment,
        // ivDiscussionImage and tvPost are given this listener in onCreateView.
        if (id == R.id.new_discussions_scroll_topic_image) {
            KeyBoard.hide(getActivity());
            imagePicker.pick();

        } else if (id == R.id.new_discussions_start) {
            startDiscussions();

        } else if (id == R.id.public_discussion) {
            isPublicDiscussion = true;

        } else if (id == R.id.private_discussion) {
            isPublicDiscussion = false;
        } else if (id == R.id.ivAttachment) {
            // If permissions are missing they are requested and false is returned; the granted
            // callback calls onClick again with the same view, which re-checks and then opens the
            // picker.
            KeyBoard.hide(getActivity());
            if (isPermissionGranted(v)) {
                imagePicker.pick();
            }
        } else if (id == R.id.ivDiscussionImage) {
            // Tapping the preview offers a single remove action, which clears both paths, hides
            // the preview and brings back the attachment button.
            new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                    .setItems(new String[]{
                            getString(R.string.picker_remove_image)
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mFullImagePath = null;
                            mOriginalImagePath = null;
                            ivDiscussionImage.setImageBitmap(null);
                            ivDiscussionImage.setVisibility(View.GONE);
                            ivAttachment.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    })
                    .show();

        } else if (id == R.id.tvPost) {

            // Fan-wall posts skip the discussionStarted guard; discussion posts show the wait
            // dialog before startDiscussions, whose validation error path closes it.
            if (isFanwallPost) {
                requestFanwallPost();
            } else if (!discussionStarted) {
                showProgressDialog(R.string.dialog_msg_wait);

                startDiscussions();
            }

        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Done and unspecified IME actions both start a discussion, and the action is reported as
        // handled even when a request is already in flight.
        switch (actionId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED:
            case EditorInfo.IME_ACTION_DONE:
                if (!discussionStarted) {
                    showProgressDialog(R.string.dialog_msg_wait);

                    startDiscussions();
                }
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();

        revertToDefaultSoftInputBehavior();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves picker state and both paths so an image picked before process death can still be
        // used afterwards.
        super.onSaveInstanceState(outState);
        if (imagePicker != null) {
            imagePicker.getImagePicker().saveState(outState);
        }
        outState.putString(STATE_FULL_IMAGE_PATH, mFullImagePath);
        outState.putString(STATE_ORIGINAL_IMAGE_PATH, mOriginalImagePath);
    }

    private void revertToDefaultSoftInputBehavior() {
        getActivity().getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void onStop() {
        super.onStop();

        AppDelegate.getAPIClient().unregisterListener(mApiListaner);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // The picker is dropped and the delegate reset, so replies arriving after detach reach
        // only the no-op NULL delegate.
        imagePicker = null;

        mDelegate = NewDiscussionDelegate.NULL;
    }

    private void requestFanwallPost() {
        RequestBuilder.FanWallPostBuilder requestBuilder = RequestBuilder.getFanWallPostBuilder();

        // Moji text is turned into plain text before sending, and the same conversion is used for
        // discussion names.
        requestBuilder.setText(
                MakeMojiProxy.isEnabled()
                        ? MakeMojiProxy.toPlainText(etDiscussionText.getText())
                        : etDiscussionText.getText()
        );
        // Minutes to seconds; for example, a 60-minute argument becomes a duration of 3600.
        requestBuilder.setDuration(TimeUnit.SECONDS.convert(fanWallPostDuration, TimeUnit.MINUTES));

        showProgressDialog(R.string.dialog_msg_wait);

        AppDelegate.getAPIClient().request(RequestType.PutWallMessage, requestBuilder.build(),
                TAG_PUT_WALL_MESSAGE);
    }


    /**
     * The builder checks its fields in build and throws ErrorFilling when they are invalid, such
     * as a bad name. In that case no request is sent, the dialog is dismissed and the guard is
     * reset. Only the has-photo flag goes with the request; the bytes are uploaded after the group
     * id is known.
     */
    private void startDiscussions() {
        try {
            discussionStarted = true;
            RequestBuilder.GroupBuilder requestBuilder = RequestBuilder.getGroupBuilder();
            requestBuilder.setName(
                    MakeMojiProxy.isEnabled()
                            ? MakeMojiProxy.toPlainText(etDiscussionText.getText())
                            : etDiscussionText.getText()
            );
            requestBuilder.setCreatedBy(AppDelegate.getUserManager().getUser().getId());
            requestBuilder.setHasPhoto(!StringUtils.isBlank(mFullImagePath));

            AppDelegate.getAPIClient().request(RequestType.PutGroup, requestBuilder.build(), TAG);

        } catch (ErrorFilling error) {
            dismissProgressDialog();
            handleErrorFilling(error);

            discussionStarted = false;
        }
    }

    /**
     * Order matters: the image upload needs the new group id, the guard is cleared before the host
     * is told, and the host callback comes last.
     */
    private void completeGroupCreation(Group group) {
        receiveGroup(group);
        discussionStarted = false;

        getActivity().sendBroadcast(new Intent("com.obvomex.ObvoMex.intent.action.DISCUSSION_GROUPS"));

        HashMap<String, Object> props = new HashMap<String, Object>();
        props.put("Community", AppSession.getInstance().getCommunity().getName());
        props.put("Publisher", AppSession.getInstance().getMainUser().getUsername());
        props.put("Type", "Discussion");
        props.put("Discussion Name", group.getName());
        AppDelegate.getInstance().getAnalyticsProvider().recordEvent("Content Created", props);

        mDelegate.onRetriveNewGroup(group);
    }

    /**
     * Uploads a reduced thumbnail and the full cropped file under the server-assigned group id;
     * nothing is uploaded when no image was attached.
     */
    private void receiveGroup(Group group) {
        String groupId = group.getId();

        if (!TextUtils.isEmpty(mFullImagePath)) {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass returns no bitmap but fills outWidth and outHeight, which
            // calculateInSampleSize needs.
            options.inJustDecodeBounds = true;
            options.inMutable = true;
            BitmapFactory.decodeFile(mFullImagePath, options);
            L.d(TAG, String.format("handleImage() -- picked image : %d x %d", options.outWidth, options.outHeight));

            float requiredWidth = getResources().getDimension(R.dimen.group_crop_width);
            float requiredHeight = getResources().getDimension(R.dimen.group_crop_height);
            // The reduction factor comes from ImageUtils for a 480 x 480 target, and the same
            // options are then used for the real decode.
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 480, 480);
            options.inJustDecodeBounds = false;

            Bitmap pickedBitmap = BitmapFactory.decodeFile(mFullImagePath, options);

            // The thumbnail is written as "group_thumb" in the picker's directory, and the bitmap
            // is recycled once saved since only the file is needed.
            String thumb = ImageUtils.saveBitmap(pickedBitmap, ImagePicker.directory(getActivity()), "group_thumb");
            if (pickedBitmap != null) {
                pickedBitmap.recycle();
            }

            AWSImageManager.uploadImageForId(thumb, groupId);
            AWSImageManager.uploadImageFullForId(mFullImagePath, groupId);
        }

        KeyBoard.hide(getActivity());
    }

    private void handleErrorFilling(ErrorFilling error) {
        // Clears any earlier error first, so a fixed field loses its message.
        etDiscussionText.setError(null);

        if (error != null) {
            List<InvalidData> errors = error.getErrors();

            // Errors are walked from last to first; only a name error is shown, on the text field,
            // which also takes focus.
            for (int i = errors.size() - 1; i >= 0; --i) {
                switch (errors.get(i).getErrorId()) {
                    // invalid group name
                    case InvalidData.ERROR_NAME:
                        etDiscussionText.setError(getString(R.string.invalid_group_name));
                        etDiscussionText.requestFocus();
                        break;

                    default:
                        break;
                }
            }
        }
    }


    /*------------------------------------------------------------------------------
     * Image Helper
     *---------------------------------------------------------------------------*/

    protected void handleImage() {
        // Validates the edited image, decodes it small enough for memory, fixes its EXIF rotation
        // and shows it as the preview; images that are too small or cannot be decoded are dropped.
        Log.e(TAG, "handleImage: Start ");

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inMutable = true;
        // With inJustDecodeBounds set this returns null and only fills the dimensions, so the
        // following null check always enters the real decode.
        Bitmap image = BitmapFactory.decodeFile(mFullImagePath, options);
        L.d(TAG, String.format("handleImage() -- picked image : %d x %d", options.outWidth, options.outHeight));
        int minThreshold = 480;

        // Both sides must be at least 480 pixels; for example, 640 x 400 fails, the paths are
        // cleared and a warning is shown.
        if (options.outWidth >= minThreshold && options.outHeight >= minThreshold) {
            if (image == null) {
                float requiredWidth = getResources().getDimension(R.dimen.group_crop_width);
                float requiredHeight = getResources().getDimension(R.dimen.group_crop_height);

                // The target is 1.25 times the crop dimensions, which getDimension returns in
                // pixels; crop dimensions of 300 x 200 give 375 x 250.
                int compressedWidth = (int) (requiredWidth * 1.25f);
                int compressedHeight = (int) (requiredHeight * 1.25f);
                int inSampleSize = ImageUtils.calculateInSampleSize(options,
                        compressedWidth,
                        compressedHeight);
                options.inJustDecodeBounds = false;
                options.inSampleSize = inSampleSize;
                int tryCount = 1;
                L.d(TAG, String.format("handleImage() -- try (%d) compressed image sample size : %d", tryCount, options.inSampleSize));
                image = BitmapFactory.decodeFile(mFullImagePath, options);
                L.d(TAG, String.format("handleImage() -- try (%d) compressed image : %d x %d", tryCount, options.outWidth, options.outHeight));

                // retry with a larger sample size, up to 5 attempts in total
                while (image == null) {
                    options.inSampleSize = (++inSampleSize);
                    ++tryCount;
                    L.d(TAG, String.format("handleImage() -- try (%d) compressed image sample size : %d", tryCount, options.inSampleSize));
                    image = BitmapFactory.decodeFile(mFullImagePath, options);
                    L.d(TAG, String.format("handleImage() -- try (%d) compressed image : %d x %d", tryCount, options.outWidth, options.outHeight));
                    if (tryCount >= 5) {
                        break;
                    }
                }

            }

            // If every decode failed, the image is dropped silently, with no preview and no
            // warning.
            if (image == null) {
                mFullImagePath = null;
                mOriginalImagePath = null;
                return;
            }

            L.d(TAG, String.format("handleImage() -- image : %d x %d", image.getWidth(), image.getHeight()));
            image = rotateBitmapIfNeeded(mFullImagePath, image);
            L.d(TAG, String.format("handleImage() --  image after rotate : %d x %d", image.getWidth(), image.getHeight()));
            L.d(TAG, String.format("handleImage() --  image after scale : %d x %d", image.getWidth(), image.getHeight()));

            ivDiscussionImage.setImageBitmap(image);
            ivDiscussionImage.setVisibility(View.VISIBLE);
            // The attachment button is hidden while a preview is shown, so only one image can be
            // attached; removing it via the preview restores the button.
            ivAttachment.setVisibility(View.GONE);
            Log.e(TAG, "handleImage: end ");
        } else {
            mFullImagePath = null;
            mOriginalImagePath = null;
            showWarning(R.string.small_image_warning);

        }
    }

    /**
     * Reads the EXIF orientation from the file and rotates only for the 90, 180 and 270 values.
     * Mirrored and other orientations leave the image as it is, and an EXIF read error returns the
     * input bitmap unchanged.
     */
    private Bitmap rotateBitmapIfNeeded(String path, Bitmap image) {
        L.d(TAG, "rotateBitmapIfNeeded() -- path :" + path);

        File f = new File(path);

        ExifInterface ei;
        try {
            ei = new ExifInterface(f.getPath());
        } catch (IOException e) {
            e.printStackTrace();
            return image;
        }


        int orientation;

        orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL);

        L.d(TAG, "rotateBitmapIfNeeded() -- orientation :" + orientation);
        int rotate = 0;

        if (orientation != ExifInterface.ORIENTATION_NORMAL && orientation != 0) {
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotate = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotate = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotate = 270;
            }

            L.d(TAG, "rotateBitmapIfNeeded() -- angle :" + rotate);

            if (rotate != 0) {
                Matrix mat = new Matrix();
                mat.postRotate(rotate);


                // The matrix copy is a new bitmap with swapped dimensions for 90 and 270; for
                // example, 800 x 600 becomes 600 x 800.
                image = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), mat, true);
            }
        }

        return image;
    }

    /**
     * Scales to the target width with 0.3 added to the width factor, then switches to height if
     * that comes out too short. For example, 1000 x 800 to 500 x 300 gives a width factor of 0.5 +
     * 0.3 = 0.8, height 640 and width 500, kept since 640 >= 300. isScaled is a one-element array
     * used as an output flag.
     */
    private Bitmap scaleBitmapIfNeeded(Bitmap image, float width, float height, boolean[] isScaled) {
        L.d(TAG, String.format("scaleBitmapIfNeeded() -- %.2f x %.2f", width, height));
        float existedWidth = image.getWidth(), existedHeight = image.getHeight();

        L.d(TAG, String.format("scaleBitmapIfNeeded() -- bitmap %.2f x %.2f", existedWidth, existedHeight));

        isScaled[0] = !(existedWidth > width && existedHeight > height);
        float scaleW = width / existedWidth;
        L.d(TAG, String.format("scaleBitmapIfNeeded() -- scale [width] to %.2f", scaleW));

        scaleW = (float) (scaleW + 0.3);
        L.d(TAG, String.format("scaleBitmapIfNeeded() -- scale [width] to %.2f", scaleW));

        int outWidth, outHeight;
        outHeight = (int) (scaleW * existedHeight);
        outWidth = (int) width;

        // Height fallback: the height factor plus 0.3 sets the width and the target height is used
        // as is.
        if (outHeight < height) {
            float scaleH = height / existedHeight;
            L.d(TAG, String.format("scaleBitmapIfNeeded() -- scale [height] to %.2f", scaleH));

            scaleH = (float) (scaleH + 0.3);
            L.d(TAG, String.format("scaleBitmapIfNeeded() -- scale [height] to %.2f", scaleH));

            outWidth = (int) (existedWidth * scaleH);
            outHeight = (int) height;
        }
        L.d(TAG, String.format("scaleBitmapIfNeeded() -- scaled image %d x %d", outWidth, outHeight));
        if (outHeight > -1 || outWidth > -1) {
            isScaled[0] = true;
            image = Bitmap.createScaledBitmap(image, outWidth, outHeight, true);
        }

        return image;
    }

    /**
     * Takes the preview's bitmap, draws a scaled copy of itself over it with SRC_IN, then cuts the
     * top-left crop-sized region. If that cut throws, for example because the bitmap is smaller
     * than the crop, the whole bitmap is returned.
     */
    private Bitmap takeCroppedBitmap() {
        BitmapDrawable drawable = (BitmapDrawable) ivDiscussionImage.getDrawable();
        Bitmap croppedBitmap = drawable.getBitmap();
        int width = croppedBitmap.getWidth();
        int height = croppedBitmap.getHeight();
        L.d(TAG, String.format("cropped bitmap : %d x%d", width, height));

        Canvas comboImage = new Canvas(croppedBitmap);
        Bitmap background = Bitmap.createScaledBitmap(croppedBitmap, width, height, true);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        comboImage.drawBitmap(background, 0, 0, paint);

        int viewWidth = (int) getResources().getDimension(R.dimen.group_crop_width);
        int viewHeight = (int) getResources().getDimension(R.dimen.group_crop_height);

        L.d(TAG, String.format("cropped view : %d x %d", viewWidth, viewHeight));

        try {
            croppedBitmap = Bitmap.createBitmap(croppedBitmap, 0, 0, viewWidth, viewHeight);
        } catch (Exception e) {

        }
        return croppedBitmap;

    }

    /**
     * Only the attachment view is checked; any other view counts as granted. Each call replaces
     * permissionHelper with a new one, so the callback below is rebuilt with the latest view.
     */
    private boolean isPermissionGranted(final View v) {
        boolean isGranted = true;
        if (v.getId() == R.id.ivAttachment) {
            permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                private boolean hasAskedFor;

                @Override
                public void onPermissionGranted(String[] permissionName) {
                    onClick(v);
                }

                @Override
                public void onPermissionDeclined(String[] permissionName) {
                    showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                }

                @Override
                public void onPermissionNeedExplanation(String[] permissionName) {
                    // The explanation dialog is shown once per helper instance, and therefore once
                    // per attachment tap.
                    if (!hasAskedFor) {
                        showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissions);
                        hasAskedFor = true;
                    }
                }

                @Override
                public void onPermissionPermanentlyDeclined(String permissionName) {
                    // Permanent denial uses the helper's own dialog instead of the Request dialog
                    // below.
                    PermissionHelper.showAlertDialog(getActivity(), "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                }
            });

            if (!permissionHelper.isPermissionGranted(permissions)) {
                permissionHelper.request(permissions);
                isGranted = false;
            }
        }
        return isGranted;
    }

    /**
     * The Request button asks again through requestAfterExplanation for the given permissions; the
     * dialog has no other button.
     */
    private void showAlertDialog(String title, String message, final String[] permission) {
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        permissionHelper.requestAfterExplanation(permission);
                    }
                }).create();
        dialog.show();
    }

    @Override
    public boolean onBackButtonPressed() {
        // Returns true, consuming the back press, only when the moji input can go back; && ensures
        // onBackPressed is called only in that case.
        return MakeMojiProxy.canGoBack(mojiInputLayout) && MakeMojiProxy.onBackPressed(mojiInputLayout);
    }

    /**
     * Host callbacks for a created group and a successful fan-wall post; NULL is a no-op used
     * whenever no host implements the interface.
     */
    public interface NewDiscussionDelegate {

        NewDiscussionDelegate NULL = new NewDiscussionDelegate() {
            @Override
            public void onRetriveNewGroup(Group response) {
            }

            @Override
            public void onFanWallPost() {
            }
        };

        void onRetriveNewGroup(Group response);

        void onFanWallPost();

    }
}
