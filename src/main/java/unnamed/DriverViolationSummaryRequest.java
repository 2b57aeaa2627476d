/*
 * Asks for a driver's violation summary. execute hands a DriverInfo to BaseRequest's
 * executeWithData under the GET_DRIVER_VIOLATION_SUMMARY endpoint, and the reply arrives as a
 * ViolationSummaryResult through the callback given to the constructor. The FieldIndex annotations
 * number the fields of the request and reply types in order, and ViolationType values are carried
 * as enum constants that each hold a display string resource.
 */
package unnamed;

import android.renderscript.Element;

import java.util.List;

public class DriverViolationSummaryRequest extends BaseRequest<DriverViolationSummaryRequest.DriverInfo,
        DriverViolationSummaryRequest.ViolationSummaryResult> {

    public DriverViolationSummaryRequest(ResponseCallback<ViolationSummaryResult> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_DRIVER_VIOLATION_SUMMARY;
    }

    /**
     * Returns whatever int executeWithData produces for this request.
     */
    public int execute(DriverInfo info) {
        return executeWithData(info);
    }

    @FieldLength(length = Element.DataType.SIGNED_8)
    public static enum ViolationType {
        NONE(R.string.violate_none_type),
        BY_POINT(R.string.violate_point_type),
        BY_NUMBER_VIOLATE_PUBLIC(R.string.violate_public_type),
        BY_NUMBER_VIOLATE_PRIVATE(R.string.violate_private_type);

        /**
         * String resource id used to show this violation type.
         */
        public int messageId;

        ViolationType(int messageId) {
            this.messageId = messageId;
        }

        /**
         * Linear search by ordinal. Any value outside 0..3, such as 7 or -1, maps to NONE instead
         * of throwing.
         */
        public static ViolationType fromOrdinal(int orderId) {
            for (ViolationType i : ViolationType.values()) {
                if (i.ordinal() == orderId) {
                    return i;
                }
            }
            return NONE;
        }
    }

    public static class DriverInfo {
        @FieldIndex(index = 0)
        public int driverId;

        @FieldIndex(index = 1)
        public long startTime;

        @FieldIndex(index = 2)
        public long endTime;

        @FieldIndex(index = 3)
        public String name;

        /**
         * startTime and endTime are not set here and stay 0 unless assigned before execute.
         */
        public DriverInfo(String name, int driverId) {
            this.name = name;
            this.driverId = driverId;
        }
    }

    public static class ViolationSummaryResult {

        @FieldIndex(index = 0)
        public List<ViolationRecord> items;

        @FieldIndex(index = 1)
        public ViolationType violationType;

        @FieldIndex(index = 2)
        public int normalCount;

        @FieldIndex(index = 3)
        public int violationCount;
    }

    public static class ViolationRecord {
        @FieldIndex
        public String label;

        @FieldIndex(index = 1)
        public int count;

        @FieldIndex(index = 2)
        public ViolationType violationType;

        @FieldIndex(index = 3)
        public int points;
    }
}
