/*
 * Shows a monster's detail fragment for three kinds of launch: from the app, from a home-screen
 * widget or from a notification, told apart by boolean extras. onCreate and onNewIntent both pass
 * the intent's extras to onProcessBundle. For widget and notification launches, onProcessBundle
 * reloads the monster from the local UserMonsterLog store by its id and puts that copy into the
 * fragment's arguments. When a widget's monster is no longer stored, a non-cancelable alert asks
 * that widget to refresh and then closes the screen. Up navigation opens MainActivity and then
 * MonstersActivity for the monster's owner.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.WidgetMonster;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

/**
 * モンスターの詳細画面。<br>
 *
 * Widgetや通知から起動される場合があるため注意。
 *
 */
public class MonsterDetailActivity extends StarMonActivity {

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    public static final int REQUEST_CODE = 1711;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_common);

        // The home arrow enabled here is handled in onOptionsItemSelected as up navigation.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        onProcessBundle(getIntent().getExtras());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // The stored intent has to be replaced because the normal launch path and up navigation
        // read getIntent() rather than the bundle passed in; without this line they would still
        // see the first intent's extras.
        setIntent(intent);
        onProcessBundle(intent.getExtras());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            User user = StarMonApplication.getCurrentUser();
            Bundle bundle = getIntent().getExtras();
            // The monster extra must be present here; its user id decides whose monster list is
            // opened.
            UserMonster userMonster = (UserMonster)bundle.getSerializable(StringKeySet.userMonster);
            bundle = new Bundle();
            bundle.putSerializable(StringKeySet.user, user);
            bundle.putString(StringKeySet.userId, userMonster.getUserId());
            // MainActivity is started first with removeTask(), then MonstersActivity after it.
            // Both get the same bundle, which holds the current user and the owner's user id.
            getDelegator().getIntentUtil(this).removeTask().targetActivity(MainActivity.class).bundle(bundle).show();
            getDelegator().getIntentUtil(this).targetActivity(MonstersActivity.class).bundle(bundle).show();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * 渡されたBundleを処理し、詳細Fragmentを表示します。
     */
    public void onProcessBundle(Bundle bundle) {

        MonsterDetailFragment mdf = new MonsterDetailFragment();
        // Both flags default to false, so an intent without them takes the normal path; if both
        // are set, the widget branch wins.
        boolean openWidget = bundle.getBoolean("startWidget", false);
        boolean startNotification = bundle.getBoolean("startNotification", false);

        // Widgetから起動された場合
        if (openWidget) {
            UserMonster userMonster = (UserMonster)bundle.getSerializable(StringKeySet.userMonster);
            UserMonster dbMonster = UserMonsterLog.UserMonsterLogDAO.getUserMonster(userMonster.getUserMonsterId());
            // The extra from a widget launch must be a WidgetMonster, or this cast throws
            // ClassCastException; the widget id it carries is used for tracking and for the
            // refresh below.
            final WidgetMonster widgetMonster = (WidgetMonster) userMonster;
            TrackingDelegator.sendEventClickWidget(widgetMonster.getAppWidgetId());

            if (dbMonster != null) {
                // The stored copy replaces the intent's monster, so the fragment shows local data
                // rather than what the widget serialized.
                bundle.putSerializable(StringKeySet.userMonster, dbMonster);
                mdf.setArguments(bundle);
                replaceFragment(mdf);
            } else {

                Logger.e(getString(R.string.no_have_monster_data) + "(" + userMonster.getUserMonsterId() + ")");

                // OKでWidgetを更新して画面を閉じる
                new AlertDialog.Builder(this)
                        .setMessage(R.string.no_have_monster_data)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // The refresh is sent only for a nonzero monster id and a
                                    // valid widget id; it is an ACTION_APPWIDGET_UPDATE broadcast
                                    // for that one widget, limited to this app's package.
                                    if ((widgetMonster.getUserMonsterId() != 0) && (widgetMonster.getAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID)) {
                                        int[] ids = new int[]{widgetMonster.getAppWidgetId()};
                                        Bundle b = new Bundle();
                                        b.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                                        Intent sendIntent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                                        sendIntent.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
                                        sendIntent.putExtras(b);
                                        sendBroadcast(sendIntent);
                                    }
                                } catch (Exception e) {
                                    Logger.w(e);
                                } finally {
                                    // finish() sits in finally so the screen closes even if
                                    // building or sending the broadcast throws.
                                    finish();
                                }
                            }
                        })
                        .setCancelable(false)
                        .show();

            }

        } else if (startNotification) {
            UserMonster userMonster = (UserMonster)bundle.getSerializable(StringKeySet.userMonster);
            UserMonster dbMonster = UserMonsterLog.UserMonsterLogDAO.getUserMonster(userMonster.getUserMonsterId());
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Before the detail is shown, this cancels the notification of every stored monster,
            // using each monster id cast to int as the notification id.
            for (UserMonster monster : UserMonsterLog.UserMonsterLogDAO.getUserMonsters()) {
                notificationManager.cancel((int) monster.getUserMonsterId());
            }

            if (dbMonster != null) {
                bundle.putSerializable(StringKeySet.userMonster, dbMonster);
                mdf.setArguments(bundle);
                replaceFragment(mdf);
            } else {
                // Falls back to the launching intent's extras.
                mdf.setArguments(getIntent().getExtras());
                replaceFragment(mdf);
            }
        } else {
            // 通常の起動の場合
            mdf.setArguments(getIntent().getExtras());
            // The arguments just set come from the current intent, which onNewIntent keeps up to
            // date, so the fragment gets the monster exactly as it was passed in.
            replaceFragment(mdf);
        }
    }
}
