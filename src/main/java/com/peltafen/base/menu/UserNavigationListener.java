package com.peltafen.base.menu;

import android.view.View;

/**
 * Tap on the user header of the navigation drawer.
 */
public interface UserNavigationListener {
    void onClickUserNavigation(View view);
}
