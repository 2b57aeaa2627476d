/*
 * Requests GET_HELPER and turns the reply into a HelperResponse. onBytes fills a new
 * HelperResponse from the bytes with ByteSerializer.deserializeInto and always calls the listener
 * with 0, passing null when no bytes arrived.
 */
package unnamed;

import com.peltafen.sdriver.support.NewsItem;

import java.util.List;

public class HelperRequest extends RawRequest {
    private RequestCallback listener;
    public HelperRequest(RequestCallback l) {
        this.listener = l;
    }

    @Override
    public void onBytes(byte[] data) {
        HelperResponse response = null;
        if (data != null) {
            response = (HelperResponse) ByteSerializer.deserializeInto(new HelperResponse(), data);
        }
        listener.onResult(0, response);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_HELPER;
    }

    /**
     * An inner, non-static class, so it can only be created through a HelperRequest instance, as
     * onBytes does.
     */
    public class HelperResponse {
        @FieldIndex(index = 0)
        public List<NewsItem> helpers;

        @FieldIndex(index = 1)
        public boolean hasMore;
    }

    public class HelperInfo {
        @FieldIndex(index = 0)
        public int helperId;
        @FieldIndex(index = 1)
        public long updatedAt;
        @FieldIndex(index = 2)
        public String label;

        public HelperInfo(int helperId, long updatedAt, String label) {
            this.helperId = helperId;
            this.updatedAt = updatedAt;
            this.label = label;
        }
    }
}
