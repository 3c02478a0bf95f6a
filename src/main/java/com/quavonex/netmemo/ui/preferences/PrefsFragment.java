/*
 * Builds the main settings screen from the prefs_main XML and attaches behaviour to its entries.
 * Most handlers open a link, a share sheet, an email composer, or another activity such as the
 * account selector, destination picker or billing screen. One handler empties the recording queue.
 * The destination picker's result comes back through onActivityResult and is stored in the default
 * shared preferences. Each entry is wired inside its own try block, so a key missing from the XML
 * only skips that entry. Pausing the fragment starts NetMemoService work, as the hosting activity
 * also does.
 */
package com.quavonex.netmemo.ui.preferences;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

import com.quavonex.netmemo.App;
import com.quavonex.netmemo.NetMemoService;
import com.quavonex.netmemo.R;
import com.quavonex.netmemo.data.disk.RecordingDao;
import com.quavonex.netmemo.support.ActivityGoogleAccountSelector;
import com.quavonex.netmemo.support.ActivityPickDestination;
import com.quavonex.netmemo.ui.billing.BillingManager;

import timber.log.Timber;

public class PrefsFragment extends androidx.preference.PreferenceFragmentCompat {

    /**
     * Request code for the destination picker, matched in onActivityResult to pick out its result.
     */
    public static final int RC_SET_DESTINATION = 0;
    private static final String TAG = PrefsFragment.class.getName();

    /**
     * Deletes every recording row and reports how many went away. The count is taken before and
     * after deleteAll, and the difference goes into the toast. For example, 5 rows before and 0
     * after shows "Deleted 5 recordings from queue".
     */
    private void advancedPrefs_clearSendQueue() {

        // The DAO comes from the App-level database, so this fragment must be attached to an
        // activity whose application is App.
        RecordingDao dao = ((App)getActivity().getApplication()).getDatabase().recordingDao();

        int countBefore = dao.count();
        Timber.d("Prefs: file in DB before clear queue command = " + String.valueOf(countBefore));

        dao.deleteAll();

        int countAfter = dao.count();
        Timber.d("Prefs: file in DB after  clear queue command = " + String.valueOf(countAfter));

        // The service is started again right after the delete, with the same null argument used on
        // pause.
        NetMemoService.enqueueWork(getActivity(), null);

        // Toast
        int deletedFileCount = countBefore-countAfter;
        // If rows are added between the two counts, countAfter can exceed countBefore and the difference goes
        // negative; that case is shown as zero.
        if (deletedFileCount < 0)
            deletedFileCount = 0;

        String msg;
        // A count of 1 gets the singular wording, and 0 gets the no-recordings message. Any larger
        // count is written out, as in "Deleted 3 recordings from queue".
        if (deletedFileCount > 1 )
        {
            msg = "Deleted " + deletedFileCount + " recordings from queue";
        }
        else if (deletedFileCount == 1)
        {
            msg = "Deleted 1 recording from queue";
        }
        else
        {
            msg = "No recordings to delete.";
        }
        Toast.makeText(this.getActivity(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Gives the stored destination address, or an empty string when none was ever saved. The
     * result is passed to the picker as its starting value.
     */
    private String getExistingDestination() {
        SharedPreferences sharedPref;
        sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());

        return sharedPref.getString("destinationEmailAddress", "");
    }
    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Only the destination picker's OK result is handled here; a cancelled pick carries no
        // data and keeps the stored address. The address is stored under the same key the
        // destination preference and getExistingDestination use, so the next pick starts from it.
        if (requestCode == RC_SET_DESTINATION && resultCode == Activity.RESULT_OK) {
            String finalDest = data.getStringExtra("destination");
            Log.d(TAG, "New destination picked: " + finalDest);

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("destinationEmailAddress", finalDest);
            // commit writes synchronously, so the new address is in the preferences before this
            // method returns.
            editor.commit();
        }
        // Every result, handled or not, is also passed to the base fragment.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // rootKey lets the library start this fragment at a nested screen of the same XML.
        setPreferencesFromResource(R.xml.prefs_main, rootKey);

        // findPreference returns null for an unknown key, so the call below throws. The catch logs
        // it and moves on to the next entry.
        try {
            // Intro video link
            Preference introvideoBtn = findPreference("intro_video_pref_button_in_about_section");
            // Opens the configured URL with ACTION_VIEW, so whichever app handles that link shows
            // it. The same pattern is used for the privacy, tutorial and rating entries.
            introvideoBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = getString(R.string.intro_video_link);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            });
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'intro_video_pref_button', skipping...");
        }

