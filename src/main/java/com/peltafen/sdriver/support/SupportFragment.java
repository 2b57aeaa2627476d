/*
 * Root support screen with a feedback entry, a survey entry and a list of help items. The list
 * comes from activity.surveyResult when cached, otherwise from a HelperRequest whose reply reaches
 * onResult, is cached on the activity and is drawn by showSupportList. Offline or failed loads
 * turn the header into a tap-to-retry error. The survey entry loads a SurveyData through
 * SurveyLoader, and SurveyLoadCallback either opens SurveyFragment, with the data left as the
 * activity payload, or reports that no survey exists. Feedback opens FeedbackFragment, and a list
 * item opens NewsDetailFragment as a dialog.
 */
package com.peltafen.sdriver.support;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;

import java.util.List;

import unnamed.R;
import unnamed.DialogBuilder;
import unnamed.HelperRequest;
import unnamed.LoadingDialog;
import unnamed.RequestCallback;
import unnamed.SurveyData;
import unnamed.SurveyLoader;
import unnamed.SurveyQuery;
import unnamed.ToastUtil;

public class SupportFragment extends BaseFragment
        implements AdapterView.OnItemClickListener,
        View.OnClickListener,
        RequestCallback,
        BackPressListener {
    private SupportActivity activity;
    private HelperRequest supportLoader;
    private ListView supportList;
    private TextView headerText;
    private View surveyLayout;
    /**
     * Kept so a retry from showError resends the same request object.
     */
    private HelperRequest.HelperInfo pendingRequest;
    private long requestId = 0;
    /**
     * Built on each survey tap and reused by the retry in SurveyLoadCallback.
     */
    private SurveyQuery surveyQuery;
    private SurveyData surveyData;

    /**
     * Offline taps stop here after the notification; otherwise the loader runs while a loading
     * dialog shows, and SurveyLoadCallback closes it.
     */
    private void requestSurvey() {
        if (!activity.checkNetworkOrNotify()) {
            return;
        }
        SurveyLoader loader = new SurveyLoader(new SurveyLoadCallback());
        loader.execute(surveyQuery);
        activity.showAppDialog(new LoadingDialog(activity, R.string.survey_load_wait));
    }

    public class SurveyLoadCallback implements RequestCallback {
        @Override
        public <T> void onResult(int requestId, T data) {

            // Closes the loading dialog before handling any outcome.
            activity.dismissAllDialogs();

            // A null reply brings up a dialog whose positive button retries with the same
            // surveyQuery.
            if (data == null) {
                DialogBuilder.Builder builder = new DialogBuilder.Builder();
                builder.setMessage(R.string.survey_get_error).setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestSurvey();
                    }
                }).show(activity);
                return;
            }

            // Stored as the activity payload before switching, because SurveyFragment reads its
            // questions from there.
            activity.setPayload(data);
            surveyData = (SurveyData) data;

            // An inactive survey or one with no questions hides the survey entry and shows a toast
            // instead of opening the form.
            if (!surveyData.active || surveyData.questions == null || surveyData.questions.size() == 0) {
                surveyLayout.setVisibility(View.GONE);
                ToastUtil.showToastNoBackground(activity, R.string.survey_not_exist);
                return;
            }
            SurveyFragment frag = SurveyFragment.newInstance();
            activity.replaceFragment(frag);
        }
    }

    public static SupportFragment newInstance() {
        SupportFragment frg = new SupportFragment();
        Bundle args = BaseFragment.createArgsWithController(R.string.support,
                R.layout.support_fragment);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void initViews(View v) {
        v.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_medium));
        v.findViewById(R.id.layout_feedback).setOnClickListener(this);
        surveyLayout = v.findViewById(R.id.layout_survey);
        surveyLayout.setOnClickListener(this);
        surveyLayout.setVisibility(View.GONE);
        headerText = v.findViewById(R.id.header_list);
        headerText.setTextColor(ContextCompat.getColor(activity, R.color.FeedBackFragment_text_color));
        supportList = v.findViewById(R.id.support_list);
        supportList.setOnItemClickListener(this);
        supportList.addFooterView(new View(activity), null, true);
        // A response cached on an earlier visit, for example on return from SurveyFragment or
        // FeedbackFragment, is shown without a new request.
        if (activity.surveyResult != null) {
            showSupportList(activity.surveyResult);
        } else if (activity.isNetworkConnected()) {
            pendingRequest = supportLoader.new HelperInfo(activity.transferData.driverId,
                    requestId, activity.transferData.driverCode);
            supportLoader.execute(pendingRequest);
            // The loading dialog is closed in onResult.
            activity.showAppDialog(new LoadingDialog(activity, R.string.survey_load_wait));
        } else {
            showError(R.string.no_network);
        }
    }

    @Override
    public void beforeInit(View v) {
        super.beforeInit(v);
        activity = (SupportActivity) getActivity();
        activity.setupBackNavigation();
        supportLoader = new HelperRequest(this);
    }

    /**
     * Turns the header into a red error message that retries the help request on tap. It reuses
     * pendingRequest, or creates it when the first load never ran because the device was offline.
     */
    public void showError(int msgId) {
        headerText.setVisibility(View.VISIBLE);
        headerText.setText(msgId);
        headerText.setTextColor(ContextCompat.getColor(activity, R.color.red_main));
        headerText.setOnClickListener(v -> {
            if (!activity.checkNetworkOrNotify()) return;
            if (pendingRequest == null)
                pendingRequest = supportLoader.new HelperInfo(activity.transferData.driverId,
                        requestId, activity.transferData.driverCode);
            supportLoader.execute(pendingRequest);
        });
    }

    public void showSupportList(HelperRequest.HelperResponse response) {
        headerText.setText(R.string.support_use);
        headerText.setTextColor(ContextCompat.getColor(activity, R.color.FeedBackFragment_text_color));
        List<NewsItem> newses = response.helpers;
        // An empty or missing list leaves the list and the survey entry as they were.
        if (newses != null && !newses.isEmpty()) {
            SupportAdapter adapter = new SupportAdapter(activity, response.helpers);
            supportList.setAdapter(adapter);
            // The survey entry appears only when the server reports hasMore and the driver has
            // surveys enabled; SurveyFragment sets hasMore to false after a successful send, which
            // hides the entry on return.
            if (response.hasMore && activity.transferData.surveyEnabled) {
                surveyLayout.setVisibility(View.VISIBLE);
            } else {
                surveyLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // As the first screen, back closes the whole activity.
        activity.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.layout_feedback) {
            activity.replaceFragment(FeedbackFragment.newInstance());
        } else if (id == R.id.layout_survey) {
            // The query is rebuilt from transferData on each tap.
            surveyQuery = new SurveyQuery(activity.transferData.driverCode, activity.transferData.driverId);
            requestSurvey();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NewsItem ni = (NewsItem) parent.getItemAtPosition(position);
        activity.showFragmentDialog(NewsDetailFragment.newInstance(ni));
    }

    @Override
    public <T> void onResult(int requestId, T data) {
        // A null reply is a failed load, shown as a retryable error; otherwise the response is
        // cached on the activity before drawing, so later visits reuse it.
        activity.dismissAllDialogs();
        if (data == null) {
            showError(R.string.support_use_not_network);
            return;
        }
        headerText.setVisibility(View.VISIBLE);
        HelperRequest.HelperResponse response = (HelperRequest.HelperResponse) data;
        this.activity.surveyResult = response;
        showSupportList(response);
    }
}
