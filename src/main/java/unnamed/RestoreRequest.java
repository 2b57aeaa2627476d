package unnamed;

import com.peltafen.application.Application;

/**
 * Asks RESTORE_REGISTER for the registration this device id already has, and stores the company
 * it returns. The listener gets 1 when the company was stored, 2 when the request failed, 3 when
 * the server has no registration for the device and 4 when the company could not be stored.
 */
public class RestoreRequest extends BaseRequest<RestoreRequest.Params, RestoreRequest.Result> implements ResponseCallback<RestoreRequest.Result> {
    private final RequestCallback listener;
    private Application application;

    public RestoreRequest(RequestCallback listener) {
        this.listener = listener;
        setCallback(this);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.RESTORE_REGISTER;
    }

    public int execute(Application application, String deviceId) {
        this.application = application;
        Params params = new Params();
        params.deviceId = deviceId;
        return executeWithData(params);
    }

    @Override
    public void onStart(int id) {
    }

    @Override
    public void onSuccess(int id, Result response) {
        if (response == null || !response.success) {
            listener.onResult(3, response);
            return;
        }
        CompanyInfo company = new CompanyInfo();
        company.id = response.companyId;
        company.name = response.companyName;
        company.brandName = response.brandName;
        company.address = response.address;
        company.phone = response.phone;
        company.code = response.companyCode;
        company.xnCode = response.xnCode;
        company.licenceKey = response.licenceKey;
        company.driverId = response.driverId;
        company.driverName = response.driverName;
        if (CompanyTable.insertCompany(application, company) == -1) {
            listener.onResult(4, response);
        } else {
            listener.onResult(1, response);
        }
    }

    @Override
    public void onError(int id, Throwable error) {
        listener.onResult(2, null);
    }

    public static class Params {
        @FieldIndex(index = 0)
        public String deviceId;
    }

    public static class Result {
        @FieldIndex(index = 0)
        public boolean success;
        @FieldIndex(index = 1)
        public int companyId;
        @FieldIndex(index = 2)
        public String companyName;
        @FieldIndex(index = 3)
        public String brandName;
        @FieldIndex(index = 4)
        public String address;
        @FieldIndex(index = 5)
        public String phone;
        @FieldIndex(index = 6)
        public String companyCode;
        @FieldIndex(index = 7)
        public String licenceKey;
        @FieldIndex(index = 8)
        public int driverId;
        @FieldIndex(index = 9)
        public String driverName;
        @FieldIndex(index = 10)
        public String xnCode;
    }
}
