/*
 * Binds ListItem rows to the each_list_item layout for the list screen and opens InfoActivity when
 * a row is tapped. setItems takes the shared list and finds the smallest priority from 1 to 3
 * present, which getView uses to mark the closest rows, so setItems must run before the list view
 * asks for rows. getView resets a recycled row's colours, then applies badge, rank or availability
 * text and several colour overrides in a fixed order where later ones win. The touch listener
 * stores the tapped spot as RankCalculator's selected index, redraws all rows and launches
 * InfoActivity through the activity's launcher.
 */
package com.landevex.android.list;

import app.utils.AppState;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;

import com.landevex.android.R;
import com.landevex.android.detail.InfoActivity;

import java.util.ArrayList;

import listing.ListItem;
import rank.RankCalculator;
import validation.SpotValidator;

class ListItemAdapter extends BaseAdapter
{
    private Context context;
    private LayoutInflater inflater;
    /**
     * The same list object ListActivity holds. getCount reads it directly, so it is null until
     * setItems runs.
     */
    private ArrayList items;
    private ActivityResultLauncher<Intent> launcher;
    /**
     * Touch flags shared by every row's listener; each ACTION_DOWN resets both.
     */
    private boolean clicked;
    private boolean cancelled;
    /**
     * Smallest priority from 1 to 3 found by setItems, or 99 when none occurs. getView colours the
     * rows that have this priority.
     */
    private int topPriority;

    ListItemAdapter(Context context, ActivityResultLauncher<Intent> launcher)
    {
        this.context = context;
        this.launcher = launcher;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int index)
    {
        return items.get(index);
    }

