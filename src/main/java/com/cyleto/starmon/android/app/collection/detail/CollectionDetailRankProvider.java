/*
 * Builds the ranking list from the collection's vCollectedRank string. That string is a JSON
 * array, and each string element becomes one Friend.
 */
package com.cyleto.starmon.android.app.collection.detail;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.MonsterCollection;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

public class CollectionDetailRankProvider extends BaseDataProvider {

	private List<Friend> list;
	private MonsterCollection monsterCollection;

	public CollectionDetailRankProvider(BaseActionBarActivity actionBarActivity, MonsterCollection monsterCollection) {
		super(actionBarActivity);
		this.monsterCollection = monsterCollection;
		list = new ArrayList<Friend>();
	}

	@Override
	public List<Friend> getList() {
		return list;
	}

	public MonsterCollection getMonsterCollection() {
		return monsterCollection;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		// Cleared first so that repeated fetches, such as the one after onActivityResult, do not
		// pile up entries.
		list.clear();
		try {
			String rank = monsterCollection.getvCollectedRank();
			if (rank != null && rank.length() > 0) {
				JSONArray array;
				array = new JSONArray(rank);
				for (int i = 0, size = array.length(); i < size; i++) {
					list.add(Friend.getInstance(array.getString(i)));
				}
				// 9명 이상일 경우 viewMore 객체 생성
				if (list.size() >= 9) {
					// Three blanks fill one row of the three-column grid. The view hides them and
					// the fragment ignores taps on them.
					list.add(new Friend());
					list.add(new Friend());
					list.add(new Friend());
				}

				// Reached only with a non-empty string, so the toast shows for an empty array such
				// as "[]". A null or empty rank string gives an empty list and no toast.
				if (list.size() == 0) {
					showToastCenter(translateString(R.string.no_ranker, monsterCollection.getMonsterName()));
				}
			}

		} catch (JSONException e) {
			Logger.e(e);
		} finally {
			// Runs on success, after a JSON error with whatever friends were parsed before it, and
			// for an empty rank string.
			onUpdate();
		}
	}
}
