/*
 * Draws each board category as a one-line row showing its name, reusing recycled row views through
 * a holder kept in the view's tag.
 */
package com.cyleto.starmon.android.app.board;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.R;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

public class BoardCategoryView
		extends BaseLayout<BoardCategoryProvider> {
	public BoardCategoryView(final BaseActionBarActivity parent, final ViewGroup container) {
		super(parent, container);
		setContentListView(R.layout.board_category_item);
	}

	@Override
	public View getItemView(final int position, View convertView) {
		final ItemHolder holder;
		// A new row is inflated and its TextView is looked up once. Later reuses of the same view
		// take the holder from the tag and skip findViewById.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflateItemView();
			convertView.setTag(holder);

			holder.tvName = (TextView) convertView.findViewById(R.id.board_category_item_tv_name);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// The cast assumes the adapter's items are the category name strings from the provider
		// list.
		final String category = (String) getAdapter().getItem(position);

		holder.tvName.setText(category);

		return convertView;
	}

	private class ItemHolder {
		TextView tvName;
	}
}
