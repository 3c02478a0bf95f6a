/*
 * Hosts the app's settings screens in a portrait-locked activity. It places a PrefsFragment in the
 * content area first. When a preference that names a fragment is tapped, it builds that fragment
 * and swaps it in on the back stack. Leaving the activity asks NetMemoService to run again.
 */
package com.quavonex.netmemo.ui.preferences;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.quavonex.netmemo.NetMemoService;

public class Prefs extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        // The transaction is committed on every create, so a recreated activity installs a new
        // PrefsFragment in place of whichever fragment was showing.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        PrefsFragment prefsFrag = new PrefsFragment();

        fragmentTransaction.replace(android.R.id.content, prefsFrag);
        fragmentTransaction.commit();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Requeue pending recordings.
        NetMemoService.enqueueWork(this, null);
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {

        // Instantiate the new Fragment
        final Bundle args = pref.getExtras();
        // The fragment class comes from the preference's fragment attribute and is built by name
        // through the manager's factory.
        final Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(
                getClassLoader(),
                pref.getFragment());
        fragment.setArguments(args);
        // Linking the caller as target lets the sub-screen reach the screen that opened it.
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit();
        // Returning true tells the preference library the navigation is handled, so it does not
        // open the fragment itself.
        return true;
    }
}
