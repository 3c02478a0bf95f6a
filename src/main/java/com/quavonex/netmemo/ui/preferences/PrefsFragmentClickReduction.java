/*
 * Shows the click-reduction settings sub-screen, built entirely from the
 * prefs_main_click_reduction XML resource.
 */
package com.quavonex.netmemo.ui.preferences;

import android.os.Bundle;

import com.quavonex.netmemo.R;

public class PrefsFragmentClickReduction extends androidx.preference.PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.prefs_main_click_reduction, rootKey);
    }

}
