/*
 * Shows one monster collection's detail page, which is the first tab of the detail pager. It takes
 * the MonsterCollection from its arguments, gives it to a CollectionDetailProvider, and listens to
 * CollectionDetailView for list taps and for the move-to-shop request. Tapping a friend opens that
 * friend's MonstersActivity. Confirming the shop alert opens ShopActivity, and both showing and
 * confirming the alert are tracked.
 */
package com.cyleto.starmon.android.app.collection.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.MonsterCollection;

public class CollectionDetailFragment extends StarMonFragment<CollectionDetailProvider, CollectionDetailView>
		implements AdapterView.OnItemClickListener, CollectionDetailView.OnMonsterCollectionDetailViewListener {

	/**
	 * Set only from the "monsterCollection" argument. It stays null when no arguments arrive, and
	 * in that case the provider shows its no-data alert instead of updating.
	 */
	MonsterCollection monsterCollection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	protected CollectionDetailView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return new CollectionDetailView(getActionBarActivity(), container);
	}

	@Override
	protected CollectionDetailProvider onCreateProvider() {
		return new CollectionDetailProvider(getActionBarActivity(), monsterCollection);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list items are Friend objects. Only the user id goes to MonstersActivity, under
		// StringKeySet.userId.
		Friend friend = (Friend) parent.getItemAtPosition(position);
		String userId = friend.getUserId();

		Bundle args = new Bundle();
		args.putString(StringKeySet.userId, userId);

		getDelegator().getIntentUtil().targetActivity(MonstersActivity.class).bundle(args).show();
	}

	@Override
	protected void onProcessArguments(Bundle bundle) {
		super.onProcessArguments(bundle);

		if (bundle != null) {
			monsterCollection = (MonsterCollection) bundle.getSerializable("monsterCollection");
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Taps and showMoveToShopAlert reach this class through these two registrations.
		getLayout().setOnItemClickListener(this);
		getLayout().setOnMonsterCollectionDetailViewListener(this);
	}

	/**
	 * The monster level is only passed on to tracking: once when the dialog is shown and again if
	 * OK is pressed. Cancel has no listener, so it just dismisses the dialog.
	 */
	@Override
	public void showMoveToShopAlert(final int monsterLevel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(R.string.move_to_store)
				.setMessage(R.string.do_not_have_a_monster_move_to_shop)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle args = new Bundle();
						// ShopActivity is opened with REQUEST_MONSTER under
						// StringKeySet.request_code.
						args.putInt(StringKeySet.request_code, ShopActivity.REQUEST_MONSTER);
						getDelegator().getIntentUtil().targetActivity(ShopActivity.class).bundle(args).show();
						TrackingDelegator.sendEventMoveShopByCollectionDetailAlert(monsterCollection, monsterLevel);
					}
				}).setNegativeButton(android.R.string.cancel, null);
		builder.show();
		TrackingDelegator.sendEventShowCollectionDetailAlert(monsterCollection, monsterLevel);
	}
}
