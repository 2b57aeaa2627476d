/*
 * Shows one survey's questions and submits the answers. beforeInit sets surveyActivity, which
 * every later method reads, so it must run before initViews. initViews starts DetailLoadCallback,
 * whose result stores surveyDetail and fills questionList. submitSurvey turns those questions into
 * QuestionAnswer lists and sends them through SubmitRequest, and SendCallback reports the outcome.
 * Going back, a null send result, a successful send and an empty survey all go through
 * onBackPressed, which swaps in a new SurveyListFragment.
 */
package com.peltafen.sdriver.survey;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseFragment;
import com.peltafen.widget.IconTextButton;
import com.peltafen.widget.review.QuestionList;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import unnamed.Answer;
import unnamed.R;
import unnamed.LoadingDialog;
import unnamed.QuestionAnswer;
import unnamed.QuestionItem;
import unnamed.QuestionOption;
import unnamed.RequestCallback;
import unnamed.SelectableRecord;
import unnamed.SubmitRequest;
import unnamed.SurveyDetailRequest;
import unnamed.SurveySubmission;
import unnamed.ToastUtil;

public class SurveyDetailFragment extends BaseFragment implements View.OnClickListener, BackPressListener{
	
    private QuestionList questionList;
    
	/**
	 * Null until DetailLoadCallback gets a non-null result; submitSurvey reads null as questions
	 * not loaded yet.
	 */
	private SurveyDetailRequest.DetailResult surveyDetail;
	private SurveyActivity surveyActivity;
	/**
	 * Cast from the send result; its selected flag decides between the success and error paths.
	 */
	private SelectableRecord sendResult;

	public SurveyDetailFragment() {
		
	}
	
	/**
	 * The bundle holds only -1 and the title and layout resources; survey data is read from
	 * SurveyActivity.surveyData instead.
	 */
	public static SurveyDetailFragment newInstance() {
		SurveyDetailFragment detail = new SurveyDetailFragment();
    	Bundle args = BaseFragment.createArgsWithMenu(
    			-1, 
    			R.string.survey, 
    			R.layout.survey_detail_fragment);
    	detail.setArguments(args);
    	return detail;
	}
	
