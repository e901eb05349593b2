package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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

	@Test
	public void firstStartLoadsListsAndOpensIntro() throws Exception {
		final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Content.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(StartUpActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("version0", 0));
		assertEquals(2, Content.manager().getCities().size());
		assertEquals(3, Content.manager().getCategories().size());
		assertEquals(2, Content.manager().getThemes().size());
		assertTrue(activity.getFileStreamPath("cities.xml").exists());
	}
}
