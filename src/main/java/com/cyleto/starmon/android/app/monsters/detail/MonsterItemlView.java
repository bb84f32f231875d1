/*
 * Shows the provider's items as a list with no visible dividers, each row holding an image, a
 * name, a message and a count. A non-selectable footer is appended, and its store button forwards
 * clicks to a listener set by the owner. Rows reuse their child views through a holder kept in
 * each row's tag.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.UserItem;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;

public class MonsterItemlView extends BaseLayout<MonsterItemlProvider> implements View.OnClickListener {
	/**
	 * Receives the footer's store-button click; it must be set before that button is pressed,
	 * since onClick calls it directly.
	 */
	public interface OnMonsterItemViewListener {
		void onClickStore();
	}

	private class ItemHolder {
		ImageView ivItem;
		TextView tvName;
		TextView tvMessage;
		TextView tvCount;
	}

	private OnMonsterItemViewListener onMonsterItemViewListener;

	public MonsterItemlView(BaseActionBarActivity activity, ViewGroup vg) {
		super(activity, vg);

		setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));
		setContentListView(R.layout.monster_item_item);

		getListView().setDividerHeight(0);
		getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
		// The footer has no data and is not selectable, so list clicks on it are not treated as
		// item clicks.
		getListView().addFooterView(getFooterView(), null, false);
	}

	public View getFooterView() {
		View v = inflateItemView(R.layout.monster_item_footer);

		v.findViewById(R.id.monster_item_footer_b_move_to_item_store).setOnClickListener(this);

		return v;
	}

	@Override
	public View getItemView(int position, View convertView) {
		ItemHolder holder = null;

		// A new row gets a holder that caches its child lookups, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflateItemView();
			convertView.setTag(holder);

			holder.ivItem = (ImageView) convertView.findViewById(R.id.monster_item_item_iv_item);

			holder.tvName = (TextView) convertView.findViewById(R.id.monster_item_item_tv_name);
			holder.tvMessage = (TextView) convertView.findViewById(R.id.monster_item_item_tv_message);
			holder.tvCount = (TextView) convertView.findViewById(R.id.monster_item_item_tv_count);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		UserItem item = (UserItem) getAdapter().getItem(position);

		Context context = BaseApplication.getBaseApplicationContext();
		// The drawable name comes from the item id; for example, id 12 gives "img_12".
		// getIdentifier returns 0 when no drawable has that name.
		String name = String.format("img_%s", item.getItemId());
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
		holder.ivItem.setImageResource(id);

		// Concatenating with "" converts the value to text before setText.
		holder.tvName.setText("" + item.getItemName());
		holder.tvMessage.setText("" + item.getItemMessage());
		// The amount is prefixed with "x"; for example, 3 becomes "x3".
		holder.tvCount.setText("x" + item.getAmount());

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Only the footer button registers this listener, so only its id is handled.
		switch (v.getId()) {
		case R.id.monster_item_footer_b_move_to_item_store:
			onMonsterItemViewListener.onClickStore();
			break;
		}
	}

	public void setOnMonsterItemViewListener(OnMonsterItemViewListener onMonsterItemViewListener) {
		this.onMonsterItemViewListener = onMonsterItemViewListener;
	}
}
