/*
 * Sends a book id and receives one segment info string; getEndpoint supplies
 * GET_TRIP_SEGMENT_BY_BOOK_ID, which BaseRequest.createParam uses as the request name when no
 * endpoint is passed to submit.
 */
package unnamed;

public class TripSegmentRequest extends BaseRequest<TripSegmentRequest.TripSegmentParams, TripSegmentRequest.TripSegmentResult> {

    public TripSegmentRequest(ResponseCallback<TripSegmentResult> callback) {
        super(callback);
    }

    @Override
    public NamedItem getEndpoint() {
        return RequestCommand.GET_TRIP_SEGMENT_BY_BOOK_ID;
    }

    public static class TripSegmentParams {
        @FieldIndex(index = 0)
        public String bookId;

        public TripSegmentParams(String bookId) {
            this.bookId = bookId;
        }
    }

    public static class TripSegmentResult {
        @FieldIndex(index = 0)
        public String segmentInfo;
    }
}
