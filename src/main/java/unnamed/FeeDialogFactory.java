package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltafen.sdriver.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialogs that edit the fees of the current trip.
 */
public class FeeDialogFactory {

    public interface FeeListener<T> {
        void onFeeChanged(T fees);
    }

    public static BaseDialogFragment newAdditionalFee(FeeListener<List<ScoredItem>> listener) {
        AdditionalFeeDialog dialog = new AdditionalFeeDialog();
        dialog.setArguments(BaseDialogFragment.argsWithDefaultTheme(R.string.PaymentFragment_title, R.layout.dialog_additional_fee));
        dialog.listener = listener;
        return dialog;
    }

    /**
     * One row per fee type with the trip's value for it; confirm stores the filled ones on the
     * trip and in the AdditionalFee table.
     */
    public static class AdditionalFeeDialog extends BaseDialogFragment {
        private FeeListener<List<ScoredItem>> listener;
        private final List<EditText> inputs = new ArrayList<>();
        private List<TextMarker> types;

        @Override
        protected void initViews(View rootView) {
            Trip trip = ((MainActivity) activity).getCurrentBook();
            types = AdditionalFeeTypeTable.loadAll(activity);
            LinearLayout list = rootView.findViewById(R.id.additional_fee_list);
            for (TextMarker type : types) {
                View row = LayoutInflater.from(activity).inflate(R.layout.additional_fee_item, list, false);
                ((TextView) row.findViewById(R.id.additional_fee_item_name)).setText(type.text);
                EditText input = row.findViewById(R.id.additional_fee_item_value);
                if (trip.hasScoredItems()) {
                    for (ScoredItem fee : trip.getScoredItems()) {
                        if (fee.item != null && fee.item.kind == type.kind) {
                            input.setText(String.valueOf((int) fee.score));
                        }
                    }
                }
                inputs.add(input);
                list.addView(row);
            }
            rootView.findViewById(R.id.additional_fee_confirm).setOnClickListener(v -> confirm(trip));
        }

        private void confirm(Trip trip) {
            List<ScoredItem> fees = new ArrayList<>();
            for (int i = 0; i < types.size(); i++) {
                String value = inputs.get(i).getText().toString().trim();
                if (value.isEmpty()) {
                    continue;
                }
                ScoredItem fee = new ScoredItem();
                fee.item = types.get(i);
                fee.label = trip.getTripId();
                fee.score = Float.parseFloat(value);
                fees.add(fee);
            }
            trip.setScoredItems(fees);
            AdditionalFeeTable.insertAdditionalFees(activity, fees);
            closeFragment();
            listener.onFeeChanged(fees);
        }
    }
}
