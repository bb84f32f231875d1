/*
 * Controls the home grid by pairing a MainView with a MainProvider. Grid taps, matched by each
 * item's name resource, and buy clicks are turned into launches of the feature activities. The
 * user comes from the arguments in onProcessArguments and is handed to the provider when it is
 * created. On each resume, the application's current user replaces it when one exists, and that
 * also triggers an update. Returning from any child activity refreshes the provider.
 */
package com.cyleto.starmon.android.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.board.BoardActivity;
import com.cyleto.starmon.android.app.collection.CollectionActivity;
import com.cyleto.starmon.android.app.friends.FriendsActivity;
import com.cyleto.starmon.android.app.message.MessageActivity;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.app.BaseApplication;

public class MainFragment extends StarMonFragment<MainProvider, MainView> implements AdapterView.OnItemClickListener,
        MainView.OnMainViewListener {

    /**
     * Request code shared by the friends and monsters screens. onActivityResult does not check it
     * and refreshes for every result.
     */
    private final static int REQUEST_CODE = 3333;

    /**
     * User shown in the profile header. It is set from the arguments and replaced in onResume, and
     * it stays null if neither supplies one.
     */
    private User user;

    @Override
    public String getFragmentTag() {
        return BaseApplication.getBaseApplicationContext().getString(R.string.home);
    }

    /**
     * Mark - Actions
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes the provider whatever the request or result code, so the header is redrawn
        // after any child activity returns.
        getProvider().onUpdate();
    }

    @Override
    public void onClickBuy() {
        getDelegator().getIntentUtil().targetActivity(PlayStoreActivity.class).show();
    }

    public void onClickCollection() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringKeySet.user, user);
        getDelegator().getIntentUtil().targetActivity(CollectionActivity.class).bundle(bundle).show();
    }

    public void onClickCommunity() {
        getDelegator().getIntentUtil().targetActivity(BoardActivity.class).show();
    }

    public void onClickFriends() {
        // Uses the application's current user rather than the field, unlike the collection and
        // monsters handlers.
        User user = StarMonApplication.getCurrentUser();
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringKeySet.user, user);
        bundle.putInt(StringKeySet.request_code, FriendsActivity.REQUEST_TAB);
        getDelegator().getIntentUtil().targetActivity(FriendsActivity.class).bundle(bundle).requestCode(REQUEST_CODE)
                .show();
    }

    public void onClickMessage() {
        Bundle bundle = new Bundle();
        bundle.putInt(StringKeySet.request_code, MessageActivity.REQUEST_MESSAGE_BOX);
        getDelegator().getIntentUtil().targetActivity(MessageActivity.class).bundle(bundle).show();
    }

    public void onClickMonsters() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(StringKeySet.user, user);
        // Calls getUserId on the field, so this needs a user from the arguments or from onResume.
        bundle.putString(StringKeySet.userId, user.getUserId());
        getDelegator().getIntentUtil().targetActivity(MonstersActivity.class).bundle(bundle).requestCode(REQUEST_CODE)
                .show();
    }

    public void onClickShop() {
        getDelegator().getIntentUtil().targetActivity(ShopActivity.class).show();
    }

    /**
     * Mark - LifeCycle
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        getNavigator().setTitle(R.string.home);
    }

    @Override
    protected MainView onCreateLayout(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup,
            @Nullable Bundle savedInstanceState) {
        return new MainView(getActionBarActivity(), viewGroup);
    }

    @Override
    protected MainProvider onCreateProvider() {
        // Passes the user as held at this point. Later users reach the provider through setUser in
        // onResume.
        return new MainProvider(getActionBarActivity(), user);
    }

    /**
     * Mark - OnItemClickListener
     */

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MainItem mainItem = (MainItem) adapterView.getItemAtPosition(position);
        // Dispatch is by string resource id, so each case must match a name resource added in
        // MainProvider.onFetch. For example, the my_monsters item calls onClickMonsters. Items
        // with no matching case are ignored.
        switch (mainItem.getNameResource()) {
            case R.string.collection:
                onClickCollection();
                break;
            case R.string.community:
                onClickCommunity();
                break;
            case R.string.friends:
                onClickFriends();
                break;
            case R.string.message:
                onClickMessage();
                break;
            case R.string.my_monsters:
                onClickMonsters();
                break;
            case R.string.shop:
                onClickShop();
                break;
        }
    }

    @Override
    protected void onProcessArguments(Bundle bundle) {
        super.onProcessArguments(bundle);
        if (bundle != null) {
            this.user = (User) bundle.getSerializable(StringKeySet.user);
        }
    }

    /**
     * Mark - OnResume()
     */

    @Override
    public void onResume() {
        super.onResume();
        // The provider may not exist yet. When there is no current user, the previous user and the
        // content already shown are left as they are.
        if (getProvider() != null) {
            User user = StarMonApplication.getCurrentUser();
            if (user != null) {
                this.user = user;
                getProvider().setUser(user);
                getProvider().onUpdate();
            }
        }
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // MainView calls onClickBuy on this listener directly, so it has to be in place before a
        // buy button is clicked.
        getLayout().setOnMainViewListener(this);
        getLayout().setOnItemClickListener(this);
    }

}
