/*
 * Base for the three widget types: it filters system update callbacks down to the ids owned by the
 * running subclass and passes them to the abstract `onUpdateWidgets`. Each subclass builds its
 * layout and calls the static `onUpdate`, which loads the widget's monster record, or a ghost
 * placeholder if none exists. That method then sets the animation frames, a need icon, the title
 * and the tap target, and pushes the views. Deleting widgets removes their database rows and their
 * entries in the `MonsterManager` widget cache. `getAllAppWidgetIds` gathers ids across all three
 * providers.
 */
package com.cyleto.starmon.android.app.appwidget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.WidgetMonsterLog;
import com.cyleto.starmon.android.model.WidgetMonster;
import com.cyleto.starmon.android.model.common.MonsterStatus;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

public abstract class StarMonWidgetProvider extends AppWidgetProvider {

    private static final String TAG = "StarMonWidgetProvider";

    /**
     * Each subclass draws its own layout for the given ids. The base calls this only with ids
     * whose provider class is that subclass, or with the single id whose options changed.
     */
    public abstract void onUpdateWidgets(final Context context, final AppWidgetManager appWidgetManager, final List<Integer> processableAppWidgetIds);

    /**
     * 登録されている全てのappWidgetIdsを取得します.
     *
     * @return 全てのappWidgetIds
     */
    public static int[] getAllAppWidgetIds() {
        // Ids are collected in a fixed order: 2x2 without background, then 2x2 with background,
        // then 4x4. Lookup is by class name, so these three providers are the only ones included.
        List<Integer> list = new ArrayList<Integer>();
        final AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(BaseApplication.getBaseApplicationContext());
        // 枠のみ
        final int[] noBackground2x2Ids = appWidgetManager.getAppWidgetIds(new ComponentName(BaseApplication.getBaseApplicationContext(), StarMon2x2NoBGWidgetProvider.class.getName()));
        for (int i: noBackground2x2Ids) {
            list.add(i);
        }
        // 枠あり
        final int[] background2x2Ids = appWidgetManager.getAppWidgetIds(new ComponentName(BaseApplication.getBaseApplicationContext(), StarMon2x2BGWidgetProvider.class.getName()));
        for (int i: background2x2Ids) {
            list.add(i);
        }
        // 枠あり 4x4
        final int[] background4x4Ids = appWidgetManager.getAppWidgetIds(new ComponentName(BaseApplication.getBaseApplicationContext(), StarMon4x4BGWidgetProvider.class.getName()));
        for (int i: background4x4Ids) {
            list.add(i);
        }

        // When no widgets exist, the result is an empty array rather than null. Otherwise the list
        // is copied, unboxing each id.
        int[] appWidgetIds = null;
        if (list.size() == 0) {
            appWidgetIds = new int[0];
        } else {
            appWidgetIds = new int[list.size()];
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                appWidgetIds[i] = list.get(i);
            }
        }

