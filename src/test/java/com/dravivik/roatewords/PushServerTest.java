/*
 * Checks PushServer's daily reminder under Robolectric by faking the hour through the default time
 * zone. Each check stores a last-run day, sends a screen-on broadcast, idles the main looper and
 * reads back notification 1999. A third test draws 40 messages and checks that none repeats any of
 * the five before it.
 */
package com.dravivik.roatewords;

import static com.dravivik.roatewords.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dravivik.utils.Tools;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PushServerTest {

	/**
	 * Captured before a test changes the zone, so that tearDown can restore the real clock for
	 * later tests.
	 */
	private final TimeZone mZone = TimeZone.getDefault();
	private final Application mApp = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	/** A time zone in which it is now about hour:minute. */
	private void clockAt(int hour, int minute) {
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int offset = (hour * 60 + minute) - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
		// Folds the difference into -720..719 minutes. Example: wanting 10:05 while UTC reads
		// 23:50 gives 605 - 1430 = -825. Then (-825 + 2160) % 1440 - 720 = 615, which is
		// UTC+10:15, where the date is already the next day.
		offset = (offset + 12 * 60 + 24 * 60) % (24 * 60) - 12 * 60;
		TimeZone.setDefault(new SimpleTimeZone(offset * 60 * 1000, "test"));
	}

	/**
	 * Returns null when no notification with id 1999 was posted within 2100 ms of looper time.
	 */
	private Notification screenOnAfterDays(int lastDay) {
		Tools.saveSprInt(mApp, PushServer.FLAG_INT_LASTTIME, lastDay);
		mApp.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		idle(2100);
		return shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1999);
	}

	@Test
	public void screenOnAfterHalfPastEightOnNewDayPostsReminderOpeningSplash() {
		clockAt(10, 5);
		Robolectric.buildService(PushServer.class).create().startCommand(0, 1);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// today % 28 + 1 always lies in 1..28 and is never today: 28 gives 1, 31 gives 4 and 5
		// gives 6.
		Notification n = screenOnAfterDays(today % 28 + 1);
		assertNotNull(n);
		assertTrue(Arrays.asList(mApp.getResources().getStringArray(R.array.array_time_24h)).contains(n.tickerText.toString()));
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LightActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra(PushServer.FLAG_INT_LASTTIME, 0));
		assertEquals(today, Tools.getSprInt(mApp, PushServer.FLAG_INT_LASTTIME, 0));

		// the same day again: none
		assertNull(screenOnAfterDays(today));
	}

	@Test
	public void noReminderBeforeHalfPastEightOrWithoutALastRun() {
		Robolectric.buildService(PushServer.class).create().startCommand(0, 1);
		clockAt(8, 10);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertNull(screenOnAfterDays(today % 28 + 1));
		clockAt(14, 45);
		// At 14:45 only the stored day 0 holds the reminder back.
		assertNull(screenOnAfterDays(0));
	}

	@Test
	public void messageNeverRepeatsOneOfTheLastFive() {
		PushServer server = Robolectric.buildService(PushServer.class).create().get();
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < 40; i++) {
			String msg = server.getNotiMsg(mApp, 1).tickerText.toString();
			// Compares against at most the five previous messages; while fewer than five exist,
			// Math.max keeps the window starting at 0.
			assertFalse(shown.subList(Math.max(0, shown.size() - 5), shown.size()).contains(msg));
			shown.add(msg);
		}
	}
}
