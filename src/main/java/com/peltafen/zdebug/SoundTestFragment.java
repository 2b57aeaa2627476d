/*
 * Lists a fixed set of raw sound resources on a debug screen and plays the one tapped, with
 * optional vibration. beforeInit stores the MainActivity and resolves each sound name to a raw
 * resource ID. initViews wires the vibrate checkbox and the list, whose adapter reads the shared
 * entries list and paints the selected entry's row. A tap on a new entry moves the selected flag,
 * repaints the list and starts an alert through AlertHelper. Back stops the alert before handing a
 * new DebugFragment to the activity.
 */
package com.peltafen.zdebug;

import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.peltafen.base.base.AlertHelper;
import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;
import unnamed.LogHelper;

public class SoundTestFragment extends BaseFragment implements BackPressListener {
    /**
     * Set in beforeInit just before loadRawSounds, which needs it for resources and the package
     * name; the adapter constructor also reads it.
     */
    private MainActivity activity33;
    private EditText timeInput;
    private TextView countView;
    /**
     * Rebuilt on each beforeInit in the fixed name order, and read by the adapter by position.
     */
    private List<SoundEntry> entries;
    private Handler handler;
    private final int repeatCount = 4;
    private int playCount = 0;
    /**
     * Mirrors the checkbox, and is read at tap time to choose between vibratePattern and null.
     */
    private boolean allowVibrate = false;
    /**
     * Null until the first tap; after that it is the only entry whose selected flag the click
     * handler has set.
     */
    private SoundEntry selectedEntry;
    private static final long[] vibratePattern = {500, 2000, 1000, 2000, 1000};

    private void loadRawSounds() {
        entries = new ArrayList<>();
        String[] rawNames = new String[]{
                "beep",
                "chuyen_trang_thai",
                "disconnect_bb",
                "disconnect_net",
                "nhan_cuoc_thanh_cong",
                "nhan_cuoc_that_bai",
                "notification",
                "notification_sound",
                "staxi_dispatched",
                "staxi_ringtone",
                "tong_dai_da_moi_khach",
                "xe_gan_den_diem",
                "yeu_cau_lai_xe_di_chuyen_don_khach"
        };
        for (String name : rawNames) {
            // getIdentifier returns 0 when no raw resource has that name, and the entry is still
            // listed with that ID.
            int resId = activity33.getResources().getIdentifier(name, "raw", activity33.getPackageName());
            entries.add(new SoundEntry(name, resId));
            LogHelper.logDebug("Raw name: " + name);
        }
    }

    public static SoundTestFragment newInstance() {
        SoundTestFragment fragment = new SoundTestFragment();
        fragment.setArguments(BaseFragment.createArgsWithController(R.string.zdebug_play_audio_title,
          R.layout.zdebug_listview_fragment));
        return fragment;
    }

    /**
     * Resets playCount, then starts an alert for resId through AlertHelper's options, passing the
     * vibrate array, which is null when vibration is off.
     */
    private void playSound(int delaySec, long[] vibrate, int resId) {
        playCount = 0;
        AlertHelper.AlertOptions alertOptions = new AlertHelper.AlertOptions()
          .setDurationSeconds(3)
          .setVibratePattern(vibrate)
          .setRingtoneResId(resId)
          .setLooping(true);
        alertOptions.play(activity33);
    }

    @Override
    public void initViews(View view) {
        timeInput = view.findViewById(R.id.zdebug_sound_time);
        countView = view.findViewById(R.id.zdebug_sound_count);
        AppCompatCheckBox checkBox = view.findViewById(R.id.zdebug_sound_allow_vibrator);
        // The listener fires only on changes, so the line after it reads the current state in case
        // the box starts checked.
        checkBox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            allowVibrate = isChecked;
        });
        allowVibrate = checkBox.isChecked();
        ListView listView = view.findViewById(R.id.lst_value);
        SoundAdapter adapter = new SoundAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((adapterView, view1, i, l) -> {
            SoundEntry entry = (SoundEntry) adapterView.getItemAtPosition(i);
            // Entries are matched by resource ID, so tapping the entry already selected neither
            // replays the sound nor repaints the list.
            if (selectedEntry != null && entry.resId == selectedEntry.resId) {
                return;
            }
            // The old flag is cleared first so that only the new entry paints as selected after
            // the repaint.
            if (selectedEntry != null) {
                selectedEntry.selected = false;
                selectedEntry = null;
            }
            selectedEntry = entry;
            selectedEntry.selected = true;
            ((SoundAdapter) listView.getAdapter()).notifyDataSetChanged();
            int delaySec = CommonUtils2.parseIntSafe(timeInput.getText().toString());
            long[] vibrate = allowVibrate ? vibratePattern : null;
            playSound(delaySec, vibrate, entry.resId);
        });
    }

    @Override
    public void beforeInit(View view) {
        super.beforeInit(view);
        activity33 = (MainActivity) getActivity();
        loadRawSounds();
    }

    @Override
    public void onBackPressed() {
        // Stops the alert first so the sound started by playSound does not keep playing after the
        // screen is replaced.
        AlertHelper.stopAlert(activity33);
        activity33.replaceFragment(DebugFragment.newInstance());
    }

    @Override
    public void onDetach() {
        // removeCallbacksAndMessages(null) clears every pending runnable and message on the
        // handler before the fragment detaches.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDetach();
    }

    /**
     * One list row: the raw name shown, its resolved ID, and whether it is the current selection.
     */
    private class SoundEntry {
        private String name;
        private int resId;
        private boolean selected;

        public SoundEntry(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }
    }

    private class SoundAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Background for the selected row; every other row gets the white_full colour, which the
         * constructor reads once.
         */
        private final int selectedColor = Color.parseColor("#c6e2ff"); // Màu xanh lơ mờ
        private final int defaultColor;


        /**
         * Reads activity33, so the adapter can only be built after beforeInit has run.
         */
        public SoundAdapter() {
            inflater = activity33.getLayoutInflater();
            defaultColor = ContextCompat.getColor(activity33, R.color.white_full);
        }

        @Override
        public SoundEntry getItem(int i) {
            return entries.get(i);
        }

        @Override
        public int getCount() {
            return entries.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            SoundEntry entry = getItem(i);
            ViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.zdebug_value_item, viewGroup, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.name);
                holder.valueView = view.findViewById(R.id.value);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(entry.name);
            // Rows show only a name, so the value view is hidden; the check skips a redundant
            // visibility call on recycled rows.
            if (holder.valueView.getVisibility() != View.GONE) {
                holder.valueView.setVisibility(View.GONE);
            }
            // Both branches set a colour, because a recycled row may still carry the selected
            // background from another entry.
            if (entry.selected) {
                view.setBackgroundColor(selectedColor);
            } else {
                view.setBackgroundColor(defaultColor);
            }
            return view;
        }
    }
}
