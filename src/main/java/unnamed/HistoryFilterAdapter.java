package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The preset ranges of the history filter, one title a row.
 */
public class HistoryFilterAdapter extends ArrayAdapter<DateRange> {

    public HistoryFilterAdapter(Context context, List<DateRange> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).title);
        return view;
    }
}
