/*
 * Shows only the load screen layout: newInstance passes -1 and that layout to
 * createArgsWithController, and initViews binds nothing.
 */
package com.peltafen.sdriver.getstart;

import android.os.Bundle;
import android.view.View;

import com.peltafen.base.base.BaseFragment;

import unnamed.R;

public class LoadScreenFragment extends BaseFragment {
    public static LoadScreenFragment newInstance() {
        LoadScreenFragment fragment = new LoadScreenFragment();
        Bundle bundles = createArgsWithController(-1, R.layout.loadscreen_activity_new_layout_v2);
        fragment.setArguments(bundles);
        return fragment;
    }

    @Override
    protected void initViews(View view) {

    }
}
