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
import com.dortevia.autoclicker.util.AppFlags;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * As shipped (strictMode false) no ad is loaded and every dialog keeps its ad frames hidden.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOffTest {

    @Test
    public void everyDialogTypeOpensWithAdFramesHiddenAndNoAdLoaded() {
        assertFalse(AppFlags.strictMode);
        Repositories.createSettingsRepository(RuntimeEnvironment.getApplication()).clearFirstRun();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fm = activity.getSupportFragmentManager();
        MainFragment main = (MainFragment) fm.findFragmentById(R.id.contentFrame);

        for (int type = 10; type <= 17; type++) {
            main.onOpenRequested(type);
            idle();
            DialogFragment dialogFragment = (DialogFragment) fm.findFragmentByTag("custom_ad_dialog_fragment");
            Dialog dialog = dialogFragment.getDialog();
            assertTrue("type " + type, dialog.isShowing());
            for (int id : new int[]{R.id.fl_adframe, R.id.fl_adframe_dialog, R.id.screen_wait, R.id.native_ad_container}) {
                View frame = dialog.findViewById(id);
                assertNotNull(frame);
                assertFalse("type " + type, frame.isShown());
            }
            dialogFragment.dismiss();
            idle();
        }
        assertFalse(NativeAdManager.isReady());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
