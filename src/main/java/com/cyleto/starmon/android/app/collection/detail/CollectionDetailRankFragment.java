/*
 * Shows the ranking tab for one monster collection. The MonsterCollection from the arguments feeds
 * a CollectionDetailRankProvider, and its Friend list fills a CollectionDetailRankView grid.
 * Tapping a ranked friend opens MonstersActivity with a request code, and any result that comes
 * back starts a new fetch.
 */
package com.cyleto.starmon.android.app.collection.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.app.base.StarMonRefreshFragment;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.MonsterCollection;

public class CollectionDetailRankFragment extends
		StarMonRefreshFragment<CollectionDetailRankProvider, CollectionDetailRankView> implements
		AdapterView.OnItemClickListener {

	/**
	 * Request code sent with the MonstersActivity launch in onItemClick.
	 */
	private static final int REQUEST_CODE = 3333;
	private MonsterCollection monsterCollection;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches for every request and result code. The provider rebuilds its list from the
		// same stored collection.
		getProvider().onFetch();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(false);
	}

	@Override
	protected CollectionDetailRankView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return new CollectionDetailRankView(getActionBarActivity(), container);
	}

	@Override
	protected CollectionDetailRankProvider onCreateProvider() {
		return new CollectionDetailRankProvider(getActionBarActivity(), monsterCollection);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// 적어도 순위가 9명 이상일 경우 더보기 버튼 이용
		if (getLayout().getAdapter().getCount() >= 9) {
			if (position >= getLayout().getAdapter().getCount() - 3) {
				return;
			}
		}

		Friend friend = (Friend) getLayout().getAdapter().getItem(position);
		Bundle args = new Bundle();
		args.putString(StringKeySet.userId, friend.getUserId());
		getDelegator().getIntentUtil(this).targetActivity(MonstersActivity.class).bundle(args)
				.requestCode(REQUEST_CODE).show();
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
		getLayout().setOnItemClickListener(this);
	}
}
