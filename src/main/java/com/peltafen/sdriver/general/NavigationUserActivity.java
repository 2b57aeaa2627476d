/*
 * Base drawer activity for signed-in screens. During onInitContent it applies theme colours, loads
 * the stored user into session, builds the drawer list from R.xml.navigation, and fills the header
 * with the user's name and avatar. It then hands over to the subclass's onSetupContent. This order
 * matters: session must exist before bindUserInfo and before any ActivityNavigator method reads
 * it, and navAdapter exists only after setupNavigationList has run.
 */
package com.peltafen.sdriver.general;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.peltafen.base.base.NavigationMenuActivity;
import com.peltafen.base.menu.NavigationClickListener;
import com.peltafen.base.menu.NavigationItem;
import com.peltafen.widget.image.RoundedImageView;

import java.util.Collections;
import java.util.List;

import unnamed.R;
import unnamed.StatusTable;
import unnamed.ThemeUtils;
import unnamed.UiUtils;
import unnamed.User;
import unnamed.XmlListParser;

public abstract class NavigationUserActivity extends NavigationMenuActivity implements NavigationClickListener, User.UserProvider {

    /**
     * Item ids compared with NavigationItem.id by isItemActive and setItemActive; NO_ITEM_CODE is
     * -1.
     */
    public static final int
            NO_ITEM_CODE = -1,
            ITEM_ONE = 1,
            ITEM_FOUR = 4,
            ITEM_FIVE = 5,
            ITEM_SIX = 6,
            ITEM_SEVEN = 7,
            ITEM_EIGHT = 8,
            ITEM_NINE = 9,
            ITEM_TEN = 10,
            ITEM_ELEVEN = 11,
            ITEM_TWELVE = 12,
            ITEM_THIRTEEN = 13,
            ITEM_FOURTEEN = 14,
            ITEM_FIFTEEN = 15;

    /**
     * Last clicked item id, reset to ITEM_ONE in onInitContent.
     */
    protected int selectedIndex;
    protected ActivityNavigator navigator;
    protected NavigationItemAdapter navAdapter;
    /**
     * Public and assigned in initUserSession; getSession returns this same reference.
     */
    public User session;

    /**
     * Subclasses can override this to supply a different menu.
     */
    protected List<NavigationItem> loadMenuItems() {
        List<NavigationItem> items = XmlListParser.parse(this, R.xml.navigation, NavigationItem.class);
        return items;
    }

    @Override
    public User getSession() {
        return session;
    }

    /**
     * Thiết lập dữ liệu cho menu
     */
    private void setupNavigationList() {
        List<NavigationItem> menus = loadMenuItems();
        // Sorts by NavigationItem's natural ordering, and the adapter shows the sorted order.
        Collections.sort(menus);
        navAdapter = new NavigationItemAdapter(this, menus);
        int foreColor = ThemeUtils.resolveColor(this, R.attr.nav_active_item, R.color.nav_active_item);
        navAdapter.setSelectedColor(foreColor);
        drawerList.setAdapter(navAdapter);
        // Resolves the clicked row to its item, so the item id rather than the row position
        // reaches onDrawerItemClick.
        drawerList.setOnItemClickListener((parent, view, position, id) -> {
            NavigationItem item = (NavigationItem) parent.getItemAtPosition(position);
            onDrawerItemClick(item.id);
        });
    }

    @Override
    protected void onDrawerItemClick(int position) {
        // The parameter carries the item id from the click listener, and it is stored as
        // selectedIndex.
        super.onDrawerItemClick(position);
        this.selectedIndex = position;
    }

    @SuppressLint("NewApi")
    @Override
    public void onInitContent(Bundle savedInstanceState) {
        applyStatusBarColor();
        applyBackgroundColors();
        initUserSession();
        setupNavigationList();
        // Set after the list is built, so selection always starts at ITEM_ONE on init.
        selectedIndex = ITEM_ONE;
        languageDrawer.setVisibility(View.GONE);

        bindUserInfo();

        onSetupContent(savedInstanceState);
    }

    public void applyStatusBarColor() {
        int bkgColor = ThemeUtils.resolveColor(this, R.attr.status_bar_color, R.color.toolbar_header_color);
        setStatusBarColor2(bkgColor);
    }

    public void applyBackgroundColors() {
        int topColor = ThemeUtils.resolveColor(this, R.attr.nav_top_bkg, R.color.nav_top_bkg);
        headerDrawer.setBackgroundColor(topColor);
        int centerColor = ThemeUtils.resolveColor(this, R.attr.nav_center_bkg, R.color.nav_center_bkg);
        drawerList.setBackgroundColor(centerColor);
        int bottomColor = ThemeUtils.resolveColor(this, R.attr.nav_bottom_bkg, R.color.nav_bottom_bkg);
        footerDrawer.setBackgroundColor(bottomColor);
    }

    /**
     * The name line combines the first name with the app version name, and it is set only when
     * firstName is non-empty; otherwise the layout's text stays.
     */
    public void bindUserInfo() {
        String versionName = UiUtils.getVersionName(this);
        TextView userName = headerDrawer.findViewById(R.id.user_name);
        if (session != null && !session.firstName.isEmpty()) {
            String formatName = getString(R.string.main_menu_username, session.firstName, versionName);
            userName.setText(formatName);
        }

        RoundedImageView userPhoto = headerDrawer.findViewById(R.id.user_photo);
        session.showAvatar(getApplicationContext(), userPhoto);
    }

    /**
     * muted is reset to false on every init, and flagged mirrors hasFlag(32) on the loaded user.
     */
    protected void initUserSession() {
        session = StatusTable.loadUser(this);
        session.muted = false;
        session.flagged = session.hasFlag(32);
    }

    @Override
    public void onClickLanguageNavigation(View view) {
    }

    @Override
    public void onClickFooterNavigation(View view) {
    }

    public abstract void onSetupContent(Bundle savedInstanceState);

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Requires setupNavigationList to have run, because unlike setItemActive it does not check
     * navAdapter for null.
     */
    public boolean isItemActive(int id) {
        return navAdapter.isActive(id);
    }

    /**
     * Ignored silently while the adapter does not exist yet.
     */
    public void setItemActive(int id, boolean active) {
        if (navAdapter != null) {
            navAdapter.setItemActive(id, active);
        }
    }
}
