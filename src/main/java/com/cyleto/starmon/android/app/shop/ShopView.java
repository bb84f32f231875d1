/*
 * Inflates the shop menu layout and sends taps on its three buttons to one OnShopViewListener.
 * onCreate attaches this object as the click handler of each button. onClick then maps the clicked
 * view's id to the matching listener callback. The owning fragment supplies the listener through
 * setOnShopViewListener.
 */
package com.cyleto.starmon.android.app.shop;

import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

public class ShopView extends BaseLayout<ShopProvider> implements View.OnClickListener {

    public interface OnShopViewListener {
        void onClickMonsterShop();

        void onClickItemShop();

        void onClickPlayStore();
    }

    /**
     * Set by the owning fragment after the layout is created; onClick calls it directly.
     */
    private OnShopViewListener onShopViewListener;

    public ShopView(BaseActionBarActivity parentActivity, ViewGroup parentViewGroup) {
        super(parentActivity, parentViewGroup);
        setContentView(R.layout.shop);
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three buttons are ignored.
        switch (view.getId()) {
            case R.id.shop_b_monster:
                onShopViewListener.onClickMonsterShop();
                break;

            case R.id.shop_b_item:
                onShopViewListener.onClickItemShop();
                break;

            case R.id.shop_b_play:
                onShopViewListener.onClickPlayStore();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All three buttons share this one handler, which tells them apart by view id.
        findViewById(R.id.shop_b_monster).setOnClickListener(this);
        findViewById(R.id.shop_b_item).setOnClickListener(this);
        findViewById(R.id.shop_b_play).setOnClickListener(this);
    }

    public void setOnShopViewListener(OnShopViewListener onShopViewListener) {
        this.onShopViewListener = onShopViewListener;
    }
}
