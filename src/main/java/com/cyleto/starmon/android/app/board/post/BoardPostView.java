/*
 * Draws each post row with the author's profile image and name, the subject, and how long ago the
 * post was written. getItemView reads the Board from the adapter and adds the comment count to the
 * subject when there are comments. It turns the gap between now and the written date into seconds
 * for getAgoTime, which picks the largest unit that fits.
 */
package com.cyleto.starmon.android.app.board.post;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.Board;

import java.util.Date;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseRefreshLayout;
import net.garleza.android.lib.widget.CircleImageView;

public class BoardPostView
		extends BaseRefreshLayout<BoardPostProvider> {
	/**
	 * Units are seconds, matching the millisecond gap divided by 1000 in getItemView. DAYS is
	 * 86400.
	 */
	private static final long DAYS = 3600 * 24;
	private static final long HOURS = 3600;
	private static final long MINUTES = 60;

	public BoardPostView(final BaseActionBarActivity parent, final ViewGroup container) {
		super(parent, container);
		setContentListView(R.layout.board_post_item);
		setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));
	}

	private String getAgoTime(final long diff) {
		// Taking the absolute value makes a written date ahead of the device clock read as that
		// far in the past.
		final long timeDiff = Math.abs(diff);

		String message;
		// Integer division truncates. A gap of 7200 seconds gives 2 hours, 90000 seconds gives 1
		// day, and anything under 60 seconds shows the just-before text.
		if (timeDiff >= DAYS) {
			message = String.valueOf(translateString(R.string.days_ago, timeDiff / DAYS));
		} else if (timeDiff >= HOURS) {
			message = String.valueOf(translateString(R.string.hours_ago, timeDiff / HOURS));
		} else if (timeDiff >= MINUTES) {
			message = String.valueOf(translateString(R.string.minutes_ago, timeDiff / MINUTES));
		} else {
			message = BaseApplication.getBaseApplicationContext().getString(R.string.just_before);
		}
		return message;
	}

	@Override
	public View getItemView(final int position, View convertView) {
		final ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflateItemView();
			convertView.setTag(holder);

			holder.ivThumbnail = (CircleImageView) convertView.findViewById(R.id.board_post_item_iv_thumbnail);
			// The same placeholder drawable is set as both the default and the error image.
			holder.ivThumbnail.setDefaultImageResId(R.drawable.default_image);
			holder.ivThumbnail.setErrorImageResId(R.drawable.default_image);
			holder.tvName = (TextView) convertView.findViewById(R.id.board_post_item_tv_name);
			holder.tvSubject = (TextView) convertView.findViewById(R.id.board_post_item_tv_subject);
			holder.tvWrittenDate = (TextView) convertView.findViewById(R.id.board_post_item_tv_written_date);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		final Board item = (Board) getAdapter().getItem(position);
		final Date writtenDate = item.getWritten_date();
		final long writtenTime = writtenDate.getTime();
		final long nowTime = System.currentTimeMillis();
		final long timeDiff = (nowTime - writtenTime) / 1000;
		holder.ivThumbnail.setImageUrl(item.getProfileImgUrl());
		holder.tvName.setText(item.getName());
		// The board_subject format receives both the subject and the count. Posts with no comments
		// show the bare subject.
		if (item.getCommentCount() > 0) {
			holder.tvSubject.setText(translateString(R.string.board_subject, item.getSubject(), item.getCommentCount()));
		} else {
			holder.tvSubject.setText(item.getSubject());
		}
		holder.tvWrittenDate.setText(getAgoTime(timeDiff));
		return convertView;
	}

	private class ItemHolder {
		CircleImageView ivThumbnail;
		TextView tvName, tvSubject, tvWrittenDate;
	}
}
