package unnamed;

import com.google.android.gms.maps.model.LatLng;

/**
 * Parameters of ESTIMATE_ROUTE: the two ends, the company and vehicle type the fare is priced
 * for, and whether a fare or only the route is wanted (RequestType ordinal).
 */
public class EstimateRequestBuilder {

    public enum RequestType {
        BOTH_ESTIMATE_DIRECTION,
        ONLY_DIRECTION
    }

    @FieldIndex(index = 0)
    public LatLng origin;
    @FieldIndex(index = 1)
    public LatLng destination;
    @FieldIndex(index = 2)
    public int companyId;
    @FieldIndex(index = 3)
    public int vehicleTypeId;
    @FieldIndex(index = 4)
    public int requestType;

    public EstimateRequestBuilder setFrom(LatLng origin) {
        this.origin = origin;
        return this;
    }

    public EstimateRequestBuilder setTo(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public EstimateRequestBuilder setCompanyId(int companyId) {
        this.companyId = companyId;
        return this;
    }

    public EstimateRequestBuilder setVehicleTypeId(int vehicleTypeId) {
        this.vehicleTypeId = vehicleTypeId;
        return this;
    }

    public EstimateRequestBuilder setRequestType(int requestType) {
        this.requestType = requestType;
        return this;
    }
}
