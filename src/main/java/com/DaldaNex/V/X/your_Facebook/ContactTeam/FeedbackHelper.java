package com.DaldaNex.V.X.your_Facebook.ContactTeam;

import android.app.Activity;
import android.content.Intent;

import com.DaldaNex.V.X.your_Facebook.R;

/**
 * Opens the feedback screen: FeedbackBuilder collects the text and the mode ("FeedBack" or
 * "BugReport") and show() starts FeedbackActivity with them.
 */
public class FeedbackHelper {

    public static class FeedbackBuilder {

        private final Activity activity;
        private String text, mode;
        private boolean textUsed, modeUsed;

        public FeedbackBuilder(Activity activity) {
            this.activity = activity;
        }

        public FeedbackBuilder withText(String text) {
            this.text = text;
            return this;
        }

        public FeedbackBuilder useText() {
            textUsed = true;
            return this;
        }

        public FeedbackBuilder withMode(String mode) {
            this.mode = mode;
            return this;
        }

        public FeedbackBuilder useMode() {
            modeUsed = true;
            return this;
        }

        /**
         * Starts FeedbackActivity: "mMultiSource" is the mode, "email" the team's address and
         * "with_info" (bug reports) asks for the device information and log to be attached.
         */
        public void show(Activity from) {
            Intent intent = new Intent(from, FeedbackActivity.class);
            if (modeUsed) {
                intent.putExtra("mMultiSource", mode);
            }
            if (textUsed) {
                intent.putExtra(Intent.EXTRA_TEXT, text);
            }
            intent.putExtra("email", activity.getString(R.string.FeedbackEmail));
            intent.putExtra("with_info", "BugReport".equals(mode));
            from.startActivity(intent);
            from.overridePendingTransition(R.anim.push_in_up_animation, R.anim.push_out_up_animation);
        }
    }
}
