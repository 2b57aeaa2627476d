/*
 * Builds a history filter dialog with the default theme, the date chooser title and layout, its
 * own copy of the given date range, and the listener that receives the chosen filter.
 */
package com.peltafen.sdriver.wallet;

import android.os.Bundle;

import unnamed.BaseDialogFragment;
import unnamed.DateRange;
import unnamed.HistoryFilterDialog;
import unnamed.R;

public class DateFilterFragment extends HistoryFilterDialog {
	public static DateFilterFragment newInstance(
			DateRange filter,
			HistoryFilterDialog.OnFilterChangeListener listener) {
		DateFilterFragment frag = new DateFilterFragment();
		Bundle args = BaseDialogFragment.argsWithDefaultTheme(
				R.string.wallet_choose_date_label,
				R.layout.history_filter_layout);
		try {
			frag.filter = (DateRange) filter.clone();
		} catch (CloneNotSupportedException ex) {	
			// When cloning is refused, the dialog keeps the caller's own range object instead of a
			// copy.
			frag.filter = filter;
		}
		frag.listener = listener;
		frag.setArguments(args);
		return frag;
	}
}
