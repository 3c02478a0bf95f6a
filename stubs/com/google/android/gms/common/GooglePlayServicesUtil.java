// Stands in for Google Play services' GooglePlayServicesUtil: the services always answer available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

  private GooglePlayServicesUtil() {
  }

  public static int isGooglePlayServicesAvailable(Context context) {
    return 0; // SUCCESS
  }

  public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
    Dialog dialog = new Dialog(activity);
    dialog.setTitle("Google Play services error " + errorCode);
    return dialog;
  }
}
