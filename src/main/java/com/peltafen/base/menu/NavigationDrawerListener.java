package com.peltafen.base.menu;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.peltafen.base.base.NavigationMenuActivity;

import unnamed.UiUtils;

/**
 * Drawer open/close events of a NavigationMenuActivity: an opened drawer hides the soft keyboard.
 */
public class NavigationDrawerListener extends DrawerLayout.SimpleDrawerListener {

    private final NavigationMenuActivity activity;

    public NavigationDrawerListener(NavigationMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {
        if (activity.keyboardVisible) {
            UiUtils.hideSoftKeyboard(activity);
        }
    }
}
