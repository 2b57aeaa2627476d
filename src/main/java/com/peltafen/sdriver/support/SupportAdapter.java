/*
 * Feeds NewsItem entries to a ListView, each row showing the same help icon beside the item's
 * title.
 */
package com.peltafen.sdriver.support;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import unnamed.R;

public class SupportAdapter extends BaseAdapter {
    /**
     * Held by reference, so the adapter shows whatever list the caller passed.
     */
    private List<NewsItem> items;
    private LayoutInflater inflater;

    public SupportAdapter(Context context, List<NewsItem> items) {
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public NewsItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as its id.
        return position;
    }

    @Override
    public int getCount() {
        // A null list yields an empty adapter.
        return items == null ? 0 : items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        NewsItem item = items.get(position);
        // Rows are inflated once and then recycled, with the ViewHolder in the view's tag sparing
        // repeated findViewById lookups; both fields are reset on every bind, so recycled rows
        // show the current item.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.support_view_item,
                    parent, false);
            holder.icon = convertView.findViewById(R.id.support_item_image);
            holder.label = convertView.findViewById(R.id.support_item_text);
            convertView.setTag(holder);
        } else {
            holder = (SupportAdapter.ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(R.drawable.ic_help_item);
        holder.label.setText(item.title);
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView label;
    }
}
