/*
 * Three-column grid for monster collections, each cell showing two monster images and a growth
 * percentage. Cells are recycled through an ItemHolder kept in the view's tag, so the view lookups
 * run only when a cell is first inflated. If the app's version code is lower than a collection's
 * required version, that cell shows the update image in both slots in place of the monster's shop
 * images, matching the check that CollectionFragment does before opening a detail.
 */
package com.cyleto.starmon.android.app.collection;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.model.MonsterCollection;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.util.ScreenUtil;

public class CollectionView extends BaseLayout<CollectionProvider> {
	/**
	 * Holds the views of one cell, so a reused cell does not look them up again.
	 */
	private class ItemHolder {
		ImageView[] ivMonster;
		TextView tvGrowthCompletePercentage;

		public ItemHolder() {
			ivMonster = new ImageView[2];
		}
	}

	public CollectionView(BaseActionBarActivity activity, ViewGroup container) {
		super(activity, container);

		setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));
		setPadding(ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(10), ScreenUtil.dpToPx(8), ScreenUtil.dpToPx(10));

		setContentGridView(R.layout.monster_collection_item);
		getGridView().setNumColumns(3);
	}

	@Override
	public View getItemView(int position, View convertView) {
		ItemHolder itemHolder = null;
		// A new cell is inflated and its views are looked up; a recycled cell reuses the holder
		// stored in its tag.
		if (convertView == null) {
			itemHolder = new ItemHolder();
			convertView = inflateItemView();
			convertView.setTag(itemHolder);

			itemHolder.ivMonster[0] = (ImageView) convertView.findViewById(R.id.monster_collection_item_iv_monster_1);
			itemHolder.ivMonster[1] = (ImageView) convertView.findViewById(R.id.monster_collection_item_iv_monster_2);
			itemHolder.tvGrowthCompletePercentage = (TextView) convertView.findViewById(R.id.monster_collection_item_tv_growth_complete_percentage);
		} else {
			itemHolder = (ItemHolder) convertView.getTag();
		}

		MonsterCollection monsterCollection = (MonsterCollection) getAdapter().getItem(position);

		long collectCount = monsterCollection.getCollectCount();
		// Integer division over six collected items, done in long before the cast. For example, 3
		// gives 300/6 = 50, 4 gives 400/6 = 66, and 6 gives 100. A count above six shows more than
		// 100, since 7 gives 116.
		int growthPercentage = (int) (100 * collectCount/6);
		itemHolder.tvGrowthCompletePercentage.setText(growthPercentage + "%");
		if(BaseApplication.getBaseApplicationContext().getVersionCode() >= monsterCollection.getRequireVersion()) {
			// Only the first two entries of the shop resource array are used, one for each slot.
			int[] resources = MonsterManager.getManager().getShopResource(monsterCollection.getMonsterId());
			itemHolder.ivMonster[0].setImageResource(resources[0]);
			itemHolder.ivMonster[1].setImageResource(resources[1]);
		} else {
			itemHolder.ivMonster[0].setImageResource(R.drawable.img_update_list);
			itemHolder.ivMonster[1].setImageResource(R.drawable.img_update_list);
		}

		return convertView;
	}
}
