/*
 * A cost card that inflates a plain or highlighted layout, chosen by the ceHighLightState styled
 * attribute, and switches between an error panel and an info panel holding the formatted price.
 * showCost and showCostRange fall back to showError when there is nothing positive to show.
 * showCostOrZero and update always show the info panel, clamping non-positive amounts to zero. The
 * show methods keep the two panels mutually exclusive, each hiding one and revealing the other.
 */
package com.peltafen.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import unnamed.R;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.Trip;

public class CostEstimateWidget extends LinearLayout {

    private ExtendedTextView headerText;
    private ExtendedTextView valueText;
    private View errorLayout;
    private View infoLayout;
    private View trackingView;
    private boolean highlighted;

    public CostEstimateWidget(Context context) {
        super(context);
        initView(context, null);
    }

    public CostEstimateWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CostEstimateWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CostEstimateWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    /**
     * Called by every constructor. A null attrs set, as from the one-argument constructor, yields
     * the default false, so the plain layout is inflated. The view lookups must follow inflation
     * because they search the children just added.
     */
    private void initView(Context context, @Nullable AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CostEstimateWidget);
        highlighted = a.getBoolean(R.styleable.CostEstimateWidget_ceHighLightState, false);
        if (highlighted) {
            inflate(getContext(), R.layout.widget_cost_estimate_highlight, this);
        } else {
            inflate(getContext(), R.layout.widget_cost_estimate, this);
        }
        this.headerText = findViewById(R.id.widget_cost_estimate_header_textview);
        this.valueText = findViewById(R.id.widget_cost_estimate_value);
        this.errorLayout = findViewById(R.id.widget_cost_estimate_layut_error);
        this.infoLayout = findViewById(R.id.widget_cost_estimate_layout_info);
        this.trackingView = findViewById(R.id.widget_cost_estimate_header_tracking);
        a.recycle();
    }

    public View getTrackingView() {
        return trackingView;
    }

    public void setDefaultHeader() {
        headerText.setText(getContext().getString(R.string.widget_cost_estimate_header));
    }

    public void showCost(float cost) {
        if (cost <= 0.0f) {
            showError();
            return;
        }
        if (errorLayout.getVisibility() == View.VISIBLE) errorLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        // The amount goes through the thousands formatter and is then passed to the
        // widget_cost_unit string as its one format argument.
        valueText.setText(getContext().getString(R.string.widget_cost_unit, CommonUtils2.formatFloatThousands(cost)));
    }

    public void showCostOrZero(float cost) {
        // Negative and zero amounts are shown as zero instead of being routed to the error panel
        // as showCost does.
        if (cost <= 0.0f) cost = 0.0f;
        if (errorLayout.getVisibility() == View.VISIBLE) errorLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        valueText.setText(getContext().getString(R.string.widget_cost_unit, CommonUtils2.formatFloatThousands(cost)));

    }

    /**
     * Shows the trip's estimated price, or 0 when the trip has no estimate.
     */
    public void update(Trip.Estimate estimate) {
        showCostOrZero(estimate != null ? estimate.price : 0.0f);
    }

    /**
     * Also resets the header to the default string, so text set with setHeaderText is replaced;
     * the header's visibility is left as it is.
     */
    public void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        infoLayout.setVisibility(View.GONE);
        setDefaultHeader();
    }

    public void setHeaderText(@StringRes int resId) {
        // Makes the header visible again, in case a layout or caller hid it, before setting the
        // text.
        if (headerText.getVisibility() != View.VISIBLE) headerText.setVisibility(View.VISIBLE);
        headerText.setText(resId);
    }

    public void showCostRange(float fromCost, float toCost) {
        if (fromCost <= 0.0f && toCost <= 0.0f) {
            showError();
            return;
        }
        if (errorLayout.getVisibility() == View.VISIBLE) errorLayout.setVisibility(View.GONE);
        infoLayout.setVisibility(View.VISIBLE);
        // Builds the value text from whichever bounds are positive: (1200, 3000) gives the two
        // formatted numbers joined by " - ", (1200, 0) gives only the first and (0, 3000) only the
        // second. When both are non-positive the method has already returned through showError.
        String lastValue = "";
        if (fromCost > 0.0f) {
            lastValue = CommonUtils.newBuilder(lastValue)
                    .append(CommonUtils2.formatFloatThousands(fromCost)).toString();
            if (toCost > 0.0f) lastValue = CommonUtils.concat(lastValue, " - ");
        }
        if (toCost > 0.0f) lastValue = CommonUtils.newBuilder(lastValue)
                .append(CommonUtils2.formatFloatThousands(toCost)).toString();

        valueText.setText(getContext().getString(R.string.widget_cost_unit, lastValue));
    }
}
