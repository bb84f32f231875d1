/*
 * Builds the four settings rows from the current user and the stored push preference, and sends
 * user-update requests. onFetch rebuilds the whole list on each call and then notifies through
 * onUpdate. Because of this, callers run it again after any change to refresh what is shown.
 */
package com.cyleto.starmon.android.app.settings;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.util.BaseSharedPreference;

public class SettingsProvider extends BaseDataProvider {
	/**
	 * The order of the adds in onFetch sets the row order: MESSAGE, PUSH, TUTORIAL, VERSION.
	 */
	private List<SettingsItem> list = new ArrayList<SettingsItem>();

	public SettingsProvider(BaseActionBarActivity activity) {
		super(activity);
	}

	@Override
	public List<SettingsItem> getList() {
		return list;
	}

	@Override
	public String getString(int resId) {
		return BaseApplication.getBaseApplicationContext().getString(resId);
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		User user = StarMonApplication.getCurrentUser();
		boolean push = BaseSharedPreference.getInstance().getBoolean("push_message", true);

		// Cleared first, so repeated fetches replace the rows instead of adding duplicates.
		list.clear();
		// A user without a message gets an empty value. A stored push value of true gives the ON
		// string and false gives OFF.
		list.add(new SettingsItem(SettingsType.MESSAGE, getString(R.string.my_comment), user.hasMessage() ? user.getMessage() : ""));
		list.add(new SettingsItem(SettingsType.PUSH, getString(R.string.push_message), push ? getString(R.string.ON) : getString(R.string.OFF)));
		list.add(new SettingsItem(SettingsType.TUTORIAL, getString(R.string.tutorial), getString(R.string.again_tutorial)));
		list.add(new SettingsItem(SettingsType.VERSION, getString(R.string.version), BaseApplication.getBaseApplicationContext().getVersionName()));

		onUpdate();
	}

	public void userUpdate(ResponseHandler<UserResponse> handler, User user) {
		// The response goes only to the handler. The list is not rebuilt here; SettingsFragment's
		// onComplete calls onFetch.
		RequestTask task = RequestFactory.userUpdate(handler, user);
		RequestQueue.getInstance().execute(task);
	}
}
