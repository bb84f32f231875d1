/*
 * Hosts the two-tab collection detail pager. It reads the MonsterCollection and the starting tab
 * from its arguments and names itself after the monster. It then builds a CollectionDetailTabView
 * whose pages receive these same arguments.
 */
package com.cyleto.starmon.android.app.collection.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.model.MonsterCollection;

import net.garleza.android.lib.app.BaseApplication;

public class CollectionDetailTabFragment extends StarMonFragment<CollectionDetailTabProvider, CollectionDetailTabView> {

	/**
	 * Page indexes shared with CollectionDetailTabView for the pager, its tab labels and its click
	 * handling.
	 */
	public static final int TAB_MONSTER = 0;
	public static final int TAB_RANKING = 1;
	private MonsterCollection monsterCollection;
	private int tabPosition;

	@Override
	public String getFragmentTag() {
		// Without a collection, the tag falls back to the generic collection string.
		if (monsterCollection != null) {
			return monsterCollection.getMonsterName();
		}
		return BaseApplication.getBaseApplicationContext().getString(R.string.collection);
	}

	@Override
	protected CollectionDetailTabView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return new CollectionDetailTabView(getActionBarActivity(), this, container, tabPosition);
	}

	@Override
	protected CollectionDetailTabProvider onCreateProvider() {
		return new CollectionDetailTabProvider(getActionBarActivity());
	}

	@Override
	protected void onProcessArguments(Bundle bundle) {
		super.onProcessArguments(bundle);

		if (bundle != null) {
			monsterCollection = (MonsterCollection) bundle.getSerializable("monsterCollection");
			// A missing "tabPosition" starts on the monster tab. The value is handed to the view
			// in onCreateLayout to pick the first page shown.
			tabPosition = bundle.getInt("tabPosition", TAB_MONSTER);
			getActivity().supportInvalidateOptionsMenu();
		}
	}
}
