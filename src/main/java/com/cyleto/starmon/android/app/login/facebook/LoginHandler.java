/*
 * Handles the server's login response as a two-step chain. onProcessComplete logs the elapsed
 * time, stores the user on StarMonApplication, then requests that user's monster list; only when
 * that second request completes does it call the subclass's onComplete with the original login
 * response. The monster list then replaces the local UserMonsterLog table, home-screen widgets are
 * told to update, and the widget update service is started or scheduled. Errors from the monster
 * request are forwarded to this handler's own onError and onProcessUnknownError, so a subclass
 * sees one set of callbacks for both requests.
 */
package com.cyleto.starmon.android.app.login.facebook;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.cyleto.starmon.android.app.appwidget.StarMonWidgetProvider;
import com.cyleto.starmon.android.app.appwidget.WidgetUpdateService;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.response.UserMonsterListResponse;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public abstract class LoginHandler extends ResponseHandler<UserResponse> {
    private static final String TAG = "LoginHandler";

    protected LoginHandler() {
    }

    protected LoginHandler(BaseActionBarActivity actionBarActivity) {
        super(actionBarActivity);
    }

    @Override
    protected void onProcessComplete(final UserResponse userResponse) {
        long loginFinished = System.currentTimeMillis();
        // start comes from ResponseHandler; the difference is the login request time in
        // milliseconds and is used only in the log line.
        long loginDuration = loginFinished - start;
        Logger.it(TAG, String.format("[onComplete]: %s(%s), %dms\n%s", getUrl(), getHttpMethod().name(), loginDuration, userResponse.toString()));

        final User mainUser = userResponse.getUser();
        // Set before the monster request is queued, so the user is stored app-wide even if that
        // request fails.
        StarMonApplication.setUser(mainUser);

        // sync monsters in native
        executeSynchronizingMonsters(userResponse, mainUser);

    }

    private void executeSynchronizingMonsters(final UserResponse userResponse, final User mainUser) {
        ResponseHandler<UserMonsterListResponse> handler = new ResponseHandler<UserMonsterListResponse>(
                getActionBarActivity()) {
            @Override
            protected void onComplete(
                    UserMonsterListResponse userMonsterListResponse) {

                // The subclass callback runs before the local database is rewritten, so the work
                // it starts, such as opening the main screen, does not wait for the insert.
                LoginHandler.this.onComplete(userResponse);

                //native. 몬스터를 DB에 저장함.
                UserMonsterLog.UserMonsterLogDAO.executeDeleteUserMonsterLog();
                // The old rows have just been deleted, so after the insert the table should hold
                // exactly the server's list; a returned count that differs from the list size is
                // only logged, not retried.
                List<UserMonster> userMonsters = new ArrayList<>();
                userMonsters.addAll(userMonsterListResponse.getUserMonsters());
                int result = UserMonsterLog.UserMonsterLogDAO.executeInsertAllMonsters(userMonsters);
                if (result != userMonsters.size())
                    Logger.e("Diff, insert monsters.");

                //업데이트 로직 강제 실행.
                int[] appWidgetIds = StarMonWidgetProvider.getAllAppWidgetIds();
                Bundle appWidgetOption = new Bundle();
                appWidgetOption.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                // An explicit update broadcast limited to this app's package and carrying every
                // widget id, so the widgets refresh right after login.
                Intent update = new Intent();
                update.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
                update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                update.putExtras(appWidgetOption);
                StarMonApplication.getBaseApplicationContext().sendBroadcast(update);

                // With at least one widget, the service runs now if no update time is stored or if
                // the last update was more than WIDGET_UPDATE_INTERVAL ago; otherwise an alarm is
                // set for when the interval runs out. For example, with an interval of 60000 ms
                // and a last update 20000 ms ago, the alarm is set for now plus 40000 ms. Math.abs
                // makes a clock that moved backward count as elapsed time.
                if (appWidgetIds.length > 0) {
                    long lastUpdatedTime = BaseSharedPreference.getInstance().getLong(StringKeySet.last_updated_time, 0L);
                    long timeDiff = Math.abs(System.currentTimeMillis() - lastUpdatedTime);
                    if (lastUpdatedTime == 0L || timeDiff > WidgetUpdateService.WIDGET_UPDATE_INTERVAL) {
                        Intent service = new Intent();
                        service.setClass(BaseApplication.getBaseApplicationContext(), WidgetUpdateService.class);
                        BaseApplication.getBaseApplicationContext().startService(service);
                    } else {
                        WidgetUpdateService.registerAlarm(System.currentTimeMillis() + WidgetUpdateService.WIDGET_UPDATE_INTERVAL - timeDiff);
                    }

                }
            }

            @Override
            public void onError() {
                LoginHandler.this.onError();
            }

            @Override
            protected void onProcessUnknownError(Exception e) {
                LoginHandler.this.onProcessUnknownError(e);
            }

        };

        // Queued on the shared RequestQueue; the handler callbacks above run when it completes.
        RequestTask<Object, UserMonsterListResponse> userMonsterFetchRequest = RequestFactory.monstersOnly(handler, mainUser);
        RequestQueue.getInstance().execute(userMonsterFetchRequest);
    }
}
