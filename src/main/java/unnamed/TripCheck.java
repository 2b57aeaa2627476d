package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Asks the company API which trip the server holds for this device (CHECK_TRIP). A tripId above 0
 * names a trip the driver has not finished.
 */
public class TripCheck extends BaseRequest<TripCheck.Request, TripCheck.Result> {

    public static class Request {
        @FieldIndex(index = 0)
        public int companyId;
        @FieldIndex(index = 1)
        public String deviceId;
        @FieldIndex(index = 2)
        public int vehicleId;
        /**
         * Server time in seconds.
         */
        @FieldIndex(index = 3)
        public long timestamp;
        @FieldIndex(index = 4)
        public String trackingId;
        /**
         * Not sent: a view model has no screen to show a loading dialog on.
         */
        public boolean showLoading;
    }

    public static class Result {
        @FieldIndex(index = 0)
        public int tripId;
    }

    public TripCheck(ResponseCallback<Result> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.CHECK_TRIP;
    }

    public static class CheckViewModel extends ViewModel {
        /**
         * The result, or null when the request failed.
         */
        public LiveData<Result> load(Request request) {
            final MutableLiveData<Result> result = new MutableLiveData<>();
            new TripCheck(new DefaultResponseCallback<Result>() {
                @Override
                public void onSuccess(int requestId, Result response) {
                    result.setValue(response);
                }

                @Override
                public void onError(int requestId, Throwable error) {
                    result.setValue(null);
                }
            }).executeWithData(request);
            return result;
        }
    }
}
