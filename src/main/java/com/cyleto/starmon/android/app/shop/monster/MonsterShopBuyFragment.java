/*
 * Runs the buy side of the monster shop. It turns a tap on a monster into a price dialog, a server
 * purchase, and a follow-up dialog. onClickBuy compares the app's version code with the monster's
 * required version and then shows either the payment choices or an update prompt. buy hands a
 * ResponseHandler to the provider: the handler shows a loading dialog when the request starts and
 * dismisses it in each completion or error callback. On success the handler stores the returned
 * user, logs the bought monster locally, and notifies an optional listener. Server refusals for
 * full storage or missing currency open dialogs that can switch to the selling tab through the tab
 * listener, which must already be set.
 */
package com.cyleto.starmon.android.app.shop.monster;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.Monster;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.PayingMethod;
import com.cyleto.starmon.android.model.response.ShopMonsterBuyResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseApplication;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class MonsterShopBuyFragment extends StarMonFragment<MonsterShopBuyProvider, MonsterShopBuyView> implements MonsterShopBuyView.OnMonsterShopBuyViewListener {
    /**
     * Request code used when the candy shop activity is opened from the missing-currency dialog.
     */
    private static final int REQUEST_CODE = 3333;

    /**
     * Optional. It is checked for null before onBuy is called.
     */
    OnMonsterShopBuyListener onMonsterShopBuyListener;
    /**
     * Used by moveToSellTab without a null check, so it must be set before either dialog's
     * "selling monster" button can be pressed.
     */
    private MonsterShopFragment.OnMonsterShopTabListener onMonsterShopTabListener;

    @Override
    protected MonsterShopBuyProvider onCreateProvider() {
        return new MonsterShopBuyProvider(getActionBarActivity());
    }

    @Override
    protected MonsterShopBuyView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MonsterShopBuyView(getActionBarActivity(), container);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout is only available once the view exists, so the listener is attached here
        // rather than at construction.
        getLayout().setOnMonsterShopBuyViewListener(this);
    }

    @Override
    public void onSendScreenName() {
        TrackingDelegator.sendScreen(MonsterShopBuyView.class.getSimpleName());
    }

    final void moveToSellTab() {
        onMonsterShopTabListener.onTabSelling();
    }

    /**
     * Offers a switch to the selling tab so the user can free a slot. Cancel just closes the
     * dialog.
     */
    final void processInsufficientStorage() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.insufficient_slot)
                .setMessage(translateString(R.string.expansion_slot_or_selling_monster))
                .setPositiveButton(R.string.selling_monster, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveToSellTab();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();

    }

    /**
     * Gives three options: sell monsters on the sell tab, open the candy shop with REQUEST_CODE,
     * or cancel.
     */
    final void processRequestEntityTooLarge() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.lack_of_star_powder_or_star_candy)
                .setMessage(translateString(R.string.buying_candy_powder_or_selling_monster_and_play_monster))
                .setPositiveButton(R.string.selling_monster, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        moveToSellTab();
                    }
                })
                .setNeutralButton(R.string.candy_shop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getDelegator().getIntentUtil(MonsterShopBuyFragment.this)
                                .targetActivity(PlayStoreActivity.class).requestCode(REQUEST_CODE).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * The buttons offered depend on which prices are above zero. With candy 5 and powder 100, both
     * the candy button and the powder button appear. With only powder 100, just the powder button
     * appears. When both prices are zero, a plain OK button still sends a purchase, marked as
     * STAR_POWDER.
     */
    private void showBuyAlert(final Monster monster) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(monster.getMonsterName());

        CharSequence cs;
        if (monster.getPriceStarPowder() > 0 && monster.getPriceStarCandy() > 0) {
            cs = translateString(R.string.buying_by_both, monster.getPriceStarCandy(), monster.getPriceStarPowder());
            alert.setPositiveButton(R.string.star_candy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_CANDY, monster);
                }
            });
            alert.setNeutralButton(R.string.star_powder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_POWDER, monster);
                }
            });
        } else if (monster.getPriceStarPowder() > 0) {
            cs = translateString(R.string.buying_by_powder, monster.getPriceStarPowder());
            alert.setNeutralButton(R.string.star_powder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_POWDER, monster);
                }
            });
        } else if (monster.getPriceStarCandy() > 0) {
            cs = translateString(R.string.buying_by_candy, monster.getPriceStarCandy());
            alert.setPositiveButton(R.string.star_candy, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_CANDY, monster);
                }
            });
        } else {
            cs = translateString(R.string.buying_monster);

            alert.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    buy(PayingMethod.STAR_POWDER, monster);
                }
            });
        }

        alert.setMessage(cs);
        alert.setNegativeButton(android.R.string.cancel, null);
        alert.show();
    }

    /**
     * Choosing OK records the tap, opens the monster's detail screen with the bought UserMonster
     * in the bundle, and finishes the hosting activity. Cancel leaves the user in the shop.
     */
    final void showCompleteAlert(final UserMonster userMonster) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.monster_buy_complete)
                .setMessage(R.string.move_to_monster_detail)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TrackingDelegator.sendEventClickMoveToMonsterDetail(userMonster);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(StringKeySet.userMonster, userMonster);
                        getDelegator().getIntentUtil().targetActivity(MonsterDetailActivity.class).bundle(bundle).show();
                        getActivity().finish();
                    }
                }).setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The loading dialog is created here but shown only in onStart. Each terminal callback
     * dismisses it only if it is still showing.
     */
    public void buy(final PayingMethod payingMethod, final Monster monster) {
        final LoadingDialog dialog = new LoadingDialog(getActivity());
        getProvider().buy(new ResponseHandler<ShopMonsterBuyResponse>(getActionBarActivity()) {
            @Override
            protected void onComplete(ShopMonsterBuyResponse responseData) {
                if (dialog.isShowing()) dialog.dismiss();

                // Marks the hosting activity's result as OK so the screen that launched it can
                // tell a purchase happened.
                getActivity().setResult(Activity.RESULT_OK);

                // The response carries the updated user, for example the new currency balance, and
                // it replaces the stored one.
                StarMonApplication.setUser(responseData.getUser());

                UserMonster userMonster = responseData.getBoughtMonster();
                showCompleteAlert(userMonster);
                TrackingDelegator.sendEventBuyMonster(payingMethod, monster);
                // Saves the bought monster locally through createOrUpdate, which writes a new
                // record or updates an existing one.
                UserMonsterLog userMonsterLog = new UserMonsterLog();
                userMonsterLog.setUserMonster(userMonster);
                userMonsterLog.createOrUpdate();

                if (onMonsterShopBuyListener != null) {
                    onMonsterShopBuyListener.onBuy(userMonster);
                }
            }

            @Override
            protected void onError() {
                super.onError();
                if (dialog.isShowing()) dialog.dismiss();
            }

            @Override
            protected void onProcessError(HttpStatusCodeException e) {
                HttpStatus code = e.getStatusCode();

                // The server signals a full monster storage with 507 and missing currency with 413
                if (code == HttpStatus.INSUFFICIENT_STORAGE) {
                    processInsufficientStorage();
                } else if (code == HttpStatus.REQUEST_ENTITY_TOO_LARGE) {
                    processRequestEntityTooLarge();
                } else {
                    super.onProcessError(e);
                }

                // Runs after whichever dialog or default handling was chosen above, so the loading
                // dialog is closed in every error branch.
                if (dialog.isShowing()) dialog.dismiss();
            }

            @Override
            protected void onStart() {
                super.onStart();
                dialog.show();
            }
        }, payingMethod, monster);
    }

    public void setOnMonsterShopTabListener(MonsterShopFragment.OnMonsterShopTabListener onMonsterShopTabListener) {
        this.onMonsterShopTabListener = onMonsterShopTabListener;
    }

    @Override
    public void onClickBuy(Monster monster) {
        // Only monsters whose required version is at or below the app's version code can be
        // bought. Older app versions are shown an update prompt instead.
        if (BaseApplication.getBaseApplicationContext().getVersionCode() >= monster.getRequireVersion()) {
            showBuyAlert(monster);
        } else {
            showUpdateAlert("MonsterShopBuy", monster.getMonsterId());
        }

        // Sent on every tap, whether the buy dialog or the update prompt was shown.
        TrackingDelegator.sendEventClickShopBuyMonster(monster);
    }

    @Override
    public void onClickUpdate(Monster monster) {
        showUpdateAlert("MonsterShopBuy", monster.getMonsterId());
    }

    public void setOnMonsterShopBuyListener(OnMonsterShopBuyListener onMonsterShopBuyListener) {
        this.onMonsterShopBuyListener = onMonsterShopBuyListener;
    }

    /**
     * Implemented by the host. onBuy receives each monster bought through this fragment.
     */
    public interface OnMonsterShopBuyListener {
        void onBuy(UserMonster userMonster);

        void onRefresh();
    }
}
