/*
 * Builds the app's settings screen on a PreferenceActivity, themes it from a saved color choice,
 * and connects each preference to what it does. onCreate reads the theme index from
 * "maj_men_ngjyrat", or for index 9 the custom color pair from "ngjyrat". It then colors the
 * action bar, the system bars and the category titles before registering the listeners. Most
 * toggles save integer flags to "PinKontrolla" through one shared editor. The theme dialog, both
 * color pickers, log-out and data clearing all end by restarting MainActivity. Fields such as
 * primaryColorInt, tintColor and iconFilter are set in onCreate or by the theme dialog and read
 * later by listeners and restartMainActivity.
 */
package com.DaldaNex.V.X.your_Facebook;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.MainActivity;
import android.annotation.SuppressLint;
import android.app.ApplicationErrorReport;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.ui.SettingsActivity;
import com.DaldaNex.V.X.your_Facebook.Extras.PinLockLibrary.PinSetUpActivity;
import com.desmond.ripple.RippleCompatDrawable;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import java.io.File;
import java.util.List;

import yuku.ambilwarna.AmbilWarnaDialog;

/**
 * Deprecation warnings are suppressed for the whole class because it uses PreferenceActivity's
 * resource-based preference calls and, on older releases, Resources.getDrawable without a theme.
 */
@SuppressWarnings("deprecation")
public class Ultimate_Settings extends PreferenceActivity {
	
	/**
	 * Editor for the "prefrenc_per_start" store; the log-out flow removes its "numri_per_start"
	 * key through it.
	 */
	SharedPreferences.Editor startPrefsEditor;
	/**
	 * syncFrequency is the index, 0 to 6, of the chosen sync interval and sets the checked radio
	 * item when the dialog opens; syncTimeMillis is the matching interval in milliseconds, saved
	 * alongside it.
	 */
	private int syncFrequency = 0, syncTimeMillis = 0;
	/**
	 * Kept as a field so the item-click listener, which is built before the dialog exists, can
	 * dismiss the dialog once a choice is made.
	 */
	private AlertDialog syncDialog;
	private Drawable iconDrawable;
	/**
	 * The legacy picker is created only below Honeycomb and colorPicker only from Honeycomb on, so
	 * onCreate creates exactly one of the two.
	 */
	private AmbilWarnaDialog colorPickerLegacy;
	private com.azeesoft.lib.colorpicker.ColorPickerDialog colorPicker;
	/**
	 * Hex string of the custom theme color; while it is null no custom color has been picked, and
	 * the newer picker's dismiss listener then treats the custom choice as cancelled.
	 */
	private String customColor;
	private NiftyDialogBuilder niftyDialog;
	/**
	 * Set by the theme dialog to a white or a black lighting filter depending on how dark the
	 * theme is, and reused by restartMainActivity for the share icon.
	 */
	private ColorFilter iconFilter;
	private View dialogView;
	private Drawable colorIcon, fillIcon;
	/**
	 * tintColor is the opaque form of primaryColorInt. primaryColorInt colors the system bars,
	 * category titles and dialog buttons. dialogChoice is the saved theme index: 0 to 8 for the
	 * preset swatches and 9 for the custom color.
	 */
	private int tintColor, primaryColorInt ,statusBarColor, dialogChoice = 0;
	/**
	 * primaryColor is the theme color as a hex string, parsed wherever a color is needed;
	 * textColorHex is white or black for text drawn on that color.
	 */
	private String primaryColor, textColorHex;
	private TextView colorOne, colorTwo, colorThree, colorFour, colorFive, colorSix, colorSeven, colorEight, colorNine, costumeColorView;
	/**
	 * pinKontrollaEditor writes to the "PinKontrolla" store and is shared by every toggle
	 * listener; dialogEditor writes the theme index to "maj_men_ngjyrat".
	 */
	private SharedPreferences.Editor dialogEditor, colorEditor, pinEditor, pinKontrollaEditor;
	private SharedPreferences pinPrefs, colorPrefs;
	private ViewGroup dialogParent;
	private String pin;
	/**
	 * Scratch array for HSV conversion, reused by both color pickers to derive a darker status-bar
	 * color from the picked one.
	 */
	private final float[] hsvBuffer = new float[3];
	private AppCompatDelegate appCompatDelegate;
	
