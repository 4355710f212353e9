/*
 * Settings screen: a toolbar with a white back arrow that calls onBackPressed, and a container
 * that gets a Settings_Fragment on first creation only.
 */
package com.pritavan.superheroeswallpapers.activities;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pritavan.superheroeswallpapers.R;
import com.pritavan.superheroeswallpapers.fragments.Settings_Fragment;

public class SettingsActivity extends AppCompatActivity {

    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.sToolbar);
        setSupportActionBar(toolbar);
        toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The fragment is added only when the layout provides the container.
        if (findViewById(R.id.fragment_container) != null) {
            // A non-null saved state means the fragment manager restores the earlier fragment
            // itself, so adding another would stack a second copy.
            if (savedInstanceState != null) {
                return;
            }
            getFragmentManager().beginTransaction().add(R.id.fragment_container, new Settings_Fragment()).commit();
        }
    }
}
