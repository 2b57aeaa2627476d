/*
 * Dialog for editing a free-text note that passes the trimmed text back through a click listener.
 * newInstance stores the starting note and the listener on the instance, and initViews prefills
 * the field and wires both buttons. onClick calls onBackPressed and, for the confirm button, puts
 * the note in the clicked view's tag before calling the listener, so the receiver reads it with
 * getTag(). The keyboard Done action goes through the same confirm path.
 */
package com.peltafen.sdriver.main.manualtrip;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.IconTextButton;

import unnamed.R;
import unnamed.BaseDialogFragment;
import unnamed.UiUtils;

// Dialog nhập ghi chú cho chuyến tạo tay
public class TripNoteFragment extends BaseDialogFragment implements
        TextView.OnEditorActionListener, View.OnClickListener {

    private MainActivity mainActivity;
    private EditText noteInput;
    private IconTextButton confirmButton;
    private String note;
    private View.OnClickListener confirmListener;


    /**
     * The note and listener are kept in fields, not in the arguments bundle; setNote and
     * setConfirmListener can set them again later.
     */
    public static TripNoteFragment newInstance(String note, View.OnClickListener confirmListener) {
        TripNoteFragment fragment = new TripNoteFragment();
        fragment.setArguments(BaseDialogFragment.argsWithDefaultTheme(R.string.manual_trip_note_label, R.layout.manual_trip_note));
        fragment.note = note;
        fragment.confirmListener = confirmListener;
        return fragment;
    }

    @Override
    protected void initViews(final View rootView) {
        noteInput = rootView.findViewById(R.id.book_confirm_note_description);
        noteInput.setOnEditorActionListener(this);

        // Update note
        if (!TextUtils.isEmpty(note)) {
            noteInput.setText(note);
            // Puts the cursor after the last character so typing continues the existing note.
            noteInput.setSelection(note.length());
        }

        // Nút Đóng pop up, hủy ghi chú
        IconTextButton cancelButton = rootView.findViewById(R.id.book_note_cancel_button);
        cancelButton.setOnClickListener(this);

        // Nút xác nhận ghi chú
        confirmButton = rootView.findViewById(R.id.book_note_confirm_button);
        confirmButton.setOnClickListener(this);
    }

    //region Handle onClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.book_note_cancel_button) {
            onBackPressed();
            return;
        }

        // Any view other than the cancel button counts as confirm; the text is trimmed, so a note
        // of only spaces arrives as an empty string.
        onBackPressed();
        if (confirmListener != null) {
            v.setTag(noteInput.getText().toString().trim());
            confirmListener.onClick(v);
        }
    }

    @Override
    public void onViewReady(View rootView) {
        mainActivity = (MainActivity) getActivity();
        mainActivity.onDialogViewReady();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action, not only Done, and returning false
        // leaves the event unconsumed.
        UiUtils.hideSoftKeyboard(mainActivity);

        // Nhấn Done trên bàn phím thì xác nhận ghi chú
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onClick(confirmButton);
        }
        return false;
    }
    //endregion

    //region Set biến
    public void setNote(String note) {
        this.note = note;
    }

    public void setConfirmListener(View.OnClickListener confirmListener) {
        this.confirmListener = confirmListener;
    }
    //endregion
}
