/*
 * Models one survey question and checks whether its answer is complete. validate() decides by
 * type: comment questions need text when required, and choice questions need a selection when
 * required plus text on every selected option that asks for it. While checking options it also
 * repaints each option's background and updates the valid flag. countSelectedOptions feeds that
 * check, and compareTo orders items by sortOrder.
 */
package unnamed;

import android.renderscript.Element;

import java.util.List;

public class QuestionItem implements Comparable<QuestionItem> {
    public boolean visible = true;
    public int pageIndex;
    @FieldIndex(index = 0)
    public int questionId;
    @FieldIndex(index = 1)
    public QuestionType type;
    @FieldIndex(index = 2)
    public String label;
    @FieldIndex(index = 3)
    public boolean required;
    @FieldIndex(index = 4)
    public int sortOrder;
    @FieldIndex(index = 5)
    public List<QuestionOption> options;
    public String comment;
    /**
     * Set only by the choice-question branch of validate(); it stays false until a later
     * validate() finds every selected option filled.
     */
    public boolean valid = true;

    @Override
    public int compareTo(QuestionItem o) {
        // The other item's sortOrder is passed first, so the ordering is whatever that helper
        // yields for the swapped pair.
        return CommonUtils2.compareAscending(o.sortOrder, this.sortOrder);
    }

    public int countSelectedOptions() {
        // -1 marks a missing option list, which callers can tell apart from 0 selected.
        if (options == null)
            return -1;
        int count = 0;
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).selected) {
                count++;
            }
        }
        return count;
    }

    public boolean validate() {
        if (QuestionType.COMMENT == type) {
            if (!required)
                return true;
            if (comment == null || comment.isEmpty()) {
                return false;
            }
        } else {
            // With null options the count is -1, so a required question without an option list
            // passes here and then returns true at the null check below.
            if (countSelectedOptions() == 0 && required)
                return false;
            boolean validOptions = true;
            valid = true;
            if (options == null)
                return true;
            // option duoc chon ma can nhap text thi phai co noi dung
            for (QuestionOption option : options) {
                // Every option is reset to the neutral color first, so a mark from an earlier call
                // disappears once that option is filled in.
                option.backgroundColor = -1315861; // 0xFFEBEBEB
                if (option.selected && option.commentNeeded) {
                    if (option.comment == null) {
                        option.backgroundColor = -2739658; // 0xFFD63236
                        validOptions = false;
                        valid = false;
                    }
                    // An empty String fails the same way as null; any other non-null comment
                    // object counts as filled.
                    if (option.comment instanceof String && ((String) option.comment).isEmpty()) {
                        option.backgroundColor = -2739658; // 0xFFD63236
                        validOptions = false;
                        valid = false;
                    }
                }
            }
            if (!validOptions)
                return false;
        }
        return true;
    }

    @FieldLength(length = Element.DataType.SIGNED_32)
    public enum QuestionType {
        /**
         * getValue() returns the number in parentheses, so COMMENT is 0, SINGLE_CHOICE 1 and
         * MULTI_CHOICE 2.
         */
        COMMENT(0), SINGLE_CHOICE(1), MULTI_CHOICE(2);
        private int value;

        QuestionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
