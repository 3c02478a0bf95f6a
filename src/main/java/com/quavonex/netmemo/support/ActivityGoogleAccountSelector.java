/*
 * Lets the user choose the Google account used for automatic sending and checks that a Gmail send
 * token can be obtained for it. The chosen name is stored through PrefsHandler_Misc. setupView
 * reads that stored state to choose which texts and button labels to show, both at start and after
 * every activity result. Token fetching runs on an AsyncTask whose recoverable errors are passed
 * back to the UI thread. Each time the activity stops, it enqueues work for NetMemoService.
 */
package com.quavonex.netmemo.support;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quavonex.netmemo.NetMemoService;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.utils.PrefsHandler_Misc;

import timber.log.Timber;

import java.io.IOException;

/**
 * Launches the standard Android account picker.
 * When an account is picked, an access token is fetched for it in the
 * background; recoverable errors are handed to handleFetchTokenException.
 */
public class ActivityGoogleAccountSelector extends Activity {
    /**
     * Request codes for startActivityForResult; onActivityResult acts only on the pick-account
     * code, and the two recovery codes just lead to a view refresh.
     */
    private final int REQUEST_CODE_PICK_ACCOUNT = 1;
    private final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 2;
    private final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 3;

    private boolean accountIsPicked() {
        return PrefsHandler_Misc.isGoogleUsernameStored(this);
    }

    private void fetchAccessToken(String accountName) {
        new FetchAccessTokenTask().execute(accountName);
    }

    private String getPickedAccount() {
        return PrefsHandler_Misc.getGoogleUsername(this);
    }

    /**
     * The name is saved before the token fetch starts, so the setupView call that follows in
     * onActivityResult already shows it even if the fetch fails; on RESULT_OK the intent is
     * assumed non-null.
     */
    private void handlePickAccountResult(int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            String accountName = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            Timber.d("Got email from account picker: " + accountName);
            PrefsHandler_Misc.setGoogleUsername(this, accountName);
            fetchAccessToken(accountName);
        }
        else if (resultCode == RESULT_CANCELED) {
            Toast.makeText(this, "You must pick an account to use for automatic sending.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Limits the picker to accounts of type com.google and passes false for always-prompt, with no
     * preselected account or custom texts.
     */
    private void pickGoogleAccount() {
        Intent intent = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(null, null, new String[]{"com.google"},
                false, null, null, null, null);
        startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
    }

    private void registerClickListeners() {
        findViewById(R.id.button_upper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickGoogleAccount();
            }
        });

        findViewById(R.id.button_lower).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Registers listeners, then refreshes the texts; it runs again after each activity result, and
     * re-adding the same listeners simply replaces them.
     */
    private void setupView() {
        registerClickListeners();

        if (accountIsPicked()) {
            setupViewUsernameAvailable();
        }
        else {
            setupViewNoUsernameFound();
        }
    }

    /**
     * Hides the second and third description lines, which the username view may have shown
     * earlier.
     */
    private void setupViewNoUsernameFound() {
        TextView tv = (TextView) findViewById(R.id.textview_description_1);
        tv.setText("Please select a Google account to use when sending your notes:");
        tv.setVisibility(View.VISIBLE);

        findViewById(R.id.textview_description_2).setVisibility(View.GONE);
        findViewById(R.id.textview_description_3).setVisibility(View.GONE);

        ((Button)findViewById(R.id.button_upper)).setText("SELECT ACCOUNT");
        ((Button)findViewById(R.id.button_lower)).setText("NOT NOW");
    }

    /**
     * Shows the stored account name on the second line; the upper button still lets the user
     * switch to another account.
     */
    private void setupViewUsernameAvailable() {
        String username = PrefsHandler_Misc.getGoogleUsername(this);
        TextView tv = (TextView) findViewById(R.id.textview_description_1);
        tv.setText("Netmemo will use this account to send your voice notes:");
        tv.setVisibility(View.VISIBLE);

        tv = (TextView) findViewById(R.id.textview_description_2);
        tv.setVisibility(View.VISIBLE);
        tv.setText(username);

        tv = (TextView) findViewById(R.id.textview_description_3);
        tv.setVisibility(View.GONE);

        ((Button)findViewById(R.id.button_upper)).setText("SELECT ACCOUNT");
        ((Button)findViewById(R.id.button_lower)).setText("OK");
    }

    private void triggerService() {
        NetMemoService.enqueueWork(this, null);
    }

    /**
     * Called from FetchAccessTokenTask on its worker thread, so all UI work is posted with
     * runOnUiThread; the exception is copied into a final local for the anonymous Runnable.
     */
    public void handleFetchTokenException(Exception e) {
        final Exception finalException = e;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // GooglePlayServicesAvailabilityException shows a dialog with request code 2, and UserRecoverableAuthException launches its intent with code 3.
                // IOException shows a toast; any other exception type is ignored here.
                if (finalException instanceof GooglePlayServicesAvailabilityException) {
                    // GooglePlayServicesAvailabilityException is a subclass of
                    // UserRecoverableAuthException, so this check has to stay ahead of the next
                    // one; if they were swapped, the Play Services case would launch the auth
                    // intent instead of showing the error dialog.
                    Dialog dialog = GooglePlayServicesUtil.getErrorDialog(((GooglePlayServicesAvailabilityException) finalException).getConnectionStatusCode(),
                            ActivityGoogleAccountSelector.this, REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);

                    dialog.show();
                }
                else if (finalException instanceof UserRecoverableAuthException) {
                    Intent intent = (((UserRecoverableAuthException) finalException).getIntent());
                    startActivityForResult(intent, REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
                }
                else if (finalException instanceof IOException) {
                    Timber.d("Could not retrieve access token at this time due to networking problems.");
                    Toast toast = Toast.makeText(ActivityGoogleAccountSelector.this, "Unable to reach Google servers. You are probably offline. Please try again later.", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                    toast.show();
                }
            }
        } );
    }

    /*
     * Receives results from the account picker
     * and from the recovery flows launched from handleFetchTokenException
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Results for the two recovery request codes are not inspected and start no new token
        // fetch; every result, including a cancelled pick, ends in a view refresh.
        if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            handlePickAccountResult(resultCode, intent);
        }

        setupView();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Select account");
        setContentView(R.layout.layout_google_account_picker);
        setupView();

        // With an account already stored, opening the screen checks the token right away, so
        // consent or Play Services problems show up without a new pick.
        if (accountIsPicked()) {
            fetchAccessToken(getPickedAccount());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        triggerService(); // Resume sending when activity stops
    }

    /**
     * Takes the account name as its single parameter and reports only failures back to the
     * activity; the token returned by getToken is not kept here.
     */
    class FetchAccessTokenTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            String accountName = params[0];
            Timber.d("Asynctask will attempt to fetch token for account " + accountName);

            try {
                // Requests the Gmail send scope; getToken blocks on the network, which is why it
                // runs in doInBackground.
                GoogleAuthUtil.getToken(ActivityGoogleAccountSelector.this, accountName, "oauth2:https://www.googleapis.com/auth/gmail.send");
                Timber.d("Successfully retrieved access token for " + accountName);
            }
            catch (UserRecoverableAuthException e) {
                // UserRecoverableAuthException is caught before the next handler, so it always reaches
                // handleFetchTokenException.
                handleFetchTokenException(e);
            }
            catch (com.google.android.gms.auth.GoogleAuthException e) {
            }
            catch (IOException e) {
                handleFetchTokenException(e);
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
