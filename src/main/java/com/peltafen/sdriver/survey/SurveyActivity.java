/*
 * Hosts the survey screens: it reads a SurveyDataModel from the launching intent and shows the
 * detail fragment when the model's survey id is nonzero, otherwise the list fragment; both
 * fragments then read and change the shared surveyData.
 */
package com.peltafen.sdriver.survey;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.peltafen.base.base.NavigationBackActivity;

public class SurveyActivity extends NavigationBackActivity {
	public SurveyDataModel surveyData;
	
	/**
	 * Passes activity results on to the current fragment, so screens started from a fragment
	 * report back to it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Fragment currentFragment = this.currentFragment;
		if (currentFragment != null) {
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// check extras
		Intent intent = getIntent();
		surveyData = intent.getParcelableExtra("TRANSFER_ACTIVITY");
		
		if(surveyData.surveyId != 0) {
			replaceFragment(SurveyDetailFragment.newInstance());
		}
		else {
			replaceFragment(SurveyListFragment.newInstance());
		}
	}

}
