/*
 * Shows the e-mail widget's settings screen and stores every setting for one widget ID through a
 * WidgetPreferenceDataStore rather than the default shared preferences. The widget ID and update
 * flag travel in the fragment arguments. onCreatePreferences reads them back, builds the data
 * store and only then inflates the XML. The destination preference opens ActivityPickDestination,
 * and onActivityResult writes the picked address into that same data store. In update mode the
 * label and icon settings are locked, and the create button only forwards to the activity's back
 * handling.
 */
package com.quavonex.netmemo.ui.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.quavonex.netmemo.App;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.data.WidgetPreferenceDataStore;
import com.quavonex.netmemo.support.ActivityPickDestination;
import com.quavonex.netmemo.utils.PrefsHandler_Misc;

import timber.log.Timber;

public class WidgetConfig_EmailFragment extends PreferenceFragmentCompat {

    /**
     * Request code for the destination pick; onActivityResult acts only on results carrying it.
     */
    public static final int RC_SET_DESTINATION = 0;
    private static final String TAG = WidgetConfig_EmailFragment.class.getName();
    private Boolean mIsUpdate;  // true when updating existing shortcut created like this
    private int mShortcutId = 0;
    private int mWidgetId;
    /**
     * Built in onCreatePreferences and used both by the preference screen and by onActivityResult,
     * so both read and write the same widget's settings.
     */
    private WidgetPreferenceDataStore widgetPrefDatastore;

    /**
     * The framework re-creates the fragment through this constructor, after rotation or process
     * death; the arguments bring back the widget ID and update flag.
     */
    public WidgetConfig_EmailFragment() {
    }

    /**
     * Sets the fields and also copies them into the arguments, because onCreatePreferences reads
     * them from the arguments and the no-argument constructor leaves the fields unset.
     */
    public WidgetConfig_EmailFragment(int widgetId, Boolean isUpdate) {
        mWidgetId = widgetId;
        mIsUpdate = isUpdate;
        Bundle args = new Bundle();
        args.putInt("widgetId", widgetId);
        args.putBoolean("isUpdate", isUpdate);
        setArguments(args);
    }

    /**
     * Called only after the XML is inflated, since findPreference finds nothing before that. It
     * also relabels the category and the create button, so the same button acts as the update
     * action.
     */
    private void disableNonUpdateablePrefs() {
        EditTextPreference editTextPreferenceLabel = findPreference(getResources().getString(R.string.prefs_key_shortcut_email_label));
        editTextPreferenceLabel.setEnabled(false);
        editTextPreferenceLabel.setSummary("Shortcut label cannot be modified after creation");

        ListPreference listPreferenceIconColor = findPreference(getResources().getString(R.string.prefs_key_shortcut_icon_color));
        listPreferenceIconColor.setEnabled(false);
        listPreferenceIconColor.setSummary("Shortcut icon cannot be modified after creation");

        PreferenceCategory preferenceCategory = findPreference(getResources().getString(R.string.prefs_key_create_shortcut_category));
        preferenceCategory.setTitle("Click below to update shortcut");

        Preference createShortcutButton = findPreference(getString(R.string.prefs_key_shortcut_email_create_button));
        createShortcutButton.setTitle("Click to update shortcut");
        createShortcutButton.setSummary("Clicking [BACK] will also update the shortcut");
    }

    /**
     * Supplies the address the picker proposes. It tries the app-wide "destinationEmailAddress"
     * preference first, then PrefsHandler_Misc.getGoogleUsername, and otherwise returns an empty
     * string. It reads default shared preferences, not the widget data store.
     */
    private String getDefaultEmail() {
        String email = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("destinationEmailAddress", "");
        if (email != "") return email;

        email = PrefsHandler_Misc.getGoogleUsername(getActivity());
        if (email != "" && email != null) return email;

        return "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handle email destination change here:
        Log.d(TAG, "onActivityResult: requestCode=" + requestCode);
        // A cancelled pick carries no data and keeps the stored destination.
        if (requestCode == RC_SET_DESTINATION && resultCode == Activity.RESULT_OK) {
            // The extra key must match the one ActivityPickDestination puts into its result.
            String destination = data.getStringExtra("destination");
            Log.d(TAG, "New destination picked: " + destination);
            // Save new destination e-mail to proper place.
            widgetPrefDatastore.setEmailDestination(destination);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Read from the arguments instead of the fields, because a re-created fragment has only
        // its arguments.
        mWidgetId = getArguments().getInt("widgetId");
        mIsUpdate = getArguments().getBoolean("isUpdate");
        App app = (App) getActivity().getApplication();
        // One data store per widget ID, backed by the widget settings DAO.
        widgetPrefDatastore = new WidgetPreferenceDataStore(mWidgetId, app.getDatabase().widgetSettingsDao());

        // Must come before setPreferencesFromResource, so that the inflated preferences load and
        // save through the widget data store.
        getPreferenceManager().setPreferenceDataStore(widgetPrefDatastore);
        setPreferencesFromResource(R.xml.prefs_widget, rootKey);

        if (mIsUpdate) {
            disableNonUpdateablePrefs();
        }

        // Handle destination pick:
        try {
            // If the key is missing, findPreference returns null and the setter throws; the catch
            // logs this and the rest of the screen still works.
            Preference setDestinationButton = findPreference(getString(R.string.prefs_key_shortcut_destination_email));
            setDestinationButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), ActivityPickDestination.class);
                    intent.putExtra("default_email", getDefaultEmail());
                    intent.putExtra("destination_pick_summary", "Set destination email for this shortcut:");
                    // Started from the fragment, so the result comes back to this fragment's
                    // onActivityResult with RC_SET_DESTINATION.
                    startActivityForResult(intent, RC_SET_DESTINATION);
                    return true;
                }
            });
        } catch (Exception e) {
            Timber.e("onCreate(): Could not find create 'button' in preference list!", e);
        }

        // Handle shortcut creation:
        try {
            Preference createShortcutButton = findPreference(getString(R.string.prefs_key_shortcut_email_create_button));
            createShortcutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Creating and updating both go through the activity's back handling, so this
                    // button and the BACK key take the same path.
                    getActivity().onBackPressed();
                    return true;
                }
            });
        } catch (Exception e) {
            Timber.e("onCreate(): Could not find create 'button' in preference list!", e);
        }
    }
}
