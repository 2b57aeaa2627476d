/*
 * Feeds a list widget with Address rows. It keeps its own copy of the list, rebuilds it through
 * setAddresses or clearAddresses, and notifies observers so the list redraws. getView reuses row
 * views through a ViewHolder kept in each view's tag, always binding the detail text and showing
 * the address line only for addressType 1.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.peltafen.model.parcelable.Address;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

public class AddressAdapter extends BaseAdapter {
    private List<Address> addresses;
    private LayoutInflater inflater;

    public AddressAdapter(Activity activity) {
        this.inflater = activity.getLayoutInflater();
        this.addresses = new ArrayList<Address>();
    }

    /**
     * Replaces the list only when it is null or has items, so clearing an adapter that is already
     * empty sends no change notification.
     */
    public void clearAddresses() {
        if (this.addresses == null || !this.addresses.isEmpty()) {
            this.addresses = new ArrayList<Address>();
            notifyDataSetChanged();
        }
    }

    @Override
    public Address getItem(int position) {
        return this.addresses.get(position);
    }

    /**
     * An empty input is handed to clearAddresses; any other input is copied, so later edits to the
     * caller's list do not reach the adapter until setAddresses is called again.
     */
    public void setAddresses(List<Address> addresses2) {
        if (CommonUtils2.isEmptyList(addresses2)) {
            clearAddresses();
            return;
        }
        this.addresses = new ArrayList<>(addresses2);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.addresses.size();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null view means no row is available for reuse; the holder is built once and kept in
        // the tag so later reuses skip findViewById.
        if (view == null) {
            view = this.inflater.inflate(R.layout.search_address_activity_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = view.findViewById(R.id.search_location_name);
            viewHolder.addressView = view.findViewById(R.id.search_fomarted_address);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Address address = getItem(i);
        viewHolder.nameView.setText(address.detail);
        // The else branch must hide the address line explicitly, because a reused row may still
        // show text from an earlier type-1 address.
        if (address.addressType == 1) {
            viewHolder.addressView.setText(address.address);
            viewHolder.addressView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.addressView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    private class ViewHolder {
        private ExtendedTextView addressView;
        private ExtendedTextView nameView;
    }
}
