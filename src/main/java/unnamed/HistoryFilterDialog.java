/*
 * Dialog that picks a history date range, either from a preset list or from a date-range picker.
 * It edits a private copy of the caller's DateRange. Presets and valid picker ranges both go
 * through applyFilter, which closes the dialog and hands the range to the listener. initViews
 * relies on activity32, which is set in onViewReady, so onViewReady must run first.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.peltafen.base.base.BaseActivity;
import com.peltafen.widget.datepicker.material.DatePickerDialogExtend;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Bộ lọc tìm kiếm
 */
public class HistoryFilterDialog extends BaseDialogFragment implements AdapterView.OnItemClickListener, View.OnClickListener, DatePickerDialogExtend.OnDateRangeSetListener {

  /**
   * Working copy that the picker and preset clicks write into. It is only handed on through
   * applyFilter.
   */
  protected DateRange filter;

  public static final int WEEK_DAYS = 7;
  public static final int THIRTY_DAYS = 30;

  /**
   * Callback được thực thi khi filter thay đổi
   */
  public interface OnFilterChangeListener {
    void onFilterChanged(Calendar fromDate, Calendar toDate, List<Byte> selectedDriverIds);
  }

  protected OnFilterChangeListener listener;

  protected ListView listView;
  protected TextView fromDateText;
  protected TextView toDateText;
  protected BaseActivity activity32;

  /**
   * The driver-id list is always a new empty list. The Calendar objects passed are the ones held
   * by filter.
   */
  private void applyFilter() {
    activity32.dismissLastDialogFragment();
    // gọi callback để lọc dữ liệu
    listener.onFilterChanged(filter.fromDate, filter.toDate, new ArrayList<>());
  }

