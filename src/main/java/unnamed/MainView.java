/*
 * Contract for the main screen view: showing and hiding a loading state, a popup placed with map
 * padding, and an address, plus the inherited listener callbacks.
 */
package unnamed;

import android.view.View;

import com.peltafen.base.map.ProgressUpdate;
import com.peltafen.model.parcelable.Address;
import com.peltafen.sdriver.main.common.IntPairHandler;
import com.peltafen.sdriver.main.common.StateChangeListener;
import com.peltafen.sdriver.main.common.VoidClickListener;

public interface MainView
        extends ProgressUpdate.ConfirmListener, IntPairHandler, VoidClickListener, StateChangeListener {

    void showLoading();

    void hideLoading();

    void showPopup(MapPadding padding, View v);

    void showAddress(Address address);
}
