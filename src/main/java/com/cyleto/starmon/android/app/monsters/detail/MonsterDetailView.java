/*
 * Shows one monster's detail screen and turns taps on it into animations and listener calls. Each
 * onUpdate reads the provider's UserMonster and fills the monster images, the experience and
 * rare-chance bars and the status icon. It also enables the action labels by level and by whether
 * the current user owns the monster, so onUpdate depends on the views bound in onCreate. Taps on
 * the flipper, the action labels and the collection and sell buttons play a local animation and
 * then call OnMonsterDetailViewListener. An ActionRollingHandler started on the first update
 * switches the action labels between names and costs, and the grid lists ActionUser entries with
 * one action icon each.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.model.ActionUser;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.common.MonsterAction;
import com.cyleto.starmon.android.model.common.MonsterStatus;

import java.util.Random;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.CircleImageView;

public class MonsterDetailView extends BaseLayout<MonsterDetailProvider> implements
        View.OnClickListener {

  /**
   * Holds the child views of one grid cell; it is stored as the cell's tag so a recycled cell
   * skips findViewById.
   */
  private class ItemHolder {
    ImageView ivActionIcon;
    CircleImageView ivThumbnail;
  }

  /**
   * Rotates the labels of the powder, feed and play actions every 2000 ms. Each START message
   * posts the next one, so one START keeps the loop running until the view leaves its window. END
   * posts nothing new.
   */
  private class ActionRollingHandler extends Handler {
    public static final int END = 1;
    public static final int START = 0;
    /**
     * Counts label switches: even values show the action names, odd values show the costs.
     */
    private int position = 0;

    /**
     * Formats a count of seconds: 125 gives minutes 2 and seconds 5 through
     * remain_times_minute_seconds, while 45 goes to remain_times_seconds as 45.
     */
    private String getRemainedTime(long times) {
      String ret = "";
      if (times >= 60) {
        ret = translateString(R.string.remain_times_minute_seconds,
            (times / 60), times % 60).toString();
      } else {
        ret =
            translateString(R.string.remain_times_seconds, times % 60).toString();
      }
      return ret;
    }

    /**
     * START is 0 and so lands in the default branch of handleMessage, which does the switch and
     * queues this again.
     */
    public void delayChange() {
      Message delay = Message.obtain(this, START);
      sendMessageDelayed(delay, 2000);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {

        case END:
          break;

        default:
          // Until onCreate has filled tvAction the loop keeps polling every 2000 ms without
          // touching any view, so an early start does not end it.
          if (tvAction == null) {
            delayChange();
          } else {
            // Alternate between the action names and their costs
            if (position % 2 == 0) {
              tvAction[ACTION_POWDER].setText(R.string.powdering);
              tvAction[ACTION_FEED].setText(R.string.feeding);
              tvAction[ACTION_PLAYING].setText(R.string.playing);
            } else if (position % 2 == 1) {
              // Each cost is multiplied by -1 before "g" is appended, so a cost of -30 shows as
              // "30g".
              tvAction[ACTION_POWDER].setText(userMonster
                  .getMonsterActionCost(MonsterAction.POWDERING) * -1 + "g");
              tvAction[ACTION_FEED]
                  .setText(userMonster.getMonsterActionCost(MonsterAction.FEEDING) * -1 + "g");
              // Playing has no cost lookup, so its label is the fixed text "+?g".
              tvAction[ACTION_PLAYING].setText("+?g");
            }
            position++;
            delayChange();
          }
          break;
      }
    }
  }

  /**
   * Indices into tvAction; they match the order in which onCreate fills the array, with
   * ACTION_ITEM as the last of four slots.
   */
  private static final int ACTION_FEED = 1;

  private static final int ACTION_ITEM = 3;

  private static final int ACTION_PLAYING = 2;

  private static final int ACTION_POWDER = 0;
  private Button bSell;
  private ImageView[] ivMonster;
  private ImageView ivIcon;
  private ImageView ivIconPlay;
  /**
   * Overlay for frame-by-frame action animations; onUpdate hides it, and the level-up animation
   * hides it after 2000 ms.
   */
  ImageView ivActionAnimation;
  private OnMonsterDetailViewListener onMonsterDetailViewListener;
  private ProgressBar pbExp;
  private ProgressBar pbRare;
  /**
   * Created on the first onUpdate; a non-null value means the label loop has been started.
   */
  private ActionRollingHandler timerHandler;

  private TextView tvExp;
  private TextView tvRare;
  private TextView tvAction[];
  private TextView tvMonsterMessage;
  private TextView tvCompleteGrowth;
  /**
   * Latest monster from the provider; onUpdate compares it with the previous value to detect a
   * level-up.
   */
  private UserMonster userMonster;
  ViewFlipper viewFlipper;
  private RelativeLayout rlCollection;

  public MonsterDetailView(BaseActionBarActivity activity, ViewGroup container) {
    super(activity, container);

    setContentViewWithGridView(R.layout.monster_detail,
        R.layout.monster_detail_action_user_item,
        R.id.monster_detail_rl_action_users);

    // Five action-user thumbnails per row, each cell built by getItemView from
    // monster_detail_action_user_item.
    this.getGridView().setNumColumns(5);
  }

  /**
   * Levels 0 and 4 always jump. Otherwise randomPercent splits into thirds: 1–33 rotate, 34–66 run
   * away, 67–100 jump. For example, 50 at level 2 runs away.
   */
  private void onClickMonster() {
    int animationId = R.anim.anim_monster_touch_jump;

    // Random
    int randomPercent =
        Math.abs(new Random(System.currentTimeMillis())
            .nextInt(100) + 1);
    int level = userMonster.getLevel();
    if (level == 0 || level == 4) {
      animationId = R.anim.anim_monster_touch_jump;
    } else if (randomPercent >= 1 && randomPercent <= 33) {
      animationId = R.anim.anim_monster_touch_rotate;
    } else if (randomPercent >= 34 && randomPercent <= 66) {
      animationId = R.anim.anim_monster_touch_run_away;
    } else {
      animationId = R.anim.anim_monster_touch_jump;
    }

    startMonsterAnimation(animationId);

  }

  private void startActionAnimation(int animationId) {
    // The cast needs animationId to name an AnimationDrawable resource, otherwise it throws
    // ClassCastException.
    AnimationDrawable action =
        (AnimationDrawable) getResources().getDrawable(animationId);


    ivActionAnimation.setImageDrawable(action);
    ivActionAnimation.setVisibility(View.VISIBLE);
    action.start();

    // The level-up overlay hides itself after 2000 ms and leaves the labels alone. Every other
    // action disables all four labels until the next onUpdate sets them again by level.
    if (animationId == R.drawable.anim_action_levelup) {
      // The Runnable runs on the looper of the thread that called this method.
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          ivActionAnimation.setVisibility(View.GONE);
        }
      }, 2000);
    } else {
      for (TextView textView : tvAction) {
        textView.setEnabled(false);
      }
    }
  }

  @Override
  public View getItemView(int position, View convertView) {
    // A null convertView means a new cell: it is inflated and its holder stored as the tag.
    // Otherwise the cell's holder is reused.
    ItemHolder holder = null;

    if (convertView == null) {
      holder = new ItemHolder();
      convertView = inflateItemView();
      convertView.setTag(holder);

      holder.ivThumbnail =
          (CircleImageView) convertView
              .findViewById(R.id.monster_detail_action_user_item_iv_thumbnail);
      holder.ivActionIcon =
          (ImageView) convertView
              .findViewById(R.id.monster_detail_action_user_item_iv_action_icon);
    } else {
      holder = (ItemHolder) convertView.getTag();
    }

    ActionUser actionUser = (ActionUser) getAdapter().getItem(position);
    holder.ivThumbnail.setImageUrl(actionUser.getProfileImgUrl());

    int actionIconResId;
    // POWDERING, FEEDING and PLAYING each get their own icon; any other action falls back to the
    // feed icon.
    switch (actionUser.getAction()) {
      case POWDERING:
        actionIconResId = R.drawable.img_starmon_powder;
        break;
      case FEEDING:
        actionIconResId = R.drawable.img_starmon_feed;
        break;
      case PLAYING:
        actionIconResId = R.drawable.img_starmon_play;
        break;
      default:
        actionIconResId = R.drawable.img_starmon_feed;
        break;
    }
    holder.ivActionIcon.setImageResource(actionIconResId);

    return convertView;
  }

  @Override
  public void onClick(View v) {
    // The listener has to be set before the action, item, collection and sell taps, which call it
    // directly.
    assert onMonsterDetailViewListener != null;

    // Powder and feed play their overlay, jump, then notify. Play disables the flipper and labels
    // through startPlayAnimation. The other buttons only forward the tap, and unlisted ids are
    // ignored.
    switch (v.getId()) {
      case R.id.monster_detail_viewflipper:
        onClickMonster();
        break;
      case R.id.monster_detail_powder:
        startActionAnimation(R.drawable.anim_action_powdering);
        startMonsterAnimation(R.anim.anim_monster_touch_jump);
        onMonsterDetailViewListener.onClickAction(MonsterAction.POWDERING);
        break;
      case R.id.monster_detail_feed:
        startActionAnimation(R.drawable.anim_action_feed);
        startMonsterAnimation(R.anim.anim_monster_touch_jump);
        onMonsterDetailViewListener.onClickAction(MonsterAction.FEEDING);
        break;
      case R.id.monster_detail_play:
        startPlayAnimation();
        onMonsterDetailViewListener.onClickAction(MonsterAction.PLAYING);
        break;
      case R.id.monster_detail_item:
        onMonsterDetailViewListener.onClickMenuItem();
        break;
      case R.id.monster_detail_b_collection:
        onMonsterDetailViewListener.onClickCollection();
        break;
      case R.id.monster_detail_b_collection_ranking:
        onMonsterDetailViewListener.onClickCollectionRanking();
        break;
      case R.id.monster_detail_b_sell:
        onMonsterDetailViewListener.onClickSell();
        break;
    }

  }

  @Override
  public void onCreate() {
    super.onCreate();

    tvMonsterMessage =
        (TextView) findViewById(R.id.monster_detail_tv_monster_message);
    viewFlipper = (ViewFlipper) findViewById(R.id.monster_detail_viewflipper);
    viewFlipper.setOnClickListener(this);

    // Two monster image views, one per image the flipper can show; onUpdate fills each from
    // MonsterManager.
    ivMonster = new ImageView[2];
    ivMonster[0] =
        (ImageView) findViewById(R.id.monster_detail_iv_monster_1);
    ivMonster[1] =
        (ImageView) findViewById(R.id.monster_detail_iv_monster_2);

    ivIcon = (ImageView) findViewById(R.id.monster_detail_iv_icon);
    ivIconPlay = (ImageView) findViewById(R.id.monster_detail_iv_icon_play);
    ivActionAnimation =
        (ImageView) findViewById(R.id.monster_detail_iv_action_animation);

    tvCompleteGrowth = (TextView) findViewById(R.id.monster_detail_tv_complete_growth);
    pbExp = (ProgressBar) findViewById(R.id.monster_detail_pb_exp);
    tvExp = (TextView) findViewById(R.id.monster_detail_tv_exp);
    pbRare = (ProgressBar) findViewById(R.id.monster_detail_pb_rare);
    tvRare = (TextView) findViewById(R.id.monster_detail_tv_rare_percentage);

    tvAction = new TextView[4];
    tvAction[ACTION_POWDER] = (TextView) findViewById(R.id.monster_detail_powder);
    tvAction[ACTION_FEED] = (TextView) findViewById(R.id.monster_detail_feed);
    tvAction[ACTION_PLAYING] = (TextView) findViewById(R.id.monster_detail_play);
    tvAction[ACTION_ITEM] = (TextView) findViewById(R.id.monster_detail_item);

    // Every one of the four labels, the item label included, sends its taps to onClick.
    for (TextView textView : tvAction) {
      textView.setOnClickListener(this);
    }

    rlCollection = (RelativeLayout) findViewById(R.id.monster_detail_rl_collection);
    // The collection panel starts hidden; only onUpdate shows it, for an owner's monster in the
    // default level branch.
    rlCollection.setVisibility(View.GONE);

    bSell = (Button) findViewById(R.id.monster_detail_b_sell);

    findViewById(R.id.monster_detail_b_collection).setOnClickListener(this);
    findViewById(R.id.monster_detail_b_collection_ranking).setOnClickListener(this);

    bSell.setOnClickListener(this);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // The screen is gone, so the queued label change is dropped and the loop ends.
    if (timerHandler != null) timerHandler.removeMessages(ActionRollingHandler.START);
  }

  @Override
  protected android.widget.GridView onCreateGridView() {
    GridView gridView = super.onCreateGridView();

    ViewGroup.LayoutParams layoutParams =
        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

    gridView.setLayoutParams(layoutParams);
    return gridView;
  }

  @Override
  public void onUpdate(MonsterDetailProvider provider) {
    super.onUpdate(provider);

    User user = StarMonApplication.getCurrentUser();
    UserMonster previousMonster = userMonster;
    userMonster = provider.getUserMonster();

    // The label loop starts only once; later updates reuse the running handler and its position
    // count.
    if (timerHandler == null) {
      timerHandler = new ActionRollingHandler();
      Message handlerMessage = Message.obtain(timerHandler, ActionRollingHandler.START);
      timerHandler.sendMessage(handlerMessage);
    }

    // Each update replays the jump and re-enables the flipper that startPlayAnimation disabled.
    viewFlipper.startAnimation(AnimationUtils.loadAnimation(getContext(),
        R.anim.anim_monster_touch_jump));
    viewFlipper.setEnabled(true);

    boolean hasMessage = userMonster.hasMessage();

    tvMonsterMessage.setText(hasMessage ? userMonster.getMonsterMessage()
        : userMonster.getEmptyMessage());

    // MonsterManager gives the image ids for this monster id and level; the first two go to the
    // two images.
    int[] monsterImgs =
        MonsterManager
            .getManager()
            .getResources(userMonster.getMonsterId(), userMonster.getLevel());

    ivMonster[0].setImageResource(monsterImgs[0]);
    ivMonster[1].setImageResource(monsterImgs[1]);

    // Bar values are cast to int, while the text shows the values without the cast.
    pbExp.setMax((int) userMonster.getNextLevelExp());
    pbExp.setProgress((int) userMonster.getCurrentExp());
    tvExp.setText(userMonster.getCurrentExp() + "/" + userMonster.getNextLevelExp());
    // Any fractional part of the rare chance is dropped by the cast, so 12.7 would show as "12%".
    pbRare.setProgress((int) userMonster.getRareChance());
    tvRare.setText((int) userMonster.getRareChance() + "%");

    // Clears the overlay left by an earlier tap before the level-up check may set it again.
    ivActionAnimation.setVisibility(View.GONE);
    ivActionAnimation.setImageResource(0);
    ivActionAnimation.setImageDrawable(null);

    // Runs only when an earlier update exists and the level rose. For example, 2 → 3 plays
    // anim_action_levelup, while the first update never does.
    if (previousMonster != null &&
        userMonster.getLevel() > previousMonster.getLevel()) {
      startActionAnimation(R.drawable.anim_action_levelup);
    }

    MonsterStatus monsterStatus;
    // The owner sees getStatus, while any other user sees getStatusOnFriend.
    if (user.getUserId().equals(userMonster.getUserId())) {
      monsterStatus = userMonster.getStatus();
    } else {
      monsterStatus = userMonster.getStatusOnFriend();
    }

    // The play need has its own icon view, so the other view is made INVISIBLE, which keeps its
    // layout space. With no need, both views are GONE.
    if (monsterStatus == MonsterStatus.NEED_POWDERING) {
      ivIcon.setVisibility(View.VISIBLE);
      ivIcon.setImageResource(R.drawable.img_need_powder);
      ivIconPlay.setVisibility(View.INVISIBLE);
    } else if (monsterStatus == MonsterStatus.NEED_FEEDING) {
      ivIcon.setVisibility(View.VISIBLE);
      ivIcon.setImageResource(R.drawable.img_need_feed);
      ivIconPlay.setVisibility(View.INVISIBLE);
    } else if (monsterStatus == MonsterStatus.NEED_PLAYING) {
      ivIcon.setVisibility(View.INVISIBLE);
      ivIconPlay.setVisibility(View.VISIBLE);
      ivIconPlay.setImageResource(R.drawable.img_need_play);
    } else {
      ivIcon.setImageResource(0);
      ivIcon.setVisibility(View.GONE);
      ivIconPlay.setImageResource(0);
      ivIconPlay.setVisibility(View.GONE);
    }

    // Level 0 enables powder but not feed, and levels 1–3 enable feed but not powder. Any other
    // level, including 4 and above, enables all four, hides the status icons and experience, shows
    // the complete-growth text, and shows the collection panel with the sell price to the owner.
    switch (userMonster.getLevel()) {
      case 0:
        tvAction[ACTION_POWDER].setEnabled(true);
        tvAction[ACTION_FEED].setEnabled(false);
        tvAction[ACTION_PLAYING].setEnabled(true);
        tvAction[ACTION_ITEM].setEnabled(true);

        tvExp.setVisibility(View.VISIBLE);
        pbExp.setVisibility(View.VISIBLE);
        tvCompleteGrowth.setVisibility(View.GONE);

        break;
      case 1:
      case 2:
      case 3:
        tvAction[ACTION_POWDER].setEnabled(false);
        tvAction[ACTION_FEED].setEnabled(true);
        tvAction[ACTION_PLAYING].setEnabled(true);
        tvAction[ACTION_ITEM].setEnabled(true);

        tvExp.setVisibility(View.VISIBLE);
        pbExp.setVisibility(View.VISIBLE);
        tvCompleteGrowth.setVisibility(View.GONE);
        break;
      default:
        tvAction[ACTION_POWDER].setEnabled(true);
        tvAction[ACTION_FEED].setEnabled(true);
        tvAction[ACTION_PLAYING].setEnabled(true);
        tvAction[ACTION_ITEM].setEnabled(true);

        ivIcon.setImageResource(0);
        ivIcon.setVisibility(View.GONE);
        ivIconPlay.setImageResource(0);
        ivIconPlay.setVisibility(View.GONE);

        tvExp.setVisibility(View.GONE);
        pbExp.setVisibility(View.GONE);
        tvCompleteGrowth.setVisibility(View.VISIBLE);

        if (user.getUserId().equals(userMonster.getUserId())) {
          rlCollection.setVisibility(View.VISIBLE);
          bSell.setText(translateString(R.string.to_sell_with_price, userMonster.getPriceForSell()));
        } else {
          rlCollection.setVisibility(View.GONE);
        }
        break;
    }

    // These checks run after the switch so they override it: the item label is off for non-owners
    // and from level 10 up.
    if (!user.getUserId().equals(userMonster.getUserId())) {
      tvAction[ACTION_ITEM].setEnabled(false);
    }

    if(userMonster.getLevel() >= 10) {
      tvAction[ACTION_ITEM].setEnabled(false);
    }
  }

  public void setOnMonsterDetailViewListener(OnMonsterDetailViewListener listener) {
    onMonsterDetailViewListener = listener;
  }

  /**
   * The text lasts until the next onUpdate writes the monster's own message.
   */
  public void setTempMessage(CharSequence message) {
    tvMonsterMessage.setText(message);
  }

  public void setTempMessage(String message) {
    tvMonsterMessage.setText(message);
  }

  /**
   * A new animation replaces any one running on the flipper. After run-away ends,
   * anim_monster_touch_run is started.
   */
  public void startMonsterAnimation(int animId) {
    Animation anim = AnimationUtils.loadAnimation(getContext(), animId);

    if (animId == R.anim.anim_monster_touch_run_away) {
      anim.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
          viewFlipper
              .startAnimation(AnimationUtils
                  .loadAnimation(getContext(), R.anim.anim_monster_touch_run));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
      });
    }

    viewFlipper.startAnimation(anim);
  }

  /**
   * The flipper and all four labels stay disabled until the next onUpdate enables them again.
   */
  public void startPlayAnimation() {
    viewFlipper.setEnabled(false);
    for (TextView textView : tvAction) {
      textView.setEnabled(false);
    }
    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.anim_monster_play);
    viewFlipper.startAnimation(anim);
  }

  /**
   * Receives the taps this view forwards; onClick calls each method only after playing any local
   * animation.
   */
  public interface OnMonsterDetailViewListener {
    public void onClickAction(MonsterAction monsterAction);

    public void onClickMenuItem();

    public void onClickCollection();

    public void onClickCollectionRanking();

    void onClickSell();
  }
}
