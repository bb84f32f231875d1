/*
 * Builds one row per message box, showing the profile thumbnail loaded from a URL, the name, the
 * last message and the last updated time formatted with "a hh:mm". Rows use the view-holder
 * pattern: a holder is created when a row is first inflated and is read back from the row's tag
 * when the row is recycled.
 */
package com.cyleto.starmon.android.app.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.DateUtil;
import com.cyleto.starmon.android.model.MessageBox;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.NetworkImageView;

public class MessageBoxView extends BaseLayout<MessageBoxProvider> {


    public MessageBoxView(BaseActionBarActivity activity, ViewGroup container) {
        super(activity, container);
        setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources().getColor(R.color.background));
        setContentListView(R.layout.message_box_item);
    }

    /**
     * Caches a row's child views so that findViewById runs only when the row is first inflated.
     */
    private class ItemHolder{
        NetworkImageView ivThumbnail;
        TextView tvName;
        TextView tvLastMessage;
        TextView tvLastUpdatedTime;
    }

    @Override
    public View getItemView(int position, View convertView) {
        ItemHolder holder;
        if(convertView == null){
            holder = new ItemHolder();
            convertView = inflateItemView();
            // The tag is set before the holder's fields are filled, and a recycled row gets the
            // holder back from getTag in the else branch.
            convertView.setTag(holder);
            holder.ivThumbnail = (NetworkImageView)convertView.findViewById(R.id.message_box_item_iv_thumbnail);
            holder.tvName = (TextView)convertView.findViewById(R.id.message_box_item_tv_name);
            holder.tvLastMessage = (TextView)convertView.findViewById(R.id.message_box_item_tv_last_message);
            holder.tvLastUpdatedTime = (TextView)convertView.findViewById(R.id.message_box_item_tv_date_time);
        }else{
            holder = (ItemHolder)convertView.getTag();
        }

        MessageBox item = (MessageBox) getAdapter().getItem(position);
        holder.ivThumbnail.setImageUrl(item.getProfileImgUrl());

        holder.tvName.setText(item.getName());
        // A null or empty last message is written as an empty string, so a recycled row never
        // keeps the previous item's text.
        if(item.getLastMessage() !=null && item.getLastMessage().length() > 0)
        holder.tvLastMessage.setText(item.getLastMessage());
        else
        holder.tvLastMessage.setText("");
        // The stored time is divided by 1000 (integer division) before it reaches DateUtil; for
        // example 1234567 becomes 1234.
        DateUtil dateUtil = new DateUtil(item.getLastUpdatedTime()/1000);
        holder.tvLastUpdatedTime.setText(dateUtil.toStringByFormat("a hh:mm"));

        return convertView;
    }

}
