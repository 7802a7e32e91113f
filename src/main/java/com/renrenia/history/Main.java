/*
 * Shows a list of events for today's date, taken from the Wikipedia date page in the device
 * language. onCreate builds the page URL from the language, day and month. It then either reads
 * today's cached items from an XML file in the cache directory or starts a thread that downloads
 * the page, extracts its list lines, writes them to that file and fills the list. arrayEvent is
 * shared by both loading paths, the adapter and the click listener, which shares the tapped event
 * as plain text.
 */
package com.renrenia.history;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Main extends Activity {
	// ######## Global Variables
	ListView listEvent;
	String language, url, month, day, source, file;
	/**
	 * Holds the extracted event strings in page order; list positions match its indices, which the
	 * click listener relies on.
	 */
	ArrayList<String> arrayEvent = new ArrayList<String>();
	ProgressDialog dialog;
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Get the Views
		listEvent = findViewById(R.id.listEvent);

		// Set Language
		language = Locale.getDefault().getLanguage().substring(0, 2);
		// For the 5th of March this gives day "5" and month "March", the full month name in the
		// default locale.
		Calendar CurrentTime = Calendar.getInstance();
		SimpleDateFormat MonthDay = new SimpleDateFormat("d");
		SimpleDateFormat MonthName = new SimpleDateFormat("MMMMM");
		day = MonthDay.format(CurrentTime.getTime());
		month = MonthName.format(CurrentTime.getTime());

		// Set Google Analytics
		tracker = GoogleAnalyticsTracker.getInstance();
		// Start the tracker in manual dispatch mode...
		tracker.startNewSession("UA-00000000-0", this);
		tracker.trackPageView(getClass().getSimpleName());
		tracker.dispatch();

		// Set The URL
		if (language.equals("en")) {
			// English pages put the month first ("March_5"), German ones use "5._März" and all
			// other languages use "5_<month>".
			url = "http://" + language + ".wikipedia.org/wiki/" + month + "_"
					+ day;
			file = month + "_" + day;
			setTitle(getTitle() + " - " + month + " " + day);
		} else if (language.equals("de")) {
			url = "http://" + language + ".wikipedia.org/wiki/" + day + "._"
					+ month;
			file = day + "._" + month;
			setTitle(getTitle() + " - " + day + " " + month);
		} else {
			url = "http://" + language + ".wikipedia.org/wiki/" + day + "_"
					+ month;
			file = day + "_" + month;
			setTitle(getTitle() + " - " + day + " " + month);
		}

		// Check For XML
		File xmlFile = new File(getCacheDir(), "historyItems.xml");
		long xmlFileSize = xmlFile.length();
		Date fileLastModified = new Date(xmlFile.lastModified());
		Date systemNow = new Date(System.currentTimeMillis());

		// The cache counts only when it is non-empty and was last modified on today's calendar
		// date; a file written yesterday at 23:59 fails the date check and is fetched again.
		if (xmlFile.exists() && xmlFileSize > 0
				&& fileLastModified.getDate() == systemNow.getDate()
				&& fileLastModified.getMonth() == systemNow.getMonth()
				&& fileLastModified.getYear() == systemNow.getYear()) {
			readXML();
		} else {
			// The download and file write run off the UI thread, and the dialog and adapter are
			// touched only through runOnUiThread.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						public void run() {
							dialog = ProgressDialog.show(Main.this, "",
									getString(R.string.txtLoading), true, false);
						}
					});
					// xml yaz
					writeXML();
					// ui thread
					runOnUiThread(new Runnable() {
						public void run() {
							dialog.dismiss();
							if (arrayEvent.size() > 0) {
								// Drops the last extracted entry, as readXML does, so both loading
								// paths show the same list.
								arrayEvent.remove(arrayEvent.size() - 1);
							}
							ArrayAdapter<String> adapterEvent = new ArrayAdapter<String>(
									Main.this,
									android.R.layout.simple_list_item_1,
									android.R.id.text1, arrayEvent);
							listEvent.setAdapter(adapterEvent);
						}
					});
				}
			});
			thread.start();
		}

		listEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view, int position,
					long id) {
				// Share the event
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.txtAppName));
				// The shared text is the tapped event, a blank line, the app name and the store
				// page address.
				sendIntent.putExtra(
						Intent.EXTRA_TEXT,
						arrayEvent.get(position)
								+ "\n\n"
								+ getString(R.string.txtAppName)
								+ "\nhttps://play.google.com/store/apps/details?id=com.renrenia.history");
				startActivity(Intent.createChooser(sendIntent, "Paylaş"));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		tracker.trackPageView(getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Ends the session started in onCreate.
		tracker.stopSession();
	}

	// ######## Custom methods

	private void writeXML() {
		// Overwrites the cache file with the items of the current fetch.
		File newxmlfile = new File(getCacheDir(), "historyItems.xml");
		try {
			newxmlfile.createNewFile();
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		FileOutputStream fileos = null;
		try {
			fileos = new FileOutputStream(newxmlfile);
		} catch (FileNotFoundException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		XmlSerializer serializer = Xml.newSerializer();

		try {
			serializer.setOutput(fileos, "UTF-8");
			serializer.startDocument(null, true);
			serializer.startTag(null, "root");
			try {
				source = new Grabber().grabSource(url);
				// '.' does not match line breaks, so each match is the whole line containing an
				// <li> tag.
				Pattern p = Pattern.compile(".*(<li>).*");
				Matcher m = p.matcher(source);
				while (m.find()) {
					serializer.startTag(null, "item");
					// The non-greedy pattern strips every tag, so "<li><a>1900</a> – X</li>"
					// becomes "1900 – X".
					serializer
							.text(m.group().replaceAll("\\<.*?>", ""));
					serializer.endTag(null, "item");
					arrayEvent.add(m.group().replaceAll("\\<.*?>", ""));
				}
			} catch (final Exception e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Main.this, e.getMessage(),
								Toast.LENGTH_SHORT).show();
					}
				});
			}
			serializer.endTag(null, "root");
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			Log.e("com.renrenia.history", e.getMessage());
		} finally {
			try {
				if (fileos != null) {
					fileos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Fills arrayEvent from the cached file and binds it to the list on the calling thread.
	 */
	private void readXML() {
		XmlPullParser xpp;
		InputStream is = null;
		try {
			xpp = XmlPullParserFactory.newInstance().newPullParser();
			is = new FileInputStream(getCacheDir()
					+ "/historyItems.xml");
			xpp.setInput(is, "UTF-8");
			while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
				if (xpp.getEventType() == XmlPullParser.START_TAG
						&& xpp.getName().equalsIgnoreCase("item")) {
					// nextText returns the item's text and leaves the parser on its end tag, which
					// next() then steps past.
					arrayEvent.add(xpp.nextText());
				}
				xpp.next();
			}
		} catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		if (arrayEvent.size() > 0) {
			// Drops the last entry, which matches the trimming applied after a fresh download.
			arrayEvent.remove(arrayEvent.size() - 1);
		}
		ArrayAdapter<String> adapterEvent = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, android.R.id.text1,
				arrayEvent);
		listEvent.setAdapter(adapterEvent);
	}
}
