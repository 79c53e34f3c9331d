/*
 * Relays broadcasts into handler messages, so the work runs in the handler's callback instead of
 * in onReceive. Stop and status signals collapse to at most one pending message each, while every
 * package change is queued with its name.
 */
package com.dortevia.autoclicker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * Turns the accessibility service's three broadcasts into MainService's handler messages 1, 4
 * and 5. PACKAGE_NAME carries the foreground app's package as a String in "PACKAGE_NAME_KEY".
 */
public class MainReceiver extends BroadcastReceiver {

    private Handler handler;

    public MainReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent is ignored.
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if("com.dortevia.autoclicker.STOP_CLICK".equals(action)) {
            // Removing a pending copy first means a burst of stops yields a single message.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        } else if("com.dortevia.autoclicker.STATUS_RUNNING".equals(action)) {
            handler.removeMessages(4);
            handler.sendEmptyMessage(4);
        } else if("com.dortevia.autoclicker.PACKAGE_NAME".equals(action)) {
            // The message comes from this handler's pool. These messages are not collapsed, so
            // every change arrives, in the order received.
            Message message = handler.obtainMessage();
            message.what = 5;
            message.obj = intent.getStringExtra("PACKAGE_NAME_KEY");
            handler.sendMessage(message);
        }
    }

}
