/*
 * Turns start, cancel and status broadcasts into handler messages 0, 2 and 3 for the handler given
 * at construction, and the start message carries the click configuration parcel as its obj.
 */
package com.dortevia.autoclicker.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

public class MainReceiver2 extends BroadcastReceiver {

    private Handler handler;

    public MainReceiver2(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent == null) {
            return;
        }
        String action = intent.getAction();
        if("com.dortevia.autoclicker.START_CLICK".equals(action)) {
            // Any pending message of the same kind is removed first, so at most one start is
            // queued and a burst of broadcasts collapses to the latest configuration.
            handler.removeMessages(0);
            Message message = handler.obtainMessage();
            message.what = 0;
            message.obj = intent.getParcelableExtra("CLICKSET_PARCEL_KEY");
            handler.sendMessage(message);
        } else if("com.dortevia.autoclicker.CANCEL_CLICK".equals(action)) {
            handler.removeMessages(2);
            handler.sendEmptyMessage(2);
        } else if("com.dortevia.autoclicker.STATUS".equals(action)) {
            handler.removeMessages(3);
            handler.sendEmptyMessage(3);
        }
    }

}
