/*
 * Shows purchasable payment items in a grid with sticky section headers, split into a candy
 * section and a powder section by whether an item's lowercased name contains "candy". The grid
 * comes from onCreateGridView and the adapter from createAdapter. That adapter gives one header id
 * per section and asks getGridHeaderView for each header, while getItemView binds each cell
 * through holders kept in view tags. Each buy button carries its PaymentItem as its tag, so
 * onClick reads the item back and passes it to the registered listener, split by the same name
 * test.
 */
package com.cyleto.starmon.android.app.shop.play;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;
import net.garleza.android.lib.util.ScreenUtil;

public class PlayStoreView extends BaseLayout<PlayStoreProvider> implements View.OnClickListener {

    private OnPlayStoreViewListener onPlayStoreViewListener;

    public PlayStoreView(BaseActionBarActivity actionBarActivity) {
        super(actionBarActivity);

        setPadding(ScreenUtil.dpToPx(10), 0, ScreenUtil.dpToPx(10), 0);

        setContentGridView(R.layout.play_store_item);

        // Widths above 480 get four columns; 480 or less gets three, so a width of exactly 480
        // yields 3 columns.
        if (ScreenUtil.getScreenWidth() > 480) {

            getGridView().setNumColumns(4);

        } else {

            getGridView().setNumColumns(3);

        }

    }

    @Override
    protected BaseListAdapter createAdapter(List<?> list) {
        // Returns the sticky-header adapter, so the grid built in onCreateGridView can ask it for
        // header ids and header views.
        return new GirdHeaderAdapter(list);
    }

    @Override
    public View getGridHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder headerHolder;
        // A null convertView means there is no recycled header yet, so one is inflated and its
        // holder is kept in the tag; otherwise the holder is read back and only the text is
        // rebound.
        if (convertView == null) {
            headerHolder = new HeaderHolder();
            convertView = inflateItemView(R.layout.grid_header);
            convertView.setTag(headerHolder);

            headerHolder.tvHeader = (TextView) convertView.findViewById(R.id.grid_header_text);

        } else {
            headerHolder = (HeaderHolder) convertView.getTag();
        }

        // This must use the same test as getHeaderId, or a section would show the other section's
        // title; for example, a name containing "Candy" lowercases to include "candy" and gets
        // star_candy.
        if (((PaymentItem) getAdapter().getItem(position)).name().toLowerCase().contains("candy")) {
            headerHolder.tvHeader.setText(R.string.star_candy);
        } else {
            headerHolder.tvHeader.setText(R.string.star_powder);
        }

        return convertView;
    }

    @Override
    public View getItemView(int position, View convertView) {
        ItemHolder holder;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflateItemView();
            convertView.setTag(holder);

            holder.ivIcon = (ImageView) convertView.findViewById(R.id.play_store_item_iv_icon);
            holder.tvProductAmount = (TextView) convertView.findViewById(R.id.play_store_item_tv_product_amount);
            holder.ivBonus = (ImageView) convertView.findViewById(R.id.play_store_item_iv_bonus);
            holder.bBuy = (Button) convertView.findViewById(R.id.play_store_item_b_buy);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }

        PaymentItem item = (PaymentItem) getAdapter().getItem(position);

        // The tag is rebound on every call because a recycled cell may have shown a different
        // item, and onClick depends on it holding the item at this position.
        holder.bBuy.setOnClickListener(this);
        holder.bBuy.setTag(item);

        holder.ivIcon.setImageResource(item.icon());
        holder.tvProductAmount.setText(item.productAmountString());
        holder.ivBonus.setImageResource(item.bonus());
        holder.bBuy.setText(item.priceString());

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.play_store_item_b_buy:
                // The item comes from the button tag set in getItemView, not from a grid position.
                PaymentItem item = (PaymentItem) v.getTag();

                if (item.name().toLowerCase().contains("candy")) {
                    // The listener is called without a null check, so setOnPlayStoreViewListener
                    // has to run before any buy button can be pressed.
                    onPlayStoreViewListener.onClickCandy(item);
                } else {
                    onPlayStoreViewListener.onClickPowder(item);
                }

                break;
        }
    }

    @Override
    protected GridView onCreateGridView() {
        StickyGridHeadersGridView gridView = new StickyGridHeadersGridView(getContext());
        gridView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
        // The transparent cache hint and selector stop the grid from drawing a colored background
        // while scrolling or a highlight when a cell is pressed.
        gridView.setCacheColorHint(Color.TRANSPARENT);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gridView;
    }

    public void setOnPlayStoreViewListener(OnPlayStoreViewListener onPlayStoreViewListener) {
        this.onPlayStoreViewListener = onPlayStoreViewListener;
    }

    protected class GirdHeaderAdapter extends BaseListAdapter implements
            AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, StickyGridHeadersSimpleAdapter {

        public GirdHeaderAdapter(List<?> list) {
            super(list);
        }

        @Override
        public long getHeaderId(int position) {
            // Sticky headers group consecutive items with equal ids, so the list needs all candy
            // items together and all other items together; candy maps to 0 and anything else to 1.
            return ((PaymentItem) getItem(position)).name().toLowerCase().contains("candy") ? 0 : 1;
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            return getGridHeaderView(position, convertView, parent);
        }
    }

    private class HeaderHolder {

        TextView tvHeader;
    }

    private class ItemHolder {

        ImageView ivIcon;
        TextView tvProductAmount;
        ImageView ivBonus;
        Button bBuy;
    }

    /**
     * Receives the item whose buy button was pressed, already sorted into candy or powder by the
     * name test.
     */
    public interface OnPlayStoreViewListener {

        void onClickPowder(PaymentItem item);

        void onClickCandy(PaymentItem item);
    }
}
