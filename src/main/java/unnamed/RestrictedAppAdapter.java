/*
 * BaseAdapter that shows one row per AppItem in the list passed to the constructor, with each
 * item's icon and title. getView inflates setting_restricted_app_item only when no recycled view
 * is offered. It keeps the icon and name views in a ViewHolder stored as the view's tag.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.widget.ExtendedTextView;

import java.util.List;

public class RestrictedAppAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<AppItem> items;

    private class ViewHolder {
        private ImageView icon;
        private ExtendedTextView name;

        private ViewHolder() {
        }
    }

    RestrictedAppAdapter(Activity context, List<AppItem> items) {
        this.items = items;
        this.inflater = context.getLayoutInflater();
    }

    @Override
    public AppItem getItem(int position) {
        return this.items.get(position);
    }

    public void removeItem(int position) {
        // Removes the item from the caller's own list, because the adapter keeps that reference,
        // then redraws the rows.
        this.items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id shifts when an item above it is removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        AppItem appItem = getItem(position);
        if (view == null) {
            view = this.inflater.inflate(R.layout.setting_restricted_app_item, parent, false);
            holder = new ViewHolder();
            holder.icon = view.findViewById(R.id.ic_station);
            holder.name = view.findViewById(R.id.name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.icon.setImageDrawable(appItem.icon);
        holder.name.setText(appItem.title);
        return view;
    }
}
