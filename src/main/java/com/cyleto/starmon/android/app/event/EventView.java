/*
 * Draws each EventType as a list row with an optional group header, an icon and a name. Each row
 * keeps its child views in an ItemHolder stored as the view's tag, so recycled rows skip the
 * lookups. A header appears on the first row and on any row whose type differs from the row above,
 * so the headers depend on EventProvider keeping each type together.
 */
package com.cyleto.starmon.android.app.event;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleto.starmon.android.R;
import com.cyleto.starmon.android.model.common.EventType;

import net.garleza.android.lib.app.BaseActionBarActivity;
import net.garleza.android.lib.mvc.BaseLayout;

public class EventView extends BaseLayout<EventProvider> {
    public EventView(BaseActionBarActivity activity, ViewGroup viewGroup) {
        super(activity, viewGroup);

        setContentListView(R.layout.event_item);

        // A zero-height, transparent divider makes the rows sit flush against each other.
        getListView().setDividerHeight(0);
        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    public View getItemView(int position, View convertView) {
        ItemHolder itemHolder;

        // A new row is inflated and its child views cached in a holder; a recycled row reuses the
        // holder from its tag.
        if ( convertView == null ) {
            itemHolder = new ItemHolder();
            convertView = inflateItemView();
            convertView.setTag(itemHolder);

            itemHolder.llHeader = (LinearLayout)convertView.findViewById(R.id.event_item_ll_header);
            itemHolder.tvHeaderText = (TextView)convertView.findViewById(R.id.event_item_tv_header_text);

            itemHolder.ivIcon = (ImageView)convertView.findViewById(R.id.event_item_iv_icon);
            itemHolder.tvName = (TextView)convertView.findViewById(R.id.event_item_tv_name);
        } else {
            itemHolder = (ItemHolder)convertView.getTag();
        }

        EventType eventType = (EventType)getAdapter().getItem(position);
        EventType eventTypeBefore;

        // Show a group header only where the group type changes
        if ( position == 0 ) {
            itemHolder.llHeader.setVisibility(View.VISIBLE);
            itemHolder.tvHeaderText.setText(eventType.getTypeText());
        } else {
            eventTypeBefore = (EventType)getAdapter().getItem(position-1);
            // A recycled row may still show a header from its last position, so both branches set
            // the visibility and the text.
            if ( eventTypeBefore.getType() == eventType.getType() ) {
                itemHolder.llHeader.setVisibility(View.GONE);
                itemHolder.tvHeaderText.setText("");
            } else {
                itemHolder.llHeader.setVisibility(View.VISIBLE);
                itemHolder.tvHeaderText.setText(eventType.getTypeText());
            }
        }

        // Type 0 uses the starmon icon, and types 1 and 2 both use the candy icon.
        if ( eventType.getType() == 0 ) {
            itemHolder.ivIcon.setImageResource(R.drawable.btn_shop_starmon_n);
        } else if ( eventType.getType() == 1 ) {
            itemHolder.ivIcon.setImageResource(R.drawable.btn_shop_candy_n);
        } else if ( eventType.getType() == 2 ) {
            itemHolder.ivIcon.setImageResource(R.drawable.btn_shop_candy_n);
        }

        itemHolder.tvName.setText(eventType.getNameRes());

        return convertView;
    }

    /**
     * Caches one row's header and item views so getItemView does not look them up again.
     */
    public class ItemHolder {
        public LinearLayout llHeader;
        public TextView tvHeaderText;

        public ImageView ivIcon;
        public TextView tvName;
    }
}
