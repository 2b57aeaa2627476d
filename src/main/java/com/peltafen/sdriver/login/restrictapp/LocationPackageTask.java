package com.peltafen.sdriver.login.restrictapp;

import java.util.List;

import unnamed.AsyncRequest;
import unnamed.Callback2;
import unnamed.ProtocolField;
import unnamed.RequestCommand;

/**
 * Sends the mock-location app report on GET_LOCATION_PACKAGE. The reply carries only a result
 * code.
 */
public class LocationPackageTask extends AsyncRequest<LocationPackageTask.LocationPackageRequest, LocationPackageTask.LocationPackageResult> {

    public static class LocationPackageRequest {
        /**
         * The index values identify each field in the protocol message. Keep them unique and
         * unchanged.
         */
        @ProtocolField(index = 1)
        public String vehiclePlate;
        @ProtocolField(index = 2)
        public int companyId;
        @ProtocolField(index = 3)
        public List<String> installedPackages;
        @ProtocolField(index = 4)
        public String deviceId;
        @ProtocolField(index = 5)
        public String packageSummary;
        @ProtocolField(index = 6)
        public String driverCode;
    }

    public static class LocationPackageResult {
        @ProtocolField(index = 1)
        public int resultCode;
    }

    public LocationPackageTask(Callback2<LocationPackageResult> callback) {
        super(callback);
    }

    @Override
    public RequestCommand getEndpoint() {
        return RequestCommand.GET_LOCATION_PACKAGE;
    }


}
