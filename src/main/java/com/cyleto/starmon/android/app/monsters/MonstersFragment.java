/*
 * Shows one user's monster slots and handles the actions started from that list: monster detail,
 * shop, play store, chat, friends, collection and follow. The provider loads the list and holds
 * the shown user, and the fragment's onUpdate adds placeholder rows before the base class renders
 * them. Screens opened with request codes report back through onActivityResult, which refetches or
 * patches the list and marks the host activity's result as OK. The userId argument decides whether
 * the list is the current user's own, which changes the menu, the slot rows and where data is
 * reloaded from.
 */
package com.cyleto.starmon.android.app.monsters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonAdRefreshFragment;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.collection.CollectionActivity;
import com.cyleto.starmon.android.app.event.EventActivity;
import com.cyleto.starmon.android.app.friends.FriendsActivity;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.MessageBoxLog;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.MessageBox;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.SlotType;
import com.cyleto.starmon.android.model.response.FriendAddResponse;
import com.cyleto.starmon.android.model.response.FriendRemoveResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.List;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

public class MonstersFragment extends StarMonAdRefreshFragment<MonstersProvider, MonstersView<MonstersProvider>> implements AdapterView.OnItemClickListener, MonstersView.OnMonstersViewListener {

    /**
     * Request code for the play store screen; it differs from the shop and detail codes so
     * onActivityResult can tell the results apart.
     */
    private static final int REQUEST_PLAY_STORE = 3333;
    /**
     * Read from the fragment arguments and compared with the current user's id to pick the
     * own-list or other-user behaviour; it stays null when no arguments are given.
     */
    private String userId;

    /**
     * Handles an OK result from the monster detail screen. The own list is reloaded from the DB.
     * For another user's list, a returned UserMonster replaces the entry with the same
     * userMonsterId in place, and a missing or unmatched extra falls back to a full fetch.
     */
    private void requestResultOk(Intent data) {
        User user = StarMonApplication.getCurrentUser();
        getLayout().setRefreshing(true);
        if (user.getUserId().equals(userId)) {
            getProvider().fetchDB();
        } else {
            if (data == null) {
                getProvider().onFetch();
            } else {
                Bundle bundle = data.getExtras();
                if (bundle != null && bundle.containsKey(StringKeySet.userMonster)) {
                    UserMonster one = (UserMonster) bundle.getSerializable(StringKeySet.userMonster);
                    List<UserMonster> list = getProvider().getList();
                    int index = -1;
                    int size = list.size();
                    for (int i = 0; i < size; i++) {
                        // The loop does not break, so the last matching index wins; for ids [5, 8,
                        // 5] and a returned id 5, index ends at 2.
                        index = list.get(i).getUserMonsterId() == one.getUserMonsterId() ? i : index;
                    }
                    boolean isDataChanged = false;
                    if (index != -1) {
                        // Removing and then adding at the same index keeps the row's position in
                        // the list.
                        list.remove(index);
                        list.add(index, one);
                        isDataChanged = true;
                    }
                    if (isDataChanged) {
                        // Re-renders the patched list without going to the network or the DB.
                        getProvider().onUpdate();
                    } else {
                        getProvider().onFetch();
                    }
                } else {
                    getProvider().onFetch();
                }
            }
        }
    }

