package unnamed;

/**
 * Address text the company API gives for a location (LOCATION_INFO).
 */
public class AddressResponse {
    @FieldIndex(index = 0)
    public String address;

    public String getAddress() {
        return address;
    }
}
