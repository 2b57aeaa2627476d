/*
 * Connects a NodeLayout on the trip-wait screen to the owner's alert gate. hideBottomNode binds
 * the status view as the NodeLayout and sends its status callbacks to onStatusChanged.
 * onStatusChanged remembers the last member state so a repeated report is ignored, sets
 * REQUIRE_JOIN_NODE on ADDED or clears it on IN, and recomputes readiness. accept, network updates
 * and timer updates go to the layout while it is bound. A network update that finds the layout
 * inactive drops it and sets the session's node status to 1.
 */
package unnamed;

import android.location.Location;
import android.view.View;

import com.peltafen.sdriver.login.LoginFailureAction;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.wait.TripWaitFlag;
import com.peltafen.sdriver.main.wait.TripWaitFragment;
import com.peltafen.sdriver.main.wait.TripWaitMessageHandler;
import com.peltafen.sdriver.main.wait.node.NodeLayout;

public class WaitNodeController
  extends WaitScreenListener
{
  protected NodeLayout nodeLayout;
  private AppSettings.NodeFilterConfig settings;
  /**
   * Holds the mask of the last state handled, starting at 0. IN is checked first, so it wins when
   * both flags are set.
   */
  private int lastStatus = 0;
  
  public WaitNodeController(TripWaitFragment owner)
  {
    super(owner);
    this.settings = AppSettings.getNodeFilterConfig();
  }
  
  private void onStatusChanged(int status)
  {
    if (MemberState.IN.hasFlag(status))
    {
      if (this.lastStatus != MemberState.IN.getMask())
      {
        this.lastStatus = MemberState.IN.getMask();
        // With skipJoinCheck, the state is still recorded, but the gate and readiness are left
        // unchanged.
        if (this.settings.skipJoinCheck) {
          return;
        }
        // Near a node and not joined closes REQUIRE_JOIN_NODE. Readiness is then recomputed from the
        // whole gate, not from this flag alone.
        this.owner.alertGate.setFlag(TripWaitFlag.REQUIRE_JOIN_NODE, false);
        boolean ready = this.owner.alertGate.isClear();
        this.owner.applyReadyState(ready);
      }
    }
    else if ((MemberState.ADDED.hasFlag(status)) && (this.lastStatus != MemberState.ADDED.getMask()))
    {
      this.lastStatus = MemberState.ADDED.getMask();
      this.owner.alertGate.setFlag(TripWaitFlag.REQUIRE_JOIN_NODE, true);
      // The joined flag is saved through StatusTable only the first time, while the session flag
      // is still false.
      if (!this.owner.activity.getSession().nodeJoined)
      {
        this.owner.activity.getSession().nodeJoined = true;
        StatusTable.save(this.owner.activity, this.owner.activity.getSession());
      }
      boolean ready = this.owner.alertGate.isClear();
      this.owner.applyReadyState(ready);
    }
  }
  
  @Override
  public boolean accept(int code, Location location)
  {
    NodeLayout layout = this.nodeLayout;
    // With no layout bound, every code and location is rejected.
    return (layout != null) && (layout.accept(code, location));
  }
  
  @Override
  public void hideBottomNode(MainActivity activity, TripWaitMessageHandler messageHandler, View view)
  {
    setBottomNodeVisibility(view, 0);
    View statusView = view.findViewById(R.id.TripWaitFragment_region_status_layout);
    if (statusView == null) {
      return;
    }
    statusView.setVisibility(View.VISIBLE);
    this.nodeLayout = ((NodeLayout)statusView);
    // The callback's value is cast to int before it reaches onStatusChanged. If binding fails, the
    // activity leaves with ERROR_LOAD_LANDMARK.
    if (!this.nodeLayout.bindView(activity, messageHandler, value -> onStatusChanged((int) value), view)) {
      activity.leaveWithErrorCode(LoginFailureAction.ERROR_LOAD_LANDMARK);
    }
  }
  
  @Override
  public void onNetworkStateChanged(Object state)
  {
    super.onNetworkStateChanged(state);
    NodeLayout layout = this.nodeLayout;
    if (layout != null)
    {
      if (layout.isActive())
      {
        this.nodeLayout.onDataReceived(state);
      }
      else
      {
        // Dropping the reference stops all later forwarding to the layout, until hideBottomNode
        // binds it again.
        this.nodeLayout = null;
        this.owner.activity.getSession().setNodeStatus(1);
      }
    }
  }
  
  @Override
  public void setActive(boolean active)
  {
    // Called before hideBottomNode, or after the layout was dropped, this does nothing.
    NodeLayout layout = this.nodeLayout;
    if (layout != null) {
      layout.updateAllTimers(active);
    }
  }
}
