/*
 * Activity that hosts CollectionFragment and passes its intent extras on as the fragment's
 * arguments. The up (home) button pops the fragment stack when more than one entry is on it.
 * Otherwise it either starts MainActivity with the current user or goes back, depending on whose
 * collection is shown.
 */
package com.cyleto.starmon.android.app.collection;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.main.MainActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;

public class CollectionActivity extends StarMonActivity {
	@Override
	public int getContentViewId() {
		// The container into which fragments are placed.
		return R.id.common_container;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common);

		CollectionFragment fragment = new CollectionFragment();
		fragment.setArguments(getIntent().getExtras());
		replaceFragment(fragment);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
			case android.R.id.home:
				handled = true;

				// More than one entry means a fragment has been pushed above the first one, so up
				// only pops that fragment.
				if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
					onBackPressed();
				} else {
					User user = StarMonApplication.getCurrentUser();
					Bundle bundle = getIntent().getExtras();
					// Missing extras or user mean the viewer's own collection, as in the fragment.
					User extraUser = bundle != null ? (User) bundle.getSerializable(StringKeySet.user) : null;
					// The signed-in user must exist here, because getUserId is called on it.
					if (extraUser == null || user.getUserId().equals(extraUser.getUserId())) {
						bundle = new Bundle();
						bundle.putSerializable(StringKeySet.user, user);
						// For the viewer's own collection, up goes to MainActivity with a new
						// bundle that holds only the current user.
						getDelegator().getIntentUtil(this).removeTask().targetActivity(MainActivity.class).bundle(bundle).show();
					} else {
						onBackPressed();
					}
				}
				break;
		}

		// Home is always reported as handled, and any other item goes to super.
		return handled ? true : super.onOptionsItemSelected(item);
	}
}
