package com.dravivik.roatewords;

import static com.dravivik.roatewords.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

	// getLineWords on the default screen: 7, 7, 8, 8, 9, 9
	private static final int TOTAL = 48;

	private EditActivity mAct;
	private EditText mBox;

	private void open(Intent intent) {
		mAct = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		mBox = mAct.findViewById(R.id.edit_lines);
	}

	private String guide() {
		return ((TextView) mAct.findViewById(R.id.text_edit_guide)).getText().toString();
	}

	private String tip() {
		return ((TextView) mAct.findViewById(R.id.text_edit_tip)).getText().toString();
	}

	/** Enter, and the lines handed to DisplayActivity. */
	private Intent enter() {
		mAct.findViewById(R.id.btn_edit_enter).performClick();
		return shadowOf(mAct).getNextStartedActivity();
	}

	@Test
	public void typedTextCountsDownBreaksIntoRowsAndOpensDisplay() {
		open(null);
		assertEquals("" + TOTAL, guide());
		assertEquals(text(R.string.text_edit_surplus), tip());
		assertNull(enter());
		assertEquals(text(R.string.text_edit_check_input), tip());

		mBox.setText("今天天气很好我们去公园玩吧");
		assertEquals("" + (TOTAL - 13), guide());
		Intent display = enter();
		assertEquals(DisplayActivity.class.getName(), display.getComponent().getClassName());
		assertEquals("今天天气很好我\n们去公园玩吧", display.getStringExtra(DisplayActivity.FLAG_DIS_LINES));
		assertNull(display.getStringExtra(DisplayActivity.FLAG_ITEM_ID));
		assertEquals("今天天气很好我\n们去公园玩吧", mBox.getText().toString());

		// DisplayActivity saved (result 1): the editor closes too
		shadowOf(mAct).receiveResult(display, 1, null);
		assertTrue(mAct.isFinishing());
	}

	@Test
	public void backCloses() {
		open(null);
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(mAct.isFinishing());
	}

	@Test
	public void limitsCutTextToTotalAndSixLines() {
		Intent hot = new Intent().putExtra(DisplayActivity.FLAG_DIS_LINES, "x".repeat(TOTAL + 5));
		open(hot);
		assertEquals(TOTAL, mBox.getText().length());
		// rows broken before: newlines are not cut as characters
		String rows = "1234567\n1234567\n12345678\n12345678\n123456789\n12345678";
		open(new Intent().putExtra(DisplayActivity.FLAG_DIS_LINES, rows + "89"));
		assertEquals(rows + "8", mBox.getText().toString());
		assertEquals("0", guide());

		mBox.setText("a".repeat(TOTAL + 2));
		assertEquals(TOTAL, mBox.getText().length());
		assertEquals("0", guide());

		mBox.setText("1\n2\n3\n4\n5\n6\n7");
		assertEquals("1\n2\n3\n4\n5\n6", mBox.getText().toString());
		assertEquals(text(R.string.text_limit_lines), tip());
		idle(13 * 1000);
		assertEquals("" + (TOTAL - 6), guide());

		// a paste of eight lines at the cursor
		mBox.setText("");
		mBox.getText().insert(0, "1\n2\n3\n4\n5\n6\n7\n8");
		assertEquals("1\n2\n3\n4\n5\n6", mBox.getText().toString());
	}

	@Test
	public void rowsFollowGridWidthsAndUserBreaksStay() {
		open(null);
		mBox.setText("一二三四五六七八九十".repeat(4) + "甲乙丙丁戊己庚辛");
		assertEquals("一二三四五六七\n八九十一二三四\n五六七八九十一二\n三四五六七八九十\n一二三四五六七八九\n十甲乙丙丁戊己庚辛", enter().getStringExtra(DisplayActivity.FLAG_DIS_LINES));
		mBox.setText("一二三四五六七八九十\n甲");
		assertEquals("一二三四五六七八九十\n甲", enter().getStringExtra(DisplayActivity.FLAG_DIS_LINES));
	}

	@Test
	public void getLineGivesRoomLeftOnTheRow() throws Exception {
		open(null);
		Method getLine = EditActivity.class.getDeclaredMethod("getLine", String.class, int.class);
		getLine.setAccessible(true);
		assertEquals(5, getLine.invoke(mAct, "ab\ncde", 2));
		assertEquals(4, getLine.invoke(mAct, "ab\ncde", 4));
		// past the last row: the next row's full width
		assertEquals(8, getLine.invoke(mAct, "ab\ncde", 9));
	}
}
