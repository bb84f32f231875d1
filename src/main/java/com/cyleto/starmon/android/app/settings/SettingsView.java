/*
 * Draws the settings rows as a list of title and value pairs, with dividers in the hint colour.
 * The size of the value text depends on the row type. Rows reuse their child views through a
 * holder kept in each row's tag.
 */
package com.cyleto.starmon.android.app.settings;

import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.R;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;

public class SettingsView extends BaseLayout<SettingsProvider> {
	private class ItemHolder {
		TextView tvTitle;
		TextView tvValue;
	}

	public SettingsView(BaseActionBarActivity activity, ViewGroup vg) {
		super(activity, vg);

		setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));
		setContentListView(R.layout.settings_item);

		getListView().setDivider(new ColorDrawable(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.text_hint)));
	}

	@Override
	public View getItemView(int position, View convertView) {
		ItemHolder holder = null;

		// A new row gets a holder with cached child lookups, and recycled rows read it back from
		// the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflateItemView();
			convertView.setTag(holder);

			holder.tvTitle = (TextView) convertView.findViewById(R.id.settings_item_title);
			holder.tvValue = (TextView) convertView.findViewById(R.id.settings_item_value);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		SettingsItem item = (SettingsItem) getAdapter().getItem(position);

		holder.tvTitle.setText(item.getTitle());

		// Message and tutorial values use 14sp, while push and version use 18sp. Both branches set
		// the size because a recycled row may carry either one.
		if (item.getType() == SettingsType.MESSAGE || item.getType() == SettingsType.TUTORIAL) {
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f);
		} else {
			holder.tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
		}

		holder.tvValue.setText(item.getValue());

		return convertView;
	}
}
