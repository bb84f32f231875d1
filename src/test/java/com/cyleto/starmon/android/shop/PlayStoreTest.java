package com.cyleto.starmon.android.shop;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.shop.play.PaymentItem;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.app.shop.play.util.IabHelper;
import com.cyleto.starmon.android.app.shop.play.util.IabResult;
import com.cyleto.starmon.android.app.shop.play.util.Inventory;
import com.cyleto.starmon.android.app.shop.play.util.Purchase;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** J15, the candy bank: candy through the billing stand-in, and candy exchanged for powder. */
public class PlayStoreTest extends Screens {

    @Test
    public void buysCandyAndExchangesItForPowder() throws Exception {
        MainActivity home = signIn("Candy Buyer");
        // A purchase of another account left unconsumed on this device: its payload is not one the
        // server made for this user, so verify answers an empty payload and it must stay unconsumed.
        IabHelper.registerTestPurchase(PaymentItem.STAR_CANDY_500.value(), "order-other");
        new IabHelper(home, "").launchPurchaseFlow(home, PaymentItem.STAR_CANDY_500.value(), 1,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    }
                }, "other-payload");
        IabHelper.registerTestPurchase(PaymentItem.STAR_CANDY_100.value(), "order-1");
        home.findViewById(R.id.profile_item_ib_buy_candy).performClick();
        PlayStoreActivity store = openNext(PlayStoreActivity.class);

        tap(store, PaymentItem.STAR_CANDY_100);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StarMonApplication.getCurrentUser().getStarCandy() == 12;
            }
        });
        assertEquals("Thank you for your purchase!", shadowOf(alert()).getMessage().toString());
        assertFalse(loadingShown());
        assertNotNull(owned(store, PaymentItem.STAR_CANDY_500));

        tap(store, PaymentItem.STAR_POWDER_6000);
        press(BUTTON_POSITIVE);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StarMonApplication.getCurrentUser().getStarCandy() == 2;
            }
        });
        assertEquals("You exchanged 10 star candy for 6000 g of star powder.", shadowOf(alert()).getMessage().toString());
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home); // back home
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", text(home, R.id.profile_item_tv_star_candy));
        assertEquals("11000", text(home, R.id.profile_item_tv_star_powder));
    }

    @Test
    public void unpaidPurchaseIsCanceled() throws Exception {
        signIn("Candy Unpaid").findViewById(R.id.profile_item_ib_buy_candy).performClick();
        PlayStoreActivity store = openNext(PlayStoreActivity.class);
        tap(store, PaymentItem.STAR_CANDY_100);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "The purchase was canceled.".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(loadingShown());
        assertEquals(0, StarMonApplication.getCurrentUser().getStarCandy());

        // Called directly, without a paid purchase: verify answers no payload and complete refuses.
        String sku = "\"productId\":\"" + PaymentItem.STAR_CANDY_100.value() + "\"";
        String payment = sku + ",\"orderId\":\"order-unpaid\",\"payload\":\""
                + new JSONObject(callAsMe("/v1/payment/create", sku)).getString("payload") + "\"";
        assertEquals("", new JSONObject(callAsMe("/v1/payment/verify", payment)).getString("payload"));
        assertEquals(400, connect("/v1/payment/complete", "{" + myCredentials() + "," + payment + "}").getResponseCode());
    }

    private static void tap(PlayStoreActivity store, PaymentItem item) {
        GridView grid = find(store, GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View buy = grid.getAdapter().getView(i, null, grid).findViewById(R.id.play_store_item_b_buy);
            if (buy != null && buy.getTag() == item) {
                buy.performClick();
                return;
            }
        }
        throw new AssertionError(item + " not shown");
    }

    /** The purchase of the sku that billing still holds. */
    private static Purchase owned(Activity activity, PaymentItem item) {
        final Inventory[] inventory = new Inventory[1];
        new IabHelper(activity, "").queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                inventory[0] = inv;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return inventory[0].getPurchase(item.value());
    }
}
