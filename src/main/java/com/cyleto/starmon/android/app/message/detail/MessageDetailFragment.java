/*
 * Connects the chat view to its provider for one MessageBox taken from the fragment arguments. The
 * view's send and thumbnail events are routed here, and send goes to the provider. After the first
 * update the list jumps to its last item. On destroy the provider's stopped flag is set so its
 * polling loop ends.
 */
package com.cyleto.starmon.android.app.message.detail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonFragment;
import com.cyleto.starmon.android.app.monsters.MonstersActivity;
import com.cyleto.starmon.android.common.StringKeySet;
import com.cyleto.starmon.android.model.Message;
import com.cyleto.starmon.android.model.MessageBox;

import net.garleza.android.lib.app.BaseApplication;

public class MessageDetailFragment extends StarMonFragment<MessageDeatilProvider, MessageDetailView> implements MessageDetailView.OnMessageViewListener {

    private MessageBox messageBox;
    private boolean alreadyLoaded;

    @Override
    public String getFragmentTag() {
        // With a box the title is the message_box_title format filled with the partner's name;
        // otherwise the plain message string.
        if (messageBox != null) {
            return String.format(BaseApplication.getBaseApplicationContext().getString(R.string.message_box_title), messageBox.getName());
        } else {
            return BaseApplication.getBaseApplicationContext().getString(R.string.message);
        }
    }

    @Override
    public void onClickThumbnail(Message message) {
        // Opens MonstersActivity only for messages sent by the conversation partner, passing that
        // user id.
        if (message.getUserId().equals(messageBox.getUserId())) {
            Bundle bundle = new Bundle();
            bundle.putString(StringKeySet.userId, message.getUserId());
            getDelegator().getIntentUtil().targetActivity(MonstersActivity.class).bundle(bundle).show();
        }
    }

    @Override
    protected MessageDetailView onCreateLayout(LayoutInflater inflater, @Nullable ViewGroup container,
                                               @Nullable Bundle savedInstanceState) {
        return new MessageDetailView(getActionBarActivity(), container);
    }

    @Override
    protected MessageDeatilProvider onCreateProvider() {
        // Relies on messageBox having been read from the arguments; a null box fails as soon as
        // the provider queries by user id.
        return new MessageDeatilProvider(getActionBarActivity(), messageBox);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The provider's run checks this flag before queuing itself again, so the iteration in
        // progress still completes.
        getProvider().stopped = true;
    }

    @Override
    protected void onProcessArguments(Bundle arguments) {
        super.onProcessArguments(arguments);
        if (arguments != null) {
            messageBox = (MessageBox) arguments.getSerializable("messageBox");
        }
    }

    @Override
    public void onSend(String msg) {
        getProvider().sendMessage(msg);
    }

    @Override
    public void onUpdate(MessageDeatilProvider provider) {
        super.onUpdate(provider);
        // Only the first update jumps to the end: with 20 loaded messages the selection goes to
        // position 19. Later updates are left to MessageDetailView.onUpdate.
        if (!alreadyLoaded) {
            int size = getProvider().getList().size();
            if(size > 0){
                getLayout().getListView().setSelection(size - 1);
            }
            alreadyLoaded = true;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getLayout().setOnMessageViewListener(this);
    }
}
