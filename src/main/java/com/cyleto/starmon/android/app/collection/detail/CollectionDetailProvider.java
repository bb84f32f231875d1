/*
 * Holds the MonsterCollection for the detail page. A fetch loads nothing: it either tells the
 * views to update at once or, when there is no collection, shows the no-data alert.
 */
package com.cyleto.starmon.android.app.collection.detail;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.MonsterCollection;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class CollectionDetailProvider extends BaseDataProvider {

	private MonsterCollection monsterCollection;

	public CollectionDetailProvider(BaseActionBarActivity actionBarActivity, MonsterCollection monsterCollection) {
		super(actionBarActivity);
		this.monsterCollection = monsterCollection;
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
		// A null collection skips onUpdate, so the views are not refreshed in that case.
		if (monsterCollection != null) {
			onUpdate();
		} else {
			showAlert(R.string.no_have_monster_data);
		}
	}
}
