/*
 * Checks that, with ads off, the exit dialog opened from the main screen shows none of its ad
 * frames and that the native ad manager never becomes ready. The first-run flag is cleared so the
 * main screen opens rather than the guide. The test then asks the main fragment to open dialog
 * type 10 and drains the main looper before looking at the dialog.
 */
package com.dortevia.autoclicker.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.main.MainActivity;
import com.dortevia.autoclicker.main.MainFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * As shipped (ads off) no ad is loaded and a dialog keeps its ad frames hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOffTest {

    @Test
    public void exitDialogOpensWithAdFramesHiddenAndNoAdLoaded() {
        Repositories.createSettingsRepository(RuntimeEnvironment.getApplication()).clearFirstRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        ((MainFragment) fm.findFragmentById(R.id.contentFrame)).onOpenRequested(10);
        // The dialog fragment is committed through posted work, so it is found by its tag only
        // after the looper has run.
        idle();

        Dialog dialog = ((DialogFragment) fm.findFragmentByTag("custom_ad_dialog_fragment")).getDialog();
        assertTrue(dialog.isShowing());
        // isShown is false when the view or any parent is hidden, so each frame must exist in the
        // layout yet not appear on screen.
        for (int id : new int[]{R.id.fl_adframe, R.id.fl_adframe_dialog, R.id.screen_wait, R.id.native_ad_container}) {
            View frame = dialog.findViewById(id);
            assertNotNull(frame);
            assertFalse(frame.isShown());
        }
        assertFalse(NativeAdManager.isReady());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
