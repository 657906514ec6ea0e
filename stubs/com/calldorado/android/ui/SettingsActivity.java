// Stand-in for the caller-id SDK's settings screen (not served here): an empty screen.
package com.calldorado.android.ui;

import android.app.Activity;

public class SettingsActivity extends Activity {
}
