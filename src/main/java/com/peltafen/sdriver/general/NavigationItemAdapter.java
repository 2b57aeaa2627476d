/*
 * Backs the navigation drawer list by rendering each NavigationItem from the given list into a
 * navigation_list_item row, coloured by the item's checked flag. Colours come from theme
 * attributes with color resource fallbacks at construction; the exception is the selected colour,
 * which the owner sets through setSelectedColor. setActive changes the shared items in place and
 * redraws the list, unchecking every item whose id differs from the one given.
 */
package com.peltafen.sdriver.general;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.menu.NavigationItem;
import com.peltafen.widget.ExtendedTextView;

import java.util.List;

import unnamed.R;
import unnamed.ThemeUtils;

/**
 * Class adapter for navigation list
 */
public class NavigationItemAdapter extends BaseAdapter {

    private Context context;
    private List<NavigationItem> items;
    private LayoutInflater inflater;
    /**
     * Text and icon tint for checked rows; it stays 0 until setSelectedColor is called.
     */
    private int selectedColor;
    private int inactiveTextColor;
    /**
     * Row backgrounds for checked and unchecked items, resolved once in the constructor.
     */
    private int activeBackground, inactiveBackground;

    public NavigationItemAdapter(Context context, List<NavigationItem> items) {
        this.items = items;
        this.context = context;
        this.inactiveTextColor = ContextCompat.getColor(context, R.color.nav_inactive_item_text);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activeBackground = ThemeUtils.resolveColor(context, R.attr.nav_active_item_bg, R.color.nav_active_item_bg);
        this.inactiveBackground = ThemeUtils.resolveColor(context, R.attr.nav_inactive_item_bg, R.color.nav_inactive_item_bg);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever the list contents change.
        return position;
    }

    /**
     * Cached in the row's tag, so recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        public ExtendedTextView title;
        public ExtendedTextView bookStatus;
        public ImageView icon;
        public View divider;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final NavigationItem item = items.get(position);

        // Inflates only when no recycled row is offered; otherwise it reuses the holder stored in
        // the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.navigation_list_item, parent, false);
            holder.title = convertView.findViewById(R.id.title);
            holder.bookStatus = convertView.findViewById(R.id.book_status);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.divider = convertView.findViewById(R.id.navigation_divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.title.setText(item.name);
        holder.icon.setImageResource(item.iconRes);

        // Both branches set text colour, tint and background, so a recycled row never keeps the
        // previous item's colours.
        if (item.checked) {
            holder.title.setTextColor(selectedColor);
            holder.icon.setColorFilter(selectedColor);
            convertView.setBackgroundColor(activeBackground);
        } else {
            holder.title.setTextColor(inactiveTextColor);
            holder.icon.setColorFilter(inactiveTextColor);
            convertView.setBackgroundColor(inactiveBackground);
        }

        return convertView;
    }

    /**
     * Linear scan that returns true when any item has the id, whatever its checked state.
     */
    public boolean isActive(int id) {
        for(NavigationItem item : items) {
            if(item.id == id) {
                return true;
            }
        }

        return false;
    }

    /**
     * With ids 1, 4 and 9, setActive(4, true) leaves only item 4 checked, while setActive(4,
     * false) unchecks all three. notifyDataSetChanged then redraws the rows.
     */
    public void setActive(int id, boolean active) {
        for(int i = 0; i < items.size(); i++) {
            NavigationItem item = items.get(i);
            if(item.id == id) {
                item.checked = active;
            } else {
                item.checked = false;
            }
        }

        this.notifyDataSetChanged();
    }

    public void setSelectedColor(int color) {
        this.selectedColor = color;
    }

    public void setItemActive(int itemId, boolean active) {
        setActive(itemId, active);
    }

    /**
     * Overrides the colour read from resources in the constructor; it takes effect on the next
     * redraw.
     */
    public void setInactiveTextColor(int color) {
        this.inactiveTextColor = color;
    }
}
