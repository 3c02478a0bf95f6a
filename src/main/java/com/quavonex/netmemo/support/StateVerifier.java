/*
 * Checks the device state the app needs before recording: the RECORD_AUDIO permission and Google
 * Play services. Each failure throws a custom exception instead of returning a value. verify
 * checks the permission first, so a missing permission throws before any Play Services dialog
 * appears.
 */
package com.quavonex.netmemo.support;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quavonex.netmemo.utils.errors.PermissionNotGrantedException;
import com.quavonex.netmemo.utils.errors.PlayServicesUnavailable;

public class StateVerifier {

  public static boolean isGooglePlayServicesAvailable(Activity activity) {
    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
    // 0 is ConnectionResult.SUCCESS, and any other status gives false.
    return status == 0;
  }

  public static void verify(Activity activity) {
    verifyPermissions(activity);
    verifyPlayServicesAvailable(activity);
  }

  private static void verifyPermissions(Activity activity) {
    int recordAudioPermissionResult = ContextCompat.checkSelfPermission(activity, Manifest.permission
                                                                                                     .RECORD_AUDIO);
    timber.log.Timber.d("Permission check RECORD_AUDIO: ", recordAudioPermissionResult);
    // Throws instead of requesting the permission, so callers must catch and handle it.
    if (recordAudioPermissionResult != PackageManager.PERMISSION_GRANTED) {
      throw new PermissionNotGrantedException("Permission RECORD_AUDIO not granted");
    }
  }

  public static void verifyPlayServicesAvailable(Activity activity) {

    int playServiceStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

    // Status codes other than 0–3 match no case, so they pass silently and verify succeeds.
    switch (playServiceStatus) {
      case 0: // success
        timber.log.Timber.d("Play Services are available");
        break;
      case 1: // Play Services not available
      case 2: // version update required
      case 3: // disabled
        timber.log.Timber.d("Play Services not available");
        // The dialog is shown before the exception is thrown, so the user still sees it. The
        // request code 0 result is not routed by this class.
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(playServiceStatus, activity, 0);
        dialog.show();
        throw new PlayServicesUnavailable("Play Services is unavailable: " + playServiceStatus);
    }
  }
}
