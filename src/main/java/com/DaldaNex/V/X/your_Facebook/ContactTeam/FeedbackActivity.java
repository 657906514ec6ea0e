package com.DaldaNex.V.X.your_Facebook.ContactTeam;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.ContactTeam.utils.AttachmentUtils;
import com.DaldaNex.V.X.your_Facebook.ContactTeam.utils.DeviceInfo;
import com.DaldaNex.V.X.your_Facebook.ContactTeam.utils.LogReader;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Productivity.MiniAnalytic.AnalyticsTracker;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.Permissions.PermissionController;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;
import com.google.firebase.perf.FirebasePerformance;
import com.google.firebase.perf.metrics.Trace;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FeedbackActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Read once when the activity object is constructed, before onCreate, so the log dialog and
     * the attached log file both show this same snapshot, not the log at send time.
     */
    private final String logInfo = LogReader.readLog();
    private TextView submitButton;
    private EditText messageEditText;
    private ImageView iconImageView;
    private ImageView selectedImageView;
    private Toolbar toolbar;
    private UiHelper uiHelper;
    private boolean includeDeviceInfo;
    private String contactEmail, deviceInfo, imagePath, source;
    private LinearLayout selectContainer;
    private final int requestCode = 125;
    private PreferenceStore themePrefs;


    /**************************************************/
    /**************** Activity created ****************/
    /**************************************************/

    @Override
    public void onBackPressed() {
        // Does not call super. Finishing directly lets the slide-down exit animation apply, the
        // same as the toolbar's home button.
        finish();
        overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * The performance trace spans layout inflation and initViews, so its duration covers all setup
     * below.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Get launch trace for monitoring performance
        Trace startTrace = FirebasePerformance.startTrace("FeedbackActivity_onCreateTrace");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_layout);

        // Start init Activity
        initViews();

        // Stop trace and report performance data
        startTrace.stop();
    }


    private void initViews() {

        // Create instance of helpers
        uiHelper = new UiHelper(this);
        themePrefs = new PreferenceStore(this);

        // Create trackers
        AnalyticsTracker tracker = new AnalyticsTracker(this);
        // Track Name and type of the activity
        tracker.logEvent("FeedbackActivity.class", "Open Activity");

        // Get parameters
        source = getIntent().getStringExtra("mMultiSource");
        contactEmail = getIntent().getStringExtra("email");
        includeDeviceInfo = getIntent().getBooleanExtra("with_info", false);
        // Collected even when with_info is false. It is shown or attached only when
        // includeDeviceInfo is set.
        deviceInfo = DeviceInfo.collect(this, false);

        // Init views
        messageEditText = findViewById(R.id.editText);
        TextView legalText = findViewById(R.id.info_legal);
        FrameLayout selectImage = findViewById(R.id.selectImage);
        submitButton = findViewById(R.id.submitSuggestion);
        toolbar = findViewById(R.id.mToolbar);
        selectedImageView = findViewById(R.id.selectedImageView);
        selectContainer = findViewById(R.id.selectContainer);
        iconImageView = findViewById(R.id.mIconImageView);

        // The intent must carry "mMultiSource", because switching on a null string throws
        // NullPointerException. Values other than "FeedBack" and "BugReport" leave the layout's
        // default title and hint, and sendFeedback then adds no subject.
        switch (source) {
            case "FeedBack":
                // Set title
                toolbar.setTitle(getString(R.string.Feedback));
                messageEditText.setHint(getString(R.string.Contact_Team_message_compose_Feedback_Hint));
                break;
            case "BugReport":
                // Set title
                toolbar.setTitle(getString(R.string.BugReport));
                messageEditText.setHint(getString(R.string.Contact_Team_message_compose_BugReport));
                break;
        }

        // Set colors
        applyTheme();

        // Listen for clicks
        submitButton.setOnClickListener(this);
        selectImage.setOnClickListener(this);


        // The notice is built only when the caller passes with_info=true. Its two spans open
        // dialogs with exactly the deviceInfo and logInfo that sendFeedback attaches. The
        // ClickableSpans get taps only because LinkMovementMethod is set below.
        if (includeDeviceInfo) {
            String legalStart = getResources().getString(R.string.info_fedback_legal_start);
            // Each span runs from 0 to the string's length, so the whole phrase is tappable.
            SpannableString legalSystemInfo = new SpannableString(getResources().getString(R.string.info_fedback_legal_system_info));
            // Set dialog system info
            legalSystemInfo.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(FeedbackActivity.this, R.style.MainDialogStyleWhite)
                            .setTitle(R.string.info_fedback_legal_system_info)
                            .setMessage(deviceInfo)
                            .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                            .show();
                }
            }, 0, legalSystemInfo.length(), 0);

            String legal_and = getResources().getString(R.string.info_fedback_legal_and);
            SpannableString legal_log_data = new SpannableString(getResources().getString(R.string.info_fedback_legal_log_data));
            // Set dialog for log data of LogCat
            legal_log_data.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder(FeedbackActivity.this, R.style.MainDialogStyleWhite)
                            .setTitle(R.string.info_fedback_legal_log_data)
                            .setMessage(logInfo)
                            .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                            .show();
                }
            }, 0, legal_log_data.length(), 0);

            // Set final text
            legalText.setText(TextUtils.concat(legalStart, legalSystemInfo, legal_and, legal_log_data,
                    getResources().getString(R.string.info_fedback_legal_will_be_sent, getResources().getString(R.string.GoldFingerTeam))));
            // Set movement method to detect clicking on the links
            legalText.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            // Not required, hide view feedback legal
            legalText.setVisibility(View.GONE);
        }
    }


    /******************************************************/
    /***************** Supportive Methods *****************/
    /******************************************************/

    // Method used for updating the toolbar and the views color
    private void applyTheme() {

        // Show notification bar with color
        uiHelper.animateStatusBarColor(this, 0, Color.parseColor(themePrefs.getString("SecondaryColorKey")), false, 0);

        // Set toolbar as the activity toolbar
        setSupportActionBar(toolbar);

        // Edit action bar items to fit the theme
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Set color to the toolbar background
        toolbar.setBackgroundColor(Color.parseColor(new PreferenceStore(this).getString("MainColorKey")));

        // Force set toolbar title to handle color
        if (getSupportActionBar() != null) {
            // Every color key read in this method must hold a string Color.parseColor accepts,
            // such as "#RRGGBB". Otherwise it throws IllegalArgumentException.
            getSupportActionBar().setHomeAsUpIndicator(uiHelper.getUpIndicator(themePrefs.getString("TextColorKey")));

            // Set color
            toolbar.setTitleTextColor(Color.parseColor(themePrefs.getString("TextColorKey")));
            toolbar.setSubtitleTextColor(Color.parseColor(themePrefs.getString("TextColorKey")));
        }

        // Pick a readable text color for the accent background
        if (uiHelper.isDarkColor(Color.parseColor(themePrefs.getString("ColorAccentColorKey")))) {
            // White text
            submitButton.setTextColor(Color.WHITE);
        } else {
            // Black text
            submitButton.setTextColor(Color.BLACK);
        }
        submitButton.setBackground(uiHelper.getRippleBackground());

        // Tint the attach icon
        iconImageView.setColorFilter(Color.parseColor(themePrefs.getString("MainColorKey")));
        iconImageView.setImageResource(R.drawable.ic_insert_photo_vector);
    }


    /**************************************************/
    /****************** Attachments *******************/
    /**************************************************/

    // Method used to check if the permissions is given or not
    private void checkPermissionAndPickImage() {
        // Below Android 6.0 permissions are granted at install, so the picker opens straight away.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {

            // Returns after opening PermissionController, so the picker does not open on this tap.
            // The user has to tap the attach area again once access is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // Request permission from PermissionController
                new ActivityLauncher(this)
                        .launch(PermissionController.class,
                                "WRITE_EXTERNAL_STORAGE",
                                "WRITE_EXTERNAL_STORAGE",
                                R.anim.push_in_right_animation,
                                R.anim.push_out_right_animation);
                return;
            }
        }

        // If permission is granted, then attach image
        launchImagePicker();
    }


    // Launch image picker intent
    private void launchImagePicker() {
        // Relax the VM policy so file URIs can be shared
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        // Cleared before the picker opens so a cancelled or failed pick sends no earlier image.
        // onActivityResult sets it again only on RESULT_OK with data.
        imagePath = null;
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture_title)), requestCode);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The parameter shadows the field. this.requestCode is the 125 used to launch the picker,
        // so other results go only to super.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {

                // Resolve the file path of the picked image
                imagePath = AttachmentUtils.getPath(this, data.getData());

                // Scale the image to the size of the preview
                Bitmap selectedBitmap = AttachmentUtils.decodeScaledBitmap(imagePath, selectedImageView.getWidth(), selectedImageView.getHeight());
                selectedImageView.setImageBitmap(selectedBitmap);
                selectContainer.setVisibility(View.GONE);
                uiHelper.showMessage(getString(R.string.click_again));
            }
        }


        // Called for every result, matched or not.
        super.onActivityResult(requestCode, resultCode, data);
    }


    // Send feedback using intents
    private void sendFeedback(String text) {
        // Create intent
        Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        sendIntent.setType("text/plain");

        // add email destination
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{contactEmail});

        // Set mail subject
        switch (source) {
            case "FeedBack":
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_mail_subject, getAppName()));
                break;
            case "BugReport":
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bugreport_mail_subject, getAppName()));
                break;
        }

        // Add the message text
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        ArrayList<Uri> uris = new ArrayList<>();

        // Add device info if set
        if (includeDeviceInfo) {
            // Convert to uri format
            Uri deviceInfoUri = writeAttachment(deviceInfo, getString(R.string.file_name_device_info));
            if (deviceInfoUri != null) uris.add(deviceInfoUri);

            // Create log file
            Uri deviceLogUri = writeAttachment(logInfo, getString(R.string.file_name_device_log));
            if (deviceLogUri != null) uris.add(deviceLogUri);
        }
        // Add image if set
        if (imagePath != null) {
            // Convert to uri format
            uris.add(Uri.parse("file://" + imagePath));
        }

        // add all files
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

        startActivity(AttachmentUtils.createChooser(this, sendIntent, getString(R.string.send_feedback_two)));
    }


    // Method used to create feedback attachment in file format; null when it cannot be written
    private Uri writeAttachment(String data, String fileName) {
        // Create file to be used
        File file = new File(getExternalCacheDir(), fileName);
        // Make sure file exist
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Create writer; it is closed when the block ends, written or not
        try (BufferedWriter bw = new BufferedWriter(new FileWriter(file, false))) {
            // Add data
            bw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
            // No attachment for a file that could not be written
            return null;
        }

        // Parse file to Uri format
        return Uri.fromFile(file);
    }


    /**************************************************/
    /*************** Views Methods ********************/
    /**************************************************/

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submitSuggestion) {

            String text = messageEditText.getText().toString();
            // Whitespace-only input is rejected, but the text is sent untrimmed.
            if (text.trim().length() > 0) {
                sendFeedback(text);
                // The activity closes right after the chooser starts, so sending does not return
                // here.
                finish();
                overridePendingTransition(R.anim.push_in_down_animation, R.anim.push_out_down_animation);

            } else {
                messageEditText.setError(getString(R.string.please_write));
            }

        } else if (v.getId() == R.id.selectImage) {
            checkPermissionAndPickImage();
        }
    }


    /**************************************************/
    /**************** Getter Methods ******************/
    /**************************************************/

    // Method used to get the app name
    private String getAppName() {
        return getResources().getString(R.string.app_name);
    }


}
