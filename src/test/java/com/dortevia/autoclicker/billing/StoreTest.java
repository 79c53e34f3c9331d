/*
 * Drives the store screen through MainActivity's navigation drawer and checks its product rows,
 * the buy flow and the owned-premium path. BillingClient's static state is reset and premium mode
 * is forced off both before and after each test, so owned products and launched purchases never
 * carry into the next one. Each test launches the activity, opens the store from the drawer, and
 * lays the list out at a fixed size so its rows exist as child views that can be read and clicked.
 */
package com.dortevia.autoclicker.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.main.MainActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/**
 * The store screen, opened from the drawer, against the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    /**
     * The same settings store is cleared in setup, read by the tests to check premium mode, and
     * reset in teardown.
     */
    private PrefsStore prefs;

    @Before
    public void setUp() {
        BillingClient.reset();
        prefs = Repositories.createSettingsRepository(RuntimeEnvironment.getApplication());
        prefs.clearFirstRun();
        prefs.setPremiumMode(false);
    }

    @After
    public void tearDown() {
        BillingClient.reset();
        prefs.setPremiumMode(false);
    }

    @Test
    public void storeListsProductsAndBuyStartsPurchaseFlowWhilePremiumStaysUnowned() {
        RecyclerView list = openStore(launch(null));

        assertEquals(3, list.getChildCount());
        String[] skus = new String[3];
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            String title = text(row, R.id.title);
            // The regex replaces the whole title with its first premium-plus-digit match, so a
            // title like "Remove ads premium2" becomes "premium2". A title with no match stays
            // unchanged and later fails the sorted comparison.
            skus[i] = title.replaceAll(".*(premium\\d).*", "$1");
            // The title must hold no parenthesised text; the title itself is passed as the failure
            // message.
            assertFalse(title, title.contains("("));
            assertEquals("Buy", text(row, R.id.state_button));
        }
        // Sorting makes the check independent of the order in which the three products are listed.
        Arrays.sort(skus);
        assertEquals(Arrays.asList("premium1", "premium2", "premium3"), Arrays.asList(skus));

        // The sku of the middle row is read before its button is clicked, so the launched purchase
        // can be matched to that row.
        View row = list.getChildAt(1);
        String sku = text(row, R.id.title).replaceAll(".*(premium\\d).*", "$1");
        row.findViewById(R.id.state_button).performClick();
        idle();

        // Exactly one purchase flow, for that sku, is launched. Premium stays off, no toast
        // appears and the button still reads Buy, because launching a flow does not complete a
        // purchase.
        assertEquals(Collections.singletonList(sku), BillingClient.getLaunchedSkus());
        assertFalse(prefs.isPremiumMode());
        assertNull(ShadowToast.getLatestToast());
        assertEquals("Buy", text(list.getChildAt(1), R.id.state_button));
    }

    @Test
    public void ownedPremiumRestartsAppThenRowsReadOwnAndBuyShowsAlreadyPurchased() {
        // premium2 is marked as owned before launch, so the purchase check run at start-up finds
        // it.
        BillingClient.setOwned("premium2");

        // The purchase check on start marks premium and restarts the main screen.
        MainActivity first = launch(null);
        assertTrue(prefs.isPremiumMode());
        assertTrue(first.isFinishing());
        // The finishing activity's restart intent is replayed as a second launch, which must stay
        // open now that premium is already set.
        Intent restart = shadowOf(first).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        MainActivity activity = launch(restart);
        assertFalse(activity.isFinishing());
        RecyclerView list = openStore(activity);

        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Every row reads Own once premium mode is on, not only the owned premium2 row.
            assertEquals("Own", text(list.getChildAt(i), R.id.state_button));
        }
        // Clicking a row that reads Own must show the already-purchased toast and launch no
        // purchase flow.
        list.getChildAt(0).findViewById(R.id.state_button).performClick();
        idle();

        assertEquals(activity.getString(R.string.alert_already_purchased), ShadowToast.getTextOfLatestToast());
        assertTrue(BillingClient.getLaunchedSkus().isEmpty());
    }

    private static MainActivity launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible; idling afterwards
        // runs the work posted to the main looper during those steps.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the store through the drawer's entry and lays out its list. */
    private static RecyclerView openStore(MainActivity activity) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_store, 0);
        idle();
        RecyclerView list = activity.findViewById(R.id.rv_sku_list);
        // An exact 1080 by 1920 measure and layout makes the RecyclerView create child views for
        // its rows, which getChildAt relies on.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
