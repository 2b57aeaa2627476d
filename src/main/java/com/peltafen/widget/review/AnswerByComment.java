/*
 * Shows a single free-text answer field for a question and writes each edit straight back into the
 * bound question's comment. The base layout calls onCreateContent during construction, so the edit
 * field exists before bind runs. bind fills the field from the question, and in read-only mode
 * replaces it with the first option's stored comment when the question has options.
 */
package com.peltafen.widget.review;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.peltafen.widget.ExtendedEditText;

import unnamed.R;
import unnamed.QuestionItem;
import unnamed.QuestionOption;

public class AnswerByComment extends AnswerLayout implements TextWatcher {

    private ExtendedEditText commentEdit;

    public AnswerByComment(Context context) {
        super(context);
    }

    public AnswerByComment(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    //
    // UI Handling
    //

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also fires for the setText calls in bind, which run after super.bind has stored the
        // question, so in read-only mode the first option's comment is copied into
        // question.comment.
        question.comment = s.toString();
    }

    @Override
    protected void onCreateContent(ViewGroup parent) {
        View container = View.inflate(getContext(), R.layout.widget_answer_comment, parent);
        commentEdit = container.findViewById(R.id.review_comment_content);
        commentEdit.addTextChangedListener(this);
        selectedErrorView.setText(R.string.survey_not_enter_text_answer);
    }

    @Override
    public void bind(QuestionItem question, boolean readOnly) {
        super.bind(question, readOnly);
        setComment(question.comment);
        // Reads the flag that super.bind has just stored, not the parameter.
        if (this.readOnly) {
            // With no options the field keeps the question's own comment.
            QuestionOption questionOption = question.options.isEmpty() ? null : question.options.get(0);
            if (questionOption != null) {
                setComment(questionOption.comment);
            }
        }
        commentEdit.setEnabled(!readOnly);
    }

    public String getComment() {
        return commentEdit.getText().toString();
    }

    public void setComment(String comment) {
        // A null comment clears the field instead of passing null to setText.
        commentEdit.setText(comment == null ? "" : comment);
    }
}
