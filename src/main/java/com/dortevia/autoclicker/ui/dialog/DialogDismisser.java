/*
 * Provides one shared dismisser that closes a dialog only while it is showing, so button handlers
 * can call it without checking the dialog's type or state. Exceptions thrown during dismissal are
 * logged, not rethrown.
 */
package com.dortevia.autoclicker.ui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.dortevia.autoclicker.util.DevLog;

/**
 * A class to dismiss dialogs without caring about which types of dialogs they are.
 */
public class DialogDismisser {
    private static DialogDismisser instance = null;

    private DialogDismisser() {
    }

    /**
     * The instance is created on the first call and reused afterwards.
     */
    public static DialogDismisser getInstance() {
        if (instance == null) {
            instance = new DialogDismisser();
        }
        return instance;
    }

    /**
     * Dismiss a dialog
     * @param dialog Dialog representation
     */
    public void dismissDialog(DialogInterface dialog) {
        // A null dialog is ignored. Each branch checks isShowing before dismissing. A
        // DialogInterface that is not a Dialog falls through every branch and stays open.
        if (dialog == null) {
            return;
        }
        try {
            if (dialog instanceof AlertDialog) {
                if(((AlertDialog) dialog).isShowing()) {
                    dialog.dismiss();
                }
            } else if(dialog instanceof ProgressDialog) {
                if(((ProgressDialog) dialog).isShowing()) {
                    dialog.dismiss();
                }
            } else if(dialog instanceof Dialog) {
                if(((Dialog) dialog).isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            DevLog.logError(e.toString());
        }
    }
}
