/*
 * Shows a QR code image fetched over the network, with a loading view and an error view that
 * offers retry. onViewReady stores the host QRCodeActivity. initViews finds the three views and
 * starts loadQrImage, which builds the image URL from a string resource, the admin domain and the
 * session's vehicleInfo. The image-loading callbacks switch which of the three views is visible,
 * and the error view's retry calls loadQrImage again.
 */
package com.peltafen.sdriver.qrcode;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peltafen.widget.ErrorView;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.DebugUtils;

public class QrPayDetailFragment extends BaseDialogFragment {
    private ImageView qrImageView;
    private ErrorView errorView;
    private View loadingView;
    private QRCodeActivity qrActivity;

    public static QrPayDetailFragment createQrPayFragment() {
        QrPayDetailFragment fragment = new QrPayDetailFragment();
        fragment.setArguments(argsWithToolbar(R.string.qrcode_code_vnpaypay, R.layout.qrcode_qrpay_detail, true));

        return fragment;
    }

    private void loadQrImage() {
        // Reads qrActivity, which is assigned only in onViewReady, and the session user from it,
        // so both must be set before this runs.
        String url = qrActivity.getString(R.string.qrpay_fix_link, DebugUtils.getAdminDomain(), qrActivity.getSession().vehicleInfo);
        // The global ImageLoader gets a default configuration on every load, retries included.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(qrActivity));
        ImageLoader.getInstance().displayImage(url, qrImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // On start only the loading view is visible; completion below leaves only the
                // image visible.
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                qrImageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                qrImageView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure and cancellation are handled the same way: the image and loading views
                // are hidden and the error view gets the alert text.
                qrImageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.showOops(R.string.qrpay_error_alert);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                qrImageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.showOops(R.string.qrpay_error_alert);
            }
        });
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);

        qrActivity = (QRCodeActivity) getBaseActivity();
    }

    @Override
    protected void initViews(View mView) {

        qrImageView = mView.findViewById(R.id.qrcode_qrpay_detail_qrcode_imageView);

        errorView = mView.findViewById(R.id.qrcode_qrpay_detail_subheader);
        // Retry reruns the whole load, so visibility passes through the callbacks above again.
        errorView.setRetryListener(() -> {
            loadQrImage();
        });

        loadingView = mView.findViewById(R.id.qrcode_qrpay_loading_view);

        loadQrImage();
    }
}
