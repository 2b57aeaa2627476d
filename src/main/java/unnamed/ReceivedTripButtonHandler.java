/*
 * Drives the meet-customer button of a ReceivedTripFragment during passenger pickup. catchUser
 * cancels earlier callbacks and sends a CatchPassengerRequest with the distance to the pickup
 * address. It then greys the button so a tap only shows a toast, and after the configured wait
 * time it installs the finish action. onStateChanged marks the trip accepted on ACCEPT. On any
 * other decision it shows a dialog only while an alert is pending, then clears the flag.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public class ReceivedTripButtonHandler
  implements PassengerActionListener
{
  private boolean alertPending;
  private Handler handler;
  private final ReceivedTripFragment owner;
  
  public ReceivedTripButtonHandler(ReceivedTripFragment owner)
  {
    this.owner = owner;
    // A Handler made without arguments binds to the looper of the thread that creates it, so this
    // object must be built on a looper thread.
    this.handler = new Handler();
  }
  
  private void setupButton()
  {
    this.owner.meetCustomerBtn.setBackgroundResource(R.drawable.btn_gray_bkg);
    this.owner.meetCustomerBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        ToastUtil.showCommandToast(ReceivedTripButtonHandler.this.owner.activity, R.string.ReceivedFragment_alert_operator_catched);
      }
    });
  }
  
  @Override
  public void onStateChanged(InvitationResponse.Decision decision)
  {
    if (decision == InvitationResponse.Decision.ACCEPT)
    {
      this.owner.activity.getTripState().setAccepted(true);
    }
    else
    {
      if (this.alertPending) {
        this.owner.activity.showMessage(new ConfirmDialog(this.owner.activity, Integer.valueOf(R.string.ReceivedFragment_operator_not_catched)));
      }
      this.alertPending = false;
    }
  }
  
  @Override
  public void showFinishButton()
  {
    this.owner.meetCustomerBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // A tap on finish does nothing unless checkCatchedUserDistance passes.
        if (!ReceivedTripButtonHandler.this.owner.checkCatchedUserDistance()) {
          return;
        }
        ReceivedTripButtonHandler.this.owner.closeWithConfirm();
      }
    });
    this.owner.meetCustomerBtn.setBackgroundResource(R.drawable.btn_passenger_finish_bkg);
  }
  
  @Override
  public boolean catchUser()
  {
    // Clearing all callbacks means a repeated catchUser restarts the wait instead of queuing a
    // second finish-button post.
    this.handler.removeCallbacksAndMessages(null);
    sendAlert();
    setupButton();
    this.handler.postDelayed(new Runnable()
    {
      public void run()
      {
        ReceivedTripButtonHandler.this.showFinishButton();
      }
    }, this.owner.verifyCatchUserConfig.waitTime);
    return true;
  }
  
  protected void sendAlert()
  {
    // Setting this flag makes a later non-accepting decision show the not-caught dialog once.
    this.alertPending = true;
    float distance = (float)AppContext.getInstance().getDistance(this.owner.trip.fromAddress.location);
    CatchPassengerRequest request = new CatchPassengerRequest(this.owner.trip.tripId, distance, AppContext.getInstance().currentLocation);
    this.owner.activity.sendTcpMessage(request);
  }
}
