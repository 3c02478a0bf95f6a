package com.quavonex.netmemo.ui.preferences;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.r;
import androidx.preference.Preference;
import androidx.preference.g;

import com.quavonex.netmemo.NetMemoService;

/**
 * Hosts the settings screens. When a preference names a sub-screen, onPreferenceStartFragment
 * builds that fragment and shows it in place of the current one.
 */
public class Prefs extends AppCompatActivity implements g.f {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );

        r fragmentTransaction = getSupportFragmentManager().i();
        PrefsFragment prefsFrag = new PrefsFragment();

        fragmentTransaction.p(android.R.id.content, prefsFrag);
        fragmentTransaction.h();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Requeue pending recordings.
        NetMemoService.enqueueWork(this, null);
    }

    @Override
    public boolean onPreferenceStartFragment(g caller, Preference pref) {

        // Instantiate the new Fragment
        final Bundle args = pref.q();
        final Fragment fragment = getSupportFragmentManager().f0().a(
                getClassLoader(),
                pref.s());
        fragment.setArguments(args);
        fragment.setTargetFragment(caller, 0);
        // Replace the existing Fragment with the new Fragment
        r i = getSupportFragmentManager().i()
                .p(android.R.id.content, fragment)
                .f(null);
        i.h();
        // Returning true reports the sub-screen switch as handled here.
        return true;
    }
}
