/*
 * Base class for trip screens. beforeInit registers the fragment with the activity, and
 * shouldProcessContent refreshes the trip state and loads the current trip into trip. The bind
 * helpers find views in a root view by id and fill them from trip, so they need
 * shouldProcessContent to have run first. Most helpers show or hide a view depending on whether
 * trip has the matching data.
 */
package com.peltafen.sdriver.main.common;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.IdRes;
import androidx.annotation.StringRes;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.ExitEvent;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.FromAddressLayout;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.ToAddressLayout;

import unnamed.AppContext;
import unnamed.R;
import unnamed.BaseFragment;
import unnamed.CommonUtils2;
import unnamed.Trip;
import unnamed.NewTripMessage;
import unnamed.NewTripController;
import unnamed.UiUtils;

public abstract class TripBaseFragment extends BaseFragment implements BackPressListener {

    /**
     * Set by shouldProcessContent from the activity's current booking.
     */
    public Trip trip;

    @Override
    @CallSuper
    public void beforeInit(View rootView) {
        super.beforeInit(rootView);
        // Registration follows the superclass setup.
        activity.registerFragment(this);
    }

    /**
     * Returns null when alerts are disabled by the ENABLE_ALERT_USER_TRIP resource or the view is
     * missing. Otherwise it shows the text only when the trip needs an alert, and hides it when
     * not.
     */
    protected TextView showAlertText(@StringRes int resId, @IdRes int id) {

        if (!isAlertEnabled()) {
            return null;
        }

        TextView alertTextTitle = rootView.findViewById(id);

        if (alertTextTitle == null) {
            return null;
        }

        if (trip.needAlertUser()) {

            alertTextTitle.setVisibility(View.VISIBLE);
            alertTextTitle.setText(resId);
        } else {
            alertTextTitle.setVisibility(View.GONE);
        }

        return alertTextTitle;
    }

    protected boolean isAlertEnabled() {
        return activity.getBooleanRes(R.bool.ENABLE_ALERT_USER_TRIP);
    }

    protected PriceLayout bindPriceLayout(@IdRes int id, boolean forFixed) {
        PriceLayout priceLayout = rootView.findViewById(id);

        // Hidden first, so it stays hidden unless the fixed-price branch has ping money. The id
        // must exist because the result is not checked for null.
        priceLayout.setVisibility(View.GONE);

        if (!forFixed) {
            return priceLayout;
        }


        if (trip.hasPingMoney()) {

            priceLayout.setIconResWithTint(R.drawable.ic_estimation_large,
                    R.color.marker_start);

            priceLayout.setLabelValue(R.string.widget_ping_money);
            priceLayout.setValueText(
                    activity.getString(R.string.widget_ping_money_value,
                            CommonUtils2.formatNumber(trip.pingMoney))
            );

            priceLayout.setVisibility(View.VISIBLE);
        }

        return priceLayout;
    }

    protected PriceLayout bindFixedPrice(@IdRes int id) {
        // Only trips of type CAR_CALC_FIX_PRICE show ping money.
        return bindPriceLayout(id, trip.getCalcType() == NewTripMessage.CalcType.CAR_CALC_FIX_PRICE);
    }

    /**
     * Uses the rootView argument. Without a destination, the view is hidden but still gets
     * placeholder text.
     */
    public ToAddressLayout bindToAddress(View rootView, @IdRes int id) {
        ToAddressLayout view = rootView.findViewById(id);

        if (trip.hasToAddress()) {
            view.setVisibility(View.VISIBLE);
            view.getAddressText().setText(trip.toAddress.address);
        } else  {
            view.setVisibility(View.GONE);
            view.setAddress(R.string.trip_finish_to_address_subheader);
        }

        return view;
    }

    @Override
    public boolean shouldProcessContent() {
        // The trip state is updated before the booking is read, so trip reflects that update.
        // Always returns true.
        activity.updateTripState();
        trip = activity.getCurrentBook();
        return true;
    }

