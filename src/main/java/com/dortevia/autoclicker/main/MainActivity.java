/*
 * Hosts the main screen and the drawer. It builds or restores the MainFragment, wires its
 * presenter, billing manager and premium provider, and routes the drawer's items to new screens on
 * the back stack. The "type" intent extra asks the fragment to open a dialog, both at creation and
 * when a new intent arrives. On first run it starts the guide and closes the app if the guide is
 * not finished.
 */
package com.dortevia.autoclicker.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.billing.PremiumState;
import com.dortevia.autoclicker.billing.SelectionState;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.drawer.LicenseFragment;
import com.dortevia.autoclicker.drawer.SettingFragment;
import com.dortevia.autoclicker.guide.GuideActivity;
import com.dortevia.autoclicker.util.ComponentUtils;

public class MainActivity extends AppCompatActivity {

    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_act);

        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle draws the drawer indicator and opens or closes the drawer from the home
        // button.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.st_drawer_open, R.string.st_drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        NavigationView navigationView = findViewById(R.id.nav_view);
        // The drawer closes first and then the chosen item opens. Returning true marks the item as
        // handled.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            openMenu(item.getItemId());
            return true;
        });

        // Recreated with a drawer screen on top, the fragment is found under the key it was saved with.
        mainFragment = savedInstanceState == null ? null
                : (MainFragment) getSupportFragmentManager().getFragment(savedInstanceState, "main");
        // A fresh start, or a saved state without a "main" fragment, creates and adds a new
        // fragment.
        if (mainFragment == null) {
            mainFragment = MainFragment.newInstance();
            ComponentUtils.addFragment(getSupportFragmentManager(), mainFragment, R.id.contentFrame);
        }

        // The presenter and the billing manager are handed over before the fragment's view
        // exists; bindPremiumState needs the selection state set first.
        new TasksPresenterImpl(Repositories.createItemRepository(getApplicationContext()), getString(R.string.item_recent), mainFragment);
        mainFragment.setSelectionState(new SelectionState(this));
        mainFragment.bindPremiumState(new PremiumState(this, mainFragment));

        if (Repositories.createSettingsRepository(getApplicationContext()).isFirstRun()) {
            // Request code 1 is the one onActivityResult checks to close the app.
            startActivityForResult(new Intent(this, GuideActivity.class), 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same "main" key that onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "main", mainFragment);
    }

    /**
     * The fragment is attached by now, so a dialog asked for by the "type" extra can open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the indicator to the drawer's restored open or closed state.
        drawerToggle.syncState();
        openRequestedDialog(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent() later returns this intent and not the first one.
        setIntent(intent);
        openRequestedDialog(intent);
    }

    /**
     * Leaving the first-run guide without finishing it leaves the app.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode != RESULT_OK) finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the item first, so the home button opens the drawer instead of going up.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Back leaves an opened drawer screen; on the main screen it asks before exiting.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // Drawer screens are added to the back stack, so a non-zero count means one is showing
            // and back pops it.
            super.onBackPressed();
        } else {
            // The value 10 is passed on as the request to the fragment.
            mainFragment.onOpenRequested(10);
        }
    }

    /**
     * Called by the drawer screens: the screen title and whether the drawer can be opened.
     */
    public void onScreenChanged(String title, boolean drawerEnabled) {
        setTitle(title);
        // Drawer screens pass false, which swaps the indicator for a plain up arrow. Passing true
        // brings the indicator back.
        drawerToggle.setDrawerIndicatorEnabled(drawerEnabled);
        getSupportActionBar().setDisplayHomeAsUpEnabled(drawerEnabled);
    }

    /**
     * Called by RewardedAdManager once a reward is granted. The flags it wrote are read by
     * MainService, so the main screen has nothing to change.
     */
    public void disableTasksFragment() {
    }

    private void openRequestedDialog(Intent intent) {
        // A missing extra gives 0, which opens nothing.
        int type = intent.getIntExtra("type", 0);
        if (type != 0) {
            mainFragment.onOpenRequested(type);
        }
    }

    private void openMenu(int itemId) {
        if (itemId == R.id.nav_guide) {
            startActivity(new Intent(this, GuideActivity.class).putExtra("frommenu", true));
        } else if (itemId == R.id.nav_settings) {
            showFragment(SettingFragment.newInstance());
        } else if (itemId == R.id.nav_licenses) {
            showFragment(LicenseFragment.newInstance());
        } else if (itemId == R.id.nav_store) {
            // The store is opened by the main fragment, not through showFragment.
            mainFragment.showSubFragment();
        }
    }

    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The four animations are, in order, enter, exit, and the reverse pair played when the
        // back stack pops.
        transaction.setCustomAnimations(
                R.anim.fragment_slide_left_enter,
                R.anim.fragment_slide_left_exit,
                R.anim.fragment_slide_right_enter,
                R.anim.fragment_slide_right_exit);
        transaction.replace(R.id.contentFrame, fragment);
        // With the back stack, a back press restores the replaced screen.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
