/*
 * Lets the user pick a date range and a set of trip types, then reports them to the listener. The
 * two date pickers start from the Calendars passed to newInstance. The select button writes the
 * picker days back into those same Calendars, validates them and converts the type indexes into
 * byte codes. The type chooser opens as a multi-choice AlertDialog. showStyledDialog restyles that
 * dialog's rows when it appears. Three shortcut buttons skip the pickers and submit a range ending
 * now through the base class.
 */
package com.peltafen.sdriver.history;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.datepicker.CustomDatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import unnamed.R;
import unnamed.BaseDialogFragment;

/**
 * Date-range and trip-type filter.
 */
public class HistoryFilterDialog extends HistoryDateRangeDialogBase implements View.OnClickListener {

    private CustomDatePicker fromDatePicker;
    private CustomDatePicker toDatePicker;

    private TextView typeText;
    /**
     * Holds indexes into typeNames. It is updated on each tick in the type chooser and keeps its
     * contents between openings of the chooser.
     */
    private List<Integer> selectedTypes = new ArrayList<>();
    private String[] typeNames;

    /**
     * fromDate and toDate must not be null, because initViews reads both to set the pickers.
     */
    public static HistoryFilterDialog newInstance(Calendar fromDate, Calendar toDate, unnamed.HistoryFilterDialog.OnFilterChangeListener listener) {
        HistoryFilterDialog fragment = new HistoryFilterDialog();
        Bundle bundle = BaseDialogFragment.argsWithDefaultTheme(
                R.string.history_time_trip, R.layout.dialog_date_history);
        fragment.fromDate = fromDate;
        fragment.toDate = toDate;
        fragment.listener = listener;
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The dialog is styled in OnShowListener because the buttons and the list view only exist once
     * the dialog is shown. On tablets, when styleButtons is set, both buttons get the headline
     * size.
     */
    private void showStyledDialog(AlertDialog.Builder dialogBuilder, boolean styleButtons) {
        final float headlineSize = historyActivity.getResources().getDimension(R.dimen.font_headline);
        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                if (styleButtons && historyActivity.isTablet()) {
                    final AlertDialog alertDialog = (AlertDialog) dialog;
                    alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                            .setTextSize(headlineSize);
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setTextSize(headlineSize);
                }
                ListView listView = ((AlertDialog) dialog).getListView();
                final ListAdapter originalAdapter = listView.getAdapter();
                // A pass-through adapter: every method forwards to the builder's adapter except
                // getView, which changes only how each row looks.
                ListAdapter newAdapter = new ListAdapter() {
                    public boolean areAllItemsEnabled() {
                        return originalAdapter.areAllItemsEnabled();
                    }

                    public boolean isEnabled(int position) {
                        return originalAdapter.isEnabled(position);
                    }

                    public void registerDataSetObserver(DataSetObserver observer) {
                        originalAdapter.registerDataSetObserver(observer);
                    }

                    public void unregisterDataSetObserver(DataSetObserver observer) {
                        originalAdapter.unregisterDataSetObserver(observer);
                    }

                    public int getCount() {
                        return originalAdapter.getCount();
                    }

                    public Object getItem(int position) {
                        return originalAdapter.getItem(position);
                    }

                    public long getItemId(int position) {
                        return originalAdapter.getItemId(position);
                    }

                    public boolean hasStableIds() {
                        return originalAdapter.hasStableIds();
                    }

                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = originalAdapter.getView(position, convertView, parent);
                        // The cast expects every row view to be a TextView. Rows are shown in
                        // capitals, with the headline size on tablets.
                        TextView text = (TextView) view;
                        text.setAllCaps(true);
                        if (historyActivity.isTablet()) {
                            text.setTextSize(headlineSize);
                        }
                        return view;
                    }

                    public int getItemViewType(int position) {
                        return originalAdapter.getItemViewType(position);
                    }

                    public int getViewTypeCount() {
                        return originalAdapter.getViewTypeCount();
                    }

                    public boolean isEmpty() {
                        return originalAdapter.isEmpty();
                    }
                };
                listView.setAdapter(newAdapter);
            }
        });
        dialog.show();
    }

    /**
     * Runs after onViewReady in the base class has set historyActivity, which this method uses to
     * read the type names.
     */
    @Override
    protected void initViews(View rootView) {
        ((ExtendedTextView) rootView.findViewById(R.id.history_search_one_btn)).setOnClickListener(HistoryFilterDialog.this);
        ((ExtendedTextView) rootView.findViewById(R.id.history_search_two_btn)).setOnClickListener(HistoryFilterDialog.this);
        ((ExtendedTextView) rootView.findViewById(R.id.history_search_three_btn)).setOnClickListener(HistoryFilterDialog.this);
        typeNames = historyActivity.getResources().getStringArray(R.array.history_type);
        fromDatePicker = rootView.findViewById(R.id.from_date_picker);
        fromDatePicker.updateDate(fromDate.get(Calendar.YEAR), fromDate.get(Calendar.MONTH),
                fromDate.get(Calendar.DAY_OF_MONTH));
        toDatePicker = rootView.findViewById(R.id.to_date_picker);
        toDatePicker.updateDate(toDate.get(Calendar.YEAR), toDate.get(Calendar.MONTH),
                toDate.get(Calendar.DAY_OF_MONTH));
        typeText = rootView.findViewById(R.id.history_type);
        typeText.setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.history_select_btn)).setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.history_cancel_btn)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.history_select_btn) {
            if (listener != null) {
                // set(year, month, day) keeps each Calendar's time of day. It also changes the
                // objects the caller passed in, so the caller sees the new dates even when
                // validation fails.
                fromDate.set(fromDatePicker.getYear(), fromDatePicker.getMonth(), fromDatePicker.getDayOfMonth());
                toDate.set(toDatePicker.getYear(), toDatePicker.getMonth(), toDatePicker.getDayOfMonth());
                // When validation fails, the method returns before dismiss, so the dialog stays
                // open for correction.
                if (!validateRange()) {
                    return;
                }
                ArrayList<Byte> types = new ArrayList<>();
                for (int i1 : selectedTypes) {
                    // Index 0 in the type list is sent as code 1, index 1 as code 2, and so on.
                    // The order follows selectedTypes, which the chooser's OK button sorts.
                    types.add((byte) (i1 + 1));
                }
                listener.onFilterChanged(fromDate, toDate, types);
            }
            dismiss();
        } else if (i == R.id.history_cancel_btn) {
            dismiss();
        } else if (i == R.id.history_type) {
            AlertDialog.Builder builder = new AlertDialog.Builder(historyActivity);
            boolean[] checkedItems = new boolean[typeNames.length];
            // A null array tells setMultiChoiceItems that no item is checked. Otherwise each
            // stored index is ticked.
            if (selectedTypes.size() == 0) {
                checkedItems = null;
            } else {
                for (int i2 = 0; i2 < selectedTypes.size(); i2++) {
                    checkedItems[selectedTypes.get(i2)] = true;
                }
            }
            builder.setTitle(R.string.history_type_trip)
                    .setMultiChoiceItems(R.array.history_type, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                            // The list changes on each tick, so pressing the chooser's cancel
                            // button does not undo those changes. Integer.valueOf makes remove act
                            // on the value rather than on a position.
                            if (isChecked && !selectedTypes.contains(which)) {
                                selectedTypes.add(which);
                            } else if (selectedTypes.contains(which)) {
                                selectedTypes.remove(Integer.valueOf(which));
                            }
                        }
                    })
                    .setPositiveButton(R.string.history_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ticking every type shows the "all" label instead of a list of names.
                            // The length check keeps an empty type array from matching an empty
                            // selection.
                            if (selectedTypes.size() == typeNames.length && typeNames.length > 0) {
                                typeText.setText(R.string.history_type_trip_all);
                            } else {
                                StringBuilder builder = new StringBuilder();
                                Collections.sort(selectedTypes);
                                for (int i = 0; i < selectedTypes.size(); i++) {
                                    builder.append(typeNames[selectedTypes.get(i)]);
                                    builder.append(" ; ");
                                }
                                String result = builder.toString();
                                if (result != null) {
                                    if (!result.isEmpty()) {
                                        // Names are joined with " ; " and the last two characters
                                        // are cut off. For example, A and B become "A ; B ; " and
                                        // then "A ; B ".
                                        typeText.setText(result.substring(0, result.length() - 2));
                                    } else {
                                        typeText.setText("");
                                    }
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.history_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            // styleButtons is true here, so on tablets the OK and cancel buttons get the headline
            // size.
            showStyledDialog(builder, true);

        } else if (i == R.id.history_search_one_btn) {
            // Shortcuts ignore the pickers and the selected types. They send a range ending now
            // and an empty type list through submitRange.
            searchLastDays(RANGE_TODAY);
        } else if (i == R.id.history_search_two_btn) {
            searchLastDays(RANGE_WEEK);
        } else if (i == R.id.history_search_three_btn) {
            searchLastDays(RANGE_MONTH);
        }
    }
}
