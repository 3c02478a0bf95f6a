package com.quavonex.netmemo.utils;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.quavonex.netmemo.NetMemoService;
import com.quavonex.netmemo.utils.errors.GoogleAccountWithoutGmailException;
import com.quavonex.netmemo.utils.errors.NoAccountSelectedException;
import com.quavonex.netmemo.utils.errors.NotAuthorizedException;
import com.quavonex.netmemo.utils.errors.OfflineException;
import com.quavonex.netmemo.utils.errors.UnrecoverableException;

import timber.log.Timber;

import java.io.IOException;

public class Mail {

	private static final String TAG = "Netmemo";

	// Try to clear a corrupted token
	private static void clearToken(Context context, String token) {
		
		try {
			
			GoogleAuthUtil.clearToken(context, token);
			
		} catch (GooglePlayServicesAvailabilityException e) {
			Timber.e("Error when clearing token", e);
		} catch (GoogleAuthException e) {
			Timber.e("Error when clearing token", e);
		} catch (IOException e) {
			Timber.e("Error when clearing token", e);
		}
		
	}

	/**
	 * Get a valid API token to perform the actual request
	 * 
	 * @param context
	 *            Context of caller
	 * @return the API token to use
	 */
	private static String getAPIToken(Context context) {
		
		// Without a stored account name no token can be requested, so this check fails before any
		// network call.
		if (!PrefsHandler_Misc.isGoogleUsernameStored(context)) {
			
			throw new NoAccountSelectedException(
					"User needs to select account for sending");
		}
		
		try {
			
			String accountName = PrefsHandler_Misc.getGoogleUsername(context);
			Intent retryIntent = new Intent();
			retryIntent.setAction("com.quavonex.receiver.RETRY_MESSAGE_SEND");
			String scope = "oauth2:https://www.googleapis.com/auth/gmail.send";
			
			// The token is requested for the gmail.send scope only; a rejected or missing grant
			// surfaces as one of the exceptions below.
			return GoogleAuthUtil.getToken(context, accountName, scope, null);
			
		} catch (UserRecoverableAuthException e) {
			
			// This catch must stay ahead of the GoogleAuthException one, because
			// UserRecoverableAuthException extends it and Java rejects a subclass catch placed
			// after its superclass.
			Timber.e("User needs to authorize us", e);
			
			throw new NotAuthorizedException("User needs to authorize us", e);
			
		} catch (GoogleAuthException e) {
			
			Timber.e(
					"Unrecoverable (?) error when requesting token", e);
			throw new UnrecoverableException("Error when fetching API token", e);
			
		} catch (IOException e) {
			
			// Any IOException while fetching the token is reported as being offline.
			Timber.e("Offline when fetching API token", e);
			throw new OfflineException("Offline when fetching API token", e);
			
		}
		
	}

	/**
	 * Tries to send an email based on the provided message
	 * 
	 * @param context
	 *            Context to use
	 * @param message
	 *            The message to send, including its attachment
	 * @return 0 for success, a negative error code for failure
	 */
	public static int sendIt(Context context, NetMemoMessage message) {
		
		// Get an API token
		String token;
		// Return codes: 0 sent, -1 retry later (offline or unexpected error), -6 authorization
		// needed, -7 account without Gmail, -8 no account selected.
		try {
			
			token = getAPIToken(context);
			Timber.d("Got token");
			
		} catch (NotAuthorizedException e) {
			
			// User needs to authorize access (or we don't have an /active/
			// authorization)
			
			return NetMemoService.ERROR_FLAG_USER_AUTHORIZATION_NEEDED;
			
		} catch (OfflineException e) {
			
			// Offline - check connectivity and try again
			
			return NetMemoService.ERROR_FLAG_OFFLINE;
			
		} catch (NoAccountSelectedException e) {
			
			// User needs to select a Google account in Settings
			// AND given permission for it to be used
			return NetMemoService.ERROR_FLAG_NO_ACCOUNT_SELECTED;
			
		} catch (UnrecoverableException e) {
			
			// Some exception we weren't expecting happened -> just retry later
			
			return NetMemoService.ERROR_FLAG_OFFLINE;
			
		}
		
		GmailWrapper wrapper = new GmailWrapper(context);
		try {
			
			wrapper.send(message, token);
			
			// Sent it successfully!
			
			return NetMemoService.ERROR_FLAG_NO_ERROR;
			
		} catch (OfflineException e) {
			
			// Offline
			
			Timber.e("Device is offline, retrying later", e);
			
			return NetMemoService.ERROR_FLAG_OFFLINE;
			
		} catch (NotAuthorizedException e) {
			
			// User needs to authorize us OR has revoked us or we have ungranted
			// us
			
			Timber.e("App not authorized to make request", e);
			// The rejected token is cleared so that a later getToken call does not hand back the
			// same cached token.
			clearToken(context, token);
			
			return NetMemoService.ERROR_FLAG_USER_AUTHORIZATION_NEEDED;
		} catch (GoogleAccountWithoutGmailException e) {
			
			// The selected Google account has no Gmail
			
			Timber.e("Selected Google account does not have Gmail enabled", e);
			
			return NetMemoService.ERROR_FLAG_SELECTED_ACCOUNT_WITHOUT_GMAIL;
			
		} catch (UnrecoverableException e) {
			
			// Some exception we weren't expecting happened
			
			return NetMemoService.ERROR_FLAG_OFFLINE;
			
		}
		
	}

}
