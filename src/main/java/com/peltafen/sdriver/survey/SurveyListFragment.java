/*
 * Lists the surveys for the survey code and branch held in surveyActivity.surveyData and opens the
 * chosen one. initViews reuses a result cached as an activity extra under this class's simple
 * name, or else fetches through SurveyListRequest with this fragment as the callback;
 * swipe-to-refresh fetches again. onResult caches each non-empty result and shows it sorted.
 * Tapping a row writes its id, title and completed flag into the shared surveyData before
 * SurveyDetailFragment, which reads them, replaces this fragment.
 */
package com.peltafen.sdriver.survey;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.loadmore.ExtendedTabView;

import java.util.Collections;

import unnamed.R;
import unnamed.RequestCallback;
import unnamed.SurveyItem;
import unnamed.SurveyListRequest;

public class SurveyListFragment extends BaseFragment implements AdapterView.OnItemClickListener, RequestCallback, BackPressListener {
	private SurveyActivity surveyActivity;
	
	protected ExtendedTabView tabView;
	protected SurveyListRequest.ListParams listRequest;
	
	public SurveyListFragment() {		
	}
	
	/**
	 * The arguments carry only the title and layout; survey data comes from SurveyActivity.
	 */
	public static SurveyListFragment newInstance() {
		SurveyListFragment support = new SurveyListFragment();
		Bundle args = BaseFragment.createArgsWithController(
				R.string.survey, 
				R.layout.survey_support_fragment);
		support.setArguments(args);
		return support;
	}

	/**
	 * Khởi tạo danh sách hỗ trợ
	 */
	@Override
	@SuppressWarnings("unchecked")
    public void initViews(View view)
	{
		tabView = view.findViewById(R.id.SurveyFragment_loadmore);
		tabView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				tabView.refreshLayout.setRefreshing(true);
				loadList();
			}
		});
		tabView.listView.setOnItemClickListener(this);
		// When a cached list exists, no request is made, so returning from the detail screen shows
		// the same list unless the extras were cleared.
		Object extra = surveyActivity.getExtra(SurveyListFragment.class.getSimpleName());
		
		if(extra == null) {
			// With no connection, no request is made and an alert is shown instead.
			if(surveyActivity.isNetworkConnected()) {
				tabView.showProgress();
				loadList();
			} else {
				tabView.showAlert(R.string.confirm_not_network);
			}
		}
		else {
			showList(extra);
		}
	}

	private void loadList()
	{
		SurveyListRequest request = new SurveyListRequest(this);
		request.execute(request.new ListParams(surveyActivity.surveyData.surveyCode, 
				surveyActivity.surveyData.branchId));
	}
	
	@Override
	public void beforeInit(View view)
	{
		super.beforeInit(view);
		// Set here because initViews, loadList and every callback read surveyActivity;
		// setupBackNavigation brings back the navigation that the detail fragment hides.
		surveyActivity = (SurveyActivity)getActivity();
		surveyActivity.setupBackNavigation();
	}
	
	@Override
	public void onBackPressed() {
		// Back from the list drops the cache and closes the activity.
		surveyActivity.clearExtras();
		surveyActivity.finish();
	}
	
	public void showList(final Object result) {		
		// sort collection
		SurveyListRequest.SurveyListResult ret = (SurveyListRequest.SurveyListResult) result;
		// Sorts in place by SurveyItem's natural order, so the cached result becomes sorted as
		// well.
		Collections.sort(ret.items);

		// set adapter
		SurveyItemAdapter adapter = new SurveyItemAdapter(surveyActivity, ret.items);
		tabView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SurveyItem item = (SurveyItem)parent.getItemAtPosition(position);
		SurveyDataModel data = surveyActivity.surveyData;
		// surveyData is shared with the activity and the detail fragment, so these writes are how
		// the chosen survey reaches the detail screen.
		data.surveyId = item.surveyId;
		data.title = item.title;
		data.completed = item.completed;
		surveyActivity.replaceFragment(SurveyDetailFragment.newInstance());
	}

	@Override
	public <T> void onResult(int context, T aResult) {
		surveyActivity.dismissAllDialogs();
		// Stops the refresh spinner after both the first load and a swipe.
		tabView.refreshLayout.setRefreshing(false);
		// Null means the request failed; an empty list shows the not-exist alert and is not
		// cached.
		if(aResult == null) {
			tabView.showAlert(R.string.support_use_not_network);
		}
		else {
			SurveyListRequest.SurveyListResult ret = (SurveyListRequest.SurveyListResult) aResult;
			if(ret.items == null || ret.items.isEmpty())
				tabView.showAlert(R.string.survey_not_exist);
			else {
				surveyActivity.putExtra(SurveyListFragment.class.getSimpleName(), ret);
				showList(ret);
				tabView.listView.finishLoadMore();
			}
		}
	}
}
