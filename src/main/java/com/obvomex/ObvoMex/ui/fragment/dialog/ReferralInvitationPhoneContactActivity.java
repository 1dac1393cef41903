/*
 * Lists phonebook contacts, either email addresses or phone numbers depending on an intent extra,
 * after READ_CONTACTS is granted, and lets the user pick who to invite. initView requests the
 * permission. The grant callback starts a background loader that fills names; showInList then
 * sorts names and builds the adapter, which copies them into displayedItems. The search box
 * rebuilds displayedItems from names by name prefix. Both lists share the same item objects, so a
 * selection flag set through one is seen through the other. In email mode many contacts may be
 * chosen and sent to the server as a JSON array; in phone mode one contact is held in
 * currentSelection and the shared message opens in an SMS app.
 */
package com.obvomex.ObvoMex.ui.fragment.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.api.model.response.Response;
import com.obvomex.ObvoMex.data.RestContext;
import com.obvomex.ObvoMex.data.fetchers.ReferralInvitePhoneRowItem;
import com.obvomex.ObvoMex.ui.activity.BaseActivity;
import com.obvomex.ObvoMex.ui.custom.CustomCheckbox;
import com.obvomex.ObvoMex.utils.ActionBarUtils;
import com.obvomex.ObvoMex.utils.KeyBoard;
import com.obvomex.ObvoMex.utils.OnCheckedChangeListener;
import com.obvomex.ObvoMex.utils.OnResultListener;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose of this class is to show phone contact and notify server about referral request
 */

