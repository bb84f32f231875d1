/*
 * Handles incoming push messages by parsing each data message's "msg" extra as JSON, wrapping it
 * in GCMWrapper to get its type and payload, and sending it to one handler per type. Chat messages
 * are written to the local message tables before any notification is decided. Notices are either
 * shown at once in a screen or queued in shared preferences and notified. Monster action,
 * collection and community pushes become status-bar notifications. The chat, action, collection
 * and community handlers read the "push_message" preference (default true), and all of these
 * except chat let the payload's force flag override it.
 */
package com.cyleto.starmon.android.app.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.SplashActivity;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.board.BoardPushActivity;
import com.cyleto.starmon.android.app.collection.CollectionActivity;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.app.monsters.detail.MonsterDetailActivity;
import com.cyleto.starmon.android.common.MonsterManager;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.MessageBoxLog;
import com.cyleto.starmon.android.db.MessageDetailLog;
import com.cyleto.starmon.android.db.UserMonsterLog;
import com.cyleto.starmon.android.model.Message;
import com.cyleto.starmon.android.model.MessageBox;
import com.cyleto.starmon.android.model.User;
import com.cyleto.starmon.android.model.UserMonster;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import net.garleza.android.lib.app.ActivityStackManager;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.gcm.BaseGCMReceiver;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GCMReceiver extends BaseGCMReceiver {
	private static final String TAG = GCMReceiver.class.getSimpleName();

    @Override
    protected void onNewRegistrationId(String registrationId) {
        // Only logs the new id; nothing in this method stores it.
        Logger.e("regId: " + registrationId);
    }

    @Override
    protected void onProcessGCM(final Context context, GoogleCloudMessaging gcm, Intent intent) {
        // Only MESSAGE_TYPE_MESSAGE is processed; send-error and deleted messages reach empty
        // branches and are ignored.
        String messageType = gcm.getMessageType(intent);

        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			Logger.dt(TAG, "onProcessGCM - " + intent.getExtras().toString());

			// The whole payload is one JSON string under "msg"; a malformed string ends in the
			// catch below, which only logs it.
			String msg = intent.getStringExtra("msg");
			try {
				JSONObject jsonObject = new JSONObject(msg);
				GCMWrapper gcmWrapper = new GCMWrapper(jsonObject);


				// GCMWrapper fills only the payload that matches its type, so each branch reads
				// the getter for that type; a missing type (-1) or an unknown one matches no
				// branch and the push is dropped.
				if (gcmWrapper.getType() == GCMWrapper.TYPE_MONSTER_ACTION) {
					sendNotificationActionMessage(gcmWrapper.getActionMessage());
				} else if (gcmWrapper.getType() == GCMWrapper.TYPE_NOTICE) {
					NoticeMessage noticeMessage = gcmWrapper.getNoticeMessage();
					if (noticeMessage != null) {
						processNotice(noticeMessage);
					}
				} else if (gcmWrapper.getType() == GCMWrapper.TYPE_MESSAGE) {
					Message newMessage = gcmWrapper.getMessage();
					processChat(newMessage);
				} else if (gcmWrapper.getType() == GCMWrapper.TYPE_MONSTER_COLLECTION) {
					NewCollectionMessage collectionMessage = gcmWrapper.getNewCollectionMessage();
					sendNotificationCollectionMessage(collectionMessage);
				} else if (gcmWrapper.getType() == GCMWrapper.TYPE_COMMUNITY) {
					CommentMessage commentMessage = gcmWrapper.getCommentMessage();
					sendNotificationCommunity(commentMessage);
				}
			} catch (JSONException e) {
				Logger.e(e);
			}
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
		}
    }

    /**
     * Immediate notices open NoticeActivity right away; otherwise the notice is appended to the
     * "noticeMessages" preference list and a notification that opens SplashActivity is posted.
     */
    private void processNotice(NoticeMessage noticeMessage) {
		if (noticeMessage.isImmediately()) {
			Context context = BaseApplication.getBaseApplicationContext();
			Bundle bundle = new Bundle();
			bundle.putSerializable("noticeMessage", noticeMessage);
			Intent intent = new Intent();
			intent.setClass(context, NoticeActivity.class);
			// NEW_TASK is needed because the application context, not an activity, starts the
			// screen.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else {
			// The preference holds a JSON array string seeded with "[]" on first use, so one
			// stored notice plus this one gives a two-element array. If parsing fails, the save is
			// skipped but the notification below is still posted.
			String jsonArrayString = BaseSharedPreference.getInstance().getString("noticeMessages", "[]");
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(jsonArrayString);
				jsonArray.put(new JSONObject(noticeMessage.toJson()));
				BaseSharedPreference.getInstance().putString("noticeMessages", jsonArray.toString()).commit();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(noticeMessage.getText());

			NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getBaseApplicationContext())
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setContentTitle(BaseApplication.getBaseApplicationContext().getString(R.string.star_mon))
					.setContentText(noticeMessage.getText())
					.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
					.setStyle(bigTextStyle);

			Intent i = new Intent(BaseApplication.getBaseApplicationContext(), SplashActivity.class);
			// Request code 0 with FLAG_UPDATE_CURRENT makes every notice notification share one
			// PendingIntent, which is fine because this intent carries no extras.
			PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getBaseApplicationContext(), 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);

			NotificationManager notificationManager = (NotificationManager) BaseApplication.getBaseApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			// The id is the current millisecond time truncated to int, so successive notices
			// normally get different ids and stack instead of replacing each other.
			notificationManager.notify((int)System.currentTimeMillis(), builder.build());
		}
	}

	/**
	 * 서버에서 메시지를 받았을 경우, 내부 Database에 저장하는 메소드.
	 */
    private void processChat(Message newMessage) {
        {
            // The message row is saved before anything else, so the chat history holds it even
            // when no notification is shown.
            MessageDetailLog log = new MessageDetailLog();
            log.setMessage(newMessage);
            log.createOrUpdate();
        }

        // This summary box (sender, last message, send time) is stored only for a new chat room,
        // or while the conversation screen is on top and the registration id changed; on other
        // paths it only feeds the notification.
        MessageBox newMessageBox = new MessageBox();
        newMessageBox.setUserId(newMessage.getUserId());
        newMessageBox.setRegId(newMessage.getRegId());
        newMessageBox.setProfileImgUrl(newMessage.getProfileImgUrl());
        newMessageBox.setName(newMessage.getName());
        newMessageBox.setLastMessage(newMessage.getMessage());
        newMessageBox.setLastUpdatedTime(newMessage.getSendTime());

        // A first message from this user creates the chat room row and always goes on to
        // sendNotificationMessage.
        if (!MessageBoxLog.MessageBoxLogDAO.hasChatRoom(newMessage.getUserId())) {

            MessageBoxLog messageBoxLog = new MessageBoxLog();
            messageBoxLog.setMessageBox(newMessageBox);
            messageBoxLog.createOrUpdate();

            sendNotificationMessage(newMessageBox, newMessage);

        } else {

            // With an existing room, whether to notify depends on whether the top activity is the
            // conversation screen.
            if (ActivityStackManager.getInstance().getCurrent() instanceof MessageDetailActivity) {

                // The stored box's regId is compared with the message's, and on a mismatch the row
                // is rewritten through its secondary condition.
                if (!MessageBoxLog.MessageBoxLogDAO.getMessageBox(newMessage.getUserId()).getRegId().equals(newMessage.getRegId())) {
                    newMessageBox.setRegId(newMessage.getRegId());
                    newMessageBox.setLastMessage(newMessage.getMessage());
                    newMessageBox.setLastUpdatedTime(newMessage.getSendTime());
                    MessageBoxLog messageBoxLog = new MessageBoxLog();
                    messageBoxLog.setMessageBox(newMessageBox);
                    messageBoxLog.update(messageBoxLog.getSecondaryCondition());
                }

                MessageDetailActivity current = (MessageDetailActivity) ActivityStackManager.getInstance().getCurrent();
                // If the conversation screen is running, a notification is sent only when it shows
                // a different user, so messages for the open chat arrive silently. A missing
                // messageBox extra raises NullPointerException, which is caught and logged without
                // notifying.
                if (current.isRunning()) {
                    try {
                        MessageBox messageBox = (MessageBox) current.getIntent().getExtras().getSerializable("messageBox");
                        if (!newMessageBox.getUserId().equals(messageBox.getUserId())) {
                            sendNotificationMessage(newMessageBox, newMessage);
                        }
                    } catch (NullPointerException e) {
                        Logger.e(e);
                    }

                } else {
                    // A conversation screen that is on top but not running still gets a
                    // notification.
                    sendNotificationMessage(newMessageBox, newMessage);
                }
            } else {
                // Any other top activity, or none (null fails instanceof), leads to a
                // notification.
                sendNotificationMessage(newMessageBox, newMessage);
            }
        }
    }

    /* 서버에서 메시지를 받았을 경우, 상태바에 알림을 띄어주는 메소드. */
    private void sendNotificationMessage(MessageBox messageBox, Message message) {

		// Chat notifications obey only this preference; there is no force override here.
		boolean pushMessage = BaseSharedPreference.getInstance().getBoolean("push_message", true);

		if (!pushMessage) {
			return;
		}

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message.getName() + ": " + message.getMessage());

        NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getBaseApplicationContext())
                .setSmallIcon(R.drawable.ic_launcher)
                .setAutoCancel(true)
                .setContentTitle(BaseApplication.getBaseApplicationContext().getString(R.string.receive_new_message))
                .setContentText(message.getName() + ": " + message.getMessage())
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setStyle(bigTextStyle);

        Bundle bundle = new Bundle();
        bundle.putSerializable("messageBox", messageBox);
        Intent i = new Intent(BaseApplication.getBaseApplicationContext(), MessageDetailActivity.class);
        i.putExtras(bundle);
        // NEW_TASK is required when starting from the application context; EXCLUDE_FROM_RECENTS
        // keeps the screen opened this way out of the recent-apps list.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // The userId string is parsed and cast to int for both the request code and the
        // notification id. For example, user "42" gives id 42, so a newer message from that user
        // replaces the earlier notification and FLAG_UPDATE_CURRENT refreshes its messageBox
        // extra. A non-numeric id throws NumberFormatException.
        long userId = Long.valueOf(messageBox.getUserId());
        PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getBaseApplicationContext(), (int)userId, i, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        NotificationManager notificationManager = (NotificationManager) BaseApplication.getBaseApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify((int)userId, builder.build());
    }

    private void sendNotificationActionMessage(MonsterActionMessage message) {
		// The sync flag is committed before the preference check, so it is set even when the
		// notification is suppressed or the monster is missing locally.
		BaseSharedPreference.getInstance().putBoolean("need_action_user_synchronization", true).commit();

		boolean pushMessage = BaseSharedPreference.getInstance().getBoolean("push_message", true);

		// Skipped only when the user turned notifications off and the server did not mark the push
		// as forced.
		if (!pushMessage && !message.isForce()) {
			return;
		}

		MonsterManager manager = MonsterManager.getManager();
		// Only the first element returned for this monster id and level is used, as the small
		// icon.
		int[] resources = manager.getResources(message.getMonsterId(), message.getLevel());

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message.getText());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getBaseApplicationContext())
				.setPriority(Notification.PRIORITY_MAX)
				.setSmallIcon(resources[0])
				.setAutoCancel(true)
				.setContentTitle(BaseApplication.getBaseApplicationContext().getString(R.string.app_name))
				.setContentText(message.getText())
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setStyle(bigTextStyle);

		long userMonsterId = message.getUserMonsterId();

		// The monster must exist in the local UserMonster table; if the lookup returns null, no
		// notification is posted.
		UserMonster userMonster = UserMonsterLog.UserMonsterLogDAO.getUserMonster(userMonsterId);
		if (userMonster != null) {
			User user = StarMonApplication.getCurrentUser();
			Bundle bundle = new Bundle();
			bundle.putSerializable(StringKeySet.userMonster, userMonster);
			bundle.putSerializable(StringKeySet.user, user);
			bundle.putBoolean("startNotification", true);

			Intent i = new Intent(BaseApplication.getBaseApplicationContext(), MonsterDetailActivity.class);
			i.putExtras(bundle);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			// userMonsterId serves as both request code and notification id, so repeated actions
			// on one monster update a single notification instead of stacking.
			PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getBaseApplicationContext(), (int)userMonsterId, i, PendingIntent.FLAG_UPDATE_CURRENT);
			builder.setContentIntent(contentIntent);

			NotificationManager notificationManager = (NotificationManager) BaseApplication.getBaseApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify((int)userMonsterId, builder.build());
		}
	}

	/**
	 * Follows the action handler's steps with level 0 for the icon lookup, but sets no sync flag,
	 * opens CollectionActivity and posts even when the monster is missing locally.
	 */
	private void sendNotificationCollectionMessage(NewCollectionMessage message) {
		boolean pushMessage = BaseSharedPreference.getInstance().getBoolean("push_message", true);

		if (!pushMessage && !message.isForce()) {
			return;
		}

		MonsterManager manager = MonsterManager.getManager();
		int[] resources = manager.getResources(message.getMonsterId(), 0);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message.getText());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getBaseApplicationContext())
				.setPriority(Notification.PRIORITY_MAX)
				.setSmallIcon(resources[0])
				.setAutoCancel(true)
				.setContentTitle(BaseApplication.getBaseApplicationContext().getString(R.string.app_name))
				.setContentText(message.getText())
				.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
				.setStyle(bigTextStyle);

		long userMonsterId = message.getUserMonsterId();

		// userMonster may be null here; it is still put in the bundle.
		UserMonster userMonster = UserMonsterLog.UserMonsterLogDAO.getUserMonster(userMonsterId);
		User user = StarMonApplication.getCurrentUser();
		Bundle bundle = new Bundle();
		bundle.putSerializable(StringKeySet.userMonster, userMonster);
		bundle.putSerializable(StringKeySet.user, user);


		// Adding the current time gives each collection push its own id. For example,
		// userMonsterId 5 at time 1000 gives 1005, and the int cast keeps the low 32 bits.
		long notificationId = message.getUserMonsterId() + System.currentTimeMillis();

		Intent i = new Intent(BaseApplication.getBaseApplicationContext(), CollectionActivity.class);
		i.putExtras(bundle);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getBaseApplicationContext(), (int)notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) BaseApplication.getBaseApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify((int)notificationId, builder.build());
	}

	/**
	 * Community comment pushes open BoardPushActivity with the whole CommentMessage as the
	 * "commentMessage" extra.
	 */
	public void sendNotificationCommunity(CommentMessage message) {

		boolean pushMessage = BaseSharedPreference.getInstance().getBoolean("push_message", true);

		if (!pushMessage && !message.isForce()) {
			return;
		}

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(message.getText());

		NotificationCompat.Builder builder = new NotificationCompat.Builder(BaseApplication.getBaseApplicationContext())
				.setSmallIcon(R.drawable.ic_launcher)
						.setAutoCancel(true)
						.setContentTitle(BaseApplication.getBaseApplicationContext().getString(R.string.community))
						.setContentText(message.getText())
						.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
						.setStyle(bigTextStyle);

		Bundle bundle = new Bundle();
		bundle.putSerializable("commentMessage", message);
		Intent i = new Intent(BaseApplication.getBaseApplicationContext(), BoardPushActivity.class);
		i.putExtras(bundle);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		// boardSeq plus the current time, cast to int, gives each comment its own notification and
		// PendingIntent, so several comments on one board don't replace each other.
		long notificationId =  message.getBoardSeq()+ System.currentTimeMillis();
		PendingIntent contentIntent = PendingIntent.getActivity(BaseApplication.getBaseApplicationContext(), (int)notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) BaseApplication.getBaseApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify((int)notificationId, builder.build());
	}
}
