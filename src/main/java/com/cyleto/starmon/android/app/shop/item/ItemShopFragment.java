/*
 * Runs the item shop screen: the provider loads the item list, and this fragment handles a tap on
 * an item from start to finish. A tap checks the app version, then shows a dialog with one button
 * per currency the item can be paid in, then sends the buy request. A successful purchase updates
 * the static item cache in MonsterItemlProvider and sets RESULT_OK on the activity. A 413 reply
 * opens a dialog offering to sell monsters or buy candy. A loading dialog covers each request and
 * is dismissed on success, on error and on a handled status error.
 */
package com.cyleto.starmon.android.app.shop.item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.monsters.detail.MonsterItemlProvider;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.app.shop.monster.MonsterShopFragment;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.Item;
import com.cyleto.starmon.android.model.UserItem;
import com.cyleto.starmon.android.model.common.PayingMethod;
import com.cyleto.starmon.android.model.response.ShopItemBuyResponse;
import com.cyleto.starmon.android.model.response.UserItemListResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseApplication;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class ItemShopFragment extends StarMonFragment<ItemShopProvider, ItemShopView> implements ItemShopView.OnItemShopViewListener {

    /**
     * Formats the resource string with the arguments first, then parses the result as HTML, so
     * markup in the translated text is rendered as styling in dialogs.
     */
    @Override
    public CharSequence translateString(int resId, Object... args) {
        return Html.fromHtml(String.format(BaseApplication.getBaseApplicationContext().getString(resId), args));
    }

    @Override
    public String getFragmentTag() {
        return BaseApplication.getBaseApplicationContext().getString(R.string.item_shop);
    }

    @Override
    protected ItemShopView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new ItemShopView(getActionBarActivity(), container);
    }

    @Override
    protected ItemShopProvider onCreateProvider() {
        return new ItemShopProvider(getActionBarActivity());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getLayout().setOnItemShopViewListener(this);
    }

    @Override
    public void onClickBuy(final Item item) {

        // Items that need a newer app build are refused here. For example, installed version 12
        // and required version 15 shows the update alert instead of the buy dialog.
        if (BaseApplication.getBaseApplicationContext().getVersionCode() >= item.getRequireVersion()) {
            showBuyAlert(item);
        } else {
            showUpdateAlert("ItemShop", item.getItemId());
        }

        // Sent on every tap, whether the buy dialog or the update alert was shown.
        TrackingDelegator.sendEventClickShopItem(item);

    }

    @Override
    public void onClickUpdate(Item item) {
        showUpdateAlert("ItemShop", item.getItemId());
    }

    @Override
    public void onSendScreenName() {
        TrackingDelegator.sendScreen(getLayout().getClass().getSimpleName());
    }

    private void showBuyAlert(final Item item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(item.getItemName());
        CharSequence msg;

        // Prices decide the buttons. Both prices positive gives a candy button and a powder
        // button. With powder 0 and candy 50, only the third branch matches, so the message is
        // buying_by_candy with 50 and the only pay button is Star Candy.
        if (item.getPriceStarPowder() > 0 && item.getPriceStarCandy() > 0) {
            msg = translateString(R.string.buying_by_both, item.getPriceStarCandy(), item.getPriceStarPowder());
            builder.setPositiveButton(R.string.star_candy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_CANDY, item);
                }
            });

            builder.setNeutralButton(R.string.star_powder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_POWDER, item);
                }
            });

        } else if (item.getPriceStarPowder() > 0) {
            msg = translateString(R.string.buying_by_powder, item.getPriceStarPowder());
            builder.setNeutralButton(R.string.star_powder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_POWDER, item);
                }
            });

        } else if (item.getPriceStarCandy() > 0) {
            msg = translateString(R.string.buying_by_candy, item.getPriceStarCandy());
            builder.setPositiveButton(R.string.star_candy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_CANDY, item);
                }
            });

        } else {
            // With no positive price, a single OK button sends the request with STAR_POWDER as the
            // method.
            msg = translateString(R.string.buying_monster);
            builder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    buy(PayingMethod.STAR_POWDER, item);
                }
            });
        }

        builder.setMessage(msg);
        // Cancel is added in every branch and only closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    final void buy(PayingMethod method, final Item item) {

        // One loading dialog per purchase; every handler path below checks isShowing before
        // dismissing it.
        final LoadingDialog dialog = new LoadingDialog(getActivity());

        getProvider().buy(new ResponseHandler<ShopItemBuyResponse>(getActionBarActivity()) {

            @Override
            protected void onStart() {
                super.onStart();
                dialog.show();
            }

            @Override
            protected void onProcessError(HttpStatusCodeException e) {
                // 413 signals that the user lacks star powder or star candy
                if (e.getStatusCode() == HttpStatus.REQUEST_ENTITY_TOO_LARGE) {
                    // Shows the options dialog instead of the generic error handling from the base
                    // handler.
                    processRequestEntityTooLarge();
                } else {
                    super.onProcessError(e);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            protected void onComplete(ShopItemBuyResponse responseData) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }

                TrackingDelegator.sendEventBuyItem(item);

                // The response carries the updated user, so balances are replaced from the server
                // rather than computed here.
                StarMonApplication.setUser(responseData.getUser());
                final UserItem userItem = responseData.getBoughtItem();

                // The cache is a static list shared with MonsterItemlProvider. When it was never
                // loaded, the full list is fetched instead of being patched.
                if (MonsterItemlProvider.cachedItems == null) {
                    syncUserItem(userItem);
                } else {

                    boolean isExisted = false;
                    // Every entry with the bought item's id gets its amount raised by one,
                    // matching a purchase of a single unit.
                    for (UserItem i : MonsterItemlProvider.cachedItems) {
                        if (i.getItemId().equals(userItem.getItemId())) {
                            isExisted = true;
                            i.setAmount(i.getAmount() + 1);
                        }
                    }

                    if (!isExisted) {
                        // A new item goes to the front of the list, so it appears first in the
                        // cached list.
                        MonsterItemlProvider.cachedItems.add(0, userItem);
                    }

                    showCompleteAlert(userItem);
                    // RESULT_OK lets the activity that started this one see that a purchase
                    // changed the user's items.
                    getActivity().setResult(Activity.RESULT_OK);

                }

            }

            @Override
            public void onError() {
                super.onError();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Refreshes the provider's data so the screen matches the server after a failed
                // purchase.
                getProvider().onUpdate();
            }

        }, method, item);

    }

    /**
     * Only used when the cache is null. It builds a fresh cache from the server's item list, which
     * already holds the bought item.
     */
    final void syncUserItem(final UserItem userItem) {
        getProvider().syncUserItem(new ResponseHandler<UserItemListResponse>(getActionBarActivity()) {
            @Override
            protected void onComplete(UserItemListResponse responseData) {

                final List<UserItem> items = responseData.getItems();
                // The new list replaces any previous cache; the complete alert and RESULT_OK
                // follow only once the list has arrived.
                MonsterItemlProvider.cachedItems = new ArrayList<>();
                MonsterItemlProvider.cachedItems.addAll(items);
                showCompleteAlert(userItem);
                getActivity().setResult(Activity.RESULT_OK);

            }
        });
    }

    /**
     * Shows the bought item's name and message on two lines with a single OK button.
     */
    final void showCompleteAlert(final UserItem userItem) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.item_buy_complete)
                .setMessage(userItem.getItemName() + "\n" + userItem.getItemMessage())
                .setPositiveButton(android.R.string.ok, null).show();

    }

    final void processRequestEntityTooLarge() {

        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lack_of_star_powder_or_star_candy)
                .setMessage(translateString(R.string.buying_candy_powder_or_selling_monster_and_play_monster))
                .setPositiveButton(R.string.selling_monster, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // ShopActivity reads request_code from its intent extras to choose
                        // MonsterShopFragment and passes those extras on as that fragment's
                        // arguments, so tabPosition reaches the monster shop.
                        Bundle bundle = new Bundle();
                        bundle.putInt(StringKeySet.request_code, ShopActivity.REQUEST_MONSTER);
                        bundle.putInt("tabPosition", MonsterShopFragment.TAB_SELL);

                        getDelegator().getIntentUtil(ItemShopFragment.this)
                                .targetActivity(ShopActivity.class)
                                .bundle(bundle)
                                .requestCode(ShopActivity.REQUEST_MONSTER)
                                .show();
                    }
                })
                .setNeutralButton(R.string.candy_shop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Opens the Play Store screen with no extras and no request code.
                        getDelegator().getIntentUtil(ItemShopFragment.this)
                                .targetActivity(PlayStoreActivity.class)
                                .show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();

    }

}
