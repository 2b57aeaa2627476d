package com.peltafen.base.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.base.menu.NavigationDrawerListener;
import com.peltafen.base.menu.UserNavigationListener;

import unnamed.AppConstants;
import unnamed.AppPreferences;
import unnamed.R;
import unnamed.ConfirmDialog;
import unnamed.DialogBuilder;
import unnamed.ThemeUtils;
import unnamed.UiUtils;

/**
 * Activity hỗ trợ sử dụng navigation menu. Ngoài ra nó cũng xử lý việc xem xét trạng thái bàn phím (mở/đóng) với các
 * hành động tương ứng.
 */
public abstract class NavigationMenuActivity extends BaseActivity
        implements UserNavigationListener, KeyboardVisibilityWatcher.KeyboardVisibilityListener {
    /**
     * Toolbar (menu_bar) trên cùng
     */
    protected Toolbar toolbar;
    /**
     * Frame drawer. Sẽ trượt ra từ 1 phía
     */
    protected LinearLayout drawerContainer;
    /**
     * Layout chứa các thành phần drawer như drawer_list, header_layout, footer_layout
     */
    protected DrawerLayout drawerLayout;
    /**
     * FrameLayout để chứa các fragment, layout thay đổi khi chuyển màn hình
     */
    protected FrameLayout fragmentContainer;
    /**
     * Xử lý khi người dùng click vào header của drawer
     */
    protected UserNavigationListener userNavigationListener;
    /**
     * ListView<br>
     * Các menu_bar option
     */
    protected ListView drawerList;
    /**
     * View tiêu đề của navigation drawer
     */
    protected View headerDrawer;
    /**
     * View để chọn ngôn ngữ
     */
    protected View languageDrawer;
    /**
     * Phần chân của navigation drawer
     */
    protected View footerDrawer;
    /**
     * Bàn phím đang hiển thị
     */
    public boolean keyboardVisible;
    /**
     * Người dùng click vào nút navigation
     */
    public View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Mở menu_bar nếu đang đóng. Và ngược lại nếu đang mở thì đóng navigation drawer lại
            if (isDrawerOpen()) {
                drawerLayout.closeDrawer(drawerContainer);
            } else {
                drawerLayout.openDrawer(drawerContainer);
                // Ẩn bàn phím
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    };
    /**
     * UNSPECIFIED means no rotation is waiting for permission. Any other value is the one to save
     * once permission is granted.
     */
    private int pendingOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    /**
     * Xử lý xin quyền thay đổi thiết lập hệ thống để xoay màn hình
     */
    private void handleRotationPermission() {
        // Without the write-settings permission a dialog asks for it, and pendingOrientation stays
        // set. onActivityResult calls back in here for request code 168 only while a rotation is
        // pending. The negative button clears it, which ends that loop.
        if (!UiUtils.canWriteSettings(getApplicationContext())) {
            new DialogBuilder.Builder()
                    // Cấp quyền cho phép ứng dụng thay đổi thiết lập hệ thống
                    .setMessage(R.string.permission_settings_can_write)
                    // Nút mở Settings
                    .setPositiveText(R.string.btn_setting)
                    // Không mở settings => bỏ hướng xoay đang chờ
                    .setNegativeListener(view -> pendingOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                    // Mở settings để thực hiện xin quyền
                    .setPositiveListener(view -> UiUtils.requestWriteSettings(NavigationMenuActivity.this))
                    .show(this);
        } else { // Nếu đã có quyền => lưu hướng xoay
            // The orientation is stored before restartApp() is called, so the preference already
            // holds it whatever the restart does.
            AppPreferences.setScreenRotation(pendingOrientation);
            restartApp();
        }
    }

    /**
     * Đóng navigation drawer
     */
    public void closeDrawer() {
        drawerLayout.closeDrawer(drawerContainer);
    }

    /**
     * Thiết lập các nút button thay đổi hướng xoay màn hình.<br>
     * Chỉ tác dụng với máy tính bảng.<br>
     * Ở mobile ẩn đi luôn
     *
     * @param footerLayout Layout chân drawer
     */
    protected void setupRotationButtons(View footerLayout) {
        // On devices that are not tablets the whole footer is hidden, and no rotation button gets
        // a listener.
        final boolean tablet = isTablet();
        if (!tablet) {
            footerLayout.setVisibility(View.GONE);
            return;
        }
        LinearLayout rotationLayout = footerLayout.findViewById(R.id.rotation_layout);
        View.OnClickListener listener = buttonView -> {
            // Đóng navigation drawer
            closeDrawer();
            // Chỉ chấp nhận tablet mới xoay được
            if (tablet) {
                // Lưu hướng xoay đang chờ rồi xin quyền
                pendingOrientation = (int) buttonView.getTag();
                handleRotationPermission();
            } else { // Hiển thị thông báo là màn hình quá nhỏ
                showAppDialog(new ConfirmDialog(this, "Màn hình thiết bị quá nhỏ để thực hiện xoay màn hình"));
            }
        };
        // Màu của các nút button
        int activeIconColor = ThemeUtils.resolveColor(this,
                R.attr.nav_screen_rotation_active_icon,
                R.color.nav_screen_rotation_active_icon);
        int inactiveIconColor = ThemeUtils.resolveColor(this,
                R.attr.nav_screen_rotation_icon,
                R.color.nav_screen_rotation_icon);
        // Lấy hướng xoay màn hình hiện tại
        final int currentOrientation = AppPreferences.getScreenRotation();
        for (int i = 0; i < rotationLayout.getChildCount(); i++) {
            View child = rotationLayout.getChildAt(i);
            if (!(child instanceof ImageView)) {
                continue; // Bỏ qua View không phải là ImageView
            }
            ImageView buttonView = (ImageView) child;
            // The tag is read here as a String holding an orientation and then replaced below by
            // an Integer. A second call on the same footer would find the Integer and throw
            // ClassCastException on this cast.
            int buttonOrientation = Integer.valueOf((String) child.getTag());
            // Nếu mà đây là button được tích chọn
            if (buttonOrientation == currentOrientation) {
                buttonView.setColorFilter(activeIconColor);
            } else {
                buttonView.setColorFilter(inactiveIconColor);
            }
            // From here on the tag is the parsed orientation as an Integer. The click listener
            // casts that Integer and stores it as pendingOrientation.
            buttonView.setTag(buttonOrientation); // Thay đổi tag
            buttonView.setOnClickListener(listener);
        }
    }

    /**
     * Xử lý sự kiện click vào header của drawer
     */
    protected void bindHeaderClick() {
        headerDrawer.setOnClickListener(view -> {
            userNavigationListener.onClickUserNavigation(view);

            // The listener runs first and the drawer closes 100 ms later on this thread's looper.
            // userNavigationListener is read at click time, so it must be non-null by then or the
            // click throws.
            new Handler().postDelayed(() -> drawerLayout.closeDrawer(drawerContainer), 100);
        });
    }

    /**
     * @return Toolbar dùng hiện trên toàn app
     */
    public Toolbar getToolbar() {
        return toolbar;
    }

    /**
     * Called from onCreate after the toolbar, drawer views and listeners are assigned, and before
     * the rotation buttons are bound.
     */
    public abstract void onInitContent(Bundle savedInstanceState);

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerContainer);
    }

    /**
     * Bàn phím bị ẩn
     */
    @Override
    public void onKeyboardHidden() {
        // keyboardVisible changes only through the watcher created in onCreate. It starts false
        // until the first change is seen.
        keyboardVisible = false;
    }

    @Override
    public void onKeyboardShown(int height) {
        keyboardVisible = true;
    }

    /**
     * Sự kiện click vào 1 option của drawer
     *
     * @param position Thứ tự lựa chọn của navigation drawer
     */
    protected void onDrawerItemClick(int position) {
        // The base behaviour only closes the drawer 100 ms after the click. Overrides must call
        // super to keep that.
        new Handler().postDelayed(() -> drawerLayout.closeDrawer(drawerContainer), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == AppConstants.REQUEST_APP_SETTINGS) {
            // Coming back with nothing pending does nothing, for example after the negative
            // button.
            if (pendingOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
                handleRotationPermission();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if (drawerLayout.isDrawerOpen(drawerContainer)) {
            drawerLayout.closeDrawer(drawerContainer);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Hiển thị mũi tên. Mặc định là mũi tên quay lại
     */
    public void showBackArrow() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);

        // Locked closed so the drawer can't be swiped open while the back arrow shows.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED); // Khoá
        // backPressHandler is read when clicked. When it is null the arrow does nothing.
        toolbar.setNavigationOnClickListener(view -> {
            if (backPressHandler != null) {
                backPressHandler.onBackPressed();
            }
        });
    }

    /**
     * Hiển thị mũi tên. Mặc định là mũi tên quay lại
     */
    public void showBackArrowWithListener(BackPressListener listener) {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // Thiết lập khoá navigation vì là không cần
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Người dùng click vào mũi tên quay lại
        toolbar.setNavigationOnClickListener(view -> {
            if (backPressHandler != null) {
                backPressHandler.onBackPressed();
            }
        });
        // Thiết lập lại sự kiện click
        backPressHandler = listener;
    }

    /**
     * Hiển thị custom nav icon theo nguồn
     *
     * @param drawableRes Id drawable của icon
     */
    public void showCustomNavIcon(int drawableRes) {
        toolbar.setNavigationIcon(drawableRes);
        // Thiết lập khoá navigation vì là không cần
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // Xoá hết sự kiện back hiện tại
        toolbar.setNavigationOnClickListener(view -> {
        });
        // The empty listener above replaces the previous one so the custom icon triggers nothing,
        // and the back handler is cleared as well.
        setBackPressHandler(null);
    }

    /**
     * Hiển thị biểu tượng menu_bar
     */
    public void showMenuIcon() {
        // Unlocks the drawer and restores the open/close toggle that the back-arrow and
        // custom-icon methods replaced.
        toolbar.setNavigationIcon(R.drawable.ic_menu);
        // Mở khoá navigation vì là cần sử dụng
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Gán sự kiện mở/đóng drawer
        toolbar.setNavigationOnClickListener(navigationClickListener);
    }

    /**
     * @param userNavigationListener Người dùng click vào tài khoản thì các xử lý ở đây
     */
    public void setUserNavigationListener(UserNavigationListener userNavigationListener) {
        this.userNavigationListener = userNavigationListener;
    }

    /**
     * Ẩn đi biểu tượng mũi tên navigation để quay lại
     */
    public void hideNavigationIcon() {
        toolbar.setNavigationIcon(null);
        // Xoá hết sự kiện khi click vào nút quay lại
        toolbar.setNavigationOnClickListener(null);
        setBackPressHandler(null);
    }

    /**
     * @see View#setVisibility(int)
     */
    public void setToolbarVisibility(int visibility) {
        // Only touches the toolbar when the visibility actually changes.
        if (toolbar.getVisibility() != visibility) {
            toolbar.setVisibility(visibility);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below. Every lookup relies on these ids
        // existing in navigation_main.
        setContentView(R.layout.navigation_main);
        View contentView = findViewById(R.id.app_layout);
        // The watcher registers itself on contentView's layout observer in its constructor.
        // setListener makes this activity its only listener, which keeps keyboardVisible current.
        KeyboardVisibilityWatcher keyboardVisibilityWatcher = new KeyboardVisibilityWatcher(contentView);
        keyboardVisibilityWatcher.setListener(this);
        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        // Gán toolbar vào cho activity này
        setSupportActionBar(toolbar);
        // Hiển thị nút home trên toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getSupportActionBar() is called only after setSupportActionBar, so it returns the bar
        // backed by this toolbar.
        getSupportActionBar().setHomeButtonEnabled(true);

        // Fragment container - màn hình chính
        fragmentContainer = findViewById(R.id.fragment_container);
        // Layout chính có drawer bao gồm cả toolbar và fragment_container
        drawerLayout = findViewById(R.id.drawer_layout);

        // Lắng nghe sự kiện drawer mở/đóng
        DrawerLayout.DrawerListener drawerListener = new NavigationDrawerListener(this);
        drawerLayout.setDrawerListener(drawerListener);

        // Nội dung drawer
        drawerContainer = findViewById(R.id.frame_drawer);
        // List item của drawer
        drawerList = findViewById(R.id.drawer_list);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Lắng nghe thay đổi option của drawer
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Delegates to onDrawerItemClick so subclasses handle selection by overriding it.
                NavigationMenuActivity.this.onDrawerItemClick(position);
            }
        });
        // header layout
        headerDrawer = findViewById(R.id.header_drawer_layout);
        languageDrawer = findViewById(R.id.language_drawer_layout);
        footerDrawer = findViewById(R.id.footer_drawer_layout);

        // Needs headerDrawer found above. The click reads userNavigationListener only when
        // clicked, so setting it on the next line is soon enough.
        bindHeaderClick();
        // Bắt sự kiện navigation
        setUserNavigationListener(this);

        // Khởi tạo dữ liệu khác
        onInitContent(savedInstanceState);

        // Chỉ cho tablet mới nhận sự kiện
        setupRotationButtons(footerDrawer);
    }

}
