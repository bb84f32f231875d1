/*
 * Supplies the fixed board category names, both as a list for the category screen and by position
 * for screen titles. onFetch fills the list in the same order that getBoardName maps positions, so
 * the two must be changed together.
 */
package com.cyleto.starmon.android.app.board;

import com.cyleto.starmon.android.R;

import java.util.ArrayList;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseDataProvider;

public class BoardCategoryProvider
		extends BaseDataProvider {
	private ArrayList<String> list;

	public BoardCategoryProvider(final BaseActionBarActivity activity) {
		super(activity);
		list = new ArrayList<>();
	}

	/**
	 * Positions outside 0 to 2 fall back to the general community title. This includes the -1 that
	 * BoardPostFragment stores when its arguments lack a category.
	 */
	public static String getBoardName(final int position) {
		String name;
		switch (position) {
			case 0:
				name = BaseApplication.getBaseApplicationContext().getString(R.string.board_free);
				break;
			case 1:
				name = BaseApplication.getBaseApplicationContext().getString(R.string.board_friends);
				break;
			case 2:
				name = BaseApplication.getBaseApplicationContext().getString(R.string.board_tip_and_review);
				break;
			default:
				name = BaseApplication.getBaseApplicationContext().getString(R.string.community);
		}
		return name;
	}

	@Override
	public ArrayList<String> getList() {
		return list;
	}

	@Override
	public boolean onClear() {
		return false;
	}

	@Override
	public void onFetch() {
		// Clearing first keeps a repeated fetch from appending a second copy of the three names.
		list.clear();
		list.add(BaseApplication.getBaseApplicationContext().getString(R.string.board_free));
		list.add(BaseApplication.getBaseApplicationContext().getString(R.string.board_friends));
		list.add(BaseApplication.getBaseApplicationContext().getString(R.string.board_tip_and_review));
		onUpdate();
	}
}
