package com.obvomex.ObvoMex.utils.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the run-time permissions for an activity and tells its OnPermissionCallback the answer.
 * The activity (or the fragment) hands its onRequestPermissionsResult and onActivityResult to this helper.
 */
public class PermissionHelper {
    private static final int REQUEST_PERMISSIONS = 7401;
    private static final int REQUEST_SETTINGS = 7402;

    private final Activity activity;
    private final OnPermissionCallback callback;
    private boolean forceAccepting;
    private String[] pendingPermissions;

    private PermissionHelper(Activity activity, OnPermissionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param activity an activity that implements OnPermissionCallback
     */
    public static PermissionHelper getInstance(Activity activity) {
        if (!(activity instanceof OnPermissionCallback)) {
            throw new IllegalArgumentException("The activity must implement OnPermissionCallback");
        }
        return new PermissionHelper(activity, (OnPermissionCallback) activity);
    }

    public static PermissionHelper getInstance(Activity activity, OnPermissionCallback callback) {
        return new PermissionHelper(activity, callback);
    }

    /**
     * @param forceAccepting when true, declined permissions are asked again instead of reported as declined
     */
    public PermissionHelper setForceAccepting(boolean forceAccepting) {
        this.forceAccepting = forceAccepting;
        return this;
    }

    public boolean isPermissionGranted(String... permissions) {
        return declined(permissions).isEmpty();
    }

    /**
     * Asks the permissions that are not granted yet; when some were declined before, asks the callback to explain first.
     */
    public PermissionHelper request(String... permissions) {
        pendingPermissions = permissions;
        List<String> declined = declined(permissions);
        if (declined.isEmpty()) {
            callback.onPermissionGranted(permissions);
            return this;
        }
        List<String> needExplanation = new ArrayList<>();
        for (String permission : declined) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                needExplanation.add(permission);
            }
        }
        if (!needExplanation.isEmpty()) {
            callback.onPermissionNeedExplanation(needExplanation.toArray(new String[needExplanation.size()]));
        } else {
            ActivityCompat.requestPermissions(activity, declined.toArray(new String[declined.size()]), REQUEST_PERMISSIONS);
        }
        return this;
    }

    /**
     * Asks the permissions again once the user has read why they are needed.
     */
    public void requestAfterExplanation(String... permissions) {
        pendingPermissions = permissions;
        List<String> declined = declined(permissions);
        if (declined.isEmpty()) {
            callback.onPermissionGranted(permissions);
        } else {
            ActivityCompat.requestPermissions(activity, declined.toArray(new String[declined.size()]), REQUEST_PERMISSIONS);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS || grantResults == null || grantResults.length == 0) {
            // not ours, or the request was interrupted
            return;
        }
        List<String> declined = new ArrayList<>();
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                declined.add(permissions[i]);
            }
        }
        if (declined.isEmpty()) {
            callback.onPermissionGranted(permissions);
            return;
        }
        for (String permission : declined) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                callback.onPermissionPermanentlyDeclined(permission);
                return;
            }
        }
        String[] declinedPermissions = declined.toArray(new String[declined.size()]);
        if (forceAccepting) {
            requestAfterExplanation(declinedPermissions);
        } else {
            callback.onPermissionDeclined(declinedPermissions);
        }
    }

    /**
     * Call from onActivityResult: when the user comes back from the app's settings screen with the permissions granted,
     * the callback hears it.
     */
    public void onActivityForResult(int requestCode) {
        if (requestCode == REQUEST_SETTINGS && pendingPermissions != null && isPermissionGranted(pendingPermissions)) {
            callback.onPermissionGranted(pendingPermissions);
        }
    }

    /**
     * Tells that a permission was declined for good and offers the app's settings screen, where it can be granted.
     */
    public static void showAlertDialog(final Context context, String title, String message, String permissionName) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openSettingsScreen(context);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Opens the system screen of this app's details, where its permissions can be granted.
     */
    public static void openSettingsScreen(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_SETTINGS);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private List<String> declined(String[] permissions) {
        List<String> declined = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                declined.add(permission);
            }
        }
        return declined;
    }
}
