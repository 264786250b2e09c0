package com.dravivik.roatewords;

import static com.dravivik.roatewords.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.dravivik.utils.Tools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DisplayActivityTest {

	private DisplayActivity mAct;

	@Before
	public void setUp() {
		mountSd();
	}

	private void open(Intent intent) {
		mAct = Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
		idle(100);
	}

	private int color(int res) {
		return RuntimeEnvironment.getApplication().getResources().getColor(res);
	}

	private int shownRes(int id) {
		return shadowOf(((ImageView) mAct.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void drawsTextTakesColourAndSavesThenSharesToRenren() {
		Tools.saveSprInt(RuntimeEnvironment.getApplication(), DisplayActivity.FLAG_DIS_BG, color(R.color.color_bg_orange));
		open(new Intent().putExtra(DisplayActivity.FLAG_DIS_LINES, "ab\ncd"));
		assertNotNull(((BitmapDrawable) ((ImageView) mAct.findViewById(R.id.item_hot_pic)).getDrawable()).getBitmap());
		View bg = mAct.findViewById(R.id.main_pic_bg);
		assertEquals(color(R.color.color_bg_orange), ((ColorDrawable) bg.getBackground()).getColor());

		mAct.findViewById(R.id.btn_main_edit).performClick();
		assertEquals(View.VISIBLE, mAct.findViewById(R.id.main_bg_label).getVisibility());
		mAct.findViewById(R.id.bg_label_green).performClick();
		assertEquals(color(R.color.color_bg_green), ((ColorDrawable) bg.getBackground()).getColor());
		assertEquals(color(R.color.color_bg_green), Tools.getSprInt(mAct, DisplayActivity.FLAG_DIS_BG, 0));

		// friend is chosen at first; tapping it again clears the choice
		mAct.findViewById(R.id.btn_main_share_friend).performClick();
		assertEquals(R.drawable.ic_main_share_friend, shownRes(R.id.btn_main_share_friend));
		mAct.findViewById(R.id.btn_main_share_renn).performClick();
		assertEquals(R.drawable.ic_main_renn_share_p, shownRes(R.id.btn_main_share_renn));
		assertEquals(R.drawable.ic_main_share_timelint, shownRes(R.id.btn_main_share_time));

		mAct.findViewById(R.id.btn_main_save).performClick();
		assertTrue(ShadowToast.showedToast(text(R.string.text_pic_save)));
		assertEquals(text(R.string.text_sucess_circle), toast());
		String[] saved = new File(Environment.getExternalStorageDirectory(), "itucao").list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].matches("itu\\d+\\.jpg"));
		assertEquals(1, shadowOf(mAct).getResultCode());
		assertTrue(mAct.isFinishing());
	}

	@Test
	public void hotWordEditedAndSavedIsNamedByItsIdAndGoesToWeChat() throws Exception {
		installWeChat(true);
		Intent hot = new Intent().putExtra(DisplayActivity.FLAG_DIS_LINES, "老板\n加班").putExtra(DisplayActivity.FLAG_ITEM_ID, 42);
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, hot).setup().get();
		edit.findViewById(R.id.btn_edit_enter).performClick();
		open(shadowOf(edit).getNextStartedActivity());
		mAct.findViewById(R.id.btn_main_save).performClick();
		assertTrue(sdFile("itu42").length() > 0);
		assertNotNull(weChatRequest());
	}

	@Test
	public void renrenFailureToastsOnDisplayAndMain() throws Exception {
		open(new Intent().putExtra(DisplayActivity.FLAG_DIS_LINES, "ab"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (Object screen : new Object[] { mAct, main }) {
			renrenFails(screen, 1000);
			assertEquals(text(R.string.text_rr_failed), toast());
			renrenFails(screen, 1001);
			assertEquals(text(R.string.text_sucess_failed), toast());
		}
	}
}
