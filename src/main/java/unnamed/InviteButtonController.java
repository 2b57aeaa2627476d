/*
 * Drives the invite button on a received-trip screen. The constructor reads the invite limit and
 * feature switches from AppSettings once. A click sends an invite message that carries a byte
 * counter, or an ask-phone command when invites are not allowed. After either send, the button is
 * disabled and a Handler posts a check after a delay from AppSettings. That check re-enables the
 * button, or calls the finish listener once the invite limit is reached.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.MainHelpers;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.widget.IconTextButton;

public class InviteButtonController implements View.OnClickListener {
    private static final String DISABLE_INVITE_KEY = "DISABLE_INVITE_TIME_IN_FUTURE";
    public final boolean askPhoneEnabled;
    /**
     * A value of 0 or less means no limit in hasReachedMaxInvites; below 2, the labels and
     * messages leave out the count.
     */
    public final int maxInvites;
    public OnFinishListener finishListener;
    /**
     * Holds the running invite count and is also the message object sent on each invite.
     */
    public InviteMessage inviteCounter;
    protected boolean operatorInviteEnabled;
    /**
     * When set, it replaces the built-in invite and ask-phone click handling entirely.
     */
    public View.OnClickListener clickListener;
    protected MainActivity activity;
    protected String operatorId;
    protected ReceivedTripFragment host;
    /**
     * Stays null until initButton or the first scheduleDelayedCheck runs, so
     * cancelPendingCallbacks does nothing before then.
     */
    protected Handler handler;
    private IconTextButton button;

    public InviteButtonController(ReceivedTripFragment receivedTripFragment, IconTextButton iconTextButton) {
        // Without a finish listener, the delayed check can only re-enable the button.
        this(receivedTripFragment, null, iconTextButton);
    }

    public InviteButtonController(ReceivedTripFragment receivedTripFragment, OnFinishListener onFinishListener, IconTextButton iconTextButton) {
        this.host = receivedTripFragment;
        // The host fragment's activity must be a MainActivity, or this cast throws
        // ClassCastException.
        this.activity = (MainActivity) receivedTripFragment.getBaseActivity();
        this.operatorId = this.host.getTrip().tripId;
        this.inviteCounter = new InviteMessage(this.host.getTrip().tripId, UiUtils.getDeviceId(this.activity));
        this.maxInvites = AppSettings.getInt("INVITE_NUMBER");
        this.finishListener = onFinishListener;
        this.askPhoneEnabled = AppSettings.getBoolean("ENABLE_ASK_PHONE");
        this.operatorInviteEnabled = AppSettings.getBoolean("ENABLE_OPR_INVITE");
        this.button = iconTextButton;
    }

    public void setDisabledBackground() {
        if (this.button != null) {
            this.button.setDisabled(R.drawable.btn_received_invite_disable_bkg);
        }
    }

    @OnMessage(message = MessageType.ACK_INVITE)
    public void onInviteAck(Packet packet) {
        // Shows the toast only when the acknowledged label matches a booking the activity holds.
        if (this.activity.hasBookWithNumber(((InviteAck) packet.getRawMessage()).label)) {
            ToastUtil.showToastNoBackground(this.activity, R.string.trip_confirm_operator_receive_command);
        }
    }

    public void onInviteCommand(Packet packet) {
        // Ignores operator commands whose id differs from the invite command id in resources.
        if (!((this.activity.getResources()).getInteger(R.integer.ReceivedFragment_INVITE_COMNAMD_ID) == ((OperatorCmdMessage) packet.getRawMessage()).commandId)) {
            return;
        }
        this.activity.showAppDialog(new ConfirmDialog(this.activity, getInviteMessage()));
        MainHelpers.playSound(this.activity, R.raw.tong_dai_da_moi_khach);
    }

    public boolean askPhoneNumber() {
        // Leaves the button untouched when asking for a phone number is switched off.
        if (!this.askPhoneEnabled) {
            return false;
        }
        setEnabledBackground();
        setButtonText(R.string.btn_ask_phone_number_btn);
        return true;
    }

    public void setEnabledBackground() {
        if (this.button != null) {
            this.button.enableWithListener(this, R.drawable.btn_received_invite_enable_bkg);
        }
    }

    public long getDisableInviteTime() {
        // Falls back to the current time when no deadline is stored, so an unset deadline reads as
        // "now".
        return AppPreferences.getPreferences().getLong(DISABLE_INVITE_KEY, System.currentTimeMillis());
    }

    public String getInviteMessage() {
        // For example, with maxInvites 3 and a count of 2, the operator prompt is formatted with
        // 2.
        if (this.maxInvites >= 2) {
            return this.activity.getString(R.string.trip_confirm_operator_invite, Byte.valueOf(this.inviteCounter.inviteCount));
        } else {
            return this.activity.getString(R.string.trip_confirm_operator_invite_alert);
        }
    }

    public int getInviteCount() {
        return this.inviteCounter.inviteCount;
    }

    public boolean isInviteAllowed() {
        // When this is false, a click sends the ask-phone command instead of an invite.
        return this.operatorInviteEnabled && !hasReachedMaxInvites();
    }

    public boolean hasReachedMaxInvites() {
        // For example, maxInvites 3 and count 3 gives true; maxInvites 0 never does.
        return this.maxInvites > 0 && this.inviteCounter.inviteCount >= this.maxInvites;
    }

    public void showReinviteButton() {
        setEnabledBackground();
        if (this.button != null) {
            this.button.setText(this.activity.getString(R.string.btn_reinvite, Byte.valueOf(this.inviteCounter.inviteCount)));
        }
    }

    public void cancelPendingCallbacks() {
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    protected boolean sendAskPhoneCommand() {
        // When the operator link is down, it returns false without disabling the button or
        // scheduling a check.
        if (!this.activity.checkOperatorConnected()) {
            return false;
        }
        this.activity.sendTcpMessageChecked(new AskPhoneMessage(this.activity.getIntegerRes(R.integer.ReceivedFragment_ASK_PHONE_COMNAMD_ID), this.host.getTrip().tripId, UiUtils.getDeviceId(this.activity)));
        setDisabledBackground();
        scheduleDelayedCheck(AppSettings.getInt("DELAY_ASK_PHONE_TIMER"));
        return true;
    }

    public boolean sendInvite() {
        if (!this.activity.checkOperatorConnected()) {
            return false;
        }
        // The count is raised before the label update and the send, so both carry the new value.
        // The field is a byte, so the count wraps to negative after 127.
        this.inviteCounter.inviteCount++;
        this.host.getTrip().setInviteTimes(this.inviteCounter.inviteCount);
        updateButtonText();
        this.activity.sendTcpMessageChecked(this.inviteCounter);
        setDisabledBackground();
        scheduleDelayedCheck(AppSettings.getInt("DELAY_INVITE_TIMER"));
        return true;
    }

    @Override
    public void onClick(View view) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        } else if (view.getId() == R.id.invite_btn) {
            if (isInviteAllowed()) {
                sendInvite();
            } else {
                sendAskPhoneCommand();
            }
        }
    }

    /**
     * Stores an absolute deadline of now plus durationMs milliseconds; apply() writes in the background.
     */
    public void disableInviteFor(long durationMs) {
        SharedPreferences.Editor edit = AppPreferences.getPreferences().edit();
        edit.putLong(DISABLE_INVITE_KEY, System.currentTimeMillis() + durationMs);
        edit.apply();
    }

    public void hide() {
        if (this.button != null) {
            this.button.setVisibility(View.GONE);
        }
        // Also drops any pending delayed check, so a hidden button is not re-enabled later.
        cancelPendingCallbacks();
    }

    public void setInviteCount(int n) {
        // The cast keeps only the low 8 bits; for example, 300 becomes 44.
        this.inviteCounter.inviteCount = (byte) n;
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        this.clickListener = onClickListener;
    }

    public void setVisibility(int n) {
        if (this.button != null) {
            this.button.setVisibility(n);
        }
    }

    public void show() {
        if (this.button != null) {
            this.button.setVisibility(View.VISIBLE);
        }
    }

    public void initButton(boolean booleanValue) {
        updateButtonText();
        if (booleanValue) {
            setEnabledBackground();
        } else {
            setDisabledBackground();
        }
        // new Handler() binds to the calling thread's Looper and throws if that thread has none.
        this.handler = new Handler();
    }

    public void updateButtonText() {
        // Shows the plain invite label before the first invite, or when the limit is below 2.
        if (this.inviteCounter.inviteCount <= 0 || this.maxInvites < 2) {
            setButtonText(R.string.btn_invite);
        } else {
            setButtonText(this.activity.getString(R.string.btn_reinvite, Byte.valueOf(this.inviteCounter.inviteCount)));
        }
    }

    public <T> void setButtonText(T t) {
        if (this.button != null) {
            this.button.setText(t);
        }
    }

    /**
     * The delay n is in milliseconds, as postDelayed expects.
     */
    protected void scheduleDelayedCheck(int n) {
        if (this.handler == null) {
            this.handler = new Handler();
        }
        // Removes any earlier pending check, so only the latest delay fires.
        this.handler.removeCallbacksAndMessages(null);
        this.handler.postDelayed(() -> {
            // If the current fragment is not the GOING-state controller, the button stays
            // disabled.
            if (this.activity.getCurrentFragment().isController(TripStateAction.GOING.getCode())) {
                if (this.finishListener != null) {
                    // With a listener set and the limit reached, finishing replaces re-enabling.
                    if (this.hasReachedMaxInvites()) {
                        this.finishListener.onFinish();
                    } else {
                        this.setEnabledBackground();
                    }
                } else {
                    this.setEnabledBackground();
                }
            }
        }, n);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
