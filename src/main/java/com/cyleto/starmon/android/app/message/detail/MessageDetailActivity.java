/*
 * Hosts MessageDetailFragment for the conversation passed as the serializable messageBox extra,
 * forwarding the same extras as the fragment's arguments. On finish it compares the newest stored
 * message with the box's last update time and, if they differ, writes the new summary and sets
 * RESULT_OK. The home button opens MessageActivity through the intent helper instead of popping
 * back.
 */
package com.cyleto.starmon.android.app.message.detail;

import android.os.Bundle;
import android.view.MenuItem;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonActivity;
import com.cyleto.starmon.android.app.message.MessageActivity;
import com.cyleto.starmon.android.db.MessageBoxLog;
import com.cyleto.starmon.android.db.MessageDetailLog;
import com.cyleto.starmon.android.model.Message;
import com.cyleto.starmon.android.model.MessageBox;

import net.garleza.android.lib.util.Logger;

public class MessageDetailActivity extends StarMonActivity {

    private static final String TAG = MessageDetailActivity.class.getSimpleName();

    private MessageBox messageBox;

    @Override
    public void finish() {
        // Runs the database query synchronously on the calling thread while the activity closes.
        Message lastMessage = MessageDetailLog.MessageDetailLogDAO.getLastMessage(messageBox.getUserId());
        // Send time is the change marker: when it equals the box's last updated time, nothing is
        // written and no result is set.
        if (lastMessage != null && messageBox.getLastUpdatedTime() != lastMessage.getSendTime()) {
            messageBox.setLastMessage(lastMessage.getMessage());
            messageBox.setLastUpdatedTime(lastMessage.getSendTime());
            MessageBoxLog messageBoxLog = new MessageBoxLog();
            messageBoxLog.setMessageBox(messageBox);
            try {
                // Tries an update keyed by the secondary condition first; any exception falls back
                // to createOrUpdate, whose own failure is only logged.
                messageBoxLog.update(messageBoxLog.getSecondaryCondition());
            } catch (Exception e) {
                try {
                    messageBoxLog.createOrUpdate();
                } catch (Exception e1) {
                    Logger.e(e1);
                }
            }
            // Set whenever the summary changed in memory, even if both writes above failed.
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public int getContentViewId() {
        return R.id.common_container;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);

        Bundle bundle = getIntent().getExtras();
        // Extras and messageBox must be present, otherwise this line and finish() throw.
        messageBox = (MessageBox) bundle.getSerializable("messageBox");
        Logger.it(TAG, messageBox.toString());

        MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
        messageDetailFragment.setArguments(bundle);

        replaceFragment(messageDetailFragment);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home: // Home Button
                getDelegator().getIntentUtil(this).removeTask().targetActivity(MessageActivity.class).show();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
