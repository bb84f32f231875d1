/*
 * Renders each row of the monster shop's buy list, caching the row's views in an ItemHolder stored
 * as the row's tag so recycled rows skip the lookups. A row shows the monster's two shop images,
 * name and price when the app's version code is at least the monster's required version; otherwise
 * it shows "???" placeholders and the update area. The buy button and update area carry the
 * Monster as their tag and route clicks through onClick to the registered listener. onClick calls
 * the listener without a null check, so it is expected to be set before rows can be clicked.
 */
package com.cyleto.starmon.android.app.shop.monster;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.model.Monster;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;

public class MonsterShopBuyView extends BaseLayout<MonsterShopBuyProvider> implements View.OnClickListener {

	private OnMonsterShopBuyViewListener onMonsterShopBuyViewListener;

	/**
	 * Callbacks receive the Monster read back from the clicked view's tag.
	 */
	public interface OnMonsterShopBuyViewListener {
		void onClickBuy(Monster monster);

		void onClickUpdate(Monster monster);
	}

	public MonsterShopBuyView(BaseActionBarActivity context, ViewGroup layoutContainer) {
		super(context, layoutContainer);
		setPadding(0, 5, 0, 5);
		// Rows use the monster_shop_buy_item layout, and the transparent, zero-height divider lets
		// rows sit with no separator line.
		setContentListView(R.layout.monster_shop_buy_item);
		getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		getListView().setDividerHeight(0);
	}

	@Override
	public View getItemView(int position, View convertView) {
		ItemHolder holder;
		// A new row inflates its layout and fills a holder once; a recycled row reuses the holder
		// from its tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflateItemView();
			convertView.setTag(holder);
			holder.viewFlipper = (ViewFlipper) convertView.findViewById(R.id.monster_shop_buy_item_viewfliper);
			holder.ivMonster[0] = (ImageView) convertView.findViewById(R.id.monster_shop_buy_item_iv_monster_1);
			holder.ivMonster[1] = (ImageView) convertView.findViewById(R.id.monster_shop_buy_item_iv_monster_2);
			holder.tvName = (TextView) convertView.findViewById(R.id.monster_shop_buy_item_tv_name);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.monster_shop_buy_item_tv_price);
			holder.bBuy = (Button) convertView.findViewById(R.id.monster_shop_buy_item_b_buy);
			holder.rlUpdate = (RelativeLayout) convertView.findViewById(R.id.monster_shop_buy_item_rl_update);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		Monster monster = (Monster) getAdapter().getItem(position);
		// The returned array is read at indexes 0 and 1, one image resource for each slot of the
		// flipper.
		int[] res = MonsterManager.getManager().getShopResource(monster.getMonsterId());

		// Tags and listeners are set again on every bind because a recycled row may still hold a
		// different monster.
		holder.bBuy.setTag(monster);
		holder.bBuy.setOnClickListener(this);
		holder.rlUpdate.setTag(monster);
		holder.rlUpdate.setOnClickListener(this);

		// Monsters that need a newer app version are hidden behind the update prompt
		if (BaseApplication.getBaseApplicationContext().getVersionCode() >= monster.getRequireVersion()) {
			holder.viewFlipper.setVisibility(View.VISIBLE);
			holder.rlUpdate.setVisibility(View.GONE);

			holder.ivMonster[0].setImageResource(res[0]);
			holder.ivMonster[1].setImageResource(res[1]);

			holder.tvName.setText(monster.getMonsterName());
			// Star powder is shown only when its price is positive; for example a powder price of
			// 0 falls through to the star candy price.
			if (monster.getPriceStarPowder() > 0) {
				holder.tvPrice.setText(translateString(R.string.buying_by_starpowder, monster.getPriceStarPowder()));
			} else {
				holder.tvPrice.setText(translateString(R.string.buying_by_starcandy, monster.getPriceStarCandy()));
			}
		} else {
			// Only the text is replaced here; the images keep their old resources but are hidden
			// with the flipper.
			holder.viewFlipper.setVisibility(View.GONE);
			holder.rlUpdate.setVisibility(View.VISIBLE);

			holder.tvName.setText("???");
			holder.tvPrice.setText("???");
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Views with any other id are ignored.
		switch (v.getId()) {
			case R.id.monster_shop_buy_item_b_buy:
				onMonsterShopBuyViewListener.onClickBuy((Monster) v.getTag());
				break;
			case R.id.monster_shop_buy_item_rl_update:
				onMonsterShopBuyViewListener.onClickUpdate((Monster) v.getTag());
				break;
		}
	}

	private class ItemHolder {
		ImageView[] ivMonster;
		TextView tvName, tvPrice;
		Button bBuy;
		RelativeLayout rlUpdate;
		ViewFlipper viewFlipper;

		public ItemHolder() {
			// Two slots, one for each monster image in the row.
			ivMonster = new ImageView[2];
		}
	}

	public void setOnMonsterShopBuyViewListener(OnMonsterShopBuyViewListener onMonsterShopBuyViewListener) {
		this.onMonsterShopBuyViewListener = onMonsterShopBuyViewListener;
	}
}
