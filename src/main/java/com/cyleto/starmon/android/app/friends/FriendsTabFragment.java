/*
 * Hosts the friends tab screen by pairing a FriendsTabProvider with a FriendsTabView. The view is
 * built with this fragment so its pager can use the child fragment manager and pass this
 * fragment's arguments to each page. getFragmentTag returns the localized my_friends string, so
 * the tag changes with the device language.
 */
package com.cyleto.starmon.android.app.friends;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;

import net.garleza.android.lib.app.BaseApplication;

public class FriendsTabFragment extends StarMonFragment<FriendsTabProvider, FriendsTabView> {

    @Override protected FriendsTabProvider onCreateProvider() {
        return new FriendsTabProvider(getActionBarActivity(), this);
    }

    @Override protected FriendsTabView onCreateLayout(LayoutInflater inflater,
                                                      @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new FriendsTabView(getActionBarActivity(), this, container);
    }

    @Override public String getFragmentTag() {
        return BaseApplication.getBaseApplicationContext().getString(R.string.my_friends);
    }
}
