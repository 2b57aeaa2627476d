package unnamed;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * Registers the driver's blackbox (its Bluetooth address, name and serial) for the vehicle with
 * the company API (REGISTER_BLUETOOTH).
 */
public class BluetoothRegistration extends BaseRequest<BluetoothRegistration.Builder, BluetoothRegistration.Response> {

    public static class Builder {
        @FieldIndex(index = 0)
        public int companyId;
        @FieldIndex(index = 1)
        public String vehiclePlate;
        @FieldIndex(index = 2)
        public String address;
        @FieldIndex(index = 3)
        public String name;
        /**
         * The serial, the second "_"-separated part of the name.
         */
        @FieldIndex(index = 4)
        public String deviceCode;

        public Builder(User user) {
            companyId = user.profile.id;
            vehiclePlate = user.vehiclePlate;
        }
    }

    /**
     * The answer carries nothing the app reads; its arrival means success.
     */
    public static class Response {
    }

    public BluetoothRegistration(ResponseCallback<Response> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.REGISTER_BLUETOOTH;
    }

    public int register(Builder builder) {
        return executeWithData(builder);
    }

    public static class RegistrationViewModel extends ViewModel {
        /**
         * The response, or null when the registration failed.
         */
        public LiveData<Response> register(Builder builder) {
            final MutableLiveData<Response> result = new MutableLiveData<>();
            new BluetoothRegistration(new DefaultResponseCallback<Response>() {
                @Override
                public void onSuccess(int requestId, Response response) {
                    result.setValue(response);
                }

                @Override
                public void onError(int requestId, Throwable error) {
                    result.setValue(null);
                }
            }).register(builder);
            return result;
        }
    }
}