    /**
     * After a confirm dialog, stores a MessageBox for the shown user in MessageBoxLog and opens
     * the message detail screen with it.
     */
    private void showChat() {
        final User user = getProvider().getUser();
        if (user == null) {
            // The provider sets its user only when a server fetch completes, so this alert shows
            // until then.
            showAlert(R.string.no_have_user_data);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.to_send_message)
                    .setMessage(R.string.send_message_to)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MessageBox one = new MessageBox();
                            one.setUserId(user.getUserId());
                            one.setName(user.getName());
                            one.setRegId(user.getRegistrationId());
                            one.setProfileImgUrl(user.getProfileImgUrl());
                            MessageBoxLog box = new MessageBoxLog();
                            box.setMessageBox(one);
                            // If createOrUpdate throws, the error is logged and update is tried;
                            // the finally block opens the message screen whether or not the store
                            // succeeded.
                            try {
                                box.createOrUpdate();
                            } catch (Exception e) {
                                Logger.w(e);
                                box.update();
                            } finally {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("messageBox", one);
                                getDelegator().getIntentUtil()
                                        .targetActivity(MessageDetailActivity.class)
                                        .bundle(bundle)
                                        .show();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null);
            builder.show();
        }
    }

    /**
     * Opens the collection of the shown user, falling back to the current user when the provider
     * has not loaded one yet; the own list always uses the current user.
     */
    private void showCollection() {
        User user = StarMonApplication.getCurrentUser();
        if (!user.getUserId().equals(userId)) {
            user = getProvider().getUser();
            if (user == null) {
                user = StarMonApplication.getCurrentUser();
            }
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringKeySet.user, user);
        getDelegator().getIntentUtil().targetActivity(CollectionActivity.class)
                .bundle(bundle)
                .show();
    }

    /**
     * Toggles following: it adds the shown user when the current user's friends do not include
     * them and removes them otherwise. On completion, the friend list from the response replaces
     * the current user's, is stored back, and the view refreshes so the follow state is redrawn.
     */
    private void showFavorite() {
        final User user = StarMonApplication.getCurrentUser();
        User shownUser = getProvider().getUser();
        if (!user.isFriend(new Friend(shownUser))) {
            getProvider().addFavorite(new ResponseHandler<FriendAddResponse>(getActionBarActivity()) {
                @Override
                protected void onComplete(FriendAddResponse responseData) {
                    user.setvFriends(responseData.getvFriends());
                    StarMonApplication.setUser(user);
                    Toast.makeText(BaseApplication.getBaseApplicationContext(), R.string.add_friend, Toast.LENGTH_SHORT).show();
                    getProvider().onUpdate();
                }
            });
        } else {
            getProvider().removeFavorite(new ResponseHandler<FriendRemoveResponse>(getActionBarActivity()) {
                @Override
                protected void onComplete(FriendRemoveResponse responseData) {
                    user.setvFriends(responseData.getvFriends());
                    StarMonApplication.setUser(user);
                    Toast.makeText(BaseApplication.getBaseApplicationContext(), R.string.remove_friend, Toast.LENGTH_SHORT).show();
                    getProvider().onUpdate();
                }
            });
        }
        // Set right after the request is queued, before any response arrives, so the caller sees
        // OK even if the request fails.
        getActivity().setResult(Activity.RESULT_OK);
    }

    /**
     * Unlike showCollection there is no fallback here: a shown user that is not yet loaded gives
     * an alert instead.
     */
    private void showFriends() {
        User user = StarMonApplication.getCurrentUser();
        if (!user.getUserId().equals(userId)) {
            user = getProvider().getUser();
        }
        if (user == null) {
            showAlert(R.string.no_have_user_data);
        } else {
            Bundle bundle = new Bundle();
            bundle.putSerializable(StringKeySet.user, user);
            getDelegator().getIntentUtil().targetActivity(FriendsActivity.class)
                    .bundle(bundle)
                    .show();
        }
    }

    /**
     * Gives "my monsters" for the own list, the shown user's name once the provider has loaded it,
     * and the generic monster list label otherwise.
     */
    @Override
    public String getFragmentTag() {
        final User me = StarMonApplication.getCurrentUser();
        if (userId != null && me.getUserId().equals(userId)) {
            return BaseApplication.getBaseApplicationContext().getString(R.string.my_monsters);
        } else if (getProvider() != null && getProvider().getUser() != null) {
            return getProvider().getUser().getName();
        }
        return BaseApplication.getBaseApplicationContext().getString(R.string.monster_list);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results are handled; each one also sets the host activity's result to OK, so the
        // screen that opened it learns that something changed.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            switch (requestCode) {
                case ShopActivity.REQUEST_MONSTER:
                    // onFetch may serve the DB or the in-memory list instead of the network when
                    // the last server fetch is under 30 seconds old.
                    getProvider().onFetch();
                    break;
                case REQUEST_PLAY_STORE:
                    getProvider().onFetch();
                    break;
                case MonsterDetailActivity.REQUEST_CODE:
                    requestResultOk(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Opens the play store with a request code, so coming back with OK refetches the list.
     */
    @Override
    public void onClickCandyBank() {
        getDelegator().getIntentUtil()
                .targetActivity(PlayStoreActivity.class)
                .requestCode(REQUEST_PLAY_STORE)
                .show();
    }

    @Override
    public void onClickFollow() {
        showFavorite();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the options menu callbacks below to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    protected MonstersView<MonstersProvider> onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MonstersView<>(getActionBarActivity(), container);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears any items already in the menu so only the monsters menu is shown.
        menu.clear();
        inflater.inflate(R.menu.monsters, menu);
    }

    @Override
    protected MonstersProvider onCreateProvider() {
        // The provider keeps the userId it is built with, so userId has to be read from the
        // arguments before this runs.
        return new MonstersProvider(getActionBarActivity(), userId);
    }

    /**
     * Dispatches on the tapped row's slot type. A MONSTER opens its detail only when the app's
     * version code is at least the monster's required version; for example, required 12 with app
     * 11 shows the update alert. An EMPTY slot opens the shop, a LOCK slot shows a dialog leading
     * to EventActivity, and an INVISIBLE row does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        final UserMonster one = getProvider().getList().get(position);
        if (one.getSlotType() == SlotType.MONSTER.value()) {
            int monsterRequestVersion = one.getRequireVersion();
            int appVersion = BaseApplication.getBaseApplicationContext().getVersionCode();
            if (appVersion >= monsterRequestVersion) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(StringKeySet.userMonster, one);
                // Falls back to the current user while the provider has not loaded the shown user.
                bundle.putSerializable(StringKeySet.user,
                        getProvider().getUser() == null ? StarMonApplication.getCurrentUser() : getProvider().getUser()
                );
                getDelegator().getIntentUtil(this)
                        .targetActivity(MonsterDetailActivity.class)
                        .bundle(bundle)
                        .requestCode(MonsterDetailActivity.REQUEST_CODE)
                        .show();
            } else {
                showUpdateAlert("Monster", one.getMonsterId());
            }
            // The tracking event is sent whether the detail screen opened or the update alert was
            // shown.
            TrackingDelegator.sendEventClickMonsterDetail(one);
            return;
        } else if (one.getSlotType() == SlotType.EMPTY.value()) {
            Bundle bundle = new Bundle();
            // The shop gets the request code both as an extra and as the activity request code.
            bundle.putInt(StringKeySet.request_code, ShopActivity.REQUEST_MONSTER);
            getDelegator().getIntentUtil(this)
                    .targetActivity(ShopActivity.class)
                    .bundle(bundle)
                    .requestCode(ShopActivity.REQUEST_MONSTER)
                    .show();
        } else if (one.getSlotType() == SlotType.LOCK.value()) {
            new AlertDialog.Builder(getActivity())
                    .setIcon(R.drawable.btn_actionbar_share_n)
                    .setTitle(R.string.expansion_slot)
                    .setMessage(Html.fromHtml(getString(R.string.expansion_slot_description)))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            getDelegator().getIntentUtil()
                                    .targetActivity(EventActivity.class)
                                    .show();
                        }
                    })
                    .setCancelable(true)
                    .show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_message:
                showChat();
                break;
            case R.id.action_friends:
                showFriends();
                break;
            case R.id.action_collection:
                showCollection();
                break;
            default:
                break;
        }
        // Items handled above still fall through to the super call, and its return value is the
        // result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        final User me = StarMonApplication.getCurrentUser();
        if (menu != null) {
            MenuItem messageItem = menu.findItem(R.id.action_message);
            MenuItem friendsItem = menu.findItem(R.id.action_friends);
            MenuItem collectionItem = menu.findItem(R.id.action_collection);
            // A null userId is treated like the own list here, so the message item is hidden;
            // friends and collection are shown in both cases.
            if (userId == null || userId.equals(me.getUserId())) {
                friendsItem.setVisible(true);
                messageItem.setVisible(false);
                collectionItem.setVisible(true);
            } else {
                messageItem.setVisible(true);
                friendsItem.setVisible(true);
                collectionItem.setVisible(true);
            }
        }
    }

    @Override
    protected void onProcessArguments(Bundle args) {
        super.onProcessArguments(args);
        // With null arguments userId stays null.
        if (args != null) {
            userId = args.getString(StringKeySet.userId);
        }
    }

    /**
     * Adds rows to the provider's list before the base class renders it. For the own list, every
     * loaded row is marked MONSTER, then slotAmount minus the loaded count EMPTY rows are added,
     * then one LOCK row. For example, 6 slots with 4 monsters gives 4 + 2 + 1 = 7 rows. Because
     * these rows go into the provider's own list, that list has to be reloaded before each pass.
     */
    @Override
    public void onUpdate(MonstersProvider monstersProvider) {
        User user = StarMonApplication.getCurrentUser();
        if (user.getUserId().equals(userId)) {
            int slotMax = user.getSlotAmount();
            // Both branches of this conditional give the list size, so slotCurrent is always the
            // number of loaded rows.
            int slotCurrent = user.getMonsterAmount() == monstersProvider.getList().size() ? user.getMonsterAmount() : monstersProvider.getList().size();
            for (UserMonster one : monstersProvider.getList()) {
                one.setSlotType(SlotType.MONSTER.value());
            }
            int slotEmpty = slotMax - slotCurrent;
            // When more monsters are loaded than there are slots, slotEmpty is negative and no
            // EMPTY rows are added.
            for (int i = 0; i < slotEmpty; ++i) {
                UserMonster one = new UserMonster();
                one.setMonsterName(BaseApplication.getBaseApplicationContext().getString(R.string.empty_slot));
                one.setSlotType(
                        SlotType.EMPTY.value()
                );
                monstersProvider.getList().add(one);
            }
            UserMonster one = new UserMonster();
            one.setMonsterName(BaseApplication.getBaseApplicationContext().getString(R.string.unlock_slot));
            one.setSlotType(SlotType.LOCK.value());
            monstersProvider.getList().add(one);
        } else {
            // Another user's empty list gets one INVISIBLE row, which onItemClick ignores.
            if (monstersProvider.getList().size() == 0) {
                UserMonster one = new UserMonster();
                one.setSlotType(SlotType.INVISIBLE.value());
                monstersProvider.getList().add(one);
            }
        }
        super.onUpdate(monstersProvider);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are attached here because the layout exists only once the view has been
        // created.
        getLayout().setOnItemClickListener(this);
        getLayout().setOnMonstersViewListener(this);
    }

}
