/*
 * Creates, shows and removes the floating bar, switches its running or stopped look, and opens one
 * settings window at a time over other apps. createSky must run before the show, hide and state
 * methods, which use the bar without a null check; removeSky clears it again. The two settings
 * forms fill their fields from the item, and their save buttons hand the edited item back to the
 * service and close the window.
 */
package com.dortevia.autoclicker.skybar;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.service.MainService;

import java.util.List;

/**
 * Owns the floating bar and the service's settings windows. Each settings window is a plain
 * overlay that takes key focus, so its fields can be typed into.
 */
public class SkyController {

    private final Context context;
    private SkyView skyView;
    private SkyWindow settingsWindow;

    public SkyController(Context context) {
        this.context = context;
    }

    public void createSky(Service service, boolean refresh) {
        // Replaces the reference without removing an earlier bar; removeSky is the only place that
        // takes one off.
        skyView = (SkyView) LayoutInflater.from(context).inflate(R.layout.sky_view, null);
        skyView.addToWindow(service, refresh);
    }

    public void showSky() {
        skyView.show();
    }

    public void hideSky() {
        skyView.hide();
    }

    public void removeSky() {
        // The settings window goes first, so no form stays open once the bar is gone.
        removeSettingsWindow();
        if (skyView != null) {
            skyView.removeFromWindow();
            skyView = null;
        }
    }

    public void clickTaskDone() {
        // Shows the same stopped look as setServiceRunning(false).
        skyView.showStopped();
    }

    public void setServiceRunning(boolean running) {
        if (running) {
            skyView.showRunning();
        } else {
            skyView.showStopped();
        }
    }

