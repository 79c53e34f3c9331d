/*
 * Robolectric tests of MainService and its floating bar, plus static helpers that
 * AutoClickServiceTest and SkyBarTest reuse: resetState, startBar, and lookups and touches over
 * the views in the shadowed window manager. Views are found by id across every overlay window and
 * pressed with synthetic MotionEvents, each followed by 20 ms of main-looper time, so taps, long
 * presses and animations advance without real delay. Work that finishes off the main looper, such
 * as repository loads, is awaited with idleUntil, which polls with real sleeps. Because the
 * helpers are static, they act on whatever application Robolectric provides for the current test.
 */
package com.dortevia.autoclicker.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dortevia.autoclicker.Singletons;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.data.item.cache.ItemRepository;
import com.dortevia.autoclicker.data.item.cache.local.ExecutorItemRepository;
import com.dortevia.autoclicker.main.MainActivity;
import com.dortevia.autoclicker.skybar.SkyView;
import com.dortevia.autoclicker.util.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * MainService with its floating bar, driven through the bar's own views as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Fresh database, item cache and preferences for each test's application. */
    @Before
    public void setUp() throws Exception {
        resetState();
    }

    public static void resetState() throws Exception {
        // The bar's windows are overlays (the first test checks TYPE_APPLICATION_OVERLAY), so the
        // permission must be granted before any service starts.
        ShadowSettings.setCanDrawOverlays(true);
        Singletons.reset();
    }

    public static ServiceController<MainService> startBar() {
        // Starts with the foreground action and start id 1; the returned controller lets a test
        // send further starts or destroy the service.
        return Robolectric.buildService(MainService.class,
                new Intent("com.dortevia.autoclicker.SERVICE_ACTION_FOREGROUND")).create().startCommand(0, 1);
    }

    public static List<View> windows() {
        // The shadow lists every view added to the window manager: the bar, each target and any
        // open dialog window.
        ShadowWindowManagerImpl wm = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    public static View find(int id) {
        for (View w : windows()) {
            // The first window holding the id wins, in the order windows were added.
            if (w.findViewById(id) != null) return w.findViewById(id);
        }
        // Failing with the id makes a missing view show up as a clear assertion rather than a null
        // pointer later.
        throw new AssertionError("no view " + id);
    }

    /** Target windows, in the order they were added. */
    public static List<View> targets() {
        List<View> list = new ArrayList<>();
        // A window counts as a target only when it contains tv_target.
        for (View w : windows()) if (w.findViewById(R.id.tv_target) != null) list.add(w);
        return list;
    }

    public static List<String> labels() {
        List<String> list = new ArrayList<>();
        for (View t : targets()) list.add(((TextView) t.findViewById(R.id.tv_target)).getText().toString());
        return list;
    }

    public static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the coordinates are relative to the view.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // one frame
    }

    public static void press(View v) {
        // Point (1, 1) lies inside any laid-out view, so the press lands on it.
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        touch(v, MotionEvent.ACTION_UP, 1, 1);
    }

    public static void longPress(View v) {
        touch(v, MotionEvent.ACTION_DOWN, 1, 1);
        // Holding for 1000 ms with no ACTION_UP lets long-press handling fire; the caller must
        // send the ACTION_UP itself.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
    }

    public static WindowManager.LayoutParams params(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about five seconds of real time; the real sleep lets work
        // outside the main looper finish and post back before the looper is flushed.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test when the condition never held within the limit.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void foregroundStartShowsNotificationAndBarInOverlay() {
        ServiceController<MainService> controller = startBar();
        MainService service = controller.get();

        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals(app().getString(R.string.st_noti_title), n.extras.getString(Notification.EXTRA_TITLE));
        View bar = find(R.id.ll_sky_view).getRootView();
        assertTrue(bar instanceof SkyView);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params(bar).type);
        // From target SDK 34 a foreground service must declare its type, which this manifest can't.
        assertTrue(app().getApplicationInfo().targetSdkVersion < 34);

        // A second start, as a tap on a profile sends while the bar runs, keeps one bar.
        controller.startCommand(0, 2);
        assertEquals(1, windows().size());
    }

    @Test
    public void restartWithNullIntentReloadsRecentProfile() throws Exception {
        String recent = app().getString(R.string.item_recent);
        // The saved profile has two targets, so a reload shows up as two target windows.
        Repositories.createItemRepository(app()).saveItem(new Item(recent, 0, 10, 100, 50, 10, 300,
                false, 0, "10,20:30,40", app().getPackageName(), true));
        // Only created: onStartCommand is called directly below because the controller's
        // startCommand would pass an intent, and the null case must still bring up the bar and
        // notification.
        MainService service = Robolectric.buildService(MainService.class).create().get();

        service.onStartCommand(null, 0, 1);

        idleUntil(() -> labels().size() == 2);
        assertEquals(recent, service.getTargetItem().getName());
        assertTrue(shadowOf(service).getLastForegroundNotification() != null);
    }

    @Test
    public void settingsWindowSavesProfileUnderNewName() throws Exception {
        MainService service = startBar().get();
        press(find(R.id.add));
        press(find(R.id.setting));

        ((EditText) find(R.id.et_sky_name)).setText("Work");
        ((EditText) find(R.id.et_sky_interval)).setText("75");
        find(R.id.btn_sky_save).performClick();

        assertEquals("Work", service.getTargetItem().getName());
        assertEquals(2, windows().size()); // the bar and its target; the window is closed
        final List<Item> stored = new ArrayList<>();
        // loadItems answers through a callback, so the result is collected into a list and awaited
        // with idleUntil.
        ExecutorItemRepository.getInstance(null, null).loadItems(new ItemRepository.ItemsCallback() {
            @Override public void onLoaded(List<Item> items) { stored.addAll(items); }
            @Override public void onUnavailable() { }
        });
        idleUntil(() -> !stored.isEmpty());
        assertEquals("Work", stored.get(0).getName());
        // The interval typed into the settings window is stored with the new name.
        assertEquals(75, stored.get(0).getInterval());
    }

    @Test
    public void deleteBeforeAnyLoadEmptiesTheStoreAndLoadSaysSo() throws Exception {
        ItemRepository repository = Repositories.createItemRepository(app());
        Item old = new Item("Old", 0, 10, 100, 50, 10, 300, false, 0, "", app().getPackageName(), false);
        // The item is saved through one repository and deleted through the one from Repositories
        // before anything has been loaded.
        ExecutorItemRepository.getInstance(null, null).saveItem(old);
        repository.deleteItem(old);
        final boolean[] unavailable = {false};
        repository.loadItems(new ItemRepository.ItemsCallback() {
            @Override public void onLoaded(List<Item> items) { }
            @Override public void onUnavailable() { unavailable[0] = true; }
        });
        // The test passes once onUnavailable fires: with its only item deleted, the store reports
        // unavailable.
        idleUntil(() -> unavailable[0]);
    }

    @Test
    public void timerLongPressOnTargetSetsItsTag() {
        // With the timer setting on, a long press on a target opens the window that edits its tag.
        Repositories.createSettingsRepository(app()).setBoolean(
                AppUtils.prefKey(app().getResources().getInteger(R.integer.int_pref_setting_timer)), true);
        MainService service = startBar().get();
        press(find(R.id.add));

        View target = targets().get(0);
        longPress(target);
        touch(target, MotionEvent.ACTION_UP, 1, 1);
        ((EditText) find(R.id.et_sky_target_tag)).setText("250");
        find(R.id.btn_sky_save).performClick();

        // The tag is appended as a third field after the target's coordinates, the form
        // AutoClickServiceTest reads as a per-target pause.
        assertTrue(service.getTargetItem().getTargets().matches("\\d+,\\d+,250"));
    }

    @Test
    public void stopButtonEndsServiceAndRemovesEveryWindow() {
        ServiceController<MainService> controller = startBar();
        press(find(R.id.add));

        press(find(R.id.stop));
        // In Robolectric stopSelf only records the stop, so the controller destroys the service
        // before the windows are checked.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        assertTrue(windows().isEmpty());
    }

    @Test
    public void notificationTapStopsServiceAndReopensApp() {
        ServiceController<MainService> controller = startBar();
        Notification n = shadowOf(controller.get()).getLastForegroundNotification();

        // Replays the intent saved in the notification's content PendingIntent as a new start
        // command to the service.
        controller.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 2);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        controller.destroy();

        Intent opened = shadowOf(app()).getNextStartedActivity();
        // The stop also opens MainActivity.
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(windows().isEmpty());
        // With ads off (strictMode false) the stop leaves the ads flag as it was.
        assertFalse(Repositories.createSettingsRepository(app()).needsToShowAds());
    }
}
