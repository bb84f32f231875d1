/*
 * Lists the friends of the user given in the arguments, or of the signed-in user when there are no
 * arguments, and opens MonstersActivity with the tapped friend's user id. The provider captures
 * the user when it is created, so it sees whatever onProcessArguments set before then. After the
 * first resume, each later resume refetches the list, but only when the shown user is the
 * signed-in user.
 */
package com.cyleto.starmon.android.app.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.app.BaseApplication;

public class FriendsFragment extends StarMonFragment<FriendsProvider, FriendsView> implements AdapterView.OnItemClickListener {
    
    private static final int REQUEST_CODE = 3333;
    private User user;
    private User me;
    /**
     * Stays false until the first onResume, which lets that first resume skip the refetch.
     */
    private boolean loaded = false;
    
    @Override
    public String getFragmentTag() {
        // The title puts the shown user's name into the friends_of format; without a user, the
        // base tag is used.
        if (user != null) return String.format(BaseApplication.getBaseApplicationContext().getString(R.string.friends_of), user.getName());
        return super.getFragmentTag();
    }
    
    @Override
    protected FriendsView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FriendsView(getActionBarActivity(), container);
    }
    
    @Override
    protected FriendsProvider onCreateProvider() {
        return new FriendsProvider(getActionBarActivity(), user);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the provider's list directly, and that list also holds the Facebook
        // and recommended entries appended after the stored friends.
        Friend item = getProvider().getList().get(position);
        String userId = item.getUserId();
        Bundle bundle = new Bundle();
        bundle.putString(StringKeySet.userId, userId);
        getDelegator().getIntentUtil(this).targetActivity(MonstersActivity.class).bundle(bundle).requestCode(REQUEST_CODE).show();
    }
    
    @Override
    protected void onProcessArguments(Bundle args) {
        super.onProcessArguments(args);
        if (args != null) {
            user = (User) args.getSerializable(StringKeySet.user);
        } else {
            user = StarMonApplication.getCurrentUser();
        }
        me = StarMonApplication.getCurrentUser();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        if (loaded) {
            // On returning from another screen, only the signed-in user's own list is reloaded;
            // another user's list is left as it was.
            if (me.getUserId().equals(user.getUserId())) {
                getProvider().onFetch();
            }
        } else {
            loaded = true;
        }
    }
    
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLayout().setOnItemClickListener(this);
    }
}
