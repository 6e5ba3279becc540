/*
 * Tests the level picker, a ViewPager of five pages, one per level, whose title depends on the
 * evaluation type passed in EVALTYPE. A choice ends the activity with RESULT_OK and the level in
 * the number extra, while back steps through the pages and cancels from the first. page moves the
 * pager without animation and fetches that page's fragment by the tag FragmentPagerAdapter gives
 * it, so any page can be read.
 */
package io.braneren.safetyapp.safety;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import braneren.safetyapp.safety.R;

public class SelectActivityTest extends AppTest {

    private static SelectActivity select(int type) {
        return start(SelectActivity.class, new Intent().putExtra(SelectActivity.EVALTYPE, type));
    }

    private static View page(SelectActivity screen, int position) {
        ((ViewPager) screen.findViewById(R.id.pager)).setCurrentItem(position, false);
        await(() -> true);
        // The lookup follows an await so the pager has added the fragment for the new position.
        return screen.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    @Test
    public void eachPageShowsItsTypeAndLevelAndReturnsItsNumber() {
        SelectActivity screen = select(SelectActivity.EVALTYPE_CALIDAD);
        // The background runs from red on level 1 to green on level 5, so page 3, showing level 4,
        // expects yellow.
        int[] colours = {R.color.sel_red, R.color.sel_orange_dark, R.color.sel_orange, R.color.sel_yellow, R.color.sel_green};
        for (int i = 0; i < 5; i++) {
            View page = page(screen, i);
            assertEquals("CALIDAD / QUALITY", text(page, R.id.selectTitle));
            assertEquals("" + (i + 1), text(page, R.id.number));
            assertEquals("CALIFICAR", text(page, R.id.evaluar));
            assertEquals(screen.getResources().getColor(colours[i]),
                    ((ColorDrawable) page.findViewById(R.id.content).getBackground()).getColor());
        }
        assertEquals("MEDIA ALTA /MID HIGH", text(page(screen, 3), R.id.selectSubtitle));

        // Page 3 shows level 4, so its button must return 4.
        page(screen, 3).findViewById(R.id.evaluar).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(4, shadowOf(screen).getResultIntent().getIntExtra("number", 0));
        assertTrue(screen.isFinishing());

        screen = select(SelectActivity.EVALTYPE_PROBABILIDAD);
        assertEquals("BAJA / LOW", text(page(screen, 0), R.id.selectSubtitle));
        // The small number buttons return their own value, here 2 from the first page, not the
        // level of the page they sit on.
        page(screen, 0).findViewById(R.id.smallNumber2).performClick();
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("number", 0));
    }

    @Test
    public void pagesKeepTheirLevelWhenTheScreenIsRecreated() {
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectActivity.class)
                        .putExtra(SelectActivity.EVALTYPE, SelectActivity.EVALTYPE_CONSECUENCIA)).setup();
        page(controller.get(), 3);
        // After recreate, the pager is read again through the new activity from controller.get().
        controller.recreate();
        View page = page(controller.get(), 3);
        assertEquals("4", text(page, R.id.number));
        assertEquals("MEDIA SEVERA / MEDIUM SEVERE", text(page, R.id.selectSubtitle));
    }

    @Test
    public void backGoesToThePreviousPageAndCancelsOnTheFirst() {
        SelectActivity screen = select(SelectActivity.EVALTYPE_TIEMPO);
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        assertEquals("TIEMPO DE RESPUESTA / RESPONSE TIME", text(page(screen, 2), R.id.selectTitle));
        // From page 2 one back press goes to page 1, and two more reach page 0 and then cancel.
        screen.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        screen.onBackPressed();
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
