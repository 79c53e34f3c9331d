package com.dortevia.autoclicker.ui.dialog;

/**
 * A listener for when a dialog is shown or dismissed.
 */
public interface DialogVisibilityListener {
    /**
     * hook when a dialog is shown or dismissed
     * @param isVisible true  - if a dialog is shown
     *                  false - if the dialog has been dismissed
     */
    void onVisibilityChanged(boolean isVisible);
}
