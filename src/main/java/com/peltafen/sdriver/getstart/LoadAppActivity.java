/*
 * Records the package name in AppInfo, starts the activity mapped to ScreenRoute.SCREEN_LOAD and
 * finishes itself, so it does not stay in the back stack.
 */
package com.peltafen.sdriver.getstart;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.peltafen.sdriver.general.ScreenRoute;

import unnamed.AppInfo;

public class LoadAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInfo.setPackageName(getPackageName());
        Intent intent = new Intent(this, ScreenRoute.SCREEN_LOAD.getActivityClass());
        startActivity(intent);
        finish();
    }
}
