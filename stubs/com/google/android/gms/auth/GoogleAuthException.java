// Stands in for Google Play services' GoogleAuthException (the sign-in service is not on this machine).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {

  public GoogleAuthException(String message) {
    super(message);
  }
}
