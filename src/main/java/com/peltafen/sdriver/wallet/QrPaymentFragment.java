/*
 * Shows a payment QR image for a chosen amount in a dialog and lets the user save that image as a
 * PNG under the public Downloads folder. newInstance stores the amount and a pair of strings both
 * on the instance and in the argument Bundle, and initViews restores them from the Bundle when the
 * fields are empty. The first string of the pair is the image URI given to the image loader, and
 * the second becomes part of the saved file name. The loader callbacks switch between the loading,
 * image and error views and keep the loaded bitmap, which the save click needs; retrying from the
 * error view starts the load again.
 */
package com.peltafen.sdriver.wallet;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.peltafen.widget.ErrorView;
import com.peltafen.widget.ExtendedTextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.ToastUtil;
import unnamed.UiUtils;

public class QrPaymentFragment extends BaseDialogFragment {
    /**
     * Shown formatted with thousands separators in the subtitle; it is also copied into the
     * arguments under "qrpay_amount".
     */
    public double amount;
    private ImageView qrImageView;
    private View saveButton;
    /**
     * Stays null until a load completes, and the save click refuses to save while it is null.
     */
    private Bitmap qrBitmap;
    private WalletActivity activity;
    private String fileName, folderName;
    /**
     * The first value is the image URI to display, and the second is inserted into the saved file
     * name.
     */
    private Pair<String, String> qrData;
    private TextView alertView;
    private ErrorView errorView;
    private View loadingView;

    public static QrPaymentFragment newInstance(double amount, Pair<String, String> qrData) {
        QrPaymentFragment fragment = new QrPaymentFragment();
        Bundle bundle = BaseDialogFragment.argsWithDefaultTheme(R.string.qrpay_title, R.layout.wallet_recharge_qrpay_fragment);
        // amount and qrData are stored as fields and also in the arguments Bundle for recreation.
        fragment.amount = amount;
        fragment.qrData = qrData;
        bundle.putDouble("qrpay_amount", amount);
        bundle.putString("qrpay_data_first", qrData.first);
        bundle.putString("qrpay_data_second", qrData.second);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadQrCode() {
        // The loader is initialised again on each load, retries included, from the activity field
        // that onViewReady assigns.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        ImageLoader.getInstance().displayImage(qrData.first, this.qrImageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                loadingView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                qrImageView.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                qrImageView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                saveButton.setVisibility(View.VISIBLE);
                // The bitmap is kept here rather than read back from the image view, and the save
                // click writes out this reference.
                qrBitmap = loadedImage;
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                qrImageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.showOops(R.string.qrpay_error_alert);
                saveButton.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                qrImageView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                errorView.showOops(R.string.qrpay_error_alert);
                saveButton.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onViewReady(View mainView) {
        super.onViewReady(mainView);

        activity = (WalletActivity) getBaseActivity();
    }

    @Override
    protected void initViews(View mainView) {
        Bundle args = getArguments();
        // The fields are null when the fragment was rebuilt from its arguments rather than through
        // newInstance, so the pair and the amount are rebuilt from the Bundle keys written there.
        if (qrData == null && args != null) {
            amount = args.getDouble("qrpay_amount");
            qrData = new Pair<>(args.getString("qrpay_data_first"), args.getString("qrpay_data_second"));
        }
        ((ExtendedTextView) mainView.findViewById(R.id.wallet_recharge_selected_money_subtitle))
                .setText(CommonUtils2.formatMetersThousands(amount));

        qrImageView = mainView.findViewById(R.id.wallet_recharge_qrpay_qrcode_imageView);
        saveButton = mainView.findViewById(R.id.wallet_recharge_qrpay_btn);

        alertView = mainView.findViewById(R.id.wallet_recharge_qrpay_alert);
        errorView = mainView.findViewById(R.id.wallet_recharge_qrpay_error);
        // Retry only starts the load again; the listener callbacks reset the view visibility.
        errorView.setRetryListener(() -> {
            loadQrCode();
        });
        loadingView = mainView.findViewById(R.id.wallet_recharge_qrpay_loading_view);

        // Both calls need the views found above and the qrData restored above, so they must run
        // after those steps.
        loadQrCode();
        setupSaveButton();
    }

    public void setupSaveButton() {
        // All saved images go into one folder named "QrCode " followed by the app name.
        folderName = CommonUtils.newBuilder("QrCode ").append(getString(R.string.app_name)).toString();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy", Locale.getDefault());
        // The label uses day, month and year joined by underscores, so images saved on different
        // days get different names.
        String timeLabel = simpleDateFormat.format(System.currentTimeMillis());

        // The name is built once, when the views are set up, so a later click still uses the date
        // from setup time.
        fileName = getString(R.string.wallet_recharge_image_filename, timeLabel, qrData.second);

        saveButton.setOnClickListener(view -> {
            alertView.setVisibility(View.GONE);

            if (qrBitmap == null) {
                ToastUtil.showToastNoBackground(activity, R.string.operator_fee_detail_no_image_alert);
                return;
            }

            // Despite the variable name, this is the full target path: Downloads, then the app
            // folder, then the file name.
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    folderName + File.separator + fileName);

            // A null return is treated as a failed write and shown as a toast; on success, the
            // alert says where the file went.
            File saveFile = UiUtils.saveBitmapAsPng(qrBitmap, folder);

            if (saveFile != null) {
                alertView.setVisibility(View.VISIBLE);
                alertView.setText(getString(R.string.operator_fee_detail_save_image_success, Environment.DIRECTORY_DOWNLOADS, folderName));
            } else {
                ToastUtil.showToastNoBackground(activity, R.string.operator_fee_detail_save_image_fail);
            }
        });
    }
}
