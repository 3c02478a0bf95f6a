// Stands in for Google Play services' GoogleAuthUtil: a local sign-in service that derives the token from account and scope.
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {

  private GoogleAuthUtil() {
  }

  public static String getToken(Context context, String accountName, String scope)
      throws IOException, UserRecoverableAuthException, GoogleAuthException {
    return getToken(context, accountName, scope, null);
  }

  public static String getToken(Context context, String accountName, String scope, Bundle extras)
      throws IOException, UserRecoverableAuthException, GoogleAuthException {
    if (accountName == null || accountName.isEmpty()) {
      throw new GoogleAuthException("BadUsername");
    }
    String subject = accountName + "\n" + scope;
    return "stub." + Base64.encodeToString(subject.getBytes(StandardCharsets.UTF_8),
        Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
  }

  /**
   * Empty here, while Play services removes the given token from its cache so a later getToken
   * fetches a fresh one.
   */
  public static void clearToken(Context context, String token)
      throws GooglePlayServicesAvailabilityException, GoogleAuthException, IOException {
  }
}
