/*
 * Contract a screen implements so other code can drive its display. Through it, callers set titles
 * and text, show messages, toasts and a loading state, and navigate to another fragment. They also
 * pass the screen data, locations, and click or menu events, and ask it for its layout resources.
 */
package unnamed;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import com.peltafen.base.base.BaseFragment;
import com.peltafen.sdriver.main.MainActivity;
import com.peltafen.widget.ExtendedTextView;

public interface ScreenView {
    void setTitleRes(final int titleRes);

    void hideView(View view);

    void setLayoutType(int layoutType);

    void applyViewState(View view);

    void setHintText(TextView textView, String hint);

    void setTextValue(TextView textView, String text);

    void showMessage(int msgRes);

    void showToast(int stringRes);

    void setLoading(boolean loading);

    void setExtendedText(ExtendedTextView view, String text);

    void navigateTo(BaseFragment targetController);

    void onData(Object data);

    @LayoutRes
    int getLayoutResource();

    @LayoutRes
    int getLayoutId();

    void showItem(UpdateStateAck state);

    void refresh();

    boolean acceptLocation(int requestCode, Location location);

    void handleEvent(MainActivity.OptionsMenuHelper view);

    void onViewClick(View view);

    void onStop();

    void showRatingPoint(float point);
}
