/*
 * Drives MainActivity under Robolectric with the SD card marked mounted before each test. The
 * first test passes two text lines, an id and a background colour as extras. It then checks the
 * drawn picture, the saved file, the colour panel and the share panel, both without and with the
 * WeChat package installed. The second test starts with no extras at all and checks the fallback
 * picture and the save toast.
 */
package com.dravivik.roatewords;

import static com.dravivik.roatewords.TestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Rebuilt in each test and reassigned partway through the first one; click and color always
	 * act on whichever activity it holds at that moment.
	 */
	private MainActivity mAct;

	@Before
	public void setUp() {
		mountSd();
	}

	private int color(int res) {
		return mAct.getResources().getColor(res);
	}

	private void click(int id) {
		mAct.findViewById(id).performClick();
	}

	@Test
	public void drawsGivenLinesOnGivenColourSavesAndShares() throws Exception {
		// Besides leaving the package uninstalled, this drops the ShareTools singleton, so nothing
		// left over from an earlier test is reused.
		installWeChat(false);
		Intent intent = new Intent().putExtra(MainActivity.FLAG_STRING_LINES, "ab\ncd").putExtra(MainActivity.FLAG_STRING_ID, "7")
				.putExtra(MainActivity.FLAG_STRING_BG, 0xffff6699);
		mAct = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle(400);
		assertNotNull(((BitmapDrawable) ((ImageView) mAct.findViewById(R.id.show_view)).getDrawable()).getBitmap());
		View bg = mAct.findViewById(R.id.l_main_view);
		assertEquals(0xffff6699, ((ColorDrawable) bg.getBackground()).getColor());
		assertEquals(View.INVISIBLE, mAct.findViewById(R.id.show_default_view).getVisibility());

		click(R.id.main_save_btn);
		assertEquals(text(R.string.text_pic_save), toast());
		// The id extra "7" becomes the file name itu7, which sdFile turns into itucao/itu7.jpg
		// under the external storage directory.
		assertTrue(sdFile("itu7").length() > 0);

		click(R.id.main_bg_btn);
		assertEquals(View.VISIBLE, mAct.findViewById(R.id.main_bg_label).getVisibility());
		click(R.id.bg_label_yellow);
		assertEquals(color(R.color.color_bg_yellow), ((ColorDrawable) bg.getBackground()).getColor());

		View panel = mAct.findViewById(R.id.main_share_label);
		click(R.id.main_share_btn);
		assertEquals(text(R.string.text_no_wx), toast());
		assertEquals(View.INVISIBLE, panel.getVisibility());

		// The activity is built again only after the singleton is dropped and the package is
		// installed; the first activity is simply abandoned.
		installWeChat(true);
		mAct = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		idle(400);
		panel = mAct.findViewById(R.id.main_share_label);
		click(R.id.main_share_btn);
		assertEquals(View.VISIBLE, panel.getVisibility());
		click(R.id.main_btn_friend);
		assertNotNull(weChatRequest());
		assertEquals(View.INVISIBLE, panel.getVisibility());

		click(R.id.main_share_btn);
		click(R.id.main_btn_renn);
		assertEquals(text(R.string.text_sucess_circle), toast());
		assertEquals(View.INVISIBLE, panel.getVisibility());

		click(R.id.main_share_btn);
		// With the share panel open, Back is expected to close the panel and to report the key as
		// not consumed (false).
		assertFalse(mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void withoutLinesShowsDefaultPictureAndNoWordsBeforeIt() {
		mAct = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Saving before the 400 ms idle expects the no-words toast; the default picture is checked
		// only once the looper has run.
		click(R.id.main_save_btn);
		assertEquals(text(R.string.text_no_words), toast());
		idle(400);
		assertEquals(View.VISIBLE, mAct.findViewById(R.id.show_default_view).getVisibility());
	}
}
