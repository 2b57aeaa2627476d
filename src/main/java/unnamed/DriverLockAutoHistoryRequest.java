/*
 * Requests a vehicle's automatic driver-lock history. request hands a HistoryQuery to
 * executeWithData, and the base class sends it under the GET_DRIVER_LOCK_AUTO_HISTORIES command
 * returned by getEndpoint. The reply is delivered to the constructor's callback as a
 * HistoryResponse. Field order on both sides follows the FieldIndex numbers, not declaration
 * order.
 */
package unnamed;

import android.renderscript.Element;

import androidx.annotation.NonNull;

import java.util.List;

public class DriverLockAutoHistoryRequest extends  BaseRequest<DriverLockAutoHistoryRequest.HistoryQuery,DriverLockAutoHistoryRequest.HistoryResponse> {


    public DriverLockAutoHistoryRequest(ResponseCallback<DriverLockAutoHistoryRequest.HistoryResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_DRIVER_LOCK_AUTO_HISTORIES;
    }

    /**
     * Returns whatever int executeWithData yields, and the query is passed on unchanged.
     */
    public int request(HistoryQuery query) {
        return executeWithData(query);
    }

    public static class HistoryQuery {
        @FieldIndex(index = 1)
        public String plateNumber;

        @FieldIndex(index = 2)
        public long fromTime;

        @FieldIndex(index = 3)
        public long toTime;

        /**
         * Defaults to 1 unless the caller sets it. fromTime and toTime stay 0 because the
         * constructor sets only plateNumber and type.
         */
        @FieldIndex(index = 4)
        public long pageSize = 1;

        @FieldIndex(index = 0)
        public int type;
        public HistoryQuery(String plateNumber, int type){
            this.plateNumber =plateNumber;
            this.type = type;
        }
    }


    public static class HistoryResponse extends RecordBase {
        @FieldIndex(index = 0)
        public List<DriverLockHistory> histories;
    }

    public static class DriverLockHistory implements Comparable<DriverLockHistory> {
        @FieldIndex
        public String description;
        @FieldIndex(index = 1)
        public long time;
        @FieldIndex(index = 2)
        public long duration;
        @FieldIndex(index = 3)
        public LockAction action;
        @FieldIndex(index = 4)
        public int lockType;

        @Override
        public int compareTo( @NonNull DriverLockHistory alert) {
            return (int) (alert.time - time);
        }

        @FieldLength(length = Element.DataType.SIGNED_8)
        public enum LockReason{
            NONE(R.string.lock_by_general),
            BY_POINT(R.string.lock_by_point_alert),
            BY_NUMBER_VIOLATE_PUBLIC(R.string.lock_by_number_violate_public_alert),
            BY_NUMBER_VIOLATE_PRIVATE(R.string.lock_by_number_violate_private_alert);
            public int messageId;
            LockReason(int messageId){
                this.messageId = messageId;
            }
        }

        @FieldLength(length = Element.DataType.SIGNED_8)
        public static enum LockAction{
            LOCKING,
            UNLOCK;
        }
    }
}
