/*
 * Launches MainActivity as a user would, against a database seeded with two saved profiles: "Game"
 * and one named with the recent-profile string. It checks the permission boxes, profile order,
 * starting MainService, swipe-to-delete with its Snackbar, back handling, the type extra and the
 * first-run guide. onDisk runs database work on a worker thread, while idleUntil alternates
 * sleeping with advancing the main looper until the screen shows the expected state. Overlay
 * permission starts off. grantBoth grants it and lists an enabled accessibility service for this
 * package, and bindableService routes binds to MainService to a real service instance.
 */
package com.dortevia.autoclicker.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.Singletons;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.MainDatabase;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.data.prefs.SharedPrefsStore;
import com.dortevia.autoclicker.drawer.SettingFragment;
import com.dortevia.autoclicker.guide.GuideActivity;
import com.dortevia.autoclicker.service.MainService;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * The main screen launched as a user would, with two saved profiles ("Game" and the recent one).
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * activity and list are set by launch and read by every helper, so each test must launch
     * first.
     */
    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Singletons are reset before seeding so MainDatabase opens for this test's application.
        Singletons.reset();
        ShadowSettings.setCanDrawOverlays(false);
        // The inserts are submitted to a worker thread and waited for, so both rows exist before
        // the activity loads them.
        onDisk(() -> {
            MainDatabase.getInstance(app).getItemDao().insertItem(item("Game"));
            MainDatabase.getInstance(app).getItemDao().insertItem(item(app.getString(R.string.item_recent)));
            return null;
        });
    }

    private Item item(String name) {
        // Both profiles share the same numbers and this package name; only the name differs, which
        // is how rows are told apart below.
        return new Item(name, 0, 10, 100, 50, 10, 300, false, 0, "", app.getPackageName(), true);
    }

    private static <T> T onDisk(Callable<T> work) throws Exception {
        // Each call uses a new single-thread executor. get blocks until the work ends and rethrows
        // its failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor().submit(work).get();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Waits at most 200 rounds of 10 ms real sleep, about 2 seconds, plus 100 ms of looper
        // time per round. If the condition is still false, the final assert fails the test.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(done.getAsBoolean());
    }

    private void launch(Intent intent, boolean firstRun) throws Exception {
        // Passing false clears the flag so the main screen shows instead of the guide; passing
        // true leaves the flag set.
        if (!firstRun) SharedPrefsStore.getInstance(app).clearFirstRun();
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_saved_list);
        // Waits until the adapter is attached and has loaded both seeded profiles.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
    }

    private void launch() throws Exception {
        launch(new Intent(app, MainActivity.class), false);
    }

    private void grantBoth() {
        ShadowSettings.setCanDrawOverlays(true);
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = app.getPackageName();
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        // The resolve info is set by reflection so the enabled accessibility entry reports this
        // app's package name.
        ReflectionHelpers.setField(info, "mResolveInfo", resolveInfo);
        shadowOf(app.getSystemService(AccessibilityManager.class)).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    private MainService bindableService() {
        // The service is created and its onBind binder is registered for MainService, so the
        // activity's bind connects to this instance.
        ServiceController<MainService> controller = Robolectric.buildService(MainService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MainService.class),
                controller.get().onBind(null));
        return controller.get();
    }

    private String rowName(int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_saved_item_name)).getText().toString();
    }

    private AlertDialog dialogTitled(int title) {
        // Takes the latest dialog, requires it to be showing and checks its custom title, which
        // also shows which dialog opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(title), ((TextView) dialog.findViewById(R.id.custom_title)).getText().toString());
        return dialog;
    }

    private void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int face() {
        // The face is identified by the drawable resource it was created from: dissatisfied while
        // permissions are missing, satisfied once both are granted.
        return shadowOf(((ImageView) activity.findViewById(R.id.ic_main_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsBoxesFaceAndProfilesRecentFirst() throws Exception {
        launch();

        assertTrue(activity.findViewById(R.id.cb_enable_overlay).isShown());
        assertTrue(activity.findViewById(R.id.cb_enable_accessibility).isShown());
        // The recent profile is listed first even though Game was inserted first.
        assertEquals(R.drawable.ic_round_sentiment_dissatisfied_24px, face());
        assertEquals(activity.getString(R.string.item_recent), rowName(0));
        assertEquals("Game", rowName(1));
        // No activity is started, so with the flag cleared the guide does not open.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void boxWithoutPermissionOpensDialogWhoseOkOpensSettings() throws Exception {
        launch();
        CheckBox overlay = activity.findViewById(R.id.cb_enable_overlay);
        overlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission the box stays unchecked and a dialog opens instead; OK on that
        // dialog starts the overlay permission settings screen.
        assertFalse(overlay.isChecked());
        pressOk(dialogTitled(R.string.st_overlay_dialog_titile));
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.cb_enable_accessibility).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pressOk(dialogTitled(R.string.st_accessbility_dialog_titile));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The start button stays hidden while permissions are missing.
        assertFalse(activity.findViewById(R.id.fab_start).isShown());
    }

    @Test
    public void grantedBoxesLockFaceSmilesAndStartRunsServiceInForegroundAndBinds() throws Exception {
        // Permissions and the bindable service are set up before launch, because the activity
        // reads them while it starts.
        grantBoth();
        MainService service = bindableService();
        launch();

        CheckBox overlay = activity.findViewById(R.id.cb_enable_overlay);
        // A granted box is shown checked and disabled, so it cannot be unticked.
        assertTrue(overlay.isChecked() && !overlay.isEnabled());
        assertFalse(activity.findViewById(R.id.cb_enable_accessibility).isEnabled());
        assertEquals(R.drawable.ic_round_sentiment_satisfied_24px, face());

        activity.findViewById(R.id.fab_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Start sends the foreground action with the recent profile as the ITEM_PARCEL_KEY extra,
        // and binds to the service once.
        assertEquals("com.dortevia.autoclicker.SERVICE_ACTION_FOREGROUND", started.getAction());
        assertEquals(activity.getString(R.string.item_recent), ((Item) started.getParcelableExtra("ITEM_PARCEL_KEY")).getName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        // Robolectric records started services without running them, so the intent is delivered by
        // hand; the service then shows a foreground notification.
        service.onStartCommand(started, 0, 1);
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        // Bound: the service reaches the screen through the callback.
        service.openActivityWithType(10);
        shadowOf(Looper.getMainLooper()).idle();
        // Type 10 opens the exit dialog, the same type the extra test uses.
        dialogTitled(R.string.st_dialog_title_exit);
    }

    @Test
    public void tapOnProfileStartsServiceWithIt() throws Exception {
        grantBoth();
        bindableService();
        launch();

        // The start button on row 1 sends Game rather than the recent profile.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ib_saved_item_start).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("Game", ((Item) started.getParcelableExtra("ITEM_PARCEL_KEY")).getName());
    }

    @Test
    public void swipeAsksBySnackbarActionDeletesAndDismissPutsBack() throws Exception {
        launch();
        // The first item decoration is the ItemTouchHelper; its callback is read by reflection so
        // a swipe can be fired without touch events.
        ItemTouchHelper.Callback swipe = ReflectionHelpers.getField(list.getItemDecorationAt(0), "mCallback");

        // Swiping Game removes it from the list at once and shows a Snackbar.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(1), ItemTouchHelper.LEFT);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        TextView message = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertTrue(message.isShown());
        int background = ((ColorDrawable) ((View) message.getParent().getParent()).getBackground()).getColor();
        // The Snackbar's text and background must differ in luminance by more than 0.5; for
        // example, white text at 1.0 on a background at 0.2 passes.
        assertTrue(Math.abs(Color.luminance(message.getCurrentTextColor()) - Color.luminance(background)) > 0.5);

        // A second swipe replaces the first Snackbar: "Game" comes back, the recent one is deleted.
        swipe.onSwiped(list.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        // After the second swipe, only Game remains, at row 0.
        idleUntil(() -> list.getAdapter().getItemCount() == 1 && "Game".equals(rowName(0)));
        // The action on the current Snackbar confirms deleting the recent profile, and the test
        // waits until the Snackbar is gone.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idleUntil(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) == null);
        assertEquals(1, list.getAdapter().getItemCount());

        List<String> names = new ArrayList<>();
        // The disk must hold only Game, and it must be selected; an unselected row would gain a "
        // hidden" suffix and fail the match.
        for (Item item : onDisk(() -> MainDatabase.getInstance(app).getItemDao().getAll())) {
            names.add(item.getName() + (item.isSelected() ? "" : " hidden"));
        }
        assertEquals(Collections.singletonList("Game"), names);
    }

    @Test
    public void backLeavesDrawerScreenThenAsksToExitAndOkFinishes() throws Exception {
        launch();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Opening settings from the drawer swaps the content frame to SettingFragment and changes
        // the title.
        nav.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof SettingFragment);
        assertEquals(activity.getString(R.string.st_menu_settings), activity.getTitle().toString());

        // The first back returns to MainFragment; the second opens the exit dialog, whose OK
        // finishes the activity.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame) instanceof MainFragment);
        assertEquals(activity.getString(R.string.app_name), activity.getTitle().toString());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        pressOk(dialogTitled(R.string.st_dialog_title_exit));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void typeExtraOpensThatDialog() throws Exception {
        // A type extra of 10 on the launch intent opens the exit dialog as soon as the screen
        // starts.
        launch(new Intent(app, MainActivity.class).putExtra("type", 10), false);
        dialogTitled(R.string.st_dialog_title_exit);
    }

    @Test
    public void firstRunStartsGuideAndLeavingItUnfinishedCloses() throws Exception {
        launch(new Intent(app, MainActivity.class), true);
        // With the flag left set, MainActivity starts the guide, yet launch still waits for both
        // profiles to load.
        Intent guide = shadowOf(activity).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());

        // A guide that returns RESULT_CANCELED, meaning it was not finished, makes the main
        // activity finish too.
        shadowOf(activity).receiveResult(guide, android.app.Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }
}
