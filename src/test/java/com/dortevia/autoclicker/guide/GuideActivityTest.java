/*
 * Exercises GuideActivity as MainActivity opens it: on a first run, or from the drawer's guide
 * entry after the first-run flag is cleared. launch captures the intent MainActivity started and
 * builds the guide from it, so the guide receives the same extras either way. The tests step
 * through the three pages with next and check the dot indicator, the skip, next and done buttons,
 * back handling, the first-run flag and the result code. One test drags the pager to check that
 * its background blends between page colours.
 */
package com.dortevia.autoclicker.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ArgbEvaluator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dortevia.autoclicker.Singletons;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.main.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /** Each test starts from fresh singletons. */
    @Before
    @After
    public void resetPrefs() throws Exception {
        // Runs before and after each test, so the preference store is rebuilt for this test's
        // application, where the first-run flag is still set unless launch clears it.
        Singletons.reset();
    }

    /** Opens the guide as MainActivity does: on a first run, or from the drawer's guide entry. */
    private Activity launch(boolean fromMenu) {
        // Clearing the flag only for the menu path decides which of the two launches MainActivity
        // makes.
        if (fromMenu) Repositories.createSettingsRepository(app).clearFirstRun();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        if (fromMenu) ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_guide, 0);
        // On a first run MainActivity starts the guide on its own; on the menu path the drawer
        // item starts it. Either way the next started activity must be the guide.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    private static int dotRes(LinearLayout dots, int i) {
        // Dots are compared by the drawable resource their background was created from.
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void firstRunWalksPagesWithDotsAndDoneClearsFlag() {
        Activity a = launch(false);
        ViewPager pager = a.findViewById(R.id.viewpager);
        LinearLayout dots = a.findViewById(R.id.ll_guide_indicator);

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, dots.getChildCount());
        View page = pager.getChildAt(0);
        assertEquals(app.getString(R.string.st_guide_title_1), ((TextView) page.findViewById(R.id.tv_guide_title)).getText().toString());
        assertEquals(app.getString(R.string.st_guide_subtitle_1), ((TextView) page.findViewById(R.id.tv_guide_subtitle)).getText().toString());
        assertEquals(app.getString(R.string.st_guide_contents_1), ((TextView) page.findViewById(R.id.tv_guide_contents)).getText().toString());
        // On page 0, dot 0 uses the selected drawable and dot 1 the unselected one.
        assertEquals(R.drawable.indicator_selected, dotRes(dots, 0));
        assertEquals(R.drawable.indicator_unselected, dotRes(dots, 1));

        a.findViewById(R.id.btn_guide_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.indicator_unselected, dotRes(dots, 0));
        assertEquals(R.drawable.indicator_selected, dotRes(dots, 1));
        // On a middle page skip is visible and done is invisible; on the last page, done replaces
        // both skip and next.
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_guide_skip).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_guide_done).getVisibility());

        a.findViewById(R.id.btn_guide_next).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_guide_done).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_guide_skip).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn_guide_next).getVisibility());

        // Back is ignored on a first run.
        a.onBackPressed();
        assertFalse(a.isFinishing());

        // Done is the step that clears the first-run flag, and it finishes the guide with
        // RESULT_OK.
        assertTrue(Repositories.createSettingsRepository(app).isFirstRun());
        a.findViewById(R.id.btn_guide_done).performClick();
        assertFalse(Repositories.createSettingsRepository(app).isFirstRun());
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void fromMenuBackWorksAndSkipFinishesWithoutResult() {
        Activity a = launch(true);
        // Opened from the menu, back finishes the guide.
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // A fresh guide is built from the same intent, because the first one is already finishing.
        Activity b = Robolectric.buildActivity(GuideActivity.class, a.getIntent()).setup().get();
        b.findViewById(R.id.btn_guide_skip).performClick();
        assertTrue(b.isFinishing());
        // Skip finishes without setting a result, so the code stays at the default
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
    }

    @Test
    public void draggingBlendsBackgroundColours() {
        Activity a = launch(false);
        ViewPager pager = a.findViewById(R.id.viewpager);
        int from = ContextCompat.getColor(app, R.color.guide_background_1);
        int to = ContextCompat.getColor(app, R.color.guide_background_2);
        assertEquals(from, ((ColorDrawable) pager.getBackground()).getColor());

        // setup gives the pager a real width, which the drag distance is based on.
        int width = pager.getWidth();
        assertTrue(width > 0);
        pager.beginFakeDrag();
        // A negative drag moves toward page 1. Offset is the scroll as a fraction of the width;
        // for example, 120 pixels on a 480-wide pager gives 0.25.
        pager.fakeDragBy(-width / 4f);
        float offset = pager.getScrollX() / (float) width;
        assertTrue(offset > 0 && offset < 1);
        // The expected colour is the ARGB interpolation between the page 1 and page 2 backgrounds
        // at that fraction, so the background must already be blended mid-drag.
        int expected = (int) new ArgbEvaluator().evaluate(offset, from, to);
        assertEquals(expected, ((ColorDrawable) pager.getBackground()).getColor());
    }
}
