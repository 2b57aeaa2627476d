/*
 * Hosts the scrolling list of review questions and runs validation across them. The first
 * setQuestions call creates the adapter, which keeps a reference to the caller's list. Later calls
 * copy new contents into that same list and refresh it. validateAll marks failures through each
 * question's visible flag and redraws, so each card shows or hides its error line.
 */
package com.peltafen.widget.review;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.List;

import unnamed.R;
import unnamed.QuestionItem;

public class QuestionList extends LinearLayout {

    private ListView listView;
    private List<QuestionItem> questions;
    private ReviewItemAdapter adapter;
    private boolean readOnly;
    private int startNumber = 1;

    public QuestionList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    private void initViews() {
        View view = inflate(getContext(), R.layout.widget_list_review, this);
        listView = view.findViewById(R.id.question_list_view);

    }

    public ListView getListView() {
        return listView;
    }

    public void setQuestions(List<QuestionItem> questions) {
        if (adapter == null) {
            // The first list becomes the shared backing list, and the adapter receives the same
            // reference.
            this.questions = questions;
            adapter = new ReviewItemAdapter(getContext(), this.questions, readOnly);
            listView.setAdapter(adapter);
        } else {
            // When the same list is passed again, clearing it would also empty the source before
            // addAll, so the copy is skipped and only a refresh happens.
            if (this.questions != questions) {
                this.questions.clear();
                this.questions.addAll(questions);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Takes effect only if called before the first setQuestions, because the adapter copies the
     * flag when it is created.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    /**
     * Needs setQuestions first, since questions and adapter are null until then. Every question is
     * checked, without stopping at the first failure, so all errors show together.
     */
    public boolean validateAll() {
        boolean valid = true;
        for (int i = 0; i < questions.size(); i++) {
            QuestionItem question = questions.get(i);
            question.visible = true;
            if (!question.validate()) {
                question.visible = false;
                valid = false;
            }
        }
        adapter.notifyDataSetChanged();
        return valid;
    }
}
