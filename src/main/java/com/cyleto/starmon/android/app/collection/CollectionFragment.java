/*
 * Loads a user's monster collections through CollectionProvider and shows them in CollectionView.
 * A tapped collection, or the one picked out by the arguments, opens CollectionDetailActivity.
 * Each collection has a required version code: if the app's version code is lower, an update alert
 * is shown instead of the detail. The arguments must be read before onCreateProvider, because the
 * provider copies the user at creation.
 */
package com.cyleto.starmon.android.app.collection;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.collection.detail.CollectionDetailActivity;
import com.cyleto.starmon.android.app.collection.detail.CollectionDetailTabFragment;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.MonsterCollection;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;

import net.garleza.android.lib.app.BaseApplication;

/**
 * Grid of a user's monster collections. A "userMonster" (or "monsterId") argument jumps straight
 * to that monster's detail once data loads.
 */
public class CollectionFragment extends StarMonFragment<CollectionProvider, CollectionView>
		implements AdapterView.OnItemClickListener {
	/**
	 * Stays null unless the arguments name a monster. Null means the grid is just shown, with no
	 * automatic jump.
	 */
	private String monsterId;
	/**
	 * Detail tab for the automatic jump only. A tap from the grid does not send it. Defaults to
	 * TAB_MONSTER.
	 */
	private int tabPosition;
	private User user;

	@Override
	public String getFragmentTag() {
		// For example, with the user's name filled into the user_s_collection pattern. Without a
		// user argument the plain "collection" title is used.
		return user != null ? String.format(BaseApplication.getBaseApplicationContext().getString(R.string.user_s_collection), user.getName()) : BaseApplication.getBaseApplicationContext().getString(R.string.collection);
	}

	@Override
	protected CollectionView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return new CollectionView(getActionBarActivity(), container);
	}

	@Override
	protected CollectionProvider onCreateProvider() {
		// Without a user argument the viewer's own collection is loaded.
		return new CollectionProvider(getActionBarActivity(), user != null ? user : StarMonApplication.getCurrentUser());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final MonsterCollection monsterCollection = (MonsterCollection) parent.getItemAtPosition(position);

		// For example, with app version code 12 and a collection that requires 13, the alert is
		// shown and nothing opens.
		if (BaseApplication.getBaseApplicationContext().getVersionCode() >= monsterCollection.getRequireVersion()) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("monsterCollection", monsterCollection);
			getDelegator().getIntentUtil().targetActivity(CollectionDetailActivity.class).bundle(bundle).show();
		} else {
			showUpdateAlert("Collection", monsterCollection.getMonsterId());
		}

		// 트래킹 (CollectionFragment#onItemClick)
		TrackingDelegator.sendEventClickMonsterCollection(monsterCollection);
	}

	@Override
	protected void onProcessArguments(Bundle args) {
		super.onProcessArguments(args);

		if (args != null) {
			user = (User) args.getSerializable(StringKeySet.user);
			UserMonster userMonster = (UserMonster) args.getSerializable(StringKeySet.userMonster);
			// A serialized userMonster takes precedence over a plain "monsterId" string.
			monsterId = userMonster != null ? userMonster.getMonsterId() : args.getString("monsterId");
			tabPosition = args.getInt("tabPosition", CollectionDetailTabFragment.TAB_MONSTER);
		}
	}

	@Override
	public void onUpdate(CollectionProvider provider) {
		super.onUpdate(provider);

		// Runs on each provider update, so the jump happens once the collection list has loaded.
		if (monsterId != null) {
			for (MonsterCollection monsterCollection : provider.getList()) {
				if (monsterCollection.getMonsterId().equals(monsterId)) {
					if (BaseApplication.getBaseApplicationContext().getVersionCode() >= monsterCollection.getRequireVersion()) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("monsterCollection", monsterCollection);
						bundle.putInt("tabPosition", tabPosition);
						getDelegator().getIntentUtil().targetActivity(CollectionDetailActivity.class).bundle(bundle).show();
						// Closes the hosting activity, so back from the detail does not land on
						// this grid.
						getActivity().finish();
						break;
					} else {
						// The loop goes on, so every matching entry that is too new shows its own
						// alert.
						showUpdateAlert("Collection", monsterCollection.getMonsterId());
					}
				}
			}

			return;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		getLayout().setOnItemClickListener(this);

		// Asks the activity to rebuild its options menu once this fragment's view exists.
		getActivity().supportInvalidateOptionsMenu();
	}
}
