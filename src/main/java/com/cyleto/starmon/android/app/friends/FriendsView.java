/*
 * Shows the user's friends in a three-column grid with sticky headers grouped by friend type, and
 * filters them live from the search box. onUpdate copies the provider's list into originList and
 * shows it. Each text change either restores originList or rebuilds searchList from friends whose
 * names match the query phonetically through SoundSearcher or contain it case-insensitively.
 * GirdHeaderAdapter supplies the header ids and passes header views back to getGridHeaderView,
 * while getItemView draws each friend cell using a view holder.
 */
package com.cyleto.starmon.android.app.friends;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.SoundSearcher;
import com.cyleto.starmon.android.model.Friend;
import com.cyleto.starmon.android.model.common.FriendType;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.util.ScreenUtil;
import net.garleza.android.lib.widget.CircleImageView;

public class FriendsView extends BaseLayout<FriendsProvider> implements TextWatcher {

    /**
     * originList holds the full list last pushed by the provider, and searchList holds the
     * filtered subset shown while the search box has text. Both are cleared and refilled in place
     * rather than replaced.
     */
    private List<Friend> originList;
    private List<Friend> searchList;
    private EditText etFind;

    protected class GirdHeaderAdapter extends BaseListAdapter implements StickyGridHeadersSimpleAdapter,
            AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

        public GirdHeaderAdapter(List<?> itemList) {
            super(itemList);
        }

        /**
         * The header id is the friend's type value, so friends of the same type share one header
         * id.
         */
        @Override public long getHeaderId(int position) {
            Friend friend = (Friend) getItem(position);
            return friend.getTypeValue();
        }

        @Override public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return FriendsView.this.getGridHeaderView(position, convertView, parent);
        }
    }

    private class HeaderHolder {
        TextView tvFriendType;
    }

    private class ItemHolder {
        CircleImageView ivThumbnail;
        TextView tvName;
    }

    public FriendsView(BaseActionBarActivity activity, ViewGroup container) {
        super(activity, container);

        setBackgroundColor(BaseApplication.getBaseApplicationContext().getResources()
                .getColor(R.color.background));

        setContentViewWithGridView(R.layout.friends, R.layout.friend_item,
                R.id.friends_rl_container);
        // Three columns, which matches the screen-width-divided-by-3 sizing in getItemView.
        getGridView().setNumColumns(3);

        originList = new ArrayList<>();
        searchList = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        etFind = (EditText) findViewById(R.id.friends_et_find);
        etFind.addTextChangedListener(this);
    }

    @Override
    public View getGridHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // A holder is attached to a newly inflated header and read back from the tag when a header
        // view is recycled.
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = inflateItemView(R.layout.grid_header);
            convertView.setTag(holder);
            holder.tvFriendType = (TextView) convertView.findViewById(R.id.grid_header_text);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }
        Friend friend = (Friend) getAdapter().getItem(position);

        // The header shows the enum constant's name found by findByValue, not a localized string
        // resource.
        holder.tvFriendType.setText(FriendType.findByValue(friend.getTypeValue()).name());
        return convertView;
    }

    @Override
    protected GridView onCreateGridView() {
        // A StickyGridHeadersGridView replaces the default grid so headers can be drawn. The
        // transparent cache hint and selector remove the default tap highlight.
        StickyGridHeadersGridView gridView = new StickyGridHeadersGridView(getContext());
        gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gridView;
    }

    @Override
    protected BaseListAdapter createAdapter(List<?> itemList) {
        return new GirdHeaderAdapter(itemList);
    }

    @Override
    public View getItemView(int position, View convertView) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflateItemView();
            convertView.setTag(holder);
            holder.ivThumbnail = (CircleImageView) convertView.findViewById(R.id.friend_item_iv_thumbnail);
            holder.tvName = (TextView) convertView.findViewById(R.id.friend_item_tv_name);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // The thumbnail side is one third of the screen width minus 15dp twice. On a 1080 px wide
        // screen at density 3 this gives 360 - 45 - 45 = 270 px. It is recalculated on every bind.
        int imageSize = ScreenUtil.getScreenWidth() / 3 - ScreenUtil.getDpToPix(15.0) - ScreenUtil.getDpToPix(15.0);
        holder.ivThumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));

        Friend friend = (Friend) getAdapter().getItem(position);
        // Visibility is reset on every bind because convertView may be a reused cell.
        holder.ivThumbnail.setVisibility(View.VISIBLE);
        holder.tvName.setVisibility(View.VISIBLE);
        holder.ivThumbnail.setImageUrl(friend.getProfileImgUrl());
        holder.ivThumbnail.setDefaultImageResId(R.drawable.default_image);
        holder.tvName.setText(friend.getName());
        return convertView;
    }

    @Override
    public void onUpdate(FriendsProvider provider) {
        // An active search query is not reapplied here, so the full list shows until the search
        // text changes again.
        originList.clear();
        originList.addAll(provider.getList());
        getAdapter().setNewList(originList);
        getAdapter().notifyDataSetChanged();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // An empty query restores the full list.
        if (s.length() == 0) {
            searchList.clear();
            getAdapter().setNewList(originList);
            getAdapter().notifyDataSetChanged();
        } else {
            String query = s.toString();
            searchList.clear();
            for (Friend friend : originList) {
                String name = friend.getName();
                // A friend is kept if either test passes. For example, "Ki" matches "kim" through
                // the lowercase substring check even if SoundSearcher returns false.
                if (SoundSearcher.matchString(name, query) ||
                        name.toLowerCase().contains(query.toLowerCase())) {
                    searchList.add(friend);
                }
            }
            getAdapter().setNewList(searchList);
            getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
