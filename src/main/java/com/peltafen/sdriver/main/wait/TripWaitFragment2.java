/*
 * Runs the base wait screen with the connection-state layout hidden. Before the normal handling of
 * each notice, it adds a rate-limited ringtone and vibration.
 */
package com.peltafen.sdriver.main.wait;

import android.os.SystemClock;
import android.view.View;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.R;

public class TripWaitFragment2 extends TripWaitFragment {

    private long lastVibrateTime = 0L;

    public static TripWaitFragment2 newInstance2(TripWaitInput input) {
        TripWaitFragment2 waitFragment = new TripWaitFragment2();
        // Uses the same argument bundle as the base class, so this variant reads the same input.
        waitFragment.setArguments(buildInputBundle(input));
        return waitFragment;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
        View stateConnectionLayout = rootView.findViewById(R.id.state_connection_layout);
        // The null check lets layouts that lack this view still bind.
        if (stateConnectionLayout != null) {
            stateConnectionLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
    }

    @Override
    public void onNotice(NotifyItem notifyItem) {
        if (notifyItem == null) return;
        // Sound plays only if more than 4 whole seconds have passed since the last start. Because
        // of integer division, 4999 ms gives 4 and is refused, while 5000 ms gives 5 and plays.
        // The stop callback resets the time to 0, so the next notice can play at once.
        boolean canPlayVibrator = (SystemClock.elapsedRealtime() - lastVibrateTime) / 1000 > 4;
        if (canPlayVibrator) {
            lastVibrateTime = SystemClock.elapsedRealtime();
            new AlertHelper.AlertOptions()
                    .setLooping(true)
                    .setRingtoneResId(R.raw.notification)
                    .setVibratePattern(new long[]{0, 3000, 1000})
                    .setDurationSeconds(4)
                    .setStopCallback(() -> lastVibrateTime = 0)
                    .play(hostActivity);
        }
        // The base handling runs whether or not the sound played.
        super.onNotice(notifyItem);
    }
}