        try {
            // privacy policy link
            Preference privacybtn = findPreference("prefs_button_privacy_policy");
            privacybtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = getString(R.string.link_privacy_policy_url);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            });
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'prefs_button_privacy_policy', skipping...");
        }

        try {
            // clear send queue
            Preference clearSendQueueButton = findPreference("clear_queue_button");
            // Clearing runs directly in the click handler, with no confirmation step.
            clearSendQueueButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Timber.d("Prefs: trying to clear send queue...");
                    advancedPrefs_clearSendQueue();
                    return true;
                }
            });
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'clear_queue_button', skipping...");
        }

        try {
            // Share button
            Preference shareBtn = findPreference("prefs_button_share_in_about_section");
            shareBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The share text is the message, a blank line and then the link. The subject
                    // is used both as the email subject and as the chooser title.
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            getString(R.string.share_button_subject));
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                            getString(R.string.share_button_text) + "\n\n" + getString(R.string.share_button_link));
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_button_subject)));

                    return true;
                }
            });
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'prefs_button_share', skipping...");
        }

        try {
            // "About" section version string
            Preference versionPref = findPreference("prefs_key_about");
            // getPackageInfo can throw if the package is not found. That failure lands in the same
            // catch and leaves the summary unset.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            versionPref.setSummary("v." + pInfo.versionName);
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'prefs_key_about', skipping...");
        }

        try {
            //Show Shortcut Tutorial video
            Preference showTutorialButton = findPreference("prefs_button_show_shortcut_tutorial");
            showTutorialButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = getString(R.string.tutorial_video_link);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            });
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'prefs_button_show_shortcut_tutorial', skipping...");
        }

        try {
            //Rate Netmemo button
            Preference rateNetmemeButton = findPreference("prefs_button_rate_netmemo");
            rateNetmemeButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    String url = getString(R.string.google_play_link);
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    return true;
                }
            });
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'prefs_button_rate_netmemo', skipping...");
        }

        try {
            // Contact Us button
            Preference contactButton = findPreference("prefs_button_contact");
            contactButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The
                    // recipient goes in EXTRA_EMAIL as a one-element array.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    String subject = "Netmemo";
                    String text = "";
                    String[] addresses = new String[1];
                    addresses[0] = "feedback@mailhost.example";
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra(Intent.EXTRA_EMAIL, addresses);
                    startActivity(Intent.createChooser(intent, "Email us!"));
                    return true;
                }
            });
        } catch (Exception e1) {
            Timber.d("Prefs: could not find preference 'prefs_button_contact', skipping...");
        }


        try {
            //Handles clicks on "internal/external mail" preference.
            CheckBoxPreference useInternalMailPref = CheckBoxPreference.class.cast(findPreference("useinternalmail"));
            useInternalMailPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {

                    // A checkbox delivers a Boolean, so only turning it on opens the account
                    // selector. Turning it off does nothing extra.
                    if ( newValue.toString().equals("true") ) {
                        //ACTIVATION
                        Intent i = new Intent(getActivity(), ActivityGoogleAccountSelector.class);
                        getActivity().startActivity(i);
                    }

                    // Returning true accepts the change, so the checkbox is saved as on even if
                    // the selector is then left without picking an account.
                    return true;
                }
            });
        }
        catch(Exception e2)
        {
            // Preference not available; ignore.
        }

        try {
            //Handles clicks on "Configure internal mail" button.
            Preference requestAccountBtn = findPreference("internal_mail_setup_button");
            requestAccountBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), ActivityGoogleAccountSelector.class);
                    startActivity(i);
                    return true;
                }
            });
        }
        catch(Exception e3)
        {
            // Preference not available; ignore.
        }

        try {
            //Handles clicks on the destination address preference.
            Preference destBtn = findPreference("destinationEmailAddress");
            destBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), ActivityPickDestination.class);
                    i.putExtra("default_email", getExistingDestination());
                    // Starting from the fragment routes the result to this fragment's
                    // onActivityResult under RC_SET_DESTINATION.
                    startActivityForResult(i, RC_SET_DESTINATION);
                    return true;
                }
            });
        }
        catch(Exception e4)
        {
            // Preference not available; ignore.
        }


        // Premium subscription button
        try {
            Preference premiumBtn = findPreference("prefs_button_subscription");
            premiumBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Intent i = new Intent(getActivity(), BillingManager.class);
                    startActivity(i);
                    return true;
                }
            });
        }
        catch(Exception e5)
        {
            Timber.d("Prefs: could not find preference 'prefs_button_subscription', skipping...");
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // This runs whenever the settings screen goes to the background. Prefs.onPause makes the
        // same call, so leaving the screen issues it from both.
        NetMemoService.enqueueWork(getActivity(), null);
    }
}
