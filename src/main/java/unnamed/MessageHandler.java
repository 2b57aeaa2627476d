/*
 * A callback that receives a ReceivedTripFragment when an event occurs.
 */
package unnamed;

public interface MessageHandler {
    
    void onEvent(ReceivedTripFragment booking);
}
