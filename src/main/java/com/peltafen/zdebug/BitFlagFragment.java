/*
 * Debug screen that decodes a status integer into five named true/false rows. `initViews` reads
 * the dispatcher's `stateFlags` once, fills the list and pre-fills the text field with that
 * number. After that, the list changes only when the user presses Done on the keyboard or taps the
 * confirm button, and `refreshList` then decodes whatever is typed in the field. `initViews`
 * depends on `mainActivity`, which only `beforeInit` sets.
 */
package com.peltafen.zdebug;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.base.base.SimpleTextWatcher;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ImageEditTextLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.CommonUtils2;

public class BitFlagFragment extends BaseFragment implements BackPressListener {
    /**
     * Assigned in `beforeInit` by casting the host activity, so hosting this fragment in any other
     * activity fails with a `ClassCastException`.
     */
    private MainActivity mainActivity;
    private ImageEditTextLayout editLayout;
    private BitFlagFragment.BitFlagAdapter adapter;

    private void refreshList() {
        // Decodes the typed text rather than the live `stateFlags`, so the rows show whatever
        // number is currently in the field.
        adapter.loadItems(CommonUtils2.parseIntSafe(editLayout.getText()));
        adapter.notifyDataSetChanged();
    }

    public static BitFlagFragment newInstance() {
        BitFlagFragment fragment = new BitFlagFragment();
        // Passes the title string and the layout to the base fragment through its arguments, so
        // the layout must contain the ids looked up in `initViews`.
        fragment.setArguments(createArgsWithController(R.string.setting_title, R.layout.zdebug_bit_status_fragment));
        return fragment;
    }

    @Override
    public void initViews(View rootView) {
        editLayout = rootView.findViewById(R.id.BitStatusFragment_edt);
        editLayout.hideValueIcon();
        // Tapping the icon empties the field. If that change reaches the watcher below, the icon
        // hides itself again.
        editLayout.getValueIcon().setOnClickListener(view -> editLayout.getEditText().setText(""));
        editLayout.addTextWatcher(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
                if (!TextUtils.isEmpty(text)) {
                    editLayout.showValueIcon();
                } else {
                    editLayout.hideValueIcon();
                }
            }
        });
        editLayout.setEditorActionListener((v, actionId, event) -> {
            // Only the Done action refreshes; other editor actions are ignored.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                refreshList();
            }
            // Returning false leaves the action unconsumed, so the keyboard's default handling of
            // Done still runs.
            return false;
        });
        editLayout.getEditText().setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.full_transperent));

        ListView listView = rootView.findViewById(R.id.lst_value);
        adapter = new BitFlagFragment.BitFlagAdapter(mainActivity);
        listView.setAdapter(adapter);
        // Reads the flags once. Later changes to `stateFlags` do not reach this list until the
        // user refreshes it.
        adapter.loadItems(mainActivity.getTcpConnection().getDispatcher().stateFlags);
        // Pre-fills the field with the same number just decoded, so an immediate confirm
        // reproduces the initial rows.
        editLayout.setText("" + mainActivity.getTcpConnection().getDispatcher().stateFlags);
        rootView.findViewById(R.id.change_password_confirm).setOnClickListener(view -> refreshList());
    }

    @Override
    public void beforeInit(View rootView) {
        mainActivity = (MainActivity) getActivity();
    }

    @Override
    public void onBackPressed() {
        // Back replaces this screen with a new `DebugFragment` instead of popping a back stack.
        mainActivity.replaceFragment(DebugFragment.newInstance());
    }

    /**
     * List adapter whose rows are name/boolean pairs. `loadItems` rebuilds them, and each row
     * renders as the name plus "true" or "false".
     */
    public class BitFlagAdapter extends BaseAdapter {
        private Activity activity;
        /**
         * Row order is fixed by the order of the `add` calls in `loadItems`.
         */
        private List<Pair<String, Boolean>> items;
        private LayoutInflater inflater;

        public BitFlagAdapter(Activity activity) {
            this.activity = activity;
            this.items = new ArrayList<>();
            this.inflater = this.activity.getLayoutInflater();
        }

        /**
         * Rebuilds the five rows for the given flags. The first three rows all read the low two
         * bits. For example, 6 (binary 110) gives bitValue 2, so only HAS_TRIP is true, while 3
         * makes only STOP_CLOCK true.
         */
        private void loadItems(int bitFlag) {
            items.clear();
            items.add(new Pair<>("STOP_CLOCK", bitValue(bitFlag) == 3));
            items.add(new Pair<>("ON_CLOCK", bitValue(bitFlag) == 1));
            items.add(new Pair<>("HAS_TRIP", bitValue(bitFlag) == 2));
            // Tests bit 20 alone. For example, 1048576 (1 << 20) makes this row true, while
            // 1048575 leaves it false.
            items.add(new Pair<>("CAUGHT_USER", ((bitFlag >> 20) & 1) == 1));
            // Tests bit 11 alone, so any value with 2048 set, such as 2049, makes this row true.
            items.add(new Pair<>("CONNECT_CLOCK", ((bitFlag >> 11) & 1) == 1));

            notifyDataSetChanged();
        }

        @Override
        public Pair<String, Boolean> getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, because the rows have no other stable key.
            return i;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            Pair<String, Boolean> item = getItem(i);
            BitFlagFragment.BitFlagAdapter.ViewHolder holder;

            // Inflates only when there is no recycled view. The holder is stored as the tag so
            // recycled rows skip `findViewById`.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.setting_show_config_value_item, parent, false);
                holder = new BitFlagFragment.BitFlagAdapter.ViewHolder();
                holder.nameView = convertView.findViewById(R.id.name);
                holder.valueView = convertView.findViewById(R.id.value);
                convertView.setTag(holder);
            } else {
                holder = (BitFlagFragment.BitFlagAdapter.ViewHolder) convertView.getTag();
            }
            holder.nameView.setText(item.first);
            // `String.valueOf` on the `Boolean` yields "true" or "false".
            holder.valueView.setText(String.valueOf(item.second));
            return convertView;
        }

        /**
         * Trả về giá trị của 2 bit đầu tiên bên phải 1 bitFlag, vd: [bit1]v[bit2]
         * */
        private int bitValue(int bitFlag) {
            // Bit 1 is weighted 2 and bit 0 is weighted 1, giving 0 to 3. For example, 5 (binary
            // 101) gives 0*2+1 = 1, so only ON_CLOCK matches, and 0 matches none of the three
            // rows.
            return (((bitFlag >> 1) & 1) * 2) + (bitFlag & 1);
        }

        /**
         * Caches a row's two text views so that `getView` can reuse them.
         */
        private class ViewHolder {
            private ExtendedTextView nameView;
            private ExtendedTextView valueView;
        }
    }
}
