/*
 * Tests two helpers under Robolectric. FileManager.StoreIntoSD must give an empty string with the
 * card removed, and also with a null picture once the card is mounted. HttpHelper must give null
 * when the local server has no handler for the path.
 */
package com.dravivik.utils;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void storeIntoSdFailsWithoutCardOrPicture() {
		FileManager files = new FileManager(RuntimeEnvironment.getApplication());
		Bitmap pic = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// This class does not call mountSd, so the card state is set explicitly before each call.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("", files.StoreIntoSD(pic, 0xff3399ff, "itu1"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals("", files.StoreIntoSD(null, 0xff3399ff, "itu1"));
	}

	@Test
	public void httpGetGivesNullOnServerError() {
		// the server replacement answers 404 for a path it does not serve
		assertNull(HttpHelper.parserHttpResponseToString("http://api.hotwords.example/apps/v1/tc/nothing/"));
	}
}
