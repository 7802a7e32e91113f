/*
 * Tests drive Main through Robolectric against a local HTTP server that serves pages from a fresh
 * temporary folder for each test. Each test writes today's page under the title the app is
 * expected to request, opens Main, and waits in shown until the list has an adapter. It then
 * checks the rows, window title, cache file, toast, share intent or tracker log. The main looper
 * is idled by hand in shown, so results posted back to it are delivered while the test waits.
 */
package com.renrenia.history;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import wiki.WikiServer;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Rule
	public TemporaryFolder pages = new TemporaryFolder();
	/**
	 * Each start points the JVM proxy port at the new server, so the current test's server is the
	 * one that answers.
	 */
	HttpServer wiki;
	/**
	 * Must be set by open or the test itself before cache() is called, since cache() reads this
	 * activity's cache folder.
	 */
	Main main;

	@Before
	public void startWiki() throws Exception {
		wiki = WikiServer.start(pages.getRoot());
	}

	@After
	public void stopWiki() {
		wiki.stop(0);
	}

	/** Waits, as the user does, until Main shows its list. */
	static ListView shown(Main main) throws InterruptedException {
		// At most 100 rounds of 50 ms, about five seconds. After that the list is returned without
		// an adapter, so the test sees no rows instead of hanging.
		for (int i = 0; i < 100 && main.listEvent.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return main.listEvent;
	}

	static String today(String style, Locale locale) {
		return new SimpleDateFormat(style, locale).format(new Date());
	}

	/** Writes today's page under its title in the given date style, one <li> line per event. */
	void page(String style, Locale locale, String... events) throws Exception {
		// Each event becomes one link inside its own li; the tests expect the app to drop the last
		// item from the list.
		String html = "<ul>\n";
		for (String event : events) {
			html += "<li><a href=\"/wiki/x\">" + event + "</a></li>\n";
		}
		// The file name is the page title, the same text the server takes from the path after
		// /wiki/.
		Files.write(new File(pages.getRoot(), today(style, locale)).toPath(), (html + "</ul>").getBytes("UTF-8"));
	}

	/** Opens Main as the launcher does and returns the rows that its list shows. */
	List<String> open() throws Exception {
		// Each call builds a new activity, but it shares the same cache folder, so a later open
		// can reuse an earlier cache.
		main = Robolectric.buildActivity(Main.class).setup().get();
		return rows(shown(main));
	}

	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			rows.add((String) list.getItemAtPosition(i));
		}
		return rows;
	}

	File cache() {
		return new File(main.getCacheDir(), "historyItems.xml");
	}

	@Test
	public void listsTodaysEventsAndCachesThem() throws Exception {
		// Three events give two rows: the last is left off the list but still written to the
		// cache.
		page("MMMM_d", Locale.ENGLISH, "1901 – First", "1950 – Second", "Last");
		assertEquals(asList("1901 – First", "1950 – Second"), open());
		assertEquals("History - " + today("MMMM d", Locale.ENGLISH), main.getTitle());
		String xml = new String(Files.readAllBytes(cache().toPath()), "UTF-8");
		assertTrue(xml, xml.contains("<root><item>1901 – First</item><item>1950 – Second</item><item>Last</item></root>"));
	}

	@Test
	public void reusesTodaysCacheAndFetchesAnOldOrEmptyOneAgain() throws Exception {
		page("MMMM_d", Locale.ENGLISH, "A", "B", "C");
		open();
		page("MMMM_d", Locale.ENGLISH, "D", "E", "F");
		// The page now holds D, E, F, yet the rows stay A, B because a cache written today is
		// reused.
		assertEquals(asList("A", "B"), open());
		// Moving the file time back one day makes the cache old, so the page is fetched again.
		cache().setLastModified(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
		assertEquals(asList("D", "E"), open());
		// An empty cache file counts as missing, so the fetch happens even though the file is from
		// today.
		Files.write(cache().toPath(), new byte[0]);
		page("MMMM_d", Locale.ENGLISH, "G", "H", "I");
		assertEquals(asList("G", "H"), open());
	}

	@Test
	public void pageTitlesFollowTheLanguage() throws Exception {
		RuntimeEnvironment.setQualifiers("de");
		page("d._MMMM", Locale.GERMAN, "Erster", "Letzter");
		assertEquals(asList("Erster"), open());
		assertEquals("History - " + today("d MMMM", Locale.GERMAN), main.getTitle());
		// Deleted so the Italian run fetches its own page instead of reusing the German rows.
		cache().delete();
		RuntimeEnvironment.setQualifiers("it");
		page("d_MMMM", Locale.ITALIAN, "Primo", "Ultimo");
		assertEquals(asList("Primo"), open());
		assertEquals("History - " + today("d MMMM", Locale.ITALIAN), main.getTitle());
	}

	@Test
	public void rotatingDuringTheDownloadKeepsTheScreen() throws Exception {
		page("MMMM_d", Locale.ENGLISH, "A", "B", "C");
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		main = controller.get();
		RuntimeEnvironment.setQualifiers("land");
		// The same instance coming back shows Main handles the change itself rather than being
		// recreated, and its list still fills.
		assertSame(main, controller.configurationChange().get());
		assertEquals(asList("A", "B"), rows(shown(main)));
	}

	@Test
	public void tappingARowSharesIt() throws Exception {
		page("MMMM_d", Locale.ENGLISH, "First", "Second", "Last");
		open();
		// Position 1 is the second row, "Second", which starts the shared text.
		shadowOf(main.listEvent).performItemClick(1);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("History", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Second\n\nHistory\nhttps://play.google.com/store/apps/details?id=com.renrenia.history",
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void toldWhyAMissingPageCouldNotBeFetched() throws Exception {
		// No page was written, so the server answers 404. The list stays empty and the toast shows
		// the URL that failed.
		assertEquals(asList(), open());
		assertEquals("http://en.wikipedia.org/wiki/" + today("MMMM_d", Locale.ENGLISH), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tracksPageViewsAndStopsItsSession() throws Exception {
		// The expected log has two page views for one setup and a session stop once the activity
		// is destroyed.
		Robolectric.buildActivity(Main.class).setup().destroy();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker")) {
			calls.add(item.msg);
		}
		assertEquals(asList("startNewSession UA-00000000-0", "trackPageView Main", "dispatch",
				"trackPageView Main", "stopSession"), calls);
	}
}
