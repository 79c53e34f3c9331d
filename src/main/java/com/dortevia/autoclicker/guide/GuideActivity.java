/*
 * Hosts the guide screen. It inflates guide_act, reuses or adds a GuideFragment in
 * guideContentFrame, and wires a new GuidePresenterImpl to it each time the activity is created.
 * The "frommenu" extra decides whether back navigation is allowed and is passed to the fragment.
 */
package com.dortevia.autoclicker.guide;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.util.ComponentUtils;
import com.dortevia.autoclicker.util.DevLog;
import com.dortevia.autoclicker.util.ViewCleaner;

public class GuideActivity extends AppCompatActivity {

    /**
     * Stays false unless the extra is present and true, which blocks the back button on the
     * first-run path.
     */
    private boolean fromMenu = false;

    @Override
    public void onBackPressed() {
        // When the guide was not opened from the menu, back is swallowed, so it can only be left
        // through skip or done.
        if (fromMenu) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_act);

        Bundle data = getIntent().getExtras();
        if (data != null && data.getBoolean("frommenu", false)) {
            fromMenu = true;
        }

        // After recreation the retained fragment is found here and is not added again; it keeps
        // the fromMenu it was created with.
        GuideFragment fragment = (GuideFragment) getSupportFragmentManager().findFragmentById(R.id.guideContentFrame);

        if (fragment == null) {
            fragment = GuideFragment.newInstance(fromMenu);
            ComponentUtils.addFragment(getSupportFragmentManager(), fragment, R.id.guideContentFrame);

            DevLog.logDebug("add fragment to activity done");
        }


        // The presenter's constructor calls setPresenter on the fragment, so no field is needed
        // here. The fragment's onCreateView calls the presenter, so it relies on this having run
        // first.
        new GuidePresenterImpl(Repositories.createGuideRepository(), Repositories.createSettingsRepository(getApplicationContext()), fragment);
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy while the window's view tree is still in place.
        ViewCleaner.clean(getWindow().getDecorView());
        super.onDestroy();
    }

}
