/*
 * One-button dialog that shows a notice to the driver. The notice arrives through onValueChanged,
 * which stores it, refreshes the message text if the view exists and dismisses all dialog
 * fragments. initDialog then applies the colours and texts. Tapping OK records the current time as
 * the last article time, closes the dialog and runs the notice's own click action when it has one.
 */
package com.peltafen.sdriver.main.wait;

import android.app.Dialog;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.notify.NotifyItem;

import unnamed.AppPreferences;
import unnamed.R;
import unnamed.BaseDialog;

/*
 * Dialog hiện thông báo cho tài xế
 */
public class TripWaitNotifyDialog extends BaseDialog implements View.OnClickListener {

    protected ExtendedTextView messageView;
    private MainActivity mainActivity;
    private NotifyItem notifyData;
    private ExtendedTextView okButton;

    public TripWaitNotifyDialog(MainActivity mainActivity) {
        super(mainActivity, R.layout.dialog_one_button);
        this.mainActivity = mainActivity;
    }

    @Override
    public <T> void onValueChanged(int type, T data) {
        this.notifyData = (NotifyItem) data;
        if (messageView != null) {
            // messageView exists only after initDialog, so a notice that arrives before that is
            // shown when the dialog is built.
            messageView.setTextValue(notifyData.content);
        }
        this.mainActivity.dismissAllDialogFragments();
    }

    @Override
    public void initDialog(final Dialog dialog) {
        // Nền
        View contentLayout = dialog.findViewById(R.id.simple_dialog_content_layout);
        contentLayout.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.waiting_dialog_notify_content));

        // Tiêu đề
        ExtendedTextView titleView = dialog.findViewById(R.id.alert_title);
        titleView.setTextValue(R.string.driver_title_dialog_for_notify);
        titleView.setTextColor(ContextCompat.getColor(mainActivity, R.color.waiting_dialog_text_title_color));

        // Nội dung
        messageView = dialog.findViewById(R.id.alert_textview);
        // notifyData must be set by onValueChanged before the dialog is built, or this dereference
        // fails.
        messageView.setTextValue(notifyData.content);
        messageView.setTextColor(ContextCompat.getColor(mainActivity, R.color.waiting_dialog_text_color));

        // button OK
        okButton = dialog.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
        okButton.setTextValue(R.string.driver_dialog_for_notify_btn);
        okButton.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.waiting_dialog_notify_btn));
        okButton.setTextColor(ContextCompat.getColor(mainActivity, R.color.waiting_dialog_text_color));
        okButton.setBold();
        dialog.findViewById(R.id.simple_dialog_divider).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The time is saved before the null checks, so it is written on every tap, including taps
        // on notices without an action.
        AppPreferences.setLastArticleTime(System.currentTimeMillis());
        dismissDialog();
        // Because the dialog is dismissed first, the click action runs after the dialog is gone.
        if (notifyData == null || notifyData.clickAction == null)
            return;

        notifyData.clickAction.onClick(v);
    }
}
