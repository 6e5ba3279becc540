/*
 * Starts the launcher activity with no session and follows it to login. It then walks the login
 * screen's three intro pages by fragment tag before checking that the email field is visible.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import braneren.safetyapp.safety.R;

public class StartTest extends AppTest {

    @Test
    public void withoutSessionTheLauncherOpensTheLoginWithItsIntroPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitCalls();
        Intent intent = next(main);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The flags are compared exactly, so any added flag fails; CLEAR_TASK with NEW_TASK leaves
        // login alone in a new task.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());

        LoginActivity login = start(LoginActivity.class, intent);
        ViewPager pager = (ViewPager) login.findViewById(R.id.pager);
        String[] titles = {"1. REPORTA", "2. GESTIONA", "3. CALIFICA"};
        for (int i = 0; i < titles.length; i++) {
            pager.setCurrentItem(i, false);
            await(() -> true);
            // The tag is FragmentPagerAdapter's name for the page at position i.
            View page = login.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + i).getView();
            assertEquals(titles[i], text(page, R.id.title));
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.email).getVisibility());
    }
}
