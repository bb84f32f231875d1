/*
 * Runs the shop menu screen: it builds a ShopView and a ShopProvider, then acts as the view's
 * click listener. Taps on the item or monster shop buttons replace this fragment with that shop
 * through replaceFragmentWithStack, and the Play Store button starts PlayStoreActivity. The
 * listener can only be registered in onViewCreated, after the base class has built the layout that
 * getLayout returns.
 */
package com.cyleto.starmon.android.app.shop;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.shop.item.ItemShopFragment;
import com.cyleto.starmon.android.app.shop.monster.MonsterShopFragment;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;

import net.garleza.android.lib.app.BaseApplication;

public class ShopFragment extends StarMonFragment<ShopProvider, ShopView> implements ShopView.OnShopViewListener {

    /**
     * The tag is the localized shop title, so it changes with the device language.
     */
    @Override
    public String getFragmentTag() {
        return BaseApplication.getBaseApplicationContext().getString(R.string.shop);
    }

    @Override
    public void onClickItemShop() {
        replaceFragmentWithStack(new ItemShopFragment());
    }

    @Override
    public void onClickMonsterShop() {
        replaceFragmentWithStack(new MonsterShopFragment());
    }

    @Override
    public void onClickPlayStore() {
        // Starts a new activity instead of swapping fragments, so the shop menu stays in
        // ShopActivity underneath.
        getDelegator().getIntentUtil().targetActivity(PlayStoreActivity.class).show();
    }

    @Override
    protected ShopView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new ShopView(getActionBarActivity(), container);
    }

    @Override
    protected ShopProvider onCreateProvider() {
        return new ShopProvider(getActionBarActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without this, ShopView's onClick would have no listener to call when a button is
        // pressed.
        getLayout().setOnShopViewListener(this);
    }

}
