/*
 * Supplies the monster shop's buy screen with its data and sends purchase requests. onFetch
 * requests the shop's monster list, shows a loading dialog while the request runs, replaces the
 * contents of list with the response, and calls onUpdate. buy only builds the purchase request and
 * queues it, so the caller's handler receives all of that request's callbacks.
 */
package com.cyleto.starmon.android.app.shop.monster;

import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.model.Monster;
import com.cyleto.starmon.android.model.command.ShopBuyMonsterCommand;
import com.cyleto.starmon.android.model.common.PayingMethod;
import com.cyleto.starmon.android.model.response.ShopMonsterBuyResponse;
import com.cyleto.starmon.android.model.response.ShopMonsterListResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class MonsterShopBuyProvider extends BaseDataProvider {
    /**
     * getList returns this same instance, and onFetch clears and refills it in place, so any
     * holder of the reference sees the new contents.
     */
    List<Monster> list = new ArrayList<>();

    public MonsterShopBuyProvider(BaseActionBarActivity actionBarActivity) {
        super(actionBarActivity);
    }

    @Override
    public List<Monster> getList() {
        return list;
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        final LoadingDialog dialog = new LoadingDialog(getParentActivity());
        RequestTask<Object, ShopMonsterListResponse> task = RequestFactory.shopMonsters(new ResponseHandler<ShopMonsterListResponse>(getParentActivity()) {
            @Override
            protected void onComplete(ShopMonsterListResponse responseData) {
                if (dialog.isShowing()) dialog.dismiss();

                // Clearing before adding replaces the old list, so fetching twice never duplicates
                // entries.
                list.clear();
                list.addAll(responseData.getMonsters());

                // Called only after the list has been refilled, so whatever onUpdate triggers
                // reads the new contents.
                onUpdate();
            }

            @Override
            protected void onError() {
                super.onError();

                if (dialog.isShowing()) dialog.dismiss();
            }

            @Override
            protected void onStart() {
                super.onStart();
                dialog.show();
            }
        });
        RequestQueue.getInstance().execute(task);
    }

    public void buy(ResponseHandler<ShopMonsterBuyResponse> handler, PayingMethod payingMethod, Monster monster) {
        // The payment method and monster are passed into the request, and the handler receives its
        // start, success and error callbacks.
        RequestTask<ShopBuyMonsterCommand, ShopMonsterBuyResponse> task = RequestFactory.shopMonstersBuy(handler, payingMethod, monster);
        RequestQueue.getInstance().execute(task);
    }
}
