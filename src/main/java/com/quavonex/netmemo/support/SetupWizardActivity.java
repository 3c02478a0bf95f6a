/*
 * Guides the user through picking a Google account and a destination email, then saves the app's
 * sending settings and closes. Button clicks in setupView start the account picker or
 * ActivityPickDestination, and onActivityResult stores each pick in the selectedAccount and
 * selectedDestination fields. An account pick also starts FetchAccessTokenTask, whose failures
 * come back to the UI thread through handleFetchTokenException. Android calls onActivityResult
 * just before onResume, so setupLastStep in onResume sees the new pick, and once both values are
 * set it writes the preferences and runs the timed success screen.
 */
package com.quavonex.netmemo.support;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.utils.EmailHelper;
import com.quavonex.netmemo.utils.PrefsHandler_Misc;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class SetupWizardActivity extends AppCompatActivity {


  /**
   * Only codes 1 and 2 are dispatched in onActivityResult. Codes 3 and 4 are passed when launching
   * recovery screens, and their results only reach setupView.
   */
  private final int REQUEST_CODE_PICK_ACCOUNT = 1;
  private final int REQUEST_CODE_PICK_DESTINATION = 2;
  private final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 3;
  private final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 4;

  /**
   * Both picks are held only in these fields until setupLastStep writes them to preferences.
   */
  private String selectedAccount = null;
  private String selectedDestination = null;



  /**
   * The field stays null until handlePickDestinationResult gets an OK result, so the wizard cannot
   * complete before the destination screen returns.
   */
  private boolean destinationIsPicked() {
    return EmailHelper.isEmailAddressOK(selectedDestination);
  }

  /**
   * The token fetch blocks, so it runs on an AsyncTask thread. Its result is not passed back here.
   */
  private void fetchAccessToken(String accountName) {
    new FetchAccessTokenTask().execute(accountName);
  }

  /**
   * Prefills the destination screen with the chosen account. Before any account is picked it sends
   * an empty string.
   */
  private String getDefaultDestinationEmail() {
    if (selectedAccount != null) {
      return selectedAccount;
    }
    return "";
  }

  /**
   * Only null is checked, so any returned name, even an empty one, counts as picked.
   */
  private boolean googleAccountIsPicked() {
    if (selectedAccount != null) {
      return true;
    }
    return false;
  }

  /**
   * A cancelled pick keeps the previous account.
   */
  private void handlePickAccountResult(int resultCode, Intent data) {

    if (resultCode == Activity.RESULT_OK) {
      String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
      timber.log.Timber.d("Got email from account picker: " + accountName);

      selectedAccount = accountName;

      // Saves the account as the default destination at once, so Skip still leaves a usable
      // address. selectedDestination is untouched, so completion still waits for the destination
      // screen.
      setDestination(accountName);
      fetchAccessToken(accountName);
    }

  }

  /**
   * A cancelled destination pick leaves selectedDestination as it was.
   */
  private void handlePickDestinationResult(int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
      timber.log.Timber.d("Got destination: %s", data.getStringExtra("destination"));
      selectedDestination = data.getStringExtra("destination");
    }
  }

  private void pickGoogleAccount() {
    // Limits the picker to "com.google" accounts, with no preselected account.
    Intent intent = com.google.android.gms.common.AccountPicker.newChooseAccountIntent(null, null, new String[] {"com.google"},
                                                         false, null, null,
                                                         null, null);
    startActivityForResult(intent, REQUEST_CODE_PICK_ACCOUNT);
  }

  /**
   * The account goes through PrefsHandler_Misc. The other settings here go straight into default
   * SharedPreferences.
   */
  private void setAccount(String account) {
    PrefsHandler_Misc.setGoogleUsername(this, account);
  }

  /**
   * apply() saves in the background. Keys come from string resources, so they match the settings
   * screens that read them.
   */
  private void setDestination(String destinationEmail) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = sp.edit();
    editor.putString(getString(R.string.prefs_key_destination_email), destinationEmail);
    editor.apply();
  }

  private void setImmediateRecord(boolean immediate) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean(getString(R.string.prefs_key_immediate_record), immediate);
    editor.apply();
  }

  private void setUseInternalMail(boolean useInternalMail) {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    SharedPreferences.Editor editor = sp.edit();
    editor.putBoolean(getString(R.string.prefs_key_automatic_send), useInternalMail);
    editor.apply();
  }

  /**
   * Runs on every resume. If both values are set on a later resume, it repeats the writes and
   * schedules another success sequence.
   */
  private void setupLastStep() {
    if (destinationIsPicked() && googleAccountIsPicked()) {
      setImmediateRecord(true);
      setUseInternalMail(true);
      // Overwrites the account-name default written in handlePickAccountResult with the address
      // the user chose.
      setDestination(selectedDestination);
      setAccount(selectedAccount);
      setupWizardCompletedBehaviour();
    }
  }

  /**
   * Called from onCreate and after every activity result, so it must find these buttons in the
   * current layout.
   */
  private void setupView() {

    Button pickDestinationButton = (Button) findViewById(R.id.wizard_button_set_destination);
    pickDestinationButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(SetupWizardActivity.this, ActivityPickDestination.class);
        intent.putExtra("default_email", getDefaultDestinationEmail());
        startActivityForResult(intent, REQUEST_CODE_PICK_DESTINATION);
      }
    });

    Button pickAccountButton = (Button) findViewById(R.id.pick_account_button);
    pickAccountButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        pickGoogleAccount();
      }
    });

    Button skipButton = (Button) findViewById(R.id.button_skip);
    skipButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Finishes without saving more. A destination already written by an account pick stays in
        // preferences.
        finish();
      }
    });
  }

  /**
   * Example timing: at 500 ms the success layout replaces the wizard, and at 2500 ms the activity
   * finishes, so the success screen shows for about two seconds. The Handler binds to the main
   * thread's looper because this runs from onResume.
   */
  private void setupWizardCompletedBehaviour() {
    final Handler handler = new Handler();
    Timer timer = new Timer();
    // This runnable replaces the content view after a delay of 500ms.
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        setContentView(R.layout.setup_wizard_success);
      }
    };
    handler.postDelayed(runnable, 500);
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {
        // The TimerTask runs on the Timer's own thread, so finish is posted back to the main
        // thread through the handler.
        handler.post(new Runnable() {
          public void run() {
            timber.log.Timber.d("TimerTask is running");
            finish();
          }
        });
      }
    };
    timer.schedule(timerTask, 2500);
  }

  /**
   * Called from doInBackground on a worker thread, so all UI work is moved to the UI thread.
   * Exceptions of any other type are ignored.
   */
  public void handleFetchTokenException(final Exception exception) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {

        if (exception instanceof GooglePlayServicesAvailabilityException) {
          // The Google Play services APK is old, disabled, or not present.
          // Show a dialog created by Google Play services that allows
          // the user to update the APK
          int statusCode = ((GooglePlayServicesAvailabilityException)exception)
                  .getConnectionStatusCode();
          Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode, SetupWizardActivity.this,
                                                         REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
          dialog.show();
        } else if (exception instanceof UserRecoverableAuthException) {
          // Unable to authenticate, such as when the user has not yet granted
          // the app access to the account, but the user can fix this.
          // Forward the user to an activity in Google Play services.
          Intent intent = ((UserRecoverableAuthException)exception)
                  .getIntent();
          // The result returns under code 4, which onActivityResult does not dispatch, so the
          // token is not requested again from there.
          startActivityForResult(intent,
                                 REQUEST_CODE_RECOVER_FROM_AUTH_ERROR);
        } else if (exception instanceof IOException) {
          timber.log.Timber.d("Could not retrieve access token at this time due to networking problems.");
          String errorMessage = "Unable to reach Google servers. You "
                                + "are probably offline. Please try again later.";
          Toast toast = Toast.makeText(SetupWizardActivity.this, errorMessage, Toast.LENGTH_LONG);
          toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
          toast.show();
        }
      }
    });
  }

  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // This runs before onResume, so setupLastStep sees the updated fields.
    if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
      handlePickAccountResult(resultCode, data);
    } else if (requestCode == REQUEST_CODE_PICK_DESTINATION) {
      handlePickDestinationResult(resultCode, data);
    }
    // Runs for every request code, cancelled results included.
    setupView();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.setup_wizard);
    setupView();
    setTitle("Configure Netmemo");
  }

  @Override
  public void onResume() {
    super.onResume();
    // Returning from either picker lands here, so this is where the wizard completes.
    setupLastStep();
  }

  @Override
  protected void onStop() {
    super.onStop();
    timber.log.Timber.d("onStop()");
  }

  /**
   * The token itself is discarded; the call only brings up authorisation problems. Failures caught
   * as GoogleAuthException end silently.
   */
  class FetchAccessTokenTask extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
      Exception exception = null;
      String accountName = params[0];

      timber.log.Timber.d("Asynctask will attempt to fetch token for account " + accountName);
      try {
        // Requests an OAuth token for the Gmail send scope. The call blocks and must stay off the
        // main thread.
        com.google.android.gms.auth.GoogleAuthUtil.getToken(SetupWizardActivity.this, accountName,
                                           "oauth2:https://www.googleapis.com/auth/gmail.send");
        timber.log.Timber.d("Successfully retrieved access token for " + accountName);
      } catch (UserRecoverableAuthException userAuthEx) {
        exception = userAuthEx;
      } catch (com.google.android.gms.auth.GoogleAuthException fatalAuthEx) {
        return null;
      } catch (IOException transientEx) {
        exception = transientEx;
      }
      if (exception != null) {
        handleFetchTokenException(exception);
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
