/*
 * Callback that hands a chosen Address back to whoever asked for it.
 */
package unnamed;

import com.peltafen.model.parcelable.Address;

public interface AddressListener {
    void onAddressSelected(Address address);
}
