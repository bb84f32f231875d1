/*
 * Keeps the message list for one conversation and keeps it current while the chat is open. onFetch
 * loads the stored conversation once in the background, publishes it through onUpdate, and then
 * starts run on the pool. run posts UPDATE to the handler, sleeps 500 ms and queues itself again
 * until the activity finishes or stopped is set. Each UPDATE calls onFetchNew, which asks the
 * database only for rows after the last listed id and appends them. sendMessage builds a Message
 * for the current user, pushes it through GCM and stores it locally once the send returns without
 * an IOException.
 */
package com.cyleto.starmon.android.app.message.detail;

import android.os.AsyncTask;
import android.os.Handler;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.app.gcm.GCMWrapper;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.db.MessageDetailLog;
import com.cyleto.starmon.android.model.Message;
import com.cyleto.starmon.android.model.MessageBox;
import com.cyleto.starmon.android.model.User;
import com.google.android.gcm.server.Result;
import com.google.android.gcm.server.Sender;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseDataProvider;
import net.garleza.android.lib.util.BaseSharedPreference;
import net.garleza.android.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDeatilProvider extends BaseDataProvider implements Runnable {

    private static final String TAG = "ChatProvider";

    private static final String KEY = "YOUR_GCM_API_KEY";

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the provider, so
     * UPDATE messages posted from pool threads are handled back on that thread.
     */
    class UpdateHandler extends Handler {

        public static final int START = 0;
        public static final int UPDATE = 1;
        public static final int DELAYED_START = 2;

        private static final long DEFAULT_DELAYED_TIMES = 1000;

        /**
         * Posts START rather than DELAYED_START, so the delay is applied once and then a single
         * poll iteration is queued on exec.
         */
        public void delayedStart(long delayMilliSeconds) {
            sendMessageDelayed(android.os.Message.obtain(this, START), delayMilliSeconds);
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case START:
                    exec.execute(MessageDeatilProvider.this);
                    break;
                case UPDATE:
                    onFetchNew();
                    break;
                // Waits a further DEFAULT_DELAYED_TIMES (1000 ms) and then behaves as START.
                case DELAYED_START:
                    delayedStart(DEFAULT_DELAYED_TIMES);
                    break;
            }
        }
    }

    /**
     * Cached pool: each run() sleeps on a pool thread, and the re-queued run may reuse that thread
     * or get a new one.
     */
    ExecutorService exec = Executors.newCachedThreadPool();
    // Set when the chat screen is destroyed; the poll then stops rescheduling itself.
    volatile boolean stopped;
    private UpdateHandler updateHandler = new UpdateHandler();
    MessageBox messageBox;

    /**
     * Read on background threads (size and last id in onFetchNew) and written in onPostExecute;
     * getList hands this same instance to the adapter.
     */
    List<Message> list;

    public MessageDeatilProvider(BaseActionBarActivity activity, MessageBox messageBox) {
        super(activity);
        this.messageBox = messageBox;
        this.list = new ArrayList<>();
    }

    @Override
    public List<Message> getList() {
        return list;
    }

    @Override
    public boolean onClear() {
        return false;
    }

    @Override
    public void onFetch() {
        // Loads only while the list is empty, so repeat calls after a non-empty load do nothing;
        // if the stored conversation is empty the list stays empty and a later call loads again.
        if (list.size() <= 0) {
            new AsyncTask<Void, Void, List<Message>>() {

                @Override
                protected List<Message> doInBackground(Void... params) {
                    return MessageDetailLog.MessageDetailLogDAO.getMessages(messageBox.getUserId());
                }

                @Override
                protected void onPostExecute(List<Message> messages) {
                    super.onPostExecute(messages);
                    // Clearing first makes the list hold exactly the stored rows, with no
                    // duplicates from an earlier load.
                    list.clear();
                    list.addAll(messages);
                    onUpdate();
                    // Polling starts only after history is in the list, so the first onFetchNew
                    // takes its last id from loaded rows instead of 0.
                    exec.execute(MessageDeatilProvider.this);
                }
            }.execute();
        }
    }

    public void onFetchNew() {
        new AsyncTask<Void, Void, List<Message>>() {

            @Override
            protected List<Message> doInBackground(Void... params) {
                // With an empty list every message after id 0 is requested; if the last listed
                // message has id 42, only rows after 42 come back.
                long lastSeq = 0;
                if(list.size() > 0){
                    lastSeq = list.get(list.size()-1).getId();
                }
                return MessageDetailLog.MessageDetailLogDAO.getMessagesAfterId(messageBox.getUserId(), lastSeq);
            }

            @Override
            protected void onPostExecute(List<Message> messages) {
                super.onPostExecute(messages);
                // Most polls find nothing; returning early skips onUpdate so the view is not
                // refreshed every 500 ms for no change.
                if(messages == null || messages.size() == 0){
                    return;
                }
                list.addAll(messages);
                onUpdate();
            }
        }.execute();

    }

    @Override
    public void run() {
        // Poll for new messages every 500 ms
        updateHandler.sendMessage(android.os.Message.obtain(updateHandler, UpdateHandler.UPDATE));
        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            Logger.e(e);
        }
        // The chain ends after the current iteration once the activity is finishing or the
        // fragment has set stopped; an interrupted sleep is only logged and the loop carries on.
        if (!getParentActivity().isFinishing() && !stopped) exec.execute(this);
    }

    public void sendMessage(String msg) {
        User me = StarMonApplication.getCurrentUser();
        final Message message = new Message();
        // The sender's own registration id, read from preferences under registration_id.
        message.setRegId(BaseSharedPreference.getInstance().getString("registration_id", ""));
        // StarMonApplication.getCurrentUser must return a user here, otherwise me.getUserId()
        // throws.
        message.setUserId(me.getUserId());
        message.setReceiverId(messageBox.getUserId());
        message.setName(me.getName());
        message.setProfileImgUrl(me.getProfileImgUrl());
        message.setMessage(msg);
        // Milliseconds since the epoch; MessageDetailView divides this by 1000 before formatting.
        message.setSendTime(System.currentTimeMillis());

        new AsyncTask<Void, Void, Message>() {
            @Override
            protected Message doInBackground(Void... params) {
                JSONObject chatMessageJson = new JSONObject();
                // A JSONException is only logged, and the payload is then sent without the fields
                // not yet put.
                try {
                    JSONObject messageJson = new JSONObject(message.getJSONString());
                    chatMessageJson.put("type", GCMWrapper.TYPE_MESSAGE);
                    chatMessageJson.put(StringKeySet.message, messageJson);
                } catch (JSONException e) {
                    Logger.e(e);
                }
                // The whole chat JSON travels as one string under the data key msg.
                com.google.android.gcm.server.Message gcmMessage = new com.google.android.gcm.server.Message.Builder().addData(
                        "msg", chatMessageJson.toString()).build();
                Sender sender = new Sender(KEY);
                try {
                    // Sends to the partner's registration id from the message box, with up to 5
                    // retries.
                    Result result = sender.send(gcmMessage, messageBox.getRegId(), 5);
                    // The Result is only logged; an error code in it does not stop the local save
                    // below.
                    Logger.it(TAG, result.getCanonicalRegistrationId() + ", " + result.getErrorCodeName() + ", " + result.getMessageId());
                    MessageDetailLog log = new MessageDetailLog();
                    log.setMessage(message);
                    // Stored locally only when send returned normally, so a failed send leaves no
                    // local record.
                    log.createOrUpdate();
                } catch (IOException e) {
                    Logger.e(e);
                    // Null tells onPostExecute that the send failed.
                    return null;
                }
                return message;
            }

            @Override
            protected void onPostExecute(Message message) {
                super.onPostExecute(message);
                // Null when the message could not be sent; it is not stored, so the user is told.
                if (message == null) showToast(R.string.check_your_network_state);
            }
        }.execute();

    }
}
