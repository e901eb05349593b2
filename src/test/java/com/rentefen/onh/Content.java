/*
 * start runs a ContentServer on a folder and routes the app's HTTP through it by setting the JVM
 * proxy properties, after clearing the RegionManager and ONHLocationManager singletons by
 * reflection. Tests call start, then loadLists, then download, because downloads need the lists to
 * be loaded. waitUntil pumps the main looper while background work finishes. fix delivers a GPS
 * location through the shadow LocationManager, and stop shuts the server down in tearDown.
 */
package com.rentefen.onh;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;


import com.rentefen.onh.regionmanager.ONHLocationManager;
import com.rentefen.onh.regionmanager.RegionManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import server.ContentServer;

/**
 * Test helper: runs the content stand-in on the sample folder, points the app at it through the
 * proxy settings and gives every test fresh singletons.
 */
public class Content {
	/**
	 * The path is relative, so tests must run with the project root as the working directory.
	 */
	public static final File SAMPLE = new File("stubs/content/sample");

	public static ContentServer server;

	public static void start() throws Exception {
		start(SAMPLE);
	}

	public static void start(File folder) throws Exception {
		// Stopping first lets start be called again without leaving the earlier server running.
		stop();
		// Both singletons are cleared so the next getInstance builds them anew against this server
		// and the current Robolectric application.
		reset(RegionManager.class);
		reset(ONHLocationManager.class);
		server = new ContentServer(0, folder);
		// These JVM-wide proxy properties send plain HTTP connections through the server whatever
		// host their URLs name, and they stay set until a later start or test changes them.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	public static void stop() {
		if (server != null) server.stop();
		server = null;
	}

	private static void reset(Class<?> singleton) throws Exception {
		// Relies on each singleton keeping itself in a static field named _instance. If that field
		// is renamed, getDeclaredField throws NoSuchFieldException.
		Field instance = singleton.getDeclaredField("_instance");
		instance.setAccessible(true);
		// The target object is null because the field is static.
		instance.set(null, null);
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	public static RegionManager manager() {
		return RegionManager.getInstance(context());
	}

	/** Runs the main looper until the condition holds; background downloads run meanwhile. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The limit is ten seconds of wall-clock time, after which the assertion below fails the
		// test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs posted callbacks, including those that background downloads hand
			// to the main thread, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			// A short sleep gives background threads time to progress between checks.
			Thread.sleep(5);
		}
	}

	/** A GPS fix at the given point, as the device would report it. */
	public static void fix(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		// The fix is stamped with the current time, so it counts as newer than any cached fix a
		// test set earlier.
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled on every call because a test may have switched it off before.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).simulateLocation(location);
		// The main looper is idled so that onLocationChanged and any listener have run by the time
		// fix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the content stand-in with the lists loaded and region 1 and theme 1 downloaded. */
	public static void startDownloaded() throws Exception {
		start();
		loadLists();
		download(1);
		// Ids from 128 up are themes, so 129 is theme 1 and is stored as theme_1.xml.
		download(129);
	}

	/** Loads the three lists through the app's own RegionManager, one after another. */
	public static void loadLists() throws Exception {
		final RegionManager manager = manager();
		manager.loadCities();
		// Each list is awaited before the next load starts. Cities count as done once they are
		// parsed, and the other two lists once their files exist.
		waitUntil(() -> manager.getCities().size() > 0);
		manager.loadCategories();
		waitUntil(() -> context().getFileStreamPath("categories.xml").exists());
		manager.loadThemes();
		waitUntil(() -> context().getFileStreamPath("themes.xml").exists());
	}

	/** Downloads a region (below 128) or a theme (128 and up) and waits until it is stored. */
	public static void download(int id) throws Exception {
		final RegionManager manager = manager();
		// Id 5 gives region_5.xml, and id 129 gives theme_1.xml because 128 is subtracted.
		final String file = id < 128 ? "region_" + id + ".xml" : "theme_" + (id - 128) + ".xml";
		if (id < 128) manager.loadRegionById(context(), id);
		else manager.loadThemeById(context(), id);
		// Both conditions must hold, so neither the stored file alone nor an idle manager alone
		// ends the wait.
		waitUntil(() -> !manager.isUpdating && context().getFileStreamPath(file).exists());
		// Marks the matching list entry as downloaded, because the wait above does not set that
		// flag.
		for (com.rentefen.onh.data.ListData data : id < 128 ? manager.getCities() : manager.getThemes()) {
			if (data.getId() == id) data.setDownloaded(true);
		}
	}

	/** A content folder holding only the given version file. */
	public static File versionFolder(String version) throws Exception {
		// Each call creates a new temporary folder, and nothing here deletes it.
		File folder = java.nio.file.Files.createTempDirectory("content").toFile();
		java.nio.file.Files.write(new File(folder, "version.txt").toPath(), version.getBytes());
		return folder;
	}
}
