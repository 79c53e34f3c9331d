/*
 * Shows the settings screen inside the main activity. Settings load in onCreate and appear through
 * a SettingAdapter; Save writes them and goes back, and Cancel goes back without writing. Order
 * matters: onAttach stores the Context, which onCreate and onCreateView cast to MainActivity or
 * Activity. onCreateView sets the screen title and locks the drawer; onDetach undoes both, calls
 * InterstitialAdManager.maybeShow and drops the Context. The instance is retained, so the adapter
 * and its items outlive a rebuilt view.
 */
package com.dortevia.autoclicker.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.ads.InterstitialAdManager;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.setting.SettingItem;
import com.dortevia.autoclicker.data.setting.source.SettingSource;
import com.dortevia.autoclicker.main.MainActivity;

import java.util.List;
import java.util.Objects;

public class SettingFragment extends Fragment {

    private SettingAdapter adapter;
    private Context context;
    private DrawerLayout drawerLayout;

    public static SettingFragment newInstance() {
        final SettingFragment fragment = new SettingFragment();
        // A retained fragment keeps this object across activity recreation, so onCreate and its
        // settings load run once, while onAttach and onCreateView run again for each new activity.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // Right after inflating, the activity is told that settings are showing, passing false as
        // the second argument; onDetach passes the app name and true to switch back.
        final View root = inflater.inflate(R.layout.drawer_setting_frag, viewGroup, false);
        ((MainActivity) Objects.requireNonNull(context)).onScreenChanged(getString(R.string.st_menu_settings), false);
        final Button saveBtn = root.findViewById(R.id.btn_setting_save);
        final Button cancelBtn = root.findViewById(R.id.btn_setting_cancel);
        final TextView permissionLink = root.findViewById(R.id.tv_setting_link);

        // Swiping the drawer is locked closed while settings are open; onDetach() unlocks it again.
        drawerLayout = ((Activity) context).findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        final RecyclerView recyclerView = root.findViewById(R.id.rv_setting_list);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));
        recyclerView.setAdapter(adapter);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes every item's checkbox state before leaving; Cancel skips this, so its
                // changes never reach the store.
                adapter.saveAll();
                ((Activity) context).onBackPressed();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).onBackPressed();
            }
        });

        // The link view is optional in the layout. Its text is rendered from HTML, but a tap opens
        // the separate st_tip_link_address string rather than a link inside that HTML.
        if (permissionLink != null) {
            permissionLink.setText(Html.fromHtml(context.getString(R.string.st_tip_link), Html.FROM_HTML_MODE_LEGACY));
            permissionLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(R.string.st_tip_link_address)));
                    context.startActivity(browserIntent);
                }
            });
        }

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingAdapter();
        // The adapter exists before loading starts and is the one handed to the list, so whenever
        // this callback runs, updateItems swaps in the items and redraws.
        Repositories.createSettingItemRepository().loadSettings(new SettingSource.Callback() {
            @Override
            public void onSettingsLoaded(List<SettingItem> items) {
                updateItems(items);
            }
        }, Objects.requireNonNull(context).getApplicationContext());
    }

    private void updateItems(List<SettingItem> items) {
        adapter.setItems(items);
        adapter.refresh();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDetach() {
        // Null when onCreateView never ran, in which case there is no lock to undo.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        ((MainActivity) Objects.requireNonNull(context)).onScreenChanged(getString(R.string.app_name), true);
        // Uses the application context, which is taken before the field is cleared below.
        InterstitialAdManager.maybeShow(context.getApplicationContext());
        // Cleared last, after every use above, and before super.onDetach().
        context = null;
        super.onDetach();
    }


}
