/*
 * Controls the settings screen: it creates SettingsProvider and SettingsView and routes list-row
 * clicks to a handler based on the row's type. The message row opens UserMessageDialog in edit
 * mode and sends the changed user to the server. The push row flips a stored preference, while the
 * tutorial and version rows open other screens. Handlers that change data call the provider's
 * onFetch again, so the list is rebuilt with the new values.
 */
package com.cyleto.starmon.android.app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.monsters.detail.UserMessageDialog;
import com.cyleto.starmon.android.app.tutorial.TutorialActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.response.UserResponse;
import com.cyleto.starmon.android.rest.ResponseHandler;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;

public class SettingsFragment extends StarMonFragment<SettingsProvider, SettingsView> implements AdapterView.OnItemClickListener {

	private void onClickCafe() {
	}

	private void onClickMessage() {
		Bundle bundle = new Bundle();
		// Edit mode makes the dialog prefill the current message and refuse empty text.
		bundle.putInt(StringKeySet.request_code, UserMessageDialog.REQUEST_EDIT);

		UserMessageDialog dialog = new UserMessageDialog();
		dialog.setArguments(bundle);
		dialog.setOnUserMessageListener(new UserMessageDialog.OnUserMessageListener() {
			@Override
			public void onMessage(String message) {
				User user = StarMonApplication.getCurrentUser();
				// The message is set on the user from getCurrentUser, and that user is then sent
				// in the update request.
				user.setMessage(message);
				userUpdate(user);
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show(getFragmentManager(), dialog.getTag());
	}

	private void onClickPush() {
		// The default is true, so a missing preference reads as on and the first tap turns it off.
		// This uses the same key and default as SettingsProvider.onFetch.
		boolean pushMessage = !BaseSharedPreference.getInstance().getBoolean("push_message", true);
		BaseSharedPreference.getInstance().putBoolean("push_message", pushMessage).commit();

		// Rebuilds the list so that the push row shows the new ON or OFF text.
		getProvider().onFetch();
	}

	private void onClickTutorial() {
		getDelegator().getIntentUtil().targetActivity(TutorialActivity.class).show();
	}

	private void onClickVersion() {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cyleto.starmon.android")));
	}

	final void userUpdate(User user) {
		getProvider().userUpdate(new ResponseHandler<UserResponse>(getActionBarActivity()) {
			@Override
			protected void onComplete(UserResponse responseData) {
				// Storing the server's user first means the following onFetch reads the updated
				// message.
				StarMonApplication.setUser(responseData.getUser());

				getProvider().onFetch();
			}
		}, user);
	}

	@Override
	public String getFragmentTag() {
		return BaseApplication.getBaseApplicationContext().getString(R.string.setting);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	protected SettingsView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return new SettingsView(getActionBarActivity(), container);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// setHasOptionsMenu in onCreate makes this callback run; clearing the menu leaves this
		// screen with no action-bar items.
		menu.clear();
	}

	@Override
	protected SettingsProvider onCreateProvider() {
		return new SettingsProvider(getActionBarActivity());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows are SettingsItem objects from SettingsProvider, and their type picks the handler.
		SettingsItem item = (SettingsItem) parent.getItemAtPosition(position);
		switch (item.getType()) {
		case MESSAGE:
			onClickMessage();
			break;
		case PUSH:
			onClickPush();
			break;
		case TUTORIAL:
			onClickTutorial();
			break;
		case VERSION:
			onClickVersion();
			break;
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Sends row clicks from the layout's list to onItemClick.
		getLayout().setOnItemClickListener(this);
	}
}
