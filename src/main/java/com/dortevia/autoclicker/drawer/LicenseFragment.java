/*
 * Drawer screen that lists license entries. It loads them once in onCreate into an adapter and
 * attaches that adapter to a RecyclerView each time a view is made. Retaining the instance keeps
 * the adapter and its loaded items across activity recreation. On view creation and on detach it
 * tells MainActivity to switch the title and drawer indicator, which ties this fragment to that
 * host.
 */
package com.dortevia.autoclicker.drawer;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.app.loader.AppLoader;
import com.dortevia.autoclicker.data.license.App;
import com.dortevia.autoclicker.main.MainActivity;

import java.util.List;
import java.util.Objects;

public class LicenseFragment extends Fragment {

    private LicenseAdapter adapter;
    private Context context;

    public static LicenseFragment newInstance() {
        final LicenseFragment fragment = new LicenseFragment();
        // A retained fragment skips onCreate on recreation, so the load runs once and the filled
        // adapter is reused.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // onScreenChanged needs the MainActivity host, and the stored context is that host.
        final View root = inflater.inflate(R.layout.drawer_license_frag, viewGroup, false);
        ((MainActivity) Objects.requireNonNull(context)).onScreenChanged(getString(R.string.st_menu_licenses), false);
        final RecyclerView recyclerView = root.findViewById(R.id.rv_license_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter may still be empty here and fills in when the load callback fires.
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved because onAttach runs before onCreate, which needs it to start the load.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new LicenseAdapter();
        // The callback fills the adapter whether or not a view exists yet. The adapter holds the
        // items until onCreateView attaches it.
        Repositories.createLicenseRepository().loadApps(new AppLoader.AppsCallback() {
            @Override
            public void onLoaded(List<App> apps) {
                adapter.setItems(apps);
                adapter.refresh();
            }
        }, Objects.requireNonNull(context).getApplicationContext());
    }

    @Override
    public void onDetach() {
        ((MainActivity) Objects.requireNonNull(context)).onScreenChanged(getString(R.string.app_name), true);
        // The host's title and drawer are restored first, while context is still set. Clearing it
        // then drops the reference to the old activity.
        context = null;
        super.onDetach();
    }
}
