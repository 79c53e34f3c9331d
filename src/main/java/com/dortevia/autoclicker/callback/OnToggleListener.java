/*
 * Reports a list item and its newly toggled active state.
 */
package com.dortevia.autoclicker.callback;

import com.dortevia.autoclicker.ListItem;

public interface OnToggleListener {

    void onToggle(ListItem selectedItem, boolean active);
}
