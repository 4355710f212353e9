/*
 * Robolectric tests that SettingsActivity uses a toolbar with a white-tinted back arrow as its
 * action bar, hosts exactly one settings fragment in its container even after recreation, and
 * finishes when the arrow is clicked.
 */
package com.pritavan.superheroeswallpapers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.pritavan.superheroeswallpapers.R;
import com.pritavan.superheroeswallpapers.fragments.Settings_Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void opensWithToolbarAndOneSettingsFragmentAlsoAfterRecreation() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertNotNull(controller.get().getSupportActionBar());
        assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN),
                ((Toolbar) controller.get().findViewById(R.id.sToolbar)).getNavigationIcon().getColorFilter());
        assertOneSettingsFragment(controller.get());

        // recreate saves and restores state; if the activity added the fragment again on restore,
        // the container would hold two.
        controller.recreate();
        assertOneSettingsFragment(controller.get());
    }

    private static void assertOneSettingsFragment(SettingsActivity activity) {
        // Uses the platform fragment manager, since Settings_Fragment extends the framework
        // PreferenceFragment rather than an AndroidX fragment.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.fragment_container) instanceof Settings_Fragment);
        // Exactly one child view in the container means that only one fragment view was added.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void toolbarBackArrowGoesBack() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((Toolbar) activity.findViewById(R.id.sToolbar)).getChildAt(0).performClick();
        assertTrue(activity.isFinishing());
    }
}
