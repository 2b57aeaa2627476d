/*
 * Runnable that re-posts itself on its Handler every intervalMs and reads the controller id of the
 * activity's current fragment on each tick. Ticks on NONE or OFFLINE, and on ids already marked in
 * capturedStates, only schedule the next tick. Other ticks build up stableCount until it reaches
 * requiredStableCount, and then saveScreenshot writes the next numbered PNG. WAIT_DRV_CONFIRM
 * skips that wait. The run ends when PAYMENT is captured, when a save fails, or when maxTicks is
 * passed. Each of these exits clears every pending callback on the handler.
 */
package com.peltafen.zdebug;

import android.os.Handler;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.sdriver.main.common.TripStateAction;

import java.io.File;

import unnamed.ToastUtil;

/**
 * Polls the current trip state and saves one screenshot per state until payment or timeout.
 */
class ScreenshotPoller implements Runnable {

    final DebugFragment f;
    final int maxTicks;
    final Handler handler;
    final int intervalMs;
    /**
     * Raw map from controller id to Boolean. It starts empty and only ever receives true, so each
     * state is captured at most once per run.
     */
    final ArrayMap capturedStates;
    final File outputDir;

    /**
     * Incremented before the limit check, so with maxTicks 60 the 61st run is the one that stops.
     */
    private int tickCount;
    /**
     * Counts ticks spent on any state not yet captured. It is not tied to one id, and idle or
     * already-captured ticks neither add to it nor reset it.
     */
    private int stableCount;
    private final int requiredStableCount;
    /**
     * Starts at 1 and rises only after a successful save, so file names have no gaps.
     */
    private int shotIndex;

    ScreenshotPoller(DebugFragment fragment,
                     int maxTicks,
                     Handler handler,
                     int intervalMs,
                     ArrayMap capturedStates,
                     File outputDir) {
        this.f = fragment;
        this.maxTicks = maxTicks;
        this.handler = handler;
        this.intervalMs = intervalMs;
        this.capturedStates = capturedStates;
        this.outputDir = outputDir;
        this.requiredStableCount = 2;
        this.tickCount = 0;
        this.stableCount = 0;
        this.shotIndex = 1;
    }

    @Override
    public void run() {
        BaseActivity activity;
        if (++tickCount > maxTicks) {
            handler.removeCallbacksAndMessages(null);
            activity = f.activity;
            ToastUtil.showToastNoBackground(activity, "Timeout kết thúc chụp ảnh màn hình, thư mục Download");

            return;
        }
        activity = f.activity;

        int controllerId = activity.getCurrentFragment().getControllerId();
        Log.e("TAG", "Controller iddddddddddddddd: " + controllerId);
        // Idle states are never captured and do not count toward stability; polling just
        // continues.
        if (controllerId == TripStateAction.NONE.getCode() || controllerId == TripStateAction.OFFLINE.getCode()) {
            handler.postDelayed(this, intervalMs);
        } else {

            Boolean captured = (Boolean) capturedStates.get(controllerId);
            if (captured == null || !captured) {

                if (controllerId == TripStateAction.WAIT_DRV_CONFIRM.getCode()) {
                    // This state is captured on the first tick it is seen.
                    stableCount = requiredStableCount;
                }

                // With the required count of 2, and no WAIT_DRV_CONFIRM shortcut, a new state is
                // saved on the third counted tick: 0 goes to 1, then 1 goes to 2, then the save
                // happens.
                if (stableCount >= requiredStableCount) {
                    // A failed save stops the whole run without marking the state, so it is not
                    // retried.
                    if (!f.saveScreenshot(outputDir, shotIndex)) {
                        handler.removeCallbacksAndMessages(null);
                        activity = f.activity;
                        ToastUtil.showToastNoBackground(activity, "Có lỗi khi chụp ảnh màn hình");

                    } else {
                        Log.e("TAG", "Chụp màn hình id: " + controllerId);

                        capturedStates.put(controllerId, true);
                        shotIndex++;
                        // Resets the stability count so the next new state must wait again.
                        stableCount = 0;

                        // States not listed below leave the label empty, so the toast shows only
                        // the prefix.
                        String label = "";
                        switch (TripStateAction.fromCode(controllerId)) {
                            case WAITING:
                                label = "Chờ cuốc";
                                break;
                            case WAIT_DRV_CONFIRM:
                                label = "Lái xe nhận cuốc";
                                break;
                            case WAIT_OPR_CONFIRM:
                                label = "Điều hành nhận cuốc";
                                break;
                            case GOING:
                                label = "Đón khách";
                                break;
                            case DOING:
                                label = "Chở khách";
                                break;
                            case PAYMENT:
                                label = "Thanh toán";
                                break;
                            default:
                                break;
                        }
                        ToastUtil.showToastNoBackground(f.activity, "Chụp xong màn hình: " + label);

                        // PAYMENT is the last state captured; every other saved state keeps the
                        // polling going.
                        if (controllerId == TripStateAction.PAYMENT.getCode()) {
                            handler.removeCallbacksAndMessages(null);
                            ToastUtil.showToastNoBackground(f.activity, "Kết thúc chụp ảnh màn hình, thư mục Download");
                        } else {
                            handler.postDelayed(this, intervalMs);
                        }
                    }

                } else {
                    // Chưa đủ ổn định, tăng đếm ổn định và tiếp tục chờ
                    stableCount++;
                    handler.postDelayed(this, intervalMs);
                }
            } else {
                // Trạng thái đã chụp, tiếp tục chờ
                handler.postDelayed(this, intervalMs);
            }

        }
    }
}
