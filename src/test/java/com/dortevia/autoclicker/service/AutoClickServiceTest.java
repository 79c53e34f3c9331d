/*
 * Robolectric tests that drive AutoClickService through MainService's start, status and cancel
 * broadcasts and through window-change events, then read back the gestures the service dispatched
 * and the broadcasts the application sent. setUp resets the shared state first, then builds the
 * accessibility service and calls onServiceConnected by hand before any broadcast can reach it.
 * Time moves only when idle advances the main looper, so each assertion pins a gesture or a stop
 * to an exact millisecond. The counting helpers tally everything sent since setUp, so counts add
 * up within a test.
 */
package com.dortevia.autoclicker.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.accessibilityservice.GestureDescription;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.ClickConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutoClickServiceTest {

    private Application app;
    private AutoClickService service;
    private MainService mainService;

    @Before
    public void setUp() throws Exception {
        // Runs before either service is built, so both start on the fresh state and the granted
        // overlay permission.
        MainServiceTest.resetState();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(AutoClickService.class);
        // the system calls this once the user has enabled the service
        service.onServiceConnected();
        mainService = Robolectric.setupService(MainService.class);
    }

    @Test
    public void goOnTheBarTapsTheTargetAndCancelReturnsTheBarToStopped() throws Exception {
        // enabled by the user, the service is listed as its manifest entry and config declare it
        ResolveInfo declared = app.getPackageManager().queryIntentServices(
                new Intent("android.accessibilityservice.AccessibilityService"), PackageManager.GET_META_DATA).get(0);
        // Built from the resolved manifest entry and its metadata, so the feedback type and
        // capability checked next are the ones the app declares.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo(declared, app);
        // PermissionHelper asks for generic feedback services; clicking needs gestures
        assertEquals(AccessibilityServiceInfo.FEEDBACK_GENERIC, info.feedbackType);
        assertTrue((info.getCapabilities() & AccessibilityServiceInfo.CAPABILITY_CAN_PERFORM_GESTURES) != 0);
        // Lists the service as enabled in the shadowed AccessibilityManager, so any lookup of
        // enabled services made when Go is pressed finds it.
        shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE))
                .setEnabledAccessibilityServiceList(Collections.singletonList(info));
        MainServiceTest.startBar();
        MainServiceTest.press(MainServiceTest.find(R.id.add));
        View target = MainServiceTest.targets().get(0);
        int[] loc = new int[2];
        target.getLocationOnScreen(loc);

        MainServiceTest.press(MainServiceTest.find(R.id.go));
        // idle(0) runs only the messages already due, without moving the clock.
        idle(0);
        assertEquals(1, gestures());
        // The tap lands at the centre of the target window: its screen position plus half of its
        // layout width and height.
        int x = loc[0] + target.getLayoutParams().width / 2;
        int y = loc[1] + target.getLayoutParams().height / 2;
        // A tap is a stroke that starts and ends on one point and lasts 10 ms.
        assertStroke(0, x, y, x, y, 10);
        // While clicking runs, adding targets is disabled; the second Go press below must enable
        // it again.
        assertFalse(MainServiceTest.find(R.id.add).isEnabled());

        MainServiceTest.press(MainServiceTest.find(R.id.go));
        idle(0);
        assertEquals(1, sent("com.dortevia.autoclicker.STOP_CLICK"));
        assertTrue(MainServiceTest.find(R.id.add).isEnabled());
    }

    @Test
    public void tapThenSwipeByIntervalCycleAndCycleLimit() {
        // stop rule 2: two cycles; interval 50 ms, cycle pause 100 ms, swipe 300 ms
        mainService.sendStartBroadcast(new ClickConfig(2, 10, 2, 50, 100, 300, 0,
                "100,200:300,400,500,600", -1, 0));
        idle(0);
        assertEquals(1, gestures());
        assertStroke(0, 100, 200, 100, 200, 10);
        idle(59); // tap 10 ms + interval 50 ms
        assertEquals(1, gestures());
        idle(1);
        assertEquals(2, gestures());
        assertStroke(1, 300, 400, 500, 600, 300);
        idle(449); // swipe 300 + interval 50 + cycle pause 100
        assertEquals(2, gestures());
        idle(1);
        assertEquals(3, gestures());
        // t = 570: the second cycle's tap went out at 510, and its 10 ms plus the 50 ms interval
        // bring the swipe due.
        idle(60);
        assertEquals(4, gestures());
        assertEquals(0, sent("com.dortevia.autoclicker.STOP_CLICK"));
        // t = 1020: after the second swipe's 450 ms the two-cycle limit is reached, so a stop is
        // broadcast instead of a fifth gesture.
        idle(450);
        assertEquals(1, sent("com.dortevia.autoclicker.STOP_CLICK"));
        idle(5000);
        assertEquals(4, gestures());
    }

    @Test
    public void parallelTargetsKeepTheirOwnTimingUntilTheTimeLimit() {
        // stop rule 1: one second; the first target's tag makes its pause 90 ms instead of 40
        mainService.sendStartBroadcast(new ClickConfig(1, 1, 100, 40, 0, 300, 1,
                "100,100,90:200,200", -1, 0));
        idle(0);
        assertEquals(1, gestures());
        // Both targets are due at 0 ms, so they go out together as one gesture with a stroke for
        // each.
        assertEquals(2, gesture(0).getStrokeCount());
        idle(50); // only the second target is due again
        assertEquals(2, gestures());
        assertEquals(1, gesture(1).getStrokeCount());
        assertStroke(1, 200, 200, 200, 200, 10);
        idle(50); // both due at 100 ms
        assertEquals(3, gestures());
        assertEquals(2, gesture(2).getStrokeCount());
        // t = 999: still inside the one-second limit; the next millisecond reaches it and the stop
        // is sent.
        idle(899);
        assertEquals(0, sent("com.dortevia.autoclicker.STOP_CLICK"));
        int count = gestures();
        idle(1);
        assertEquals(1, sent("com.dortevia.autoclicker.STOP_CLICK"));
        idle(1000);
        // After the stop no target is dispatched again, whatever its own pause.
        assertEquals(count, gestures());
    }

    @Test
    public void statusAnswersWhileRunningAndCancelStops() {
        mainService.sendStartBroadcast(new ClickConfig(0, 10, 100, 50, 10, 300, 0, "10,10", -1, 0));
        idle(0);
        mainService.sendStatusBroadcast();
        idle(0);
        // The status request is answered with STATUS_RUNNING while a run is active.
        assertEquals(1, sent("com.dortevia.autoclicker.STATUS_RUNNING"));

        mainService.sendCancelBroadcast();
        idle(0);
        assertEquals(1, sent("com.dortevia.autoclicker.STOP_CLICK"));
        int count = gestures();
        idle(1000);
        assertEquals(count, gestures());
        mainService.sendStatusBroadcast();
        idle(0);
        // The count stays at 1, so after the cancel a status request gets no STATUS_RUNNING
        // answer.
        assertEquals(1, sent("com.dortevia.autoclicker.STATUS_RUNNING"));
    }

    @Test
    public void windowChangeSendsPackageAndAutoStopEndsTheRun() {
        windowChanged("com.example.game");
        Intent intent = last("com.dortevia.autoclicker.PACKAGE_NAME");
        assertEquals("com.example.game", intent.getStringExtra("PACKAGE_NAME_KEY"));
        // The package report is addressed to this app's own package only.
        assertEquals(app.getPackageName(), intent.getPackage());

        // With 1 as the last config value, the first change to a different package ends the run.
        mainService.sendStartBroadcast(new ClickConfig(0, 10, 100, 50, 10, 300, 0, "10,10", -1, 1));
        idle(200);
        windowChanged("com.example.game"); // same app: keeps going
        assertEquals(0, sent("com.dortevia.autoclicker.STOP_CLICK"));
        windowChanged("com.example.other");
        idle(0);
        assertEquals(1, sent("com.dortevia.autoclicker.STOP_CLICK"));
        int count = gestures();
        idle(1000);
        assertEquals(count, gestures());
    }

    private void windowChanged(String packageName) {
        AccessibilityEvent event = new AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        service.onAccessibilityEvent(event);
    }

    private void idle(long millis) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idle() first runs everything already due, then idleFor advances the clock and runs each
        // task as it comes due.
        looper.idle();
        looper.idleFor(Duration.ofMillis(millis));
    }

    private int gestures() {
        // Counts every gesture dispatched since the service was created, so callers compare
        // against earlier counts.
        return shadowOf(service).getGesturesDispatched().size();
    }

    private GestureDescription gesture(int i) {
        return shadowOf(service).getGesturesDispatched().get(i).description();
    }

    private void assertStroke(int i, float x, float y, float endX, float endY, long duration) {
        GestureDescription.StrokeDescription stroke = gesture(i).getStroke(0);
        // approximate returns triples of (fraction, x, y), so elements 1 and 2 are the start point
        // and the last two are the end point.
        float[] p = stroke.getPath().approximate(0.5f);
        assertArrayEquals(new float[]{x, y, endX, endY},
                new float[]{p[1], p[2], p[p.length - 2], p[p.length - 1]}, 0.01f);
        assertEquals(duration, stroke.getDuration());
    }

    private int sent(String action) {
        int count = 0;
        // Counts every broadcast the application has sent in this test, not just the newest ones.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private Intent last(String action) {
        Intent found = null;
        // Keeps overwriting, so the latest matching intent is returned, or null when none was
        // sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }
}
