/*
 * Supplies the rows of an Android list from a list of MobileCommand items. Each new row view is
 * inflated from command_item, and its child views are cached in a ViewHolder stored as the view's
 * tag, so recycled views skip the lookups. Each row shows the item's customerName, while its
 * station icon comes from the one TripStateAction passed in.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;

/**
 * Lists MobileCommand rows. Every row's station icon follows the single status given at construction,
 * not the row's own data.
 */
public class CommandItemAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Activity activity;
	/**
	 * The list is kept by reference, not copied, so count and rows follow whatever the caller's
	 * list holds when the list asks.
	 */
	private ArrayList<MobileCommand> items;
	private TripStateAction status;

	public CommandItemAdapter(Activity activity, ArrayList<MobileCommand> items, TripStateAction status) {
		super();
		this.activity = activity;
		this.items = items;
		this.status = status;
		inflater = activity.getLayoutInflater();
	}

	private class ViewHolder {
		private ImageView stationIcon;
		private ExtendedTextView nameText;
		private ImageView selectionIcon;
	}

	@Override
	public MobileCommand getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so an id names a slot, not a particular command.
		return pos;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Only WAITING and GOING set an image; any other status leaves the icon as the layout or an
	 * earlier binding left it.
	 */
	private void updateStatusIcon(ImageView v) {
		// Switching on a null status throws NullPointerException.
		switch (status) {
		case WAITING:
			v.setImageResource(R.drawable.ic_busy);
			break;
		case GOING:
			v.setImageResource(R.drawable.ic_remove);
			break;
		default:
			break;
		}

	}

	@Override
	public View getView(final int pos, View v, ViewGroup parent) {
		ViewHolder viewCache = null;
		final MobileCommand item = getItem(pos);

		if (v == null) {
			v = inflater.inflate(R.layout.command_item, parent, false);
			viewCache = new ViewHolder();
			viewCache.stationIcon = v.findViewById(R.id.ic_station);
			viewCache.nameText = v.findViewById(R.id.name);
			viewCache.selectionIcon = v.findViewById(R.id.item_selection);
			v.setTag(viewCache);
		} else {
			viewCache = (ViewHolder) v.getTag();
		}

		// The icon is set on every bind, not only at inflation.
		updateStatusIcon(viewCache.stationIcon);
		viewCache.nameText.setText(item.customerName);

		return v;
	}

}
