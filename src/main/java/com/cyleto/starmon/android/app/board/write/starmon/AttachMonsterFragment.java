/*
 * Picker that lists the current user's monsters, using MonstersView and MonstersProvider, and
 * returns the one tapped. Tapping an item hands that UserMonster to the registered listener and
 * then goes back, which is how BoardWritePostFragment gets its attachment. The candy bank and
 * follow callbacks that MonstersView can send are ignored here. The options menu is cleared and
 * nothing is added, so the picker shows no actions.
 */
package com.cyleto.starmon.android.app.board.write.starmon;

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
import com.cyleto.starmon.android.app.base.StarMonRefreshFragment;
import com.cyleto.starmon.android.app.monsters.MonstersProvider;
import com.cyleto.starmon.android.app.monsters.MonstersView;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;

import net.garleza.android.lib.app.BaseApplication;

public class AttachMonsterFragment extends StarMonRefreshFragment<MonstersProvider, MonstersView<MonstersProvider>>
		implements AdapterView.OnItemClickListener, MonstersView.OnMonstersViewListener {
	private OnAttachMonsterFragmentListener onAttachMonsterFragmentListener;

	@Override
	public String getFragmentTag() {
		return BaseApplication.getBaseApplicationContext().getString(R.string.attach_monster);
	}

	/**
	 * MonstersView actions that do nothing on this screen.
	 */
	@Override
	public void onClickCandyBank() {

	}

	@Override
	public void onClickFollow() {

	}

	@Override
	protected MonstersView<MonstersProvider> onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return new MonstersView<>(getActionBarActivity(), container);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears the menu without inflating a new one, so actions from the write screen below do
		// not stay visible.
		if (menu != null) {
			menu.clear();
		}
	}

	@Override
	protected MonstersProvider onCreateProvider() {
		// Lists the current user's monsters. getCurrentUser() must return a user here, or getUserId()
		// throws.
		User user = StarMonApplication.getCurrentUser();
		return new MonstersProvider(getActionBarActivity(), user.getUserId());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items are assumed to be UserMonster, and the cast fails otherwise.
		UserMonster item = (UserMonster) getLayout().getAdapter().getItem(position);

		// With no listener set, a tap does nothing and the picker stays open.
		if (onAttachMonsterFragmentListener != null) {
			onAttachMonsterFragmentListener.onAttach(item);
			// Pops this fragment off the back stack and returns to the screen that pushed it.
			getActivity().onBackPressed();
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		getLayout().setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));
		getLayout().setOnItemClickListener(this);
		getLayout().setOnMonstersViewListener(this);
	}

	public void setOnAttachMonsterFragmentListener(OnAttachMonsterFragmentListener onAttachMonsterFragmentListener) {
		this.onAttachMonsterFragmentListener = onAttachMonsterFragmentListener;
	}

	public interface OnAttachMonsterFragmentListener {
		void onAttach(UserMonster userMonster);
	}
}
