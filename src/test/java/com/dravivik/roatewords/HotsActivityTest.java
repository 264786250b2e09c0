package com.dravivik.roatewords;

import static com.dravivik.roatewords.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravivik.model.CacheManager;
import com.dravivik.model.HotWord;
import com.dravivik.utils.HttpHelper;
import com.dravivik.utils.Tools;
import com.umeng.fb.ConversationActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HotsActivityTest {

	private HotsActivity mAct;
	private ListView mList;

	@Before
	public void setUp() {
		mountSd();
	}

	private void open() throws Exception {
		mAct = Robolectric.buildActivity(HotsActivity.class).setup().get();
		mList = mAct.findViewById(R.id.hot_list_view);
		waitFor(() -> rows() == 10);
	}

	private int rows() {
		return mList.getAdapter().getCount() - 2;
	}

	/** Row of word n (0 based), as the list's adapter makes it. */
	private View row(int n) {
		return mList.getAdapter().getView(n + 1, null, mList);
	}

	private View footer() {
		return mList.getAdapter().getView(mList.getAdapter().getCount() - 1, null, mList)
				.findViewById(R.id.refresh_listview_footer_content);
	}

	/** save_c or share_c of a word, as the server replacement has it now. */
	private int serverCount(int id, String field) {
		String json = HttpHelper.parserHttpResponseToString("http://api.hotwords.example/apps/v1/tc/getlist/?did=t&ver=t&page=1");
		Matcher m = Pattern.compile("\"id\":" + id + ",\"share_c\":(\\d+),\"save_c\":(\\d+)").matcher(json);
		assertTrue(m.find());
		return Integer.parseInt(m.group(field.equals("share_c") ? 1 : 2));
	}

	@Test
	public void listShowsFirstPageWithThumbnailsColoursAndCounts() throws Exception {
		open();
		View row = row(0);
		ImageView thumb = row.findViewById(R.id.item_hot_pic);
		assertNotNull(((BitmapDrawable) thumb.getDrawable()).getBitmap());
		assertEquals(mAct.getResources().getColor(R.color.color_bg_orange),
				((ColorDrawable) row.findViewById(R.id.item_hot_pic_bg).getBackground()).getColor());
		assertEquals("" + serverCount(101, "save_c"), ((TextView) row.findViewById(R.id.tv_hot_save)).getText().toString());
		assertEquals("" + serverCount(101, "share_c"), ((TextView) row.findViewById(R.id.tv_hot_share)).getText().toString());
	}

	@Test
	public void loadMoreUntilNoMoreThenPullDownRefreshesPageZero() throws Exception {
		open();
		footer().performClick();
		waitFor(() -> rows() == 20);
		footer().performClick();
		waitFor(() -> rows() == 25);
		footer().performClick();
		waitFor(() -> text(R.string.text_hotlist_end).equals(toast()));
		assertEquals(View.GONE, footer().getVisibility());
		assertEquals(25, rows());

		long t = SystemClock.uptimeMillis();
		mList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 250, 0));
		mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 400, 0));
		mList.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 400, 0));
		waitFor(() -> rows() == 10);
		assertEquals(View.VISIBLE, footer().getVisibility());
	}

	@Test
	public void failureShowsRetryAndNetworkGuideWhichOpensSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		mAct = Robolectric.buildActivity(HotsActivity.class).setup().get();
		waitFor(() -> text(R.string.text_hotlist_error).equals(toast()));
		assertEquals(View.VISIBLE, mAct.findViewById(R.id.v_refresh).getVisibility());
		View guide = mAct.findViewById(R.id.v_hot_no_network);
		assertEquals(View.VISIBLE, guide.getVisibility());
		guide.performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(mAct).getNextStartedActivity().getAction());
		assertEquals(View.GONE, guide.getVisibility());

		// the retry button asks again
		ShadowToast.reset();
		mAct.findViewById(R.id.btn_refresh).performClick();
		waitFor(() -> text(R.string.text_hotlist_error).equals(toast()));
	}

	@Test
	public void cachedListStaysOnFailureWithoutRetryView() throws Exception {
		new CacheManager(RuntimeEnvironment.getApplication()).RefreshList(Arrays.asList(new HotWord(7, 1, 2, "缓存", 0xff112233)));
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		mAct = Robolectric.buildActivity(HotsActivity.class).setup().get();
		mList = mAct.findViewById(R.id.hot_list_view);
		waitFor(() -> text(R.string.text_hotlist_error).equals(toast()));
		assertEquals(1, rows());
		assertEquals(View.INVISIBLE, mAct.findViewById(R.id.v_refresh).getVisibility());
	}

	@Test
	public void thumbnailOpensFullViewClosedByTapOrBack() throws Exception {
		open();
		View full = mAct.findViewById(R.id.v_hot_fullscreen);
		ImageView thumb = row(1).findViewById(R.id.item_hot_pic);
		thumb.performClick();
		idle(10);
		assertEquals(View.VISIBLE, full.getVisibility());
		ImageView image = mAct.findViewById(R.id.ic_hot_fullscreen);
		assertSame(((BitmapDrawable) thumb.getDrawable()).getBitmap(), ((BitmapDrawable) image.getDrawable()).getBitmap());
		assertEquals(mAct.getResources().getColor(R.color.color_bg_pink), ((ColorDrawable) image.getBackground()).getColor());
		full.performClick();
		assertEquals(View.INVISIBLE, full.getVisibility());

		thumb.performClick();
		idle(10);
		mAct.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.INVISIBLE, full.getVisibility());
		assertFalse(mAct.isFinishing());
	}

	@Test
	public void saveStoresPictureAndRaisesCount() throws Exception {
		open();
		int before = serverCount(102, "save_c");
		row(1).findViewById(R.id.item_hot_save).performClick();
		idle(10);
		assertTrue(sdFile("itu102").length() > 0);
		assertEquals(text(R.string.text_pic_save), toast());
		assertEquals("" + (before + 1), ((TextView) row(1).findViewById(R.id.tv_hot_save)).getText().toString());
		waitFor(() -> serverCount(102, "save_c") == before + 1);
	}

	@Test
	public void shareOpensPanelAndHandsPictureToWeChatOrRenren() throws Exception {
		installWeChat(true);
		open();
		View panel = mAct.findViewById(R.id.hot_share_label);
		int before = serverCount(103, "share_c");
		row(2).findViewById(R.id.item_hot_share).performClick();
		idle(10);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertTrue(sdFile("itu103").exists());
		waitFor(() -> serverCount(103, "share_c") == before + 1);

		mAct.findViewById(R.id.main_btn_friend).performClick();
		assertNotNull(weChatRequest());
		assertEquals(View.INVISIBLE, panel.getVisibility());

		row(2).findViewById(R.id.item_hot_share).performClick();
		idle(10);
		mAct.findViewById(R.id.main_btn_renn).performClick();
		assertEquals(text(R.string.text_sucess_circle), toast());
		assertEquals(View.INVISIBLE, panel.getVisibility());
		// once for WeChat, once for Renren
		mAct.onResume();
		assertEquals("" + (before + 2), ((TextView) row(2).findViewById(R.id.tv_hot_share)).getText().toString());

		row(2).findViewById(R.id.item_hot_share).performClick();
		idle(10);
		mAct.findViewById(R.id.btn_share_cancel).performClick();
		assertEquals(View.INVISIBLE, panel.getVisibility());
	}

	@Test
	public void renrenFailureToasts() throws Exception {
		open();
		row(0).findViewById(R.id.item_hot_share).performClick();
		idle(10);
		assertTrue(sdFile("itu101").delete());
		mAct.findViewById(R.id.main_btn_renn).performClick();
		assertEquals(text(R.string.text_rr_failed), toast());
		renrenFails(mAct, 1001);
		assertEquals(text(R.string.text_sucess_failed), toast());
	}

	@Test
	public void editButtonsOpenEditor() throws Exception {
		open();
		row(0).findViewById(R.id.item_hot_edit).performClick();
		Intent edit = shadowOf(mAct).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("今天又加班\n老板说明天放假", edit.getStringExtra(DisplayActivity.FLAG_DIS_LINES));
		assertEquals(101, edit.getIntExtra(DisplayActivity.FLAG_ITEM_ID, 0));
		assertEquals(mAct.getResources().getColor(R.color.color_bg_orange), Tools.getSprInt(mAct, DisplayActivity.FLAG_DIS_BG, 0));

		mAct.findViewById(R.id.v_hot_edit).performClick();
		edit = shadowOf(mAct).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertNull(edit.getExtras());
		assertEquals(mAct.getResources().getColor(R.color.color_bg_blue), Tools.getSprInt(mAct, DisplayActivity.FLAG_DIS_BG, 0));
	}

	@Test
	public void feedbackButtonOpensFeedback() throws Exception {
		open();
		mAct.findViewById(R.id.btn_hot_fb).performClick();
		assertEquals(ConversationActivity.class.getName(), shadowOf(mAct).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backTwiceLeavesAndFirstBackCachesList() throws Exception {
		open();
		pressBack();
		assertEquals(text(R.string.text_double_back), toast());
		assertFalse(mAct.isFinishing());
		assertEquals(10, new CacheManager(mAct).getOldList().size());
		pressBack();
		assertTrue(mAct.isFinishing());
	}

	private void pressBack() {
		mAct.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mAct.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
