/*
 * Runs the monster detail screen. It reads a user and a monster from its arguments and hands them
 * to MonsterDetailProvider, which makes the server calls, then answers taps from
 * MonsterDetailView, the edit dialog and the item drawer. Actions, edits and item use all end in
 * onUpdateUserMonster, which replaces the shared userMonster field, syncs the provider and the
 * local log, and sets an OK activity result. Home-screen widgets are refreshed by an
 * APPWIDGET_UPDATE broadcast, sent only when a stored widget id exists. Sharing first opens
 * LoginActivity, and the share itself starts from onActivityResult once that screen returns
 * RESULT_OK.
 */
package com.cyleto.starmon.android.app.monsters.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.UserDialog;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.collection.detail.CollectionDetailActivity;
import com.cyleto.starmon.android.app.collection.detail.CollectionDetailTabFragment;
import com.cyleto.starmon.android.app.login.LoginActivity;
import com.cyleto.starmon.android.app.shop.ShopActivity;
import com.cyleto.starmon.android.app.shop.monster.MonsterShopFragment;
import com.cyleto.starmon.android.app.shop.play.PlayStoreActivity;
import com.cyleto.starmon.android.app.share.MonsterGifShareFragment;
import com.cyleto.starmon.android.app.share.ShareManager;
import com.cyleto.starmon.android.common.SoundSearcher;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.db.WidgetMonsterLog;
import com.cyleto.starmon.android.model.ActionUser;
import com.cyleto.starmon.android.model.MonsterCollection;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.cyleto.starmon.android.model.WidgetMonster;
import com.cyleto.starmon.android.model.command.EventFulfillCommand;
import com.cyleto.starmon.android.model.common.EventType;
import com.cyleto.starmon.android.model.common.MonsterAction;
import com.cyleto.starmon.android.model.response.EventFulfillResponse;
import com.cyleto.starmon.android.model.response.MonsterActionResponse;
import com.cyleto.starmon.android.model.response.ShopMonsterSellResponse;
import com.cyleto.starmon.android.model.response.UserMonsterUpdateResponse;
import com.cyleto.starmon.android.rest.RequestFactory;
import com.cyleto.starmon.android.rest.RequestQueue;
import com.cyleto.starmon.android.rest.RequestTask;
import com.cyleto.starmon.android.rest.ResponseHandler;
import com.kakao.KakaoParameterException;

import java.util.Random;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;
import net.garleza.android.lib.util.ScreenUtil;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpStatusCodeException;