    @Override
    public long getItemId(int index)
    {
        return index;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent)
    {
        ViewHolder holder;
        // A row is inflated once and its child views are cached in a ViewHolder kept as the tag; a
        // recycled view reuses them.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.each_list_item, null);
            holder = new ViewHolder();

            holder.badgeFrame = convertView.findViewById(R.id.each_list_badge_layout);
            holder.statusText = convertView.findViewById(R.id.each_list_status);
            holder.countText = convertView.findViewById(R.id.each_list_parking_space);
            holder.leftColumn = convertView.findViewById(R.id.each_list_left_column);
            holder.priceText = convertView.findViewById(R.id.each_list_price);
            holder.timeText = convertView.findViewById(R.id.each_list_time);
            holder.dateText = convertView.findViewById(R.id.each_list_date);
            holder.tagFrame = convertView.findViewById(R.id.each_list_tag_icon_layout);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        int type = ((ListItem) items.get(position)).getParkingType();
        // Colours are reset to black first, because a recycled view may still carry gray, warning
        // or selected colours from the row it showed before.
        holder.countText.setTextColor(
                ContextCompat.getColor(context, R.color.app_main_black));
        holder.priceText.setTextColor(
                ContextCompat.getColor(context, R.color.app_main_black));
        holder.timeText.setTextColor(
                ContextCompat.getColor(context, R.color.app_main_black));
        holder.dateText.setTextColor(
                ContextCompat.getColor(context, R.color.app_main_black));

        // Status
        switch(((ListItem)items.get(position)).getStatus())
        {
            // Status 0, 1 and 2 each choose a text and a badge. Any other value hides the badge
            // but keeps its space, since an INVISIBLE view still takes part in layout.
            case 0:
                holder.badgeFrame.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getString(R.string.list_status_full));
                holder.statusText.setBackgroundResource(R.drawable.main_badge_full);
                break;
            case 1:
                holder.badgeFrame.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getString(R.string.list_status_few));
                holder.statusText.setBackgroundResource(R.drawable.main_badge_few);
                break;
            case 2:
                holder.badgeFrame.setVisibility(View.VISIBLE);
                holder.statusText.setText(context.getString(R.string.list_status_many));
                holder.statusText.setBackgroundResource(R.drawable.main_badge_many);
                break;
            default:
                holder.badgeFrame.setVisibility(View.INVISIBLE);
        }

        // When SpotValidator reports the spot as available now, this badge replaces the status
        // badge, with a separate background for type 0 rows.
        if (SpotValidator.isAvailableNow(((ListItem)items.get(position)).getReservation(),
                ((ListItem)items.get(position)).getRsvUrl(), ((ListItem)items.get(position)).getAvailability())) {
            holder.badgeFrame.setVisibility(View.VISIBLE);
            holder.statusText.setText(context.getString(R.string.list_status_im));
            if (type == 0) {
                holder.statusText.setBackgroundResource(R.drawable.main_badge_im2p);
            } else {
                holder.statusText.setBackgroundResource(R.drawable.main_badge_im);
            }
        }

        int rank = 0;
        int price = 0;

        // A null rank or price is shown as 0, for example "0位". The rank also drives the colour
        // test further down.
        if (((ListItem)items.get(position)).getRank() == null) {
            rank = 0;
        } else {
            rank = Integer.parseInt(((ListItem)items.get(position)).getRank());
        }

        if (((ListItem)items.get(position)).getPrice() == null) {
            price = 0;
        } else {
            price = Integer.parseInt(((ListItem)items.get(position)).getPrice());
        }

        // A space error of 1 takes precedence over the type: the row shows the error text, with
        // the price hidden and the wide left column.
        if (((ListItem)items.get(position)).getSpaceError() == 1)
        {
            holder.countText.setText(context.getString(R.string.list_space_errSpace));
            setRowLayout(1, holder);
        }
        else
        {
            // Type 0 rows show rank and price: rank 3 and price 500 give "3位" and "500円". Other
            // types show an availability message instead, with all four texts in gray.
            if (type == 0)
            {
                setRowLayout(0, holder);
                holder.countText.setText(String.valueOf(rank).concat("位"));
                holder.priceText.setText(String.valueOf(price).concat("円"));
            }
            else
            {
                holder.countText.setText(context.getString(
                        SpotValidator.getAvailabilityMessageRes(((ListItem) items.get(position)).getAvailability()
                )));
                setRowLayout(1, holder);
                holder.countText.setTextColor(
                        ContextCompat.getColor(context, R.color.app_font_gray)
                );
                holder.priceText.setTextColor(
                        ContextCompat.getColor(context, R.color.app_font_gray)
                );
                holder.timeText.setTextColor(
                        ContextCompat.getColor(context, R.color.app_font_gray)
                );
                holder.dateText.setTextColor(
                        ContextCompat.getColor(context, R.color.app_font_gray)
                );
            }
        }

        holder.timeText.setText(RankCalculator.formatDistance(((ListItem)items.get(position)).getDistance()));
        holder.dateText.setText(SpotValidator.formatDateLabel(((ListItem)items.get(position)).getReservation(),
                ((ListItem)items.get(position)).getDateLabel(), ((ListItem)items.get(position)).getRsvUrl()));

        // The colour overrides run in order, so a later match wins. Rank 1 uses the warning
        // colour, and a selectable spot then turns count and price to the selected colour.
        if (rank == 1)
        {
            holder.countText.setTextColor(
                    ContextCompat.getColor(context, R.color.list_warning_color));
            holder.priceText.setTextColor(
                    ContextCompat.getColor(context, R.color.list_warning_color));
        }

        if (AppState.isSelectableIndex(((ListItem)items.get(position)).getSpotIndex()))
        {
            holder.countText.setTextColor(
                    ContextCompat.getColor(context, R.color.app_selected_color));
            holder.priceText.setTextColor(
                    ContextCompat.getColor(context, R.color.app_selected_color));
        }

        // A topPriority below 4 means some row had priority 1 to 3; only rows with exactly that
        // priority get the warning colour on the distance text. With priorities 3, 2, 2 and 5,
        // topPriority is 2, so both priority-2 rows are marked.
        if (topPriority < 4 && ((ListItem)items.get(position)).getPriority() == topPriority)
        {
            holder.timeText.setTextColor(
                    ContextCompat.getColor(context, R.color.list_warning_color));
        }

        holder.tagFrame.setVisibility(
                AppState.isSelectableIndex(((ListItem)items.get(position)).getSpotIndex()) ?
                        View.VISIBLE : View.GONE);

        final LinearLayout layout = convertView
                .findViewById(R.id.each_list_item_layout);
        // The background shows whether this row holds the spot currently selected in
        // RankCalculator.
        refreshRowHighlight(layout, position,
                RankCalculator.findPosition(RankCalculator.getSelectedIndex(), items));

        // A new listener is set on each bind so that it captures this row's position and layout.
        // Returning true consumes every touch event, so the row handles taps itself.
        convertView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                switch (event.getAction() & MotionEvent.ACTION_MASK)
                {
                    // A press shows the pressed colour until release or cancel.
                    case MotionEvent.ACTION_DOWN:
                        clicked = false;
                        cancelled = false;
                        layout.setBackgroundColor(
                                ContextCompat.getColor(context, R.color.app_disabled_color));
                        break;
                    // A release stores this row's spot index as the selection, redraws every row
                    // so the old selection loses its highlight, and opens InfoActivity. The result
                    // goes back to ListActivity.
                    case MotionEvent.ACTION_UP:
                        clicked = true;
                        RankCalculator.setSelectedIndex(RankCalculator.getSpotIndexAt(position, items));

                        refreshRowHighlight(layout, position,
                                RankCalculator.findPosition(RankCalculator.getSelectedIndex(), items));
                        notifyDataSetChanged();

                        launcher.launch(new Intent(context, InfoActivity.class));
                        break;
                    // A cancel, for example when the list takes over for a scroll, restores the
                    // normal or selected background.
                    case MotionEvent.ACTION_CANCEL:
                        cancelled = true;
                        refreshRowHighlight(layout, position,
                                RankCalculator.findPosition(RankCalculator.getSelectedIndex(), items));
                        break;
                }

                // After a cancel with no release, an unselected row is set back to gray.
                if (!clicked && cancelled && RankCalculator.findPosition(
                        RankCalculator.getSelectedIndex(), items) != position)
                {
                    layout.setBackgroundColor(
                            ContextCompat.getColor(context, R.color.app_main_gray));
                }
                return true;
            }

        });

        return convertView;
    }

    /**
     * Uses the selected colour when the row's position equals activePos and gray otherwise; an
     * activePos of -1 matches no row.
     */
    private void refreshRowHighlight(LinearLayout layout, int position, int activePos)
    {
        int color;
        if (activePos == position)
        {
            color = ContextCompat.getColor(context, R.color.list_selected_color);
        }
        else
        {
            color = ContextCompat.getColor(context, R.color.app_main_gray);
        }
        layout.setBackgroundColor(color);
    }

    /**
     * Cached child views of one row layout.
     */
    private static class ViewHolder
    {
        FrameLayout badgeFrame;
        TextView statusText;
        TextView countText;
        TextView priceText;
        TextView dateText;
        TextView timeText;
        FrameLayout tagFrame;
        LinearLayout leftColumn;
    }

    /**
     * Stores the list and scans it once for the smallest priority from 1 to 3; the chain only ever
     * lowers topPriority. With priorities 3, 1, 2 it becomes 3 and then 1, and the 2 is ignored.
     * Any other priority value leaves it at 99.
     */
    void setItems(ArrayList items)
    {
        this.items = items;
        topPriority = 99;
        for (int i = 0; i < this.items.size(); i++)
        {
            if (topPriority > 1 && ((ListItem) this.items.get(i)).getPriority() == 1)
            {
                topPriority = 1;
            }
            else if (topPriority > 2 && ((ListItem) this.items.get(i)).getPriority() == 2)
            {
                topPriority = 2;
            }
            else if (topPriority > 3 && ((ListItem) this.items.get(i)).getPriority() == 3)
            {
                topPriority = 3;
            }
        }
    }

    /**
     * Layout 0 shows the price with a 40 dp left column. Layout 1 hides the price and widens the
     * column to 110 dp; RankCalculator.dpToPx converts both to pixels.
     */
    private void setRowLayout(int type, ViewHolder holder)
    {
        holder.priceText.setVisibility((type == 0) ? View.VISIBLE : View.GONE);
        holder.leftColumn.setLayoutParams(new LinearLayout.LayoutParams(
                (int) RankCalculator.dpToPx((type == 0) ? 40.0F : 110.0F, context), LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
