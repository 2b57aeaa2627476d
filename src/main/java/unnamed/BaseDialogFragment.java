package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.peltafen.base.base.BackPressListener;
import com.peltafen.base.base.BaseActivity;
import com.peltafen.base.base.ValueCallback;

import java.util.UUID;

/**
 * The super class of all dialog fragments.
 * <p>
 * A child class implements {@link #initViews(View)}, which runs once the layout
 * given in the arguments has been inflated into the dialog, so views can be
 * looked up via {@link #findViewById2(int)}.
 * <p>
 * The dialog is shown with {@link #showDialog(FragmentManager)}, which uses the
 * random tag of the fragment.
 * <p>
 * The arguments are built by {@link #buildArgs(Object, int, int, boolean)} or one
 * of its shortcuts; all shortcuts but {@link #argsWithToolbar(Object, int, boolean)}
 * give a dialog with a toolbar.
 */
public abstract class BaseDialogFragment extends DialogFragment implements BackPressListener, ValueCallback, SessionCallback {

    public boolean isActivityCreated;
    /**
     * Random per instance, so a recreated dialog never reuses the tag of a previous one;
     * closeFragment dismisses by this tag.
     */
    private final String tag = UUID.randomUUID().toString();
    protected BaseActivity activity;
    protected Toolbar toolbar;
    protected View rootView;
    protected boolean hasToolBar = false;
    protected String title;
    @LayoutRes
    protected int layoutRes;
    @StyleRes
    protected int themeRes;

    /**
     * construct the arguments of the dialog fragment with the default
     * dialog fragment theme
     *
     * @param title
     * @param layoutId
     * @return
     */
    protected static Bundle argsWithDefaultTheme(Object title, @LayoutRes int layoutId) {
        return buildArgs(title, layoutId, R.style.DIALOG_FRAGMENT, true);
    }

    /**
     * construct the arguments of the dialog fragment with the given
     * style theme
     *
     * @param title
     * @param layoutId
     * @param themeRes
     * @return
     */
    protected static Bundle argsWithTheme(Object title, @LayoutRes int layoutId, @StyleRes int themeRes) {
        return buildArgs(title, layoutId, themeRes, true);
    }

    /**
     * The keys written here must match those read in onCreate. A null title throws, since toString
     * is called on it. An Integer string resource id becomes its digits, which onCreateView then
     * loads as a resource.
     */
    protected static Bundle buildArgs(Object title, @LayoutRes int layoutId, @StyleRes int themeRes, boolean toolbar) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title.toString());
        bundle.putInt("resource", layoutId);
        bundle.putInt("theme", themeRes);
        bundle.putBoolean("hasToolBar", toolbar);
        return bundle;
    }

    /**
     * construct the arguments of the dialog fragment with or without
     * a toolbar. It uses the default dialog fragment style theme
     *
     * @param title
     * @param layoutId
     * @param toolbar
     * @return
     */
    protected static Bundle argsWithToolbar(Object title, @LayoutRes int layoutId, boolean toolbar) {
        return buildArgs(title, layoutId, R.style.DIALOG_FRAGMENT, toolbar);
    }

    /**
     * construct the arguments of the dialog fragment from a title string
     * with the default dialog fragment style theme
     *
     * @param title
     * @param layoutRes
     * @return
     */
    protected static Bundle argsWithTitle(String title, @LayoutRes int layoutRes) {
        return buildArgs(title, layoutRes, R.style.DIALOG_FRAGMENT, true);
    }

    @Override
    public synchronized void onFailure(int requestId, Packet response) {

    }

    @Override
    public synchronized void onResponse(Packet response) {

    }

    @Override
    public synchronized <T> void onValueChanged(int actionId, T value) {

    }

    /**
     * Dismissal goes through the host activity by tag rather than dismiss(), so it needs onAttach
     * to have run first.
     */
    public void closeFragment() {
        isActivityCreated = false;
        activity.dismissDialogByTag(tag);
    }

    /**
     * View find by id
     */

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById2(@IdRes int resId) {
        // Only valid once onCreateView has returned a view; before that getView is null. The cast
        // is unchecked, so a wrong view type fails at the caller's assignment.
        return (T) this.getView().findViewById(resId);
    }

    public BaseActivity getBaseActivity() {
        return activity;
    }

    public String getDialogTag() {
        return tag;
    }

    /**
     * The body layout must be inflated into the frame before onViewReady and initViews, so that
     * views from layoutRes can be found there.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActivityCreated = true;
        FrameLayout mFrameLayoutContent = rootView.findViewById(R.id.frame_layout_dialog);
        FrameLayout.inflate(activity, layoutRes, mFrameLayoutContent);

        // The status bar is only recoloured for dialogs that show the toolbar.
        if (hasToolBar) {
            activity.setStatusBarColor2(ThemeUtils.resolveColor(activity, R.attr.status_bar_color, R.color.toolbar_header_color));
        }

        onViewReady(getView());
        initViews(getView());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity, because closing and the status bar colour both go
        // through it.
        try {
            this.activity = (BaseActivity) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement mActivity");
        }
    }

    @Override
    public void onBackPressed() {
        closeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments are only logged; the fields then keep their defaults (no toolbar,
        // layout and theme 0).
        try {
            title = getArguments().getString("title");
            layoutRes = getArguments().getInt("resource");
            themeRes = getArguments().getInt("theme");
            hasToolBar = getArguments().getBoolean("hasToolBar");
        } catch (Exception ex) {
            LogHelper.logDebugError("", ex);
        }

        // Runs after the theme is read, so that getTheme in onCreateDialog returns themeRes.
        setStyle(STYLE_NO_FRAME, themeRes);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key is routed to the fragment's onBackPressed, which closes by tag instead of
        // using the dialog's default dismissal.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                BaseDialogFragment.this.onBackPressed();
            }
        };
        // The title feature has to be requested before the dialog gets its content.
        if (dialog.getWindow() != null) {
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the frame with the toolbar is inflated here; the body layout is added into it
        // later, in onActivityCreated.
        rootView = inflater.inflate(R.layout.dialog_action_bar, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        if (hasToolBar) {
            toolbar.setVisibility(View.VISIBLE);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
            toolbar.setNavigationOnClickListener(v -> onBackPressed());
            // A numeric title is used as a string resource id; any other text is shown as it is.
            try {
                toolbar.setTitle(Integer.parseInt(title));
            } catch (NumberFormatException e) {
                toolbar.setTitle(title);
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
        return rootView;
    }

    /** Init views */
    protected abstract void initViews(View fragmentView);

    /**
     * find views, set listeners, and all related task to the view
     * of the dialog fragment are guaranted to be done here.
     */
    public void onViewReady(View fragmentView) {
        // Phương thứ này được ghi đè để thực thi khi view được tạo và sẵn sàng
    }

    /**
     * equivalent with {@code show(fm, tag)} where {@code tag}
     * is the randomized tag of the dialog. in the case of
     * a dialog which is no longer alive and created again,
     * the latter {@code tag} is guaranteed to be different
     * from the previous one
     *
     * @param fm
     */
    public String showDialog(FragmentManager fm) {
        // The returned tag is the one dismissDialogByTag later needs.
        super.show(fm, tag);
        return tag;
    }
}
