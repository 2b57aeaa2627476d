package unnamed;

/**
 * Events of the blackbox (taximeter box) shown on a screen.
 */
public interface BlackBoxListener {

    void onBlackBoxEvent(int event, int data);

    // the box's connection status
    void onStatusUpdate(int state);
}
