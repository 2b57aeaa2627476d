/*
 * Declares stopping, fetching the TripFareMeter result, releasing, and dispatching messages by
 * StopMode.
 */
package unnamed;

public interface StopController extends BaseEventHandler {
    void stop();

    TripFareMeter getResult();

    void release();

    Object dispatch(StopMode targetMode, Object message);

    boolean shouldStop(int id);

    enum StopMode {
        NONE,
        STOP_SIGN
    }
}
