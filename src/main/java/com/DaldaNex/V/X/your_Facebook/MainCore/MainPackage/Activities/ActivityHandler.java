package com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Restarts the app through its start (SplashScreen) in a fresh task. CustomizationSettings starts
 * it with the extra "EXIT" after finishAffinity, SimpleUiActivity without it; both end here alike.
 */
public class ActivityHandler extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent start = new Intent(this, SplashScreen.class);
        start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(start);
        finish();
    }
}
