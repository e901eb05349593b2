/*
 * Tests the rules the screens depend on, using a content setup that Content.start opens and
 * Content.stop closes around each test. Some tests write raw files or build data objects from key
 * and value maps and then assert on the parsed values. Others register listeners on the
 * RegionManager and record the order of its callbacks while Content.waitUntil blocks until enough
 * have arrived. The in helper builds a context in a given language so that each fallback chain can
 * be checked on its own.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.model.LatLng;
import com.rentefen.onh.data.InstanceData;
import com.rentefen.onh.data.ObjectData;
import com.rentefen.onh.data.RegionListRowData;
import com.rentefen.onh.data.ThemeData;
import com.rentefen.onh.helper.RouteHelper;
import com.rentefen.onh.maps.AnnotationFactory;
import com.rentefen.onh.regionmanager.OnRegionManagerObjectListener;
import com.rentefen.onh.regionmanager.OnRegionManagerVersionListener;
import com.rentefen.onh.regionmanager.RegionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The rules the jobs rest on: content parsing, the download queue, the version compare, language
 * fallbacks, collection lookup, row labels, group icons and route links.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() throws Exception {
		Content.start();
	}

	@After
	public void tearDown() {
		Content.stop();
	}

	static Context in(String language) {
		// Copies the current configuration so that only the locale changes and every other setting
		// stays as it is.
		Configuration configuration = new Configuration(Content.context().getResources().getConfiguration());
		configuration.locale = new Locale(language);
		return Content.context().createConfigurationContext(configuration);
	}

	static HashMap<String, Object> map(String... pairs) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// Reads the arguments as alternating keys and values; an odd number of arguments throws
		// ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1]);
		return map;
	}

	@Test
	public void parsingKeepsWhatCameBeforeBrokenXml() throws Exception {
		FileOutputStream out = Content.context().openFileOutput("cities.xml", Context.MODE_PRIVATE);
		// The second location breaks off in the middle of its name, so the parser meets invalid
		// XML after one complete city.
		out.write("<locations><location><id>7</id><name>A</name><pois>1,2</pois></location><location><id>8</id><name>B".getBytes());
		out.close();
		out = Content.context().openFileOutput("categories.xml", Context.MODE_PRIVATE);
		// A location element inside the categories file is not a category; only the category
		// element counts.
		out.write("<categories><location><id>4</id></location><category><id>5</id><name>C</name></category></categories>".getBytes());
		out.close();
		RegionManager manager = Content.manager();
		assertEquals(1, manager.getCities().size());
		// A city reads as its name followed by the number of entries in pois, so "1,2" gives A
		// (2).
		assertEquals("A (2)", manager.getCities().get(0).toString());
		assertEquals(1, manager.getCategories().size());
		assertEquals("C", manager.getCategories().get(0).getName());
	}

	/** What the download manager tells its listener from now on. */
	static List<String> heard() {
		// The list is filled from the listener's callbacks as they arrive; the tests read it only
		// after Content.waitUntil has seen the expected size.
		final List<String> heard = new ArrayList<String>();
		Content.manager().setObjectListener(new OnRegionManagerObjectListener() {
			public void onRegionManagerStart(Integer id) {
				heard.add("start " + id);
			}

			// Progress is left out so that the recorded order holds only starts, errors and
			// completions.
			public void onRegionManagerProgress(Integer id, Integer percent) {
			}

			public void onRegionManagerError(Integer id, String error) {
				heard.add("error " + id);
			}

			public void onRegionManagerComplete(Integer id, Object data) {
				heard.add("done " + id);
			}
		});
		return heard;
	}

	@Test
	public void downloadQueueRunsOneAfterAnother() throws Exception {
		Content.loadLists();
		final List<String> heard = heard();
		RegionManager manager = Content.manager();
		// Region 1 starts at once, while region 2 and the repeated request for region 1 wait
		// behind it.
		manager.loadRegionById(Content.context(), 1);
		manager.loadRegionById(Content.context(), 2);
		// Asked again while queued: no second download
		manager.loadRegionById(Content.context(), 1);
		// Five events: the repeated request gets its own done for region 1 with no second start,
		// and region 2 runs only after both of region 1's done events.
		Content.waitUntil(() -> heard.size() == 5);
		assertEquals("[start 1, done 1, done 1, start 2, done 2]", heard.toString());
		// The six entries are expected after regions 1 and 2 have both finished.
		assertEquals(6, manager.getRegionData().size());

		// A theme likewise, and once downloaded it is downloaded again when asked
		heard.clear();
		manager.loadThemeById(Content.context(), 1);
		// The second request comes while theme 1 is still busy, so it only adds a done event.
		manager.loadThemeById(Content.context(), 1);
		Content.waitUntil(() -> heard.size() == 3);
		// Asked after the download has finished, theme 1 is fetched again with a new start.
		manager.loadThemeById(Content.context(), 1);
		Content.waitUntil(() -> heard.size() == 5);
		// Theme ids are reported with 128 added: theme 1 is heard as 129, theme 2 as 130.
		assertEquals("[start 129, done 129, done 129, start 129, done 129]", heard.toString());

		Content.stop();
		heard.clear();
		// With Content stopped, this download ends in an error event.
		manager.loadThemeById(Content.context(), 2);
		Content.waitUntil(() -> heard.size() == 2);
		assertEquals("[start 130, error 130]", heard.toString());
		// A failed download leaves no theme file behind.
		assertFalse(Content.context().getFileStreamPath("theme_2.xml").exists());
	}

	@Test
	public void failedDownloadGoesOnWithTheQueueAndEachDownloadKeepsItsCallbacks() throws Exception {
		Content.loadLists();
		final List<String> heard = heard();
		RegionManager manager = Content.manager();
		// The server has no region 9
		manager.loadRegionById(Content.context(), 9);
		manager.loadRegionById(Content.context(), 2);
		Content.waitUntil(() -> heard.size() == 4);
		// The error for region 9 does not stall the queue; region 2 still runs after it.
		assertEquals("[start 9, error 9, start 2, done 2]", heard.toString());
		// Once the queue is empty the manager is no longer updating.
		assertFalse(manager.isUpdating);

		// The region list loaded while a region downloads
		heard.clear();
		manager.loadRegionById(Content.context(), 1);
		manager.loadCities();
		Content.waitUntil(() -> heard.size() == 3);
		// The city list completes with id -1, after the region that started before it.
		assertEquals("[start 1, done 1, done -1]", heard.toString());
		assertTrue(Content.context().getFileStreamPath("region_1.xml").exists());
	}

	/** What a version check against the server's version says to an app of version 1.2. */
	static String check(String serverVersion) throws Exception {
		// Restarts Content with the given server version, so each call to check compares against a
		// fresh answer.
		Content.start(Content.versionFolder(serverVersion));
		// Stores the app's own version as 1.2, split into its major and minor parts.
		PreferenceManager.getDefaultSharedPreferences(Content.context()).edit().putInt("version0", 1).putInt("version1", 2).commit();
		// An array, because the anonymous listener can only write to a final variable; it stays
		// null until either callback fires.
		final String[] result = new String[1];
		Content.manager().setVersionListener(new OnRegionManagerVersionListener() {
			public void onRegionManagerComplete(Boolean update, Boolean force) {
				result[0] = "update " + update + ", force " + force;
			}

			public void onRegionManagerError(String error) {
				result[0] = "error";
			}
		});
		Content.manager().getVersion();
		Content.waitUntil(() -> result[0] != null);
		return result[0];
	}

	@Test
	public void versionCompareTellsUpdateFromForcedUpdate() throws Exception {
		assertEquals("update false, force false", check("1.2"));
		// With two values listed, the first one, 1.1, is older than 1.2, so no update is offered.
		assertEquals("update false, force false", check("1.1,0.9"));
		// A newer minor version offers an update without forcing it, while a newer major version
		// forces it.
		assertEquals("update true, force false", check("1.3"));
		assertEquals("update true, force true", check("2.0"));
	}

	@Test
	public void textsFallBackFromGermanToEnglishToDutch() {
		ObjectData full = new ObjectData(map("id", "1", "type", "0", "latitude", "52", "longitude", "4",
				"name", "Kerk", "description", "NL", "name_en", "Church", "description_en", "EN", "name_de", "Kirche", "description_de", "DE",
				"photographer", "Maker onbekend", "photographer_en", "Someone", "year", "ca. 1900", "year_en", "c. 1900"));
		assertEquals("Kerk", full.getName(in("nl")));
		// German has its own name, so the English and Dutch names are skipped.
		assertEquals("Kirche", full.getName(in("de")));
		assertEquals("Church", full.getName(in("en")));
		// A language with no texts of its own, here French, reads the English text.
		assertEquals("EN", full.getDescription(in("fr")));
		assertEquals("Photographer unknown", full.getPhotographer(in("de")));
		assertEquals("Maker onbekend", full.getPhotographer(in("nl")));
		assertEquals("c. 1900", full.getYear(in("en")));

		ObjectData english = new ObjectData(map("id", "2", "type", "1", "latitude", "52", "longitude", "4",
				"name", "Kerk", "description", "NL", "name_en", "Church", "description_en", "EN"));
		// With no German name, German falls back to English.
		assertEquals("Church", english.getName(in("de")));
		ObjectData dutch = new ObjectData(map("id", "3", "type", "1", "latitude", "52", "longitude", "4", "name", "Kerk", "description", "NL"));
		// With neither German nor English, the Dutch text is used.
		assertEquals("Kerk", dutch.getTitle(in("de")));
		// An English credit with no Dutch one: the rest is still read
		ObjectData credit = new ObjectData(map("id", "5", "type", "0", "latitude", "52", "longitude", "4",
				"photographer_en", "Someone", "description", "NL", "logo", "Westfries Archief"));
		// A credit given only in English does not stop the other fields, such as the Dutch
		// description, from being read.
		assertEquals("NL", credit.getDescription(in("nl")));
		assertEquals(R.drawable.logo_westfriesarchief, credit.getLogo().getInstanceResourceId());
		ObjectData nowhere = new ObjectData(map("id", "4", "type", "0", "name", "Kerk"));
		// Without latitude and longitude the object gets type -1, even though its type field says
		// 0.
		assertEquals(-1, (int) nowhere.getType());

		ThemeData theme = new ThemeData(map("id", "3", "description", "Molens", "description_en", "Mills", "description_de", "Mühlen"));
		// The id read as 3 is reported as 131, the same offset of 128 that the download events
		// show.
		assertEquals(131, (int) theme.getId());
		assertEquals("Molens", theme.getThemeInfo(in("nl")));
		assertEquals("Mühlen", theme.getThemeInfo(in("de")));
		assertEquals("Mills", theme.getThemeInfo(in("en")));
		// An empty English text counts as missing, so German falls through to the Dutch one.
		assertEquals("Molens", new ThemeData(map("id", "4", "description", "Molens", "description_en", "")).getThemeInfo(in("de")));
	}

	@Test
	public void collectionNamesMatchExactly() {
		// The name matches only with its trailing space included.
		InstanceData known = new InstanceData("Zaans Archief ");
		assertTrue(known.isParsed());
		assertEquals(R.drawable.logo_zaansarchief, known.getInstanceResourceId());
		assertEquals("http://www.zaanstad.nl/bpo/publ_diensten/gemeentearchief/", known.getInstanceURL());
		InstanceData unknown = new InstanceData("Zaans Archief");
		assertFalse(unknown.isParsed());
		// An unknown name gets the default logo and no link, and it reports itself as not parsed.
		assertEquals(R.drawable.logo_onh, unknown.getInstanceResourceId());
		assertNull(unknown.getInstanceURL());
		// A null name counts as parsed.
		assertTrue(new InstanceData(null).isParsed());
	}

	@Test
	public void rowsLabelSizeAndDistance() {
		// A negative distance leaves the distance out of the label.
		assertEquals("500b", new RegionListRowData("A", 500, -1, 1, "x").getSize());
		// Sizes and distances show whole units: 1536 bytes reads 1.0kb and 999.9 metres reads
		// 999m.
		assertEquals("1.0kb, 999m", new RegionListRowData("A", 1536, 999.9f, 1, "x").getSize());
		// 3 MiB plus 5 bytes reads 3.0mb, and 1999 metres reads 1km.
		assertEquals("3.0mb, 1km", new RegionListRowData("A", 3 * 1024 * 1024 + 5, 1999, 1, "x").getSize());
		// A distance of 100 km reads +99km, and zero bytes still gets a size.
		assertEquals("0b, +99km", new RegionListRowData("A", 0, 100000, 1, "x").getSize());
	}

	@Test
	public void groupIconsFollowTheirLabels() {
		Resources resources = Content.context().getResources();
		// Group sizes 12 and 19 share one icon object, while 19 and 20 get different ones.
		assertSame(AnnotationFactory.getGroupedAnnotation(resources, 12), AnnotationFactory.getGroupedAnnotation(resources, 19));
		assertNotSame(AnnotationFactory.getGroupedAnnotation(resources, 5), AnnotationFactory.getGroupedAnnotation(resources, 7));
		assertNotSame(AnnotationFactory.getGroupedAnnotation(resources, 19), AnnotationFactory.getGroupedAnnotation(resources, 20));
		// Every group of 99 and more shares one icon.
		assertSame(AnnotationFactory.getGroupedAnnotation(resources, 99), AnnotationFactory.getGroupedAnnotation(resources, 250));
	}

	@Test
	public void routeLinksStartAtTheUserWhenKnown() {
		LatLng to = new LatLng(52.5, 4.5);
		// Without a fix the link only shows the destination, at zoom 13.
		assertEquals("http://maps.google.com/maps?q=52.5,4.5&z=13", RouteHelper.getRouteURL(Content.context(), to));
		// For an address only the street goes into the link and the city is dropped.
		assertEquals("http://maps.google.com/maps?q=Veemarkt 4&z=13", RouteHelper.getRouteURL(Content.context(), "Veemarkt 4", "Hoorn"));
		Content.fix(52.1, 4.1);
		// Once a fix is known, the link becomes a route that starts at the user's position.
		assertEquals("http://maps.google.com/maps?saddr=52.1,4.1&daddr=52.5,4.5", RouteHelper.getRouteURL(Content.context(), to));
		assertEquals("http://maps.google.com/maps?saddr=52.1,4.1&daddr=Veemarkt 4", RouteHelper.getRouteURL(Content.context(), "Veemarkt 4", "Hoorn"));
	}
}
