package unnamed;

import com.peltafen.model.parcelable.Address;

import java.util.List;

/**
 * Addresses found for one search text, with the status and error code of the lookup.
 */
public class SearchResult {
    public String query;
    public GeocodingStatus status;
    public int errorCode;
    public List<Address> addresses;
}
