package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.peltafen.sdriver.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds an additional fee (a fee type from AdditionalFeeTypeTable and an amount) to the current
 * trip, then passes the trip's fee list to the listener.
 */
public class AdditionalFeeDialog extends BaseDialogFragment {
    private OnSelectListener<List> listener;

    public static AdditionalFeeDialog newInstance(OnSelectListener<List> listener) {
        AdditionalFeeDialog dialog = new AdditionalFeeDialog();
        dialog.setArguments(argsWithDefaultTheme(R.string.format_money_add_fee, R.layout.dialog_additional_fee));
        dialog.listener = listener;
        return dialog;
    }

    @Override
    protected void initViews(View fragmentView) {
        List<TextMarker> types = AdditionalFeeTypeTable.loadAll(activity);
        List<String> names = new ArrayList<>();
        for (TextMarker type : types) {
            names.add(type.text);
        }
        Spinner typeView = fragmentView.findViewById(R.id.additional_fee_type);
        typeView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_spinner_dropdown_item, names));
        EditText amountView = fragmentView.findViewById(R.id.additional_fee_amount);
        fragmentView.findViewById(R.id.additional_fee_ok).setOnClickListener(v -> {
            int position = typeView.getSelectedItemPosition();
            float amount = CommonUtils2.parseFloatSafe(amountView.getText().toString());
            Trip trip = ((MainActivity) activity).getCurrentBook();
            if (position >= 0 && amount > 0) {
                ScoredItem fee = new ScoredItem();
                fee.item = types.get(position);
                fee.label = trip.bookId;
                fee.score = amount;
                trip.addScoredItem(fee);
            }
            closeFragment();
            if (listener != null) {
                listener.onSelect(trip.getScoredItems());
            }
        });
    }

    public interface OnSelectListener<T> {
        void onSelect(T items);
    }
}
