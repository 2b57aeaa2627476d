/*
 * Searches wallet history between two chosen days and shows the records in an expandable list,
 * with one group per day, newest first. The two dates are turned into epoch-second bounds on a
 * shared WalletSearchRequest, which WalletHistoryHandler loads page by page and answers through
 * onResult. A date filter dialog, pull to refresh and load-more all change request.page or the
 * bounds and then reload, and onResult clears the adapter only for page 1. initViews relies on
 * beforeInit having already created the request and the loader.
 */
package com.peltafen.sdriver.wallet;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.loadmore.ExpandedTabView;
import com.peltafen.widget.loadmore.LoadMoreExpandedListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import unnamed.CommonUtils;
import unnamed.CommonUtils2;
import unnamed.DateRange;
import unnamed.HistoryFilterDialog;
import unnamed.R;
import unnamed.RecordStatus;
import unnamed.RecordType;
import unnamed.RequestCallback;
import unnamed.ScoreResult;
import unnamed.SessionPrefs;
import unnamed.ToastUtil;
import unnamed.WalletHistoryHandler;
import unnamed.WalletRecord;
import unnamed.WalletSearchRequest;

public class WalletSearchFragment extends BaseFragment
		implements LoadMoreExpandedListView.LoadMoreListener, BackPressListener,
		HistoryFilterDialog.OnFilterChangeListener, RequestCallback {
	
	private static final int PAGE_SIZE = 15;
	
	private static final String ARG_START_DATE = "start_date";
	
	private static final String ARG_END_DATE = "end_date";
	
	/**
	 * Zeroes the minute, second and millisecond fields of the passed Calendar in place. It then
	 * adds the server time delta to the millisecond time and truncates to whole seconds, so
	 * 1,700,000,000,999 ms becomes 1,700,000,000.
	 */
	private static long startOfDayEpochSeconds(Calendar aday) {
		aday.set(Calendar.MILLISECOND, 0);
		aday.set(Calendar.SECOND, 0);
		aday.set(Calendar.MINUTE, 0);
		
		long timestamp = aday.getTimeInMillis();
		timestamp += SessionPrefs.getServerTimeDelta();		
		
		return timestamp / 1000;
	}
	
	/**
	 * Same steps as startOfDayEpochSeconds except that the time is moved to 23:59:59 of the day,
	 * and the same in-place change to the passed Calendar.
	 */
	private static long endOfDayEpochSeconds(Calendar aday) {
		aday.set(Calendar.MILLISECOND, 0);
		aday.set(Calendar.SECOND, 59);
		aday.set(Calendar.MINUTE, 59);
		aday.set(Calendar.HOUR_OF_DAY, 23);
		
		long timestamp = aday.getTimeInMillis();
		timestamp += SessionPrefs.getServerTimeDelta();		
		
		return timestamp / 1000;
	}
	
	/**
	 * Host activity taken in beforeInit; it is used for strings, toasts, network checks, dialogs
	 * and the user's account data.
	 */
	private WalletActivity walletActivity;
	
	private WalletListAdapter adapter;
	
	protected ExpandedTabView loadMoreView;
	
	private ExtendedTextView fromDateText, toDateText;
	
	private WalletHistoryHandler loader;
	
	/**
	 * The single request object shared by every load path: page number plus the start and end
	 * bounds in epoch seconds.
	 */
	private WalletSearchRequest request;
	
	/**
	 * True when the last successful page came back full; canLoadMore only fetches further pages
	 * while this holds.
	 */
	private boolean hasMore;
	
	/**
	 * Set by newInstance, or read back from the arguments after recreation, then replaced by each
	 * filter change.
	 */
	private Calendar startDate;
	
	private Calendar endDate;
	
	/**
	 * A full-screen alert is used only when nothing is shown yet and the first page failed;
	 * otherwise a toast keeps any loaded rows visible.
	 */
	private void showLoadError() {
		if(adapter.isEmpty() && request.page == 1) {	
			loadMoreView.showAlert(R.string.error_alert);
		} else {
			ToastUtil.showToastNoBackground(walletActivity, R.string.error_alert);
		}
	}
	
	/**
	 * The dates are kept in fields and also in the arguments Bundle, from which beforeInit reads
	 * them back when the system recreates the fragment.
	 */
	public static WalletSearchFragment newInstance(Calendar starDate,
			Calendar endDate) {
		WalletSearchFragment fragment = new WalletSearchFragment();
		Bundle args = createArgsWithController(R.string.wallet_search_label,
				R.layout.wallet_search_fragment);
		fragment.startDate = starDate;
		fragment.endDate = endDate;
		args.putSerializable(ARG_START_DATE, starDate);
		args.putSerializable(ARG_END_DATE, endDate);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	/**
	 * The handler was built with this fragment as its callback, so the result arrives in onResult.
	 */
	private void loadData() {
		loader.load(request);
	}
		
	private void setDateRange(Calendar startDate, Calendar endDate) {
		this.startDate = startDate;
		fromDateText.setText(walletActivity.getString(R.string.history_from_date,
				CommonUtils2.formatDateDmy(startDate.getTimeInMillis())));

		this.endDate = endDate;
		toDateText.setText(walletActivity.getString(R.string.history_to_date,
				CommonUtils2.formatDateDmy(endDate.getTimeInMillis())));
		
		// These calls change the stored Calendars in place, after the labels have already been
		// formatted from their unchanged values.
		request.startTime = startOfDayEpochSeconds(this.startDate);
		request.endTime = endOfDayEpochSeconds(this.endDate);
	
		// Page 1 makes onResult clear the adapter before adding the new rows.
		request.page = 1;
		loadMoreView.showProgress();
		loadData();
	}

	/**
	 * Only the dates are applied; the type filters passed by the dialog are ignored here.
	 */
	@Override
	public void onFilterChanged(Calendar startTime, Calendar endTime,
			List<Byte> typeFilters) {
		setDateRange(startTime, endTime);	
	}

	@Override
	protected void initViews(View rootView) {
		//<editor-fold defaultstate="collapsed" desc="Initialize views">
		loadMoreView = rootView.findViewById(
				R.id.WalletSearch_loadmore_listview);
		// The list asks canLoadMore for the next page when the user scrolls near its end.
		loadMoreView.listView.setLoadMoreListener(this);
		loadMoreView.listView.setDividerHeight(0);
	
		// The threshold matches the page size that onResult uses to decide hasMore.
		loadMoreView.listView.setThreshold(PAGE_SIZE);
		
		// Refresh resets to page 1 so that a successful answer replaces the whole list instead of
		// appending to it.
		loadMoreView.setOnRefreshListener(() -> {
			loadMoreView.refreshLayout.setRefreshing(true);
			request.page = 1;
			loadData();
		});
		
		adapter = new WalletListAdapter(walletActivity);
		loadMoreView.listView.setAdapter(adapter);

		// Each opening gets a fresh DateRange built from the dates currently in use.
		rootView.findViewById(R.id.WalletSearch_choose_date_layout)
				.setOnClickListener(view ->
						walletActivity.showDialogFragment(DateFilterFragment.newInstance(
								new DateRange(startDate, endDate), WalletSearchFragment.this)));
		
		fromDateText = rootView
				.findViewById(R.id.WalletSearch_history_from_date);
		toDateText = rootView
				.findViewById(R.id.WalletSearch_history_to_date);
		
		// The bounds are set here too, so the request holds valid values on the offline path,
		// where a pull to refresh can still start a load.
		request.page = 1;
		request.startTime = startOfDayEpochSeconds(startDate);
		request.endTime = endOfDayEpochSeconds(endDate);		
		if (walletActivity.isNetworkConnected()) {
			hasMore = true;
			setDateRange(startDate, endDate);
			loadMoreView.showProgress();
		} else {
			loadMoreView.showAlert(R.string.confirm_not_network);
		}
		//</editor-fold>
	}

	@Override
	public void beforeInit(View rootView) {
		super.beforeInit(rootView);
		
		// The cast requires the host to be a WalletActivity.
		walletActivity = (WalletActivity) getActivity();
		walletActivity.registerFragment(this);
		// After recreation the fields are null, so the dates come back from the Bundle written by
		// newInstance.
		if (startDate == null) startDate = (Calendar) getArguments().getSerializable(ARG_START_DATE);
		if (endDate == null) endDate = (Calendar) getArguments().getSerializable(ARG_END_DATE);
		loader = new WalletHistoryHandler(this);
		request = new WalletSearchRequest(walletActivity.user.profile.accountId,
				walletActivity.user.vehicleInfo);
	}
	
	/**
	 * Keeps a flat list of every loaded record, plus two SparseArrays keyed by group index 0..n-1:
	 * one holds each day's start in epoch seconds and the other that day's records.
	 */
	private class WalletListAdapter extends BaseExpandableListAdapter {			
		private class ViewHolder {
			private ExtendedTextView dayTime;
			private ExtendedTextView type, status;
			private View statusLayout;
			private ExtendedTextView code, 
					surplusMoney,
					code2,
					money,
					note;
			private View codeLayout, surplusMoneyLayout;
		}
		
		private LayoutInflater inflater;
		private WalletActivity activity;		
		private List<WalletRecord> items;
		/**
		 * Read once when the adapter is built. Record times are server epoch seconds, and
		 * subtracting this delta gives device-clock milliseconds, the reverse of the addition in
		 * startOfDayEpochSeconds.
		 */
		private long timeOffset;
		
		private WalletListAdapter(WalletActivity aActivity) {
			activity = aActivity;
			inflater = activity.getLayoutInflater();
			items = new ArrayList<>();			
			timeOffset = SessionPrefs.getServerTimeDelta();			
		}	
		
		/**
		 * Sorts the passed list in place, newest first. The same offset is taken from both sides,
		 * so it never changes the order, and records with equal times keep their order because
		 * Collections.sort is stable.
		 */
		private void sortByTime(List<WalletRecord> aitems) {
			Collections.sort(aitems, (WalletRecord arg0, WalletRecord arg1) -> {
				long t1 = arg0.time * 1000L - timeOffset,
						t2 = arg1.time * 1000L - timeOffset;
				if(t1 > t2) return -1;
				if(t1 < t2) return 1;
				return 0;
			});						
		}
		
		// Records grouped by day
		private SparseArray<Long> dayKeys = new SparseArray<>();
		private SparseArray<List<WalletRecord>> itemsByDay = new SparseArray<>();
		private DateFormat dayFormat, monthFormat, timeFormat;
		{
			dayFormat = new SimpleDateFormat("dd", Locale.getDefault());
			monthFormat = new SimpleDateFormat("M", Locale.getDefault());
			timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		}
		
		/**
		 * Each page is sorted on its own and then appended. Grouping resumes from the last
		 * existing group, so records on that group's day join it. For example, if the last group
		 * is 2 for day D, a page with times on D, D and D-1 adds two records to group 2 and opens
		 * group 3. On the first call dayKey starts at -1 and prevDay at 0, so the first record
		 * opens group 0.
		 */
		public void groupByDay(List<WalletRecord> aitems) {
			sortByTime(aitems);
			items.addAll(aitems);
			
			int dayKey = dayKeys.size() - 1;
			long prevDay = dayKey >= 0 ? dayKeys.valueAt(dayKey) : 0;
			for(WalletRecord item : aitems) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(item.time * 1000L - timeOffset);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				long timestamp = Math.abs(calendar.getTimeInMillis() / 1000);
				
				if (prevDay != timestamp) {
					dayKey++;
				}
				
				// The day key and prevDay are updated only when a new group index is first used.
				if (dayKeys.get(dayKey) == null) {
					dayKeys.put(dayKey, timestamp);
					prevDay = timestamp;
				}
				
				if (itemsByDay.get(dayKey) == null) {
					itemsByDay.put(dayKey, new ArrayList<>());
				}
				
				itemsByDay.get(dayKey).add(item);
			}
		}
		
		/**
		 * Emptying all three collections makes the next groupByDay start again at group 0.
		 */
		public void clear() {
			dayKeys.clear();
			itemsByDay.clear();
			items.clear();
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			// Group keys run from 0 in order, so valueAt(groupPosition) finds the records of that
			// group.
			if (itemsByDay.valueAt(groupPosition) == null) return null;
			return itemsByDay.valueAt(groupPosition)
					.get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder = null;		
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.wallet_money_item, parent, false);
				holder = new ViewHolder();
				holder.dayTime = convertView
						.findViewById(R.id.WalletItem_day_time);
				holder.type = convertView
						.findViewById(R.id.WalletItem_type);
				holder.statusLayout = convertView
						.findViewById(R.id.WalletItem_status_layout);
				holder.status = convertView
						.findViewById(R.id.WalletItem_status);
				holder.code = convertView
						.findViewById(R.id.WalletItem_code);
				holder.codeLayout = convertView
						.findViewById(R.id.WalletItem_code_layout);
				holder.money = convertView
						.findViewById(R.id.WalletItem_money);
				holder.code2 = convertView
						.findViewById(R.id.WalletItem_code_2);
				holder.surplusMoney = convertView
						.findViewById(R.id.WalletItem_surplus_money);
				holder.surplusMoneyLayout = convertView
						.findViewById(R.id.WalletItem_surplus_money_layout);
				holder.note = convertView
						.findViewById(R.id.WalletItem_note);					
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}	
			// Every row also gets an empty click handler.
			convertView.setOnClickListener((view) -> {});
			
			WalletRecord item = (WalletRecord) getChild(groupPosition, childPosition);
			
			// Produces text such as "05 TH3 | 14:07:09": two-digit day, unpadded month, then
			// 24-hour time.
			long ts = item.time * 1000L - timeOffset;
			String dayTime = dayFormat.format(ts) + " TH" +
					monthFormat.format(ts) + " | " + 
					timeFormat.format(ts);
			holder.dayTime.setText(dayTime);
			
			// Rows are recycled, so each visibility and background used below is set again on
			// every bind.
			holder.codeLayout.setVisibility(View.VISIBLE);
			holder.code.setText(activity.user.vehicleInfo + "-" + item.code);			
			
			RecordType type = item.getType();
			holder.type.setText(item.typeName);
			holder.type.setBackgroundResource(type.backgroundRes);
			
			// The minus sign is added only to nonzero MINUS amounts, so a zero amount never shows
			// as "-0".
			String money = CommonUtils2.formatNumber(item.amount);
			if(item.amount != 0 &&
					type == RecordType.MINUS) {
				money = CommonUtils.concat("-", money);
			}
			holder.money.setText(money);
			
			holder.note.setText(item.note);
			
			holder.surplusMoney.setText(CommonUtils2.formatNumber(Double.valueOf(item.surplusMoney)));
			
			RecordStatus status = item.getStatus();
			// Any status other than CONFIRM shows its status text, hides the balance and uses a
			// gray background; confirmed rows do the opposite.
			if (status != RecordStatus.CONFIRM) {
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.status.setText(item.statusText);
				
				holder.surplusMoneyLayout.setVisibility(View.GONE);
				convertView.setBackgroundResource(R.color.gray_sub);
			} else {
				holder.statusLayout.setVisibility(View.GONE);
				holder.surplusMoneyLayout.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.color.white_full);
			}
			
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return itemsByDay == null || itemsByDay
					.valueAt(groupPosition) == null ? 0 :
						itemsByDay.valueAt(groupPosition).size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return dayKeys.valueAt(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return dayKeys == null ? 0 : dayKeys.size();
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.expanded_list_group, null);
			}

			if (getGroup(groupPosition) == null)
				return convertView;
			
			convertView.findViewById(R.id.expand_list_group_layout_header)
					.setBackgroundResource(R.color.gray_dark_sub);

			// The group key is a day start in epoch seconds, so it is scaled to milliseconds for
			// formatting.
			String groupTitle = CommonUtils2.formatDateDmy((Long) getGroup(groupPosition) * 1000L);

			TextView tv = convertView.findViewById(R.id.group_title);
			tv.setTextColor(ContextCompat.getColor(activity,
					R.color.white_full));
			tv.setTypeface(null, Typeface.BOLD);
			tv.setText(groupTitle);

			// Each group is expanded as it is drawn and the group indicator is removed, so every
			// day always shows open.
			ExpandableListView mExpandableListView = (LoadMoreExpandedListView) parent;
			mExpandableListView.setGroupIndicator(null);
			mExpandableListView.expandGroup(groupPosition);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
		/**
		 * Checks the flat record list, which showLoadError uses to decide between an alert and a
		 * toast.
		 */
		@Override
		public boolean isEmpty() {
			return items == null || 
					items.isEmpty();					
		}
	}

	/**
	 * Moves to the next page before loading. The return value tells the list whether a load
	 * started, and onResult steps the page back if that load fails.
	 */
	@Override
	public boolean canLoadMore() {		
		if(hasMore) {
			request.page++;
			loadData();			
		}
		return hasMore;
	}

	@Override
	public void onBackPressed() {
		walletActivity.replaceFragment(WalletMoneyFragment.newInstance());
	}

	@Override
	public <T> void onResult(int actionId, T result) {
		// Both spinners stop whatever the outcome.
		loadMoreView.listView.finishLoadMore();
		loadMoreView.refreshLayout.setRefreshing(false);
		// action id 1 marks a failed request
		if (actionId != 1 && result != null) {
			ScoreResult aresult = (ScoreResult) result;
			// A full page means more may follow. If exactly 15 records are left, hasMore stays
			// true, the next page comes back empty, hasMore turns false, and no alert is shown
			// because that page is above 1.
			hasMore = aresult.items != null &&
					aresult.items.size() >= PAGE_SIZE;
			
			// The clear happens only after a successful page-1 answer, so a failed refresh keeps
			// the old rows.
			if(request.page == 1) adapter.clear();

			if ((aresult.items != null) && (aresult.items.size() != 0)) {
				adapter.groupByDay(aresult.items);
				loadMoreView.showExpandableAdapter(adapter);
			} else {
				if (request.page == 1) {
					loadMoreView.showAlert(R.string.wallet_empty_alert);
				}
			}
			
		} else {
			showLoadError();
			// Stepping back lets the next load-more retry the same page, and page 1 is never
			// lowered.
			if (request.page > 1) request.page--;
		}		
	}
}
