/*
 * Feeds the review list: each row is one recycled layout holding a single-choice, a multi-choice
 * and a comment card, and getView shows and binds only the card matching the question's type. The
 * question list is shared by reference with the code that created the adapter, so addQuestions and
 * outside edits both change what is drawn. readOnly is fixed at construction and passed to every
 * bind.
 */
package com.peltafen.widget.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import unnamed.R;
import unnamed.QuestionItem;

public class ReviewItemAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<QuestionItem> questions;
    private boolean readOnly;

    public ReviewItemAdapter(Context context, List<QuestionItem> questions, boolean readOnly) {
        super();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.questions = questions;
        this.readOnly = readOnly;
    }

    @Override
    public QuestionItem getItem(int i) {
        // Null only for an empty list; otherwise out-of-range positions still throw.
        return getCount() == 0 ? null : questions.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Appends to the shared list, which QuestionList also holds, then redraws.
     */
    public void addQuestions(List<QuestionItem> newQuestions) {
        questions.addAll(newQuestions);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    class ReviewItemHolder {
        public AnswerBySingleChoice singleChoiceView;
        public AnswerByMultiChoice multiChoiceView;
        public AnswerByComment commentView;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        QuestionItem question = questions.get(i);
        // The question's number comes from its current row position, so reordering the list
        // renumbers it on the next draw.
        question.pageIndex = i;
        ReviewItemHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.widget_review_item, viewGroup, false);
            holder = new ReviewItemHolder();
            holder.singleChoiceView = convertView.findViewById(R.id.item_single_choice);
            holder.multiChoiceView = convertView.findViewById(R.id.item_multi_choice);
            holder.commentView = convertView.findViewById(R.id.item_review_comment);
            convertView.setTag(holder);
        } else {
            holder = (ReviewItemHolder) convertView.getTag();
        }

        // All three cards are hidden first because a recycled row may have shown a different type.
        // A question of any other type leaves the row blank.
        holder.singleChoiceView.setVisibility(View.GONE);
        holder.multiChoiceView.setVisibility(View.GONE);
        holder.commentView.setVisibility(View.GONE);

        QuestionItem.QuestionType type = question.type;
        if (type == QuestionItem.QuestionType.SINGLE_CHOICE) {
            holder.singleChoiceView.setVisibility(View.VISIBLE);
            holder.singleChoiceView.bind(question, readOnly);
        } else if (type == QuestionItem.QuestionType.MULTI_CHOICE) {
            holder.multiChoiceView.setVisibility(View.VISIBLE);
            holder.multiChoiceView.bind(question, readOnly);
        } else if (type == QuestionItem.QuestionType.COMMENT) {
            holder.commentView.setVisibility(View.VISIBLE);
            holder.commentView.bind(question, readOnly);
        }
        return convertView;
    }

}
