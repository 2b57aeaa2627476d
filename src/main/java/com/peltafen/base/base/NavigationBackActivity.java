/*
 * Base for screens with a toolbar. onCreate inflates navigation_back, binds the toolbar, the
 * container and the shadow view, installs the toolbar as the action bar with a back arrow, and
 * colours the status bar. Fragments go into R.id.fragment_container. Back presses go to
 * backPressHandler when one is set; otherwise they fall through to BaseActivity, which checks
 * again and applies its double-press exit.
 */
package com.peltafen.base.base;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import unnamed.R;
import unnamed.ThemeUtils;

public abstract class NavigationBackActivity extends BaseActivity {

    /**
     * Null until onCreate binds it, so the setup and visibility methods below must not run before
     * then.
     */
    protected Toolbar toolbar;
    protected FrameLayout fragmentContainer;
    protected View shadowToolbar;

    /**
     * Gives BaseActivity a real container, so replaceFragment and addFrameContent work here.
     */
    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public void setupBackNavigation() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        // The click routes through onBackPressed, so a registered backPressHandler also handles
        // toolbar clicks.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setupStatusBar() {
        setStatusBarColor2(ThemeUtils.resolveColor(this, R.attr.status_bar_color, R.color.toolbar_header_color));
    }

    public void hideBackNavigation() {
        // Removes only the icon; the click listener stays installed.
        toolbar.setNavigationIcon(null);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    public void setToolbarVisibility(int visibility) {
        toolbar.setVisibility(visibility);
        // Requires the layout to contain shadow_toolbar; both views always share one visibility.
        shadowToolbar.setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs first so the locale and font scale are applied before the layout is inflated.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_back);
        toolbar = findViewById(R.id.toolbar);
        fragmentContainer = findViewById(R.id.fragment_container);
        shadowToolbar = findViewById(R.id.shadow_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setupBackNavigation();
        setupStatusBar();
    }

    @Override
    public void setBackgroundColor(View view) {
        view.setBackgroundColor(ContextCompat.getColor(this, R.color.white_full));
    }

}
