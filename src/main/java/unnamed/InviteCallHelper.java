package unnamed;

import android.view.View;

/**
 * Shows or hides the invite button of the received-trip screen; a shown button is driven by an
 * InviteButtonController kept as the screen's user info panel.
 */
public class InviteCallHelper {

    private final ReceivedTripFragment fragment;

    public InviteCallHelper(ReceivedTripFragment fragment) {
        this.fragment = fragment;
    }

    public void showInvite(InviteButtonController.OnFinishListener finishListener) {
        fragment.userInfoPanel = new InviteButtonController(fragment, finishListener, fragment.inviteBtn);
        fragment.userInfoPanel.initButton(true);
        fragment.userInfoPanel.show();
    }

    public void hideInvite() {
        fragment.inviteBtn.setVisibility(View.GONE);
    }

    // the call button dials the trip's user
    public void showCall() {
        fragment.callBtn.setVisibility(View.VISIBLE);
        fragment.callBtn.setOnClickListener(fragment);
    }
}
