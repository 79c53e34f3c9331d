/*
 * Lists SettingItem rows, each with a title, text and checkbox. Ticking a box changes only the
 * in-memory SettingItem; nothing is stored until saveAll writes every item's state to preferences.
 * The preference store is created along with each view holder, so saveAll works only after at
 * least one row has been built.
 */
package com.dortevia.autoclicker.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.data.setting.SettingItem;
import com.dortevia.autoclicker.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingAdapter extends RecyclerView.Adapter<SettingAdapter.SettingViewHolder> {

    /**
     * Empty until setItems, so no rows show and saveAll writes nothing.
     */
    private List<SettingItem> items = new ArrayList<>();
    private Context context;
    private PrefsStore preferenceStore;

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createSettingViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(SettingViewHolder settingViewHolder, int i) {
        bindSetting(settingViewHolder, i);
    }

    public void bindSetting(SettingViewHolder holder, int position) {
        final SettingItem item = items.get(position);
        holder.titleView.setText(item.getTitle());
        holder.contentView.setText(item.getContent());
        // A recycled holder still has the previous item's listener, which setChecked would fire.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The item's own listener is attached only after setChecked, so restoring the shown state
        // writes nothing back into any item.
        holder.checkBox.setChecked(item.isEnabled());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
               // Only the in-memory item changes here; saveAll later copies it to the store.
               item.setEnabled(isChecked);
            }
        });
    }


    public void setItems(List<SettingItem> items) {
        this.items = items;
    }

    public SettingViewHolder createSettingViewHolder(ViewGroup parent, int position) {
        this.context = parent.getContext();
        // Built again for each holder; every call uses the application context, and the last one
        // built is what saveAll writes to.
        preferenceStore = Repositories.createSettingsRepository(context.getApplicationContext());
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_setting_item, parent, false);
        return new SettingViewHolder(listItem);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Each item's key comes from AppUtils.prefKey on its value, so two items with the same value
     * write the same key and the later item in the list wins.
     */
    public void saveAll() {
        for (SettingItem item : items) {
            final String key = AppUtils.prefKey(item.getValue());
            preferenceStore.setBoolean(key, item.isEnabled());
        }
    }


    class SettingViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView contentView;
        public MaterialCheckBox checkBox;

        public SettingViewHolder(View view) {
            super(view);

            titleView = view.findViewById(R.id.tv_setting_item_title);
            contentView = view.findViewById(R.id.tv_setting_item_content);
            checkBox = view.findViewById(R.id.cb_setting_item);
        }

    }
}
