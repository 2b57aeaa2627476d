/*
 * Shows a question's options as a radio list where a tap selects exactly one option, plus a text
 * field that collects the comment when the chosen option asks for one. The base constructor runs
 * onCreateContent to inflate the list and edit field. bind passes the question's option list,
 * sorted in place, to the adapter, which draws rows from each option's selected flag. A tap clears
 * every other option, tags the edit field with the chosen option and shows or hides the field.
 * Later edits are written into the tagged option's comment. In read-only mode taps are ignored and
 * rows take their selection from the default flags.
 */
package com.peltafen.widget.review;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.peltafen.widget.ExtendedEditText;
import com.peltafen.widget.ExtendedTextView;
import com.peltafen.widget.ExpandedListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.R;
import unnamed.QuestionItem;
import unnamed.QuestionOption;

@SuppressLint("NewApi")
public class AnswerBySingleChoice extends AnswerLayout implements AdapterView.OnItemClickListener, TextWatcher {

    /**
     * After bind this holds the question's own option list, so selection changes and comments land
     * on the question.
     */
    private List<QuestionOption> choices;
    private SingleChoiceAdapter adapter;
    private ExtendedEditText commentNeededEdit;
    private ExpandedListView listView;
    /**
     * Kept as a field, though only onCreateContent reads it.
     */
    private View container;

    public AnswerBySingleChoice(Context context) {
        super(context);
    }

    public AnswerBySingleChoice(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private class SingleChoiceAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private final int headerColor;
        private final int blackColor;
        private final int bkg1Color;
        private final int bkg2Color;

        public SingleChoiceAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            headerColor = ContextCompat.getColor(context, R.color.toolbar_header_color);
            blackColor = ContextCompat.getColor(context, R.color.black_full);
            bkg1Color = ContextCompat.getColor(context, R.color.survey_bkg1);
            bkg2Color = ContextCompat.getColor(context, R.color.survey_bkg2);
        }

        @Override
        public QuestionOption getItem(int i) {
            // Returns null only when there are no options; other out-of-range positions throw from
            // get.
            return getCount() == 0 ? null : choices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public int getCount() {
            return choices.size();
        }

        class SingleChoiceHolder {
            public ImageView imageView;
            public ExtendedTextView textView;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Rows are recycled through the holder tag, so every visual property below is reset on
            // each call.
            QuestionOption questionOption = choices.get(i);
            SingleChoiceHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.widget_review_item_choice, viewGroup, false);
                holder = new SingleChoiceHolder();
                holder.textView = convertView.findViewById(R.id.item_choice_text);
                holder.imageView = convertView.findViewById(R.id.item_choice_image);
                convertView.setTag(holder);
            } else {
                holder = (SingleChoiceHolder) convertView.getTag();
            }

            // Alternating backgrounds by position: for example row 2 gets bkg1 and row 5 gets
            // bkg2.
            if (i % 2 == 0) {
                convertView.setBackgroundColor(bkg1Color);
            } else {
                convertView.setBackgroundColor(bkg2Color);
            }

            // Each read-only row copies defaultSelected into selected. When more than one selected
            // option needs a comment, the last row drawn decides the field's text.
            if (readOnly) {
                questionOption.selected = questionOption.defaultSelected;
                if (questionOption.selected && questionOption.commentNeeded) {
                    commentNeededEdit.setVisibility(VISIBLE);
                    commentNeededEdit.setText(questionOption.comment);
                }
            }

            // The selected option shows the tinted "on" radio and every other option the black
            // "off" radio.
            if (questionOption.selected) {
                holder.imageView.setImageResource(R.drawable.ic_btn_radio_on);
                holder.imageView.setColorFilter(headerColor, PorterDuff.Mode.SRC_ATOP);
            } else {
                holder.imageView.setImageResource(R.drawable.ic_btn_radio_off);
                holder.imageView.setColorFilter(blackColor, PorterDuff.Mode.SRC_ATOP);
            }
            holder.textView.setText(questionOption.label);
            return convertView;
        }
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
        // Stays null until the first tap, so edits made earlier are discarded.
        if (commentNeededEdit.getTag() != null) {
            QuestionOption option = (QuestionOption) commentNeededEdit.getTag();
            option.comment = s.toString();
        }
    }

    @Override
    protected void onCreateContent(ViewGroup parent) {
        container = View.inflate(getContext(), R.layout.widget_answer_choice, parent);
        commentNeededEdit = container.findViewById(R.id.review_comment_needed);
        // Hidden until a chosen option that needs a comment is tapped.
        commentNeededEdit.setVisibility(GONE);
        commentNeededEdit.addTextChangedListener(this);

        listView = container.findViewById(R.id.single_gridview);
        listView.setOnItemClickListener(this);
        // Starts empty so getCount is valid before bind supplies the options.
        choices = new ArrayList<>();
        adapter = new SingleChoiceAdapter(getContext());
        listView.setAdapter(adapter);
        selectedErrorView.setText(R.string.survey_not_answer);
    }

    @Override
    public void bind(QuestionItem question, boolean readOnly) {
        super.bind(question, readOnly);
        // Unlike the multi-choice card, bind sets no error text here; the text comes from
        // showError when super.bind calls it for a failed question.
        setChoices(question.options);
        commentNeededEdit.setEnabled(!readOnly);
    }

    @Override
    public void showError() {
        // An invalid question gets the prompt to enter text for its choice; otherwise the generic
        // "no answer" message is shown.
        if (!question.valid) {
            selectedErrorView.setText(R.string.survey_not_enter_text_answer_when_choice);
        } else {
            selectedErrorView.setText(R.string.survey_not_answer);
        }
    }

    public void setChoices(List<QuestionOption> choices) {
        this.choices = choices;
        // Sorts in place, so the question's own options list is reordered too.
        Collections.sort(choices);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Read-only cards keep the default selection and ignore taps.
        if (readOnly)
            return;

        QuestionOption option = (QuestionOption) parent.getItemAtPosition(position);
        // Matches on optionId rather than object identity, so any options that share the tapped
        // option's id are also marked selected.
        for (int i = 0; i < choices.size(); i++) {
            QuestionOption choice = choices.get(i);
            if (option.optionId == choice.optionId) {
                choice.selected = true;
            } else {
                choice.selected = false;
            }
        }
        // Tagging before setText matters: setText fires afterTextChanged, which writes into
        // whatever the tag points at.
        commentNeededEdit.setTag(option);
        // The loop has just set selected on the tapped option, so in practice this depends only on
        // commentNeeded.
        if (option.selected && option.commentNeeded) {
            commentNeededEdit.setVisibility(VISIBLE);
            if (option.comment != null) {
                commentNeededEdit.setText(option.comment.toString());
            } else {
                commentNeededEdit.setText("");
            }
        } else {
            commentNeededEdit.setVisibility(GONE);
        }
        // Redraws all rows so the previous radio turns off and the new one turns on.
        adapter.notifyDataSetChanged();
    }

}
