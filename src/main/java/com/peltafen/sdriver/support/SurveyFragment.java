/*
 * Survey form showing the SurveyData that SupportFragment left as the activity payload, so it must
 * be opened only after that payload is set. On send it checks every question with the list's
 * validation and converts each question and its options into QuestionAnswer entries. It then
 * submits them with the driver fields through SubmitRequest. SurveySubmitCallback counts a reply
 * with selected set as success, marks the cached help response as having no more surveys and
 * returns to SupportFragment.
 */
package com.peltafen.sdriver.support;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.review.QuestionList;

import java.util.ArrayList;
import java.util.List;

import unnamed.R;
import unnamed.LoadingDialog;
import unnamed.QuestionAnswer;
import unnamed.QuestionItem;
import unnamed.QuestionOption;
import unnamed.RequestCallback;
import unnamed.SelectableRecord;
import unnamed.Answer;
import unnamed.SurveyData;
import unnamed.SubmitRequest;
import unnamed.SurveySubmission;
import unnamed.ToastUtil;

public class SurveyFragment extends BaseFragment implements View.OnClickListener, BackPressListener {
    private QuestionList reviewList;
    private SurveyData surveyData;
    private SelectableRecord submitResult;
    private SupportActivity activity;

    public class SurveySubmitCallback implements RequestCallback {
        @Override
        public <T> void onResult(int requestId, T data) {
            activity.dismissAllDialogs();
            // A null reply and a reply with selected false both end with the same error toast and
            // keep the form open.
            if (data == null) {
                ToastUtil.showToastNoBackground(activity, R.string.survey_send_error);
                return;
            }
            submitResult = (SelectableRecord) data;
            if (submitResult.selected) {
                ToastUtil.showToastNoBackground(activity, R.string.survey_send_successful);
                // Clearing hasMore on the cached response hides the survey entry when
                // SupportFragment redraws from it.
                activity.surveyResult.hasMore = false;
                onBackPressed();
            } else {
                ToastUtil.showToastNoBackground(activity, R.string.survey_send_error);
            }
        }
    }

    public static SurveyFragment newInstance() {
        SurveyFragment frg = new SurveyFragment();
        Bundle args = BaseFragment.createArgsWithController(R.string.survey,
                R.layout.support_survey_fragment);
        frg.setArguments(args);
        return frg;
    }

    @Override
    public void initViews(View v) {

        reviewList = v.findViewById(R.id.fragment_list_review);
        surveyData = (SurveyData) activity.getPayload();
        TextView surveyTitle = v.findViewById(R.id.survey_title);
        // Without a title, the layout's own text stays.
        if (surveyData.title != null)
            surveyTitle.setText(surveyData.title);
        reviewList.setQuestions(surveyData.questions);
        v.findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void beforeInit(View v) {
        super.beforeInit(v);
        activity = (SupportActivity) getActivity();
        activity.setupBackNavigation();
        v.setBackgroundColor(ContextCompat.getColor(activity, R.color.white_full));
    }

    @Override
    public void onBackPressed() {
        activity.replaceFragment(SupportFragment.newInstance());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The network check comes before the id check, so any click here while offline only shows
        // the notification.
        if (!activity.checkNetworkOrNotify()) {
            return;
        }
        if (id == R.id.btn_send) {
            // Incomplete answers stop the send with a toast.
            if (!reviewList.validateAll()) {
                ToastUtil.showToastNoBackground(activity, R.string.survey_alert_send);
                return;
            }

            List<QuestionItem> questions = surveyData.questions;
            ArrayList<QuestionAnswer> answers = new ArrayList<>();
            for (QuestionItem questionItem : questions) {
                ArrayList<Answer> optionAnswers = new ArrayList<>();
                // A comment question yields one Answer with option id 0, not selected, holding the
                // typed comment; any other question yields one Answer per option with its selected
                // flag and comment.
                if (questionItem.type == QuestionItem.QuestionType.COMMENT)
                    optionAnswers.add(new Answer(0, false, questionItem.comment));
                else
                    for (QuestionOption opt : questionItem.options) {
                        optionAnswers.add(new Answer(opt.optionId, opt.selected, (String) opt.comment));
                    }
                answers.add(new QuestionAnswer(questionItem.questionId, optionAnswers));
            }
            SubmitRequest loader = new SubmitRequest(new SurveySubmitCallback());
            SurveySubmission surveySing = new SurveySubmission(surveyData.surveyId,
                    activity.transferData.driverCode, answers, activity.transferData.driverId);

            // The loading dialog shown next is closed by SurveySubmitCallback.
            loader.execute(surveySing);
            activity.showAppDialog(new LoadingDialog(activity));
        }
    }
}
