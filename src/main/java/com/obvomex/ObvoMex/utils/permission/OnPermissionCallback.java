package com.obvomex.ObvoMex.utils.permission;

/**
 * What PermissionHelper answers about a run-time permission request.
 */
public interface OnPermissionCallback {

    /** Every permission asked for is granted (at once, or after the system dialog). */
    void onPermissionGranted(String[] permissionName);

    /** The user declined these permissions in the system dialog (they may be asked again). */
    void onPermissionDeclined(String[] permissionName);

    /** These permissions were declined before: explain why they are needed, then call requestAfterExplanation. */
    void onPermissionNeedExplanation(String[] permissionName);

    /** The user declined the permission and asked not to be asked again: only the app's settings screen can grant it. */
    void onPermissionPermanentlyDeclined(String permissionName);
}
