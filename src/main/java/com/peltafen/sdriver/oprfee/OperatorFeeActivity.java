package com.peltafen.sdriver.oprfee;

import android.os.Bundle;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import com.peltafen.base.base.NavigationBackActivity;
import com.peltafen.widget.loadmore.ExtendedTabView;
import com.peltafen.widget.loadmore.LoadMoreListView;

import java.util.ArrayList;

import unnamed.ResponseCallback;
import unnamed.LogHelper;
import unnamed.OperatorFee;
import unnamed.OperatorFeeApi;
import unnamed.R;
import unnamed.StatusTable;
import unnamed.User;

/**
 * Activity tra cứu phí Operator
 */
public class OperatorFeeActivity extends NavigationBackActivity implements
	LoadMoreListView.LoadMoreListener {

	protected ExtendedTabView tabView;

	protected User session;

	// Số bản ghi trong 1 trang
	private final static int PAGE_SIZE = 12;

	/**
	 * Starts false, so paging stays off when offline or after a page with fewer than PAGE_SIZE
	 * items; canLoadMore only moves to the next page while this is true.
	 */
	private boolean hasMore; // Còn kq
	private OperatorFeeApi.Request pageRequest;

	// Danh sách các trạng thái thanh toán
	public static SparseArray<Pair<Integer, Integer>> getPaymentTypeResources() {
		// A new map is built on each call. Keys are payment type codes; first is the label string
		// and second is the icon glyph string.
		SparseArray<Pair<Integer, Integer>> typeIdsMap = new SparseArray<Pair<Integer, Integer>>() {{
			// Tiền mặt
			put(0, new Pair<Integer, Integer>(R.string.operator_fee_money, R.string.fa_money_bill_solid));
			// QR pay
			put(1, new Pair<Integer, Integer>(R.string.operator_fee_qrpay, R.string.fa_qrcode_solid));
		}};
		return typeIdsMap;
	}

	private OperatorFeeAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hide shadow toolbar
		shadowToolbar.setVisibility(View.GONE);

		session = StatusTable.loadUser(this);

		// Thêm view chính vào giữa
		FrameLayout.inflate(this, R.layout.operator_fee_activity,
				fragmentContainer);

		// Tạo request
		pageRequest = new OperatorFeeApi.Request(session.profile.id, session.language);
		// The same PAGE_SIZE also sets the list threshold and decides hasMore, so all three must
		// stay in step.
		pageRequest.pageSize = PAGE_SIZE;
		setupViews();
	}

	public void setupViews() {
		// Listview extended
		tabView = findViewById(R.id.operator_fee_loadmore);
		tabView.listView.setLoadMoreListener(this);
		tabView.listView.setDividerHeight(0);
		tabView.listView.setThreshold(PAGE_SIZE);
		// Reuses pageRequest, starting again from the first page.
		tabView.setOnRefreshListener(() -> {
			// Biểu thị có refresh
			tabView.refreshLayout.setRefreshing(true);
			pageRequest.page = 1;
			loadFees();
		});

		adapter = new OperatorFeeAdapter(this, new ArrayList<OperatorFee>());
		tabView.setAdapter(adapter);
		// When offline, hasMore and page are left untouched, yet the load below still runs.
		if (isNetworkConnected()) {
			hasMore = true;
			pageRequest.page = 1;
		} else {
			tabView.showAlert(R.string.confirm_not_network);
		}
		
		resetAndLoad();
	}

	// Reset lại và load lại từ đầu, có progressBar
	private void resetAndLoad() {
		tabView.showProgress();
		loadFees();
	}

	private void loadFees() {
		FeeLoadCallback loadCallback = new FeeLoadCallback();
		new OperatorFeeApi(loadCallback).execute(pageRequest);
	}

	private class FeeLoadCallback implements ResponseCallback<OperatorFeeApi.Response> {

		@Override
		public void onStart(int requestId) {
			// Ẩn progress và refresh
			tabView.listView.finishLoadMore();
			tabView.refreshLayout.setRefreshing(false);
		}

		@Override
		public void onSuccess(int requestId, OperatorFeeApi.Response result) {
			// Số phí trong kq nhỏ hơn pagesize --> không còn
			hasMore = result.items != null
					&& result.items.size() >= PAGE_SIZE;
			LogHelper.logValue(result);
			// Nếu trang đầu thì reset kết quả cũ
			if (pageRequest.page == 1) {
				adapter.clearItems();
			}

			// An empty later page keeps the rows already loaded and shows no alert.
			if (result.items == null || result.items.size() == 0) {
				if (pageRequest.page == 1) {
					tabView.showAlert(R.string.operator_fee_empty_alert);
				}
				return;
			}
			// Add phí vào adapter
			adapter.addItems(result.items);
			tabView.showList();
		}

		@Override
		public void onError(int requestId, Throwable errorModel) {
			tabView.showAlert(R.string.error_alert);
		}

	}

	@Override
	public boolean canLoadMore() {
		// Còn trang sau
		if (hasMore) {
			// The page is raised before the request because onSuccess reads pageRequest.page to
			// decide whether to clear. It must match the page that was sent.
			pageRequest.page++;
			loadFees();
		}
		return hasMore;
	}

	public User getSession() {
		return session;
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
