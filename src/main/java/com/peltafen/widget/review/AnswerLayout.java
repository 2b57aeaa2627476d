/*
 * Base card for one review question: it inflates a shared frame holding a number, a label, a
 * content container, a lock overlay and an error line, then lets the subclass fill the container
 * through onCreateContent. bind stores the question and the read-only flag that subclasses read
 * later. When the question's visible flag is false, bind shows the error line and calls showError
 * for the subclass's message.
 */
package com.peltafen.widget.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.peltafen.widget.ExtendedTextView;

import unnamed.R;
import unnamed.QuestionItem;

public class AnswerLayout extends LinearLayout {

    protected ExtendedTextView titleView;
    protected ExtendedTextView questionNameView;
    protected LinearLayout containerView;
    protected View lockView;

    protected boolean readOnly;
    protected QuestionItem question;
    protected ExtendedTextView selectedErrorView;

    public AnswerLayout(Context context) {
        super(context);
        initViews();
    }

    public AnswerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        View result = inflate(getContext(), R.layout.widget_answer_layout, this);
        titleView = result.findViewById(R.id.answer_layout_title);
        questionNameView = result.findViewById(R.id.answer_layout_question_name);
        containerView = result.findViewById(R.id.answer_layout_container);

        lockView = result.findViewById(R.id.answer_layout_lock);
        // The lock overlay starts out not clickable; bind makes it clickable only for editable
        // cards.
        lockView.setClickable(false);

        selectedErrorView = result.findViewById(R.id.answer_layout_selected_error);
        selectedErrorView.setVisibility(GONE);
        // Runs inside the constructor, before subclass field initializers. Fields a subclass sets
        // here must therefore not also have declaration initializers, or those would overwrite
        // them.
        onCreateContent(containerView);
    }

    //
    // UI Handling
    //

    protected void onCreateContent(ViewGroup parent) {
        // Override by sub-class
    }

    public void bind(QuestionItem question, boolean readOnly) {
        this.readOnly = readOnly;
        this.question = question;
        setQuestionName(question.label);
        // pageIndex is zero-based, so index 0 is shown as question 1.
        setQuestionNumber(question.pageIndex + 1);
        lockView.setClickable(!readOnly);
        lockView.setVisibility(VISIBLE);

        // QuestionList.validateAll sets visible to false for questions that fail validation, so
        // false means the error should show.
        if (question.visible){
            selectedErrorView.setVisibility(GONE);
        } else {
            selectedErrorView.setVisibility(VISIBLE);
            showError();
        }
    }

    public void showError(){
        // Override by sub-class
    }

    public void setQuestionName(String text) {
        questionNameView.setText(text);
    }

    public void setQuestionNumber(int number) {
        // The number is formatted as a string into the numbered-question resource.
        titleView.setText(getContext().getString(R.string.survey_question_number, String.valueOf(number)));
    }
}
