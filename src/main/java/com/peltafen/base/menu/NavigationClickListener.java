package com.peltafen.base.menu;

import android.view.View;

/**
 * Taps on the language and footer parts of the navigation drawer.
 */
public interface NavigationClickListener {
    void onClickLanguageNavigation(View view);

    void onClickFooterNavigation(View view);
}
