/*
 * Gathers every analytics call of the app into static methods that fix each event's category,
 * action and label format, so callers pass model objects rather than strings. Each method fetches
 * the tracker anew and sends one hit through sendEvent or sendScreen; nothing is cached here.
 * Labels that join an id and a level use an underscore, so the same monster at two levels counts
 * separately.
 */
package com.cyleto.starmon.android.common;

import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.model.Item;
import com.cyleto.starmon.android.model.Monster;
import com.cyleto.starmon.android.model.MonsterCollection;
import com.cyleto.starmon.android.model.UserItem;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.MonsterAction;
import com.cyleto.starmon.android.model.common.PayingMethod;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends the app's screen views and events to analytics through the application's APP_TRACKER.
 * Monsters and items are labelled by their ids.
 */
public class TrackingDelegator {

    /**
     * Looked up on every send through the application singleton, so the application must exist
     * before any event is sent.
     */
    private static Tracker getTracker() {
        return StarMonApplication.getStarMonApplication().getTracker(StarMonApplication.TrackerName.APP_TRACKER);
    }

    public static void sendScreen(String screenName) {
        Tracker tracker = getTracker();
        // The screen name stays set on the shared tracker, so events sent later are attributed to
        // this screen until the next sendScreen.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void sendEvent(String category, String action, String label) {
        // Every event helper ends here: category and action build the hit, the label is attached,
        // and the hit goes out on the shared tracker.
        getTracker().send(new HitBuilders.EventBuilder(category, action).setLabel(label).build());
    }

    /**
     * A failed server call: the action is the URL, the label what went wrong.
     */
    public static void sendEventError(String url, String detail) {
        sendEvent("Error", url, detail);
    }

    public static void sendEventClickUpdateOk(String category, String label) {
        sendEvent(category, "ClickUpdateOk", label);
    }

    public static void sendEventShowUpdateAlert(String category, String label) {
        sendEvent(category, "ShowUpdateAlert", label);
    }

    public static void sendEventMoveShopByCollectionDetailAlert(MonsterCollection monsterCollection, int monsterLevel) {
        // The label is monster id, underscore, level; e.g. id m7 at level 3 gives m7_3.
        sendEvent("CollectionDetail", "MoveShop", monsterCollection.getMonsterId() + "_" + monsterLevel);
    }

    public static void sendEventShowCollectionDetailAlert(MonsterCollection monsterCollection, int monsterLevel) {
        sendEvent("CollectionDetail", "ShowAlert", monsterCollection.getMonsterId() + "_" + monsterLevel);
    }

    public static void sendEventClickMonsterCollection(MonsterCollection monsterCollection) {
        // Only the monster id is the label here, so collection clicks are not split by level.
        sendEvent("Collection", "Click", monsterCollection.getMonsterId());
    }

    public static void sendEventClickMonsterAction(MonsterAction monsterAction, UserMonster userMonster) {
        // The action is the enum constant's name, so renaming a MonsterAction constant changes the
        // reported action.
        sendEvent("MonsterDetail", monsterAction.name(), userMonster.getMonsterId() + "_" + userMonster.getLevel());
    }

    public static void sendEventSellMonster(UserMonster userMonster) {
        sendEvent("Monster", "Sell", userMonster.getMonsterId() + "_" + userMonster.getLevel());
    }

    public static void sendEventMonsterEdit(UserMonster userMonster) {
        // Unlike the other MonsterDetail events, this label carries no level.
        sendEvent("MonsterDetail", "Edit", userMonster.getMonsterId());
    }

    public static void sendEventClickWidget(int appWidgetId) {
        // The widget id is sent as its decimal text.
        sendEvent("Widget", "Click", String.valueOf(appWidgetId));
    }

    public static void sendEventUseItem(UserItem userItem) {
        sendEvent("Item", "Use", userItem.getItemId());
    }

    public static void sendEventClickMonsterDetail(UserMonster userMonster) {
        sendEvent("Monsters", "ClickDetail", userMonster.getMonsterId() + "_" + userMonster.getLevel());
    }

    public static void sendEventInstallWidget(int appWidgetId) {
        sendEvent("Widget", "Install", String.valueOf(appWidgetId));
    }

    /**
     * @param count the number of monsters the update changed
     */
    public static void sendEventWidgetUpdate(int count) {
        // The count is sent as decimal text, 0 when the update changed nothing.
        sendEvent("Widget", "Update", String.valueOf(count));
    }

    public static void sendEventRemoveWidget(String provider) {
        sendEvent("Widget", "Remove", provider);
    }

    public static void sendEventCandyBankClick(String sku) {
        // The label is the sku as passed; click and completion share it, so the two can be
        // compared per product.
        sendEvent("CandyBank", "Click", sku);
    }

    public static void sendEventCandyBankBuyComplete(String sku) {
        sendEvent("CandyBank", "BuyComplete", sku);
    }

    public static void sendEventClickShopItem(Item item) {
        sendEvent("ItemShop", "Click", item.getItemId());
    }

    public static void sendEventBuyItem(Item item) {
        sendEvent("ItemShop", "Buy", item.getItemId());
    }

    public static void sendEventClickShopSellMonster(UserMonster userMonster) {
        sendEvent("MonsterShop", "ClickSell", userMonster.getMonsterId() + "_" + userMonster.getLevel());
    }

    public static void sendEventClickShopBuyMonster(Monster monster) {
        sendEvent("MonsterShop", "ClickBuy", monster.getMonsterId());
    }

    public static void sendEventClickMoveToMonsterDetail(UserMonster userMonster) {
        sendEvent("MonsterShop", "MoveToMonsterDetail", userMonster.getMonsterId());
    }

    public static void sendEventBuyMonster(PayingMethod payingMethod, Monster monster) {
        // The paying method goes into the action, e.g. a constant named X gives Buy_X, so each
        // method counts as its own action.
        sendEvent("MonsterShop", "Buy_" + payingMethod.name(), monster.getMonsterId());
    }
}
