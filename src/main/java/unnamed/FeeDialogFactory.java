package unnamed;

import java.util.List;

/**
 * Dialogs that edit the fees of the current trip.
 */
public class FeeDialogFactory {

    public interface FeeListener<T> extends AdditionalFeeDialog.OnSelectListener<T> {
    }

    public static BaseDialogFragment newAdditionalFee(FeeListener<List<ScoredItem>> listener) {
        return AdditionalFeeDialog.newInstance(listener::onSelect);
    }
}
