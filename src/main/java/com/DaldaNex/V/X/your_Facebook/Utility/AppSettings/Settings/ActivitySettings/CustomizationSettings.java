/*
 * Runs the appearance settings screen, which mirrors stored "true"/"false" and "#rrggbb"-style
 * strings into checkboxes and colour pickers, and writes the user's choices back. onCreate
 * inflates the preference XML, then loadSettings builds the helpers and snapshots the stored
 * values into the backup fields, then syncCheckBoxes checks the boxes and enables or disables the
 * dependent colour pickers. While the screen is resumed, onSharedPreferenceChanged either records
 * each change in a backup field or writes it straight to prefsStore. saveSettings runs in onStop
 * and from the close dialog, and turns checkbox states and picked colours into stored strings.
 * Back and the home arrow go through finishOrConfirm, which either finishes quietly or shows a
 * dialog and a snackbar that restart the app.
 */
package com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.ActivitySettings;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuItem;
import android.widget.TextView;

import com.DaldaNex.V.X.your_Facebook.MainCore.MainPackage.Activities.ActivityHandler;
import com.DaldaNex.V.X.your_Facebook.R;
import com.DaldaNex.V.X.your_Facebook.Utility.AppSettings.Settings.PreferenceWidgets.PreferenceIconLoader;
import com.DaldaNex.V.X.your_Facebook.Utility.Tools.MiniDialogClass.ListDialogClass;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.ActivityLauncher;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.DebugLogger;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.PreferenceStore;
import com.DaldaNex.V.X.your_Facebook.Utility.Helpers.UiHelper;

import java.util.ArrayList;
import java.util.Arrays;

