/*
 * Renders the shop's item list, one row per item, and forwards Buy and Update taps to a listener.
 * The constructor configures the list's padding, background, row layout and divider, and then
 * getItemView fills each row from the adapter's Item at that position. Each row's Buy button and
 * update panel carry their Item as the view tag, so onClick can hand that exact Item to the
 * OnItemShopViewListener. A listener has to be registered through setOnItemShopViewListener before
 * the first tap, because onClick calls it without a null check.
 */
package com.cyleto.starmon.android.app.shop.item;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.Item;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.app.BaseApplication;
import net.garleza.android.lib.mvc.BaseLayout;

public class ItemShopView extends BaseLayout<ItemShopProvider> implements View.OnClickListener {
    /**
     * Receives the Buy and Update taps. It stays null until setOnItemShopViewListener is called.
     */
    private OnItemShopViewListener onItemShopViewListener;

    public ItemShopView(BaseActionBarActivity activity, ViewGroup parent) {
        super(activity, parent);
        setPadding(0, 10, 0, 10);
        setBackgroundColor(getResources().getColor(R.color.background));
        setContentListView(R.layout.item_shop_item);
        // A zero height together with a transparent drawable removes the line between rows.
        getListView().setDividerHeight(0);
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View getItemView(int position, View convertView) {
        ShopItemHolder holder;
        // A null convertView means the row is new, so it is inflated once and its child views are
        // cached in a holder stored as the tag. A recycled row reuses its holder, which skips
        // repeated findViewById lookups.
        if (convertView == null) {
            holder = new ShopItemHolder();
            convertView = inflateItemView();
            convertView.setTag(holder);
            holder.ivThumbnail = (ImageView) convertView.findViewById(R.id.item_shop_item_iv_thumbnail);
            holder.tvName = (TextView) convertView.findViewById(R.id.item_shop_item_tv_name);
            holder.tvPrice = (TextView) convertView.findViewById(R.id.item_shop_item_tv_price);
            holder.bBuy = (Button) convertView.findViewById(R.id.item_shop_item_b_buy);
            holder.tvDescription = (TextView) convertView.findViewById(R.id.item_shop_item_tv_description);
            holder.rlUpdate = (RelativeLayout) convertView.findViewById(R.id.item_shop_item_rl_update);
        } else {
            holder = (ShopItemHolder) convertView.getTag();
        }

        // The row must be refilled completely on every call, because a recycled row still shows
        // the previous item's values.
        Item item = (Item) getAdapter().getItem(position);

        // Items that need a newer app version show an update prompt instead of the thumbnail
        if (BaseApplication.getBaseApplicationContext().getVersionCode() >= item.getRequireVersion()) {
            holder.ivThumbnail.setVisibility(View.VISIBLE);
            holder.rlUpdate.setVisibility(View.GONE);

            Context context = BaseApplication.getBaseApplicationContext();
            // The thumbnail is looked up by name at runtime. For example, item id 12 maps to the
            // drawable named img_12 in this app's package.
            String img_name = String.format("img_%s", item.getItemId());
            int resId = context.getResources().getIdentifier(img_name, "drawable", context.getPackageName());
            holder.ivThumbnail.setImageResource(resId);
        } else {
            holder.ivThumbnail.setVisibility(View.GONE);
            holder.rlUpdate.setVisibility(View.VISIBLE);
        }

        holder.tvName.setText(item.getItemName());


        // A powder price above zero wins. Otherwise the candy price is shown, even when it is
        // zero.
        if (item.getPriceStarPowder() > 0) {
            holder.tvPrice.setText(translateString(R.string.buying_by_starpowder, item.getPriceStarPowder()));
        } else {
            holder.tvPrice.setText(translateString(R.string.buying_by_starcandy, item.getPriceStarCandy()));
        }

        // Tags are reset on each bind so a recycled button reports the item it currently shows,
        // not the item it showed before.
        holder.bBuy.setTag(item);
        holder.bBuy.setOnClickListener(this);

        holder.rlUpdate.setTag(item);
        holder.rlUpdate.setOnClickListener(this);

        holder.tvDescription.setText(item.getItemMessage());

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // The view id picks the callback. Any other id is ignored.
        switch (view.getId()) {
            case R.id.item_shop_item_b_buy:
                onItemShopViewListener.onClickBuy((Item) view.getTag());
                break;
            case R.id.item_shop_item_rl_update:
                onItemShopViewListener.onClickUpdate((Item) view.getTag());
                break;
        }
    }

    /**
     * Caches a row's child views so a recycled row can be refilled without looking them up again.
     */
    private class ShopItemHolder {
        ImageView ivThumbnail;
        TextView tvName;
        TextView tvPrice;
        TextView tvDescription;
        Button bBuy;

        RelativeLayout rlUpdate;
    }

    /**
     * Implemented by the owner of this view to handle a purchase request or an update request for
     * the tapped Item.
     */
    public interface OnItemShopViewListener {
        void onClickBuy(Item item);

        void onClickUpdate(Item item);
    }

    public void setOnItemShopViewListener(OnItemShopViewListener onItemShopViewListener) {
        this.onItemShopViewListener = onItemShopViewListener;
    }
}
