package unnamed;

/**
 * How the received-trip screen's meet-customer button reports the user caught.
 */
public interface PassengerActionListener {
    // sets up the meet-customer button
    void showFinishButton();

    // the driver confirmed the user caught; false when nothing was done
    boolean catchUser();

    // the operator's answer to a caught-user report
    void onStateChanged(InvitationResponse.Decision decision);
}
