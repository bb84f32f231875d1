/*
 * Renders a conversation as a list. Each row shows either the own-message bubble or the partner's
 * bubble with avatar and name, and a date header when its day differs from the previous row. Send,
 * from the button or the keyboard's Done action, forwards the text to OnMessageViewListener. When
 * new messages arrive while the user is scrolled away from the bottom, the newest text is shown in
 * tvLastMessage instead of jumping. Tapping that banner, or scrolling to the end, hides it.
 */
package com.cyleto.starmon.android.app.message.detail;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.app.base.StarMonApplication;
import com.cyleto.starmon.android.common.DateUtil;
import com.cyleto.starmon.android.model.Message;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.CircleImageView;

public class MessageDetailView extends BaseLayout<MessageDeatilProvider> implements View.OnClickListener, AbsListView.OnScrollListener, TextView.OnEditorActionListener {

    private EditText etMessage;
    private TextView tvLastMessage;
    private boolean alreadyLoad = false;
    /**
     * Must be set through setOnMessageViewListener before the user sends or taps a thumbnail,
     * otherwise those calls throw.
     */
    private OnMessageViewListener onMessageViewListener;

    public interface OnMessageViewListener {

        void onSend(String msg);

        void onClickThumbnail(Message message);
    }

    private User user;

    public MessageDetailView(BaseActionBarActivity activity, ViewGroup container) {
        super(activity, container);
        setContentViewWithListView(R.layout.message_detail, R.layout.message_detail_item, R.id.message_rl_container);
        // The footer makes getListView().getCount() one larger than getAdapter().getCount();
        // onScroll and onUpdate mix these counts.
        getListView().addFooterView(inflateItemView(R.layout.message_detail_footer));
        getListView().setOnScrollListener(this);
        getListView().setDividerHeight(0);
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
        // Captured once at construction; every row compares its sender against this user's id.
        user = StarMonApplication.getCurrentUser();
    }

    /**
     * Stored as the row's tag so recycled rows skip findViewById; both bubbles exist in every row
     * and getItemView hides one.
     */
    private class ItemHolder {

        class Me {

            void setVisibility(int visibility) {
                layout.setVisibility(visibility);
            }

            View layout;
            TextView tvMessage;
            TextView tvSendTime;
        }

        class Friend {

            void setVisibility(int visibility) {
                layout.setVisibility(visibility);
            }

            View layout;
            CircleImageView ivThumbnail;
            TextView tvNickname;
            TextView tvMessage;
            TextView tvSendTime;
        }

        TextView tvDate;
        Me me = new Me();
        Friend friend = new Friend();
    }

