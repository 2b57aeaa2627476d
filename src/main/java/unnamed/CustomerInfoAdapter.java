/*
 * Backs a list view of ExportedRecord rows, each showing the record's code in an EditText. getView
 * recycles rows through a ViewHolder tag. In editable mode, a per-row TextWatcher writes typed
 * text straight back into the record, and a remove button deletes the record through remove. The
 * add, addAll and remove mutators change the shared items list and call notifyDataSetChanged so
 * the list redraws.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class CustomerInfoAdapter extends BaseAdapter {
    /**
     * Kept by reference, so getItems and the caller see the same list, including code edits made
     * through the watchers.
     */
    private List<ExportedRecord> items;
    private boolean editable;

    public CustomerInfoAdapter(ArrayList<ExportedRecord> items, boolean editable) {
        this.items = items;
        this.editable = editable;
    }

    public void add(ExportedRecord object) {
        // Mutators do nothing when the list is null, while getCount and getItem expect a non-null
        // list.
        if (items != null) {
            items.add(object);
            notifyDataSetChanged();
        }
    }

    public void addAll(List<ExportedRecord> list) {
        if (items != null) {
            items.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<ExportedRecord> getItems() {
        return items;
    }

    @Override
    public ExportedRecord getItem(int position) {
        return items.get(position);
    }

    public void remove(ExportedRecord object) {
        if (items != null) {
            items.remove(object);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one row's views and its current watcher so a recycled row can be rebound without view
     * lookups.
     */
    public class ViewHolder {
        public EditText nameInput;
        public View removeButton;
        public TextWatcher watcher;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_info_recycler_item, parent, false);
            viewHolder.nameInput = convertView.findViewById(R.id.customer_info_fullName_item);
            viewHolder.removeButton = convertView.findViewById(R.id.customer_info_remove);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CustomerInfoAdapter.ViewHolder) convertView.getTag();
        }

        final ExportedRecord record = getItem(position);
        // The old watcher must be detached before setText, or setting this record's text would
        // overwrite the record the row showed before.
        if (viewHolder.watcher != null) {
            viewHolder.nameInput.removeTextChangedListener(viewHolder.watcher);
            viewHolder.watcher = null;
        }
        viewHolder.nameInput.setText(record.code);

        if (editable) {
            viewHolder.watcher = new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Edits go into the record object itself, which is shared with items.
                    record.code = s.toString();
                    LogHelper.logDebug("afterTextChanged = " + s.toString());
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            viewHolder.nameInput.addTextChangedListener(viewHolder.watcher);

            // Puts the cursor at the end of the existing text; skipped when code is null.
            if (record.code != null) {
                viewHolder.nameInput.setSelection(record.code.length());
            }
            viewHolder.nameInput.requestFocus();

            viewHolder.removeButton.setVisibility(View.VISIBLE);
            // remove drops the record and notifies the adapter, which rebinds the remaining rows.
            viewHolder.removeButton.setOnClickListener(v -> remove(record));
        } else {
            viewHolder.removeButton.setVisibility(View.GONE);
            viewHolder.nameInput.setEnabled(false);
        }

        return convertView;
    }
}
