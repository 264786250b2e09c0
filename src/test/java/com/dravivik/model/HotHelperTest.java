package com.dravivik.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dravivik.roatewords.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Pages come from the hot-words server replacement (stubs/server). */
@RunWith(RobolectricTestRunner.class)
public class HotHelperTest {

	private final HotHelper mHelper = new HotHelper(RuntimeEnvironment.getApplication());
	private Message mAnswer;

	private Message fetch(int page) throws InterruptedException {
		mAnswer = null;
		mHelper.registOb(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mAnswer = Message.obtain(msg);
			}
		});
		mHelper.getWordList(page);
		TestSupport.waitFor(() -> mAnswer != null);
		assertEquals(page, mAnswer.arg1);
		return mAnswer;
	}

	@SuppressWarnings("unchecked")
	private int firstId(Message msg) {
		assertEquals(HotHelper.FLAG_GET_HOT_WORDS, msg.what);
		return ((List<HotWord>) msg.obj).get(0).Id;
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pagesUntilIsmoreEndsThenPageZeroStartsAgain() throws Exception {
		Message first = fetch(0);
		assertEquals(101, firstId(first));
		HotWord w = ((List<HotWord>) first.obj).get(1);
		assertEquals("我不是胖\n只是可爱", w.Words);
		assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(com.dravivik.roatewords.R.color.color_bg_pink), w.BgColor);
		assertTrue(mHelper.checkMoreList());
		assertEquals(111, firstId(fetch(1)));
		Message last = fetch(2);
		assertEquals(5, ((List<HotWord>) last.obj).size());
		assertFalse(mHelper.checkMoreList());
		// no more: answered at once, nothing fetched
		mHelper.getWordList(3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HotHelper.FLAG_GET_NO_MORE, mAnswer.what);
		assertEquals(101, firstId(fetch(0)));
		assertEquals(111, firstId(fetch(1)));
	}

	@Test
	public void serverErrorOrNoNetworkReportsError() throws Exception {
		// page=0 is refused by the server with error 1
		assertEquals(HotHelper.FLAG_GET_ERROR, fetch(-1).what);
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		assertEquals(HotHelper.FLAG_GET_ERROR, fetch(0).what);
	}
}
