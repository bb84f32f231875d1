/*
 * Renders the home screen: a profile header showing the provider's user above a three-column grid
 * of menu items. Each grid cell is drawn from the adapter's MainItem, and cells are reused through
 * a view holder. onUpdate copies the user's fields into the header. The two buy buttons in the
 * header are made visible, send a tracking event when clicked, and both forward to the same
 * onClickBuy listener.
 */
package com.cyleto.starmon.android.app.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.common.TrackingDelegator;
import com.cyleto.starmon.android.model.User;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.widget.CircleImageView;
import net.garleza.android.lib.widget.NetworkImageView;

public class MainView extends BaseLayout<MainProvider> implements View.OnClickListener {

    private NetworkImageView ivThumbnail;
    private TextView tvName;
    private TextView tvStarCandy;
    private TextView tvMonsters;
    private TextView tvMessage;

    private TextView tvStarPowder;
    private TextView tvSlots;

    /**
     * Set by the fragment. onClick calls it directly, so it must be set before a buy button is
     * clicked.
     */
    private OnMainViewListener onMainViewListener;

    public MainView(BaseActionBarActivity baseActionBarActivity, ViewGroup viewGroup) {
        super(baseActionBarActivity, viewGroup);
        setContentViewWithGridView(R.layout.main, R.layout.main_item, R.id.main_container);
        getGridView().setNumColumns(3);

    }

    @Override
    public View getItemView(int position, View convertView) {
        ItemHolder holder;
        // A new cell stores its holder as the tag, so recycled cells skip the findViewById lookups
        // and read the holder back instead.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflateItemView();
            convertView.setTag(holder);
            holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.main_item_icon);
            holder.tvName = (TextView) convertView.findViewById(R.id.main_item_name);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        // Content is bound again on every call, because a recycled cell still shows the item from
        // its previous position.
        MainItem mainItem = (MainItem) getAdapter().getItem(position);
        holder.ivThumbnail.setImageResource(mainItem.getIcon());
        holder.tvName.setText(mainItem.getName());

        return convertView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.profile_item_ib_buy_candy:
                TrackingDelegator.sendEvent("MainView", "Click", "BuyCandy");
                onMainViewListener.onClickBuy();
                break;
            case R.id.profile_item_ib_buy_powder:
                TrackingDelegator.sendEvent("MainView", "Click", "BuyPowder");
                onMainViewListener.onClickBuy();
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Every header lookup goes through the main_profile view rather than the root, so the ids
        // are found among that view's children.
        View mainProfileView = findViewById(R.id.main_profile);
        ivThumbnail = (CircleImageView) mainProfileView.findViewById(R.id.profile_item_iv_thumbnail);
        tvName = (TextView) mainProfileView.findViewById(R.id.profile_item_tv_name);
        tvStarCandy = (TextView) mainProfileView.findViewById(R.id.profile_item_tv_star_candy);
        tvStarPowder = (TextView) mainProfileView.findViewById(R.id.profile_item_tv_star_powder);
        tvMonsters = (TextView) mainProfileView.findViewById(R.id.profile_item_tv_monsters);
        tvSlots = (TextView) mainProfileView.findViewById(R.id.profile_item_tv_slots);
        tvMessage = (TextView) mainProfileView.findViewById(R.id.profile_item_tv_message);

        // Both buy buttons are made visible and routed to this view's onClick.
        mainProfileView.findViewById(R.id.profile_item_ib_buy_candy).setVisibility(View.VISIBLE);
        mainProfileView.findViewById(R.id.profile_item_ib_buy_powder).setVisibility(View.VISIBLE);

        mainProfileView.findViewById(R.id.profile_item_ib_buy_candy).setOnClickListener(this);
        mainProfileView.findViewById(R.id.profile_item_ib_buy_powder).setOnClickListener(this);
    }

    @Override
    public void onUpdate(MainProvider mainProvider) {
        super.onUpdate(mainProvider);

        // Every field is read from the user, so it must be non-null. Numbers become text by
        // concatenation with an empty string; a starCandy of 12 shows as "12", and a null name
        // shows as "null".
        User user = mainProvider.getUser();

        ivThumbnail.setImageUrl(user.getProfileImgUrl());
        tvName.setText("" + user.getName());
        tvStarCandy.setText("" + user.getStarCandy());
        tvStarPowder.setText("" + user.getStarPowder());
        tvMonsters.setText("" + user.getMonsterAmount());
        tvSlots.setText("" + user.getSlotAmount());
        tvMessage.setText(user.getMessage());
    }

    public void setOnMainViewListener(OnMainViewListener onMainViewListener) {
        this.onMainViewListener = onMainViewListener;
    }

    /**
     * Caches a cell's icon and name views and is stored as that cell's tag.
     */
    private class ItemHolder {

        ImageView ivThumbnail;
        TextView tvName;

        public ItemHolder() {
            super();
        }

    }

    /**
     * Callback the host implements to handle both buy buttons.
     */
    public interface OnMainViewListener {

        void onClickBuy();

    }

}