    @Override
    public View getItemView(int position, View convertView) {

        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflateItemView();
            convertView.setTag(holder);
            holder.tvDate = (TextView) convertView.findViewById(R.id.message_detail_item_tv_date);
            holder.me.layout = convertView.findViewById(R.id.message_detail_item_me);
            holder.me.tvMessage = (TextView) holder.me.layout.findViewById(R.id.message_detail_item_me_tv_message);
            holder.me.tvSendTime = (TextView) holder.me.layout.findViewById(R.id.message_detail_item_me_tv_time);

            holder.friend.layout = convertView.findViewById(R.id.message_detail_item_friend);
            holder.friend.ivThumbnail = (CircleImageView) holder.friend.layout.findViewById(R.id.message_detail_item_friend_iv_thumbnail);
            holder.friend.tvNickname = (TextView) holder.friend.layout.findViewById(R.id.message_detail_item_friend_tv_nickname);
            holder.friend.tvMessage = (TextView) holder.friend.layout.findViewById(R.id.message_detail_item_friend_tv_message);
            holder.friend.tvSendTime = (TextView) holder.friend.layout.findViewById(R.id.message_detail_item_friend_tv_time);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        Message message = (Message) getAdapter().getItem(position);

        // Send time is stored in milliseconds and divided by 1000, so DateUtil receives whole
        // seconds.
        DateUtil dateUtil = new DateUtil(message.getSendTime() / 1000);

        // The first row always shows a date header.
        if (position == 0) {
            String dateFormat = BaseApplication.getBaseApplicationContext().getString(R.string.message_date_format);
            holder.tvDate.setVisibility(View.VISIBLE);
            holder.tvDate.setText(dateUtil.toStringByFormat(dateFormat));
        } else {
            Message messageBefore = (Message) getAdapter().getItem(position - 1);
            DateUtil before = new DateUtil(messageBefore.getSendTime() / 1000);
            // Days are compared as yyyyMMdd strings: messages at 23:59 and 00:01 the next day give
            // different strings, so the second row shows a header.
            if (before.toStringByFormat("yyyyMMdd").equals(dateUtil.toStringByFormat("yyyyMMdd"))) {
                holder.tvDate.setVisibility(View.GONE);
            } else {
                String dateFormat = BaseApplication.getBaseApplicationContext().getString(R.string.message_date_format);
                holder.tvDate.setVisibility(View.VISIBLE);
                holder.tvDate.setText(dateUtil.toStringByFormat(dateFormat));
            }
        }

        if (user.getUserId().equals(message.getUserId())) {
            holder.me.setVisibility(View.VISIBLE);
            holder.friend.setVisibility(View.GONE);
            holder.me.tvMessage.setText(message.getMessage());
            holder.me.tvSendTime.setText(dateUtil.toStringByFormat("a hh:mm"));
        } else {
            holder.me.setVisibility(View.GONE);
            holder.friend.setVisibility(View.VISIBLE);
            holder.friend.ivThumbnail.setImageUrl(message.getProfileImgUrl());
            // The message rides in the view tag so onClick can recover it; the listener is
            // reassigned on every bind because rows are recycled.
            holder.friend.ivThumbnail.setTag(message);
            holder.friend.ivThumbnail.setOnClickListener(this);
            holder.friend.tvNickname.setText(message.getName());
            holder.friend.tvMessage.setText(message.getMessage());
            holder.friend.tvSendTime.setText(dateUtil.toStringByFormat("a hh:mm"));
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_detail_b_send:
                sendMessage();
                break;
            case R.id.message_detail_item_friend_iv_thumbnail:
                Message message = (Message) v.getTag();
                onMessageViewListener.onClickThumbnail(message);
                break;
            case R.id.message_tv_last_message:
                v.setVisibility(View.GONE);
                // Jumps to the last adapter item, the newest message, not the footer.
                getListView().setSelection(getAdapter().getCount() - 1);
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        etMessage = (EditText) findViewById(R.id.message_detail_et_message);
        etMessage.setOnEditorActionListener(this);
        findViewById(R.id.message_detail_b_send).setOnClickListener(this);
        tvLastMessage = (TextView) findViewById(R.id.message_tv_last_message);
        tvLastMessage.setVisibility(View.GONE);
        tvLastMessage.setOnClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendMessage();
            return true;
        }
        return false;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // True once the last rows are on screen: with 30 items and 8 visible, a first visible item
        // of 22 or more hides the banner.
        if (firstVisibleItem >= totalItemCount - visibleItemCount && totalItemCount != 0) {
            if (tvLastMessage.getVisibility() == View.VISIBLE) {
                tvLastMessage.setText("");
                tvLastMessage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onUpdate(MessageDeatilProvider provider) {
        super.onUpdate(provider);
        try {
            // With 30 adapter items, a last visible position of 25 is below 27, so the banner
            // shows the newest text. At 27 or more the list scrolls to getListView().getCount() -
            // 1, which with the footer is the footer row. Exceptions are swallowed.
            if (getListView().getLastVisiblePosition() < getAdapter().getCount() - 3) {
                Message message = (Message) getAdapter().getItem(getAdapter().getCount() - 1);
                tvLastMessage.setText(message.getMessage());
                tvLastMessage.setVisibility(View.VISIBLE);
            } else {
                getListView().setSelection(getListView().getCount() - 1);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
        } catch (Exception e) {
        }
    }

    private void sendMessage() {
        String msg = etMessage.getText().toString();
        // Empty text only shows an alert; the field is cleared in both cases.
        if (msg == null || msg.length() == 0) {
            showAlert(R.string.input_message);
        } else {
            onMessageViewListener.onSend(msg);
            // Scrolls to the current last item; the sent message is not in the list yet at this
            // point.
            getListView().setSelection(getAdapter().getCount() - 1);
        }
        etMessage.setText("");
    }

    public void setOnMessageViewListener(OnMessageViewListener listener) {
        this.onMessageViewListener = listener;
    }
}
