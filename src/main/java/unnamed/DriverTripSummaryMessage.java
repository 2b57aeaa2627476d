/*
 * Request for the DRIVER_TRIP_SUMMARY endpoint: a TripSummary is sent, and the callback receives a
 * TripHistory holding a list of statistical items.
 */
package unnamed;

import com.peltafen.sdriver.history.StatisticalItem;

import java.util.List;

public class DriverTripSummaryMessage extends BaseRequest<DriverTripSummaryMessage.TripSummary, DriverTripSummaryMessage.TripHistory> {
    
    public DriverTripSummaryMessage(ResponseCallback<TripHistory> callback) {
        super(callback);
    }
    
    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.DRIVER_TRIP_SUMMARY;
    }
    
    public static class TripSummary {
        /**
         * FieldIndex numbers these fields 0 to 4 in declaration order.
         */
        @FieldIndex(index = 0)
        public String driverName;
        @FieldIndex(index = 1)
        public int tripCount;
        @FieldIndex(index = 2)
        public long startTime;
        @FieldIndex(index = 3)
        public long endTime;
        @FieldIndex(index = 4)
        public List<Byte> points;
        
        /**
         * Only the name and count are set here; startTime and endTime stay 0 and points stays null
         * until assigned.
         */
        public TripSummary(String driverName, int tripCount) {
            this.driverName = driverName;
            this.tripCount = tripCount;
        }
    }
    
    public static class TripHistory {
        @FieldIndex(index = 0)
        public List<StatisticalItem> trips;
    }
    
}