        return appWidgetIds;
    }

    /**
     * Builds the tap action that opens `MonsterDetailActivity` for this widget's monster. The
     * monster goes under `StringKeySet.userMonster`, and `startWidget` is set to true.
     */
    public static PendingIntent getClickIntent(final Context context, final WidgetMonster widgetMonster) {

        final Bundle bundle = new Bundle();
        bundle.putSerializable(StringKeySet.userMonster, widgetMonster);
        bundle.putBoolean("startWidget", true);
        Intent intent = new Intent(context, MonsterDetailActivity.class);
        intent.putExtras(bundle);
        // `FLAG_ACTIVITY_NEW_TASK` is required when starting an activity from a non-activity
        // context such as a widget.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The widget id is used as the request code, so each widget gets its own `PendingIntent`.
        // Extras do not make intents distinct, so with a shared code `FLAG_UPDATE_CURRENT` would
        // overwrite one widget's monster with another's.
        return PendingIntent.getActivity(context, widgetMonster.getAppWidgetId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Viewを更新します.
     *
     * @param appWidgetManager
     * @param rv
     * @param appWidgetId
     */
    public static void onUpdate(final AppWidgetManager appWidgetManager, final RemoteViews rv, final int appWidgetId) {

        WidgetMonster widgetMonster = WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonsterByWidgetId(appWidgetId);
        int[] bitmaps;

        // A widget with no stored record shows a placeholder ghost at level 0 under the localized
        // ghost name. It is not saved here, so the record is looked up again on every update.
        if (widgetMonster == null) {
            widgetMonster = new WidgetMonster();
            widgetMonster.setAppWidgetId(appWidgetId);
            widgetMonster.setMonsterName(BaseApplication.getBaseApplicationContext().getString(R.string.ghost));
            bitmaps = MonsterManager.getManager().getResources("GHOST", 0);
        } else {
            bitmaps = MonsterManager.getManager().getResources(widgetMonster.getMonsterId(), widgetMonster.getLevel());
        }

        // Viewを表示に設定
        rv.setViewVisibility(R.id.appwidget_starmonster_body_1, View.VISIBLE);
        rv.setViewVisibility(R.id.appwidget_starmonster_body_2, View.VISIBLE);
        rv.setViewVisibility(R.id.appwidget_starmonster_body_3, View.VISIBLE);
        rv.setViewVisibility(R.id.appwidget_starmonster_body_4, View.VISIBLE);
        rv.setViewVisibility(R.id.appwidget_starmonster_body_5, View.VISIBLE);

        // ViewFlipperに必要な物
        rv.setImageViewResource(R.id.appwidget_starmonster_body_1, bitmaps[0]);
        rv.setImageViewResource(R.id.appwidget_starmonster_body_2, bitmaps[1]);
        rv.setImageViewResource(R.id.appwidget_starmonster_body_3, bitmaps[0]);
        rv.setImageViewResource(R.id.appwidget_starmonster_body_4, bitmaps[1]);
        rv.setImageViewResource(R.id.appwidget_starmonster_body_5, bitmaps[0]);

        // アイコンに必要な物
        int iconId = R.drawable.bg_blank;
        // A null status is treated as `NONE`. Statuses other than the three needs keep the blank
        // icon.
        MonsterStatus monsterStatus = widgetMonster.getStatus();
        if (monsterStatus == null) {
            monsterStatus = MonsterStatus.NONE;
        }
        switch (monsterStatus) {
            case NEED_POWDERING:
                iconId = R.drawable.img_need_powder;
                break;
            case NEED_FEEDING:
                iconId = R.drawable.img_need_feed;
                break;
            case NEED_PLAYING:
                iconId = R.drawable.img_need_play;
                break;
        }

        //
        // アイコンを表示するViewを切り替え
        //
        if (monsterStatus == MonsterStatus.NONE) {
            // 要求なし
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_right, 0);
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_left, 0);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_left, View.INVISIBLE);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_right, View.INVISIBLE);
        } else if (monsterStatus == MonsterStatus.NEED_PLAYING) {
            // 遊ぶの要求は右に表示
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_left, 0);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_left, View.INVISIBLE);
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_right, iconId);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_right, View.VISIBLE);
        } else {
            // その他は左に表示
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_left, iconId);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_left, View.VISIBLE);
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_right, 0);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_right, View.INVISIBLE);
        }

        // レベルがMAXな場合はアイコンを非表示に
        if (widgetMonster.getLevel() >= 10) {
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_left, 0);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_left, View.INVISIBLE);
            rv.setImageViewResource(R.id.appwidget_starmonster_icon_right, 0);
            rv.setViewVisibility(R.id.appwidget_starmonster_icon_right, View.INVISIBLE);
        }

        // タイトルに必要な物
        rv.setViewVisibility(R.id.appwidget_starmonster_title, View.VISIBLE);
        // Unnamed monsters show the text from `getEmptyName` instead of a monster name.
        rv.setTextViewText(R.id.appwidget_starmonster_title, widgetMonster.isNamedMonster() ? widgetMonster.getMonsterName() : widgetMonster.getEmptyName());

        // クリック時のインテントを設定
        rv.setOnClickPendingIntent(R.id.appwidget_viewflipper, getClickIntent(BaseApplication.getBaseApplicationContext(), widgetMonster));

        // View更新
        appWidgetManager.updateAppWidget(widgetMonster.getAppWidgetId(), rv);
    }

    /**
     * Called when a widget's options change, such as after a resize; this callback exists from API
     * 16. It redraws only that one widget through the subclass.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        final List<Integer> list = new ArrayList<Integer>(1);
        list.add(Integer.valueOf(appWidgetId));
        onUpdateWidgets(context, appWidgetManager, list);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgets) {
        super.onDeleted(context, appWidgets);

        // Rows are removed in one call before the cache loop. The count is used only in the log
        // below.
        final int effectedRows = WidgetMonsterLog.WidgetMonsterLogDAO.deleteWidgetMonstersByIds(appWidgets);

        // One removal tracking event is sent per deleted id, tagged with the concrete subclass
        // name. The same id is then evicted from the in-memory widget map.
        for (int i : appWidgets) {
            TrackingDelegator.sendEventRemoveWidget(getClass().getName());
            // キャッシュから削除
            MonsterManager.getManager().getWidgetMap().remove(i);
        }

        if (appWidgets.length > 0) {
            // A mismatch, such as 2 ids requested but 1 row deleted, is only logged; nothing is
            // retried.
            if (effectedRows == appWidgets.length) {
                Logger.dt(TAG, "deleted " + effectedRows + " widgets");
            } else {
                Logger.dt(TAG, "deleted " + effectedRows + " widgets, but request count is " + appWidgets.length);
            }
        }

    }

    @Override
    public void onDisabled(final Context context) {
        super.onDisabled(context);
        Logger.dt(TAG, "onDisabled");
    }

    @Override
    public void onEnabled(final Context context) {
        super.onEnabled(context);
        Logger.dt(TAG, "onEnabled");
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The parent dispatches system broadcasts to `onUpdate`, `onDeleted` and the other
        // callbacks here, so it must be called.
        super.onReceive(context, intent);
        Logger.dt(TAG, "onReceive");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.dt(TAG, "onUpdate");

        final List<Integer> processableAppWidgetIds = new ArrayList<Integer>();
        for (final int appWidgetId: appWidgetIds) {
            // Keeps only ids whose registered provider class is exactly this subclass, so each
            // subclass draws just its own layout. For example, a 4x4 id reaching
            // `StarMon2x2BGWidgetProvider` is skipped.
            final String mine = appWidgetManager.getAppWidgetInfo(appWidgetId).provider.getClassName();
            if (getClass().getName().equals(mine)) {
                processableAppWidgetIds.add(appWidgetId);
            }
        }

        // If no ids belong to this subclass, `onUpdateWidgets` is not called at all.
        if (processableAppWidgetIds.size() > 0) {
            onUpdateWidgets(context, appWidgetManager, processableAppWidgetIds);
        }

    }

}
