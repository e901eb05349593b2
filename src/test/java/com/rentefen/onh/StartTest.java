/*
 * Tests the start of the app: MainActivity's checks, the intro, the update gate, the offline
 * screen and the walkthrough. Content.start sets up the content before each test and Content.stop
 * ends it, and some tests call either one again to change what the version check sees. startMain
 * builds MainActivity and waits, through Content.waitUntil, until it has started its next screen,
 * then returns that intent for the test to check. Stored preferences such as locale, started and
 * version0 are written before an activity starts so that they steer its choice.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDrawable;

/**
 * The start and the intro: jobs 1 to 4, 6 and 7.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		Content.start();
	}

	@After
	public void tearDown() {
		Content.stop();
	}

	private static Intent startMain() throws Exception {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		// MainActivity picks its next screen only after its checks finish, so the test waits for a
		// started intent instead of reading it straight away.
		Content.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstStartLoadsListsAndOpensIntro() throws Exception {
		// Written before MainActivity starts, so the German locale applies to the app's strings.
		PreferenceManager.getDefaultSharedPreferences(Content.context()).edit().putString("locale", "de").commit();
		Intent next = startMain();
		assertEquals(StartUpActivity.class.getName(), screen(next));
		assertEquals("Weiter", Content.context().getString(R.string.next));
		// The app's version is stored as 1.0, split into its major and minor parts.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(Content.context()).getInt("version0", -1));
		assertEquals(0, PreferenceManager.getDefaultSharedPreferences(Content.context()).getInt("version1", -1));
		assertEquals(2, Content.manager().getCities().size());
		assertEquals(3, Content.manager().getCategories().size());
		assertEquals(2, Content.manager().getThemes().size());
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "nl-rNL")
	public void firstStartShowsTheDevicesLanguageWithoutItsRegion() throws Exception {
		startMain();
		// A device set to Dutch in the Netherlands still gets the Dutch strings, with the region
		// left out.
		assertEquals("Volgende", Content.context().getString(R.string.next));
	}

	@Test
	public void startAfterIntroOpensMap() throws Exception {
		// Once the intro is marked as seen, the start goes straight to the map.
		PreferenceManager.getDefaultSharedPreferences(Content.context()).edit().putBoolean("started", true).commit();
		assertEquals(MapsActivity.class.getName(), screen(startMain()));
	}

	@Test
	public void failedCheckGoesOn() throws Exception {
		Content.stop();
		// With Content stopped, the check fails and the start still goes on to the intro.
		assertEquals(StartUpActivity.class.getName(), screen(startMain()));
	}

	@Test
	public void newerContentOpensUpdateGate() throws Exception {
		Content.start(Content.versionFolder("1.1"));
		Intent update = startMain();
		assertEquals(UpdateGateActivity.class.getName(), screen(update));
		// The default is the opposite of the expected value, so a missing extra would fail the
		// assertion.
		assertFalse(update.getBooleanExtra("force", true));

		// The version text ends in a newline and is still read as 2.0, which forces the update.
		Content.start(Content.versionFolder("2.0\n"));
		assertTrue(startMain().getBooleanExtra("force", false));
	}

	@Test
	public void updateGateShowsForcedOrOptionalPanel() {
		Intent intent = new Intent(Content.context(), UpdateGateActivity.class).putExtra("force", true);
		Activity forced = Robolectric.buildActivity(UpdateGateActivity.class, intent).setup().get();
		assertEquals(View.GONE, forced.findViewById(R.id.bottom_view_update).getVisibility());
		assertEquals(View.VISIBLE, forced.findViewById(R.id.bottom_view_force).getVisibility());
		forced.findViewById(R.id.continue_button).performClick();
		// With a forced update, continue starts no screen.
		assertNull(shadowOf(forced).getNextStartedActivity());

		// Built without the force extra, the gate shows the optional panel.
		Activity optional = Robolectric.setupActivity(UpdateGateActivity.class);
		assertEquals(View.GONE, optional.findViewById(R.id.bottom_view_force).getVisibility());
		optional.findViewById(R.id.continue_button).performClick();
		assertEquals(StartUpActivity.class.getName(), screen(shadowOf(optional).getNextStartedActivity()));
	}

	@Test
	public void languageChoiceReloadsLabelsAndGoesOn() throws Exception {
		Activity offline = Robolectric.setupActivity(StartUpActivity.class);
		// Before the lists are loaded, next leads to the offline screen.
		offline.findViewById(R.id.next).performClick();
		assertEquals(OfflineActivity.class.getName(), screen(shadowOf(offline).getNextStartedActivity()));

		Content.loadLists();
		Activity activity = Robolectric.setupActivity(StartUpActivity.class);
		// The intro counts four pages and opens on the first.
		assertEquals("1 / 4", ((TextView) activity.findViewById(R.id.pagination)).getText().toString());
		// Choosing Dutch relabels the screen, stores the locale and lets next go on to the content
		// download.
		activity.findViewById(R.id.language_dutch).performClick();
		assertEquals("Volgende", ((TextView) activity.findViewById(R.id.next)).getText().toString());
		assertEquals("Kies je taal", ((TextView) activity.findViewById(R.id.startup_select)).getText().toString());
		assertEquals("nl", PreferenceManager.getDefaultSharedPreferences(activity).getString("locale", null));
		activity.findViewById(R.id.next).performClick();
		assertEquals(DownloadContentActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));
	}

	@Test
	@org.robolectric.annotation.Config(qualifiers = "fr")
	public void unknownLanguageLeavesChoiceOpen() {
		Activity activity = Robolectric.setupActivity(StartUpActivity.class);
		for (int id : new int[] { R.id.language_english, R.id.language_dutch, R.id.language_german }) {
			assertFalse(((RadioButton) activity.findViewById(id)).isChecked());
		}
		// With no language checked, next stays disabled until a choice is made.
		assertFalse(activity.findViewById(R.id.next).isEnabled());
	}

	@Test
	public void offlineScreenRetriesAndContinues() throws Exception {
		// MainActivity stores the app's version before any screen checks the content's
		PreferenceManager.getDefaultSharedPreferences(Content.context()).edit().putInt("version0", 1).commit();
		final Activity activity = Robolectric.setupActivity(OfflineActivity.class);
		// The check runs in the background, so the test waits until the done panel becomes
		// visible.
		Content.waitUntil(() -> activity.findViewById(R.id.bottom_view_done).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) activity.findViewById(R.id.offline_info)).getText().toString().endsWith(activity.getString(R.string.offline_done)));
		activity.findViewById(R.id.continue_button).performClick();
		assertEquals(DownloadContentActivity.class.getName(), screen(shadowOf(activity).getNextStartedActivity()));
		// Continuing opens the content download and closes the offline screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void offlineScreenSaysNoConnection() throws Exception {
		Content.stop();
		final Activity activity = Robolectric.setupActivity(OfflineActivity.class);
		final String expected = activity.getString(R.string.offline_info) + activity.getString(R.string.offline_connect);
		// The message is two strings joined, and the test waits until the failed check has set it.
		Content.waitUntil(() -> ((TextView) activity.findViewById(R.id.offline_info)).getText().toString().equals(expected));
		assertEquals(View.GONE, activity.findViewById(R.id.bottom_view_done).getVisibility());
	}

	@Test
	public void walkthroughMovesItsDotsAndExplanationOpensMap() {
		Activity choose = Robolectric.setupActivity(ChooseActivity.class);
		ViewPager pager = (ViewPager) choose.findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		LinearLayout dots = (LinearLayout) choose.findViewById(R.id.walkthrough_pagination);
		for (int i = 0; i < 5; i++) {
			int dot = ((ShadowDrawable) shadowOf(((ImageView) dots.getChildAt(i)).getDrawable())).getCreatedFromResId();
			// Only the dot for page 2 uses the active drawable; the other four use the inactive
			// one.
			assertEquals(i == 2 ? R.drawable.pagination_active : R.drawable.pagination_inactive, dot);
		}
		choose.findViewById(R.id.next).performClick();
		assertEquals(ExplanationActivity.class.getName(), screen(shadowOf(choose).getNextStartedActivity()));

		Activity explanation = Robolectric.setupActivity(ExplanationActivity.class);
		explanation.findViewById(R.id.next).performClick();
		// Leaving the explanation marks the intro as seen, so later starts go straight to the map.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(explanation).getBoolean("started", false));
		assertEquals(MapsActivity.class.getName(), screen(shadowOf(explanation).getNextStartedActivity()));
		shadowOf(explanation).receiveResult(new Intent(explanation, MapsActivity.class), 128, null);
		// A result with code 128 from the map makes the explanation screen finish.
		assertTrue(explanation.isFinishing());
	}
}
