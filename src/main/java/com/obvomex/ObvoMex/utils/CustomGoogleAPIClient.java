/*
 * Obtains the device's last known location through Google Play services and caches it. Before it
 * connects, it checks location permission and whether a location provider is switched on.
 * getCurrentLocation calls fetchCurrentLocation, which runs the permission check (a grant callback
 * re-enters fetch), then the provider check, and then builds and connects a GoogleApiClient.
 * onConnected later stores the location and tears the client down. Because the connection is
 * asynchronous, the first call usually returns null and later calls return the cached value. The
 * context must be an Activity, and that Activity must forward onRequestPermissionsResult and
 * onActivityResult here.
 */
package com.obvomex.ObvoMex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.widget.Button;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.obvomex.ObvoMex.AppDelegate;
import com.obvomex.ObvoMex.R;
import com.obvomex.ObvoMex.utils.permission.OnPermissionCallback;
import com.obvomex.ObvoMex.utils.permission.PermissionHelper;

public class CustomGoogleAPIClient implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Log tag used in the Log.d calls for the connection callbacks.
     */
    private final static String TAG = "CustomGoogleAPIClient";

    /**
     * Non-null only while a connection is pending. fetchCurrentLocation builds a client only when
     * this is null, which stops duplicate connects.
     */
    private GoogleApiClient mGoogleApiClient;
    private Context context;
    private PermissionHelper permissionHelper;
    /**
     * Cached result. Once set, getCurrentLocation stops fetching; only the settings dialog's
     * Cancel button clears it.
     */
    private Location currentLocation;
    /**
     * Shared by the initial permission request and all three dialog callbacks. Whichever sets it
     * first suppresses the others for this instance's lifetime.
     */
    private boolean isPermissionDialogShown;
    /**
     * Set when the settings alert is first shown and never reset, so the alert appears at most
     * once per instance.
     */
    private boolean isLocationSettingAlertShown;

    public CustomGoogleAPIClient(Context context) {
        this.context = context;

    }

    /**
     * Reads the fused last location, then disconnects and nulls the client so that a later fetch
     * can build a fresh one.
     */
    @Override
    public void onConnected(Bundle bundle) {
        Log.d(TAG, "onConnected");
        currentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        mGoogleApiClient.disconnect();
        mGoogleApiClient = null;
    }

    /**
     * The client stays non-null here, so fetchCurrentLocation will not start another connection.
     */
    @Override
    public void onConnectionSuspended(int i) {
        Log.d(TAG, "onConnectionSuspended");
    }

    /**
     * Nulls the client so that the next fetchCurrentLocation can retry with a new one.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d(TAG, "onConnectionFailed");
        mGoogleApiClient = null;
    }

    /**
     * If nothing is cached, this starts an asynchronous fetch and returns whatever is cached now.
     * A non-null result is also published to AppDelegate.
     */
    public Location getCurrentLocation() {
        if (currentLocation == null) {
            fetchCurrentLocation();
        }
        if (currentLocation != null) {
            AppDelegate.getInstance().setCurrentLocation(currentLocation);
        }
        return currentLocation;
    }

    /**
     * Gives up silently when permission is missing (the request is already under way) or when
     * every provider is off (the settings alert is shown once). Otherwise it connects a client
     * unless one is already pending.
     */
    public void fetchCurrentLocation(){
        if (hasLocationPermission()) {
            if (!isLocationServiceActive()) {
                if (!isLocationSettingAlertShown) {
                    showSettingsAlert();
                    isLocationSettingAlertShown = true;
                }
            } else {
                if (mGoogleApiClient == null) {
                    mGoogleApiClient = new GoogleApiClient.Builder(context)
                            .addConnectionCallbacks(this)
                            .addOnConnectionFailedListener(this)
                            .addApi(LocationServices.API)
                            .build();
                    mGoogleApiClient.connect();
                }
            }
        }
    }

    /*****************location permission ******************/
    private boolean hasLocationPermission() {
        // A new PermissionHelper and callback are created on every call, and the field keeps the
        // latest helper for the forwarding methods below.
        final String[] permissions = new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION};
        permissionHelper = PermissionHelper.getInstance((Activity)context, new OnPermissionCallback() {

            // Per-callback flag, so this explanation dialog shows at most once for each helper.
            private boolean hasAskedFor;

            @Override
            public void onPermissionGranted(String[] permissionName) {
                // Re-enters the fetch now that permission exists, which continues straight to the
                // provider check.
                fetchCurrentLocation();
            }

            @Override
            public void onPermissionDeclined(String[] permissionName) {
                if (!isPermissionDialogShown) {
                    showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", true, permissionName);
                    isPermissionDialogShown = true;
                }
            }

            @Override
            public void onPermissionNeedExplanation(String permissionName[]) {
                if(!isPermissionDialogShown && !hasAskedFor) {
                    // Passes the full coarse and fine pair instead of the names it received, so
                    // both are requested again.
                    showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", true, permissions);
                    isPermissionDialogShown = true;
                    hasAskedFor = true;
                }
            }

            @Override
            public void onPermissionPermanentlyDeclined(String permissionName) {
                if (!isPermissionDialogShown) {
                    // False selects the settings-screen action, because the system will no longer
                    // show the permission prompt.
                    showAlertDialog("Permission", "Denying permissions may cause App to no longer function as intended.", false, permissionName);
                    isPermissionDialogShown = true;
                }
            }

        });
        boolean hasPermission;
        // The system request is issued at most once per instance. Later calls simply report false.
        if (!permissionHelper.isPermissionGranted(permissions)) {
            if (!isPermissionDialogShown) {
                permissionHelper.request(permissions);
                isPermissionDialogShown = true;
            }
            hasPermission = false;
        } else {
            hasPermission = true;
        }
        return hasPermission;
    }

    /**
     * With askPermissionAgain true, the positive button re-requests the given permissions. With
     * false, it opens the app's settings screen.
     */
    public void showAlertDialog(String title, String message, final boolean askPermissionAgain, final String... permissionName) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("Request", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (askPermissionAgain) {
                            permissionHelper.requestAfterExplanation(permissionName);
                        } else {
                            PermissionHelper.openSettingsScreen(context);
                        }
                    }
                })
                .create();
        dialog.show();
        // The button is tinted after show() because that is when the dialog's buttons exist; the
        // null check covers a missing button.
        final Button okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(context.getResources().getColor(R.color.obvomex_primary_color));
        }
    }

    /**
     * Call this from the system onRequestPermissionsResult()
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Call this from the system onActivityResult()
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionHelper != null) {
            permissionHelper.onActivityForResult(requestCode);
        }
    }


    /**
     * Returns true if either the GPS or the network provider is enabled. An exception from either
     * query counts as disabled.
     */
    private boolean isLocationServiceActive() {
        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = null;
        if (lm == null)
            lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        return gps_enabled || network_enabled;
    }

    /**
     * Settings launches the system location screen with request code 100, which comes back through
     * the Activity's onActivityResult. Cancel clears the cached location. Touching outside the
     * dialog does not dismiss it.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        alertDialog.setTitle(context.getResources().getString(R.string.dialog_title_turn_on_location));

        alertDialog.setMessage(context.getResources().getString(R.string.client_name) + " cannot access your location. Please turn on Location Services in your device settings.");

        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                ((Activity)context).startActivityForResult(intent, 100);
                dialog.cancel();
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                currentLocation = null;
            }
        });
        AlertDialog alert = alertDialog.show();
        alert.setCanceledOnTouchOutside(false);
        Button okButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
        if (okButton != null) {
            okButton.setTextColor(context.getResources().getColor(R.color.obvomex_primary_color));
        }
        Button negativeButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (negativeButton != null) {
            negativeButton.setTextColor(context.getResources().getColor(R.color.obvomex_primary_color));
        }
    }
}
