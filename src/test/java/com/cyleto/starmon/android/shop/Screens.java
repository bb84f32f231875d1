package com.cyleto.starmon.android.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyleto.starmon.android.AppTest;
import com.cyleto.starmon.android.app.LoadingDialog;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.app.main.MainItem;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.common.StringKeySet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** What a user does on the screens of the shop and collection tests: taps and the dialogs shown. */
public abstract class Screens extends AppTest {

    /** Taps the home grid's entry with this name. */
    public static void clickHome(MainActivity home, int name) {
        AdapterView<?> grid = find(home, AdapterView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((MainItem) grid.getAdapter().getItem(i)).getNameResource() == name) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no home entry " + name);
    }

    /** The first view of this type on the activity's screen. */
    public static <T extends View> T find(Activity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return find(activity.getWindow().getDecorView(), type);
    }

    public static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String title(AlertDialog alert) {
        return String.valueOf(shadowOf(alert).getTitle());
    }

    /** Taps a button of the latest alert (DialogInterface.BUTTON_*). */
    public static void press(int button) {
        alert().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean loadingShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof LoadingDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** ShopActivity as the monsters screen (request_code 1) and the item screen (2) open it. */
    public static ShopActivity openShop(int requestCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopActivity.class)
                .putExtra(StringKeySet.request_code, requestCode);
        return open(ShopActivity.class, intent);
    }

    public static ListView shopList(ShopActivity shop, final int rows) throws Exception {
        final ListView list = find(shop, ListView.class);
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
        return list;
    }

    /** Taps a row's buy button, pays with the dialog's button and waits for the alert that follows. */
    public static AlertDialog buy(ListView list, int row, int buttonId, int payWith) throws Exception {
        list.getAdapter().getView(row, null, list).findViewById(buttonId).performClick();
        final AlertDialog ask = alert();
        ask.getButton(payWith).performClick();
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return alert() != ask;
            }
        });
        return alert();
    }
}
