/*
 * Shows the friend list with a search box that filters as the user types. onUpdate copies the
 * provider's list into originList and displays it. onTextChanged builds searchList from originList
 * and swaps it into the adapter, and empty text restores originList. The search field and its
 * listener are set up in onCreate, which has to run before any text events arrive.
 */
package com.cyleto.starmon.android.app.message;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.SoundSearcher;
import com.cyleto.starmon.android.model.Friend;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.CircleImageView;

public class MessageFriendView extends BaseLayout<MessageFriendProvider>
        implements TextWatcher{

    private EditText etFind;

    /**
     * originList is a snapshot of the last provider update and searchList the current filtered
     * subset; both are allocated once and then emptied and refilled.
     */
    private List<Friend> originList;
    private List<Friend> searchList;

    public MessageFriendView(BaseActionBarActivity activity, ViewGroup container) {
        super(activity, container);
        setContentViewWithListView(R.layout.message_friend, R.layout.message_friend_item, R.id.message_friend_container);
        originList = new ArrayList<>();
        searchList = new ArrayList<>();
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        etFind = (EditText)findViewById(R.id.message_friend_et_find);
        etFind.addTextChangedListener(this);
    }


    @Override
    public void onUpdate(MessageFriendProvider currentProvider) {

        // The provider's entries are copied, so filtering always works from this snapshot.
        originList.clear();
        originList.addAll(currentProvider.getList());

        // Text already in the search box is not reapplied here, so the full list shows until the
        // text changes again.
        getAdapter().setNewList(originList);
        getAdapter().notifyDataSetChanged();
    }

    private class ItemHolder{
        CircleImageView ivThumbnail;
        TextView tvName;
    }

    @Override
    public View getItemView(int position, View convertView) {

        ItemHolder holder;
        if(convertView == null){
            holder = new ItemHolder();
            convertView = inflateItemView();
            convertView.setTag(holder);
            holder.ivThumbnail = (CircleImageView)convertView.findViewById(R.id.message_friend_item_iv_thumbnail);
            holder.tvName = (TextView) convertView.findViewById(R.id.message_friend_item_tv_name);
        }else{
            holder = (ItemHolder)convertView.getTag();
        }

        Friend item = (Friend) getAdapter().getItem(position);

        holder.ivThumbnail.setImageUrl(item.getProfileImgUrl());
        holder.tvName.setText(item.getName());
        return convertView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // An empty query drops the filter and shows the whole snapshot.
        if(s.length() == 0){
            searchList.clear();
            getAdapter().setNewList(originList);
            getAdapter().notifyDataSetChanged();
        }else{

            String search = s.toString();

            searchList.clear();
            for(Friend friend : originList){
                String name = friend.getName();
                // A friend matches if SoundSearcher.matchString accepts it or if the name contains
                // the query ignoring case. For example, the name "Alice" with the query "LI"
                // becomes "alice" containing "li", so it matches.
                if(SoundSearcher.matchString(name, search) || name.toLowerCase().contains(search.toLowerCase())){
                    searchList.add(friend);
                }
            }

            // The adapter is now backed by searchList, which the next text change clears and
            // refills in place.
            getAdapter().setNewList(searchList);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
