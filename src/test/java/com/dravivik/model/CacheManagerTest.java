package com.dravivik.model;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

	@Test
	public void keepsFirstTwentyWithCountsAndAnEmptyListKeepsOldRows() {
		CacheManager cache = new CacheManager(RuntimeEnvironment.getApplication());
		assertNull(cache.getOldList());
		List<HotWord> list = new ArrayList<HotWord>();
		for (int i = 1; i <= 35; i++) {
			list.add(new HotWord(i, i * 10, i * 100, "字" + i, 0xff000000 + i));
		}
		cache.RefreshList(list);
		List<HotWord> old = cache.getOldList();
		assertEquals(20, old.size());
		HotWord w = old.get(19);
		assertEquals(20, w.Id);
		assertEquals(200, w.CShare);
		assertEquals(2000, w.CSave);
		assertEquals("字20", w.Words);
		assertEquals(0xff000014, w.BgColor);

		cache.RefreshList(new ArrayList<HotWord>());
		cache.RefreshList(null);
		assertEquals(20, cache.getOldList().size());
		cache.RefreshList(list.subList(30, 35));
		assertEquals(5, cache.getOldList().size());
	}
}
