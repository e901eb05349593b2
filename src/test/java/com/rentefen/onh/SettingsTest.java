/*
 * Tests the settings screen, the language choice and the controls walkthrough by building each
 * activity with Robolectric and clicking its buttons. opened clicks a view and returns the intent
 * that the click started, and text reads a TextView's text. Results from child screens are passed
 * back to settings by hand with receiveResult, so the test decides the order in which screens
 * close. No Content setup runs here, so only screens that need no downloaded data are used.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDrawable;

/**
 * Settings (job 11), the language setting (job 12) and the controls walkthrough (job 14).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	static Intent opened(Activity activity, int id) {
		// Only the next intent is taken, so each call removes the one intent that its own click
		// started.
		activity.findViewById(id).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void settingsOpensItsScreensAndFollowsTheLanguage() {
		Activity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals(DownloadActivity.class.getName(), opened(settings, R.id.settings_downloads).getComponent().getClassName());
		assertEquals(ControlsActivity.class.getName(), opened(settings, R.id.settings_controls).getComponent().getClassName());

		Intent about = opened(settings, R.id.settings_about);
		// The About screen is built from the intent settings started, the same way the framework
		// would open it.
		Activity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		aboutScreen.findViewById(R.id.settings_back).performClick();
		assertTrue(aboutScreen.isFinishing());
		Intent photographer = opened(settings, R.id.settings_photographer);
		assertEquals(PhotographerActivity.class.getName(), photographer.getComponent().getClassName());

		Intent language = opened(settings, R.id.settings_language);
		Activity languageScreen = Robolectric.buildActivity(LanguageActivity.class, language).setup().get();
		// In the default test configuration, English is the checked language.
		assertTrue(((RadioButton) languageScreen.findViewById(R.id.language_english)).isChecked());
		// Choosing German relabels this screen at once, stores the locale and closes with result
		// code 1.
		languageScreen.findViewById(R.id.language_german).performClick();
		assertEquals("Wähle deine Sprache", text(languageScreen, R.id.title));
		assertEquals("de", PreferenceManager.getDefaultSharedPreferences(languageScreen).getString("locale", null));
		assertEquals(1, shadowOf(languageScreen).getResultCode());

		// Passing result code 1 back makes settings relabel itself in German and set its own
		// result to 2, while staying open.
		shadowOf(settings).receiveResult(language, 1, null);
		assertEquals("Sprache", text(settings, R.id.settings_language));
		assertEquals(2, shadowOf(settings).getResultCode());
		assertFalse(settings.isFinishing());

		// A screen left through its maps button closes settings too
		Intent controls = opened(settings, R.id.settings_controls);
		Activity controlsScreen = Robolectric.buildActivity(ControlsActivity.class, controls).setup().get();
		controlsScreen.findViewById(R.id.maps_button).performClick();
		// The controls screen's result, passed back to settings, makes settings finish as well.
		shadowOf(settings).receiveResult(controls, shadowOf(controlsScreen).getResultCode(), null);
		assertTrue(settings.isFinishing());
	}

	@Test
	public void aboutAndPhotographerShowTheirTexts() {
		Activity about = Robolectric.setupActivity(AboutActivity.class);
		assertTrue(hasText(about, about.getString(R.string.about_text)));
		Activity photographer = Robolectric.setupActivity(PhotographerActivity.class);
		assertTrue(hasText(photographer, photographer.getString(R.string.explanation_photographer)));
	}

	static boolean hasText(Activity activity, String text) {
		java.util.ArrayList<android.view.View> found = new java.util.ArrayList<android.view.View>();
		// Searches the whole window hierarchy for views whose text contains the given string; any
		// match makes the helper return true.
		activity.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
		return !found.isEmpty();
	}

	@Test
	@Config(qualifiers = "fr")
	public void languageSettingLeavesUnknownLanguageUnchecked() {
		Activity language = Robolectric.setupActivity(LanguageActivity.class);
		for (int id : new int[] { R.id.language_english, R.id.language_dutch, R.id.language_german }) {
			// With a French device language, none of the three choices is checked.
			assertFalse(((RadioButton) language.findViewById(id)).isChecked());
		}
		language.findViewById(R.id.maps_button).performClick();
		// The maps button closes the language screen with RESULT_CLOSE_ALL.
		assertEquals(MainActivity.RESULT_CLOSE_ALL, shadowOf(language).getResultCode());
		assertTrue(language.isFinishing());
	}

	@Test
	public void controlsWalkthroughMovesItsDots() {
		Activity controls = Robolectric.setupActivity(ControlsActivity.class);
		ViewPager pager = (ViewPager) controls.findViewById(R.id.pager);
		pager.setCurrentItem(4);
		LinearLayout dots = (LinearLayout) controls.findViewById(R.id.walkthrough_pagination);
		// The dot for the current page, 4, is built from the active drawable; getCreatedFromResId
		// names the resource each drawable came from.
		assertEquals(R.drawable.pagination_active, ((ShadowDrawable) shadowOf(((ImageView) dots.getChildAt(4)).getDrawable())).getCreatedFromResId());
		assertEquals(R.drawable.pagination_inactive, ((ShadowDrawable) shadowOf(((ImageView) dots.getChildAt(0)).getDrawable())).getCreatedFromResId());
		controls.findViewById(R.id.settings_back).performClick();
		assertTrue(controls.isFinishing());
	}
}
