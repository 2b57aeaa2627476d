/*
 * Defines the report of mock-location apps sent to the server and its reply. FieldIndex numbers
 * each request field and the single result code, and getEndpoint selects the GET_LOCATION_PACKAGE
 * command. Sending happens in BaseRequest through executeWithData, as FakedLocationAppActivity
 * does.
 */
package com.peltafen.sdriver.login.restrictapp;

import java.util.List;

import unnamed.BaseRequest;
import unnamed.ResponseCallback;
import unnamed.FieldIndex;
import unnamed.RequestCommand;

public class LocationPackageTask extends BaseRequest<LocationPackageTask.LocationPackageRequest, LocationPackageTask.LocationPackageResult> {

    public static class LocationPackageRequest {
        @FieldIndex(index = 1)
        public String vehiclePlate;
        @FieldIndex(index = 2)
        public int companyId;
        @FieldIndex(index = 3)
        public List<String> installedPackages;
        @FieldIndex(index = 4)
        public String deviceId;
        @FieldIndex(index = 5)
        public String packageSummary;
        @FieldIndex(index = 6)
        public String driverCode;
    }

    public static class LocationPackageResult {
        @FieldIndex(index = 1)
        public int resultCode;
    }

    /**
     * FakedLocationAppActivity passes null here, so nothing on that path handles the reply.
     */
    public LocationPackageTask(ResponseCallback<LocationPackageResult> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_LOCATION_PACKAGE;
    }


}