@SuppressWarnings("ALL")
public class CustomizationSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Built in loadSettings with this screen's list view and the delegate's support action bar,
	 * then loaded once there; nothing else in the class touches it.
	 */
	private PreferenceIconLoader prefListHelper;
	/**
	 * Created lazily by getDelegate and reused on later calls.
	 */
	private AppCompatDelegate appCompatDelegate;

	/**
	 * Colour helper used for brightness shifts, lightening, the dark-colour test that picks white
	 * or black text, and tinted dialog icons.
	 */
	private UiHelper colorUtils;
	/**
	 * Kept as a field so the button listeners can dismiss the dialog and so its buttons can be
	 * recoloured after it is shown.
	 */
	private AlertDialog alertDialog;

	// BACKUP
	private String lookFeelValue = "", simpleUiValue = "", inverseTabValue = "", amoledValue = "", colorFeedValue = "", fullColoringValue = "", costumeThemeValue = "",
			mainColorValue = "", secondaryColorValue = "", accentColorValue = "", swipesBetweenValue = "", toolbarCollapseValue = "", floatingButtonValue = "";

	/**
	 * Every setting here is read and written as a string; booleans count as on only when the
	 * string is exactly "true". Created in loadSettings, so onResume, syncCheckBoxes and the
	 * listener all rely on onCreate having run first.
	 */
	private PreferenceStore prefsStore;
	/**
	 * Opens the list dialog for the look-and-feel and design choices; see onPreferenceTreeClick.
	 */
	private ActivityLauncher dialogLauncher;

	// COLOR PALETTE + UTILS
	private final float[] hsvBuffer = new float[3];
	/**
	 * Hex strings from the colour pickers, without '#' (for example "ff3f51b5"); textColorHex is
	 * the exception and holds "#ffffff" or "#000000". An empty string means that picker was not
	 * touched this session, and saveSettings skips it.
	 */
	private String mainColorCache = "", mainColorHex = "", secondaryColorHex = "", accentColorHex = "", textColorHex = "";
	/**
	 * Index into palette of the last ThemeColorKey pick that matched an entry; -1 until one
	 * matches. saveSettings uses the same index into accentPalette, so the two arrays must stay
	 * aligned entry for entry (both hold 20).
	 */
	private int themePaletteIndex = -1;

	// GENERAL
	private String[] colorPrefKeys = {"MainColorKey", "SecondaryColorKey", "ColorAccentColorKey", "TextColorKey"}, switchPrefKeys = {"mSwitchLookKey",
			"InverseTabLayoutKey", "AmoledKey", "FullColoringKey", "ColorFeedKey", "CostumeThemeColorKey","CircleImageKey", "EnableSwipesBetweenKey",
			"ToolbarCollapseKey", "FloatingButtonKey","SplashScreenKey","CloseConfirmKey"}, palette = {
			"fff44336", "ffe91e63", "ffff2c93",
			"ff9c27b0", "ff2e4976",
			"ff673ab7", "ff3f51b5", "ff2196f3",
			"ff03a9f4", "ff00bcd4", "ff009688",
			"ff4caf50", "ff8bc34a", "ffcddc39",
			"ffffeb3b", "ffffc107", "ffff9800",
			"ff795548", "ff607d8b", "ff9e9e9e",},
			accentPalette = {"ff00bcd4", "ff1de9b6", "ff00c853",
					"ff66bb6a", "ffe91e63", "ff8bc34a",
					"ffafb42b", "ffef6c00", "fff4511e",
					"fff44336", "fff06292", "ffab47bc",
					"ff673ab7", "ff4527a0", "ff311b92",
					"ff304ffe", "ff2962ff", "ff90a4ae",
					"ffa1887f", "ff616161",};
	/**
	 * Main-looper handler that delays dialog launches, snackbars and exits until after the current
	 * UI event has been handled.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onBackPressed()
	{
		// Back never closes directly; it always goes through the unsaved-change check.
		finishOrConfirm();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		// Only the home arrow is handled; false is returned even then, so the item is not reported
		// as consumed.
		switch (item.getItemId())
		{
			case android.R.id.home :
				finishOrConfirm();
				break;
		}

		return false;
	}

	private AppCompatDelegate getDelegate()
	{
		// Created once with no callback and cached; used only to reach a support action bar for
		// the icon loader.
		if (appCompatDelegate == null)
		{
			appCompatDelegate = AppCompatDelegate.create(this, null);
		}

		return appCompatDelegate;
	}

	@Override
	@SuppressLint("CommitPrefEdits")
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Lets vector drawables referenced from resources inflate through AppCompat on older
		// platform versions.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		// Must run before loadSettings and syncCheckBoxes, which fetch the list view and look
		// preferences up by key.
		addPreferencesFromResource(R.xml.customization_settings);

		// Runs before syncCheckBoxes because prefsStore, which the sync reads, is created here.
		loadSettings();

		syncCheckBoxes();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Refreshed on every resume from the stored SimpleUi string, not from the checkbox.
		if (prefsStore.getString("SimpleUi").equals("true"))
		{
			getPreferenceManager().findPreference("mSwitchLookKey").setTitle(getString(R.string.mDrawerLookUI) + " " + getString(R.string.SwitchToSimpleUi));
		}
		else
		{
			getPreferenceManager().findPreference("mSwitchLookKey").setTitle(getString(R.string.mDrawerLookUI) + " " + getString(R.string.SwitchToModernUi));
		}

		// Shows the stored LookFeelPreference value, which the list dialog launched from
		// onPreferenceTreeClick may have changed while this screen was paused.
		getPreferenceManager().findPreference("LookFeelKey").setSummary(getString(R.string.LookFeelKey_Summary) + "\n\n" + getString(R.string.Current) + " " + prefsStore
				.getString
				("LookFeelPreference"));

		getPreferenceManager().findPreference("DesignKey").setSummary(getString(R.string.Current) + " " + prefsStore.getString("DesignPreference"));

		// Paired with the unregister in onPause, so only changes made while this screen is in
		// front reach onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference)
	{
		// The launch runs 300 ms later on the main looper, while the super call below returns at
		// once; keys other than the two handled ones do nothing here.
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				switch (preference.getKey())
				{
					case "LookFeelKey" :
						// Passes the preference key the list dialog should edit; the same key is
						// read back in onResume to build the summary.
						dialogLauncher.launch(ListDialogClass.class, "NormalListItem", "LookFeelPreference", 0, 0);
						break;

					case "DesignKey" :
						dialogLauncher.launch(ListDialogClass.class, "NormalListItem", "DesignPreference", 0, 0);
						break;
				}
			}
		}, 300);

		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	/**
	 * Walks switchPrefKeys in array order, sets each box from its stored string, and enables or
	 * disables the colour pickers. Because AmoledKey comes before CostumeThemeColorKey, the
	 * costume case adjusts what the AMOLED case set. Traced: AMOLED "false" with costume "true"
	 * enables all five colour prefs, then disables ThemeColorKey, leaving only the custom pickers.
	 * Both "false" leaves only ThemeColorKey and the costume box enabled. AMOLED "true" leaves
	 * every colour pref disabled.
	 */
	private void syncCheckBoxes()
	{
		for (int i = 0; i < switchPrefKeys.length; i++)
		{
			switch ((findPreference(switchPrefKeys[i])).getKey())
			{
				case "mSwitchLookKey" :
					// This box mirrors the stored "SimpleUi" key rather than a key with its own
					// name; saveSettings writes it back the same way.
					if (prefsStore.getString("SimpleUi").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "InverseTabLayoutKey" :
					if (prefsStore.getString("InverseTabLayoutKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "AmoledKey" :
					if (prefsStore.getString("AmoledKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);

						// With AMOLED on, the palette picker, the costume toggle and the three
						// custom pickers are all greyed out.
						setPreferencesEnabled(new String[]{"ThemeColorKey", "CostumeThemeColorKey", "MainColorKey", "SecondaryColorKey", "ColorAccentColorKey"},
								false);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);

						setPreferencesEnabled(new String[]{"ThemeColorKey", "CostumeThemeColorKey", "MainColorKey", "SecondaryColorKey", "ColorAccentColorKey"},
								true);
					}
					break;

				case "FullColoringKey" :
					if (prefsStore.getString("FullColoringKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "CostumeThemeColorKey" :
					if (prefsStore.getString("CostumeThemeColorKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);

						getPreferenceManager().findPreference("ThemeColorKey").setEnabled(false);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);

						setPreferencesEnabled(new String[]{"MainColorKey", "SecondaryColorKey", "ColorAccentColorKey"}, false);

						// ThemeColorKey is re-enabled only when AmoledKey is exactly "false"; an
						// empty or missing value keeps it disabled.
						if (prefsStore.getString("AmoledKey").equals("false"))
						{
							getPreferenceManager().findPreference("ThemeColorKey").setEnabled(true);
						}
						else
						{
							getPreferenceManager().findPreference("ThemeColorKey").setEnabled(false);
						}
					}
					break;

				case "ColorFeedKey" :
					if (prefsStore.getString("ColorFeedKey").equals("true"))
					{
						// The design choice is only usable while the colour feed box is on.
						getPreferenceManager().findPreference("DesignKey").setEnabled(true);

						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						getPreferenceManager().findPreference("DesignKey").setEnabled(false);

						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "CircleImageKey" :
					if (prefsStore.getString("CircleImageKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "EnableSwipesBetweenKey" :
					if (prefsStore.getString("EnableSwipesBetweenKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "ToolbarCollapseKey" :
					if (prefsStore.getString("ToolbarCollapseKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "FloatingButtonKey" :
					if (prefsStore.getString("FloatingButtonKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "SplashScreenKey" :
					if (prefsStore.getString("SplashScreenKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

				case "CloseConfirmKey" :
					if (prefsStore.getString("CloseConfirmKey").equals("true"))
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(true);
					}
					else
					{
						((CheckBoxPreference) findPreference(switchPrefKeys[i])).setChecked(false);
					}
					break;

			}
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// Stops change callbacks while paused; onResume registers again.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Every exit path that stops the activity, including finish and the restart, persists the
		// checkbox and colour state here.
		saveSettings();
	}

    /**
     * Derives a full scheme from one palette colour. Main is the given hex with '#'. Secondary is
     * main darkened by 0.3. Accent is either the given hex or a lightened main. Text is white on a
     * dark main and black otherwise. The values are written to the live colour keys and to the
     * "-BackupThemeColorKey" copies that restoreCostumeColors(false) reads back.
     */
    private void applyColorScheme(String mainColorHex, String accentColorHex, boolean generateAccent) {
        String secondaryColorHexTemp, mainColorHexTemp, accentColorHexTemp, textColorHexTemp;

        mainColorHexTemp = "#" + mainColorHex;

        // For an opaque colour the alpha byte is ff, so toHexString gives eight digits and "#"
        // plus that string parses again with Color.parseColor.
        secondaryColorHexTemp = "#" + Integer.toHexString(colorUtils.adjustBrightness(colorUtils.colorFromString("#" + mainColorHex.toString()), -0.3));

        if (generateAccent) {
            // Used when the main colour has no palette entry, so no matching accent exists.
            accentColorHexTemp = "#" + Integer.toHexString(colorUtils.lighten(colorUtils.colorFromString("#" + mainColorHex.toString())));
        } else {
            accentColorHexTemp = "#" + accentColorHex;
        }

        // Tests the '#'-prefixed main colour; passing the raw hex would not parse.
        if (colorUtils.isDarkColor(Color.parseColor(mainColorHexTemp))) {
            textColorHexTemp = "#ffffff";
        } else {
            textColorHexTemp = "#000000";
        }

        // The value list follows the order of colorPrefKeys: main, secondary, accent, text.
        ArrayList<String> colorsKey = new ArrayList<String>(Arrays.asList(colorPrefKeys)),
                colorsValue = new ArrayList<String>(Arrays.asList(mainColorHexTemp, secondaryColorHexTemp, accentColorHexTemp, textColorHexTemp));

        prefsStore.putAll(colorsKey, colorsValue);

        // BACKUP ORIGINAL THEME COLORS //

        ArrayList<String> BackupStringKeys = new ArrayList<String>(Arrays.asList("MainColorKey-BackupThemeColorKey", "SecondaryColorKey-BackupThemeColorKey",
                "ColorAccentColorKey-BackupThemeColorKey", "TextColorKey-BackupThemeColorKey"));

        // Same values as above, saved so that a later restore without a costume theme can bring
        // this scheme back.
        ArrayList<String> BackupStringValues = new ArrayList<String>(Arrays.asList(mainColorHexTemp, secondaryColorHexTemp, accentColorHexTemp, textColorHexTemp));

        prefsStore.putAll(BackupStringKeys, BackupStringValues);

    }

	/**
	 * Receives each key written while the screen is resumed. Look, inverse-tab, AMOLED,
	 * full-colouring, colour-feed and colour keys only update the pending backup fields, which
	 * finishOrConfirm compares with stored values; the costume, circle-image, swipe, toolbar,
	 * floating-button, splash and close-confirm keys are written straight to prefsStore.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key)
	{
		switch (key)
		{
			case "mSwitchLookKey" :
				// For these checkbox keys the default of true is used only if the key cannot be
				// read.
				if (sharedPreferences.getBoolean(key, true))
				{
					getPreferenceManager().findPreference(key).setTitle(getString(R.string.mDrawerLookUI) + " " + getString(R.string.SwitchToSimpleUi));

					// Now differs from the stored "SimpleUi" string until saveSettings runs, which
					// makes finishOrConfirm show the close dialog.
					simpleUiValue = "true";
				}
				else
				{
					getPreferenceManager().findPreference(key).setTitle(getString(R.string.mDrawerLookUI) + " " + getString(R.string.SwitchToModernUi));

					simpleUiValue = "false";
				}
				break;

			case "InverseTabLayoutKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					inverseTabValue = "true";
				}
				else
				{
					inverseTabValue = "false";
				}
				break;

			case "AmoledKey" :

				// Toggling AMOLED also flips these two boxes; for persisted checkboxes each
				// setChecked writes its key, which re-enters this listener for FullColoringKey and
				// InverseTabLayoutKey.
				final CheckBoxPreference inversePref = (CheckBoxPreference) findPreference("InverseTabLayoutKey");
				final CheckBoxPreference fullColoringPref = (CheckBoxPreference) findPreference("FullColoringKey");

				if (sharedPreferences.getBoolean(key, true))
				{
					amoledValue = "true";

					setPreferencesEnabled(new String[]{"ThemeColorKey", "CostumeThemeColorKey", "MainColorKey", "SecondaryColorKey", "ColorAccentColorKey"}, false);

					fullColoringPref.setChecked(true);

					inversePref.setChecked(false);
				}
				else
				{
					fullColoringPref.setChecked(false);

					inversePref.setChecked(true);

					amoledValue = "false";

					// The stored costume flag decides which pickers come back. Costume on enables
					// the costume toggle and the three custom pickers, and leaves ThemeColorKey
					// disabled. Otherwise only the palette picker and the costume toggle are
					// enabled.
					if (prefsStore.getString("CostumeThemeColorKey").equals("true"))
					{
						setPreferencesEnabled(new String[]{"CostumeThemeColorKey", "MainColorKey", "SecondaryColorKey", "ColorAccentColorKey"}, true);
					}
					else
					{
						setPreferencesEnabled(new String[]{"ThemeColorKey", "CostumeThemeColorKey"}, true);
					}

				}
				break;

			case "FullColoringKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					fullColoringValue = "true";
				}
				else
				{
					fullColoringValue = "false";
				}
				break;

			case "ThemeColorKey" :

				// The picker stores an int colour, so 0xff3f51b5 becomes "ff3f51b5", the same form
				// as the palette entries. That string matches palette[6], setting
				// themePaletteIndex to 6, and saveSettings later pairs it with accentPalette[6],
				// "ffafb42b". A substring test is used, and the last matching index wins.
				mainColorCache = Integer.toHexString((sharedPreferences.getInt(key, 0)));

				for (int i = 0; i < palette.length; ++i)
				{
					if (mainColorCache.contains(palette[i]))
					{
						themePaletteIndex = i;
					}
				}

				// Recorded without '#', unlike the stored MainColorKey.
				mainColorValue = mainColorCache;

				break;

			case "ColorFeedKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					getPreferenceManager().findPreference("DesignKey").setEnabled(true);

					colorFeedValue = "true";
				}
				else
				{
					getPreferenceManager().findPreference("DesignKey").setEnabled(false);

					colorFeedValue = "false";
				}
				break;

			case "CostumeThemeColorKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					// Written through at once so syncCheckBoxes, the AMOLED branch above and
					// saveSettings all see the new flag.
					prefsStore.putString("CostumeThemeColorKey", "true");

					getPreferenceManager().findPreference("ThemeColorKey").setEnabled(false);

					setPreferencesEnabled(new String[]{"MainColorKey", "SecondaryColorKey", "ColorAccentColorKey"}, true);
				}
				else
				{
					prefsStore.putString("CostumeThemeColorKey", "false");

					getPreferenceManager().findPreference("ThemeColorKey").setEnabled(true);

					setPreferencesEnabled(new String[]{"MainColorKey", "SecondaryColorKey", "ColorAccentColorKey"}, false);

				}
				break;

			case "CircleImageKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					prefsStore.putString("CircleImageKey", "true");
				}
				else
				{
					prefsStore.putString("CircleImageKey", "false");
				}
				break;

			case "EnableSwipesBetweenKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					prefsStore.putString("EnableSwipesBetweenKey", "true");
				}
				else
				{
					prefsStore.putString("EnableSwipesBetweenKey", "false");
				}
				break;

			case "MainColorKey" :

				// Text colour is chosen right away from the picked main colour: white on dark,
				// black on light.
				mainColorHex = Integer.toHexString((sharedPreferences.getInt(key, 0)));

				if (colorUtils.isDarkColor(Color.parseColor("#" + mainColorHex)))
				{
					textColorHex = "#ffffff";
				}
				else
				{
					textColorHex = "#000000";
				}

				mainColorValue = mainColorHex;
				break;

			case "SecondaryColorKey" :

				secondaryColorHex = Integer.toHexString((sharedPreferences.getInt(key, 0)));

				secondaryColorValue = secondaryColorHex;
				break;

			case "ColorAccentColorKey" :

				// Stored without '#'; saveSettings adds it when writing the accent and its costume
				// backup.
				accentColorHex = Integer.toHexString((sharedPreferences.getInt(key, 0)));

				accentColorValue = accentColorHex;

				new DebugLogger("New ColorAccentColorKey color is: #" + accentColorHex);
				break;

			case "ToolbarCollapseKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					prefsStore.putString("ToolbarCollapseKey", "true");
				}
				else
				{
					prefsStore.putString("ToolbarCollapseKey", "false");
				}
				break;

			case "FloatingButtonKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					prefsStore.putString("FloatingButtonKey", "true");
				}
				else
				{
					prefsStore.putString("FloatingButtonKey", "false");
				}
				break;

			case "SplashScreenKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					prefsStore.putString("SplashScreenKey", "true");
				}
				else
				{
					prefsStore.putString("SplashScreenKey", "false");
				}
				break;

			case "CloseConfirmKey" :
				if (sharedPreferences.getBoolean(key, true))
				{
					prefsStore.putString("CloseConfirmKey", "true");
				}
				else
				{
					prefsStore.putString("CloseConfirmKey", "false");
				}
				break;
		}
	}

	/**
	 * Sets the four live colours from backups. With nakedTheme true, each colour comes from its
	 * "-BackupCostume" copy, and falls back per key to a fixed default when that copy reads as
	 * empty. With nakedTheme false, all four are copied back from the "-BackupThemeColorKey"
	 * copies written by applyColorScheme.
	 */
	private void restoreCostumeColors(boolean nakedTheme)
	{
		// IF USER ENABLE COSTUME AND DISABLE AMOLED, RESTORE COLORS

		if (nakedTheme)
		{
			if (prefsStore.getString("MainColorKey-BackupCostume").equals(""))
			{
				prefsStore.putString("MainColorKey", "#ff2e4976");
			}
			else
			{
				prefsStore.putString("MainColorKey", prefsStore.getString("MainColorKey-BackupCostume"));
			}

			if (prefsStore.getString("SecondaryColorKey-BackupCostume").equals(""))
			{
				prefsStore.putString("SecondaryColorKey", "#ff203353");
			}
			else
			{
				prefsStore.putString("SecondaryColorKey", prefsStore.getString("SecondaryColorKey-BackupCostume"));
			}

			if (prefsStore.getString("ColorAccentColorKey-BackupCostume").equals(""))
			{
				prefsStore.putString("ColorAccentColorKey", "#ffE91E63");
			}
			else
			{
				prefsStore.putString("ColorAccentColorKey", prefsStore.getString("ColorAccentColorKey-BackupCostume"));
			}

			if (prefsStore.getString("TextColorKey-BackupCostume").equals(""))
			{
				prefsStore.putString("TextColorKey", "#ffffff");
			}
			else
			{
				prefsStore.putString("TextColorKey", prefsStore.getString("TextColorKey-BackupCostume"));
			}
		}
		else
		{
			// Backup values are listed in colorPrefKeys order so each lands on its own key.
			ArrayList<String> restorePrefs = new ArrayList<String>(Arrays.asList(colorPrefKeys)), restoreColors = new ArrayList<String>(Arrays.asList(
					prefsStore.getString
							("MainColorKey-" +
									"BackupThemeColorKey")
					, prefsStore
					.getString
							("SecondaryColorKey-BackupThemeColorKey"), prefsStore.getString("ColorAccentColorKey" +
					"-BackupThemeColorKey")
					, prefsStore.getString("TextColorKey" +
					"-BackupThemeColorKey")));

			prefsStore.putAll(restorePrefs, restoreColors);
		}
	}

	/**
	 * Assumes every key exists in the inflated XML.
	 */
	private void setPreferencesEnabled(String[] prefs, boolean state)
	{
		for (int j = 0; j < prefs.length; j++)
		{
			getPreferenceManager().findPreference(prefs[j]).setEnabled(state);
		}
	}

	/**
	 * Writes checkbox states, then colours, in an order where later steps overwrite earlier ones.
	 * AMOLED on writes a fixed black scheme; AMOLED off restores the costume or palette backups. A
	 * new palette pick then applies its scheme, the backups are restored again while AMOLED is
	 * off, and finally any custom colour picked this session overrides the main, text, secondary
	 * and accent keys and their costume backups.
	 */
	private void saveSettings()
	{
		// SWITCH
		if (((CheckBoxPreference) findPreference("mSwitchLookKey")).isChecked())
		{
			// The look checkbox is saved under "SimpleUi", the key onResume and finishOrConfirm
			// read.
			prefsStore.putString("SimpleUi", "true");
		}
		else
		{
			prefsStore.putString("SimpleUi", "false");
		}

		// INVERSE
		if (((CheckBoxPreference) findPreference("InverseTabLayoutKey")).isChecked())
		{
			prefsStore.putString("InverseTabLayoutKey", "true");
		}
		else
		{
			prefsStore.putString("InverseTabLayoutKey", "false");
		}

		// AMOLED
		if (((CheckBoxPreference) findPreference("AmoledKey")).isChecked())
		{
			prefsStore.putString("AmoledKey", "true");

			// Values follow colorPrefKeys order: black main and secondary, a fixed accent, white
			// text.
			ArrayList<String> nakedPrefs = new ArrayList<String>(Arrays.asList(colorPrefKeys)),
					nakedColors = new ArrayList<String>(Arrays.asList("#000000", "#000000", "#E91E63", "#ffffff"));

			prefsStore.putAll(nakedPrefs, nakedColors);
		}
		else
		{
			prefsStore.putString("AmoledKey", "false");

			// IF USER ENABLE COSTUME AND DISABLE AMOLED, RESTORE COLORS
			if (prefsStore.getString("CostumeThemeColorKey").equals("true"))
			{
				// The costume flag was written through by the listener, so it is current here.
				restoreCostumeColors(true);
			}
			else
			{
				restoreCostumeColors(false);
			}
		}

		// COLOR FEED
		if (((CheckBoxPreference) findPreference("ColorFeedKey")).isChecked())
		{
			prefsStore.putString("ColorFeedKey", "true");
		}
		else
		{
			prefsStore.putString("ColorFeedKey", "false");
		}

		// FULL COLORING
		if (((CheckBoxPreference) findPreference("FullColoringKey")).isChecked())
		{
			prefsStore.putString("FullColoringKey", "true");
		}
		else
		{
			prefsStore.putString("FullColoringKey", "false");

		}

		// USER USED THEME PALETTE COLORS?
		if (!(prefsStore.getString("MainColorKey")).equals(mainColorCache) && !mainColorCache.equals(""))
		{
			// PALETTE COLOR USES ITS MATCHING ACCENT, OTHERWISE ONE IS GENERATED
			if (Arrays.asList(palette).contains(mainColorCache))
			{
				// An exact equals test is used here, while the listener used a substring test;
				// only an exact entry reuses its paired accent.
				applyColorScheme(mainColorCache, accentPalette[themePaletteIndex], false);
			}
			else
			{
				// With generateAccent true, the empty accent argument is ignored.
				applyColorScheme(mainColorCache, "", true);
			}
		}

		// AMOLED BACKUP COPY
		if (prefsStore.getString("AmoledKey").equals("false"))
		{
			// Second restore pass, after the palette scheme has been applied. Without a costume
			// theme it copies back the backups just written, so the palette scheme stays. With a
			// costume theme the costume backups replace it.
			if (prefsStore.getString("CostumeThemeColorKey").equals("true"))
			{
				restoreCostumeColors(true);
			}
			else
			{
				restoreCostumeColors(false);
			}
		}

		// IF USER CHANGED MAIN COLOR
		if (!(prefsStore.getString("MainColorKey")).equals(mainColorHex) && !mainColorHex.equals(""))
		{
			// UPDATE WITH NEW COSTUMED MAIN COLOR
			prefsStore.putString("MainColorKey", "#" + mainColorHex);

			// KEEP BACKUP COPY
			prefsStore.putString("MainColorKey-BackupCostume", "#" + mainColorHex);

			//  UPDATE WITH NEW COSTUMED TEXT COLOR
			prefsStore.putString("TextColorKey", textColorHex);

			// KEEP BACKUP COPY

			prefsStore.putString("TextColorKey-BackupCostume", textColorHex);
		}


		// IF USER CHANGED SECONDARY COLOR
        if (!prefsStore.getString("SecondaryColorKey").equals(secondaryColorHex) && !secondaryColorHex.equals("")) {
            // UPDATE WITH NEW COSTUMED SECONDARY COLOR
            prefsStore.putString("SecondaryColorKey","#"+secondaryColorHex);

            // KEEP BACKUP COPY

            prefsStore.putString("SecondaryColorKey-BackupCostume", "#"+secondaryColorHex);
        }

		// IF USER CHANGED ACCENT COLOR
        if (!prefsStore.getString("ColorAccentColorKey").equals(accentColorHex) && !accentColorHex.equals("")) {
            // UPDATE WITH NEW COSTUMED ACCENT COLOR
            prefsStore.putString("ColorAccentColorKey", "#"+accentColorHex);

            // KEEP BACKUP COPY

            prefsStore.putString("ColorAccentColorKey-BackupCostume", "#"+accentColorHex);

        }
	}

	/**
	 * Picks a dialog style from the stored main colour: a dark main gives the white style, unless
	 * AMOLED is on, which gives the dark style; a light main always gets the dark style. The icon
	 * and both buttons are tinted with the stored accent.
	 */
	private void showCloseDialog()
	{
		final AlertDialog.Builder builder;

		if (colorUtils.isDarkColor(Color.parseColor(prefsStore.getString("MainColorKey"))))
		{
			//LIGHT
			if (prefsStore.getString("AmoledKey").equals("true"))
			{
				//WHITE AMOLED
				builder = new AlertDialog.Builder(this, R.style.MainDialogStyleDark);
			}
			else
			{
				//WHITE
				builder = new AlertDialog.Builder(this, R.style.MainDialogStyleWhite);
			}
		}
		else
		{
			//DARK
			builder = new AlertDialog.Builder(this, R.style.MainDialogStyleDark);
		}

		builder.setTitle(getString(R.string.DialogCloseTitle));
		builder.setMessage(getString(R.string.DialogCloseMessage)).setIcon(colorUtils.getTintedDrawable(R.drawable.ic_restart_vector, Color.parseColor(prefsStore.getString("ColorAccentColorKey"))));

		builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// OK dismisses, saves, then 300 ms later shows a snackbar whose dismissal restarts
				// the app.
				alertDialog.dismiss();

				saveSettings();


				//  KILL THE APP
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						showSnackbar(getString(R.string.SettingsAppliedSuccessfully), 700, true);
					}
				}, 300);
			}
		});

		builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// No dismisses without calling saveSettings here, but still ends in the same
				// restart path.
				alertDialog.dismiss();

				//  KILL THE APP
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						showSnackbar(getString(R.string.SettingsAppliedUnsuccessfully), 700, true);
					}
				}, 300);
			}
		});

		alertDialog = builder.create();
		// allow tapping outside to dismiss the dialog
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.setCancelable(true);

		// Shown only while the activity is not finishing.
		if (!CustomizationSettings.this.isFinishing())
		{
			alertDialog.show();
		}

		// The dialog buttons exist only once the dialog has been shown, so the tint is applied
		// after show.
		alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor(prefsStore.getString("ColorAccentColorKey")));
		alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor(prefsStore.getString("ColorAccentColorKey")));
	}

	/**
	 * Compares every pending backup field with its stored value. If all match, the screen finishes
	 * with a slide animation; any mismatch opens the close dialog. Traced: turning the look box on
	 * sets simpleUiValue to "true", while stored "SimpleUi" stays "false" until saveSettings runs,
	 * so back shows the dialog.
	 */
	private void finishOrConfirm()
	{
		if (lookFeelValue.equals(prefsStore.getString("LookFeelPreference")) && simpleUiValue.equals(prefsStore.getString("SimpleUi")) &&
				colorFeedValue.equals(prefsStore.getString("ColorFeedKey"))  && inverseTabValue.equals(prefsStore.getString("InverseTabLayoutKey")) &&
				amoledValue.equals(prefsStore.getString("AmoledKey")) && fullColoringValue.equals(prefsStore.getString("FullColoringKey")) &&
				costumeThemeValue.equals(prefsStore.getString("CostumeThemeColorKey")) && mainColorValue.equals(prefsStore.getString("MainColorKey")) &&
				secondaryColorValue.equals(prefsStore.getString("SecondaryColorKey")) && accentColorValue.equals(prefsStore.getString("ColorAccentColorKey")) && swipesBetweenValue.equals(prefsStore.getString("EnableSwipesBetweenKey")) && toolbarCollapseValue.equals(prefsStore.getString("ToolbarCollapseKey")) && floatingButtonValue.equals(prefsStore.getString("FloatingButtonKey")))

		{
			// Only a hint to the runtime; the exit does not depend on it.
			System.gc();

			finish();

			// Must follow finish so the slide applies to this exit.
			overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
		}
		else
		{
			showCloseDialog();
		}
	}

	private void loadSettings()
	{
		// Every other helper and backup read below depends on this store.
		prefsStore = new PreferenceStore(this);

		colorUtils = new UiHelper(this);

		// Needs the list view, which exists only after addPreferencesFromResource in onCreate.
		prefListHelper = new PreferenceIconLoader(this, getListView(), getDelegate().getSupportActionBar());

		prefListHelper.load();

		dialogLauncher = new ActivityLauncher(this);

		// BACKUP
		lookFeelValue = prefsStore.getString("LookFeelPreference");
		// Each backup field starts equal to its stored value, so finishOrConfirm sees no change
		// until the listener updates one.
		simpleUiValue = prefsStore.getString("SimpleUi");
		colorFeedValue = prefsStore.getString("ColorFeedKey");
		inverseTabValue = prefsStore.getString("InverseTabLayoutKey");
		amoledValue = prefsStore.getString("AmoledKey");
		fullColoringValue = prefsStore.getString("FullColoringKey");
		costumeThemeValue = prefsStore.getString("CostumeThemeColorKey");
		mainColorValue = prefsStore.getString("MainColorKey");
		secondaryColorValue = prefsStore.getString("SecondaryColorKey");
		accentColorValue = prefsStore.getString("ColorAccentColorKey");
		swipesBetweenValue = prefsStore.getString("EnableSwipesBetweenKey");
		toolbarCollapseValue = prefsStore.getString("ToolbarCollapseKey");
		floatingButtonValue = prefsStore.getString("FloatingButtonKey");
	}

	/**
	 * Colours the snackbar with the stored main and text colours. The duration is a custom length
	 * in milliseconds. After dismissal it waits 100 ms, then either restarts through
	 * ActivityHandler or just finishes this screen.
	 */
	private void showSnackbar(String snackbarText, int snackbarDuration, final boolean exitApp)
	{
		Snackbar snackBar = Snackbar.make(getListView(), snackbarText, snackbarDuration);

		snackBar.getView().setBackgroundColor(Color.parseColor(prefsStore.getString("MainColorKey")));

		((TextView) snackBar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.parseColor(prefsStore.getString("TextColorKey")));

		snackBar.show();

			/*
				Dismiss callback
			*/

		snackBar.addCallback(new Snackbar.Callback()
		{
			@Override
			public void onDismissed(Snackbar snackBar, int event)
			{
				// Runs for every dismissal event, whether the snackbar timed out or was swiped.
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						if (exitApp)
						{
							// EXIT FROM APP
							finishAffinity();

							// RESTART THROUGH THE HANDLER ACTIVITY

							Intent mStartActivity = new Intent(CustomizationSettings.this, ActivityHandler.class);

							// finishAffinity has just closed this task's activities;
							// ActivityHandler is started fresh with CLEAR_TOP and an EXIT extra of
							// true.
							mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							mStartActivity.putExtra("EXIT", true);

							CustomizationSettings.this.startActivity(mStartActivity);

						}
						else
						{
							// CLOSE ACTIVITY

							System.gc();

							// Same closing steps as the no-change path in finishOrConfirm.
							finish();

							overridePendingTransition(R.anim.push_in_left_animation, R.anim.push_out_left_animation);
						}
					}
				}, 100);
			}

			// Required by the callback type; nothing happens when the snackbar appears.
			@Override
			public void onShown(Snackbar snackBar)
			{
			}
		});
	}
}
