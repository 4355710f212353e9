/*
 * Shows the settings screen, built from the preferences XML resource when the fragment is created.
 */
package com.pritavan.superheroeswallpapers.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.pritavan.superheroeswallpapers.R;

public class Settings_Fragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
