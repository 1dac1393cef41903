/*
 * An abstract chat screen that subclasses fill with list items and send logic through
 * onSendMessage and loadMore. The layout it inflates depends on MakeMojiProxy.isEnabled(), and
 * every input path (the keyboard send key, the post label and the MakeMoji send proxy) ends in
 * send(). An image is attached in these steps: a camera click, then a guest and permission check,
 * then imagePicker.pick(), then PhotoEditingActivity, then onActivityResult, then setPickedImage.
 * The attachment is held in mImagePath and mImageBitmap until send() hands it on or the remove
 * option clears it. Over-scrolling past the list header calls loadMore, and startRefreshing and
 * finishRefreshing toggle the header spinner.
 */
package com.obvomex.ObvoMex.ui.fragment.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.loader.content.Loader;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.MainUser;
import com.obvomex.ObvoMex.picker.AttachmentImagePicker;
import com.obvomex.ObvoMex.picker.ImagePicker;
import com.obvomex.ObvoMex.picker.core.OnPickImageHandler;
import com.obvomex.ObvoMex.ui.activity.PhotoEditingActivity;
import com.obvomex.ObvoMex.ui.custom.MakeMojiProxy;
import com.obvomex.ObvoMex.ui.widget.BootstrapEditText;
import com.obvomex.ObvoMex.ui.widget.HeaderOverScrollListener;
import com.obvomex.ObvoMex.ui.widget.OverScrollListView;
import com.obvomex.ObvoMex.utils.AppUtils;
import com.obvomex.ObvoMex.utils.ImageUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public abstract class BaseChatFragment<T> extends BaseListFragment<T> {

    /**
     * Request code for PhotoEditingActivity; onActivityResult accepts it either as is or in the
     * form AppUtils.isEncodedRequestCode recognises.
     */
    private static final int REQUEST_CODE_PHOTO_EDITING = 100;
    /**
     * Created in onAttach and nulled in onDetach, so picking, result routing and state saving only
     * work while the fragment is attached.
     */
    private AttachmentImagePicker imagePicker;
    /**
     * Replaced on every camera click, so results are routed to the callback of the most recent
     * click.
     */
    private PermissionHelper permissionHelper;
    protected LinearLayout mUnApprovedMsgLay;
    protected LinearLayout mChatSendLay;

    private View mLoadMoreProgress;
    private EditText mMessageText;
    private EditText makeMojiEdiText;
    private TextView tvPost;
    private ImageView mButtonPickImage;

    protected EditText getMessageText(){
        return mMessageText;
    }
    protected EditText getMakeMojiMessageText() {
        return makeMojiEdiText;
    }
    protected TextView tvNoContent;
    /**
     * Decoded thumbnail of the attached image; it and mImagePath together form the pending
     * attachment that send() consumes and then clears.
     */
    private Bitmap mImageBitmap;
    private String mImagePath;

    /**
     * All three are checked and requested as one set before the picker opens; the image picker is
     * not opened until all three are granted.
     */
    private String[] permissions = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Receives picker outcomes: an error resets both camera icons and shows the message, while a
     * picked file is sent on for editing instead of being attached directly.
     */
    private final OnPickImageHandler mPickImageDelegate = new OnPickImageHandler() {
        @Override
        public void onPickError(String error) {
            mButtonPickImage.setImageResource(R.drawable.chat_screen_icon_camera);
            MakeMojiProxy.setBitmapAsLeftDrawable(mojiInputLayout, null, getActivity());
            showWarning(error);
        }

        @Override
        public void onPickImageFile(String imagePath) {
            Intent intent = new Intent(getActivity(), PhotoEditingActivity.class);
            // The key for this extra must match the one read back in onActivityResult, because the
            // edited path returns under the same name.
            intent.putExtra("imagePath'", imagePath);
            intent.putExtra("doCopyImage", true);
            AppUtils.startActivity(BaseChatFragment.this, intent, REQUEST_CODE_PHOTO_EDITING);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here so that it exists before onViewCreated attaches it to the list; its loading
        // flag blocks repeated loadMore calls while a refresh runs.
        startScrollListener = new HeaderOverScrollListener() {
            @Override
            public boolean onLoadMore() {
                return BaseChatFragment.this.loadMore();
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so that onViewCreated can add it to the list as a
        // non-selectable header view.
        mLoadMoreProgress = inflater.inflate(R.layout.list_header, null, false);
        return MakeMojiProxy.isEnabled() ?
                inflater.inflate(R.layout.fragment_list_view_chat, container, false) :
                inflater.inflate(R.layout.fragment_list_view_chat_without_makemoji, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mButtonPickImage = (ImageView) view.findViewById(R.id.pic_image);
        tvNoContent = (TextView) view.findViewById(R.id.tvNoContent);
        mMessageText = ((BootstrapEditText) view.findViewById(R.id.message_edittext));

        mojiInputLayout = view.findViewById(R.id.mojiInputLayout);
        MakeMojiProxy.showLeftNavigation(mojiInputLayout, false);
        makeMojiEdiText = (EditText) MakeMojiProxy.getEditText(mojiInputLayout);
        MakeMojiProxy.setClearDrawable(mojiInputLayout, makeMojiEdiText);

        tvPost = (TextView) view.findViewById(R.id.tvPost);
        mUnApprovedMsgLay = (LinearLayout) view.findViewById(R.id.unapproved_msg_lay);
        ((TextView) mUnApprovedMsgLay.findViewById(R.id.message_text))
                .setMovementMethod(new ScrollingMovementMethod());
        mChatSendLay = (LinearLayout) view.findViewById(R.id.chat_layout_parent);
        authorImage = (ImageView) view.findViewById(R.id.user_avatar);
        messageText = (TextView) view.findViewById(R.id.message_text);
        previewImage = (ImageView) view.findViewById(R.id.attachment);
        chatBubbleLayout = view.findViewById(R.id.chatBubbleLayout);
        username = (TextView) view.findViewById(R.id.tvUserName);
        btnAnswer = (Button) view.findViewById(R.id.answer);
        btnSkip = (Button) view.findViewById(R.id.skip);

        // When checkGuestUserWithWarning returns false the field gives up focus at once, so the
        // user cannot type in it.
        mMessageText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !getBaseActivity().checkGuestUserWithWarning()) {
                    mMessageText.clearFocus();
                }
            }
        });

        // Shared by the plain camera button and the MakeMoji camera. With an image already
        // attached it first offers to pick another or remove the current one; otherwise it goes
        // straight to the permission check.
        View.OnClickListener cameraClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    if (mImagePath != null) {
                        String[] options = {getString(R.string.picker_select_image),
                                getString(R.string.picker_remove_image)};

                        final ArrayAdapter select_dialog_item = new ArrayAdapter<String>(getActivity(),
                                android.R.layout.select_dialog_item, Arrays.asList(options));

                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setAdapter(select_dialog_item, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                // Item 0 is the pick option; any other index is the remove option.
                                if (item == 0) {
                                    dialog.dismiss();
                                    permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                                        // Limits the explanation dialog to one showing for each
                                        // callback instance, that is, once per camera click.
                                        private boolean hasAskedFor;
                                        @Override
                                        public void onPermissionGranted(String[] permissionName) {
                                            imagePicker.pick();
                                        }

                                        @Override
                                        public void onPermissionDeclined(String[] permissionName) {
                                            showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                                        }

                                        @Override
                                        public void onPermissionNeedExplanation(String []permissionName) {
                                            if (!hasAskedFor)
                                            {
                                                // The explanation re-requests the whole permissions
                                                // set rather than only the names passed in.
                                                showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissions);
                                                hasAskedFor = true;
                                            }
                                        }

                                        @Override
                                        public void onPermissionPermanentlyDeclined(String permissionName) {
                                            PermissionHelper.showAlertDialog(getActivity(), "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                                        }
                                    });
                                    // If any of the three permissions is missing, the picker opens
                                    // later from onPermissionGranted; otherwise it opens now.
                                    if (!permissionHelper.isPermissionGranted(permissions))
                                        permissionHelper.request(permissions);
                                    else
                                        imagePicker.pick();
                                } else {
                                    // Clearing both fields makes send() treat the message as
                                    // text-only, or send nothing if the text is blank.
                                    mImagePath = null;
                                    mImageBitmap = null;
                                    mButtonPickImage.setImageResource(R.drawable.chat_screen_icon_camera);
                                    MakeMojiProxy.setBitmapAsLeftDrawable(mojiInputLayout, null, getActivity());
                                    dialog.dismiss();
                                }
                            }
                        });
                        builder.show();
                    } else
                    {
                        permissionHelper = PermissionHelper.getInstance(getActivity(), new OnPermissionCallback() {
                            private boolean hasAskedFor;

                            @Override
                            public void onPermissionGranted(String[] permissionName) {
                                imagePicker.pick();
                            }

                            @Override
                            public void onPermissionDeclined(String[] permissionName) {
                                showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);
                            }

                            @Override
                            public void onPermissionNeedExplanation(String []permissionName) {
                                if (!hasAskedFor)
                                {
                                    showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", permissions);
                                    hasAskedFor = true;
                                }
                            }

                            // In this branch a permanent decline produces no dialog, unlike the
                            // replace-image branch above.
                            @Override
                            public void onPermissionPermanentlyDeclined(String permissionName) {

                            }
                        });

                        if (!permissionHelper.isPermissionGranted(permissions))
                            permissionHelper.request(permissions);
                        else
                            imagePicker.pick();
                    }
                }
            }
        };

        mButtonPickImage.setOnClickListener(cameraClick);

        MakeMojiProxy.setCameraClickListenerOnMojiInputLayout(getBaseActivity(),
                mojiInputLayout, cameraClick);
        // Copies the MakeMoji text into the plain field as plain text and calls send(""), so both
        // input widgets share the same send rules. Returning false when the guest check fails
        // tells the proxy that nothing was sent.
        MakeMojiProxy.setSendClickProxyOnMojiInputLayout(mojiInputLayout, new MakeMojiProxy.SendClickProxy() {
            @Override
            public boolean onClick(String messageUrl, Spanned sendMessage) {
                if (getBaseActivity().checkGuestUserWithWarning()) {
                    mMessageText.setText(MakeMojiProxy.toPlainText(sendMessage));
                    return send("");
                }
                return false;
            }
        });

        if (MakeMojiProxy.isEnabled()) {
            // With MakeMoji on, the MakeMoji input layout replaces the plain input row.
            view.findViewById(R.id.chat_layout).setVisibility(View.GONE);
        }

        mMessageText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Only the IME send action is consumed; other editor actions return false and
                    // fall through to default handling.
                    return send("");
                }
                return false;
            }
        });

        tvPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored here; a blank message with no image simply does
                // nothing.
                send("");
            }
        });

        // The cast requires the list in the inflated layout to be an OverScrollListView.
        OverScrollListView listView = (OverScrollListView) mListView;
        listView.setOnOverScrollListener(startScrollListener);
        listView.addHeaderView(mLoadMoreProgress, null, false);
        listView.setDivider(null);
        listView.setSelector(android.R.color.transparent);

        updateHint();
    }

    /**
     * Puts the hint on whichever field is visible; subclasses change the text by overriding
     * getHintID.
     */
    private void updateHint() {
        String hint = getString(getHintID());
        if (MakeMojiProxy.isEnabled()) {
            makeMojiEdiText.setHint(hint);
        } else {
            mMessageText.setHint(hint);
        }
    }

    protected int getHintID() {
        return R.string.message_hint;
    }

    public TextView getNoTextField() {
        return tvNoContent;
    }

    /**
     * Restores picker state saved under the same key that onSaveInstanceState writes. The null
     * check covers the case where imagePicker is not set.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            if (imagePicker != null)
                imagePicker.getImagePicker().restoreState(savedInstanceState.getBundle("thumbImagePicker_state"));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imagePicker != null) {
            Bundle bundle = new Bundle();
            imagePicker.getImagePicker().saveState(bundle);
            outState.putBundle("thumbImagePicker_state", bundle);
        }
    }

    /**
     * Picks the text in this order: a non-empty chatMsg, then the field text if it is not blank
     * after trimming (the untrimmed text is what gets sent). For example, send("") with the field
     * holding two spaces and an image attached calls onSendMessage(" ", path, thumb, bitmap) and
     * returns true; without an image it returns false and changes nothing.
     */
    public boolean send(String chatMsg) {
        boolean result;
        String chat = null;

        if (chatMsg.length() > 0)
            chat = chatMsg;
        else if (mMessageText.getText() != null && mMessageText.getText().toString().trim().length() > 0) {
            chat = mMessageText.getText().toString();
            if (!TextUtils.isEmpty(chat)) {
                tvNoContent.setVisibility(View.GONE);
                // The keyboard and the no-content label change only when the text came from the
                // field, not from a chatMsg argument.
                KeyBoard.hide(getBaseActivity());
            }
        }

        if (!TextUtils.isEmpty(chat)) {
            String thumbPath = null;

            if (mImageBitmap != null) {
                tvNoContent.setVisibility(View.GONE);
                // A thumbnail file is written only when a decoded bitmap exists, so thumbPath can
                // be null even when imagePath is set.
                thumbPath = ImageUtils.saveBitmap(
                        mImageBitmap, ImagePicker.directory(getActivity()), "attachment_thumb");
            }

            onSendMessage(chat, mImagePath, thumbPath, mImageBitmap);
            // The field and attachment are cleared after the hand-off, even when the text came
            // from chatMsg rather than the field.
            mMessageText.getText().clear();
            mButtonPickImage.setImageResource(R.drawable.chat_screen_icon_camera);
            MakeMojiProxy.setBitmapAsLeftDrawable(mojiInputLayout, null, getActivity());
            mImagePath = null;
            mImageBitmap = null;
            result = true;
        } else if (!TextUtils.isEmpty(mImagePath)) {
            String thumbPath = null;

            if (mImageBitmap != null) {
                tvNoContent.setVisibility(View.GONE);
                thumbPath = ImageUtils.saveBitmap(
                        mImageBitmap, ImagePicker.directory(getActivity()), "attachment_thumb");
            }

            // An image-only message passes a single space as its text.
            onSendMessage(" ", mImagePath, thumbPath, mImageBitmap);
            mMessageText.getText().clear();
            mButtonPickImage.setImageResource(R.drawable.chat_screen_icon_camera);
            MakeMojiProxy.setBitmapAsLeftDrawable(mojiInputLayout, null, getActivity());
            mImagePath = null;
            mImageBitmap = null;
            result = true;
        } else {
            result = false;
        }
        return result;
    }
    /**
     * imagePath and thumbPath may each be null; chat is never empty and is " " for an image-only
     * message.
     */
    public abstract void onSendMessage(String chat, String imagePath, String thumbPath, Bitmap mImageBitmap);

    public void clearChatBox() {
        // Guards against calls made before onViewCreated has set the field.
        if(mMessageText != null){
            mMessageText.getText().clear();
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds so that
     * ImageUtils.calculateInSampleSize can choose a sample size for about 100x100, and the second
     * decodes the sampled bitmap. If the file does not exist, the path is stored but the bitmap
     * and the icons are left untouched.
     */
    private void setPickedImage(String imagePath) {
        mImagePath = imagePath;
        File imgFile = new File(mImagePath);

        if (imgFile.exists()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 100, 100);

            options.inJustDecodeBounds = false;
            mImageBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
            Bitmap myBitmap = mImageBitmap;
            // A null result from BitmapFactory means the file could not be decoded; both camera
            // icons are reset and a warning is shown.
            if(myBitmap == null){
                mButtonPickImage.setImageResource(R.drawable.chat_screen_icon_camera);
                MakeMojiProxy.setBitmapAsLeftDrawable(mojiInputLayout, null, getActivity());
                showWarning(R.string.warning_msg_no_image_for_chat);
            }else {
                mButtonPickImage.setImageBitmap(myBitmap);
                // The MakeMoji preview is drawn at twice the thumbnail size; a 120x90 thumbnail,
                // for example, becomes 240x180.
                MakeMojiProxy.setBitmapAsLeftDrawable(mojiInputLayout,
                        new BitmapDrawable(Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth()*2, myBitmap.getHeight() * 2, false)),
                        getActivity());
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The picker is tied to this fragment as its parent, so its results come back through this
        // fragment's onActivityResult.
        imagePicker = new AttachmentImagePicker(activity, mPickImageDelegate,
                ImagePicker.fromParentFragment(this));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        imagePicker = null;
    }

    @Override
    public boolean onBackPressed() {
        // The keyboard is hidden first; then the MakeMoji layout consumes the back press if it can
        // go back, and otherwise the base class handles it.
        KeyBoard.hide(getActivity());
        if (MakeMojiProxy.canGoBack(mojiInputLayout)) {
            return MakeMojiProxy.onBackPressed(mojiInputLayout);
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a photo-editing result that carries data is read as an edited image. All other
        // results go to the picker and then, if a permission request has been made, to
        // permissionHelper. resultCode is not checked in the photo branch.
        if (!(requestCode == REQUEST_CODE_PHOTO_EDITING || AppUtils.isEncodedRequestCode(requestCode, REQUEST_CODE_PHOTO_EDITING))
                || data == null) {
            imagePicker.onActivityResult(requestCode, resultCode, data);
            if (permissionHelper!= null)
                permissionHelper.onActivityForResult(requestCode);
        } else {
            setPickedImage(data.getStringExtra("imagePath'"));
        }
    }

    /**
     * Focuses whichever input field is visible in the current layout.
     */
    public void requestFocus() {
        if (MakeMojiProxy.isEnabled()) {
            makeMojiEdiText.requestFocus();
        } else {
            mMessageText.requestFocus();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Relies on permissionHelper having been created by a camera click before any permission
        // result arrives.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A silenced user cannot type or attach: the field and the camera button are disabled and the
     * MakeMoji camera is hidden.
     */
    @Override
    protected void onUpdateUI() {
        super.onUpdateUI();
        MainUser user = AppDelegate.getUserManager().getUser();
        boolean enable = !user.isSilenced();
        mMessageText.setEnabled(enable);
        mButtonPickImage.setEnabled(enable);
        MakeMojiProxy.setCameraVisible(mojiInputLayout, enable);
    }

    @Override
    public void onLoadFinished(Loader<List<T>> loader, List<T> data) {
        super.onLoadFinished(loader, data);
    }

    /**
     * Called by the header over-scroll listener; its return value is passed back as that
     * listener's onLoadMore result.
     */
    protected abstract boolean loadMore();

    @Override
    protected void startRefreshing() {
        super.startRefreshing();
        // Sets the loading flag together with the header spinner; finishRefreshing clears both, so
        // the two calls must come in pairs.
        startScrollListener.setLoading(true);
        mLoadMoreProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void finishRefreshing() {
        super.finishRefreshing();
        startScrollListener.setLoading(false);
        mLoadMoreProgress.setVisibility(View.GONE);
    }

    /**
     * Shows a rationale dialog whose "Request" button asks again for the given permissions through
     * permissionHelper.
     */
    private void showAlertDialog(String title, String message, final String []permission) {
        final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(
                getActivity()).setTitle(title)
                .setMessage(message)
                .setPositiveButton(
                        "Request", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                permissionHelper
                                        .requestAfterExplanation(permission);
                            }
                        }).create();
        dialog.show();
        // The button is looked up after show(), because an AlertDialog creates its buttons only
        // once shown; before that the lookup can return null.
        Button requestButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (requestButton != null)
            requestButton.setTextColor(getResources().getColor(R.color.obvomex_primary_color));
    }

    /**
     * Hides both input forms, MakeMoji and plain, so the list is left without any way to send.
     */
    protected void removeChatLayout(){
        if(MakeMojiProxy.isEnabled()){
            mojiInputLayout.setVisibility(View.GONE);
        }
        mChatSendLay.setVisibility(View.GONE);
    }

    /**
     * Holds whichever input layout was inflated and is only handled through MakeMojiProxy, which
     * copes with either layout.
     */
    protected View mojiInputLayout;

    /**
     * These widgets are looked up by id in onViewCreated and are left for subclasses to use.
     */
    protected Button btnAnswer, btnSkip;
    protected ImageView authorImage, previewImage;
    protected TextView username, messageText;
    protected View chatBubbleLayout;

    /**
     * Created in onCreate, attached to the list in onViewCreated, and toggled by startRefreshing
     * and finishRefreshing.
     */
    private HeaderOverScrollListener startScrollListener;
}