	/**
	 * Deletes a tree depth-first, removing children before their parent because File.delete only
	 * removes empty directories. It stops and returns false at the first entry that cannot be
	 * deleted and leaves the rest in place; a null argument returns false.
	 */
	private static boolean deleteRecursive(File fileOrDirectory) {
		
		if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
			for (String child : fileOrDirectory.list())
				if (!deleteRecursive(new File(fileOrDirectory, child)))
					return false;
		}
		// For a plain file this is the only step; for a directory it runs only after every child
		// was deleted.
		return fileOrDirectory != null && fileOrDirectory.delete();
	}
	
	/**
	 * Finishes this screen with the left_in/right_out transition instead of the default one; the
	 * action-bar up button takes the same path.
	 */
	@Override
	public void onBackPressed() {
		
		System.gc();
		this.finish();
		
		Ultimate_Settings.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}
	
	/**
	 * The action-bar up arrow arrives as android.R.id.home and is handled exactly like back; the
	 * method returns false for every item, including home.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {
			case android.R.id.home:
				
				System.gc();
				this.finish();
				Ultimate_Settings.this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
				break;
		}
		return false;
	}
	
	/**
	 * PreferenceActivity has no support action bar of its own, so an AppCompatDelegate is attached
	 * on first use and reused afterwards to reach getSupportActionBar.
	 */
	private AppCompatDelegate getAppCompatDelegate() {
		
		if (appCompatDelegate == null)
		{
			appCompatDelegate = AppCompatDelegate.create(this, null);
		}
		
		return appCompatDelegate;
	}
	
	
	/**
	 * The listeners registered here run only on later user actions, so fields they read, such as
	 * pinKontrollaEditor, are set by the time they fire even when assigned further down.
	 */
	@Override
	@SuppressLint("CommitPrefEdits")
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			// The listener setup near the end of onCreate checks the same version before touching
			// this picker.
			colorPicker = com.azeesoft.lib.colorpicker.ColorPickerDialog.createColorPickerDialog(this);
		}
		
		// Preferences must be inflated before any findPreference call below; until then those
		// lookups find nothing.
		addPreferencesFromResource(R.xml.settings);
		
		android.support.v7.app.ActionBar supportActionBar = getAppCompatDelegate().getSupportActionBar();
		assert supportActionBar != null;
		supportActionBar.setDisplayHomeAsUpEnabled(true);
		supportActionBar.setDisplayShowHomeEnabled(true);
		
		// The stored PIN is kept under "ruje_pinin" in "pini_rujt". pin stays null when none is
		// saved, which disables the change-PIN entry below.
		pinPrefs = this.getSharedPreferences("pini_rujt", Context.MODE_PRIVATE);
		pinEditor = pinPrefs.edit();
		
		pin = pinPrefs.getString("ruje_pinin", pin);
		String hexHardColor = "#000000";
		dialogEditor = this.getSharedPreferences("maj_men_ngjyrat", MODE_PRIVATE).edit();
		// The theme index chooses the colors. Each preset from 0 to 7 sets a display color and a
		// separate, darker status-bar hex; index 8 uses one value for both; index 9 reads the
		// custom pair saved by a color picker. Any other index leaves primaryColor null and falls
		// through to the default below.
		dialogChoice = this.getSharedPreferences("maj_men_ngjyrat", MODE_PRIVATE).getInt("maj_men_dialog_numri", 0);
		switch (dialogChoice)
		{
			case 0:
				primaryColor = "#2E4976";
				hexHardColor = "#1d2d49";
				// Strips alpha and rebuilds an opaque color: "#1d2d49" parses to 0xFF1D2D49,
				// masking gives 0x1D2D49, "%06X" yields "1D2D49", and parsing "#1D2D49" returns
				// 0xFF1D2D49.
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				break;
			case 1:
				primaryColor = "#3498db";
				hexHardColor = "#1D6EA5";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				
				break;
			case 2:
				primaryColor = "#9b59b6";
				hexHardColor = "#713B87";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				
				break;
			case 3:
				primaryColor = "#16a085";
				hexHardColor = "#0D5E4D";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				
				break;
			case 4:
				primaryColor = "#f1c40f";
				hexHardColor = "#C19C0B";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				
				break;
			case 5:
				primaryColor = "#d35400";
				hexHardColor = "#853500";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				
				break;
			case 6:
				primaryColor = "#34495e";
				hexHardColor = "#19232E";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				
				break;
			case 7:
				primaryColor = "#F44336";
				hexHardColor = "#B8150A";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
				
				break;
			case 8:
				primaryColor = "#000000";
				primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(primaryColor)));
				
				break;
			case 9:
				// A missing "ngjyra_costum" leaves primaryColor null, and a missing
				// "status_bar_ngjyra" reads as 0.
				colorPrefs = this.getSharedPreferences("ngjyrat", MODE_PRIVATE);
				customColor = this.getSharedPreferences("ngjyrat", MODE_PRIVATE).getString("ngjyra_costum", null);
				statusBarColor = this.getSharedPreferences("ngjyrat", MODE_PRIVATE).getInt("status_bar_ngjyra", 0);
				primaryColor = customColor;
				primaryColorInt = statusBarColor;
				
				break;
		}
		
		startPrefsEditor = this.getSharedPreferences("prefrenc_per_start", MODE_PRIVATE).edit();
		
		// Covers index 9 with no saved custom color and any index outside 0 to 9 by resetting to
		// the same pair as index 0.
		if (primaryColor == null)
		{
			primaryColor = "#2E4976";
			hexHardColor = "#1d2d49";
			primaryColorInt = Color.parseColor("#" + String.format("%06X", 0xFFFFFF & Color.parseColor(hexHardColor)));
		}
		// Wrapping the title in a span lets its color follow the theme; the span is built only
		// after primaryColor has its final value.
		Spannable text = new SpannableString(supportActionBar.getTitle());
		Drawable upArrow;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back);
		}
		else
		{
			upArrow = this.getResources().getDrawable(R.drawable.ic_arrow_back);
		}
		
		// Dark theme colors get a white title and arrow, light ones black. Worked example:
		// "#f1c40f" gives (0.299*241 + 0.587*196 + 0.114*15)/255 ≈ 0.74, which is above 0.6, so it
		// counts as light and gets black.
		if (isDarkColor(Color.parseColor(primaryColor)))
		{
			text.setSpan(new ForegroundColorSpan(Color.WHITE), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			supportActionBar.setTitle(text);
			upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			supportActionBar.setHomeAsUpIndicator(upArrow);
		}
		else
		{
			text.setSpan(new ForegroundColorSpan(Color.BLACK), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			supportActionBar.setTitle(text);
			upArrow.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
			supportActionBar.setHomeAsUpIndicator(upArrow);
		}
		
		// The action bar uses primaryColor while the system bars use primaryColorInt; the two
		// differ for presets 0 to 7 and usually for the custom color.
		supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(primaryColor)));
		
		
		// Status and navigation bar colors need Lollipop, and the
		// FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag must be added for the window to draw them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			Window window = this.getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			// Re-masks primaryColorInt to six hex digits so the status bar always gets an opaque
			// color, even from a stored custom value; the navigation bar takes the int as stored.
			hexHardColor = "#" + String.format("%06X", 0xFFFFFF & primaryColorInt);
			window.setStatusBarColor(Color.parseColor(hexHardColor));
			window.setNavigationBarColor(primaryColorInt);
		}
		
		
		// These category keys must all exist in the settings XML, because each title is read below
		// without a null check.
		PreferenceCategory performanceCategory = (PreferenceCategory) findPreference("performanc");
		PreferenceCategory securityCategory = (PreferenceCategory) findPreference("security_header");
		PreferenceCategory notificationCategory = (PreferenceCategory) findPreference("duet_per_remove");
		PreferenceCategory themeCategory = (PreferenceCategory) findPreference("theme_category");
		PreferenceCategory callerIdCategory = (PreferenceCategory) findPreference("caller_id");
		PreferenceCategory preferencesCategory = (PreferenceCategory) findPreference("prefrenc_settings");
		PreferenceCategory helpCategory = (PreferenceCategory) findPreference("help_and_feedback");
		PreferenceCategory chatHeadCategory = (PreferenceCategory) findPreference("minis_head_chat_category");
		
		// tintColor is the opaque copy of primaryColorInt used to tint icons and to restore the
		// theme dialog icon's filter.
		hexHardColor = "#" + String.format("%06X", 0xFFFFFF & primaryColorInt);
		tintColor = Color.parseColor(hexHardColor);
		Spannable performanceTitle = new SpannableString(performanceCategory.getTitle().toString());
		performanceTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, performanceTitle.length(), 0);
		Spannable securityTitle = new SpannableString(securityCategory.getTitle().toString());
		securityTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, securityTitle.length(), 0);
		Spannable notificationTitle = new SpannableString(notificationCategory.getTitle().toString());
		notificationTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, notificationTitle.length(), 0);
		Spannable themeTitle = new SpannableString(themeCategory.getTitle().toString());
		themeTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, themeTitle.length(), 0);
		Spannable callerIdTitle = new SpannableString(callerIdCategory.getTitle().toString());
		callerIdTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, callerIdTitle.length(), 0);
		Spannable preferencesTitle = new SpannableString(preferencesCategory.getTitle().toString());
		preferencesTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, preferencesTitle.length(), 0);
		Spannable helpTitle = new SpannableString(helpCategory.getTitle().toString());
		helpTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, helpTitle.length(), 0);
		Spannable chatHeadTitle = new SpannableString(chatHeadCategory.getTitle().toString());
		chatHeadTitle.setSpan(new ForegroundColorSpan(primaryColorInt), 0, chatHeadTitle.length(), 0);
		
		performanceCategory.setTitle(performanceTitle);
		securityCategory.setTitle(securityTitle);
		notificationCategory.setTitle(notificationTitle);
		themeCategory.setTitle(themeTitle);
		callerIdCategory.setTitle(callerIdTitle);
		preferencesCategory.setTitle(preferencesTitle);
		helpCategory.setTitle(helpTitle);
		chatHeadCategory.setTitle(chatHeadTitle);
		
		final CheckBoxPreference boostKey = (CheckBoxPreference) getPreferenceManager().findPreference("boostKey");
		final CheckBoxPreference powerKey = (CheckBoxPreference) getPreferenceManager().findPreference("powerKey");
		final CheckBoxPreference notKey = (CheckBoxPreference) getPreferenceManager().findPreference("notKey");
		final CheckBoxPreference enableKey = (CheckBoxPreference) getPreferenceManager().findPreference("enableKey");
		final CheckBoxPreference floatyPreference = (CheckBoxPreference) getPreferenceManager().findPreference("floatyKey");
		final Preference cacheKey = findPreference("cacheKey");
		final Preference logKey = findPreference("logKey");
		final Preference reportKey = findPreference("report_bug");
		final Preference emailKey = findPreference("emailKey");
		final Preference callKey = findPreference("callKey");
		final Preference themeKey = findPreference("themeKey");
		final Preference changeKey = findPreference("changeKey");
		final Preference syncKey = findPreference("syncKey");
		
		
		// Icons are set only above HONEYCOMB_MR2; older releases show these preferences without
		// icons.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			boostKey.setIcon(R.drawable.ic_battery_charging_full);
			powerKey.setIcon(R.drawable.ic_battery_charging_20);
			notKey.setIcon(R.drawable.ic_notifications_active);
			enableKey.setIcon(R.drawable.ic_fingerprint);
			floatyPreference.setIcon(R.drawable.ic_chat_bubble);
			cacheKey.setIcon(R.drawable.ic_delete_sweep);
			logKey.setIcon(R.drawable.ic_power_settings_new);
			reportKey.setIcon(R.drawable.ic_bug_report);
			emailKey.setIcon(R.drawable.ic_email);
			callKey.setIcon(R.drawable.ic_dialpad);
			themeKey.setIcon(R.drawable.ic_color_lens);
			changeKey.setIcon(R.drawable.ic_lock);
			syncKey.setIcon(R.drawable.ic_sync);
			
			// The same thirteen drawables that were set as icons above are loaded again, in a
			// different order, and each is given the tint filter.
			int[] allDrawables = {R.drawable.ic_battery_charging_full, R.drawable.ic_battery_charging_20, R.drawable.ic_fingerprint, R.drawable.ic_chat_bubble, R.drawable.ic_lock, R.drawable.ic_notifications_active, R.drawable.ic_sync, R.drawable.ic_color_lens, R.drawable.ic_dialpad, R.drawable.ic_delete_sweep, R.drawable.ic_power_settings_new, R.drawable.ic_bug_report, R.drawable.ic_email};
			
			for (int drawable : allDrawables)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					iconDrawable = getResources().getDrawable(drawable, getTheme());
				}
				else
				{
					iconDrawable = getResources().getDrawable(drawable);
				}
				
				// LightingColorFilter multiplies each channel by the first color and adds the
				// second. Multiplying by black zeroes RGB, and adding tintColor then sets every
				// pixel's color to the tint while its alpha is kept.
				iconDrawable.setColorFilter(new LightingColorFilter(Color.BLACK, tintColor));
			}
			
		}
		
		// Below Ice Cream Sandwich the sync, notification and chat-head entries are removed, and
		// their categories' titles are set to a single space, leaving empty headers.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			notificationCategory.removePreference(syncKey);
			notificationCategory.removePreference(notKey);
			notificationCategory.setTitle(" ");
			chatHeadCategory.removePreference(floatyPreference);
			chatHeadCategory.setTitle(" ");
		}
		
		// The chat-head flag "f_kontorlla" means disabled only when it is 1; a missing key reads
		// as 0 and shows the preference checked.
		int flotyVal = getApplicationContext().getSharedPreferences("PinKontrolla", Context.MODE_PRIVATE).getInt("f_kontorlla", 0);
		
		if (flotyVal != 1)
		{
			floatyPreference.setChecked(true);
			floatyPreference.setTitle(getString(R.string.chat_head_enabled));
		}
		else floatyPreference.setTitle(getString(R.string.chat_head_disabled));
		
		// Writes 0 when checked and 1 when unchecked, matching the read above, and commits at once
		// so the flag outlasts a restart; returning true lets the checkbox change.
		floatyPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				if (newValue.toString().equals("true"))
				{
					pinKontrollaEditor.putInt("f_kontorlla", 0);
					pinKontrollaEditor.commit();
					floatyPreference.setTitle(getString(R.string.chat_head_enabled));
				}
				else
				{
					pinKontrollaEditor.putInt("f_kontorlla", 1);
					pinKontrollaEditor.commit();
					floatyPreference.setTitle(getString(R.string.chat_head_disabled));
				}
				
				return true;
			}
		});
		
		// Assigned after the listener above is registered but before any user change can invoke
		// it.
		pinKontrollaEditor = this.getSharedPreferences("PinKontrolla", MODE_PRIVATE).edit();
		this.getSharedPreferences("PinKontrolla", MODE_PRIVATE).getInt("k_pin", 0);
		
		// Without a saved PIN the lock toggle is forced off and the change-PIN entry is disabled.
		if (pin == null)
		{
			changeKey.setEnabled(false);
			enableKey.setChecked(false);
		}
		
		// Turning the lock on sets "k_pin" to 2 and opens PinSetUpActivity with a "Create Pin"
		// extra whose value is null. Turning it off deletes the saved PIN and sets "k_pin" to 0.
		enableKey.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				if (newValue.toString().equals("true"))
				{
					pinKontrollaEditor.putInt("k_pin", 2);
					pinKontrollaEditor.commit();
					
					Bundle get_pin = new Bundle();
					get_pin.putString("Create Pin", null);
					
					Intent intent = new Intent(getApplicationContext(), PinSetUpActivity.class);
					intent.putExtras(get_pin);
					startActivity(intent);
					Ultimate_Settings.this.overridePendingTransition(R.anim.hyn_anim, R.anim.fade_out);
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
					{
						Runtime.getRuntime().gc();
					}
					// Change-PIN is enabled as soon as the setup screen is launched, before any
					// PIN has been saved.
					changeKey.setEnabled(true);
				}
				else
				{
					// Removing "ruje_pinin" is what the null check on pin tests at startup, so the
					// next visit finds no PIN.
					getSharedPreferences("pini_rujt", Context.MODE_PRIVATE).edit().remove("ruje_pinin").commit();
					pinKontrollaEditor.putInt("k_pin", 0);
					pinKontrollaEditor.commit();
					changeKey.setEnabled(false);
				}
				
				return true;
			}
		});
		
		// Boost and power-saving modes exclude each other: whichever one is checked disables the
		// other, both here at startup and in the two listeners below.
		powerKey.setEnabled(!boostKey.isChecked());
		boostKey.setEnabled(!powerKey.isChecked());
		// Checking boost posts ongoing notification id 1 and disables power mode; unchecking
		// cancels id 1 and re-enables power mode. Ongoing notifications cannot be swiped away, so
		// this cancel is what removes it.
		boostKey.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				NotificationManager manager;
				if (newValue.toString().equals("true"))
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						Notification n = new NotificationCompat.Builder(Ultimate_Settings.this)
								.setContentTitle(getString(R.string.boost_mode_notify)).setContentText(getString(R.string.boost_mode_description_notify))
								.setSmallIcon(R.drawable.ic_battery_charging_full)
								.setColor(Color.parseColor("#FF2E4976"))
								.setLights(Color.RED, 1, 1)
								.setOngoing(true).build();
						manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.notify(1, n);
					}
					else
					{
						// Below Lollipop the notification gets a content intent that reopens this
						// settings screen. With request code 0 and flags 0, both modes resolve to
						// the same PendingIntent.
						Intent intent = new Intent(Ultimate_Settings.this, Ultimate_Settings.class);
						PendingIntent pIntent = PendingIntent.getActivity(Ultimate_Settings.this, 0, intent, 0);
						Notification n = new NotificationCompat.Builder(Ultimate_Settings.this)
								.setContentTitle(getString(R.string.boost_mode_notify)).setContentText(getString(R.string.boost_mode_description_notify))
								.setSmallIcon(R.drawable.ic_battery_charging_full)
								.setColor(Color.parseColor("#FF2E4976"))
								.setContentIntent(pIntent)
								.setLights(Color.RED, 1, 1)
								.setOngoing(true).build();
						manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.notify(1, n);
					}
					
					powerKey.setEnabled(false);
				}
				else
				{
					powerKey.setEnabled(true);
					manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					manager.cancel(1);
				}
				
				return true;
			}
		});
		
		// Mirrors the boost listener with notification id 2 and its own texts and icon; the
		// separate ids let each notification be posted or cancelled independently.
		powerKey.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				NotificationManager manager;
				
				if (newValue.toString().equals("true"))
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					{
						Notification n = new NotificationCompat.Builder(Ultimate_Settings.this)
								.setContentTitle(getString(R.string.battery_mode_notify)).setContentText(getString(R.string.battery_mode_description_notify))
								.setSmallIcon(R.drawable.ic_battery_charging_20)
								.setColor(Color.parseColor("#FF2E4976"))
								.setLights(Color.RED, 1, 1)
								.setOngoing(true).build();
						manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.notify(2, n);
					}
					else
					{
						Intent intent = new Intent(Ultimate_Settings.this, Ultimate_Settings.class);
						PendingIntent pIntent = PendingIntent.getActivity(Ultimate_Settings.this, 0, intent, 0);
						Notification n = new NotificationCompat.Builder(Ultimate_Settings.this)
								.setContentTitle(getString(R.string.battery_mode_notify)).setContentText(getString(R.string.battery_mode_description_notify))
								.setSmallIcon(R.drawable.ic_battery_charging_20)
								.setColor(Color.parseColor("#FF2E4976"))
								.setContentIntent(pIntent)
								.setLights(Color.RED, 1, 1)
								.setOngoing(true).build();
						manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						manager.notify(2, n);
					}
					
					boostKey.setEnabled(false);
				}
				else
				{
					boostKey.setEnabled(true);
					manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
					manager.cancel(2);
				}
				
				return true;
			}
		});
		
		// Saved index of the sync interval, used as the checked item when the dialog opens; a
		// missing key selects the first, five-minute entry.
		syncFrequency = this.getSharedPreferences("PinKontrolla", MODE_PRIVATE).getInt("sync_maj_men", 0);
		
		syncKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				CharSequence[] choises = {getString(R.string.minute_5), getString(R.string.minute_15), getString(R.string.minute_30), getString(R.string.hour_1), getString(R.string.hour_2), getString(R.string.hour_3), getString(R.string.hour_6)};
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Ultimate_Settings.this, R.style.RadioDialogTheme);
				alertDialog.setTitle(getString(R.string.notify_sync_frequency));
				// Each choice stores both its index and its interval in milliseconds: 0 is 300000
				// (5 minutes), 3 is 3600000 (1 hour), 6 is 21600000 (6 hours). The label array and
				// the cases must stay in the same order.
				alertDialog.setSingleChoiceItems(choises, syncFrequency, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						switch (which) {
							case 0:
								syncFrequency = 0;
								syncTimeMillis = 300000;
								pinKontrollaEditor.putInt("sync_time", syncTimeMillis);
								pinKontrollaEditor.putInt("sync_maj_men", syncFrequency);
								pinKontrollaEditor.commit();
								break;
							
							case 1:
								syncFrequency = 1;
								syncTimeMillis = 900000;
								pinKontrollaEditor.putInt("sync_time", syncTimeMillis);
								pinKontrollaEditor.putInt("sync_maj_men", syncFrequency);
								pinKontrollaEditor.commit();
								break;
							
							case 2:
								syncFrequency = 2;
								syncTimeMillis = 1800000;
								pinKontrollaEditor.putInt("sync_time", syncTimeMillis);
								pinKontrollaEditor.putInt("sync_maj_men", syncFrequency);
								pinKontrollaEditor.commit();
								break;
							
							case 3:
								syncFrequency = 3;
								syncTimeMillis = 3600000;
								pinKontrollaEditor.putInt("sync_time", syncTimeMillis);
								pinKontrollaEditor.putInt("sync_maj_men", syncFrequency);
								pinKontrollaEditor.commit();
								break;
							
							case 4:
								syncFrequency = 4;
								syncTimeMillis = 7200000;
								pinKontrollaEditor.putInt("sync_time", syncTimeMillis);
								pinKontrollaEditor.putInt("sync_maj_men", syncFrequency);
								pinKontrollaEditor.commit();
								break;
							
							case 5:
								syncFrequency = 5;
								syncTimeMillis = 10800000;
								pinKontrollaEditor.putInt("sync_time", syncTimeMillis);
								pinKontrollaEditor.putInt("sync_maj_men", syncFrequency);
								pinKontrollaEditor.commit();
								break;
							
							case 6:
								syncFrequency = 6;
								syncTimeMillis = 21600000;
								pinKontrollaEditor.putInt("sync_time", syncTimeMillis);
								pinKontrollaEditor.putInt("sync_maj_men", syncFrequency);
								pinKontrollaEditor.commit();
								break;
							default:
								break;
						}
						
						// syncDialog is assigned below before the dialog is shown, so it is set
						// whenever a choice can be clicked.
						syncDialog.dismiss();
					}
				});
				
				syncDialog = alertDialog.create();
				// Showing a dialog while the activity is finishing fails with a bad window token,
				// so show is skipped in that case.
				if (!isFinishing())
				{
					syncDialog.show();
				}
				return true;
			}
		});
		
		// Opens PinSetUpActivity with a "Change Pin" extra whose value is null; this entry is
		// enabled only while a PIN is saved or the lock has just been switched on.
		changeKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				Bundle get_pin = new Bundle();
				get_pin.putString("Change Pin", null);
				
				Intent intent = new Intent(getApplicationContext(), PinSetUpActivity.class);
				intent.putExtras(get_pin);
				startActivity(intent);
				Ultimate_Settings.this.overridePendingTransition(R.anim.hyn_anim, R.anim.fade_out);
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
				{
					Runtime.getRuntime().gc();
				}
				
				return true;
			}
		});
		
		cacheKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Ultimate_Settings.this);
				// On yes, the toast appears first and then every app data entry except lib is
				// deleted. After 150 ms the screen finishes, MainActivity is started with this
				// screen's saved state, and the process ends through System.exit(0).
				builder.setTitle(getString(R.string.clear_data)).setMessage(getString(R.string.sure_question)).setCancelable(true).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						Toast.makeText(getBaseContext(), getString(R.string.data_cleaned), Toast.LENGTH_SHORT).show();
						clearAppData();
						
						
						new Handler().postDelayed(new Runnable() {
							public void run() {
								
								Ultimate_Settings.this.finish();
								
								Bundle bundle = new Bundle();
								// onSaveInstanceState fills the bundle with this activity's state,
								// which is passed to MainActivity as the "bundle" extra.
								onSaveInstanceState(bundle);
								Intent intent = new Intent(Ultimate_Settings.this, MainActivity.class);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
								finish();
								System.exit(0);
								
							}
						}, 150);
					}
					
				}).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.gc();
					}
				});
				AlertDialog alert = builder.create();
				
				if (!isFinishing())
				{
					alert.show();
				}
				// AlertDialog creates its buttons during show, so they can only be colored
				// afterwards; both take the theme color.
				alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(primaryColorInt);
				alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColorInt);
				
				
				return true;
			}
		});
		
		logKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Ultimate_Settings.this);
				builder.setTitle(getString(R.string.log_out_title)).setMessage(getString(R.string.sure_question)).setCancelable(true).setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						// All WebView cookies are removed: from Lollipop on asynchronously with a
						// callback that ignores the result, and before that with the older
						// synchronous call.
						CookieManager cookieManager = CookieManager.getInstance();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
						{
							cookieManager.removeAllCookies(new ValueCallback() {
								@Override
								public void onReceiveValue(Object o) {
									onCookieRemoved((Boolean) o);
								}
								
								public void onCookieRemoved(Boolean result) {
								}
								
							});
						}
						else
						{
							cookieManager.removeAllCookie();
						}
						// Clears "numri_per_start" from "prefrenc_per_start" and restarts
						// MainActivity after a 150 ms delay; the toast is shown in the meantime.
						startPrefsEditor.remove("numri_per_start").commit();
						new Handler().postDelayed(new Runnable() {
							public void run() {
								
								restartMainActivity();
								
							}
						}, 150);
						
						Toast.makeText(getBaseContext(), getString(R.string.logging_out), Toast.LENGTH_SHORT).show();
					}
					
				}).setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						System.gc();
					}
				});
				AlertDialog alert = builder.create();
				
				if (!isFinishing())
				{
					alert.show();
				}
				alert.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(primaryColorInt);
				alert.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(primaryColorInt);
				
				return true;
			}
		});
		
		// From Ice Cream Sandwich on, a system app-error intent is built with an
		// ApplicationErrorReport of TYPE_NONE. If any activity handles it, the one whose package
		// matches the fixed name is targeted when present, and otherwise the system chooses. With
		// no handler, or on older releases, an email chooser opens instead.
		reportKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					Intent reporter = new Intent(Intent.ACTION_APP_ERROR);
					ApplicationErrorReport report = new ApplicationErrorReport();
					report.packageName = report.processName = getApplication().getPackageName();
					report.time = System.currentTimeMillis();
					report.type = ApplicationErrorReport.TYPE_NONE;
					reporter.putExtra(Intent.EXTRA_BUG_REPORT, report);
					
					List<ResolveInfo> resolvers = getPackageManager().queryIntentActivities(reporter, 0);
					if (resolvers != null && !resolvers.isEmpty())
					{
						for (ResolveInfo resolver : resolvers)
						{
							String packageName = resolver.activityInfo.packageName;
							if ("com.android.vending".equals(packageName))
							{
								reporter.setClassName(packageName, resolver.activityInfo.name);
								break;
							}
						}
						startActivity(reporter);
					}
					else
					{
						Intent send = new Intent(Intent.ACTION_SEND);
						send.setType("text/email");
						send.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
						send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
						// The chooser title is the second entry of the about_items array.
						startActivity(Intent.createChooser(send, getResources().getStringArray(R.array.about_items)[1]));
					}
				}
				else
				{
					Intent send = new Intent(Intent.ACTION_SEND);
					send.setType("text/email");
					send.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
					send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
					startActivity(Intent.createChooser(send, getResources().getStringArray(R.array.about_items)[1]));
				}
				return true;
			}
		});
		
		emailKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				// The message/rfc822 type limits the chooser to mail handlers; the recipient is
				// fixed and the subject and body are empty.
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.email_provider)));
				
				return true;
			}
		});
		
		// Opens the imported SettingsActivity in a new task that is excluded from recents; any
		// RuntimeException from the launch is swallowed so this screen stays open.
		callKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				try
				{
					Intent intent = new Intent(Ultimate_Settings.this, SettingsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					startActivity(intent);
				}
				catch (RuntimeException ignore)
				{
				}
				
				Runtime.getRuntime().gc();
				
				return true;
			}
		});
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// For the notification flag "not_k", 1 means off, and anything else, including a
			// missing key, shows the preference on. Toggling writes the flag and starts or stops
			// MiniService to match.
			int notVal = this.getSharedPreferences("PinKontrolla", MODE_PRIVATE).getInt("not_k", 0);
			
			if (notVal != 1)
			{
				notKey.setChecked(true);
				notKey.setTitle(getString(R.string.notify_enabled));
			}
			else
			{
				notKey.setTitle(getString(R.string.notify_disabled));
			}
			
			notKey.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					
					if (newValue.toString().equals("true"))
					{
						pinKontrollaEditor.putInt("not_k", 0);
						pinKontrollaEditor.commit();
						notKey.setTitle(getString(R.string.notify_enabled));
						startService(new Intent(getApplicationContext(), MiniService.class));
					}
					else
					{
						pinKontrollaEditor.putInt("not_k", 1);
						pinKontrollaEditor.commit();
						notKey.setTitle(getString(R.string.notify_disabled));
						stopService(new Intent(getApplicationContext(), MiniService.class));
					}
					
					return true;
				}
			});
		}
		
		// Uses the same version split as the picker creation at the top of onCreate, so exactly
		// the picker that exists gets listeners.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			colorPicker.setOnColorPickedListener(new com.azeesoft.lib.colorpicker.ColorPickerDialog.OnColorPickedListener() {
				@Override
				@SuppressLint("CommitPrefEdits")
				public void onColorPicked(int color, String colorHex) {
					
					customColor = colorHex;
					// The status-bar color is the picked color at half brightness. For example,
					// 0xFF3498DB has HSV value 219/255 ≈ 0.86; halving gives ≈ 0.43, so its
					// largest channel drops to about 110 while hue and saturation stay the same.
					Color.colorToHSV(color, hsvBuffer);
					hsvBuffer[2] *= 0.5f;
					statusBarColor = Color.HSVToColor(hsvBuffer);
					
					// The custom hex and its darker companion are committed to "ngjyrat", where
					// the index-9 branch reads them at startup, and the app then restarts so the
					// new colors apply.
					colorPrefs = getSharedPreferences("ngjyrat", MODE_PRIVATE);
					colorEditor = colorPrefs.edit();
					colorEditor.putString("ngjyra_costum", customColor);
					colorEditor.putInt("status_bar_ngjyra", statusBarColor);
					colorEditor.commit();
					restartMainActivity();
					
				}
				
				
			});
			// If the picker closes while customColor is still null, the theme index, already set
			// to 9 by the custom swatch, is reset to 0; a dismiss that follows a pick leaves it
			// alone.
			colorPicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					
					if (customColor == null)
					{
						dialogChoice = 0;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
					}
				}
			});
		}
		else
		{
			// Below Honeycomb the legacy picker is used, opening on a fixed initial color. Its hex
			// string is built by masking off alpha and formatting six digits.
			colorPickerLegacy = new AmbilWarnaDialog(this, 0xff0000ff, new AmbilWarnaDialog.OnAmbilWarnaListener() {
				@Override
				@SuppressLint("CommitPrefEdits")
				public void onOk(AmbilWarnaDialog dialog, int color) {
					
					customColor = String.format("#%06X", 0xFFFFFF & color);
					Color.colorToHSV(color, hsvBuffer);
					hsvBuffer[2] *= 0.5f;
					statusBarColor = Color.HSVToColor(hsvBuffer);
					
					colorPrefs = getSharedPreferences("ngjyrat", MODE_PRIVATE);
					colorEditor = colorPrefs.edit();
					colorEditor.putString("ngjyra_costum", customColor);
					colorEditor.putInt("status_bar_ngjyra", statusBarColor);
					colorEditor.commit();
					restartMainActivity();
					
				}
				
				// Cancelling resets the theme index to 0 without checking customColor, unlike the
				// newer picker's dismiss listener.
				@Override
				public void onCancel(AmbilWarnaDialog dialog) {
					
					dialogChoice = 0;
					dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
					dialogEditor.commit();
				}
			});
		}
		
		// The theme dialog is built fresh on every click: nine preset swatches and one custom
		// swatch, each with a ripple whose finish saves its index and restarts MainActivity.
		themeKey.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				
				dialogView = LayoutInflater.from(Ultimate_Settings.this).inflate(R.layout.color_dialog, dialogParent, false);
				
				Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Segan-Light.ttf");
				
				colorOne = dialogView.findViewById(R.id.color_chosser_1);
				colorTwo = dialogView.findViewById(R.id.color_chosser_2);
				colorThree = dialogView.findViewById(R.id.color_chosser_3);
				colorFour = dialogView.findViewById(R.id.color_chosser_4);
				colorFive = dialogView.findViewById(R.id.color_chosser_5);
				colorSix = dialogView.findViewById(R.id.color_chosser_6);
				colorSeven = dialogView.findViewById(R.id.color_chosser_7);
				colorEight = dialogView.findViewById(R.id.color_chosser_8);
				colorNine = dialogView.findViewById(R.id.color_chosser_9);
				costumeColorView = dialogView.findViewById(R.id.costume_chooser);
				// The custom swatch shows the current theme color as its background.
				costumeColorView.setBackgroundColor(Color.parseColor(primaryColor));
				
				colorOne.setTypeface(tf, Typeface.BOLD);
				colorTwo.setTypeface(tf, Typeface.BOLD);
				colorThree.setTypeface(tf, Typeface.BOLD);
				colorFour.setTypeface(tf, Typeface.BOLD);
				colorFive.setTypeface(tf, Typeface.BOLD);
				colorSix.setTypeface(tf, Typeface.BOLD);
				colorSeven.setTypeface(tf, Typeface.BOLD);
				colorEight.setTypeface(tf, Typeface.BOLD);
				colorNine.setTypeface(tf, Typeface.BOLD);
				costumeColorView.setTypeface(tf, Typeface.BOLD);
				
				// Only the nine preset swatches get the integer size resource as their text size;
				// the custom swatch keeps the size from its layout.
				int size = getResources().getInteger(R.integer.dialog_buttons_size);
				colorOne.setTextSize(size);
				colorTwo.setTextSize(size);
				colorThree.setTextSize(size);
				colorFour.setTextSize(size);
				colorFive.setTextSize(size);
				colorSix.setTextSize(size);
				colorSeven.setTextSize(size);
				colorEight.setTextSize(size);
				colorNine.setTextSize(size);
				
				com.desmond.ripple.RippleConfig config = new com.desmond.ripple.RippleConfig();
				config.setType(RippleCompatDrawable.Type.CIRCLE);
				config.setRippleColor(Color.parseColor("#E0E0E0"));
				
				
				// The save runs when the ripple finishes, not on the tap itself, so the animation
				// plays before the restart. Swatches map to indexes 0 to 8, which must match the
				// cases at the top of onCreate.
				com.desmond.ripple.RippleCompat.apply(colorOne, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 0;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorTwo, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 1;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorThree, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 2;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorFour, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 3;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorFive, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 4;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorSix, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 5;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorSeven, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 6;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorEight, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 7;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				com.desmond.ripple.RippleCompat.apply(colorNine, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					public void onFinish() {
						dialogChoice = 8;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						restartMainActivity();
					}
					
				});
				
				// The custom swatch saves index 9 before opening a picker, so a successful pick
				// only has to store the colors; a dismiss or cancel without a pick sets the index
				// back to 0. It also writes the index as "nomri_dialogut" in "ngjyrat".
				com.desmond.ripple.RippleCompat.apply(costumeColorView, config, new RippleCompatDrawable.OnFinishListener() {
					@Override
					@SuppressLint("CommitPrefEdits")
					public void onFinish() {
						
						dialogChoice = 9;
						dialogEditor.putInt("maj_men_dialog_numri", dialogChoice);
						dialogEditor.commit();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
						{
							if (!isFinishing())
							{
								colorPicker.show();
							}
						}
						else
						{
							if (!isFinishing())
							{
								colorPickerLegacy.show();
							}
						}
						
						colorPrefs = getSharedPreferences("ngjyrat", MODE_PRIVATE);
						colorEditor = colorPrefs.edit();
						colorEditor.putInt("nomri_dialogut", dialogChoice);
						colorEditor.commit();
					}
					
				});
				
				
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					colorIcon = getResources().getDrawable(R.drawable.ic_color_lens, getTheme());
					
					fillIcon = getResources().getDrawable(R.drawable.ic_format_color_fill, getTheme());
				}
				else
				{
					colorIcon = getResources().getDrawable(R.drawable.ic_color_lens);
					
					fillIcon = getResources().getDrawable(R.drawable.ic_format_color_fill);
				}
				
				// Dark themes get white dialog text and icon filters, light themes black; this is
				// the same threshold that chose the action-bar title color at startup.
				if (isDarkColor(Color.parseColor(primaryColor)))
				{
					iconFilter = new LightingColorFilter(Color.BLACK, Color.WHITE);
					textColorHex = "#ffffff";
				}
				else
				{
					iconFilter = new LightingColorFilter(Color.BLACK, Color.BLACK);
					textColorHex = "#000000";
				}
				colorIcon.setColorFilter(iconFilter);
				fillIcon.setColorFilter(iconFilter);
				costumeColorView.setTextColor(Color.parseColor(textColorHex));
				
				// The dialog's color comes from primaryColor and its title color from
				// textColorHex; touching outside the dialog dismisses it.
				niftyDialog = NiftyDialogBuilder.getInstance(Ultimate_Settings.this);
				
				niftyDialog.withTitle(getString(R.string.theme_dialog_colors))
						.withTitleColor(textColorHex)
						.withIcon(R.drawable.ic_color_lens)
						.withDialogColor(Color.parseColor(primaryColor))
						.withEffect(com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype.Slit)
						.withDuration(500)
						.setCustomView(dialogView, Ultimate_Settings.this)
						.isCancelableOnTouchOutside(true);
				if (!isFinishing())
				{
					niftyDialog.show();
				}
				
				// On dismiss, the color-lens icon gets the theme tint filter back in place of the
				// white or black filter set above.
				niftyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						
						colorIcon.setColorFilter(new LightingColorFilter(Color.BLACK, tintColor));
					}
				});
				
				return true;
			}
		});
	}
	
	
	@Override
	public void onDestroy() {
		
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		super.onDestroy();
		
		if (niftyDialog != null) {
			if (niftyDialog.isShowing())
				niftyDialog.dismiss();
		}
	}
	
	@Override
	public void onStop() {
		
		super.onStop();
	}
	
	// A color counts as dark when its perceived brightness is at most 0.6
	private boolean isDarkColor(int color) {
		
		double brightness = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
		return !(1 - brightness < 0.4);
	}
	
	
	/**
	 * Deletes everything in the app's data directory, found as the parent of the cache directory,
	 * except the lib entry. A failure inside one entry stops only that entry's deletion, and the
	 * loop moves on to the next.
	 */
	public void clearAppData() {
		
		File appDir = new File(getCacheDir().getParent());
		if (appDir.exists())
		{
			for (String s : appDir.list())
			{
				if (!s.equals("lib"))
				{
					deleteRecursive(new File(appDir, s));
				}
			}
		}
	}
	
	/**
	 * Restarts into a fresh MainActivity. From Honeycomb on, CLEAR_TASK with NEW_TASK removes
	 * every activity already in the task. This screen finishes first, and the hyn_anim/fade_out
	 * transition replaces the default one.
	 */
	private void restartMainActivity() {
		
		Drawable shareIcon;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			shareIcon = ContextCompat.getDrawable(this, R.drawable.ic_action_share);
		}
		else
		{
			shareIcon = this.getResources().getDrawable(R.drawable.ic_action_share);
		}
		
		// iconFilter is set only by the theme dialog, so after a log-out without opening it the
		// filter is null, and setColorFilter(null) clears any filter.
		shareIcon.setColorFilter(iconFilter);
		
		System.gc();
		Runtime.getRuntime().gc();
		
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.hyn_anim, R.anim.fade_out);
	}
}
