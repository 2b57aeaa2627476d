/*
 * Shows the payment screen for the current trip. It displays the fare and fetches a QR code from
 * the server, then loads the image by URL. onViewCreated caches the current trip and its total
 * fare. onCreateContent binds the views, shows a loading dialog and requests the code after a
 * delay. The request callback and the image-loading listener both switch between the QR image and
 * an error text, and each path hides the loading dialog.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peltafen.base.map.MapCallbacks;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.sdriver.main.common.TripStateAction;
import com.peltafen.widget.PriceLayout;
import com.google.android.gms.maps.GoogleMap;

public class QrPayFragment extends BaseFragment {
    
    /**
     * Shows the fare, first from the trip and then from the amount returned with the QR code.
     */
    private PriceLayout priceLayout;
    private Trip trip;
    /**
     * Read from the trip in onViewCreated; a value of zero or less hides priceLayout in
     * updatePrice.
     */
    private float totalPrice;
    private ImageView qrImage;
    private TextView alertText;
    
    /**
     * Builds the request from the session's account id, token and user id plus the cached trip id,
     * so trip must be set before this runs. A successful response with a non-empty QR code updates
     * the price and starts loading the image; an empty response or any error shows the error text.
     */
    private void loadQrCode() {
        alertText.setVisibility(View.GONE);
        QrCodeRequest.QrCodeRequestBuilder builder = new QrCodeRequest.QrCodeRequestBuilder(mainActivity.getSession().profile.accountId, mainActivity.getSession().profile.token);
        builder.tripId = trip.tripId;
        builder.userId = mainActivity.getSession().id;
        new QrCodeRequest(new ResponseCallback<QrCodeRequest.QrCodeResponse>() {
            @Override
            public void onError(int errorCode, Throwable error) {
                showError();
            }
            
            @Override
            public void onSuccess(int status, QrCodeRequest.QrCodeResponse response) {
                if (response != null && !TextUtils.isEmpty(response.qrCode)) {
                    // This only replaces the text and leaves visibility unchanged, so a layout
                    // hidden by updatePrice stays hidden.
                    priceLayout.setValueText(getString(R.string.widget_cost_unit, CommonUtils2.formatFloatThousands(response.amount)));
                    displayQrCode(response.qrCode);
                } else {
                    showError();
                }
            }
            
            @Override
            public void onStart(int errorCode) {
            
            }
        }).send(builder);
    }
    
    /**
     * Tags the arguments with the QR-code trip state and the title string, passing -1 for the
     * remaining slot.
     */
    public static Bundle newArguments(@LayoutRes int layoutId, boolean showBackButton) {
        return createArguments(TripStateAction.QR_CODE.getCode(), R.string.qrpay_title, layoutId, -1, showBackButton);
    }
    
    public static QrPayFragment newInstance() {
        QrPayFragment fm = new QrPayFragment();
        fm.setArguments(newArguments(R.layout.trip_qrpay_detail, true));
        return fm;
    }
    
    /**
     * Hides the loading dialog and the QR image, and shows the error text in its place.
     */
    private void showError() {
        LoadingDialogHelper.hideLoading(mainActivity);
        qrImage.setVisibility(View.GONE);
        alertText.setVisibility(View.VISIBLE);
        alertText.setText(R.string.qrpay_error_alert);
    }
    
    private void displayQrCode(String qrCodeUrl) {
        // Initialises the loader with the default configuration on every call, just before each
        // display.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mainActivity));
        ImageLoader.getInstance().displayImage(qrCodeUrl, qrImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // Loading start also goes through showError, so the image stays hidden until
                // onLoadingComplete shows it and hides the error text.
                showError();
            }
            
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                showError();
            }
            
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The only path that makes the QR image visible; it also hides the error text and
                // the loading dialog.
                LoadingDialogHelper.hideLoading(mainActivity);
                qrImage.setVisibility(View.VISIBLE);
                alertText.setVisibility(View.GONE);
            }
            
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            
            }
        });
    }
    
    /**
     * The formatted fare is always written first; only then is the layout hidden when the fare is
     * zero or negative, for example on a free trip.
     */
    private void updatePrice() {
        priceLayout.setValueText(getString(R.string.widget_cost_unit, CommonUtils2.formatFloatThousands(totalPrice)));
        if (totalPrice <= 0) {
            priceLayout.setVisibility(View.GONE);
        }
    }
    
    @Override
    protected void onCreateContent(View fragmentView) {
        priceLayout = fragmentView.findViewById(R.id.qrpay_sales);
        priceLayout.setVisibility(View.VISIBLE);
        priceLayout.setIconResWithTint(R.drawable.ic_sale, R.color.positive_btn_bg);
        priceLayout.setLabelValue(R.string.qrpay_total_money);
        // Uses whatever totalPrice holds at this point; while it is still 0, the price layout is
        // hidden.
        updatePrice();
        qrImage = fragmentView.findViewById(R.id.qrpay_qrcode_imageView);
        alertText = fragmentView.findViewById(R.id.qrpay_qrcode_detail_alert);
        fragmentView.findViewById(R.id.qrpay_finish_btn).setOnClickListener(v -> mainActivity.resetMain());
        // Retry shows the loading dialog and requests at once, without the initial delay.
        fragmentView.findViewById(R.id.qrpay_retry_btn).setOnClickListener(v -> {
            LoadingDialogHelper.showLoading(mainActivity);
            loadQrCode();
        });
        LoadingDialogHelper.showLoading(mainActivity);
        // The first request waits 2000 ms, and the loading dialog stays up until a callback hides
        // it.
        new Handler().postDelayed(() -> loadQrCode(), 2000L);
    }
    
    @Override
    public void onViewCreated(View fragmentView) {
        super.onViewCreated(fragmentView);
        mainActivity = (MainActivity) getActivity();
        // The current booking is cached here and is later read by loadQrCode for the trip id.
        trip = mainActivity.getCurrentBook();
        mainActivity.updateTripState();
        totalPrice = trip.getTotalFare();
    }
    
    @Override
    public void onMapReady(GoogleMap map) {
        // Clears the map before redrawing only the vehicle marker.
        map.clear();
        VehicleMarkerController.showVehicleMarker(mainActivity);
        MapCallbacks.initMap(map);
    }
}
