/*
 * Holds one settings row: a title, a content line, an integer value that identifies the setting,
 * and whether the row is enabled. Only enabled can change after construction.
 */
package com.dortevia.autoclicker.data.setting;

import com.dortevia.autoclicker.ListItem;

public class SettingItem implements ListItem {

    private String title;
    private String content;
    private int value;
    private boolean enabled;

    public SettingItem() {
        // Placeholder defaults: both texts are "NODEF", value is -1 and enabled is false.
        this("NODEF", "NODEF", -1, false);
    }

    public SettingItem(String title, String content, int value, boolean enabled) {
        this.title = title;
        this.content = content;
        this.value = value;
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getContent() {
        return content;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Debug text only; the labels are fixed and value appears under "StatusInfo".
        return "Title(" + getTitle() + ") Content (" + getContent() + ") StatusInfo (" + getValue() + " ) Status ("+isEnabled()+")";
    }
}
