/*
 * Opens the settings and licenses screens from MainActivity's drawer and checks what they show,
 * save and open. Singletons are reset before and after each test so the preference store binds to
 * that test's application. The first-run flag is cleared so MainActivity shows its main screen
 * rather than the guide. openFromDrawer stores the controller and activity in fields that box,
 * click, lockMode and later steps read, so it must run first. The settings list has six rows whose
 * checkboxes are compared, in order, with the setting items 0 to 5 that SettingReader returns.
 */
package com.dortevia.autoclicker.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.Singletons;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.data.setting.SettingItem;
import com.dortevia.autoclicker.data.setting.source.impl.SettingReader;
import com.dortevia.autoclicker.main.MainActivity;
import com.dortevia.autoclicker.util.AppUtils;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final Resources res = app.getResources();
    private PrefsStore prefs;
    private MainActivity activity;

    /** Each test starts from fresh singletons. */
    @After
    public void resetPrefs() throws Exception {
        // Runs after each test and again at the start of setup, so no singleton keeps another
        // test's application.
        Singletons.reset();
    }

    @Before
    public void notFirstRun() throws Exception {
        resetPrefs();
        // The store is created only after the reset, so it belongs to this test's application.
        prefs = Repositories.createSettingsRepository(app);
        prefs.clearFirstRun();
    }

    /**
     * Kept so a test can recreate the same activity as a configuration change would.
     */
    private ActivityController<MainActivity> controller;

    /**
     * Builds and resumes MainActivity and fires the drawer item as a tap would. It then drains the
     * main looper so the screen swap completes, and lays the list out 480 wide and 4000 tall so
     * every row becomes a child view.
     */
    private RecyclerView openFromDrawer(int item, int list) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(list);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 4000);
        return rv;
    }

    private boolean pref(int integerRes) {
        // The key comes from AppUtils.prefKey applied to an integer resource, the same key the
        // settings screen writes.
        return prefs.getBoolean(AppUtils.prefKey(res.getInteger(integerRes)));
    }

    private CheckBox box(RecyclerView rv, int position) {
        // Position is a child index; it matches the adapter position only because the tall layout
        // keeps every row on screen.
        return rv.getChildAt(position).findViewById(R.id.cb_setting_item);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int lockMode() {
        // Settings lock the start-edge drawer closed, and leaving them unlocks it again.
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(GravityCompat.START);
    }

    @Test
    public void settingsShowSavedStatesAndSaveKeepsTwoChecks() {
        // Random is saved as on before the screen opens, so row 1 must show checked and row 0
        // unchecked.
        prefs.setBoolean(AppUtils.prefKey(res.getInteger(R.integer.int_pref_setting_random)), true);
        RecyclerView rv = openFromDrawer(R.id.nav_settings, R.id.rv_setting_list);

        assertEquals(6, rv.getChildCount());
        assertEquals(app.getString(R.string.st_menu_settings), activity.getTitle().toString());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, lockMode());
        assertFalse(box(rv, 0).isChecked());
        assertTrue(box(rv, 1).isChecked());

        box(rv, 0).performClick();   // timer
        box(rv, 5).performClick();   // automatic stop
        // After saving, timer, random and automatic stop are true while hotkey start stays false.
        // SettingReader agrees: items 0 and 5 are enabled and items 2, 3 and 4 are not.
        click(R.id.btn_setting_save);

        assertTrue(pref(R.integer.int_pref_setting_timer));
        assertTrue(pref(R.integer.int_pref_setting_random));
        assertTrue(pref(R.integer.int_pref_setting_automatic_stop));
        assertFalse(pref(R.integer.int_pref_setting_hotkey_start));
        List<SettingItem> read = SettingReader.getInstance().getSettings(app);
        assertTrue(read.get(0).isEnabled() && read.get(5).isEnabled());
        assertFalse(read.get(2).isEnabled() || read.get(3).isEnabled() || read.get(4).isEnabled());

        // Saving also leaves the screen: the title returns to the app name and the drawer unlocks.
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, lockMode());
    }

    @Test
    public void settingsCancelDropsTheChange() {
        RecyclerView rv = openFromDrawer(R.id.nav_settings, R.id.rv_setting_list);
        // The click changes only the shown checkbox; cancel must discard it so nothing is written.
        box(rv, 2).performClick();
        click(R.id.btn_setting_cancel);
        assertFalse(pref(R.integer.int_pref_setting_hotkey_start));
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void reboundRowLeavesTheSettingItShowedBefore() {
        RecyclerView rv = openFromDrawer(R.id.nav_settings, R.id.rv_setting_list);
        box(rv, 1).performClick();   // random on
        SettingAdapter adapter = (SettingAdapter) rv.getAdapter();
        // Row 0 is rebound to item 1 after random was ticked. Saving must still leave timer off
        // and random on, so rebinding a view holder must not carry its old checkbox state onto
        // another setting.
        adapter.onBindViewHolder((SettingAdapter.SettingViewHolder) rv.findViewHolderForAdapterPosition(0), 1);
        click(R.id.btn_setting_save);
        assertFalse(pref(R.integer.int_pref_setting_timer));
        assertTrue(pref(R.integer.int_pref_setting_random));
    }

    @Test
    public void recreatedOnSettingsKeepsThemAndBackShowsProfiles() {
        openFromDrawer(R.id.nav_settings, R.id.rv_setting_list);
        // After recreation the settings list must still be shown, not the main screen.
        activity = controller.recreate().get();
        assertTrue(activity.findViewById(R.id.rv_setting_list).isShown());

        // Back from the recreated settings screen returns to the saved-profile list and the app
        // title.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView saved = activity.findViewById(R.id.rv_saved_list);
        assertTrue(saved.isShown());
        assertEquals(app.getString(R.string.app_name), activity.getTitle().toString());
    }

    @Test
    public void licensesListLibrariesAndLinkOpensBrowser() {
        RecyclerView rv = openFromDrawer(R.id.nav_licenses, R.id.rv_license_list);
        // The adapter holds one row per entry of the license_items typed array.
        int count = res.obtainTypedArray(R.array.license_items).length();
        assertEquals(count, rv.getAdapter().getItemCount());
        // Each entry is itself a string array: index 0 is compared with the title, 2 with the
        // license type and 3 with the link.
        String[] first = res.getStringArray(res.obtainTypedArray(R.array.license_items).getResourceId(0, 0));
        View row = rv.getChildAt(0);
        assertEquals(first[0], ((TextView) row.findViewById(R.id.tv_license_title)).getText().toString());
        assertEquals(first[2], ((TextView) row.findViewById(R.id.tv_license_type)).getText().toString());

        // Tapping the link starts an ACTION_VIEW intent whose data is the entry's link parsed as a
        // Uri.
        row.findViewById(R.id.tv_license_link).performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Uri.parse(first[3]), browser.getData());
    }
}
