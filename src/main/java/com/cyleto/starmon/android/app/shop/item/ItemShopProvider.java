/*
 * Loads and holds the item shop's catalogue and sends the buy and item-list requests for the item
 * shop screen. onFetch queues a shop-items request whose handler shows a loading dialog, replaces
 * the list contents and calls onUpdate. buy and syncUserItem only build a task through
 * RequestFactory and hand it to the shared RequestQueue; their handlers come from the caller.
 */
package com.cyleto.starmon.android.app.shop.item;

import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.model.Item;
import com.cyleto.starmon.android.model.common.PayingMethod;
import com.cyleto.starmon.android.model.response.ShopItemBuyResponse;
import com.cyleto.starmon.android.model.response.ShopItemListResponse;
import com.cyleto.starmon.android.model.response.UserItemListResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class ItemShopProvider extends BaseDataProvider {

    /**
     * The same list instance is returned by getList, so other code sees changes made by onFetch
     * and onClear.
     */
    ArrayList<Item> list = new ArrayList<>();

    public ItemShopProvider(BaseActionBarActivity parentActivity) {
        super(parentActivity);
    }

    @Override
    public ArrayList<Item> getList() {
        return list;
    }

    @Override
    public void onFetch() {

        final LoadingDialog loadingDialog = new LoadingDialog(getParentActivity());

        ResponseHandler<ShopItemListResponse> handler = new ResponseHandler<ShopItemListResponse>(getParentActivity()) {

            @Override
            protected void onStart() {
                super.onStart();
                loadingDialog.show();
            }

            @Override
            protected void onError() {
                super.onError();
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            protected void onComplete(ShopItemListResponse responseData) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // Clearing before adding replaces the catalogue, so fetching twice does not
                // duplicate items.
                list.clear();
                list.addAll(responseData.getItems());
                // Called only after the list is refilled, so anything notified sees the new items.
                onUpdate();
            }
        };

        RequestTask task = RequestFactory.shopItems(handler);
        RequestQueue.getInstance().execute(task);


    }

    public void buy(ResponseHandler<ShopItemBuyResponse> handler, PayingMethod method, Item item) {
        RequestTask requestTask = RequestFactory.shopItemsBuy(handler, method, item);
        RequestQueue.getInstance().execute(requestTask);
    }

    public void syncUserItem(ResponseHandler<UserItemListResponse> handler) {
        RequestTask requestTask = RequestFactory.items(handler);
        RequestQueue.getInstance().execute(requestTask);
    }

    @Override
    public boolean onClear() {
        // Empties the list and returns true, unlike ShopProvider, whose onClear returns false.
        list.clear();
        return true;
    }

}