  public static HistoryFilterDialog newInstance(DateRange filter, OnFilterChangeListener listener) {
    HistoryFilterDialog fragment = new HistoryFilterDialog();
    Bundle args = argsWithDefaultTheme(R.string.history_filter_title, R.layout.history_filter_layout);
    // copy filter để tránh thay đổi bộ lọc không lưu.
    try {
      // If cloning is refused, the dialog shares the caller's DateRange, and later edits change
      // the caller's object directly.
      fragment.filter = (DateRange) filter.clone();
    } catch (CloneNotSupportedException e) {
      fragment.filter = filter;
    }
    fragment.listener = listener;
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onDateRangeSet(DatePickerDialogExtend datePickerDialog, Calendar from, Calendar to) {
    // Each check shows a toast and returns without touching filter or the labels, so a refused
    // pick leaves the previous range in place.
    long fromMillis = from.getTimeInMillis();
    long toMillis = to.getTimeInMillis();
    long now = Calendar.getInstance().getTimeInMillis();
    // kiểm tra thời gian hiện tại
    if (fromMillis > now || toMillis > now) {
      ToastUtil.showToastNoBackground(activity32, "Thời gian không được vượt quá thời gian hiện tại");
      return;
    }
    // kiểm tra thứ tự thời gian bắt đầu và kết thúc
    if (toMillis < fromMillis) {
      ToastUtil.showToastNoBackground(activity32, "Thời gian kết thúc phải lớn hơn thời gian bắt đầu");
      return;
    }

    // chỉ chọn khoảng thời gian con nhiều nhất là 31 ngày (31*24*60*60*1000)=2678400000
    if (toMillis - fromMillis > 2678400000L) {
      ToastUtil.showToastNoBackground(activity32, "Thời gian tìm kiếm không được vượt quá 31 ngày");
      return;
    }

    filter.fromDate = from;
    // hiển thị thời gian bắt đầu được chọn lên label
    fromDateText.setText(CommonUtils2.formatDateDmy(from.getTimeInMillis()));
    filter.toDate = to;
    // hiển thị thời gian kết thúc được chọn lên label
    toDateText.setText(CommonUtils2.formatDateDmy(to.getTimeInMillis()));

    // A valid pick applies at once and closes the dialog, without waiting for the OK button.
    applyFilter();
  }

  @Override
  public void onViewReady(View view) {
    activity32 = (BaseActivity) getActivity();
  }

  @Override
  public void initViews(View rootView) {
    // khởi tạo view
    listView = rootView.findViewById(R.id.history_filter_listview);
    listView.setOnItemClickListener(this);
    // tạo các lựa chọn tìm kiếm
    listView.setAdapter(new HistoryFilterAdapter(activity32, getFilterItems()));
    // load dữ liệu lên các view
    fromDateText = rootView.findViewById(R.id.history_filter_from_date);
    // filter and both of its Calendars must be non-null here, which holds when the dialog is built
    // through newInstance.
    fromDateText.setText(CommonUtils2.formatDateDmy(filter.fromDate.getTimeInMillis()));
    toDateText = rootView.findViewById(R.id.history_filter_to_date);
    toDateText.setText(CommonUtils2.formatDateDmy(filter.toDate.getTimeInMillis()));
    // khởi tạo sự kiện click
    rootView.findViewById(R.id.history_filter_from_date_layout).setOnClickListener(this);
    rootView.findViewById(R.id.history_filter_to_date_layout).setOnClickListener(this);

    rootView.findViewById(R.id.FilterDialogFragment_ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        applyFilter();
      }
    });

  }

  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.history_filter_from_date_layout || id == R.id.history_filter_to_date_layout) {
      // mở date picker
      boolean isSelectEndDate = id == R.id.history_filter_to_date_layout;
      // Both rows open the same picker with the current range. The last argument is 1 when the
      // to-date row was tapped and 0 for the from-date row.
      DatePickerDialogExtend dpd = DatePickerDialogExtend.newInstance(activity32, this, filter.fromDate, filter.toDate, true, isSelectEndDate ? 1 : 0);
      dpd.show(activity32.getFragmentManager(), "DATE_MATERIAL_PICKER");
    }
  }

  /**
   * Xử lý sự kiện chọn một bộ lọc có sẵn
   */
  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    // Copies the preset's Calendar objects into the working copy rather than replacing filter, so
    // its title and period stay as they were.
    DateRange item = (DateRange) adapterView.getItemAtPosition(i);

    filter.fromDate = item.fromDate;
    filter.toDate = item.toDate;

    applyFilter();
  }

  /**
   * Danh sách các mục trong bộ lọc
   */
  public List<DateRange> getFilterItems() {
    // Builds four presets in this order: today, last 7 days, this month and last 30 days. They are
    // rebuilt on each call, and every toDate is the current moment. For today, both ends come from
    // the current instant.
    List<DateRange> filterItems = new ArrayList<>();

    DateRange onDayItem = new DateRange();
    onDayItem.period = StatsPeriod.TODAY;
    onDayItem.title = getString(R.string.history_filter_item_in_day);
    onDayItem.fromDate = Calendar.getInstance();
    onDayItem.toDate = Calendar.getInstance();

    filterItems.add(onDayItem);

    DateRange onWeekItem = new DateRange();
    onWeekItem.period = StatsPeriod.WEEK;
    onWeekItem.title = getString(R.string.history_filter_item_in_week);
    Calendar fromDate = Calendar.getInstance();
    // The Calendar from getInstance is lenient, so a negative day carries into the previous year.
    // For example, day 3 minus 7 gives -4, which becomes late December of the year before.
    fromDate.set(Calendar.DAY_OF_YEAR, fromDate.get(Calendar.DAY_OF_YEAR) - WEEK_DAYS);
    onWeekItem.fromDate = fromDate;
    onWeekItem.toDate = Calendar.getInstance();

    filterItems.add(onWeekItem);

    DateRange onMonthItem = new DateRange();
    onMonthItem.period = StatsPeriod.ON_MONTH;
    onMonthItem.fromDate = CommonUtils2.firstDayOfMonth(Calendar.getInstance());
    onMonthItem.toDate = Calendar.getInstance();
    // Calendar.MONTH counts from zero, so +1 gives the month number shown. For example, 0 is shown
    // as 1.
    onMonthItem.title = getString(R.string.history_filter_item_in_month, onMonthItem.toDate.get(Calendar.MONTH) + 1, onMonthItem.toDate.get(Calendar.YEAR));

    filterItems.add(onMonthItem);

    DateRange onDays = new DateRange();
    onDays.period = StatsPeriod.ON_30_DAY;
    Calendar onDaysFromDate = Calendar.getInstance();
    // Uses the same day-of-year subtraction as the week preset, with the same carry into the
    // previous year.
    onDaysFromDate.set(Calendar.DAY_OF_YEAR, onDaysFromDate.get(Calendar.DAY_OF_YEAR) - THIRTY_DAYS);
    onDays.fromDate = onDaysFromDate;
    onDays.toDate = Calendar.getInstance();
    onDays.title = getString(R.string.history_filter_item_in_30_day);

    filterItems.add(onDays);

    return filterItems;
  }
}
