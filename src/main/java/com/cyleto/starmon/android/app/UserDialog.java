/*
 * Shows a pop-up profile card for another player, taken from either a full `User` or an
 * `ActionUser` history entry passed in the fragment arguments, with `user` winning when both are
 * present. `onCreate` reads the arguments, `onCreateView` inflates a borderless, transparent
 * dialog, and `onViewCreated` fills the name, message and avatar, plus an "how long ago" label and
 * action icon for history entries. Button clicks in `onClick` either close the card, open that
 * player's monster list in `MonstersActivity`, or go through `sendMessage`, which confirms,
 * records a `MessageBox` and opens `MessageDetailActivity`.
 */
package com.cyleto.starmon.android.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.MessageBoxLog;
import com.cyleto.starmon.android.model.ActionUser;
import com.cyleto.starmon.android.model.MessageBox;
import com.cyleto.starmon.android.model.User;

import java.util.Date;

import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.app.BaseDialogFragment;
import net.garleza.android.lib.util.Logger;
import net.garleza.android.lib.widget.CircleImageView;

public class UserDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Units are seconds, not milliseconds: 60, 3600 and 86400. `getAgoTime` converts its input to
     * seconds before comparing against them.
     */
    private static final long MINUTES = 60;
    private static final long HOURS = MINUTES * 60;
    private static final long DAYS = HOURS * 24;

    /**
     * Filled only from the fragment arguments in `onCreate`; every reader checks `user` first and
     * falls back to `actionUser` only when `user` is null.
     */
    private User user = null;
    private ActionUser actionUser = null;

    /**
     * Fills the `%` placeholders of the string resource with `args` via `String.format`, then
     * parses the result as HTML so markup in the resource becomes styled text.
     */
    public CharSequence translateString(final int resourceId, final Object... args) {
        final String text =
                String.format(BaseApplication.getBaseApplicationContext().getString(resourceId), args);
        return Html.fromHtml(text);
    }

    /**
     * Turns a millisecond difference into the largest whole unit that fits, using integer division
     * so the count is rounded down. Example: 7,500,000 ms becomes 7,500 s; that is below `DAYS`
     * (86,400) but at least `HOURS` (3,600), so it yields the hours text with 7500 / 3600 = 2. The
     * `Math.abs` makes a negative difference (a date in the future) read the same as a past one.
     */
    private String getAgoTime(long agoTime) {

        // ミリ秒を秒に変換
        agoTime = Math.abs(agoTime / 1000);

        // 日 / 時 / 分 / 秒
        // 1日よりも遠い
        // 1日以内かつ1時間よりも遠い
        // 1時間以内かつ1分よりも遠い
        // 1分以内
        if (agoTime >= DAYS) {
            // `String.valueOf` on the `Spanned` from `translateString` keeps only its plain text,
            // so any HTML styling in the resource is dropped here.
            return String.valueOf(translateString(R.string.days_ago, agoTime / DAYS));
        } else if (agoTime >= HOURS) {
            return String.valueOf(translateString(R.string.hours_ago, agoTime / HOURS));
        } else if (agoTime >= MINUTES) {
            return String.valueOf(translateString(R.string.minutes_ago, agoTime / MINUTES));
        } else {
            // Anything under 60 seconds, including 0, shows a fixed text with no count.
            return BaseApplication.getBaseApplicationContext().getString(R.string.just_before);
        }
    }

    /**
     * Copies the target's id, name, registration id and image URL into final locals so the
     * anonymous OK listener below can read them after this method returns. If neither user object
     * is set, it shows an alert and opens no confirmation.
     */
    private void sendMessage() {

        final String userId;
        final String name;
        final String registrationId;
        final String profileImgUrl;

        if (user != null) {
            userId = user.getUserId();
            name = user.getName();
            registrationId = user.getRegistrationId();
            profileImgUrl = user.getProfileImgUrl();
        } else if (actionUser != null) {
            userId = actionUser.getUserId();
            name = actionUser.getName();
            registrationId = actionUser.getRegistrationId();
            profileImgUrl = actionUser.getProfileImgUrl();
        } else {
            showAlert(R.string.no_have_user_data);
            return;
        }

        // The confirmation is built on the hosting activity. Cancel has a null listener, so it
        // only closes the confirmation and records nothing.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.to_send_message)
                .setMessage(R.string.send_message_to)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // `box` carries the four captured values. It is both stored in the log and
                        // sent to the next screen.
                        MessageBox box = new MessageBox();

                        box.setUserId(userId);
                        box.setName(name);
                        box.setRegId(registrationId);
                        box.setProfileImgUrl(profileImgUrl);

                        MessageBoxLog log = new MessageBoxLog();

                        log.setMessageBox(box);

                        // If `createOrUpdate` throws, the exception is logged and `update` is
                        // tried instead. An exception from `update` is not caught here, but the
                        // `finally` block still runs first.
                        try {
                            log.createOrUpdate();
                        } catch (Exception e) {
                            Logger.w(e);
                            log.update();
                        } finally {

                            // Because this is in `finally`, `MessageDetailActivity` is opened with
                            // the box under the key "messageBox" whether or not the database write
                            // succeeded.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("messageBox", box);
                            getDelegator()
                                    .getIntentUtil()
                                    .targetActivity(MessageDetailActivity.class)
                                    .bundle(bundle)
                                    .show();
                            dismiss();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(View v) {

        // Dispatches on the clicked view's id. Only the three views wired in `onViewCreated` reach
        // here.
        switch (v.getId()) {

            case R.id.user_iv_close:
                dismiss();
                break;
            case R.id.user_b_visit:
                // Chooses whose monsters to show: `user`, then `actionUser`. The current player is
                // used only when neither is set.
                Bundle bundle = new Bundle();
                String targetUserId;
                if (user != null) {
                    targetUserId = user.getUserId();
                } else if (actionUser != null) {
                    targetUserId = actionUser.getUserId();
                } else {
                    // When neither user is set, this falls back to StarMonApplication.getCurrentUser().
                    targetUserId = StarMonApplication.getCurrentUser().getUserId();
                }
                // The target id travels under `StringKeySet.userId` for `MonstersActivity` to
                // read.
                bundle.putString(StringKeySet.userId, targetUserId);
                getDelegator()
                        .getIntentUtil()
                        .targetActivity(MonstersActivity.class)
                        .bundle(bundle)
                        .show();
                dismiss();
                break;
            case R.id.user_b_message:
                // `sendMessage` only shows a confirmation on the activity, and this card is
                // dismissed straight afterwards. The actual send work runs later, from the
                // confirmation's OK listener.
                sendMessage();
                dismiss();
                break;

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments may be absent, or hold either key or both. A missing key leaves that field
        // null, which `onViewCreated` reports with an alert.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(StringKeySet.user)) {
                user = (User) bundle.getSerializable(StringKeySet.user);
            }
            if (bundle.containsKey("actionUser")) {
                actionUser = (ActionUser) bundle.getSerializable("actionUser");
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A window feature must be requested before the dialog's content is added, so this has to
        // happen here rather than after the view exists.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE); // ダイアログタイトルを表示しない
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT)); // 背景を透明
        // Passing `false` lets the dialog attach the view itself instead of adding it to
        // `container` now.
        return inflater.inflate(R.layout.user, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textViewTitle = (TextView) view.findViewById(R.id.user_tv_title);
        TextView textViewName = (TextView) view.findViewById(R.id.user_tv_name);
        TextView textViewMessage = (TextView) view.findViewById(R.id.user_tv_message);
        CircleImageView circleImageViewThumbnail = (CircleImageView) view.findViewById(R.id.user_iv_thumbnail);

        // All three clickable views share this fragment as listener; `onClick` tells them apart by
        // id.
        view.findViewById(R.id.user_iv_close).setOnClickListener(this);
        view.findViewById(R.id.user_b_visit).setOnClickListener(this);
        view.findViewById(R.id.user_b_message).setOnClickListener(this);

        if (user != null) {
            // Messaging needs a registration id. When it is null or empty the message button is
            // removed (`GONE`) so it takes no space, and `sendMessage` cannot be reached for this
            // user.
            if (user.getRegistrationId() == null || user.getRegistrationId().length() == 0) {
                view.findViewById(R.id.user_b_message).setVisibility(View.GONE);
            }
            textViewTitle.setText(user.getName());
            textViewName.setText(user.getName());
            textViewMessage.setText(user.getMessage());
            circleImageViewThumbnail.setImageUrl(user.getProfileImgUrl());
        } else if (actionUser != null) {
            if (actionUser.getRegistrationId() == null || actionUser.getRegistrationId().length() == 0) {
                view.findViewById(R.id.user_b_message).setVisibility(View.GONE);
            }
            textViewTitle.setText(actionUser.getName());
            textViewName.setText(actionUser.getName());
            textViewMessage.setText(actionUser.getMessage());
            circleImageViewThumbnail.setImageUrl(actionUser.getProfileImgUrl());

            // 履歴の経過時間

            // データ取得
            TextView tvActionTime = (TextView) view.findViewById(R.id.user_tv_action_time);
            // `actionUser` must carry a date, because `date.getTime()` is read without a null
            // check.
            final Date date = actionUser.getDate();
            final long currentTime = System.currentTimeMillis();
            // Elapsed milliseconds since the action. For example, an action 2 minutes ago gives
            // about 120,000, which `getAgoTime` shows as 2 minutes.
            final long diffTime = currentTime - date.getTime();

            // アクションに応じてアイコン切り替え
            int iconDrawableResourceId;

            // Picks the icon for the kind of action taken. Any action not listed falls back to the
            // feeding icon.
            switch (actionUser.getAction()) {
                case FEEDING:
                    iconDrawableResourceId = R.drawable.img_starmon_feed;
                    break;
                case POWDERING:
                    iconDrawableResourceId = R.drawable.img_starmon_powder;
                    break;
                case PLAYING:
                    iconDrawableResourceId = R.drawable.img_starmon_play;
                    break;
                default:
                    iconDrawableResourceId = R.drawable.img_starmon_feed;
                    break;
            }

            // The time label is made visible only on this branch, so a plain `user` card never
            // shows it. The icon is placed at the start side of the text.
            tvActionTime.setVisibility(View.VISIBLE);
            tvActionTime.setCompoundDrawablesWithIntrinsicBounds(iconDrawableResourceId, 0,0,0);
            tvActionTime.setText(getAgoTime(diffTime));

        } else {
            // Reached when neither `user` nor `actionUser` was supplied; the views keep their
            // layout defaults.
            showAlert(R.string.no_have_user_data);
        }

    }

}
