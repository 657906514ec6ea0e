/*
 * Hosts the PIN view in create or change mode, depending on which extra the launching intent
 * carries. onCreate reads the mode and passes it, with the view stub id, to PinLockViewHelper, all
 * inside a Firebase Performance trace. Back closes the screen with a slide animation, and a
 * configuration change rebuilds it.
 */
package com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.DaldaNex.V.X.your_Facebook.R;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

public class PinSetUpActivity extends AppCompatActivity {

    private String pinMode = "";

    @Override
    public void onBackPressed() {

        // overridePendingTransition has to follow finish() directly so that the exit uses these
        // animations rather than the default ones.
        finish();
        overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Trace myTrace = FirebasePerformance.startTrace("PinSetUpActivity_onCreateTrace");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_era_pin_set_up_layout);

        Intent intent = getIntent();

        if (intent != null && intent.getExtras() != null) {

            // "Create Pin" is checked first, so it wins when both extras are present; with neither
            // extra, pinMode keeps its initial value.
            if (intent.hasExtra("Create Pin")) {
                pinMode = "Create Pin";

            } else if (intent.hasExtra("Change Pin")) {
                pinMode = "Change Pin";
            }


            // This call sits inside the extras check, so an intent without extras leaves the stub
            // unused and shows no PIN view.
            new PinLockViewHelper(this).setUpPinView(R.id.PinLockViewStub, pinMode, null);


        }
        myTrace.stop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // recreate() runs onCreate again, which re-reads the intent and sets up the PIN view for
        // the new configuration.
        recreate();
    }
}
