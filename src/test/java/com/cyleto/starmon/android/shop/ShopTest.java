package com.cyleto.starmon.android.shop;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.app.monsters.detail.MonsterItemlProvider;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.UserItem;
import com.cyleto.starmon.android.model.UserMonster;

import org.junit.Test;

import java.util.concurrent.Callable;

/** J13 (monster shop: buy, full slots, sell tab) and J14 (item shop), with their 413 branches. */
public class ShopTest extends Screens {

    @Test
    public void buysAMonsterAndOpensIt() throws Exception {
        clickHome(signIn("Shop Buyer"), R.string.shop);
        ShopActivity shop = openNext(ShopActivity.class);
        shop.findViewById(R.id.shop_b_monster).performClick();
        ListView list = shopList(shop, 2);
        assertEquals("Star Bunny", text(list, 0, R.id.monster_shop_buy_item_tv_name));

        assertEquals("Monster bought", title(buy(list, 0, R.id.monster_shop_buy_item_b_buy, BUTTON_NEUTRAL)));
        assertEquals(4000, StarMonApplication.getCurrentUser().getStarPowder());
        press(BUTTON_POSITIVE);
        Intent detail = nextStartedActivity();
        assertEquals(MonsterDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("mon_001", ((UserMonster) detail.getSerializableExtra(StringKeySet.userMonster)).getMonsterId());
        assertTrue(shop.isFinishing());
    }

    @Test
    public void fullSlotsLeadToTheSellTabWhereAMonsterIsSold() throws Exception {
        signIn("Shop Seller");
        ShopActivity shop = openShop(ShopActivity.REQUEST_MONSTER);
        ListView list = shopList(shop, 2);
        for (int i = 0; i < 3; i++) {
            buy(list, 0, R.id.monster_shop_buy_item_b_buy, BUTTON_NEUTRAL);
            press(BUTTON_NEGATIVE);
        }
        assertEquals("No free slot", title(buy(list, 0, R.id.monster_shop_buy_item_b_buy, BUTTON_NEUTRAL)));
        assertFalse(loadingShown());
        press(BUTTON_POSITIVE); // sell a monster
        assertEquals(1, ((ViewPager) shop.findViewById(R.id.monster_shop_viewpager)).getCurrentItem());

        final GridView mine = find(shop, GridView.class);
        assertEquals(3, monsters(mine));
        mine.performItemClick(null, 2, 2); // the first monster, after the profile header's row
        press(BUTTON_POSITIVE); // sell
        waitUntil(new Callable<Boolean>() {
            public Boolean call() {
                return StarMonApplication.getCurrentUser().getStarPowder() == 2000 + 10 && monsters(mine) == 2;
            }
        });
    }

    @Test
    public void buysAnItemAndSyncsMyItems() throws Exception {
        MonsterItemlProvider.cachedItems = null; // a fresh start of the app
        clickHome(signIn("Item Buyer"), R.string.shop);
        ShopActivity shop = openNext(ShopActivity.class);
        shop.findViewById(R.id.shop_b_item).performClick();
        ListView list = shopList(shop, 3);
        for (int bought = 1; bought <= 2; bought++) { // the first buy loads my items, the second counts on
            assertEquals("Item bought", title(buy(list, 0, R.id.item_shop_item_b_buy, BUTTON_NEUTRAL)));
            assertEquals(1, MonsterItemlProvider.cachedItems.size());
            UserItem mine = MonsterItemlProvider.cachedItems.get(0);
            assertEquals("1", mine.getItemId());
            assertEquals(bought, mine.getAmount());
        }
        assertEquals(4000, StarMonApplication.getCurrentUser().getStarPowder());
    }

    @Test
    public void lackOfCandyOffersTheCandyShopOrSelling() throws Exception {
        signIn("Shop Poor");
        ShopActivity monsters = openShop(ShopActivity.REQUEST_MONSTER);
        // star candy, of which there is none
        assertEquals("Not enough star powder or star candy",
                title(buy(shopList(monsters, 2), 0, R.id.monster_shop_buy_item_b_buy, BUTTON_POSITIVE)));
        assertFalse(loadingShown());
        press(BUTTON_NEUTRAL); // candy shop
        assertEquals(PlayStoreActivity.class.getName(), nextStartedActivity().getComponent().getClassName());

        ShopActivity items = openShop(ShopActivity.REQUEST_ITEM);
        assertEquals("Not enough star powder or star candy",
                title(buy(shopList(items, 3), 0, R.id.item_shop_item_b_buy, BUTTON_POSITIVE)));
        assertFalse(loadingShown());
        press(BUTTON_POSITIVE); // sell a monster
        ShopActivity sell = openNext(ShopActivity.class);
        assertEquals(1, ((ViewPager) sell.findViewById(R.id.monster_shop_viewpager)).getCurrentItem());
    }

    private static int monsters(GridView grid) {
        int count = 0;
        for (int i = 0; i < grid.getCount(); i++) {
            count += grid.getAdapter().getItem(i) instanceof UserMonster ? 1 : 0;
        }
        return count;
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }
}
