/*
 * Draws the ranking tab as a three-column grid of friend thumbnails and names, with sticky section
 * headers that group positions into rank ranges. GirdHeaderAdapter supplies header ids for
 * grouping and hands header drawing back to getGridHeaderView, so both methods must use the same
 * position ranges. Positions are zero-based, so position p is rank p+1. When there are nine or
 * more rankers, the last three items are blank placeholders drawn invisible.
 */
package com.cyleto.starmon.android.app.collection.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.Friend;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseRefreshLayout;
import net.garleza.android.lib.util.ScreenUtil;
import net.garleza.android.lib.widget.CircleImageView;

public class CollectionDetailRankView extends BaseRefreshLayout<CollectionDetailRankProvider> {

	public CollectionDetailRankView(BaseActionBarActivity actionBarActivity, ViewGroup container) {
		super(actionBarActivity, container);
		// Grid items use friend_item. The three columns match the three placeholder entries the
		// provider appends.
		setContentGridView(R.layout.friend_item);
		getGridView().setNumColumns(3);
	}

	@Override
	protected BaseListAdapter createAdapter(List<?> lists) {
		// Returning the header adapter is what lets the sticky grid group items by getHeaderId.
		return new GirdHeaderAdapter(lists);
	}

	@Override
	public View getGridHeaderView(int position, View convertView, ViewGroup parent) {
		// The holder keeps the header TextView so recycled header views skip findViewById.
		HeaderHolder holder = null;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflateItemView(R.layout.grid_header);
			convertView.setTag(holder);
			holder.tvHeaderText = (TextView) convertView.findViewById(R.id.grid_header_text);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		// These ranges mirror getHeaderId. Positions 0–2 read ranks 1 to 3 and 3–9 read ranks 4 to
		// 10, then come blocks of ten up to 49. Every position from 50 on shares the 51 to 100
		// label. For example, position 12 falls in 10–19 and shows ranks 11 ~ 20.
		if (position >= 0 && position <= 2) {
			holder.tvHeaderText.setText(translateString(R.string.what_rank, 1) + " ~ "
					+ translateString(R.string.what_rank, 3));
		} else if (position >= 3 && position <= 9) {
			holder.tvHeaderText.setText(translateString(R.string.what_rank, 4) + " ~ "
					+ translateString(R.string.what_rank, 10));
		} else if (position >= 10 && position <= 19) {
			holder.tvHeaderText.setText(translateString(R.string.what_rank, 11) + " ~ "
					+ translateString(R.string.what_rank, 20));
		} else if (position >= 20 && position <= 29) {
			holder.tvHeaderText.setText(translateString(R.string.what_rank, 21) + " ~ "
					+ translateString(R.string.what_rank, 30));
		} else if (position >= 30 && position <= 39) {
			holder.tvHeaderText.setText(translateString(R.string.what_rank, 31) + " ~ "
					+ translateString(R.string.what_rank, 40));
		} else if (position >= 40 && position <= 49) {
			holder.tvHeaderText.setText(translateString(R.string.what_rank, 41) + " ~ "
					+ translateString(R.string.what_rank, 50));
		} else {
			holder.tvHeaderText.setText(translateString(R.string.what_rank, 51) + " ~ "
					+ translateString(R.string.what_rank, 100));
		}

		return convertView;
	}

	@Override
	public View getItemView(int position, View convertView) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflateItemView();
			convertView.setTag(holder);

			holder.ivThumbnail = (CircleImageView) convertView.findViewById(R.id.friend_item_iv_thumbnail);
			holder.tvName = (TextView) convertView.findViewById(R.id.friend_item_tv_name);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		// 적어도 순위가 9명 이상일 경우 더보기 버튼 이용
		if (getAdapter().getCount() >= 9 && position >= getAdapter().getCount() - 3) {
			holder.ivThumbnail.setVisibility(View.INVISIBLE);
			holder.tvName.setVisibility(View.INVISIBLE);
		} else {
			// The thumbnail side is a third of the screen width minus two 15dp amounts. Example:
			// if the screen is 1080 pixels wide and getDpToPix(15) returns 45, the side is 360 −
			// 90 = 270 pixels.
			int height = (ScreenUtil.getScreenWidth() / 3) - (ScreenUtil.getDpToPix(15) + ScreenUtil.getDpToPix(15));
			holder.ivThumbnail.setLayoutParams(new LinearLayout.LayoutParams(height, height));
			holder.ivThumbnail.setVisibility(View.VISIBLE);
			holder.tvName.setVisibility(View.VISIBLE);

			Friend f = (Friend) getAdapter().getItem(position);
			holder.ivThumbnail.setImageUrl(f.getProfileImgUrl());
			holder.tvName.setText(f.getName());
		}
		return convertView;
	}

	@Override
	protected GridView onCreateGridView() {
		// The transparent cache color hint and selector remove the default highlight drawn behind
		// items.
		StickyGridHeadersGridView grid = new StickyGridHeadersGridView(getContext());
		grid.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.MATCH_PARENT));
		grid.setCacheColorHint(Color.TRANSPARENT);
		grid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		return grid;
	}

	@Override
	public void onUpdate(CollectionDetailRankProvider provider) {
		super.onUpdate(provider);
	}

	private class ItemHolder {
		CircleImageView ivThumbnail;
		TextView tvName;
	}

	private class HeaderHolder {
		TextView tvHeaderText;
	}

	protected class GirdHeaderAdapter extends BaseListAdapter implements AdapterView.OnItemClickListener,
			AdapterView.OnItemLongClickListener, StickyGridHeadersSimpleAdapter {

		public GirdHeaderAdapter(List<?> list) {
			super(list);
		}

		@Override
		public long getHeaderId(int position) {
			// Must stay aligned with getGridHeaderView. Ids 1 to 7 number the same seven position
			// ranges, and items that share an id share one header.
			if (position >= 0 && position <= 2) {
				return 1;
			} else if (position >= 3 && position <= 9) {
				return 2;
			} else if (position >= 10 && position <= 19) {
				return 3;
			} else if (position >= 20 && position <= 29) {
				return 4;
			} else if (position >= 30 && position <= 39) {
				return 5;
			} else if (position >= 40 && position <= 49) {
				return 6;
			}
			return 7;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return CollectionDetailRankView.this.getGridHeaderView(position, convertView, parent);
		}
	}
}
