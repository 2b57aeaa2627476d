/*
 * Shows ExportedRecord codes in a load-more recycler list, either as editable rows with a remove
 * button or as disabled read-only text. In editable mode each bind attaches a TextWatcher that
 * writes typed text back into the record's code field, so the list items themselves hold the edits
 * that getItems exposes. The last row takes focus.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.LoadMoreRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfoAdapter2 extends LoadMoreRecyclerView.LoadMoreAdapter<ExportedRecord, CustomerInfoAdapter2.CustomerViewHolder> {
    protected MainActivity activity;
    /**
     * Assigned only in the constructor, so every row of one adapter uses the same mode.
     */
    private boolean editable;

    public CustomerInfoAdapter2(MainActivity activity, ArrayList<ExportedRecord> contents, boolean editable) {
        super(contents);
        this.activity = activity;
        this.editable = editable;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.customer_info_recycler_item;
    }

    public List<ExportedRecord> getItems() {
        return items;
    }

    @Override
    public CustomerViewHolder createViewHolder(View root) {
        return new CustomerViewHolder(root);
    }

    @Override
    public void bindViewHolder(CustomerViewHolder holder, final ExportedRecord item, int pos) {
        if (editable) {
            holder.removeButton.setVisibility(View.VISIBLE);
            holder.removeButton.setOnClickListener(v -> removeItem(item));
            // Holders are recycled, so the previous record's watcher must be detached before
            // setText; otherwise setting this item's code would be written into the earlier
            // record.
            if (holder.textWatcher != null) {
                holder.nameEdit.removeTextChangedListener(holder.textWatcher);
            }
            holder.nameEdit.setText(item.code);

            // Only the last row is focused; with 5 items that is pos 4.
            if (pos == getItemCount() - 1) {
                // A non-null code puts the cursor at its end; for a null code the keyboard is
                // toggled, but only when the activity reports it hidden.
                if (item.code != null) {
                    holder.nameEdit.setSelection(item.code.length());
                } else if (!activity.keyboardVisible) {
                    UiUtils.toggleSoftInput(activity);
                }
                holder.nameEdit.requestFocus();
            }

            // A new watcher per bind captures this item, so edits always go to the record the row
            // currently shows.
            holder.textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    item.code = s.toString();
                }
            };
            holder.nameEdit.addTextChangedListener(holder.textWatcher);
        } else {
            holder.nameEdit.setText(item.code);
            holder.removeButton.setVisibility(View.GONE);
            holder.nameEdit.setEnabled(false);
        }
    }

    @Override
    protected void bindExtra(CustomerViewHolder holder, final ExportedRecord item) {
    }

    /**
     * The holder keeps its current watcher so the next bind can remove it before reusing the row.
     */
    public static class CustomerViewHolder extends RecyclerView.ViewHolder {
        public EditText nameEdit;
        private View removeButton;
        public TextWatcher textWatcher;

        public CustomerViewHolder(final View rootView) {
            super(rootView);
            nameEdit = rootView.findViewById(R.id.customer_info_fullName_item);
            removeButton = rootView.findViewById(R.id.customer_info_remove);
        }
    }
}