    /**
     * Saves a copy of the item with the edited values under the typed name. The type radio
     * buttons are in the order of the stop rule: 0 never, 1 after timeData seconds, 2 after
     * cycleData cycles. packageName is the foreground app's package, kept with the copy.
     */
    public void showSettings(final MainService service, final Item item, List<String> itemNames, final String packageName, boolean timerEnabled) {
        final View view = openSettingsWindow(R.layout.sky_settings_view);
        final AutoCompleteTextView name = view.findViewById(R.id.et_sky_name);
        final RadioGroup type = view.findViewById(R.id.rg_sky_type);
        final CheckBox parallel = view.findViewById(R.id.cb_sky_parallel);
        // Offers the saved item names as completions while typing.
        name.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, itemNames));
        name.setText(item.getName());
        // The radio button's index equals the item's type, so type 2 checks the third button.
        type.check(type.getChildAt(item.getType()).getId());
        ((EditText) view.findViewById(R.id.et_sky_time_data)).setText(String.valueOf(item.getTimeData()));
        ((EditText) view.findViewById(R.id.et_sky_cycle_data)).setText(String.valueOf(item.getCycleData()));
        ((EditText) view.findViewById(R.id.et_sky_interval)).setText(String.valueOf(item.getInterval()));
        ((EditText) view.findViewById(R.id.et_sky_cycle)).setText(String.valueOf(item.getCycle()));
        ((EditText) view.findViewById(R.id.et_sky_swipe_duration)).setText(String.valueOf(item.getSwipeDuration()));
        parallel.setChecked(item.isParallel());
        // Hidden when the timer is off, but its state is still read on save. It then keeps the
        // item's value, since it was set from the item above.
        parallel.setVisibility(timerEnabled ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.btn_sky_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newName = name.getText().toString().trim();
                // An empty or blank name saves nothing and leaves the window open.
                if (newName.isEmpty()) {
                    return;
                }
                // The type is the checked button's index among the group's children, the reverse
                // of the check above. Rotation and targets carry over unchanged, and a null
                // package keeps the item's own.
                Item newItem = new Item(newName, type.indexOfChild(type.findViewById(type.getCheckedRadioButtonId())),
                        readInt(view, R.id.et_sky_time_data, item.getTimeData()),
                        readInt(view, R.id.et_sky_cycle_data, item.getCycleData()),
                        readInt(view, R.id.et_sky_interval, item.getInterval()),
                        readInt(view, R.id.et_sky_cycle, item.getCycle()),
                        readInt(view, R.id.et_sky_swipe_duration, item.getSwipeDuration()),
                        parallel.isChecked(), item.getRotation(), item.getTargets(),
                        packageName != null ? packageName : item.getPackageName(), true);
                service.saveCurrentSettings(newItem);
                removeSettingsWindow();
                // Hiding and showing again makes the bar take the saved item as its profile.
                hideSky();
                showSky();
            }
        });
        view.findViewById(R.id.btn_sky_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSettingsWindow();
            }
        });
    }

    /**
     * Edits a target's timer tag: its own interval in ms, used after its tap instead of the
     * item's interval; empty clears it. selectedTarget is the target's entry in the item's
     * targets ("x,y[,endX,endY][,tag]"), which is replaced with the new tag.
     */
    public void showTargetSettings(final MainService service, final Item item, final String selectedTarget, final SkyWindow window) {
        // The field starts from the window's own tag, not from the entry string.
        View view = openSettingsWindow(R.layout.sky_target_settings_view);
        final EditText tag = view.findViewById(R.id.et_sky_target_tag);
        tag.setText(window.getTag());

        view.findViewById(R.id.btn_sky_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newTag = tag.getText().toString().trim();
                // The window's tag is set before the entry is rebuilt, so the form shows the new
                // tag next time even if no entry matches.
                window.setTag(newTag);
                // An odd number of fields means the entry ends with its old tag.
                String entry = selectedTarget.split(",").length % 2 == 1
                        ? selectedTarget.substring(0, selectedTarget.lastIndexOf(',')) : selectedTarget;
                // Example: "100,200,300" has three fields, so "300" is dropped and tag "500" gives
                // "100,200,500". A swipe "1,2,3,4" keeps all four fields and gains ",500". An
                // empty tag leaves "100,200".
                if (!newTag.isEmpty()) {
                    entry += "," + newTag;
                }
                String[] entries = item.getTargets().split(":");
                for (int i = 0; i < entries.length; i++) {
                    // Only the first entry equal to the old string is replaced. If none matches,
                    // the targets are saved unchanged.
                    if (entries[i].equals(selectedTarget)) {
                        entries[i] = entry;
                        break;
                    }
                }
                item.setTargets(TextUtils.join(":", entries));
                // The item is changed in place, so the caller's copy holds the new targets as
                // well.
                service.saveCurrentTargetSetting(item);
                removeSettingsWindow();
            }
        });
        view.findViewById(R.id.btn_sky_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSettingsWindow();
            }
        });
    }

    private View openSettingsWindow(int layoutId) {
        // Closing the previous form first keeps at most one settings window open.
        removeSettingsWindow();
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        settingsWindow = new SkyWindow(context, "SETTINGS");
        // Clearing FLAG_NOT_FOCUSABLE lets this window take key focus, so its fields can receive
        // typing. Other SkyWindows keep the flag, because setFocusable only changes touchability.
        settingsWindow.getLayoutParams().flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With CENTER gravity, the 0,0 offsets passed below place the form in the middle of the
        // screen.
        settingsWindow.getLayoutParams().gravity = Gravity.CENTER;
        settingsWindow.addViewAt(view, 0, 0, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        return view;
    }

    private void removeSettingsWindow() {
        // Does nothing when no form is open.
        if (settingsWindow != null) {
            settingsWindow.remove();
            settingsWindow = null;
        }
    }

    /**
     * An empty or unreadable field keeps the item's value.
     */
    private static int readInt(View root, int id, int fallback) {
        try {
            // Example: "" or "12a" throws NumberFormatException and returns the fallback, while
            // "-5" parses and is kept.
            return Integer.parseInt(((EditText) root.findViewById(id)).getText().toString());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
