/*
 * Data provider for the shop menu, which shows no remote data; fetching only triggers an update.
 */
package com.cyleto.starmon.android.app.shop;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class ShopProvider extends BaseDataProvider {

    public ShopProvider(BaseActionBarActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        // Calls onUpdate right away and does not wait for any request.
        onUpdate();
    }

}
