// Stand-in for the Play in-app billing v3 helper class IabHelper (not served here; Google Play
// billing cannot run on this machine). It answers UNPAID: setup succeeds, the inventory is empty
// and a purchase flow ends as cancelled by the user (response 1), so no candy is bought.
// Only a test's own call registerTestPurchase(sku, orderId) makes one purchase of that sku paid:
// the next purchase flow for the sku then succeeds with a Purchase carrying that order id, a token
// made here and the extraData the app passed as developer payload; the purchase stays in the
// inventory until consumeAsync consumes it. Registrations and purchases belong to the Application
// instance they were made under (one test) and are dropped with it. Listeners are called on the
// main looper, as the asynchronous helper does.
package com.cyleto.starmon.android.app.shop.play.util;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    static final int RESPONSE_OK = 0;
    private static final int RESPONSE_USER_CANCELED = 1;
    private static final int RESPONSE_ITEM_ALREADY_OWNED = 7;
    private static final int RESPONSE_ITEM_NOT_OWNED = 8;

    private static Application owner;
    private static final Map<String, String> registeredOrderIds = new HashMap<String, String>();
    private static final Map<String, Purchase> ownedPurchases = new HashMap<String, Purchase>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The public key is not used: no purchase data comes from Play here to be verified with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /**
     * Test-only: makes the next purchase flow for the sku succeed with this order id.
     */
    public static synchronized void registerTestPurchase(String sku, String orderId) {
        ownedByCurrentApplication();
        registeredOrderIds.put(sku, orderId);
    }

    /**
     * Whether a purchase with this order id is paid and not yet consumed (the game-server
     * stand-in's payment verify asks).
     */
    public static synchronized boolean isPaid(String orderId) {
        for (Purchase purchase : ownedPurchases.values()) if (purchase.getOrderId().equals(orderId)) return true;
        return false;
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(RESPONSE_OK, "Setup successful."));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final IabResult result;
        Purchase purchase = null;
        synchronized (IabHelper.class) {
            ownedByCurrentApplication();
            if (ownedPurchases.containsKey(sku)) {
                result = new IabResult(RESPONSE_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
            } else if (registeredOrderIds.containsKey(sku)) {
                purchase = new Purchase(sku, registeredOrderIds.remove(sku), UUID.randomUUID().toString(), extraData);
                ownedPurchases.put(sku, purchase);
                result = new IabResult(RESPONSE_OK, "Success");
            } else {
                result = new IabResult(RESPONSE_USER_CANCELED, "User canceled: " + sku + " was not paid.");
            }
        }
        final Purchase info = purchase;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, info);
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        final Inventory inventory;
        synchronized (IabHelper.class) {
            ownedByCurrentApplication();
            inventory = new Inventory(ownedPurchases);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(RESPONSE_OK, "Inventory refresh successful."), inventory);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        synchronized (IabHelper.class) {
            ownedByCurrentApplication();
            Purchase owned = ownedPurchases.get(purchase.getSku());
            if (owned != null && owned.getToken().equals(purchase.getToken())) {
                ownedPurchases.remove(purchase.getSku());
                result = new IabResult(RESPONSE_OK, "Successful consume of sku " + purchase.getSku());
            } else {
                result = new IabResult(RESPONSE_ITEM_NOT_OWNED, "Item not owned: " + purchase.getSku());
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * No purchase screen is ever started, so no activity result belongs to the helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * Drops the registrations and purchases of an earlier Application instance (an earlier test).
     */
    private static void ownedByCurrentApplication() {
        Application current = ActivityThread.currentApplication();
        if (owner != current) {
            owner = current;
            registeredOrderIds.clear();
            ownedPurchases.clear();
        }
    }
}
