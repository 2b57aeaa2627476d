package unnamed;

import com.peltafen.sdriver.main.MainActivity;

/**
 * Finishes the trip of the car finish screen, the same way as DriverDoneController.
 */
public class TripProgressTracker extends DriverDoneController {

    public TripProgressTracker(MainActivity activity) {
        super(activity);
    }
}
