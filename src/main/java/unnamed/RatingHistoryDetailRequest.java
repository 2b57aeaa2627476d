/*
 * Defines the rating-history detail call on the GET_RATING_HISTORY_DETAIL endpoint. The request
 * carries a key, a name and a count, and the response returns a title and a list of history items
 * that compare by their time.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

public class RatingHistoryDetailRequest extends BaseRequest<RatingHistoryDetailRequest.DetailRequest, RatingHistoryDetailRequest.DetailResponse> {

    public RatingHistoryDetailRequest(ResponseCallback<DetailResponse> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_RATING_HISTORY_DETAIL;
    }

    public static class DetailRequest {
        public DetailRequest(String key, int count, String name) {
            this.key = key;
            this.count = count;
            this.name = name;
        }

        /**
         * Each field's position comes from its FieldIndex value, not from the order the fields are
         * declared in, so key is 0, name is 1 and count is 3.
         */
        @FieldIndex(index = 0)
        public String key;

        @FieldIndex(index = 3)
        public int count;

        @FieldIndex(index = 1)
        public String name;
    }

    public static class DetailResponse {
        @FieldIndex(index = 0)
        public String title;

        @FieldIndex(index = 1)
        public List<HistoryItem> items;
    }

    public static class HistoryItem implements Comparable<HistoryItem> {
        @FieldIndex(index = 0)
        public String title;

        @FieldIndex(index = 1)
        public float average;

        @FieldIndex(index = 2)
        public float value;

        @FieldIndex(index = 3)
        public long time;

        /**
         * Passes the other item's time first and this item's time second to compareDescending, so
         * how items sort depends on that helper's argument order.
         */
        @Override
        public int compareTo(@NonNull HistoryItem item) {
            return CommonUtils2.compareDescending(item.time, time);
        }
    }
}
