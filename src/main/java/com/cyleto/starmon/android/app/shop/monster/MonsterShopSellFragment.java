/*
 * Lists the user's monsters from the local database and lets the user sell one. Tapping a row
 * opens a confirmation dialog with the sell price; confirming sends a sell request through the
 * provider. On success it marks the activity result OK, stores the returned user, drops the
 * monster from the list and its local log, reloads, and broadcasts a widget update when a
 * home-screen widget showed that monster. onResume and onBuy both reload, so monsters bought on
 * the buy tab appear here.
 */
package com.cyleto.starmon.android.app.shop.monster;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonRefreshFragment;
import com.cyleto.starmon.android.app.monsters.MonstersView;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.db.WidgetMonsterLog;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.WidgetMonster;
import com.cyleto.starmon.android.model.response.ShopMonsterSellResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.Iterator;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.Logger;

public class MonsterShopSellFragment
		extends StarMonRefreshFragment<MonsterShopSellProvider, MonstersView<MonsterShopSellProvider>>
		implements AdapterView.OnItemClickListener, MonstersView.OnMonstersViewListener,
		MonsterShopBuyFragment.OnMonsterShopBuyListener {

	private MonsterShopFragment.OnMonsterShopTabListener onMonsterShopTabListener;

	@Override
	protected MonstersView<MonsterShopSellProvider> onCreateLayout(LayoutInflater inflater,
																   @Nullable ViewGroup container,
																   @Nullable Bundle savedInstanceState) {
		return new MonstersView<>(getActionBarActivity(), container);
	}

	@Override
	protected MonsterShopSellProvider onCreateProvider() {
		return new MonsterShopSellProvider(getActionBarActivity(), StarMonApplication.getCurrentUser());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes the provider's list directly, so list order and row order
		// must match.
		final UserMonster userMonster = getProvider().getList().get(position);
		Logger.it("MonsterShopSellFragment.onItemClick", userMonster.toString());
		// Unnamed monsters are titled with their empty-name text.
		new AlertDialog.Builder(getActivity())
				.setTitle(userMonster.isNamedMonster() ? userMonster.getMonsterName() : userMonster.getEmptyName())
				.setMessage(
						translateString(R.string.sell_your_monster, getLayout().toThousandString(userMonster.getPriceForSell()))
				)
				.setPositiveButton(R.string.sell, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sellMonster(userMonster);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		// This event is sent when the dialog opens, whether or not the user goes on to sell.
		TrackingDelegator.sendEventClickShopSellMonster(userMonster);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The reload is skipped while no provider exists.
		if (getProvider() != null) {
			getProvider().onFetch();
		}
	}

	final void sellMonster(final UserMonster userMonster) {
		getProvider().shopMonstersSell(new ResponseHandler<ShopMonsterSellResponse>(getActionBarActivity()) {

			@Override
			protected void onComplete(ShopMonsterSellResponse responseData) {
				// Setting RESULT_OK tells the calling activity that the user's monsters changed.
				MonsterShopSellFragment.this.getActivity().setResult(Activity.RESULT_OK);

				TrackingDelegator.sendEventSellMonster(userMonster);

				StarMonApplication.setUser(responseData.getUser());
				// The iterator's remove avoids a ConcurrentModificationException, and every entry
				// whose id matches the sold monster is removed.
				for (Iterator<UserMonster> iterator = getProvider().getList().iterator(); iterator.hasNext(); ) {
					UserMonster monster = iterator.next();
					if (userMonster.getUserMonsterId() == monster.getUserMonsterId()) {
						iterator.remove();
					}
				}
				// Look up the widget showing the sold monster before its log entry is removed
				WidgetMonster widgetMonster = WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonster(userMonster.getUserMonsterId());
				// A log record is built around the sold monster and destroyed.
				UserMonsterLog userMonsterLog = new UserMonsterLog();
				userMonsterLog.setUserMonster(userMonster);
				userMonsterLog.destroy();

				getLayout().setRefreshing(true);
				// onFetch re-reads the list from the local database and notifies the layout.
				getProvider().onFetch();

				// The broadcast goes out only when a widget was found and its id is not
				// INVALID_APPWIDGET_ID.
				if (widgetMonster != null && widgetMonster.getAppWidgetId() != AppWidgetManager.INVALID_APPWIDGET_ID) {
					Bundle bundle = new Bundle();
					// ACTION_APPWIDGET_UPDATE with that single id in EXTRA_APPWIDGET_IDS, limited
					// to this app's package, asks only the matching widget to redraw.
					bundle.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetMonster.getAppWidgetId()});
					Intent intent = new Intent();
					intent.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					intent.putExtras(bundle);
					BaseApplication.getBaseApplicationContext().sendBroadcast(intent);
				}
			}
		}, userMonster);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Listeners are attached after super so the layout already exists.
		getLayout().setOnItemClickListener(this);
		getLayout().setOnMonstersViewListener(this);
	}

	@Override
	public void onClickCandyBank() {
		getDelegator().getIntentUtil().targetActivity(PlayStoreActivity.class).show();
	}

	@Override
	public void onClickFollow() {

	}

	public void setOnMonsterShopTabListener(MonsterShopFragment.OnMonsterShopTabListener onMonsterShopTabListener) {
		this.onMonsterShopTabListener = onMonsterShopTabListener;
	}

	@Override
	public void onBuy(UserMonster userMonster) {
		getLayout().setRefreshing(true);
		getProvider().fetchDB();
	}
}
