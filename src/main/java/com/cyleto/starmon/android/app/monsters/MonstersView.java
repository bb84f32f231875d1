/*
 * Shows one user's monsters as a two-column grid under a single profile header, inside a
 * refreshable layout. onUpdate stores the signed-in user and the shown user before handing off to
 * the base class, and both header and cell binding read those two fields. The adapter gets its
 * header by calling back into getGridHeaderView, while getItemView fills each cell from a
 * UserMonster item. Header button taps reach onClick, which logs tracking events and forwards to
 * an optional listener; a touch override on the grid is what turns header taps into those clicks.
 */
package com.cyleto.starmon.android.app.monsters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.MonsterStatus;
import com.cyleto.starmon.android.model.common.SlotType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseRefreshLayout;
import net.garleza.android.lib.util.Logger;
import net.garleza.android.lib.util.ScreenUtil;
import net.garleza.android.lib.widget.CircleImageView;

public class MonstersView<T extends MonstersProvider> extends BaseRefreshLayout<T>
	implements View.OnClickListener {

	/**
	 * The signed-in user, refreshed on each onUpdate; compared by id to decide own-profile buttons
	 * and which monster status to show.
	 */
	private User me;
	/**
	 * The profile being shown; when the provider returns null it falls back to the signed-in user,
	 * so the header shows the own profile.
	 */
	private User user;

	/**
	 * May stay null, in which case onClick ignores every tap.
	 */
	private OnMonstersViewListener onMonstersViewListener;

	public MonstersView(BaseActionBarActivity activity, ViewGroup parent) {
		super(activity, parent);
		setPadding(
				ScreenUtil.getDpToPix(5.0),
				ScreenUtil.getDpToPix(5.0),
				ScreenUtil.getDpToPix(5.0),
				ScreenUtil.getDpToPix(5.0));
		setContentGridView(R.layout.monster_item);
		// Two cells per row; the 5 dp padding above surrounds the whole grid.
		getGridView().setNumColumns(2);
	}

	@Override
	protected BaseRefreshLayout.BaseListAdapter createAdapter(List<?> items) {
		// A header-capable adapter is needed so the sticky-header grid asks for the profile header
		// view.
		return new GirdHeaderAdapter(items);
	}

	@Override
	public View getGridHeaderView(int position, View convertView, ViewGroup parent) {
		// Holder is kept in the view tag so the lookups below run only when a header view is first
		// inflated. Position is ignored: the header always binds the fields user and me, so
		// onUpdate must have set them first.
		ProfileItemHolder holder;

		if(convertView == null) {
			holder = new ProfileItemHolder();
			convertView = inflateItemView(R.layout.profile_item);
			convertView.setTag(holder);

			convertView.setPadding(
					ScreenUtil.getDpToPix(5.0),
					ScreenUtil.getDpToPix(5.0),
					ScreenUtil.getDpToPix(5.0),
					ScreenUtil.getDpToPix(5.0));

			holder.ivThumbnail = (CircleImageView)convertView.findViewById(R.id.profile_item_iv_thumbnail);
			holder.tvName = (TextView)convertView.findViewById(R.id.profile_item_tv_name);
			holder.tvMonsters = (TextView)convertView.findViewById(R.id.profile_item_tv_monsters);
			holder.tvSlots = (TextView)convertView.findViewById(R.id.profile_item_tv_slots);
			holder.tvStarCandy = (TextView)convertView.findViewById(R.id.profile_item_tv_star_candy);
			holder.tvStarPowder = (TextView)convertView.findViewById(R.id.profile_item_tv_star_powder);
			holder.tvMessage = (TextView)convertView.findViewById(R.id.profile_item_tv_message);
			holder.ibBuyPowder = (ImageButton)convertView.findViewById(R.id.profile_item_ib_buy_powder);
			holder.ibBuyCandy = (ImageButton)convertView.findViewById(R.id.profile_item_ib_buy_candy);
			holder.ibFollow = (ImageButton)convertView.findViewById(R.id.profile_item_ib_follow);
		} else {
			holder = (ProfileItemHolder)convertView.getTag();
		}

		User u = user;
		User m = me;

		holder.ivThumbnail.setImageUrl(u.getProfileImgUrl());
		holder.tvName.setText(u.getName());
		// Counts are turned into strings because TextView.setText(int) would treat the number as a
		// string resource id.
		holder.tvMonsters.setText(u.getMonsterAmount()+"");
		holder.tvSlots.setText(u.getSlotAmount()+"");
		holder.tvStarCandy.setText(u.getStarCandy()+"");
		holder.tvStarPowder.setText(u.getStarPowder()+"");
		holder.tvMessage.setText(u.getMessage()+"");
		// Listeners are set on every bind; onClick tells the buttons apart by view id.
		holder.ibFollow.setOnClickListener(this);
		holder.ibBuyPowder.setOnClickListener(this);
		holder.ibBuyCandy.setOnClickListener(this);

		// Each branch sets all three button visibilities, since a recycled header may have been
		// bound for the other case.
		if(m.getUserId().equals(u.getUserId())) {
			holder.ibFollow.setVisibility(View.GONE);
			holder.ibBuyPowder.setVisibility(View.VISIBLE);
			holder.ibBuyCandy.setVisibility(View.VISIBLE);
		} else {
			boolean isFriend = false;
			// Linear scan of the signed-in user's friends; once a match sets the flag true, later
			// entries keep it true. Example: friends A and B, shown user B gives true, so the
			// remove icon is used.
			for(Friend f : m.getFriends()) {
				isFriend = (f.getUserId().equals(u.getUserId())) ? true : isFriend;
			}

			if(isFriend) {
				holder.ibFollow.setBackgroundResource(R.drawable.button_profile_favorite_remove);
			} else {
				holder.ibFollow.setBackgroundResource(R.drawable.button_profile_favorite_add);
			}

			holder.ibFollow.setVisibility(View.VISIBLE);
			holder.ibBuyPowder.setVisibility(View.GONE);
			holder.ibBuyCandy.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public View getItemView(int position, View convertView) {
		// Picks one of four layers per slot type (monster flipper, empty, lock, update) and hides
		// the rest, because convert views are reused across slot types.
		MonsterItemHolder holder;

		if(convertView == null) {
			holder = new MonsterItemHolder();
			convertView = inflateItemView();
			convertView.setTag(holder);

			holder.viewFlipper = (ViewFlipper)convertView.findViewById(R.id.monster_item_viewflipper);
			holder.tvMonsterName = (TextView)convertView.findViewById(R.id.monster_item_tv_monster_name);

			holder.ivMonster[0] = (ImageView)convertView.findViewById(R.id.monster_item_iv_monster_1);
			holder.ivMonster[1] = (ImageView)convertView.findViewById(R.id.monster_item_iv_monster_2);

			holder.pbExp = (ProgressBar)convertView.findViewById(R.id.monster_item_pb_exp);
			holder.tvCompleteGrowth = (TextView)convertView.findViewById(R.id.monster_item_tv_complete);

			holder.ivIcon = (ImageView)convertView.findViewById(R.id.monster_item_iv_icon);
			holder.ivIconPlay = (ImageView)convertView.findViewById(R.id.monster_item_iv_icon_play);

			holder.rlEmpty = (RelativeLayout)convertView.findViewById(R.id.monster_item_rl_empty_slot);
			holder.rlLock = (RelativeLayout)convertView.findViewById(R.id.monster_item_rl_lock_slot);
			holder.rlUpdate = (RelativeLayout)convertView.findViewById(R.id.monster_item_rl_update);
		} else {
			holder = (MonsterItemHolder)convertView.getTag();
		}

		UserMonster m = (UserMonster)getAdapter().getItem(position);

		int slotType = m.getSlotType();

		if(slotType == SlotType.INVISIBLE.value()) {
			// 非表示モンスター
			convertView.setVisibility(View.INVISIBLE);
		} else {
			// Exp bar and completion text are reset first so a recycled cell does not keep them
			// from a previous monster.
			convertView.setVisibility(View.VISIBLE);

			holder.tvCompleteGrowth.setVisibility(View.GONE);
			holder.pbExp.setVisibility(View.GONE);

			if(slotType == SlotType.EMPTY.value()) {
				// 空スロット
				holder.tvMonsterName.setText(R.string.empty_slot);
				holder.viewFlipper.setVisibility(View.GONE);
				holder.rlEmpty.setVisibility(View.VISIBLE);
				holder.rlLock.setVisibility(View.GONE);
				holder.rlUpdate.setVisibility(View.GONE);
			} else if(slotType == SlotType.LOCK.value()) {
				// ロックスロット
				holder.tvMonsterName.setText(R.string.lock_slot);
				holder.viewFlipper.setVisibility(View.GONE);
				holder.rlEmpty.setVisibility(View.GONE);
				holder.rlLock.setVisibility(View.VISIBLE);
				holder.rlUpdate.setVisibility(View.GONE);
			} else {
				// Two drawable ids, one per flipper image, chosen from the monster id and its
				// level.
				int resource[] = MonsterManager.getManager().getResources(m.getMonsterId(), m.getLevel());

				// Old drawing caches are recycled before new images are set; an OutOfMemoryError
				// is only logged, and binding of name, exp and icons continues.
				try {
					for(ImageView iv : holder.ivMonster) {
						Bitmap before = iv.getDrawingCache();
						if (before != null) {
							before.recycle();
						}
					}

					holder.ivMonster[0].setImageResource(resource[0]);
					holder.ivMonster[1].setImageResource(resource[1]);
				} catch(OutOfMemoryError e) {
					Logger.e(e);
				}
				holder.tvMonsterName.setText(m.isNamedMonster() ? m.getMonsterName() : m.getEmptyName());

				// Below level 10 the bar shows current over next-level exp, e.g. 30 of 120 fills a
				// quarter; both longs are cast to int. From level 10 the completion text shows
				// instead.
				if(m.getLevel() < 10) {
					holder.tvCompleteGrowth.setVisibility(View.INVISIBLE);
					holder.pbExp.setVisibility(View.VISIBLE);
					holder.pbExp.setMax((int)m.getNextLevelExp());
					holder.pbExp.setProgress((int)m.getCurrentExp());
				} else {
					holder.tvCompleteGrowth.setVisibility(View.VISIBLE);
					holder.pbExp.setVisibility(View.GONE);
				}

				MonsterStatus status;
				// Own monsters use getStatus, while a friend's monster uses getStatusOnFriend.
				if(me.getUserId().equals(m.getUserId())) {
					status = m.getStatus();
				} else {
					status = m.getStatusOnFriend();
				}

				// Powder and feed share one icon view; play uses its own. Any other status clears
				// both images and hides them.
				switch(status) {
				case NEED_POWDERING:
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.ivIcon.setImageResource(R.drawable.img_need_powder);
					holder.ivIconPlay.setVisibility(View.INVISIBLE);
					break;
				case NEED_FEEDING:
					holder.ivIcon.setVisibility(View.VISIBLE);
					holder.ivIcon.setImageResource(R.drawable.img_need_feed);
					holder.ivIconPlay.setVisibility(View.INVISIBLE);
					break;
				case NEED_PLAYING:
					holder.ivIcon.setVisibility(View.INVISIBLE);
					holder.ivIconPlay.setVisibility(View.VISIBLE);
					holder.ivIconPlay.setImageResource(R.drawable.img_need_play);
					break;
				default:
					holder.ivIcon.setImageResource(0);
					holder.ivIconPlay.setImageResource(0);
					holder.ivIcon.setVisibility(View.INVISIBLE);
					holder.ivIconPlay.setVisibility(View.INVISIBLE);
					break;
				}

				// At level 10 or more both status icons are hidden, whatever the status switch
				// chose.
				if(m.getLevel() >= 10) {
					holder.ivIcon.setImageResource(0);
					holder.ivIconPlay.setImageResource(0);
					holder.ivIcon.setVisibility(View.INVISIBLE);
					holder.ivIconPlay.setVisibility(View.INVISIBLE);
				}

				int requireVersion = m.getRequireVersion();
				int nowVersion = BaseApplication.getBaseApplicationContext().getVersionCode();

				// The app version code must reach the monster's required version; e.g. required 12
				// with app 11 clears the name and shows the update panel instead of the monster.
				if(nowVersion >= requireVersion) {
					holder.viewFlipper.setVisibility(View.VISIBLE);
					holder.rlEmpty.setVisibility(View.GONE);
					holder.rlLock.setVisibility(View.GONE);
					holder.rlUpdate.setVisibility(View.GONE);
				} else {
					holder.tvMonsterName.setText("");
					holder.viewFlipper.setVisibility(View.GONE);
					holder.rlEmpty.setVisibility(View.GONE);
					holder.rlLock.setVisibility(View.GONE);
					holder.rlUpdate.setVisibility(View.VISIBLE);
				}
			}
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		if(onMonstersViewListener != null) {
			switch (v.getId()) {
			case R.id.profile_item_ib_buy_candy:
				TrackingDelegator.sendEvent("MonstersView",	"Click", "BuyCandy");
				onMonstersViewListener.onClickCandyBank();
				break;
			case R.id.profile_item_ib_buy_powder:
				TrackingDelegator.sendEvent("MonstersView",	"Click", "BuyPowder");
				onMonstersViewListener.onClickCandyBank();
				break;
			case R.id.profile_item_ib_follow:
				onMonstersViewListener.onClickFollow();
				break;
			}
		}
	}

	@Override
	protected GridView onCreateGridView() {
		StickyGridHeadersGridView stickyGrid = new StickyGridHeadersGridView(getContext()) {
			/**
			 * The grid draws the profile header itself without attaching it, so the header's
			 * buttons get no touches. When a tap on the header ends, the button drawn under the
			 * finger is clicked.
			 */
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				// The header's x is taken from the grid's left padding and its y from the top of
				// the grid child at that position, giving coordinates inside the header.
				if(event.getAction() == MotionEvent.ACTION_UP && mMotionHeaderPosition >= 0) {
					View button = findClickableAt(getHeaderAt(mMotionHeaderPosition),
							event.getX() - getPaddingLeft(),
							event.getY() - getChildAt(mMotionHeaderPosition).getTop());
					if(button != null) {
						button.performClick();
					}
				}
				// The event always continues to the grid, so scrolling and item taps keep working.
				return super.onTouchEvent(event);
			}
		};
		stickyGrid.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Transparent cache hint and selector avoid a colored highlight or background flash on
		// taps and scrolling.
		stickyGrid.setCacheColorHint(Color.TRANSPARENT);
		stickyGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The profile header scrolls away with the cells instead of pinning to the top.
		stickyGrid.setAreHeadersSticky(false);
		return stickyGrid;
	}

	/** The visible, clickable view under x, y inside the laid out parent, or null. */
	private static View findClickableAt(View parent, float x, float y) {
		if(parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)parent;
			// Children are checked from last to first, since later children draw on top, so the
			// topmost hit wins.
			for(int i = group.getChildCount() - 1; i >= 0; i--) {
				View child = group.getChildAt(i);
				if(child.getVisibility() == View.VISIBLE
						&& x >= child.getLeft() && x < child.getRight()
						&& y >= child.getTop() && y < child.getBottom()) {
					// Coordinates are shifted into the child's own space before descending.
					View found = findClickableAt(child, x - child.getLeft(), y - child.getTop());
					if(found != null) {
						return found;
					}
				}
			}
		}
		// With no matching clickable descendant, the view itself is returned if clickable; e.g. a
		// tap on a plain label inside a clickable container yields the container.
		return parent != null && parent.isClickable() ? parent : null;
	}

	@Override
	public void onUpdate(T updator) {
		// Both users are set before super.onUpdate so any binding it starts sees the new values.
		me = StarMonApplication.getCurrentUser();
		user = updator.getUser();
		if(user == null) {
			user = StarMonApplication.getCurrentUser();
		}
		super.onUpdate(updator);
	}

	private class MonsterItemHolder {
		ViewFlipper viewFlipper;
		TextView tvMonsterName;
		/**
		 * One image per flipper frame, filled from the two resource ids in getItemView.
		 */
		ImageView[] ivMonster = new ImageView[2];
		ProgressBar pbExp;
		TextView tvCompleteGrowth;
		ImageView ivIcon;
		ImageView ivIconPlay;
		RelativeLayout rlEmpty;
		RelativeLayout rlLock;
		RelativeLayout rlUpdate;
	}

	private class ProfileItemHolder {
		CircleImageView ivThumbnail;
		TextView tvName;
		TextView tvMonsters;
		TextView tvSlots;
		TextView tvStarCandy;
		TextView tvStarPowder;
		TextView tvMessage;
		ImageButton ibFollow;
		ImageButton ibBuyCandy;
		ImageButton ibBuyPowder;
	}

	/**
	 * Delegates header creation back to the outer view, so header binding lives next to item
	 * binding.
	 */
	protected class GirdHeaderAdapter extends BaseRefreshLayout.BaseListAdapter
	implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
			StickyGridHeadersSimpleAdapter {

		public GirdHeaderAdapter(List<?> items) {
			super(items);
		}


		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return MonstersView.this.getGridHeaderView(position, convertView, parent);
		}

		@Override
		public long getHeaderId(int position) {
			// Every item reports the same header id, so all cells form one section with exactly
			// one profile header above them.
			return 0;
		}

	}


	/**
	 * Receives header button taps; both buy buttons map to onClickCandyBank.
	 */
	public interface OnMonstersViewListener {
		public void onClickFollow();
		public void onClickCandyBank();
	}

	public void setOnMonstersViewListener(OnMonstersViewListener listener) {
		// Passing null stops taps from reaching any listener.
		this.onMonstersViewListener = listener;
	}

}
