package unnamed;

import java.util.List;

/**
 * Sends a driver's feedback with its images; the listener gets a Result, or null when the call
 * fails.
 */
public class FeedbackRequest extends RawRequest {
    private RequestCallback listener;

    public FeedbackRequest(RequestCallback l) {
        this.listener = l;
    }

    @Override
    public void onBytes(byte[] data) {
        Result result = null;
        if (data != null) {
            result = (Result) ByteSerializer.deserializeInto(new Result(), data);
        }
        listener.onResult(0, result);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.SEND_FEEDBACK;
    }

    public static class Params {
        @FieldIndex(index = 0)
        public String driverCode;
        @FieldIndex(index = 1)
        public int driverId;
        @FieldIndex(index = 2)
        public String title;
        @FieldIndex(index = 3)
        public String content;
        @FieldIndex(index = 4)
        public List<Image> images;
    }

    /**
     * A JPEG image.
     */
    public static class Image {
        @FieldIndex(index = 0)
        public byte[] data;

        public Image(byte[] data) {
            this.data = data;
        }
    }

    public static class Result {
        @FieldIndex(index = 0)
        public boolean success;
    }
}
