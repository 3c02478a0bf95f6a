/*
 * Shows an error message passed in the start intent and sets up one or two buttons according to an
 * int action extra. onCreate reads the extras, fills the label, then chooses one of three setup
 * methods. The click handlers these methods set all end by calling finish, and two of the methods
 * route a button to the destination picker. The activity also finishes itself in onPause, so it
 * does not stay behind once another screen covers it.
 */
package com.quavonex.netmemo.support;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavonex.netmemo.Params;
import com.quavonex.netmemo.R;

/**
 * Shows the text from Intent.EXTRA_TEXT. The buttons depend on the int extra
 * "com.quavonex.netmemo.error.action".
 */
public class ActivityErrorDialog extends Activity {
    /**
     * Writes false under the automatic-send key with commit, which saves synchronously before the
     * dialog finishes.
     */
    private void disableAutomaticSend() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getString(R.string.prefs_key_automatic_send), false);
        editor.commit();
    }

    private void launchPickDestinationActivity() {
        startActivity(new Intent(this, ActivityPickDestination.class));
    }

    /**
     * Both buttons stay visible here: the upper one opens the email picker and the lower one turns
     * automatic sending off and is drawn at 25% opacity.
     */
    private void setupAddEmailView() {
        setTitle("Action needed");
        Button upper_button = (Button) findViewById(R.id.error_dialog_button_upper);
        upper_button.setText("SET EMAIL");
        upper_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPickDestinationActivity();
                finish();
            }
        });

        Button lower_button = (Button) findViewById(R.id.error_dialog_button_lower);
        lower_button.setText("DISABLE AUTO SEND");
        lower_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                disableAutomaticSend();
                finish();
            }
        });
        lower_button.setAlpha(0.25f);
    }

    /**
     * Only the lower button remains, and it opens the email picker so an existing address can be
     * corrected.
     */
    private void setupFixEmailView() {
        setTitle("Action needed");
        Button upperButton = (Button) findViewById(R.id.error_dialog_button_upper);
        upperButton.setVisibility(View.GONE);

        Button lowerButton = (Button) findViewById(R.id.error_dialog_button_lower);
        lowerButton.setText("UPDATE EMAIL");
        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPickDestinationActivity();
                finish();
            }
        });
    }

    /**
     * Used for any other action value; the title is left unchanged and OK only closes the dialog.
     */
    private void setupSimpleMessageView() {
        Button upperButton = (Button) findViewById(R.id.error_dialog_button_upper);
        upperButton.setVisibility(View.GONE);

        Button lowerButton = (Button) findViewById(R.id.error_dialog_button_lower);
        lowerButton.setText("OK");
        lowerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_errordialog);
        TextView errorLabel = (TextView) findViewById(R.id.label_error);

        Intent intent = getIntent();
        // getExtras returns null when the intent carries no extras, so callers must always supply
        // them; a missing action key reads as 0.
        Bundle data = intent.getExtras();
        CharSequence causedBy = data.getCharSequence(Intent.EXTRA_TEXT);
        int action = data.getInt("com.quavonex.netmemo.error.action");
        errorLabel.setText(causedBy);

        // 1: no destination email set, 2: destination email needs fixing
        switch (action) {
            case Params.EXTRA_ERROR_ACTION_SET_EMAIL_ADDRESS:
                setupAddEmailView();
                break;
            case Params.EXTRA_ERROR_ACTION_UPDATE_EMAIL_ADDRESS:
                setupFixEmailView();
                break;
            default:
                setupSimpleMessageView();
                break;
        }
    }

    /**
     * Finishing on pause means that leaving the screen, for example by pressing Home, closes the
     * dialog rather than keeping it in the back stack.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
