/*
 * Keeps the widget update schedule going across boot and screen on/off events, and does nothing
 * while no widget monster is stored. After boot it starts WidgetUpdateService and registers a
 * receiver instance for screen on/off. Each screen event writes the "screen_on" preference, which
 * WidgetUpdateService reads to skip server requests while the screen is off. Screen-on also starts
 * the service once an update interval has passed, or sets an alarm for the time remaining.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.WidgetMonsterLog;
import com.cyleto.starmon.android.model.WidgetMonster;

import java.util.List;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public class WidgetUpdateReceiver extends BroadcastReceiver {
    private static final String TAG = "WidgetUpdateReceiver";

    /** The application context the screen on/off receiver is registered on. */
    private static Context registeredOn;

    /** Registers the screen on/off receiver on the application context, once for each context. */
    public static synchronized void registerOnce(IntentFilter filter) {
        Context context = BaseApplication.getBaseApplicationContext();
        // Compares by reference, so repeated calls with the same application context register only
        // one receiver instance. The method is synchronized, so concurrent calls from the service
        // thread and this receiver cannot both register.
        if (registeredOn != context) {
            registeredOn = context;
            context.registerReceiver(new WidgetUpdateReceiver(), filter);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.it(TAG, "onReceive(), " + action);

        List<WidgetMonster> widgetMonsters = WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonsters();
        // A null or empty list means no widgets exist, so no service, alarm or preference work is
        // done.
        if (widgetMonsters == null || widgetMonsters.size() == 0) {
            Logger.it(TAG, "onReceive(), No have widgets");
            return;
        }

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            Intent serviceIntent = new Intent();
            serviceIntent.setClass(BaseApplication.getBaseApplicationContext(), WidgetUpdateService.class);
            BaseApplication.getBaseApplicationContext().startService(serviceIntent);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerOnce(intentFilter);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            BaseSharedPreference.getInstance().putBoolean("screen_on", true).commit();

            long lastUpdatedTime = BaseSharedPreference.getInstance().getLong(StringKeySet.last_updated_time, 0);
            // A missing time reads as 0, which makes diff roughly the current epoch millis, so the
            // service starts. With a 30-minute interval, diff 1800001 starts the service, while
            // diff 600000 sets an alarm 1200000 ms ahead.
            long diff = Math.abs(System.currentTimeMillis() - lastUpdatedTime);

            if (diff > WidgetUpdateService.WIDGET_UPDATE_INTERVAL) {
                Logger.it(TAG, "onReceive(), " + action + ", service start");
                Intent serviceIntent = new Intent();
                serviceIntent.setClass(BaseApplication.getBaseApplicationContext(), WidgetUpdateService.class);
                BaseApplication.getBaseApplicationContext().startService(serviceIntent);
            } else {
                Logger.it(TAG, "onReceive(), " + action + ", register receiver");
                WidgetUpdateService.registerAlarm(System.currentTimeMillis() + WidgetUpdateService.WIDGET_UPDATE_INTERVAL - diff);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            Logger.it(TAG, "onReceive(), " + action + ", change screen on flag");
            // Screen-off only records the flag; a service run that reads it sets an alarm instead
            // of contacting the server.
            BaseSharedPreference.getInstance().putBoolean("screen_on", false).commit();
        }
    }
}
