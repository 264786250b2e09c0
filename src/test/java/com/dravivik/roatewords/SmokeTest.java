package com.dravivik.roatewords;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
	@Test
	public void splashOpensHotList() throws Exception {
		ActivityController<LightActivity> c = Robolectric.buildActivity(LightActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(HotsActivity.class.getName(), next.getComponent().getClassName());
		HotsActivity hots = Robolectric.buildActivity(HotsActivity.class, next).setup().get();
		for (int i = 0; i < 50; i++) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle(); }
		ListView l = hots.findViewById(R.id.hot_list_view);
		System.out.println("count " + l.getAdapter().getCount());
		assertTrue(l.getAdapter().getCount() > 2);
	}
}
