/*
 * Drives the splash screen under Robolectric. Setup must leave an index from 0 to 4 stored under
 * "last bg". No activity may start within 1400 ms of main-looper time, HotsActivity must have
 * started by 1600 ms, and the splash must be finishing by then. Stopping it must store today's day
 * of month under "last run" and start PushServer.
 */
package com.dravivik.roatewords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravivik.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class LightActivityTest {

	@Test
	public void splashOpensHotListThenStartsPushOnStop() {
		ActivityController<LightActivity> c = Robolectric.buildActivity(LightActivity.class).setup();
		LightActivity act = c.get();
		int bg = Tools.getSprInt(act, "last bg", -1);
		assertTrue(bg >= 0 && bg < 5);
		// The two idles bracket the start delay: 1400 ms must not be enough, and 200 ms more must
		// be.
		TestSupport.idle(1400);
		assertEquals(null, shadowOf(act).getNextStartedActivity());
		TestSupport.idle(200);
		Intent next = shadowOf(act).getNextStartedActivity();
		assertEquals(HotsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(act.isFinishing());

		c.pause().stop();
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), Tools.getSprInt(act, "last run", 0));
		assertEquals(PushServer.class.getName(), shadowOf(act).getNextStartedService().getComponent().getClassName());
	}
}
