/*
 * Shows the enabled payment methods in a list and opens a dialog for the one tapped. onCreate
 * loads the user into paymentApi and then fills the list through PaymentMethodAdapter. getSession
 * hands that user to fragments, which either ask through User.UserProvider or cast to this
 * activity. A tap reads the PaymentMethod's type and picks the dialog from it.
 */
package com.peltafen.sdriver.qrcode;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.peltafen.base.base.NavigationBackActivity;

import java.util.List;

import unnamed.R;
import unnamed.PaymentMethod;
import unnamed.PaymentMethods;
import unnamed.PaymentType;
import unnamed.StatusTable;
import unnamed.User;

public class QRCodeActivity extends NavigationBackActivity implements User.UserProvider{
    public User paymentApi;

    @Override
    public User getSession() {
        return paymentApi;
    }

    @Override
    public void onBackPressed() {
        // Back finishes the activity directly instead of going through the superclass handler.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The user is loaded before any fragment can be shown, so getSession() is non-null by the
        // time a list item is clicked.
        paymentApi = StatusTable.loadUser(this);

        // The layout is inflated into fragmentContainer from NavigationBackActivity, so the list
        // lookup below has to come after this call.
        FrameLayout.inflate(this, R.layout.qrcode_activity, fragmentContainer);

        List<PaymentMethod> paymentMethods = PaymentMethods.getEnabledPaymentMethods(this);
        final ListView listView = findViewById(R.id.PaymentLayoutDialog_listview);
        PaymentMethodAdapter adapter = new PaymentMethodAdapter(paymentMethods);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Type 1 opens the QR pay dialog and type 2 the ViettelPay dialog; any other value does
        // nothing.
        int type = ((PaymentMethod) parent.getItemAtPosition(position)).type;
        PaymentType qrPay = PaymentType.QRPAY;
        if (type == 1) {
            showFragmentDialog(QrPayDetailFragment.createQrPayFragment());
        } else {
            PaymentType viettelPay = PaymentType.VIETTEL_PAY;
            if (type == 2) {
                showFragmentDialog(ViettelPayFragment.createViettelPayFragment());
            }
        }
    }

}
