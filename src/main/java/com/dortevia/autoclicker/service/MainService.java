/*
 * Runs the clicker as a foreground service: it posts an ongoing notification, loads saved items
 * and settings, builds a SkyController floating bar and gives bound clients a ServiceBinder so
 * they can call its public methods directly. onCreate registers a receiver whose messages feed
 * messageHandler. onStartCommand then starts either from an explicit foreground intent or, when
 * the system recreates the service with a null intent, from stored data. loadSettings must run
 * before createSkyBar because it creates the skyBar that createSkyBar uses. The stop intent and
 * stopClicking notify the client and call stopSelf, and onDestroy removes the bar and unregisters
 * the receiver.
 */
package com.dortevia.autoclicker.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dortevia.autoclicker.R;
import com.dortevia.autoclicker.data.ClickConfig;
import com.dortevia.autoclicker.data.Repositories;
import com.dortevia.autoclicker.data.item.Item;
import com.dortevia.autoclicker.data.item.cache.CachedItemRepository;
import com.dortevia.autoclicker.data.item.cache.ItemRepository;
import com.dortevia.autoclicker.data.prefs.PrefsStore;
import com.dortevia.autoclicker.main.MainActivity;
import com.dortevia.autoclicker.skybar.SkyController;
import com.dortevia.autoclicker.skybar.SkyWindow;
import com.dortevia.autoclicker.util.AppFlags;
import com.dortevia.autoclicker.util.AppUtils;
import com.dortevia.autoclicker.util.DevLog;
import com.dortevia.autoclicker.util.IdlingResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainService extends Service {

    /* Service Components */
    private SkyController skyBar;
    /**
     * Created in onCreate with messageHandler and the three actions listed in
     * registerStopReceiver, and released in onDestroy.
     */
    private MainReceiver stopReceiver;

    /* for receive signals */
    private Handler messageHandler;

    /* for interact with MainActivity */
    private final IBinder binder = new ServiceBinder();
    /**
     * Set by registerCallback and cleared by unregisterCallback; every use below checks it for
     * null, so the service keeps working with no client bound.
     */
    private ServiceCallback callback;

    /* Insert Data Components */
    private CachedItemRepository itemRepository;
    /**
     * Created lazily: onStartCommand, loadSettings and stopClicking each build it if it is still
     * null.
     */
    private PrefsStore settings;

    /**
     * Set only from the stop intent's startapp extra; onDestroy reads it to relaunch MainActivity
     * and then resets it.
     */
    private boolean restartApp = false;

    /* Settings Values */
    private int iconSize = 48;
    private int controllerSize = 1;
    private boolean randomEnabled = false;
    private boolean iconColorEnabled = false;
    private boolean hotkeyStartEnabled = false;
    private boolean hotkeyHideEnabled = false;
    private boolean automaticStopEnabled = false;
    private boolean timerEnabled = false;

    private List<String> itemNames; // this gather while startForeground
    /**
     * Last package name delivered in message 5; openItemSettings passes it to the settings view
     * and it can still be null there.
     */
    private String packageName;
    private Item recentItem; // save recent used item
    private Item targetItem; // for overall operation

    /**
     * itemNames and the receiver exist from here on, so onStartCommand can clear the list and
     * messages can arrive before any start intent.
     */
    @Override
    public void onCreate() {
        Log.d("MainService", "onCreate()");
        itemRepository = Repositories.createItemRepository(getApplicationContext());
        itemNames = new ArrayList<>();
        registerStopReceiver();
    }

    /**
     * Three routes: the foreground action starts up from the intent's item, the stop action ends
     * the service, and a null intent, which the system sends when it recreates a START_STICKY
     * service, restores the item named item_recent. Any other action does nothing and only returns
     * START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MainService", "get intent");
        if(intent != null) {
            Log.d("MainService", "onStartCommand called : " + intent.getAction());
            Log.d("MainService", "flags : " + flags + "  START_FLAG_REDELIVERY : 1 " + "startId : " + startId);
            // The redelivery flag is only logged; nothing below depends on it.
            if ((flags & START_FLAG_REDELIVERY) != 0) {
                Log.d("MainService", "crashed restarted");
            }
            if ("com.dortevia.autoclicker.SERVICE_ACTION_FOREGROUND".equals(intent.getAction())) {
                if(settings == null) {
                    settings = Repositories.createSettingsRepository(this);
                }

                /* startForeground */
                startForeground(999, buildNotification(getString(R.string.st_noti_title), getString(R.string.st_noti_content)));
                /* get selected item */
                Item item = intent.getParcelableExtra("ITEM_PARCEL_KEY");
                // An intent without ITEM_PARCEL_KEY leaves targetItem as it was, for example from
                // an earlier start or a bound client.
                if (item != null) {
                    setTargetItem(item);
                }

                if (itemRepository == null) {
                    itemRepository = Repositories.createItemRepository(this.getApplicationContext());
                }

                // Cleared before reloading so a repeated start command does not append each
                // selected name a second time.
                itemNames.clear();

                // loadSettings and createSkyBar below are called as soon as loadItems returns,
                // without waiting for onLoaded, so itemNames may still be filling when the bar
                // appears.
                itemRepository.loadItems(new ItemRepository.ItemsCallback() {

                    @Override
                    public void onUnavailable() {

                    }

                    @Override
                    public void onLoaded(List<Item> items) {
                        if(!IdlingResources.getIdlingResource().isIdleNow()) {
                            IdlingResources.decrementIdle();
                        }
                        // Only selected items contribute names; if onUnavailable is called
                        // instead, itemNames stays empty.
                        for(Item item: items) {
                            if(item.isSelected()) {
                                itemNames.add(item.getName());
                            }
                        }
                    }
                });

                /* load settings */
                loadSettings();
                /* startForeground Done */

                /* Show SkyBar  */
                createSkyBar(false);

            } else if ("com.dortevia.autoclicker.SERVICE_ACTION_STOP".equals(intent.getAction())) {
                // A false or missing startapp extra never clears a request already recorded,
                // because the field is only set to true here.
                boolean restartApp = intent.getBooleanExtra("startapp", false);
                if(restartApp) {
                    this.restartApp = true;
                }

                // In strict mode a pending ads flag stays set; otherwise AppUtils.randomChance(80)
                // decides. The outcome is written back, so once true it stays true through every
                // later stop handled here.
                if (AppFlags.strictMode) {
                    boolean should;

                    if (settings == null) {
                        settings = Repositories.createSettingsRepository(this);
                    }

                    should = settings.needsToShowAds();

                    if (!should) {
                        /* get random number to check ads show */
                        should = AppUtils.randomChance(80);
                    }
                    // else -> already ads should be shown
                    settings.setNeedToShowAds(should);
                }

                // The bound client hears about the stop before stopSelf, while the service and its
                // bar still exist.
                if (callback != null) {
                    callback.onClickingStopped();
                }

                // Once no client is bound, stopSelf leads to onDestroy, which removes the bar,
                // opens MainActivity if restartApp is set and unregisters the receiver.
                stopSelf();
            }
        } else {
            // Recreated after the process was killed: the intent carries no item, so the target is
            // recovered from storage.
            Log.d("MainService", "service killed and restarted");
            /* startForeground */
            startForeground(999, buildNotification(getString(R.string.st_noti_title), getString(R.string.st_noti_content)));

            if (itemRepository == null) {
                itemRepository = Repositories.createItemRepository(this.getApplicationContext());
            }

            itemNames.clear();

            // Unlike the foreground route, loadSettings and createSkyBar run inside onLoaded, so
            // the bar is rebuilt only after items arrive; if onUnavailable is called instead, no
            // bar is created.
            itemRepository.loadItems(new ItemRepository.ItemsCallback() {

                @Override
                public void onUnavailable() {

                }

                @Override
                public void onLoaded(List<Item> items) {
                    if(!IdlingResources.getIdlingResource().isIdleNow()) {
                        IdlingResources.decrementIdle();
                    }
                    // This local hides the field. When several selected items carry the
                    // item_recent name, the last one in list order wins.
                    Item recentItem = null;
                    for(Item item: items) {
                        if(item.isSelected()) {
                            itemNames.add(item.getName());
                            String itemName = item.getName();
                            if(itemName != null && itemName.equals(getString(R.string.item_recent))) {
                                Log.d("MainService", "found recent item and update");
                                recentItem = item;
                            }
                        }
                    }
                    // When one is found, it becomes both the target and the recentItem that
                    // updatePackageName saves.
                    if(recentItem != null) {
                        setTargetItem(recentItem);
                        MainService.this.recentItem = recentItem;
                    }

                    /* load settings */
                    loadSettings();
                    /* startForeground Done */

                    /* Show SkyBar */
                    createSkyBar(true);
                }
            });

            Log.d("MainService", "auto restart Done");
        }
        /* Service will be restarted */
        return START_STICKY;
    }

    /**
     * The tap action sends the stop action with startapp set to this service, so tapping the
     * notification ends the service and onDestroy opens MainActivity.
     */
    private Notification buildNotification(String title, String text) {

        Intent notificationIntent = new Intent(this, MainService.class);
        notificationIntent.setAction("com.dortevia.autoclicker.SERVICE_ACTION_STOP");
        notificationIntent.putExtra("startapp", true);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 0 before making
        // this one, and Android 12 and later require a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentIntent(pendingIntent)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(R.drawable.ic_play_circle_filled_black_24dp)
                        .setOngoing(true)
                        .setAutoCancel(true);

        /* notification channel for oreo */
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Android 8.0 and later do not show a notification without a channel, so the channel is
        // created on every build; creating an existing channel ID again does not change its
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "CHANNEL_DEFAULT";

            mBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // The user-visible name of the channel.
            CharSequence name = "notificatoin";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

            // Configure the notification channel.
            mChannel.enableLights(false);
            mChannel.enableVibration(false);
            // Null sound together with disabled lights, vibration and badge keeps the ongoing
            // notification silent.
            mChannel.setSound(null, null);
            mChannel.setShowBadge(false);

            mNotificationManager.createNotificationChannels(Collections.singletonList(mChannel));
        }

        return mBuilder.build();
    }

    /**
     * skyBar is used without a null check, so loadSettings must have created it first; both
     * onStartCommand routes keep that order.
     */
    private void createSkyBar(boolean refresh) {
        Log.d("MainService", "createSky called");
        this.skyBar.createSky(this, refresh);
    }

    private void registerStopReceiver() {
        Log.d("MainService", "registerAccessReceiver");
        // The Handler is bound to the looper of the thread running onCreate, which for a service
        // is the main thread, so every message below is handled there.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only messages 1, 4 and 5 do anything; any other what value is consumed silently
                // because handleMessage still returns true.
                switch (msg.what) {
                    case 1:
                        if(skyBar != null)
                            skyBar.clickTaskDone();
                        break;
                    case 4:
                        if(skyBar != null)
                            skyBar.setServiceRunning(true);
                        break;
                    case 5:
                        // Message 5 carries the package name as its obj; it is kept for
                        // openItemSettings and also written into the current items.
                        packageName = (String) msg.obj;
                        updatePackageName(packageName);
                        break;
                }
                return true;
            }
        });

        stopReceiver = new MainReceiver(messageHandler);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dortevia.autoclicker.STOP_CLICK");
        filter.addAction("com.dortevia.autoclicker.PACKAGE_NAME");
        filter.addAction("com.dortevia.autoclicker.STATUS_RUNNING");
        // Android 13 and later accept an export flag; RECEIVER_NOT_EXPORTED keeps broadcasts from
        // other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(stopReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(stopReceiver, filter);
        }
    }

    private void unregisterStopReceiver() {
        Log.d("MainService", "unregisterAccessReceiver");
        if(stopReceiver != null) {
            unregisterReceiver(stopReceiver);
        }
    }

    /**
     * Every call removes the previous SkyController's bar and builds a new one. Preference keys come
     * from integer resources through AppUtils.prefKey.
     */
    private void loadSettings() {
        /* set default and settings */
        if(settings == null) {
            settings = Repositories.createSettingsRepository(this);
        }

        Resources resources = getResources();

        timerEnabled = settings.getBoolean(AppUtils.prefKey(resources.getInteger(R.integer.int_pref_setting_timer)));
        randomEnabled = settings.getBoolean(AppUtils.prefKey(resources.getInteger(R.integer.int_pref_setting_random)));
        hotkeyStartEnabled = settings.getBoolean(AppUtils.prefKey(resources.getInteger(R.integer.int_pref_setting_hotkey_start)));
        hotkeyHideEnabled = settings.getBoolean(AppUtils.prefKey(resources.getInteger(R.integer.int_pref_setting_hotkey_hide)));
        iconColorEnabled = settings.getBoolean(AppUtils.prefKey(resources.getInteger(R.integer.int_pref_setting_icon_color)));
        automaticStopEnabled = settings.getBoolean(AppUtils.prefKey(resources.getInteger(R.integer.int_pref_setting_automatic_stop)));
        // The field defaults hold only until this runs.
        controllerSize = settings.getControllerSize();
        iconSize = settings.getTargetSize();

        if (this.skyBar != null) {
            this.skyBar.removeSky();
        }
        // The new controller holds the application context, while createSkyBar later passes the
        // service itself to createSky.
        this.skyBar = new SkyController(this.getApplicationContext());
    }

    @Override
    public IBinder onBind(Intent intent) {
        DevLog.logError("onBind()");
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d("MainService", "onUnbind()");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.d("MainService", "onDestroy()");
        // Passing true also removes the ongoing notification.
        stopForeground(true);

        /* remove skyBar */
        if(skyBar != null) {
            skyBar.removeSky();
            skyBar = null;
        }

        // Starting an activity from a service needs FLAG_ACTIVITY_NEW_TASK because there is no
        // calling activity task; the flag is reset so the launch is not repeated.
        if(restartApp) {
            /* start MainActivity when requested from the notification */
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            restartApp = false;
        }

        // The receiver registered in onCreate is released here; otherwise the system reports it as
        // leaked when the service is destroyed.
        unregisterStopReceiver();
        super.onDestroy();
    }

    /* SkyBar Interact area */
    public void ignoreStateChange(String name, boolean b) {

    }

    /**
     * Both methods act only on an existing bar; with no skyBar they do nothing.
     */
    public void refreshSkyBar() {
        if(this.skyBar != null) {
            this.skyBar.showSky();
        }
    }

    public void pauseSkyBar() {
        if(this.skyBar != null) {
            this.skyBar.hideSky();
        }
    }

    /**
     * Returns the live object, so callers see later package name changes made by
     * updatePackageName.
     */
    public Item getTargetItem() {
        return this.targetItem;
    }

    /* Send Intent Broadcast area */

    public class ServiceBinder extends Binder {
        /**
         * Bound clients reach the service's public methods through this reference.
         */
        public MainService getService() {
            // Return this instance so clients can call public methods
            return MainService.this;
        }
    }

    /**
     * Limited to this app's package, so only its own receivers get the cancel; MainReceiver2 turns
     * it into message 2.
     */
    public void sendCancelBroadcast() {
        Log.d("MainService", "sendCancelBroadcast");
        Intent intent = new Intent();
        intent.setAction("com.dortevia.autoclicker.CANCEL_CLICK");
        intent.setPackage(this.getPackageName());
        sendBroadcast(intent);
    }

    /**
     * The ClickConfig travels as a parcelable under CLICKSET_PARCEL_KEY, which MainReceiver2 reads
     * into message 0's obj.
     */
    public void sendStartBroadcast(ClickConfig config) {
        Log.d("MainService", "sendStartBroadcast");

        Intent intent = new Intent();
        intent.setAction("com.dortevia.autoclicker.START_CLICK");
        intent.setPackage(this.getPackageName());
        intent.putExtra("CLICKSET_PARCEL_KEY", config);
        sendBroadcast(intent);
    }

    public void sendStatusBroadcast() {
        Log.d("MainService", "sendStatusBroadcast");

        Intent intent = new Intent();
        // MainReceiver2 maps this action to message 3.
        intent.setAction("com.dortevia.autoclicker.STATUS");
        sendBroadcast(intent);
    }

    /* done sending Intent area */

    /* callback area */

    public void registerCallback(ServiceCallback callback) {
        // Only one client is held; a second registration replaces the first.
        Log.d("MainService", "callback registered");
        this.callback = callback;
    }

    public void unregisterCallback() {
        // Without this call the field keeps pointing at the old client after it goes away.
        Log.d("MainService", "callback unregistered");
        this.callback = null;
    }

    /* callback area END */

    /* getters */

    public int getControllerSize() {
        return this.controllerSize;
    }

    public int getIconSize() {
        return this.iconSize;
    }

    public boolean isRandomEnabled() {
        return randomEnabled;
    }

    public boolean isHotkeyStartEnabled() {
        return hotkeyStartEnabled;
    }

    public boolean isHotkeyHideEnabled() {
        return hotkeyHideEnabled;
    }

    public boolean isAutomaticStopEnabled() {
        return automaticStopEnabled;
    }

    public boolean isTimerEnabled() {
        return timerEnabled;
    }

    public boolean isIconColorEnabled() {
        return iconColorEnabled;
    }

    /* getter end*/

    /* setter */

    public void setTargetItem(Item item) {
        // Replaces the target in memory without saving; saveCurrentTargetSetting is the call that
        // also stores it.
        this.targetItem = item;
    }

    /* task */

    public void openActivityWithType(int type) {

        // With a client bound, the type is sent through onOpenRequested after the activity is
        // started; without one it goes as the type extra on the launch intent.
        if (callback != null) {
            Intent intent = new Intent(MainService.this, MainActivity.class);

            /* clear previous activity if exist and make new */
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            startActivity(intent);

            callback.onOpenRequested(type);

        } else {

            Intent intent = new Intent(MainService.this, MainActivity.class);

            /* clear previous activity if exist and make new */
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            intent.putExtra("type", type);
            startActivity(intent);
        }
    }

    /**
     * The name is appended without a duplicate check, so saving the same item twice lists its name
     * twice until a later start clears itemNames. The item becomes the recentItem that
     * updatePackageName saves again.
     */
    public void saveRecentSettings(Item newItem) {
        Log.d("MainService", "saveRecentSettings item : " + newItem.getName() + "item.isSelected() : " + newItem.isSelected());
        itemRepository.saveItem(newItem);

        /* after save, add new item name to itemList */
        itemNames.add(newItem.getName());

        this.recentItem = newItem;

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    /**
     * Same steps as saveRecentSettings, except the copy becomes targetItem, whose package name
     * updatePackageName changes only in memory.
     */
    public void saveCurrentSettings(Item copiedItem) {
        Log.d("MainService", "saveCurrentSettings item : " + copiedItem.getName() + "item.isSelected() : " + copiedItem.isSelected());
        itemRepository.saveItem(copiedItem);

        /* after save, add new item name to itemList */
        itemNames.add(copiedItem.getName());

        this.targetItem = copiedItem;
        if (callback != null) {
            callback.onDataChanged();
        }
    }

    /**
     * Saves and replaces the target; itemNames is left unchanged here.
     */
    public void saveCurrentTargetSetting(Item targetItem) {
        itemRepository.saveItem(targetItem);

        this.targetItem = targetItem;

        DevLog.logDebug("saveCurrentTargetSetting done : " + this.targetItem.toString());

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    /**
     * targetItem is replaced only while a bar exists; refreshSkyBar then shows the bar in either
     * case.
     */
    public void openTargetSettings(Item target, String selectedTarget, SkyWindow window) {
        Log.d("MainService", "openTargetSettings");
        if(skyBar != null) {

            this.targetItem = target;

            skyBar.showTargetSettings(this, target, selectedTarget, window);
        }
        refreshSkyBar();
    }

    public void openItemSettings(Item targetItem) {
        Log.d("MainService", "openItemSettings");
        if(skyBar != null) {
            if(callback != null) {
                // When bound, the client's list replaces itemNames, discarding names appended
                // locally. packageName is the last value from message 5.
                itemNames = callback.getItemNames();
            }

            this.targetItem = targetItem;

            // timerEnabled is the value from the last loadSettings call.
            skyBar.showSettings(this, targetItem, itemNames, packageName, timerEnabled);
        }
        refreshSkyBar();
    }

    /**
     * Writes the name into both items but saves only recentItem; the target's change stays in
     * memory until something saves it, such as saveCurrentTargetSetting.
     */
    public void updatePackageName(String packageName) {
        if(targetItem != null) {
            targetItem.setPackageName(packageName);
        }

        if(recentItem != null) {
            recentItem.setPackageName(packageName);
            itemRepository.saveItem(recentItem);
        }

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    /**
     * Same stop sequence as the stop intent in onStartCommand, except restartApp is left alone, so
     * MainActivity opens on destroy only if a notification tap set it earlier.
     */
    public void stopClicking() {

        if (AppFlags.strictMode) {
            boolean should;

            if (settings == null) {
                settings = Repositories.createSettingsRepository(this);
            }

            should = settings.needsToShowAds();

            if (!should) {
                /* get random number to check ads show */
                should = AppUtils.randomChance(80);
            }
            // else -> already ads should be shown
            settings.setNeedToShowAds(should);
        }

        if (callback != null) {
            callback.onClickingStopped();
        }

        stopSelf();
    }
}
