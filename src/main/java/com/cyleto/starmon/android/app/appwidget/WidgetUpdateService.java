/*
 * Refreshes widget monsters from the server on a repeating alarm. onStartCommand starts a worker
 * thread unless the static running flag says one is active. run checks the "screen_on" flag and
 * the time since the last update, then either sends all stored tickets in one widget-update
 * request or sets an alarm for later. On success the handler records the time, schedules the next
 * alarm, stores updated monsters and changed tickets, broadcasts an update to every widget id, and
 * stops the service. registerAlarm is also used by the receiver and the setting fragment, and it
 * clears running so the alarm's start can spawn a new thread.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.cyleto.starmon.android.BuildConfig;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.db.WidgetMonsterLog;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.WidgetMonster;
import com.cyleto.starmon.android.model.response.WidgetUpdateResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class WidgetUpdateService extends Service implements Runnable {
    private static final String TAG = "WidgetUpdateService";

    /**
     * While true, further start commands do not spawn a thread. It is set under the class lock in
     * onStartCommand and cleared by registerAlarm and onDestroy.
     */
    private static boolean running;

    /**
     * A fixed request code makes every registerAlarm call address the same PendingIntent, so
     * cancel removes the previously set alarm and at most one is pending.
     */
    public static final int REQUEST_CODE = 1721;

    public static final int WIDGET_UPDATE_INTERVAL = initUpdateInterval();

    // 30 minutes, or 1 minute for alpha and beta builds
    private static int initUpdateInterval() {
        int interval = 1800000;
        switch (BuildConfig.DEPLOY_PHASE) {
            case Alpha:
            case Beta:
                interval = 60000;
                break;

            default:
                break;
        }
        return interval;
    }

    public static void registerAlarm(long runTime) {
        Intent intent = new Intent();
        intent.setClass(BaseApplication.getBaseApplicationContext(), WidgetUpdateService.class);
        // Flags 0 with the same intent and request code match the existing PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(BaseApplication.getBaseApplicationContext(), REQUEST_CODE, intent, 0);

        AlarmManager am = (AlarmManager) BaseApplication.getBaseApplicationContext().getSystemService(ALARM_SERVICE);
        am.cancel(pendingIntent);
        // RTC_WAKEUP takes wall-clock milliseconds and wakes the device, and the alarm starts this
        // service through onStartCommand.
        am.set(AlarmManager.RTC_WAKEUP, runTime, pendingIntent);

        // Cleared so that the start command from this alarm can launch a new worker thread.
        running = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sends a start command to itself; the running check in onStartCommand keeps a second
        // command from starting another thread.
        startService(new Intent(this, WidgetUpdateService.class));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.dt(TAG, "onStartCommand()");

        synchronized (WidgetUpdateService.class) {
            if (!running) {
                running = true;
                new Thread(this).start();
                Logger.dt(TAG, "onStartCommand() - Thread start");
            }
        }
        // START_STICKY has the system recreate the service if it is killed, and the restart runs
        // onStartCommand again.
        return START_STICKY;
    }

    @Override
    public void run() {

        running = true;

        boolean screenOn = BaseSharedPreference.getInstance().getBoolean("screen_on", true);
        // With no stored time, the default is two intervals ago, so a first run counts as overdue.
        // Example with 1800000: now - 3600000 gives diff 3600000, which is over the interval.
        long lastUpdatedTime = BaseSharedPreference.getInstance().getLong(StringKeySet.last_updated_time, System.currentTimeMillis() - WIDGET_UPDATE_INTERVAL * 2);
        long diff = Math.abs(System.currentTimeMillis() - lastUpdatedTime);
        boolean isOverTime = (diff > WIDGET_UPDATE_INTERVAL) ? true : false;

        // With the screen off, no request is made and the next try comes a full interval later;
        // returning here also skips the receiver registration below.
        if (!screenOn) {
            registerAlarm(System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL);
            return;
        }

        if (isOverTime) {
            List<WidgetMonster> widgetMonsters = WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonsters();
            // One ticket is collected per stored widget monster, in stored order, and all are sent
            // in a single request.
            List<String> ticketes = new ArrayList<>(widgetMonsters.size());
            for (WidgetMonster widgetMonster : widgetMonsters) {
                ticketes.add(widgetMonster.getTicket());
            }
            RequestTask task = RequestFactory.widgetUpdate(handler, ticketes);
            RequestQueue.getInstance().execute(task);
        } else {
            // Not yet due: the alarm is set for exactly one interval after the last update, and
            // the service stops until then.
            registerAlarm(System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL - diff);
            stopSelf();
        }

        // Makes sure screen on/off events reach WidgetUpdateReceiver even when the service was
        // started without a boot broadcast.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        WidgetUpdateReceiver.registerOnce(intentFilter);
    }

    /**
     * Handles the widget-update request sent from run. Every outcome ends by setting an alarm for
     * one interval ahead and stopping the service.
     */
    private ResponseHandler<WidgetUpdateResponse> handler = new ResponseHandler<WidgetUpdateResponse>() {
        @Override
        protected void onComplete(WidgetUpdateResponse responseData) {
            // The success time is saved first, so screen-on checks and later runs measure their
            // intervals from this update.
            BaseSharedPreference.getInstance().putLong(StringKeySet.last_updated_time, System.currentTimeMillis()).commit();
            registerAlarm(System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL);

            List<UserMonster> updatedMonsters = responseData.getUpdatedMonsters();
            TrackingDelegator.sendEventWidgetUpdate(updatedMonsters.size());

            for (UserMonster userMonster : updatedMonsters) {

                UserMonsterLog userMonsterLog = new UserMonsterLog();
                userMonsterLog.setUserMonster(userMonster);
                // If update throws, the record is written with createOrUpdate instead; that
                // fallback is not wrapped, so its exception propagates.
                try {
                    userMonsterLog.update();
                } catch (Exception e) {
                    Logger.w(e);
                    userMonsterLog.createOrUpdate();
                }
            }

            List<WidgetMonster> widgetMonsters = WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonsters();
            Map<Long, String> updatedTickets = responseData.getUpdatedTickets();
            for (WidgetMonster widgetMonster : widgetMonsters) {
                // Tickets are keyed by user monster id; a missing or empty ticket keeps the
                // widget's current one.
                String ticket = updatedTickets.get(widgetMonster.getUserMonsterId());
                if (ticket != null && ticket.length() > 0) {
                    widgetMonster.setTicket(ticket);

                    WidgetMonsterLog widgetMonsterLog = new WidgetMonsterLog();
                    widgetMonsterLog.setWidgetMonster(widgetMonster);
                    widgetMonsterLog.update();
                }
            }


            Bundle bundle = new Bundle();
            // Every widget id from StarMonWidgetProvider is redrawn, not only those whose monsters
            // changed.
            bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, StarMonWidgetProvider.getAllAppWidgetIds());
            Intent intent = new Intent();
            intent.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.putExtras(bundle);
            StarMonApplication.getBaseApplicationContext().sendBroadcast(intent);

            stopSelf();
        }

        @Override
        protected void onProcessUnknownError(Exception e) {
            String message = e.getMessage();
            // Reports the URL, the exception message and the request data, then follows the common
            // error path.
            TrackingDelegator.sendEventError(getUrl(), "unknown: " + message + ", " + getRequestData().toString());
            onError();
        }

        @Override
        protected void onProcessError(HttpStatusCodeException httpStatusCodeException) {
            HttpStatus status = httpStatusCodeException.getStatusCode();
            TrackingDelegator.sendEventError(getUrl(), "status: " + status + ", message: " + httpStatusCodeException.getResponseBodyAsString() + ", " + getRequestData().toString());
            onError();
        }

        @Override
        protected void onError() {
            // last_updated_time is left unchanged on failure, so a screen-on after the interval
            // starts the service right away rather than waiting for this alarm.
            registerAlarm(System.currentTimeMillis() + WIDGET_UPDATE_INTERVAL);
            stopSelf();
        }
    };
}
