/*
 * A data provider for the friends tab that holds no data of its own. onFetch only triggers
 * onUpdate so the view refreshes, and the stored fragment is kept but never read here.
 */
package com.cyleto.starmon.android.app.friends;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseFragment;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class FriendsTabProvider extends BaseDataProvider {

    private BaseFragment fragment;

    public FriendsTabProvider(BaseActionBarActivity activity, BaseFragment fragment) {
        super(activity);
        this.fragment = fragment;
    }

    @Override public boolean onClear() {
        return false;
    }

    @Override public void onFetch() {

        onUpdate();
    }
}
