/*
 * Hosts the support screens, starting with SupportFragment, and holds the state they share.
 * transferData carries the driver fields from the "TRANSFER_ACTIVITY" extra, surveyResult caches
 * the loaded help list across fragment swaps, and payload hands survey data from SupportFragment
 * to SurveyFragment.
 */
package com.peltafen.sdriver.support;

import android.content.Intent;
import android.os.Bundle;

import com.peltafen.base.base.NavigationBackActivity;

import unnamed.HelperRequest;

public class SupportActivity extends NavigationBackActivity {
    public SupportDataModel transferData;
    public HelperRequest.HelperResponse surveyResult;
    public Object payload;

    public Object getPayload() {
        return payload;
    }

    public <T> void setPayload(T payload) {
        this.payload = payload;
    }

    /**
     * Forwards results to the current fragment; this is how FeedbackFragment receives the camera
     * and gallery results it started on this activity.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (currentFragment != null)
            currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        transferData = getIntent().getParcelableExtra("TRANSFER_ACTIVITY");
        replaceFragment(SupportFragment.newInstance());
    }
}
