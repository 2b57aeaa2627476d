package unnamed;

import com.peltafen.sdriver.main.common.TripStateAction;

/**
 * A worked trip as the company API receives it: its state, start time, flags, meter record and
 * amounts.
 */
public class TripUpload {
    @FieldIndex(index = 0)
    public String tripId;
    @FieldIndex(index = 1)
    public long userId;
    @FieldIndex(index = 2)
    public TripStateAction status;
    @FieldIndex(index = 3)
    public long startTime;
    @FieldIndex(index = 4)
    public int paymentType;
    @FieldIndex(index = 5)
    public int eventFlags;
    @FieldIndex(index = 6)
    public String recordData;
    @FieldIndex(index = 7)
    public int priceMethod;
    @FieldIndex(index = 8)
    public int distance;
    @FieldIndex(index = 9)
    public int duration;
    @FieldIndex(index = 10)
    public int price;
    @FieldIndex(index = 11)
    public int waitingPrice;
    @FieldIndex(index = 12)
    public int totalPrice;

    public TripUpload(String tripId, long userId) {
        this.tripId = tripId;
        this.userId = userId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
