/*
 * Checks SettingActivity.customActionBar. With a second argument of 1, it sets a custom view that
 * shows the given title and turns off the default title. A later call with 0 replaces that view
 * with one that has no title view but shows the app name once.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;

import org.junit.Test;

import braneren.safetyapp.safety.R;

public class ActionBarTest extends AppTest {

    @Test
    public void filterBarShowsTheTitleAsTheOnlyCustomView() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        View bar = settings.customActionBar("Filtro", 1);

        assertEquals("Filtro", text(bar, R.id.title));
        ActionBar ab = settings.getActionBar();
        assertSame(bar, ab.getCustomView());
        assertTrue((ab.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        // The default title must be switched off, or the system title would appear beside the
        // custom one.
        assertFalse((ab.getDisplayOptions() & ActionBar.DISPLAY_SHOW_TITLE) != 0);
    }

    @Test
    public void mainBarReplacesItWithoutATitleView() {
        SettingActivity settings = start(SettingActivity.class, new Intent());
        settings.customActionBar("Filtro", 1);
        // Calling again on the same activity checks that the second bar takes the place of the
        // first rather than being added to it.
        View bar = settings.customActionBar("x", 0);

        assertSame(bar, settings.getActionBar().getCustomView());
        assertNull(bar.findViewById(R.id.title));
        ArrayList<View> appName = new ArrayList<>();
        bar.findViewsWithText(appName, "SafetyApp", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, appName.size());
    }
}
