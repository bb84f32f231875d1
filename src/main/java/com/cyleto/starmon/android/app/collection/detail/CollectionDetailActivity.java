/*
 * Shows the collection detail screen. It titles the screen with the monster's name from the
 * launching intent, then places a CollectionDetailTabFragment that receives all the intent extras.
 */
package com.cyleto.starmon.android.app.collection.detail;

import android.os.Bundle;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.model.MonsterCollection;

import net.garleza.android.lib.app.BaseFragment;

public class CollectionDetailActivity extends StarMonActivity {

	@Override
	public int getContentViewId() {
		return R.id.common_container;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);
		// The intent must carry a serializable MonsterCollection under "monsterCollection". The
		// same extras become the tab fragment's arguments below, which is how each page gets the
		// collection.
		MonsterCollection monsterCollection = (MonsterCollection) getIntent().getExtras()
				.getSerializable("monsterCollection");
		setTitle(monsterCollection.getMonsterName());
		BaseFragment fragment = new CollectionDetailTabFragment();
		fragment.setArguments(getIntent().getExtras());
		replaceFragment(fragment);
	}
}
