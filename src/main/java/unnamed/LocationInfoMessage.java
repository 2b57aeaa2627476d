/*
 * Sends a latitude and longitude to the LOCATION_INFO endpoint and turns the byte reply into an
 * Address for the callback. sendLocation stores the request ID and position that onBytes later
 * reports back, so a second send before the reply overwrites them.
 */
package unnamed;

import com.peltafen.model.parcelable.Address;
import com.google.android.gms.maps.model.LatLng;

public class LocationInfoMessage extends RawRequest {
    
    private RequestCallback callback;
    private int requestId;
    private LatLng location;
    
    public LocationInfoMessage(RequestCallback callback) {
        this.callback = callback;
    }
    
    @Override
    public void onBytes(byte[] data) {
        // A null reply or a failed deserialization still calls the callback, with a null address.
        Address addr = null;
        if (data != null) {
            AddressResponse tr = ByteSerializer.deserialize(AddressResponse.class, data);
            if (tr != null) {
                addr = new Address();
                addr.address = tr.getAddress();
                // The address keeps the position given to sendLocation, not one read from the
                // reply.
                addr.location = location;
            }
        }
        callback.onResult(requestId, addr);
    }
    
    public void sendLocation(int requestId, LatLng location) {
        this.requestId = requestId;
        this.location = location;
        // Eight bytes hold two floats, each narrowed from a double coordinate.
        ValueStream stream = ValueStream.allocate(8);
        stream.putFloat((float) location.latitude);
        stream.putFloat((float) location.longitude);
        execute(stream.toByteArray());
    }
    
    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.LOCATION_INFO;
    }
}