public class ReferralInvitationPhoneContactActivity extends BaseActivity implements View.OnClickListener, OnPermissionCallback {
    /**
     * The int under this key selects CONTACT_PHONE or CONTACT_EMAIL. A missing extra reads as 0,
     * which takes the non-email branch wherever only CONTACT_EMAIL is tested.
     */
    public static final String CONTACT_TYPE = "contactType";
    public static final String MESSAGE_TO_SHARE = "messageToShare";
    /**
     * DECLINED and EXPLAINATION are passed to showAlertDialog to choose what its positive button
     * does.
     */
    private static final int DECLINED = 1;
    private static final int EXPLAINATION = 2;
    public static final int CONTACT_PHONE = 1;
    public static final int CONTACT_EMAIL = 2;
    private Activity context;
    private Typeface typeface;
    private ListView listView;
    /**
     * Full contact list. The loader appends to it and showInList sorts it. Invites, the
     * single-selection reset and the search filter all read from it.
     */
    private ArrayList<ReferralInvitePhoneRowItem> names;
    /**
     * Rows currently shown. The adapter constructor creates it and filter rebuilds it; it holds
     * the same objects as names, never copies of them.
     */
    private List<ReferralInvitePhoneRowItem> displayedItems;
    private EditText inputsearch;
    private CustomCheckbox selectAll;
    private CustomPhoneBookAdapter adapter;
    private int contactType;
    /**
     * The one contact chosen in phone mode. Null means nothing is chosen, and sendSms then refuses
     * to send.
     */
    private ReferralInvitePhoneRowItem currentSelection;
    private Button inviteBtn;
    private PermissionHelper permissionHelper;
    final String PERMISSION = Manifest.permission.READ_CONTACTS;
    private View emptyView, searchView;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_referral_phone_invitaion_layout);
        ActionBarUtils.setDisplayHomeAsUpEnabled(this, true);
        this.context = this;
        // Must be read before initView, which uses it for the button text, the header checkbox and
        // which loader runs.
        contactType = getIntent().getIntExtra(CONTACT_TYPE, 0);
        initView();
        // Runs after initView so the whole inflated tree gets the keyboard-hiding listener.
        setupUI(findViewById(R.id.root_layout));

    }

    /**
     * This function used to init of view
     */

    private void initView() {

        // Loaded once and reused for the search box and for every row.
        typeface = Typeface.createFromAsset(context.getAssets(), "font/Helvetica_medium.ttf");
        inviteBtn = (Button) findViewById(R.id.f_referral_btn_invite);
        int appColor = context.getResources().getColor(R.color.obvomex_primary_color);
        inviteBtn.setBackgroundColor(appColor);
        inviteBtn.setOnClickListener(ReferralInvitationPhoneContactActivity.this);
        inviteBtn.setText(contactType == CONTACT_EMAIL ? "Invite as Email" : "Invite as SMS");
        searchView = findViewById(R.id.input_search_layout);
        inputsearch = (EditText) findViewById(R.id.input_search);
        inputsearch.setTypeface(typeface);
        addTextWatcher(inputsearch);
        listView = (ListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.f_referral_phone_empty_view);
        selectAll = (CustomCheckbox) findViewById(R.id.chk);
        selectAll.init(this, contactType);

        // In email mode the header checkbox toggles every displayed row, so with a search active
        // only matching contacts are toggled. In phone mode it is hidden because only one contact
        // may be chosen.
        if (contactType == CONTACT_EMAIL) {

            selectAll.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChange(boolean isChecked) {

                    if (adapter != null) {

                        adapter.selectAll(isChecked);
                        adapter.notifyDataSetChanged();

                    }

                }

            });

        } else {

            ActionBarUtils.setTitle(this, R.string.title_page_referral_phone_invitation);
            selectAll.setVisibility(View.GONE);

        }

        // Must exist before the loader appends to it, and the loader starts only once permission
        // is granted.
        names = new ArrayList<ReferralInvitePhoneRowItem>();
        permissionHelper = PermissionHelper.getInstance(this);
        // The outcome comes back through the OnPermissionCallback methods below; only
        // onPermissionGranted loads contacts.
        permissionHelper.setForceAccepting(false).request(PERMISSION);

    }

    private void addTextWatcher(EditText inputsearch) {

        inputsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                String text = inputsearch.getText().toString().toLowerCase(Locale.getDefault());

                // The adapter is null until contacts finish loading, so text typed earlier filters
                // nothing until the next edit.
                if (adapter != null) {

                    adapter.filter(text);

                }

            }

        });

    }

    /***
     * get emails from contacts saved on phonebook
     *
     * @return list of all valid emails present on phonebook contact
     */
    public ArrayList<ReferralInvitePhoneRowItem> getNameEmailDetails() {

        // Email.CONTENT_URI returns one row per email address, so a contact with two addresses
        // appears twice in the list.
        String[] PROJECTION = new String[]{Photo.PHOTO_URI, Data.DISPLAY_NAME, Email.DATA};
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(Email.CONTENT_URI, PROJECTION, null, null, null);

        if (cursor != null) {

            try {

                // Column positions are looked up once, outside the row loop.
                int displayNameIndex = cursor.getColumnIndex(Data.DISPLAY_NAME);
                int emailIndex = cursor.getColumnIndex(Email.DATA);
                int uriIndex = cursor.getColumnIndex(Photo.PHOTO_URI);

                while (cursor.moveToNext()) {

                    String address = cursor.getString(emailIndex);

                    // Rows with no address are skipped, but a missing display name is kept as
                    // null.
                    if (address != null) {

                        String displayName = cursor.getString(displayNameIndex);
                        String imageUri = cursor.getString(uriIndex);
                        Bitmap bitmap = null;

                        // A photo that fails to load leaves the bitmap null, and getView then
                        // shows the placeholder image.
                        if (imageUri != null) {
                            try {

                                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imageUri));

                            } catch (FileNotFoundException e) {

                                Log.d("TAG", e.getMessage());

                            } catch (IOException e) {

                                Log.d("TAG", e.getMessage());

                            }
                        }

                        // Appends to the shared names field and returns that same list. This runs
                        // on the loader's background thread, and the UI reads names only after
                        // onPostExecute.
                        names.add(new ReferralInvitePhoneRowItem(displayName, bitmap, address));

                    }

                }

            } finally {

                // The finally block closes the cursor even if reading a row throws.
                cursor.close();

            }
        }

        return names;
    }

    /**
     * get phone number from contacts saved on phonebook
     *
     * @return - All valid phone numbers retrieved from phonebook
     */
    public ArrayList<ReferralInvitePhoneRowItem> getPhoneNumberList() {

        // Same shape as the email query, but over Phone.CONTENT_URI, giving one row per phone
        // number. The number is stored where the email query stores the address.
        String[] PROJECTION = new String[]{Photo.PHOTO_URI, Data.DISPLAY_NAME, Phone.NUMBER};
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(Phone.CONTENT_URI, PROJECTION, null, null, null);

        if (cursor != null) {

            try {

                int displayNameIndex = cursor.getColumnIndex(Data.DISPLAY_NAME);
                int numberIndex = cursor.getColumnIndex(Phone.NUMBER);
                int uriIndex = cursor.getColumnIndex(Photo.PHOTO_URI);

                while (cursor.moveToNext()) {

                    String number = cursor.getString(numberIndex);

                    if (number != null) {

                        String displayName = cursor.getString(displayNameIndex);
                        String imageUri = cursor.getString(uriIndex);
                        Bitmap bitmap = null;

                        if (imageUri != null) {
                            try {

                                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Uri.parse(imageUri));

                            } catch (FileNotFoundException e) {

                                Log.d("TAG", e.getMessage());

                            } catch (IOException e) {

                                Log.d("TAG", e.getMessage());

                            }
                        }

                        names.add(new ReferralInvitePhoneRowItem(displayName, bitmap, number));

                    }

                }

            } finally {

                cursor.close();

            }
        }

        return names;

    }

    /**
     * Walks the view tree recursively. Every view except an EditText gets a touch listener that
     * hides the keyboard, which replaces any touch listener that view already had.
     */
    public void setupUI(View view) {

        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    KeyBoard.hide(context);
                    // Returning false leaves the touch unconsumed, so the view's own click and
                    // scroll handling still runs.
                    return false;
                }
            });

        }

        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {

                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);

            }

        }

    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Only the invite button is handled. A JSONException can come only from inviteFriend
        // building its payload; it is logged and nothing is sent.
        switch (viewId) {

            case R.id.f_referral_btn_invite:

                try {

                    if (contactType == CONTACT_EMAIL) {

                        inviteFriend();

                    } else {

                        sendSms();
                    }

                } catch (JSONException e) {

                    Log.e("Referral_invitation", e.getMessage());

                }

                break;

        }

    }

    private void sendSms() {

        if (currentSelection == null) {

            Toast.makeText(context, getString(R.string.error_message_select_one_member), Toast.LENGTH_SHORT).show();
            return;

        }

        // Without a message to share there is nothing to send, so the screen closes.
        String message = getIntent().getStringExtra(MESSAGE_TO_SHARE);

        if (message == null) {

            finish();
            return;

        }

        // The contact id holds the phone number taken from the Phone query, so this addresses an
        // SMS to that number. ACTION_SENDTO leaves the actual sending to whichever app handles
        // smsto.
        Uri smsUri = Uri.parse("smsto:" + currentSelection.getContactId());
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.putExtra("sms_body", message);
        intent.setData(smsUri);
        startActivity(intent);
        Log.d("TAG", currentSelection.getmemberName());

    }

    /**
     * INvite the friend created list of friend member details
     *
     * @throws JSONException
     */
    private void inviteFriend() throws JSONException {

        // Scans names rather than displayedItems, so contacts selected before the search was
        // narrowed are still invited. Each entry is an object {name, email}.
        JSONArray array = new JSONArray();

        for (int i = 0; i < names.size(); i++) {

            if (names.get(i).isSelected()) {
                JSONObject object = new JSONObject();
                object.put("name", names.get(i).getmemberName());
                object.put("email", names.get(i).getContactId());
                array.put(object);
                Log.d("TAG", names.get(i).getmemberName());

            }

        }

        for (int i = 0; i < array.length(); i++) {
            Log.d("TAG", array.getJSONObject(i).getString("name"));
        }

        // Nothing selected gives a toast and no request.
        if (array.length() == 0) {

            Toast.makeText(context, getString(R.string.error_message_select_atleast_one_member), Toast.LENGTH_SHORT).show();
            return;

        }

        // The progress dialog opened here is closed inside the result listener. The listener does
        // not inspect the Response before resetting the screen.
        showProgressDialog(R.string.dialog_msg_wait);
        RestContext.inviteFriend(new OnResultListener<Response>() {
            @Override
            public void onResult(Response result) {

                dismissProgressDialog();
                // Clearing the search first makes afterTextChanged restore every contact into
                // displayedItems, so the next selectAll(false) clears flags on the full list, not
                // just the filtered rows.
                inputsearch.setText("");
                selectAll.setChecked(false);
                adapter.selectAll(false);
                Toast.makeText(context, getString(R.string.message_invitation_sent), Toast.LENGTH_SHORT).show();

            }
        }, array);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Forwards to the helper, which then calls back one of the onPermission methods below.
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        // Passes the request code on to the helper and ignores the result code and data.
        permissionHelper.onActivityForResult(requestCode);

    }

    @Override
    public void onPermissionGranted(@NonNull String[] permissionName) {

        Log.d("TAG", "onPermissionGranted");
        // Contacts are read off the main thread; see AsyncPhoneBookContactsLoader.
        new AsyncPhoneBookContactsLoader().execute();

    }

    @Override
    public void onPermissionDeclined(@NonNull String[] permissionName) {

        Log.d("TAG", "onPermissionDeclined");
        // With DECLINED, the dialog's button closes this screen instead of asking again.
        showAlertDialog("Permission", "Denying reading contact may cause App to no longer function as intended.", PERMISSION, DECLINED);

    }

    @Override
    public void onPermissionNeedExplanation(@NonNull String[] permissionName) {

        Log.d("TAG", "onPermissionNeedExplanation");
        // With EXPLAINATION, the dialog's button asks for the permission again through the helper.
        showAlertDialog("Permission", "Denying reading contact may cause App to no longer function as intended.", PERMISSION, EXPLAINATION);

    }

    @Override
    public void onPermissionPermanentlyDeclined(@NonNull String permissionName) {

        PermissionHelper.showAlertDialog(this, "Permission", "Denying permissions may cause App to no longer function as intended.", permissionName);

    }

    /**
     * Builds a dialog with a single positive button whose action depends on type. Any type other
     * than DECLINED or EXPLAINATION makes the button do nothing.
     */
    private void showAlertDialog(String title, String message, final String permission, final int type) {

        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton("Request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {


                switch (type) {

                    case DECLINED:

                        dialog.dismiss();
                        finish();
                        break;
                    case EXPLAINATION:

                        permissionHelper.requestAfterExplanation(permission);
                        break;

                }

            }

        }).create();

        dialog.show();

    }

    /**
     * Display the name/email data it they have some
     */
    private void showInList() {

        // Uses the items' natural ordering. Sorting before the adapter copies names keeps both the
        // first display and later filter results in that order.
        Collections.sort(names);
        adapter = new CustomPhoneBookAdapter(context, names);
        listView.setAdapter(adapter);

        // With no contacts, the empty view replaces the list and search box. The invite button is
        // made visible only in the non-empty branch.
        if (names.size() == 0) {

            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            searchView.setVisibility(View.GONE);

        } else {

            listView.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.VISIBLE);
            inviteBtn.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Backed by the activity's displayedItems field, not its own list. The constructor replaces
     * that field with a fresh copy of data.
     */
    public class CustomPhoneBookAdapter extends BaseAdapter {

        private Context context;

        CustomPhoneBookAdapter(Context context, List<ReferralInvitePhoneRowItem> data) {

            this.context = context;
            displayedItems = new ArrayList<ReferralInvitePhoneRowItem>();
            displayedItems.addAll(data);

        }

        /**
         * Rows report themselves as disabled, so the list does not treat a row tap as an item
         * click; selection goes through each row's checkbox.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        public boolean isEnabled(int pos) {
            return false;
        }

        public int getCount() {
            return displayedItems.size();
        }

        public Object getItem(int pos) {
            return displayedItems.get(pos);
        }

        /**
         * indexOf finds the first equal entry, which is pos itself unless an earlier entry is
         * equal.
         */
        public long getItemId(int pos) {
            return displayedItems.indexOf(getItem(pos));
        }

        /**
         * Changes only the displayed subset, and the caller must refresh the list afterwards.
         */
        public void selectAll(boolean isSelected) {

            for (int i = 0; i < displayedItems.size(); i++) {

                displayedItems.get(i).setIsSelected(isSelected);

            }

        }

        /**
         * Inflates a row once and keeps its views in a ViewHolder stored as the tag, so recycled
         * rows skip the findViewById lookups.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.referral_phone_row_layout, null);
                holder = new ViewHolder();
                holder.memberName = (TextView) convertView.findViewById(R.id.member_name);
                holder.memberName.setTypeface(typeface);
                holder.profilePic = (ImageView) convertView.findViewById(R.id.profile_pic);
                holder.checkbox = (CustomCheckbox) convertView.findViewById(R.id.chk);
                holder.checkbox.init(ReferralInvitationPhoneContactActivity.this, contactType);
                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();

            }

            final ReferralInvitePhoneRowItem rowItem = displayedItems.get(position);
            holder.memberName.setText(rowItem.getmemberName());
            holder.checkbox.enable(false);

            if (rowItem.getProfilePic() != null) {

                holder.profilePic.setImageBitmap(rowItem.getProfilePic());

            } else {

                holder.profilePic.setImageResource(R.drawable.contact_place_holder);

            }

            // The checkbox is set from the item's flag on every bind, so a recycled row never
            // keeps the previous contact's state.
            if (rowItem.isSelected()) {

                holder.checkbox.enable(true);

            } else {

                holder.checkbox.enable(false);

            }

            // A new listener is attached on every bind so it refers to this position's rowItem,
            // not to the item the recycled view showed before.
            holder.checkbox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChange(boolean isChecked) {

                    // Phone mode allows a single selection: checking a row makes it current and
                    // clears the rest. Unchecking a row, or any change in email mode, sets
                    // currentSelection to null.
                    if (isChecked && contactType == CONTACT_PHONE) {

                        currentSelection = rowItem;
                        deselectOthers();

                    } else {

                        currentSelection = null;

                    }

                    rowItem.setIsSelected(isChecked);
                    // Any change to a single row unchecks the header checkbox.
                    selectAll.enable(false);

                }

            });

            return convertView;
        }

        /**
         * Clears every item in names, then marks only currentSelection, matched by identity. For
         * example, with A selected, tapping B leaves B as the only selected item; the refresh then
         * redraws A's checkbox unchecked.
         */
        private void deselectOthers() {

            for (int i = 0; i < names.size(); i++) {

                ReferralInvitePhoneRowItem rowItem = names.get(i);
                rowItem.setIsSelected(false);

                if (rowItem == currentSelection) {

                    rowItem.setIsSelected(true);

                }

            }

            notifyDataSetChanged();
        }

        /**
         * Filter the list of all contact and display to user in search box
         *
         * @param charText - String entered by user to search box
         */
        public void filter(String charText) {

            // Case-insensitive prefix match on the display name. For example, "jo" matches "John"
            // but not "Mary Jones", and an empty query restores every contact.
            charText = charText.toLowerCase(Locale.getDefault());
            // Also unchecks the header checkbox, since the displayed set it applied to has
            // changed.
            clearData();

            if (charText.length() == 0) {

                displayedItems.addAll(names);

            } else {

                for (int i = 0; i < names.size(); i++) {

                    ReferralInvitePhoneRowItem rowItem = names.get(i);

                    if (rowItem.getmemberName().toLowerCase(Locale.getDefault()).startsWith(charText)) {

                        displayedItems.add(rowItem);

                    }

                }

            }

            notifyDataSetChanged();

        }

        /**
         * Clear the displayed items and uncheck the select all box
         */
        private void clearData() {

            displayedItems.clear();
            selectAll.enable(false);

        }

        private class ViewHolder {

            TextView memberName;
            ImageView profilePic;
            CustomCheckbox checkbox;

        }

    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground fills names, and
     * onPostExecute builds the list before closing the dialog. The task produces no result value.
     */
    private class AsyncPhoneBookContactsLoader extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            showProgressDialog(R.string.message_loading_contact);

        }

        @Override
        protected Void doInBackground(Void... params) {

            if (contactType == CONTACT_EMAIL) {
                getNameEmailDetails();

            } else {
                getPhoneNumberList();

            }
            return null;
        }

        @Override
        protected void onPostExecute(Void response) {

            super.onPostExecute(response);
            showInList();
            dismissProgressDialog();

        }

    }

}
