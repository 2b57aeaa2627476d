package unnamed;

/**
 * Asks for the survey open to a driver.
 */
public class SurveyQuery {
    @FieldIndex(index = 0)
    public String driverCode;
    @FieldIndex(index = 1)
    public int driverId;

    public SurveyQuery(String driverCode, int driverId) {
        this.driverCode = driverCode;
        this.driverId = driverId;
    }
}
