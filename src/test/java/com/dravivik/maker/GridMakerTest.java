package com.dravivik.maker;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class GridMakerTest {

	private final GridMaker mMaker = new GridMaker(RuntimeEnvironment.getApplication());

	@Test
	public void drawsWordsAndCachesPictures() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Bitmap pic = mMaker.getGrids("ab\ncd");
		int drawn = 0;
		for (int x = 0; x < pic.getWidth(); x++) {
			for (int y = 0; y < pic.getHeight(); y++) {
				drawn += Color.alpha(pic.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue(drawn > 500);

		// the first look creates the cache folder and finds nothing
		assertNull(mMaker.getCachePic(5, 100));
		assertTrue(mMaker.saveCachePic(5, 100, pic));
		Bitmap cached = mMaker.getCachePic(5, 100);
		assertEquals(pic.getWidth(), cached.getWidth());
		assertNull(mMaker.getCachePic(5, 101));
	}

	@Test
	public void lineCountsFitHalfTheWindow() {
		// tiles are 30 px wide: 30 * (j * 0.8 - (i + 1) * 0.47) < 100
		mMaker.SetWinSize(200, 400);
		assertArrayEquals(new int[] { 4, 5, 5, 6, 7, 7 }, mMaker.getLineWords());
	}

	@Test
	public void pictureHeightFollowsLongLinesCappedAtTenCharacters() {
		mMaker.SetWinSize(320, 100);
		// half the window at least
		assertEquals(50, mMaker.getGrids("abcd").getHeight());
		// 30 * (10 * 0.12 + 1) for any line of ten or more
		assertEquals(66, mMaker.getGrids("abcdefghijklmno").getHeight());
		// the sixth line starts 5 * 0.35 tiles lower
		assertEquals(Math.round(30 * (3 * 0.12f + 5 * 0.35f + 1)), mMaker.getGrids("a\nb\nc\nd\ne\nfg").getHeight());
	}

	@Test
	public void tileBackgroundNeverRepeatsTheLastIndex() throws Exception {
		Field f = GridMaker.class.getDeclaredField("mWordMaker");
		f.setAccessible(true);
		RoateMaker roate = (RoateMaker) f.get(mMaker);
		Method next = RoateMaker.class.getDeclaredMethod("getRandomNum");
		next.setAccessible(true);
		int last = -1;
		for (int i = 0; i < 300; i++) {
			int n = (Integer) next.invoke(roate);
			assertTrue(n >= 0 && n < 9 && n != last);
			last = n;
		}
	}
}
