/*
 * Picks the first screen of the shop from the request code in the launching intent and shows the
 * matching fragment in the shared container. The item shop, the monster shop or the shop menu gets
 * the whole set of intent extras as its arguments, so values put in by a caller reach that
 * fragment.
 */
package com.cyleto.starmon.android.app.shop;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.shop.item.ItemShopFragment;
import com.cyleto.starmon.android.app.shop.monster.MonsterShopFragment;
import com.cyleto.starmon.android.common.StringKeySet;

public class ShopActivity extends StarMonActivity {

    /**
     * Values for the request_code extra; REQUEST_SHOP is also the default when the extra is
     * absent.
     */
    public static final int REQUEST_SHOP = 0;
    public static final int REQUEST_MONSTER = 1;
    public static final int REQUEST_ITEM = 2;

    /**
     * Fragments placed with replaceFragment go into this container inside activity_common.
     */
    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before the switch, because replaceFragment needs the container to
        // exist.
        setContentView(R.layout.activity_common);

        // Any value other than these three adds no fragment and leaves the container empty.
        switch (getIntent().getIntExtra(StringKeySet.request_code, REQUEST_SHOP)) {
            case REQUEST_ITEM:
                ItemShopFragment ifragment = new ItemShopFragment();
                ifragment.setArguments(getIntent().getExtras());
                replaceFragment(ifragment);
                break;
            case REQUEST_MONSTER:
                MonsterShopFragment mfragment = new MonsterShopFragment();
                mfragment.setArguments(getIntent().getExtras());
                replaceFragment(mfragment);
                break;
            case REQUEST_SHOP:
                ShopFragment sfragment = new ShopFragment();
                sfragment.setArguments(getIntent().getExtras());
                replaceFragment(sfragment);
                break;

        }

    }


}
