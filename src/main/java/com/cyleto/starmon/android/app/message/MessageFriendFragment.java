/*
 * Lists the current user's friends. Tapping one opens an AlertDialog titled with the friend's
 * name. On OK it builds a MessageBox from the friend's user id, name and image URL with an empty
 * reg id, saves it with MessageBoxLog.createOrUpdate, and opens MessageDetailActivity with the box
 * under "messageBox". Cancel only closes the dialog.
 */
package com.cyleto.starmon.android.app.message;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.message.detail.MessageDetailActivity;
import com.cyleto.starmon.android.db.MessageBoxLog;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.MessageBox;

public class MessageFriendFragment
        extends StarMonFragment<MessageFriendProvider, MessageFriendView>
        implements AdapterView.OnItemClickListener{

    @Override
    protected MessageFriendView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new MessageFriendView(getActionBarActivity(), container);
    }

    @Override
    protected MessageFriendProvider onCreateProvider() {
        return new MessageFriendProvider(getActionBarActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Declared final so the dialog's OK listener can read it later.
        final Friend item = (Friend) parent.getItemAtPosition(position);

        new AlertDialog.Builder(getActivity())
                .setTitle(item.getName())
                .setMessage(R.string.send_message_to)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MessageBox messageBox = new MessageBox();
                        messageBox.setUserId(item.getUserId());
                        messageBox.setName(item.getName());
                        // The reg id is set to an empty string rather than left unset.
                        messageBox.setRegId("");
                        messageBox.setProfileImgUrl(item.getProfileImgUrl());
                        MessageBoxLog log = new MessageBoxLog();
                        log.setMessageBox(messageBox);
                        // Saved before the detail screen starts, so the box is already in the log
                        // the next time MessageBoxProvider loads all boxes.
                        log.createOrUpdate();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("messageBox", messageBox);
                        // Unlike the launch in MessageBoxFragment, no request code is set here, so
                        // no result is delivered back to this fragment.
                        getDelegator().getIntentUtil().targetActivity(MessageDetailActivity.class).bundle(bundle).show();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLayout().setOnItemClickListener(this);
    }
}
