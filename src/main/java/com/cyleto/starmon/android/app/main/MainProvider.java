/*
 * Supplies the home screen's data: the user shown in the profile header and a fixed list of six
 * menu items. onFetch rebuilds the list from scratch and then notifies the view. setUser lets the
 * fragment swap in a newer user before it asks for an update.
 */
package com.cyleto.starmon.android.app.main;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.User;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class MainProvider extends BaseDataProvider {

    private User user;
    private List<MainItem> list;

    public MainProvider(BaseActionBarActivity baseActionBarActivity, User user) {
        super(baseActionBarActivity);
        this.user = user;
        // The initial capacity of 6 matches the six items that onFetch adds.
        this.list = new ArrayList<>(6);
    }

    @Override
    public List<MainItem> getList() {
        return list;
    }

    public User getUser() {
        return user;
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        // Clearing first keeps repeated fetches from duplicating entries. The add order is the
        // grid order, three per row, so monsters, collection and shop form the first row.
        list.clear();
        list.add(new MainItem(R.drawable.button_main_monster, R.string.my_monsters));
        list.add(new MainItem(R.drawable.button_main_collection, R.string.collection));
        list.add(new MainItem(R.drawable.button_main_shop, R.string.shop));
        list.add(new MainItem(R.drawable.button_main_message, R.string.message));
        list.add(new MainItem(R.drawable.button_main_friends, R.string.friends));
        list.add(new MainItem(R.drawable.button_main_community, R.string.community));

        onUpdate();
    }

    public void setUser(User user) {
        this.user = user;
    }
}
