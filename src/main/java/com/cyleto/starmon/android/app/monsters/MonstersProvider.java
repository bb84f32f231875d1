/*
 * Loads and holds the monster list and the shown user for MonstersFragment. It picks between the
 * local DB, the in-memory list and a server request based on whose list it is, a 30-second
 * freshness window and a stored sync flag. A server fetch replaces the list, rewrites the DB for
 * the own user or caches the list in MonsterManager for others, then calls onUpdate so the view
 * redraws. The same user object is used for follow and unfollow requests, so those need a
 * completed server fetch first.
 */
package com.cyleto.starmon.android.app.monsters;

import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.command.FriendAddRemoveCommand;
import com.cyleto.starmon.android.model.response.FriendAddResponse;
import com.cyleto.starmon.android.model.response.FriendRemoveResponse;
import com.cyleto.starmon.android.model.response.UserMonsterListResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.util.BaseSharedPreference;

public class MonstersProvider extends BaseDataProvider {

    /**
     * Freshness window in milliseconds; onFetch also uses twice this value, 60 seconds, to force a
     * server reload of the own list.
     */
    private static final long UPDATE_INTERVAL = 30 * 1000;
    /**
     * Zero until the first fetch sets it; onFetch treats zero as "never loaded".
     */
    long lastUpdated;
    List<UserMonster> list = new ArrayList<>();
    String userId;
    User user;
    /**
     * True when the list belongs to another user; it selects the request that also returns that
     * user, and it changes onError's fallback.
     */
    boolean all;

    public MonstersProvider(BaseActionBarActivity parentActivity, String userId) {
        super(parentActivity);
        this.userId = userId;
        this.all = false;
        // A null userId never equals the current id, so it also sets all to true.
        if (!StarMonApplication.getCurrentUser().getUserId().equals(userId)) {
            this.all = true;
        }
    }

    public void addFavorite(ResponseHandler<FriendAddResponse> responseHandler) {
        // Sends the provider's user, which is null until a server fetch completes.
        RequestTask<FriendAddRemoveCommand, FriendAddResponse> requestTask = RequestFactory.addFriend(responseHandler, user);
        RequestQueue.getInstance().execute(requestTask);
    }

    /**
     * Replaces the list with the stored own monsters; it does not set user or lastUpdated.
     */
    public void fetchDB() {
        list.clear();
        list.addAll(UserMonsterLog.UserMonsterLogDAO.getUserMonsters());
        onUpdate();
    }

    /**
     * The loading dialog is shown in onStart and dismissed on completion or on error.
     */
    public void fetchServer() {
        final LoadingDialog dialog = new LoadingDialog(getParentActivity());
        ResponseHandler<UserMonsterListResponse> responseHandler = new ResponseHandler<UserMonsterListResponse>(getParentActivity()) {
            @Override
            protected void onComplete(UserMonsterListResponse responseData) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                list.clear();
                list.addAll(responseData.getUserMonsters());
                // Stamped on every successful fetch, which restarts the freshness window in
                // onFetch.
                lastUpdated = System.currentTimeMillis();
                User me = StarMonApplication.getCurrentUser();
                if (me.getUserId().equals(userId)) {
                    // 1. 내 몬스터 정보로 DB를 갱신함
                    UserMonsterLog.UserMonsterLogDAO.executeDeleteUserMonsterLog();
                    UserMonsterLog.UserMonsterLogDAO.executeInsertAllMonsters(list);
                    user = me;
                    // Cleared only after my monsters were fetched, so a failed sync is tried again.
                    BaseSharedPreference.getInstance().putBoolean("need_action_user_synchronization", false)
                            .commit();
                } else {
                    // 2. 남의 몬스터 정보를 메모리에 저장함
                    MonsterManager.getManager().putMonsters(userId, list);
                }

                if (all) {
                    user = responseData.getUser();
                    // Makes the host activity prepare its options menu again now that the shown
                    // user is known.
                    getParentActivity().supportInvalidateOptionsMenu();
                }
                onUpdate();
            }

            @Override
            public void onError() {
                super.onError();
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Refreshes the view with the previous list contents: my own from the DB, as the
                // shown list already holds the empty and lock slot rows.
                if (all) onUpdate(); else fetchDB();
            }

            @Override
            protected void onStart() {
                super.onStart();
                if (dialog != null) {
                    dialog.show();
                }
            }
        };
        RequestTask<Object, UserMonsterListResponse> requestTask;
        // The own list uses the monsters-only request, while other users use the request that also
        // returns the user.
        if (!all) {
            requestTask = RequestFactory.monstersOnly(responseHandler, userId);
        } else {
            requestTask = RequestFactory.monstersAll(responseHandler, userId);
        }
        RequestQueue.getInstance().execute(requestTask);
    }

    @Override
    public List<UserMonster> getList() {
        return list;
    }

    public User getUser() {
        return user;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public boolean onClear() {
        return false;
    }

    /**
     * On the first call for the own list, lastUpdated is 0, so the old-data branch is taken.
     * Because lastUpdated > 0 fails, data comes from the DB and the stamp is set to now. A forced
     * server reload happens only once more than 60 seconds have passed since then. Between 30 and
     * 60 seconds, the DB is used again. Another user's list goes to the server on the first call
     * and whenever it is 30 seconds or more old.
     */
    @Override
    public void onFetch() {
        User me = StarMonApplication.getCurrentUser();
        if (BaseSharedPreference.getInstance().getBoolean("need_action_user_synchronization", false) && me.getUserId().equals(userId)) {
            // 동기화가 필요한 경우 강제로 서버 업데이트를 한다.
            fetchServer();
        } else {
            // 1. 정해진 시간 네트워크 연산을 하지 않았다면 DB요청을 때리던, 메모리 값을 던져주던
            long now = System.currentTimeMillis();
            if (now - lastUpdated < UPDATE_INTERVAL) {
                if (me.getUserId().equals(userId)) {
                    // 1. 내 유저정보일 경우 DB정보를 돌려줌
                    fetchDB();
                } else {
                    // 2. 남의 유저정보일 경우 메모리로 돌려줌
                    if (!MonsterManager.getManager().hasMonsters(userId)) {
                        if (list != null && list.size() > 0) {
                            MonsterManager.getManager().putMonsters(userId, list);
                        }
                    }
                    // Redisplays the list already in memory; MonsterManager is only written here,
                    // never read.
                    onUpdate();
                }
            } else {
                if (me.getUserId().equals(userId)) {
                    if ((lastUpdated > 0) && (now - lastUpdated > (UPDATE_INTERVAL * 2))) {
                        // 2. 만약 정해진 시간보다 더 오래되었다면 강제로 서버 업데이트를 절대값으로 줌 (최신값)
                        fetchServer();
                    } else {
                        // 1. 내 유저정보일 경우 DB정보를 돌려줌
                        fetchDB();
                        if (lastUpdated == 0) {
                            lastUpdated = System.currentTimeMillis();
                        }
                    }
                } else {
                    // 2. 남의 유저정보일 경우 서버 업데이트 (정해진 시간보다 오래되었다면, 최신값)
                    fetchServer();
                }
            }
        }
    }

    public void removeFavorite(ResponseHandler<FriendRemoveResponse> responseHandler) {
        RequestTask<FriendAddRemoveCommand, FriendRemoveResponse> requestTask = RequestFactory.removeFriend(responseHandler, user);
        RequestQueue.getInstance().execute(requestTask);
    }

    /**
     * Overrides the constructor's choice, which changes the request used and whether the shown
     * user is taken from the response.
     */
    public void setAll(boolean all) {
        this.all = all;
    }

}
