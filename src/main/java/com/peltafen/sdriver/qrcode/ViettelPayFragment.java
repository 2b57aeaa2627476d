/*
 * Shows a ViettelPay QR code built from the session user's options, or a not-supported message.
 * initViews takes the user from a host that implements User.UserProvider. With no user, or with an
 * empty vtp option, it calls showNotSupported. Otherwise showQrCode encodes a TransferRequest for
 * that number, plus the amount and bank code taken from transfers.
 */
package com.peltafen.sdriver.qrcode;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltafen.widget.ErrorView;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.UiUtils;
import unnamed.User;

public class ViettelPayFragment extends BaseDialogFragment {
    protected QRCodeTransfers transfers;
    private ImageView qrImageView;

    public static ViettelPayFragment createViettelPayFragment() {
        // A fresh QRCodeTransfers has amount 0 and a null bankCode, so the QR request carries 0
        // and a null bank code.
        return createViettelPayFragment(new QRCodeTransfers());
    }

    public static ViettelPayFragment createViettelPayFragment(QRCodeTransfers transfers) {
        ViettelPayFragment fragment = new ViettelPayFragment();
        // transfers is set on the field, not in the arguments bundle.
        fragment.transfers = transfers;

        fragment.setArguments(argsWithDefaultTheme(R.string.qrcode_code_viettelpay, R.layout.qrcode_view));

        return fragment;
    }

    private void showNotSupported() {
        // Both helpers find views through getView() instead of the view passed to initViews, so
        // that root must already be attached to the fragment.
        ErrorView errorView = getView().findViewById(R.id.qr_errorview);
        errorView.setVisibility(View.VISIBLE);
        errorView.setSubtitle(R.string.qrcode_code_not_support);
    }

    private void showQrCode(User.UserOptions options) {
        getView().findViewById(R.id.qrcode_support).setVisibility(View.VISIBLE);
        ImageView qrcode = getView().findViewById(R.id.qrcode_imageView);
        TextView title = getView().findViewById(R.id.qrcode_text);
        title.setText(options.vtp);

        TransferRequest transferRequest = new TransferRequest();
        transferRequest.customerMobile = options.vtp;
        if (transfers != null) {
            transferRequest.transAmount = transfers.amount;
            transferRequest.bankCode = transfers.bankCode;
        }

        // Renders the request into the image view at 720 by 720.
        UiUtils.showQrCode(transferRequest, qrcode, 720, 720);
    }

    @Override
    public void onViewReady(View rootView) {
        super.onViewReady(rootView);

    }

    @Override
    protected void initViews(View mView) {
        User data = null;
        if (activity instanceof User.UserProvider) {
            data = ((User.UserProvider) activity).getSession();
        }
        if (data == null) {
            showNotSupported();
        } else {
            User.UserOptions options = data.getOptions();
            if (!TextUtils.isEmpty(options.vtp)) {
                showQrCode(options);
            } else {
                showNotSupported();
            }
        }

    }
}
