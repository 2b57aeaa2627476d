/*
 * Shows a trip's QR payment image in a dialog, with the pickup address above it. The image is
 * loaded from trip.signature through the shared ImageLoader, and a failed or cancelled load puts
 * an error drawable in its place. Only the toolbar settings are kept in the arguments; the
 * activity and trip exist only in the fields set by newInstance.
 */
package com.peltafen.sdriver.history;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.peltafen.widget.FromAddressLayout;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.ChatMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class QrPayDetailFragment extends BaseDialogFragment {

    private HistoryActivity historyActivity;
    private ChatMessage trip;
    private ImageView qrImageView;

    public static QrPayDetailFragment newInstance(HistoryActivity a, ChatMessage trip) {
        QrPayDetailFragment f = new QrPayDetailFragment();
        f.historyActivity = a;
        f.trip = trip;
        f.setArguments(argsWithToolbar(R.string.operator_fee_detail_title, R.layout.history_qrpay_detail, true));
        return f;
    }

    @Override
    protected void initViews(View v) {
        qrImageView = v.findViewById(R.id.history_qrpay_detail_qrcode_imageView);

        FromAddressLayout fromAddress = v.findViewById(R.id.history_qrpay_from_layout);
        fromAddress.setAddress(trip.content);
        // Only the address text is shown; the location part of the widget is hidden.
        fromAddress.locationView.setVisibility(View.GONE);

        // ImageLoader is a process-wide singleton, and init is called with a default configuration
        // each time the views are set up.
        ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(historyActivity);
        ImageLoader.getInstance().init(config);
        ImageLoader.getInstance().displayImage(trip.signature, qrImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
                Log.e("", "onLoadingComplete = ");
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                // Failure and cancellation both show the same error drawable instead of the QR
                // code.
                qrImageView.setImageResource(R.drawable.error_view_cloud);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                qrImageView.setImageResource(R.drawable.error_view_cloud);
            }

            @Override
            public void onLoadingStarted(String arg0, View arg1) {
            }
        });

    }

}