public class MonsterDetailFragment extends StarMonFragment<MonsterDetailProvider, MonsterDetailView>
    implements AdapterView.OnItemClickListener,
        MonsterDetailEditDialog.OnMonsterDetailEditListener,
        MonsterDetailView.OnMonsterDetailViewListener,
        MonsterItemFragment.OnMonsterDetailDrawerLisetener {
  /**
   * Owner context for actions. It comes from the arguments, or is the current user when none was
   * passed, and it is sent with each action request.
   */
  private User user;
  /**
   * Monster currently shown. onUpdateUserMonster replaces it after each change, and sharing,
   * selling, editing and the menu all read it, most of them without a null check.
   */
  UserMonster userMonster;

  /**
   * Sends the action through the provider and reports the outcome. On success it shows a toast
   * about the gram cost and holds the redraw until the action has lasted at least two seconds. On
   * refusal it shows a toast naming the last user who acted and the wait remaining.
   */
  private void doAction(final MonsterAction monsterAction, String message) {
    getProvider().monsterAction(new ResponseHandler<MonsterActionResponse>(getActionBarActivity()) {
      @Override protected void onComplete(MonsterActionResponse responseData) {
        // The response can arrive after the fragment is detached; returning here keeps the toast
        // and view code from running without an activity.
        if (getActivity() == null) return;

        TrackingDelegator.sendEventClickMonsterAction(monsterAction, userMonster);

        // 최소 2초는 액션 중으로 생각하고 DELAY 필요
        final long elapsed = (System.currentTimeMillis() - start);

        // True means the server accepted the action. False means it was refused, and the response
        // then carries the last performer and a remainedTime in seconds.
        if (responseData.isStatus()) {
          UserMonster userMonster = responseData.getUserMonster();
          final long cost = responseData.getActionCost();
          final Toast toast;

          // The sign of the cost picks the message, and its absolute value is what is shown: -30
          // reads as 30 gained, 30 reads as 30 spent, and 0 uses the zero-gram text.
          if (cost < 0) {
            toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), translateString(
                R.string.action_cost_acquisition_complete, Math.abs(cost)), Toast.LENGTH_SHORT);
          } else if (cost > 0) {
            toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), translateString(
                R.string.action_cost_consumption_complete, Math.abs(cost)), Toast.LENGTH_SHORT);
          } else {
            toast = Toast.makeText(BaseApplication.getBaseApplicationContext(), translateString(
                R.string.action_cost_zero_gram_complete, Math.abs(cost)), Toast.LENGTH_SHORT);
          }

          // Centered and shifted 80dp, the same placement as the refusal toast below.
          toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(80));

          User user = StarMonApplication.getCurrentUser();
          User lastPerformedUser = responseData.getLastPerformedUser();

          // The returned user carries the updated balance. It replaces the stored user only when
          // the current user made this action, so another player's data is not stored as the
          // current user.
          if (lastPerformedUser != null && user.getUserId().equals(lastPerformedUser.getUserId())) {
            // 마지막 액션이 본인일 경우에만 갱신
            StarMonApplication.setUser(lastPerformedUser);
          }

          // The action-user list is refilled in place with the monster's new actors, ready for the
          // redraw below.
          getProvider().getList().clear();
          getProvider().getList().addAll(userMonster.getActionUsers());

          // Passing false skips the immediate redraw, so the onUpdate calls below can be delayed.
          onUpdateUserMonster(userMonster, false);

          // Worked case: with elapsed at 500 ms, the toast and redraw run 1500 ms later, so the
          // action shows for two full seconds; at 2000 ms or more they run at once.
          if (elapsed < 2000) {
            getProvider().setUserMonster(userMonster);
            new Handler().postDelayed(new Runnable() {
              @Override public void run() {
                toast.show();
                getProvider().onUpdate();
              }
            }, 2000 - elapsed);
          } else {
            toast.show();
            getProvider().setUserMonster(userMonster);
            getProvider().onUpdate();
          }
        } else {
          // Redraws first, then shows the refusal toast.
          getProvider().onUpdate();

          CharSequence remainedTimeString;
          User lastPerformedUser = responseData.getLastPerformedUser();
          int remainedTime = responseData.getRemainedTime();

          // A minute or more is shown in whole minutes, otherwise in seconds: 125 gives 2 minutes,
          // and 45 gives 45 seconds.
          if (remainedTime / 60 >= 1) {
            remainedTimeString = translateString(R.string.remain_times_minute, remainedTime / 60);
          } else {
            remainedTimeString = translateString(R.string.remain_times_seconds, remainedTime % 60);
          }

          // This userMonster is the field, not the response copy, because the local from the
          // success branch is out of scope here.
          String monsterName;
          if (userMonster.isNamedMonster()) {
            monsterName = userMonster.getMonsterName();
          } else {
            monsterName = userMonster.getEmptyName();
          }

          // Each action has two string variants, chosen by whether SoundSearcher.isVowelForKorean
          // holds for the name. Any action other than powdering and feeding uses the playing
          // strings.
          int actionMessage;
          switch (monsterAction) {
            case POWDERING:
              actionMessage = SoundSearcher.isVowelForKorean(monsterName) ?
                  R.string.last_user_for_powdering_vowel : R.string.last_user_for_powdering;
              break;
            case FEEDING:
              actionMessage = SoundSearcher.isVowelForKorean(monsterName) ?
                  R.string.last_user_for_feeding_vowel : R.string.last_user_for_feeding;
              break;
            default:
              actionMessage = SoundSearcher.isVowelForKorean(monsterName) ?
                  R.string.last_user_for_playing_vowel : R.string.last_user_for_playing;
              break;
          }
          // The chosen string takes the last actor's name, the monster name and the remaining-time
          // text, in that order.
          final CharSequence message = translateString(actionMessage, lastPerformedUser.getName(),
              monsterName, remainedTimeString);

          final Toast toast =
              Toast.makeText(BaseApplication.getBaseApplicationContext(), message, Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, ScreenUtil.dpToPx(80));
          toast.show();
        }
      }

      // A failed request still redraws, so the view reflects the unchanged monster.
      @Override public void onError() {
        super.onError();
        getProvider().onUpdate();
      }

      @Override protected void onProcessError(HttpStatusCodeException exception) {
        // A 413 from the action request opens the shortage dialog instead of the default error
        // handling, and redraws the screen as onError does. Other status codes go to the base
        // handler.
        if (exception.getStatusCode() == HttpStatus.REQUEST_ENTITY_TOO_LARGE) {
          processRequestEntityTooLarge();
          getProvider().onUpdate();
        } else {
          super.onProcessError(exception);
        }
      }
    }, user, monsterAction, message);
  }

  /**
   * Shown when the server refuses an action with 413. The sell button opens ShopActivity on the
   * sell tab, with REQUEST_MONSTER as both the argument and the request code. The neutral button
   * opens PlayStoreActivity, and cancel only closes the dialog.
   */
  final void processRequestEntityTooLarge() {
    // REQUEST_ENTITY_TOO_LARGE 발생시 처리
    new AlertDialog.Builder(getActivity()).setTitle(R.string.lack_of_star_powder_or_star_candy)
        .setMessage(
            translateString(R.string.buying_candy_powder_or_selling_monster_and_play_monster))
        .setPositiveButton(R.string.selling_monster,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                Bundle args = new Bundle();
                args.putInt(StringKeySet.request_code, ShopActivity.REQUEST_MONSTER);
                args.putInt("tabPosition", MonsterShopFragment.TAB_SELL);
                getDelegator().getIntentUtil(MonsterDetailFragment.this)
                    .targetActivity(ShopActivity.class)
                    .bundle(args)
                    .requestCode(ShopActivity.REQUEST_MONSTER)
                    .show();
              }
            })
        .setNeutralButton(R.string.candy_shop,
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                getDelegator().getIntentUtil(MonsterDetailFragment.this)
                    .targetActivity(PlayStoreActivity.class)
                    .show();
              }
            })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  /**
   * Handles a granted share reward. It stores the returned user so the new balance is used from
   * now on, then shows the reward amount formatted into the reward string.
   */
  final void processResponseData(EventFulfillResponse responseData) {
    StarMonApplication.setUser(responseData.getUser());
    // 결과 알림
    new AlertDialog.Builder(getActivity()).setTitle(R.string.event_reward)
        .setMessage(String.format(getString(R.string.event_reward_slot_complete),
            responseData.getRewardAmount()))
        .setPositiveButton(android.R.string.ok, null)
        .show();
  }

  /**
   * Opens MonsterGifShareFragment as a dialog for the shown monster, with shareMethod telling it
   * which service to post to.
   */
  private void requestGifShare(int shareMethod) {
    Bundle args = new Bundle();
    args.putInt(StringKeySet.request_code, shareMethod);
    args.putSerializable(StringKeySet.userMonster, userMonster);

    final MonsterGifShareFragment fragment = new MonsterGifShareFragment();
    fragment.setArguments(args);
    fragment.show(getFragmentManager().beginTransaction(), fragment.getTag());
  }

  /**
   * Sends the KakaoTalk link, then claims the share-event reward unless the kakaotalkShare
   * preference already records it.
   */
  private void requestTextShare() {
    try {
      ShareManager.getInstance()
          .sendKakaoLinkWithImage(getActionBarActivity(), getString(R.string.share_default_text),
              "http://cfile28.uf.tistory.com/image/2721D13D5416C6642DF61F", 500, 500);

      // The flag is set after a granted reward or a LOCKED reply, so the event request stops being
      // sent once either of these has arrived.
      boolean done = BaseSharedPreference.getInstance().getBoolean("kakaotalkShare", false);
      if (done) return;

      RequestTask<EventFulfillCommand, EventFulfillResponse> requestTask =
          RequestFactory.eventFulFill(
              new ResponseHandler<EventFulfillResponse>(getActionBarActivity()) {
                @Override protected void onComplete(EventFulfillResponse responseData) {
                  BaseSharedPreference.getInstance().putBoolean("kakaotalkShare", true).commit();
                  processResponseData(responseData);
                }

                @Override protected void onError() {
                  super.onError();
                }

                // LOCKED only sets the flag and shows no error; any other status goes to the base
                // handler.
                @Override protected void onProcessError(HttpStatusCodeException exception) {
                  if (exception.getStatusCode() == HttpStatus.LOCKED) {
                    BaseSharedPreference.getInstance().putBoolean("kakaotalkShare", true).commit();
                  } else {
                    super.onProcessError(exception);
                  }
                }
              }, EventType.EVENT_SHARE_KAKAOTALK);
      RequestQueue.getInstance().execute(requestTask);
    } catch (KakaoParameterException e) {
      Logger.e(e);
    }
  }

  /**
   * Sells the given monster on the server, then removes it locally. It stores the returned user,
   * deletes the monster's log entry, refreshes any widget showing it, and closes the screen with
   * RESULT_OK.
   */
  final void sellMonster(final UserMonster userMonster) {
    getProvider().shopMonstersSell(
        new ResponseHandler<ShopMonsterSellResponse>(getActionBarActivity()) {
          @Override protected void onComplete(ShopMonsterSellResponse responseData) {
            getActivity().setResult(Activity.RESULT_OK);
            TrackingDelegator.sendEventSellMonster(userMonster);
            StarMonApplication.setUser(responseData.getUser());

            // The widget record is looked up by monster id before the log entry is destroyed.
            final WidgetMonster widgetMonster =
                WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonster(
                    userMonster.getUserMonsterId());
            final UserMonsterLog userMonsterLog = new UserMonsterLog();

            userMonsterLog.setUserMonster(userMonster);
            userMonsterLog.destroy();

            // Widget Sync
            if (widgetMonster != null && widgetMonster.getAppWidgetId() != 0) {
              Bundle extras = new Bundle();
              extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                  new int[] { widgetMonster.getAppWidgetId() });

              Intent intent = new Intent();
              intent.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
              intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
              intent.putExtras(extras);
              BaseApplication.getBaseApplicationContext().sendBroadcast(intent);
            }
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
          }
        }, userMonster);
  }

  /**
   * Each share entry first opens LoginActivity, using its request code both in the arguments and
   * as the result code; onActivityResult maps that code back to the share.
   */
  final void shareFacebook() {
    Bundle args = new Bundle();
    args.putInt(StringKeySet.request_code, LoginActivity.REQUEST_FACEBOOK_PUBLISH);
    getDelegator().getIntentUtil(this).targetActivity(LoginActivity.class)
        .bundle(args)
        .requestCode(LoginActivity.REQUEST_FACEBOOK_PUBLISH)
        .show();
  }

  final void shareKakaoTalk() {
    Bundle args = new Bundle();
    args.putInt(StringKeySet.request_code, LoginActivity.REQUEST_KAKAO);
    getDelegator().getIntentUtil(this).targetActivity(LoginActivity.class)
        .bundle(args)
        .requestCode(LoginActivity.REQUEST_KAKAO)
        .show();
  }

  final void shareKakaoStory() {
    Bundle args = new Bundle();
    args.putInt(StringKeySet.request_code, LoginActivity.REQUEST_KAKAO_STORY);
    getDelegator().getIntentUtil(this).targetActivity(LoginActivity.class)
        .bundle(args)
        .requestCode(LoginActivity.REQUEST_KAKAO_STORY)
        .show();
  }

  /**
   * Names the screen after the monster, or its placeholder name while it is unnamed, and falls
   * back to the base tag when no monster is set.
   */
  @Override public String getFragmentTag() {
    if (userMonster != null) {
      if (userMonster.isNamedMonster()) {
        return userMonster.getMonsterName();
      } else {
        return userMonster.getEmptyName();
      }
    } else {
      return super.getFragmentTag();
    }
  }

  /**
   * Only RESULT_OK continues. Facebook and KakaoStory go to the GIF share dialog, KakaoTalk goes
   * to the link share, and other codes are ignored.
   */
  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      switch (requestCode) {
        case LoginActivity.REQUEST_FACEBOOK_PUBLISH:
          requestGifShare(MonsterGifShareFragment.REQUEST_FACEBOOK);
          break;
        case LoginActivity.REQUEST_KAKAO:
          requestTextShare();
          break;
        case LoginActivity.REQUEST_KAKAO_STORY:
          requestGifShare(MonsterGifShareFragment.REQUEST_KAKAO_STORY);
          break;
        default:
          break;
      }
    }
  }

  /**
   * At level 10 or above no request is sent. The view is only redrawn after two seconds, matching
   * the minimum action time in doAction.
   */
  @Override public void onClickAction(MonsterAction monsterAction) {
    if (userMonster.getLevel() >= 10) {
      // 레벨 10이 되면 액션 불가
      new Handler().postDelayed(new Runnable() {
        @Override public void run() {
          getProvider().onUpdate();
        }
      }, 2000);
    } else {
      User user = StarMonApplication.getCurrentUser();

      // Both branches send the same action with the current user's message and differ only in the
      // hint. The owner of an unnamed monster gets a naming prompt; other users get a tip only
      // when the monster has no message.
      if (user.getUserId().equals(this.user.getUserId())) {
        // 본인 몬스터에 대한 행동일 경우
        doAction(monsterAction, user.getMessage());

        // 이름이 없는 몬스터일 경우 이름 짓기를 권하는 메세지
        if (!userMonster.isNamedMonster()) {
          String[] pleaseNameMessageArrays =
              BaseApplication.getBaseApplicationContext().getResources().getStringArray(R.array.want_to_name);
          // Picks a random entry from the array; seeding with the clock varies the pick from tap
          // to tap.
          String message = pleaseNameMessageArrays[Math.abs(new Random(System.currentTimeMillis()).nextInt(
              pleaseNameMessageArrays.length))];

          getLayout().setTempMessage(message);
        }
      } else {
        // 남의 몬스터에 대한 행동일 경우
        doAction(monsterAction, user.getMessage());

        if (!userMonster.hasMessage()) {
          // 메세지가 없을경우에만 보여준다.
          String[] tipMessageArrays = BaseApplication.getBaseApplicationContext().getResources().getStringArray(R.array.tips);
          String message = tipMessageArrays[Math.abs(new Random(System.currentTimeMillis()).nextInt(tipMessageArrays.length))];

          getLayout().setTempMessage(message);
        }
      }
    }
  }

  /**
   * Fetches the monster's collection through the provider, then opens CollectionDetailActivity on
   * the monster tab. onClickCollectionRanking does the same on the ranking tab.
   */
  @Override public void onClickCollection() {
    getProvider().monsterCollection(new MonsterDetailProvider.OnMonsterDetailProviderListener() {
      @Override public void onReceiveCollection(MonsterCollection monsterCollection) {
        Bundle args = new Bundle();
        args.putSerializable("monsterCollection", monsterCollection);
        args.putInt("tabPosition", CollectionDetailTabFragment.TAB_MONSTER); // 탭 포지션
        getDelegator().getIntentUtil()
            .targetActivity(CollectionDetailActivity.class)
            .bundle(args)
            .show();
      }
    });
  }

  @Override public void onClickCollectionRanking() {
    getProvider().monsterCollection(new MonsterDetailProvider.OnMonsterDetailProviderListener() {
      @Override public void onReceiveCollection(MonsterCollection monsterCollection) {
        Bundle args = new Bundle();
        args.putSerializable("monsterCollection", monsterCollection);
        args.putInt("tabPosition", CollectionDetailTabFragment.TAB_RANKING); // 탭 포지션
        getDelegator().getIntentUtil()
            .targetActivity(CollectionDetailActivity.class)
            .bundle(args)
            .show();
      }
    });
  }

  /**
   * Items are owner-only. The owner gets MonsterItemFragment on the back stack with this fragment
   * as its listener, so item results return through onMonsterUpdate; anyone else gets an alert.
   */
  @Override public void onClickMenuItem() {
    User user = StarMonApplication.getCurrentUser();
    if (user.getUserId().equals(userMonster.getUserId())) {
      MonsterItemFragment monsterItemFragment = new MonsterItemFragment();
      monsterItemFragment.setOnMonsterItemLisetener(this);

      replaceFragmentWithStack(monsterItemFragment);
    } else {
      showAlert(R.string.only_me_to_use_item);
    }
  }

  /**
   * Confirms the sale, with the monster's name as the title and its sell price, formatted by
   * toThousandString, in the message. Only the sell button calls sellMonster.
   */
  @Override public void onClickSell() {
    new AlertDialog.Builder(getActivity()).setTitle(
        (userMonster.isNamedMonster() ? userMonster.getMonsterName() : userMonster.getEmptyName()))
        .setMessage(translateString(R.string.sell_your_monster,
            getLayout().toThousandString(userMonster.getPriceForSell())))
        .setPositiveButton(R.string.sell, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialogInterface, int i) {
            sellMonster(userMonster);
          }
        })
        .setNegativeButton(android.R.string.cancel, null)
        .show();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without this, onCreateOptionsMenu is not called for this fragment.
    setHasOptionsMenu(true);
  }

  @Override
  protected MonsterDetailView onCreateLayout(LayoutInflater layoutInflater, @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    return new MonsterDetailView(getActionBarActivity(), container);
  }

  @Override public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    super.onCreateOptionsMenu(menu, menuInflater);
    // Clearing first means the menu holds only what is inflated below, so a non-owner ends up with
    // an empty menu.
    menu.clear();

    User user = StarMonApplication.getCurrentUser();
    if (user.getUserId().equals(userMonster.getUserId())) {
      // 본인 몬스터일 경우에만 수정 할 수 있습니다
      menuInflater.inflate(R.menu.monster_detail, menu);
    }
  }

  /**
   * The provider starts with the monster read from the arguments; later copies reach it through
   * setUserMonster.
   */
  @Override protected MonsterDetailProvider onCreateProvider() {
    return new MonsterDetailProvider(getActionBarActivity(), userMonster);
  }

  /**
   * Sends the edited monster. On success it retitles the screen, applies the server's copy with a
   * redraw, and refreshes the widget even when onUpdateUserMonster found no change.
   */
  @Override public void onEdit(UserMonster userMonster) {
    getProvider().monsterUpdate(
        new ResponseHandler<UserMonsterUpdateResponse>(getActionBarActivity()) {
          @Override protected void onComplete(UserMonsterUpdateResponse responseData) {
            UserMonster userMonster = responseData.getUserMonster();
            getActivity().setResult(Activity.RESULT_OK);
            if (getNavigator() != null) {
              getNavigator().setTitle(userMonster.isNamedMonster() ? userMonster.getMonsterName()
                  : userMonster.getEmptyName());
            }

            TrackingDelegator.sendEventMonsterEdit(userMonster);

            onUpdateUserMonster(userMonster, true);
            onUpdateWidget(userMonster);
          }
        }, userMonster);
  }

  @Override public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    // 액션한 사람들의 정보를 보여줌

    ActionUser actionUser = (ActionUser) adapterView.getItemAtPosition(position);
    // The tapped row's ActionUser is handed to UserDialog through its arguments.
    Bundle args = new Bundle();
    args.putSerializable("actionUser", actionUser);
    UserDialog userDialog = new UserDialog();
    userDialog.setArguments(args);
    userDialog.show(getFragmentManager(), userDialog.getTag());
  }

  /**
   * Called when an item changes the monster; the true flag redraws at once.
   */
  @Override public void onMonsterUpdate(UserMonster userMonster) {
    onUpdateUserMonster(userMonster, true);
  }

  /**
   * Edit opens MonsterDetailEditDialog with this fragment as its listener, so its result returns
   * through onEdit; share opens the share list. Returning true marks either item as handled.
   */
  @Override public boolean onOptionsItemSelected(MenuItem menuItem) {
    switch (menuItem.getItemId()) {
      case R.id.action_edit:
        Bundle args = new Bundle();
        args.putSerializable(StringKeySet.userMonster, userMonster);

        MonsterDetailEditDialog dialog = new MonsterDetailEditDialog();
        dialog.setArguments(args);
        dialog.setOnMonsterDetailEditListener(this);
        dialog.show(getFragmentManager(), dialog.getTag());
        break;
      case R.id.action_share:
        showAlertShare();
        break;
      default:
        return super.onOptionsItemSelected(menuItem);
    }

    return true;
  }

  @Override public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
  }

  /**
   * A missing user argument falls back to the current user, while userMonster stays null if it was
   * not passed.
   */
  @Override protected void onProcessArguments(Bundle args) {
    if (args != null) {
      user = (User) args.getSerializable(StringKeySet.user);
      userMonster = (UserMonster) args.getSerializable(StringKeySet.userMonster);
    }

    if (user == null) {
      user = StarMonApplication.getCurrentUser();
    }
  }

  /**
   * Applies a newer copy of the monster. The update flag asks for an immediate redraw; doAction
   * passes false so it can delay that redraw itself.
   */
  public void onUpdateUserMonster(UserMonster userMonster, boolean update) {
    boolean updateWidget = false;
    User user = StarMonApplication.getCurrentUser();

    // For the owner, a widget refresh is needed when the level, status or name changed: for
    // example level 3 to 4, or a first name given to an unnamed monster.
    if (user.getUserId().equals(userMonster.getUserId())) {
      // Level 변화 체크 - Level Update 된 체크로 이해하면 됨
      if (this.userMonster.getLevel() != userMonster.getLevel()) {
        updateWidget = true;
      }

      // State Change
      if (this.userMonster.getStatus() != userMonster.getStatus()) {
        updateWidget = true;
      }

      // Monster Name 변화 - Monster 이름 부여 성공시
      if (this.userMonster.isNamedMonster()) {
        if (!this.userMonster.getMonsterName().equals(userMonster.getMonsterName())) {
          updateWidget = true;
        }
      } else {
        if (userMonster.isNamedMonster()) {
          updateWidget = true;
        }
      }

      // The comparisons above must run before this line replaces the old copy.
      this.userMonster = userMonster;
      getProvider().setUserMonster(userMonster);

      if (update) {
        getProvider().onUpdate();
      }

      UserMonsterLog userMonsterLog = new UserMonsterLog();
      userMonsterLog.setUserMonster(userMonster);

      // A failed write to the local log is only logged, and the widget refresh and result still
      // follow.
      try {
        userMonsterLog.update();
      } catch (Exception e) {
        Logger.w(e);
      }

      if (updateWidget) onUpdateWidget(userMonster);

      // The owner's result is OK without data. For another user's monster, the updated monster
      // goes into the result intent instead.
      getActivity().setResult(Activity.RESULT_OK);
    } else {
      // 남의 몬스터일 경우 변경된 몬스터를 결과로 넘김
      this.userMonster = userMonster;
      getProvider().setUserMonster(userMonster);

      if (update) {
        getProvider().onUpdate();
      }

      Bundle args = new Bundle();
      args.putSerializable(StringKeySet.userMonster, userMonster);

      Intent intent = new Intent();
      intent.putExtras(args);

      getActivity().setResult(Activity.RESULT_OK, intent);
    }
  }

  /**
   * Looks up the widget record by monster id. When the record has a nonzero app widget id, it
   * broadcasts APPWIDGET_UPDATE within this package for that single id, so only that widget
   * redraws.
   */
  public void onUpdateWidget(UserMonster userMonster) {
    // Widget 갱신 처리 - App Widget Id 가 존재할 경우에만 처리함
    WidgetMonster widgetMonster =
        WidgetMonsterLog.WidgetMonsterLogDAO.getWidgetMonster(userMonster.getUserMonsterId());
    if (widgetMonster != null && widgetMonster.getAppWidgetId() != 0) {
      final int[] appWidgetIds = { widgetMonster.getAppWidgetId() };

      Bundle extras = new Bundle();
      extras.putIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

      Intent intent = new Intent();
      intent.setPackage(BaseApplication.getBaseApplicationContext().getPackageName());
      intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
      intent.putExtras(extras);
      BaseApplication.getBaseApplicationContext().sendBroadcast(intent);
    }
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    // The view listener is registered before the base call, and the list listener after it.
    getLayout().setOnMonsterDetailViewListener(this);
    super.onViewCreated(view, savedInstanceState);

    getLayout().setOnItemClickListener(this);
  }

  /**
   * Item positions must match the order of R.array.share_list: 0 is Facebook, 1 is KakaoTalk and 2
   * is KakaoStory; any other position does nothing.
   */
  public void showAlertShare() {
    String[] shareList = BaseApplication.getBaseApplicationContext().getResources().getStringArray(R.array.share_list);
    new AlertDialog.Builder(getActivity())
        .setTitle(R.string.share)
        .setItems(shareList, new DialogInterface.OnClickListener() {
          @Override public void onClick(DialogInterface dialog, int which) {
            switch (which) {
              case 0:
                shareFacebook();
                break;
              case 1:
                shareKakaoTalk();
                break;
              case 2:
                shareKakaoStory();
                break;
              default:
                break;
            }
          }
        })
        .show();
  }
}
