/*
 * Shows three figures, a price, a distance and a wait time, in text views inflated from one
 * layout, formatting each before display. Callers push new figures through updateValues, which
 * compares each one against the last value shown and only rewrites the text that changed. All
 * three caches start at -1, so the first real values are always written.
 */
package com.peltafen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

import unnamed.R;
import unnamed.CommonUtils2;

public class PingInfoBlackBox extends LinearLayout {

    private TextView moneyText;

    private TextView distanceText;

    private ExtendedTextView waitTimeText;

    private DecimalFormat priceFormat;

    private DecimalFormat distanceFormat;

    private float lastPrice = -1;

    private float lastDistance = -1;

    private int lastWaitTime = -1;

    public PingInfoBlackBox(Context context) {
        super(context);
        initViews();
    }

    public PingInfoBlackBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PingInfoBlackBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Negative input shows as 0; otherwise the value is divided by 1000 before formatting, so 2500
     * becomes 2.5 as rendered by distanceFormat.
     */
    private String formatDistance(double distance) {
        if (distance < 0) {
            return String.valueOf(0);
        } else {
            double km = distance / 1000;
            return distanceFormat.format(km);
        }
    }

    private void initViews() {
        View root = inflate(getContext(), R.layout.widget_ping_info, this);
        priceFormat = CommonUtils2.numberFormat();
        distanceFormat = CommonUtils2.decimalFormat();
        moneyText = root.findViewById(R.id.ping_money);
        distanceText = root.findViewById(R.id.ping_distance);
        waitTimeText = root.findViewById(R.id.ping_waittime);
    }

    /**
     * Zero or negative gives "0"; otherwise integer division by 60 truncates, so 150 gives "2" and
     * 59 gives "0".
     */
    private String formatWaitTime(int time) {
        if (time <= 0) {
            return "0";
        } else {
            int min = time / 60;
            return String.valueOf(min);
        }
    }

    public void updateValues(float price, float distance, int waitTime) {
        // Exact float comparison; a value equal to the cached one skips setText entirely.
        if (lastPrice != price) {
            moneyText.setText(priceFormat.format(price));
            lastPrice = price;
        }
        if (lastWaitTime != waitTime) {
            waitTimeText.setText(formatWaitTime(waitTime));
            lastWaitTime = waitTime;
        }
        if (lastDistance != distance) {
            distanceText.setText(formatDistance(distance));
            lastDistance = distance;
        }
    }
}