    protected String formatPrice(float value) {
        // Uses NewTripController.formatDistance; callers pass trip.distance.
        return NewTripController.formatDistance(activity, value);
    }

    protected void hideView(@IdRes int id) {
        View view = rootView.findViewById(id);
        // A missing id is ignored.
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public FromAddressLayout bindFromAddress(View rootView, @IdRes int id) {
        FromAddressLayout view = rootView.findViewById(id);

        // Clicks rebind the map to the fragment's own root view, not the rootView argument.
        view.setOnClickListener(v -> {
            if (mapView != null) {
                mapView.bindView(this.rootView);
            }
        });

        // Called before any text is set, with the current device location.
        trip.updateDistance(activity, activity.getSession(), AppContext.getInstance().currentLocation);


        // Without a pickup address, the view's visibility is left unchanged.
        if (trip.hasFromAddress()) {
            view.setVisibility(View.VISIBLE);
            view.getAddressView().setText(trip.fromAddress.address);
        }

        if (canGetDirection()) {
            view.locationText.setTextValue(R.string.get_direction);
        }

        return view;
    }

    protected FromAddressLayout bindRecommendDistance(View rootView, @IdRes int id) {
        FromAddressLayout view = rootView.findViewById(id);

        // Returns null when the id is missing, unlike bindFromAddress.
        if (view == null) return null;

        view.setLocationVisibility(View.GONE);
        view.nameText.setText(R.string.trip_confirm_recommend_distance_title);
        view.setVisibility(View.VISIBLE);
        TextView addressView = view.getAddressView();
        addressView.setText(formatPrice(trip.distance));
        return view;
    }

    protected FromAddressLayout bindFromAddressDistance(View rootView, @IdRes int id) {
        FromAddressLayout view = rootView.findViewById(id);

        view.setOnClickListener(v -> {
            if (mapView != null) {
                mapView.bindView(this.rootView);
            }
        });

        trip.updateDistance(activity, activity.getSession(), AppContext.getInstance().currentLocation);

        view.setVisibility(View.VISIBLE);
        TextView addressView = view.getAddressView();

        // Combines the pickup address and the formatted trip distance into one string, so
        // fromAddress must not be null.
        addressView.setText(activity.getString(R.string.address_distance, trip.fromAddress.address,
                formatPrice(trip.distance)));

        if (canGetDirection()) {
            view.locationText.setTextValue(R.string.get_direction);
        }

        return view;
    }

    /**
     * Returns null for a missing view. Null or empty note content hides it, but getNote itself
     * must not return null.
     */
    protected ExtendedTextView bindNote(View rootView, @IdRes int id) {

        ExtendedTextView noteView = rootView.findViewById(id);

        if (noteView == null) {
            return null;
        }

        if (!TextUtils.isEmpty(trip.getNote().content)) {
            noteView.setText(trip.getNote().content);
            UiUtils.showView(noteView);
        } else {
            UiUtils.hideView(noteView);
        }

        return noteView;
    }

    protected void bindSale(@IdRes int id) {
        View containerView = rootView.findViewById(id);

        if (containerView == null) return;


        // The view must be a PriceLayout, or the cast throws.
        PriceLayout saleText = (PriceLayout) containerView;

        String text = trip.getSaleText();

        if (TextUtils.isEmpty(text)) {
            UiUtils.hideView(saleText);
        } else {
            saleText.setIconResWithTint(R.drawable.ic_sale,
                    R.color.passenger_sale_off);
            saleText.setLabelValue(R.string.trip_confirm_price_value);
            saleText.setValueText(text);
            UiUtils.showView(saleText);
        }
    }

    /**
     * Back presses are consumed with no action here.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * @return true if the current trip matches the given id, otherwise false
     */
    public boolean matchesTrip(final String tripId) {
        return trip != null && trip.isSameTripId(tripId);
    }

    public Trip getTrip() {
        return trip;
    }

    /**
     * The screen is being left.
     */
    public void onExit(ExitEvent event) {
    }

    /**
     * The trip's status changed.
     */
    public void onStatusChanged(int status) {
    }
}
