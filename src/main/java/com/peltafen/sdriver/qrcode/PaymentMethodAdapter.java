/*
 * Binds a list of payment methods to ListView rows, each showing the method's name and logo icon.
 * getView reuses a recycled row through the ViewHolder stored in its tag, so views are looked up
 * only when a row is first inflated. getCount, getItem and getView all read the list handed to the
 * constructor.
 */
package com.peltafen.sdriver.qrcode;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import unnamed.R;
import unnamed.PaymentMethod;

public class PaymentMethodAdapter extends BaseAdapter {

    private List<PaymentMethod> items;

    public PaymentMethodAdapter(List<PaymentMethod> items) {
        this.items = items;
    }

    @Override
    public PaymentMethod getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        PaymentMethod item = items.get(position);
        View view;
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.payment_item, parent, false);
            holder.titleView = view.findViewById(R.id.payment_title);
            holder.iconView = view.findViewById(R.id.payment_icon);
            // A colorRes of 0 means no tint. The tint is set only here, when the row is inflated,
            // while the title and icon below are rebound on every call.
            if (item.colorRes != 0) {
                holder.iconView.setColorFilter(ContextCompat.getColor(parent.getContext(), item.colorRes));
            }
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        holder.titleView.setText(item.name);
        holder.iconView.setImageResource(item.logoRes);

        return view;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions.
        return position;
    }

    private class ViewHolder {
        TextView titleView;
        ImageView iconView;
    }
}
