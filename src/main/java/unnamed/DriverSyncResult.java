package unnamed;

import java.util.List;

/**
 * Answer to DriverSyncRequest. A section the server has not changed comes with version 0 and no
 * items.
 */
public class DriverSyncResult {
    @FieldIndex(index = 0)
    public boolean underMaintenance;
    @FieldIndex(index = 1)
    public int serverVersion;
    @FieldIndex(index = 2)
    public int commandVersion;
    @FieldIndex(index = 3)
    public List<MobileCommand> commands;
    @FieldIndex(index = 4)
    public int landmarkVersion;
    @FieldIndex(index = 5)
    public List<Landmark> landmarks;
    @FieldIndex(index = 6)
    public int vehicleTypeVersion;
    @FieldIndex(index = 7)
    public List<VehicleType> vehicleTypes;
    @FieldIndex(index = 8)
    public int settingVersion;
    @FieldIndex(index = 9)
    public List<SettingItem> settings;
    @FieldIndex(index = 10)
    public int customerVersion;
    @FieldIndex(index = 11)
    public List<ConfigItem> customers;
    @FieldIndex(index = 12)
    public int quotationVersion;
    @FieldIndex(index = 13)
    public List<QuotationModel> quotations;
    @FieldIndex(index = 14)
    public int feeTypeVersion;
    @FieldIndex(index = 15)
    public List<TextMarker> feeTypes;

    public boolean isCommandsUnchanged() {
        return commandVersion == 0;
    }

    public boolean isLandmarksUnchanged() {
        return landmarkVersion == 0;
    }

    public boolean isVehicleTypesUnchanged() {
        return vehicleTypeVersion == 0;
    }

    public boolean isSettingsUnchanged() {
        return settingVersion == 0;
    }

    public boolean isCustomersUnchanged() {
        return customerVersion == 0;
    }

    public boolean isQuotationsUnchanged() {
        return quotationVersion == 0;
    }

    public boolean isFeeTypesUnchanged() {
        return feeTypeVersion == 0;
    }

    /**
     * True when no section changed.
     */
    public boolean isUnchanged() {
        return isCommandsUnchanged() && isLandmarksUnchanged() && isVehicleTypesUnchanged() && isSettingsUnchanged()
                && isCustomersUnchanged() && isQuotationsUnchanged() && isFeeTypesUnchanged();
    }
}
