/*
 * Shows the received-trip screen for car trips and decides how catching the passenger starts.
 * createArguments picks a map or non-map layout. isPresenterReady catches the user directly for
 * every tracking type except BLACKBOX. For BLACKBOX it sends a start command, and the asynchronous
 * reply stores the book id and marks the user caught. Boolean resources show or hide the price and
 * destination views, and the keep-user layout is hidden whenever it exists.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.IdRes;

import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.widget.PriceLayout;
import com.peltafen.widget.ToAddressLayout;

public class CarReceivedTripFragment extends ReceivedTripFragment {
    public static CarReceivedTripFragment newInstance(boolean isOperator, boolean hasMap) {
        CarReceivedTripFragment receivedTripFragment = new CarReceivedTripFragment();
        receivedTripFragment.setArguments(createArguments(isOperator, hasMap));
        return receivedTripFragment;
    }

    /**
     * Sends a blackbox START command and handles the reply in the listener. resultCallback runs
     * only on failure: a transport error always reports TIMEOUT, whatever errorType arrived, and
     * an unsuccessful response reports INVALIDE. If a successful reply's book id cannot be stored,
     * a dialog appears instead and the user stays uncaught.
     */
    private void startBlackboxVerification(final ResultCallback4<BaseEventSource.ErrorType, Boolean> resultCallback) {
        BaseEventSource eventSource = new BlackBoxCommand(BlackBoxCommand.CommandType.START);
        eventSource.setRequestListener(new BaseEventSource.RequestListener() {
            @Override
            public void onError(Context context, BaseEventSource.ErrorType errorType, TabletMessageType messageType) {
                LoadingDialogHelper.hideLoading(CarReceivedTripFragment.this.activity);
                resultCallback.onResult(BaseEventSource.ErrorType.TIMEOUT);
            }

            @Override
            public void onResponse(Context context, TabletMessage tabletMessage) {
                LoadingDialogHelper.hideLoading(CarReceivedTripFragment.this.activity);
                StartTripResponse bookIdResult = (StartTripResponse) tabletMessage.getPayload();
                if (!bookIdResult.isSuccess()) {
                    resultCallback.onResult(BaseEventSource.ErrorType.INVALIDE);
                    return;
                }
                if (!CarReceivedTripFragment.this.trip.updateBlackboxBookId(CarReceivedTripFragment.this.activity, bookIdResult.data)) {
                    CarReceivedTripFragment.this.activity.showAppDialog(new ConfirmDialog(Integer.valueOf(R.string.blackbox_save_book_id_when_catch_user)));
                    return;
                }
                CarReceivedTripFragment.this.activity.getPresenter().setUserCaught(true);
            }

            @Override
            public boolean onStart(Context context) {
                // The loading indicator shown here is hidden again in both onError and onResponse.
                LoadingDialogHelper.showLoading(CarReceivedTripFragment.this.activity);
                return false;
            }

            @Override
            public boolean isActive(Context context) {
                return CarReceivedTripFragment.this.isAttached();
            }
        });
        this.activity.sendRequest(eventSource);
    }

    /**
     * z is the operator flag. z2 picks the map layout and is also passed on as the last argument.
     * Both variants use the GOING state code.
     */
    protected static Bundle createArguments(boolean z, boolean z2) {
        if (z2) {
            return BaseFragment.createArguments(TripStateAction.GOING.getCode(), -1, R.layout.trip_received_layout_has_map_in_car, -1, z, true);
        }
        return BaseFragment.createArguments(TripStateAction.GOING.getCode(), -1, R.layout.trip_received_layout, -1, z, false);
    }

    @Override
    public boolean isPresenterReady() {
        // Returns true as soon as catching has been started. For BLACKBOX the outcome arrives
        // later through startBlackboxVerification, and false is returned only when the activity
        // says verification is not possible.
        if (this.activity.getQuotationConfig().getTrackingType() != TrackingType.BLACKBOX) {
            this.catchedUserPresenter.catchUser();
            return true;
        } else if (!this.activity.canVerifyBlackbox()) {
            return false;
        } else {
            // errorType is ignored, so a timeout and an invalid reply both show the same
            // wrong-book-id dialog.
            startBlackboxVerification(errorType -> {
                CarReceivedTripFragment.this.activity.showAppDialog(new ConfirmDialog(Integer.valueOf(R.string.blackbox_wrong_book_id_when_catch_user)));
                return null;
            });
            return true;
        }
    }

    @Override
    public void initCatchedUserTracker() {
        this.catchedUserTracker = new CatchedUserTracker(this.activity);
    }

    @Override
    public boolean initKeepUserButton(View view) {
        this.keepUserLayout = view.findViewById(R.id.ReceivedFragment_keep_user_layout);
        View view2 = this.keepUserLayout;
        if (view2 != null) {
            view2.setVisibility(View.GONE);
        }
        return true;
    }

    @Override
    public PriceLayout bindFixedPrice(@IdRes int i) {
        // With price display switched off, the view is hidden and returned, possibly null.
        // Otherwise it is bound with a fixed-price flag that holds only for CAR_CALC_FIX_PRICE
        // trips.
        if (!this.activity.getBooleanRes(R.bool.CAR_RECV_ENABLE_PRICE)) {
            PriceLayout priceLayout = this.rootView.findViewById(i);
            if (priceLayout != null) {
                priceLayout.setVisibility(View.GONE);
            }
            return priceLayout;
        }
        return bindPriceLayout(i, this.trip.getCalcType() == NewTripMessage.CalcType.CAR_CALC_FIX_PRICE);
    }

    @Override
    public ToAddressLayout bindToAddress(View view, @IdRes int i) {
        ToAddressLayout bindToAddress = super.bindToAddress(view, i);
        if (bindToAddress == null) {
            return bindToAddress;
        }
        if (!this.activity.getBooleanRes(R.bool.CAR_RECV_ENABLE_TO_ADDRESS)) {
            bindToAddress.setVisibility(View.GONE);
            return bindToAddress;
        }
        // Without a destination, the visibility is left as super set it and is not forced to GONE
        // here.
        if (this.trip.hasToAddress()) {
            bindToAddress.setVisibility(View.VISIBLE);
        }
        return bindToAddress;
    }
}
