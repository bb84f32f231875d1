/*
 * Data provider for the monster detail screen. onFetch fills the action-user list from the
 * monster, unless a stored flag asks for a sync and the monster belongs to the current user. In
 * that case it downloads the user's monsters, rewrites the local UserMonsterLog store, swaps in
 * the fresh copy of this monster, fetches again and refreshes the home-screen widgets. The action,
 * update and sell calls each build a request and queue it on the shared RequestQueue with the
 * caller's handler. Collection data is cached after a request, and the match for this monster is
 * kept separately.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.appwidget.StarMonWidgetProvider;
import com.cyleto.starmon.android.app.appwidget.WidgetUpdateService;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.ActionUser;
import com.cyleto.starmon.android.model.MonsterCollection;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.MonsterAction;
import com.cyleto.starmon.android.model.response.MonsterActionResponse;
import com.cyleto.starmon.android.model.response.MonsterCollectionListResponse;
import com.cyleto.starmon.android.model.response.ShopMonsterSellResponse;
import com.cyleto.starmon.android.model.response.UserMonsterListResponse;
import com.cyleto.starmon.android.model.response.UserMonsterUpdateResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

public class MonsterDetailProvider extends BaseDataProvider{

    /**
     * Holds the action users the screen shows; getList returns this same list instance, and
     * onFetch refills it.
     */
    private List<ActionUser> list;

    UserMonster userMonster;
    List<MonsterCollection> monsterCollections;
    /**
     * Cached collection entry whose monster id matches this monster; it stays null until a match
     * is found.
     */
    MonsterCollection monsterCollection;

    public MonsterDetailProvider(BaseActionBarActivity parentActivity, UserMonster userMonster) {
        super(parentActivity);
        this.userMonster = userMonster;
        list = new ArrayList<>();
        monsterCollections = new ArrayList<>();
    }

    /**
     * 一覧を返します。
     *
     * @return 一覧。
     */
    @Override
    public List<ActionUser> getList() {
        return list;
    }

    public UserMonster getUserMonster() {
        return userMonster;
    }

    /**
     * モンスターに対するアクション。
     *
     * @param handler
     * @param user
     * @param action
     * @param word
     */
    public void monsterAction(ResponseHandler<MonsterActionResponse> handler, User user, MonsterAction action, String word) {
        // Uses the userMonster field, while monsterUpdate and shopMonstersSell act on the monster
        // passed to them.
        RequestTask requestTask = RequestFactory.monsterAction(handler, user, userMonster, action, word);
        RequestQueue.getInstance().execute(requestTask);
    }

    /**
     * モンスター更新。
     *
     * @param handler
     * @param userMonster
     */
    public void monsterUpdate(ResponseHandler<UserMonsterUpdateResponse> handler, UserMonster userMonster) {
        RequestTask requestTask = RequestFactory.monsterUpdate(handler, userMonster);
        RequestQueue.getInstance().execute(requestTask);
    }

    /**
     * モンスターのコレクション情報を取得。
     * 取得済みの一覧に該当するものがなければ再取得します。
     *
     * @param listener
     */
    public void monsterCollection(final OnMonsterDetailProviderListener listener) {
        // A cached match is returned at once; otherwise the cached list is scanned. A request is
        // made only when the list is empty or holds no match, and if the response has no match
        // either, the listener is never called.
        if (monsterCollections.size() > 0) {
            if (monsterCollection != null) {
                listener.onReceiveCollection(monsterCollection);
                return;
            }
            for (MonsterCollection collection : monsterCollections) {
                if (collection.getMonsterId().equals(userMonster.getMonsterId())) {
                    monsterCollection = collection;
                    listener.onReceiveCollection(monsterCollection);
                    return;
                }
            }
        }

        // The loading dialog is shown in onStart and dismissed on completion or error, each
        // dismissal guarded by isShowing.
        final LoadingDialog dialog = new LoadingDialog(getParentActivity());
        // Collections are requested for the monster's owner id, passed after the handler, not for
        // the current user.
        RequestTask<Object, MonsterCollectionListResponse> requestTask = RequestFactory.collection(new ResponseHandler<MonsterCollectionListResponse>(getParentActivity()) {
            @Override
            protected void onComplete(MonsterCollectionListResponse response) {
                if (dialog.isShowing()) dialog.dismiss();

                // The response replaces the whole cached list before the scan.
                monsterCollections.clear();
                monsterCollections.addAll(response.getCollections());
                for (MonsterCollection collection : monsterCollections) {
                    if (collection.getMonsterId().equals(userMonster.getMonsterId())) {
                        monsterCollection = collection;
                        listener.onReceiveCollection(monsterCollection);
                        break;
                    }
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (dialog.isShowing()) dialog.dismiss();
            }

            @Override
            protected void onStart() {
                super.onStart();
                dialog.show();
            }
        }, userMonster.getUserId());
        RequestQueue.getInstance().execute(requestTask);
    }

    /**
     * モンスターの売却。
     *
     * @param handler
     * @param userMonster
     */
    public void shopMonstersSell(ResponseHandler<ShopMonsterSellResponse> handler, UserMonster userMonster) {
        RequestTask requestTask = RequestFactory.shopMonstersSell(handler, userMonster);
        RequestQueue.getInstance().execute(requestTask);
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        assert userMonster != null;
        User user = StarMonApplication.getCurrentUser();
        // A sync runs only when the flag is set and the current user owns this monster; another
        // user's monster always uses the action users already in it.
        if (BaseSharedPreference.getInstance().getBoolean("need_action_user_synchronization", false) && user.getUserId().equals(userMonster.getUserId())) {
            executeSynchronizingMonsters(user);
        } else {
            // Clearing before adding keeps repeated fetches from duplicating entries.
            list.clear();
            list.addAll(userMonster.getActionUsers());
            onUpdate();
        }
    }

    public void setUserMonster(UserMonster userMonster) {
        this.userMonster = userMonster;
    }

    /**
     * モンスター一覧の同期。
     */
    private void executeSynchronizingMonsters(User user) {
        final LoadingDialog dialog = new LoadingDialog(getParentActivity());
        RequestTask<Object, UserMonsterListResponse> requestTask =
                RequestFactory.monstersOnly(new ResponseHandler<UserMonsterListResponse>(getParentActivity()) {

                    @Override
                    protected void onComplete(UserMonsterListResponse responseData) {
                        // Cleared only once the sync has succeeded, so a failed one is tried
                        // again; later fetches, including the one below, use the monster's
                        // action users instead of requesting again.
                        BaseSharedPreference.getInstance().putBoolean("need_action_user_synchronization", false).commit();
                        // All stored monsters are deleted and the response is inserted in their
                        // place; if the inserted row count differs from the response size, this is
                        // only logged.
                        UserMonsterLog.UserMonsterLogDAO.executeDeleteUserMonsterLog();
                        List<UserMonster> userMonsters = new ArrayList<>();
                        userMonsters.addAll(responseData.getUserMonsters());

                        int count = UserMonsterLog.UserMonsterLogDAO.executeInsertAllMonsters(userMonsters);
                        if (count != userMonsters.size()) Logger.e("Diff, insert monsters.");

                        for (UserMonster monster : userMonsters) {
                            // Monsters are matched by user monster id. The fresh object replaces
                            // the field and onFetch runs again, now taking the non-sync path
                            // because the flag was just cleared. If nothing matches, onUpdate is
                            // not called from here.
                            if (monster.getUserMonsterId() == userMonster.getUserMonsterId()) {
                                userMonster = monster;
                                onFetch();
                            }
                        }

                        if (dialog != null && dialog.isShowing()) dialog.dismiss();

                        //ウィジェットを更新
                        int[] ids = StarMonWidgetProvider.getAllAppWidgetIds();
                        // The update broadcast covers every widget id of this app and is sent even
                        // when that array is empty.
                        Bundle extras = new Bundle();
                        extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                        Intent sendIntent = new Intent();
                        sendIntent.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
                        sendIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                        sendIntent.putExtras(extras);

                        StarMonApplication.getBaseApplicationContext().sendBroadcast(sendIntent);

                        // 最終更新日時を取得する
                        if (ids.length > 0) {
                            // The widget service is started or scheduled only when at least one
                            // widget exists.
                            long lastUpdatedTime = BaseSharedPreference.getInstance().getLong(StringKeySet.last_updated_time, 0);
                            // Math.abs keeps the gap positive even if the stored time lies in the
                            // future.
                            long diffTime = Math.abs(System.currentTimeMillis() - lastUpdatedTime);

                            // A stored time of zero means no update was ever recorded, so the
                            // service starts now. Otherwise, while the last update is still within
                            // the interval, an alarm is set for when the interval runs out. For
                            // example, with an interval of 60 minutes and a last update 40 minutes
                            // ago, the alarm is due 20 minutes from now.
                            if (lastUpdatedTime == 0 || diffTime > WidgetUpdateService.WIDGET_UPDATE_INTERVAL) {
                                Intent i = new Intent();
                                i.setClass(BaseApplication.getBaseApplicationContext(), WidgetUpdateService.class);
                                BaseApplication.getBaseApplicationContext().startService(i);
                            } else {
                                WidgetUpdateService.registerAlarm(System.currentTimeMillis() + WidgetUpdateService.WIDGET_UPDATE_INTERVAL - diffTime);
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        super.onError();
                        if (dialog != null && dialog.isShowing()) dialog.dismiss();
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        if (dialog != null) dialog.show();
                    }
                }, user);
        RequestQueue.getInstance().execute(requestTask);
    }

    public interface OnMonsterDetailProviderListener {
        void onReceiveCollection(MonsterCollection collection);
    }
}