	@Override
	public void initViews(View view)
    {
    	//init list view
    	questionList = view.findViewById(R.id.survey_detail_list_review);
    	// Completed surveys are read-only, and their send and back buttons are hidden below so
    	// they cannot be sent again.
    	questionList.setReadOnly(surveyActivity.surveyData.completed);
    	
    	//hide the buttons of a completed survey
    	if (surveyActivity.surveyData.completed) {
			View buttonLayoutView = view.findViewById(R.id.SurveyDetailFragment_button_layout);
			buttonLayoutView.setVisibility(View.GONE);
		}

    	((TextView)view.findViewById(R.id.survey_title)).setText(surveyActivity.surveyData.title);
    	//init submit, cancel buttons

    	IconTextButton buttonSend = view.findViewById(R.id.SurveyDetailFragment_sent);
    	buttonSend.setOnClickListener(this);

    	IconTextButton buttonBack = view.findViewById(R.id.SurveyDetailFragment_back);
    	buttonBack.setOnClickListener(this);


		// On non-tablet devices the buttons show only their text.
		if (!surveyActivity.isTablet()) {
			buttonSend.icon.setVisibility(View.GONE);
			buttonBack.icon.setVisibility(View.GONE);
		}

    	// The questions are requested every time the view is initialised; nothing is sent when
    	// checkNetworkOrNotify fails.
    	DetailLoadCallback callback = new DetailLoadCallback();
    	callback.loadDetail(surveyActivity.surveyData.surveyId);

		if (surveyActivity.surveyData.completed) {
			Snackbar snackbar = Snackbar.make(view, R.string.survey_complete_notify, Snackbar.LENGTH_SHORT);
			View snackBarView = snackbar.getView();
			TextView snackBarTextView = snackBarView.findViewById(R.id.snackbar_text);
			// getDimension returns pixels, so the size is set with COMPLEX_UNIT_PX to avoid
			// scaling it twice.
			snackBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_body_one));
			snackbar.show();
		}
    }
	
	@Override
	public void setTitleFromResId() {
		// Shows the survey's own title rather than the string resource passed in newInstance.
		surveyActivity.setTitle(surveyActivity.surveyData.title);
	}	
	
	@Override
	public void beforeInit(View view)
    {
    	super.beforeInit(view);
    	
    	// The cast requires the host to be a SurveyActivity and throws ClassCastException
    	// otherwise.
    	surveyActivity = (SurveyActivity)getActivity();
    	surveyActivity.hideBackNavigation();
    	view.setBackgroundColor(ContextCompat.getColor(surveyActivity, R.color.white_full));

    }
	
	public class SendCallback implements RequestCallback {
		@Override
		@SuppressWarnings("unchecked")
		public <T> void onResult(int context, T result) {
			// Closes the loading dialog that submitSurvey opened.
			surveyActivity.dismissAllDialogs();
			// A null result returns to the list. A non-null result with selected false keeps the
			// user here with the answers still filled in, so they can retry.
			if (result == null) {
				ToastUtil.showToastNoBackground(surveyActivity, R.string.survey_send_error);
				onBackPressed();
			} else {

				sendResult = (SelectableRecord) result;
                if(sendResult.selected) {
                    ToastUtil.showToastNoBackground(surveyActivity, R.string.survey_send_successful);
                    // Clearing extras removes the list that SurveyListFragment cached, so it loads
                    // the list again and shows the new completed state.
                    surveyActivity.clearExtras();
                    onBackPressed();
                } else {
                    ToastUtil.showToastNoBackground(surveyActivity, R.string.survey_send_error);
                }
			}
		}
	}
	
	public class DetailLoadCallback implements RequestCallback {
		/**
		 * Sends the id together with surveyCode and branchId from surveyData, then opens a loading
		 * dialog that onResult closes.
		 */
		public void loadDetail(int surveyId) {
			// check connection
			if (!surveyActivity.checkNetworkOrNotify())
				return;

			// post request
			SurveyDetailRequest request = new SurveyDetailRequest(this);
			request.execute(request.new DetailParams(
					surveyId,
					surveyActivity.surveyData.surveyCode,
					surveyActivity.surveyData.branchId));

			// show dialog
			surveyActivity.showAppDialog(new LoadingDialog(surveyActivity,
					R.string.survey_load_wait));
		}

		@Override
		@SuppressWarnings("unchecked")
		public <T> void onResult(int context, T result) {
			surveyActivity.dismissAllDialogs();
			if (result == null) {
				ToastUtil.showToastNoBackground(surveyActivity, R.string.survey_send_error);
			} else {
				surveyDetail = (SurveyDetailRequest.DetailResult) result;
				// A missing or empty question list counts as a survey that no longer exists and
				// returns to the list.
				if (surveyDetail.questions == null || surveyDetail.questions.size() == 0) {
					ToastUtil.showToastNoBackground(surveyActivity, R.string.survey_not_exist);
					onBackPressed();
				} else {
					questionList.setQuestions(surveyDetail.questions);
				}
			}
		}
	}
	
	//collect the answers and send them
	public void submitSurvey()
	{
		if (!surveyActivity.checkNetworkOrNotify()) return;

		// The detail has not been loaded yet; request it again instead of sending.
		if (surveyDetail == null) {
			new DetailLoadCallback().loadDetail(surveyActivity.surveyData.surveyId);
			return;
		}
		
		// Answers are built only when every question passes validation; otherwise a toast asks the
		// user to finish them.
		if(questionList.validateAll())
		{
			List<QuestionAnswer> answers;
			List<QuestionItem> questions = surveyDetail.questions;
			answers = new ArrayList<>();
			// Each question gives one QuestionAnswer. A COMMENT question gives a single Answer
			// with option id 0, unselected, holding its text. Any other type gives one Answer per
			// option, chosen or not, with its id, selected flag and comment. For example, three
			// options with one chosen give three Answers, one of them with selected true.
			for(QuestionItem item : questions) {
				List<Answer> aAnswers = new ArrayList<>();
				if(item.type == QuestionItem.QuestionType.COMMENT) {
					Answer a = new Answer(0, false, item.comment);
					aAnswers.add(a);
				}
				else {
					for (QuestionOption o : item.options) {
						Answer a = new Answer(o.optionId, o.selected, (String) o.comment);
						aAnswers.add(a);
					}
				}
				QuestionAnswer an = new QuestionAnswer(item.questionId, aAnswers);
				answers.add(an);
			}
			SurveySubmission request = new SurveySubmission(
					surveyActivity.surveyData.surveyId,
					surveyActivity.surveyData.surveyCode,
					answers,
					surveyActivity.surveyData.branchId);
			
			SubmitRequest submit = new SubmitRequest(new SendCallback());
			submit.execute(request);
			// SendCallback.onResult closes this dialog.
			surveyActivity.showAppDialog(new LoadingDialog(surveyActivity));
			
		} else {
			ToastUtil.showToastNoBackground(surveyActivity, R.string.survey_alert_send);
		}
	}

	@Override
	public void onBackPressed() {
		// Back always returns to the survey list; only the list's own onBackPressed finishes the
		// activity.
		surveyActivity.replaceFragment(SurveyListFragment.newInstance());
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.SurveyDetailFragment_sent) {
			submitSurvey();
		} else if (vId == R.id.SurveyDetailFragment_back) {
			onBackPressed();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
