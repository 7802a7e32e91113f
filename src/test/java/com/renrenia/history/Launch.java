/*
 * Starts the local wiki server on the folder named by the pages property (default "pages") and
 * opens Main through Robolectric. It waits for the list and prints the window title, any toast,
 * and each row with its index. If a tap index is given, it clicks that row and prints the
 * chooser's title and the text shared through it.
 */
package com.renrenia.history;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import wiki.WikiServer;

/**
 * The start: Robolectric is the host that opens Main here. Run by
 * mvn -q test -Dtest=Launch -Dpages=DIR [-Dtap=N], with the wiki stand-in serving the folder DIR.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void open() throws Exception {
		// The returned server is not kept or stopped, so it keeps answering for the rest of the
		// run.
		WikiServer.start(new File(System.getProperty("pages", "pages")));
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ListView list = MainTest.shown(main);
		System.out.println(main.getTitle());
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(i + ": " + list.getItemAtPosition(i));
		}
		if (System.getProperty("tap") != null) {
			// The tap value must parse as an int, or parseInt throws before any click happens.
			shadowOf(list).performItemClick(Integer.parseInt(System.getProperty("tap")));
			Intent chooser = shadowOf(main).getNextStartedActivity();
			System.out.println(chooser.getStringExtra(Intent.EXTRA_TITLE));
			Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println(share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
