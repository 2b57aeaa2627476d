package unnamed;

/**
 * The estimate-cost clock holder of the finish screen.
 */
public class EstimateCostClockController extends EstimateClockHolder {

    public EstimateCostClockController(PassengerTripFinishFragment fragment, AppSettings.EstimateCostConfig config) {
        super(fragment, config);
    }
}
