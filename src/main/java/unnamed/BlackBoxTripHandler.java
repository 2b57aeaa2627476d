/*
 * Turns records reported by the fare box into meter updates, rather than deriving fare and
 * distance from GPS fixes (handleLocation declines every fix). For each record, onRecord copies
 * boxFare into fare, scales sign by 1000 / factorXung into distance and hands the record to
 * refresh. complete does the same once more inside the requestDriverInfo callback and clears the
 * ping counters there. A book id mismatch between the trip and the box is logged at most once per
 * handler, after six consecutive mismatching records.
 */
package unnamed;

import android.content.Context;
import android.location.Location;

public class BlackBoxTripHandler extends FareMeter {

    protected int pingCount;

    protected long pingTime;

    private boolean mismatchLogged = false;

    protected int mismatchCount;

    public BlackBoxTripHandler(SessionHost host) {
        super(host);
    }

    /**
     * Sends a START command to the box; the listener treats any nonzero trip.blackboxBookId as
     * cancelled, so the request drops once an id exists or a timeout has set it to -1; only a
     * successful StartTripResponse reaches trip.onBlackBoxTripCreated.
     */
    private void startBlackBoxTrip(DriveRecord record) {
        LogHelper.logDebug("createTripToBlackBox: tạo cuốc khi hộp đen chưa có cuốc: " + trip.blackboxBookId + ";ackPing.bookId = " + record.bookId);
        BaseEventSource request = new BlackBoxCommand(BlackBoxCommand.CommandType.START);
        request.setRequestListener(new BaseEventSource.RequestListener() {
            @Override
            public boolean onTimeout(Context context) {
                trip.blackboxBookId = -1;
                return false;
            }

            @Override
            public boolean isCancelled(Context context) {
                return trip.blackboxBookId != 0;
            }

            @Override
            public void onError(Context context, BaseEventSource.ErrorType errorType, TabletMessageType messageType) {
            }

            @Override
            public void onResponse(Context context, TabletMessage tabletMessage) {
                StartTripResponse response = (StartTripResponse) tabletMessage.getPayload();
                if (!response.isSuccess()) {
                    return;
                }
                trip.onBlackBoxTripCreated(activity, response.data);
            }
        });
        activity.sendRequest(request);
    }

    @Override
    public TrackingType getTrackingType() {
        return TrackingType.BLACKBOX;
    }

    // Counts consecutive book id mismatches; reports true only once, when the count first exceeds 5.
    protected boolean updateMismatch(int bookI, int bookJ) {
        if (bookI == bookJ) {
            mismatchCount = 0;
            return false;
        }

        // Trace: mismatches 1 to 5 raise the count to 5 and return false; the sixth makes it 6 and
        // returns true; after that the count stays at 6 and no further true is returned until an
        // equal pair resets it to 0.
        if (mismatchCount <= 5 && (++mismatchCount > 5)) {
            return true;
        }

        return false;
    }

    @Override
    public boolean complete(Object data) {
        // Returns true whatever the callback does; distance is recomputed only when the factor is
        // valid, otherwise the record keeps its previous distance.
        requestDriverInfo(record -> {
            pingTime = 0;
            pingCount = 0;
            record.fare = record.boxFare;
            if (isFactorValid()) {
                record.distance = record.sign * 1000 / factorXung;
            }
            refresh(record);
            return true;
        });
        return true;
    }

    @Override
    public boolean onRecord(DriveRecord record) {
        super.onRecord(record);
        // super.onRecord has already run before this check, so an invalid factor only skips the
        // box-based fare and distance.
        if (!this.isFactorValid()) {
            return false;
        }

        // mismatchLogged latches, so once a mismatch has been reported the comparison is never run
        // again by this handler.
        if (!mismatchLogged) {
            boolean isMismatch = updateMismatch(trip.blackboxBookId, record.bookId);
            if (isMismatch) {
                LogHelper.logDebug("CalcPriceOnBlackBox: Lỗi khi tính tiền từ hộp đen nhưng khác bookID mTrip.blackBoxBookId = " + trip.blackboxBookId + ";ackPing.bookId = " + record.bookId);
                mismatchLogged = true;
            }
        }

        setStartTime(record.startTime);
        record.fare = record.boxFare;
        // Example: sign 500 with factorXung 2000 gives 500 * 1000 / 2000 = 250.
        record.distance = record.sign * 1000 / factorXung;
        refresh(record);
        return true;
    }

    public boolean isBlackBox() {
        return true;
    }

    @Override
    public boolean handleLocation(Location location) {
        return false;
    }

}
