/*
 * Robolectric tests of the floating bar's target windows and of collapsing, expanding and dragging
 * it, built on MainServiceTest's static helpers for starting the bar, finding views in overlay
 * windows and sending touches. Each test starts the bar afresh after resetState and judges results
 * by target labels, window layout params and view visibility. Time moves only through the helpers'
 * 20 ms steps or the local idle.
 */
package com.dortevia.autoclicker.skybar;

import static com.dortevia.autoclicker.service.MainServiceTest.find;
import static com.dortevia.autoclicker.service.MainServiceTest.labels;
import static com.dortevia.autoclicker.service.MainServiceTest.longPress;
import static com.dortevia.autoclicker.service.MainServiceTest.params;
import static com.dortevia.autoclicker.service.MainServiceTest.press;
import static com.dortevia.autoclicker.service.MainServiceTest.startBar;
import static com.dortevia.autoclicker.service.MainServiceTest.targets;
import static com.dortevia.autoclicker.service.MainServiceTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.service.MainService;
import com.dortevia.autoclicker.service.MainServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;

/**
 * Targets and moves of the floating bar, through its buttons and touch events.
 */
@RunWith(RobolectricTestRunner.class)
public class SkyBarTest {

    @Before
    public void setUp() throws Exception {
        MainServiceTest.resetState();
    }

    private static void idle(long ms) {
        // idleFor also runs tasks that are already due, so there is no separate idle() call first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void addNumbersTargetsAndTrashClosesTheGap() {
        startBar();
        View add = find(R.id.add);
        press(add);
        press(add);
        press(add);
        // Targets are labelled from 1 in the order they were added.
        assertEquals(Arrays.asList("1", "2", "3"), labels());

        // drag target 2 onto the bar, where the trash shows while dragging
        View target = targets().get(1);
        View bar = find(R.id.ll_sky_view).getRootView();
        touch(target, MotionEvent.ACTION_DOWN, 0, 0);
        // Touch coordinates are relative to the view, so moving from (0, 0) to (dx, dy) shifts the
        // target window onto a point 10 px right and 5 px below the bar's position.
        int dx = params(bar).x + 10 - params(target).x;
        int dy = params(bar).y + 5 - params(target).y;
        for (int i = 0; i < 3; i++) touch(target, MotionEvent.ACTION_MOVE, dx, dy);
        assertEquals(View.VISIBLE, find(R.id.iv_sky_trash).getVisibility());
        touch(target, MotionEvent.ACTION_UP, 0, 0);

        // Target 3 is renumbered to 2, so labels stay consecutive after a deletion.
        assertEquals(Arrays.asList("1", "2"), labels());
        assertEquals(View.GONE, find(R.id.iv_sky_trash).getVisibility());
    }

    @Test
    public void tapTurnsTargetIntoSwipeAndBack() {
        startBar();
        press(find(R.id.add));
        View target = targets().get(0);

        press(target);
        // A tap adds a paired end window labelled with a prime, which turns the tap into a swipe.
        assertEquals(Arrays.asList("1", "1'"), labels());

        press(target);
        assertEquals(Arrays.asList("1"), labels());
    }

    @Test
    public void taggedSwipeReloadsAsSwipeAndTapTurnsItBack() {
        // Five fields: swipe start, swipe end, then the tag 250; passed to the service as a parcel
        // extra.
        Item item = new Item("Game", 0, 10, 100, 50, 10, 300, false, 0, "100,100,300,300,250",
                RuntimeEnvironment.getApplication().getPackageName(), true);
        Robolectric.buildService(MainService.class, new Intent("com.dortevia.autoclicker.SERVICE_ACTION_FOREGROUND")
                .putExtra("ITEM_PARCEL_KEY", item)).create().startCommand(0, 1);
        idle(20);
        // The reloaded swipe shows both its start and its end window.
        assertEquals(Arrays.asList("1", "1'"), labels());

        press(targets().get(0));
        assertEquals(Arrays.asList("1"), labels());
    }

    @Test
    public void collapseExpandAndDragMoveTheBar() {
        startBar();
        View control = find(R.id.iv_sky_control);
        View bar = control.getRootView();
        int expanded = params(bar).width;

        press(control);
        // 2000 ms lets the collapse animation finish before the width is checked.
        idle(2000);
        assertTrue(params(bar).width < expanded);

        press(control);
        // Expanding restores the full width within the press's 40 ms, before any further idling.
        assertEquals(expanded, params(bar).width);
        idle(2000);

        int y = params(bar).y;
        longPress(control);
        // The move is 50 px above the down point at y = 1, so the bar's y must drop by exactly 50.
        touch(control, MotionEvent.ACTION_MOVE, 1, -49);
        assertEquals(y - 50, params(bar).y);
        touch(control, MotionEvent.ACTION_UP, 1, -49);
    }

    @Test
    public void tapWhileCollapsingExpandsAgain() {
        startBar();
        View control = find(R.id.iv_sky_control);
        View bar = control.getRootView();
        int expanded = params(bar).width;

        // two taps with no frame between them: the second lands while the bar collapses
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            control.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
        idle(2000);
        assertEquals(expanded, params(bar).width);
        // The toolbar ends visible as well as the width restored.
        assertEquals(View.VISIBLE, find(R.id.fl_sky_toolbar).getVisibility());
    }
}
