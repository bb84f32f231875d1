/*
 * Fills its list synchronously from the current user's friends, sets each one to the Favorite type
 * value, then calls onUpdate. The work runs on the calling thread; there is no background task.
 */
package com.cyleto.starmon.android.app.message;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.common.FriendType;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class MessageFriendProvider extends BaseDataProvider {

    private List<Friend> list = new ArrayList<>();

    public MessageFriendProvider(BaseActionBarActivity activity) {
        super(activity);
    }

    @Override
    public List<Friend> getList() {
        return list;
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {

        // Emptying the list first keeps repeated fetches from stacking duplicate friends.
        list.clear();
        User currentUser = StarMonApplication.getCurrentUser();
        list.addAll(currentUser.getFriends());

        for(Friend friend : list){
            // Each Friend object in the list has its type value overwritten before the view is
            // notified.
            friend.setTypeValue(FriendType.Favorite.value());
        }

        onUpdate();
    }


}
