/*
 * Lets the user type text for a grid whose per-row capacities come from GridMaker, keeps it within
 * the grid's total character count and six visual lines, and hands it to DisplayActivity. onCreate
 * sums the row capacities into wordTotalNum, trims any text passed in, and installs a TextWatcher.
 * Each edit either removes one character when the box passes six lines or goes through
 * setGuideNum, which removes one when the non-newline count passes wordTotalNum and otherwise
 * shows how many remain. Both removals call setText, which re-enters the watcher, so one edit can
 * run nested passes.
 */
package com.dravivik.roatewords;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dravivik.maker.GridMaker;
import com.dravivik.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class EditActivity extends Activity {

	private EditText mInputBox;
	/**
	 * Capacity of each grid row; replaced in onCreate by GridMaker's values, and formatNoEnter
	 * reads indices 0 to 5, so at least six entries are needed.
	 */
	private int[] mEachLine = { 4, 5, 6, 7, 8, 9 };
	private TextView mGuideNum;
	private TextView mTipGuide;
	/**
	 * Sum of mEachLine, the most characters the grid holds; newlines are never counted against it.
	 */
	private int wordTotalNum = 0;
	private int wordTotalNumShow;
	private View btnBack, btnEnter;
	private int mLastNum;
	/**
	 * Id of the item being edited, from the intent; 0 means none, and then a null id is forwarded.
	 */
	private int mId = 0;
	private int isFromList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_edit_new);
		mGuideNum = (TextView) findViewById(R.id.text_edit_guide);
		mTipGuide = (TextView) findViewById(R.id.text_edit_tip);
		mEachLine = (new GridMaker(this)).getLineWords();
		isFromList = getIntent().getIntExtra("isFromList", 0);
		for (int i = 0; i < mEachLine.length; i++) {
			System.out.println("-->mEachLine-->" + mEachLine[i]);
			wordTotalNum += mEachLine[i];
		}
		System.out.println("-->wordTotalNum-->" + wordTotalNum);
		btnBack = findViewById(R.id.btn_edit_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromList == 1) {
					MobclickAgent.onEvent(getApplicationContext(),
							"tucao_cancle");
				} else {
					MobclickAgent
							.onEvent(getApplicationContext(), "list_cancle");
				}
				finish();

			}
		});
		btnEnter = findViewById(R.id.btn_edit_enter);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Editable s = mInputBox.getText();
				if (s.length() > 0) {
					Intent i = new Intent(EditActivity.this,
							DisplayActivity.class);

					// Text typed without any newline is split into rows here; text containing
					// newlines goes on as typed.
					String changeS = formatNoEnter(s.toString());
					if (isFromList == 1) {
						MobclickAgent.onEvent(getApplicationContext(),
								"tucao_next");
					} else {
						MobclickAgent.onEvent(getApplicationContext(),
								"list_next");
					}
					i.putExtra("isFromList", isFromList);
					i.putExtra(DisplayActivity.FLAG_DIS_LINES, changeS);
					// Showing the split text also runs the TextWatcher on it.
					mInputBox.setText(changeS);

					i.putExtra(DisplayActivity.FLAG_ITEM_ID, mId > 0 ? String.valueOf(mId) : null);
					startActivityForResult(i, Flag_Save);
				} else {
					mTipGuide.setText(R.string.text_edit_check_input);
					mGuideNum.setText("");
					mGuideNum.setBackgroundResource(R.drawable.bg_edit_limit);
				}
			}
		});
		mInputBox = (EditText) findViewById(R.id.edit_lines);
		mId = getIntent().getIntExtra(DisplayActivity.FLAG_ITEM_ID, 0);

		String lastString = getIntent().getStringExtra(
				DisplayActivity.FLAG_DIS_LINES);

		if (!TextUtils.isEmpty(lastString)) {
			// Text passed in is cut to the grid capacity before it is shown. Newlines are not
			// counted, as in setGuideNum.
			if (lastString.replaceAll("\n", "").length() >= wordTotalNum) {
				// Walks end forward until wordTotalNum non-newline characters are passed. With
				// wordTotalNum 3 and "ab\ncd", end stops at 4 and the text becomes "ab\nc".
				int end = 0;
				for (int k = 0; k < wordTotalNum; end++)
					if (lastString.charAt(end) != '\n')
						k++;
				lastString = lastString.substring(0, end);
			}
			mInputBox.setText(lastString);
			mInputBox.setSelection(lastString.length());
			// The cursor sits at the end, so the room is measured for the last row.
			int r = getLine(lastString, lastString.length());

			setGuideNum(r, lastString);
		} else {
			setGuideNum(0, "");
		}

		mInputBox.addTextChangedListener(new TextWatcher() {
			// Carries the cut text's length into the nested pass started by setText at the cut,
			// where getLine uses it as the cursor; that pass resets it to 0.
			int lastSelect = 0;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int lines = mInputBox.getLineCount();
				// Drops any pending restore, so only the latest line-limit cut schedules one.
				mHandler.removeMessages(0);
				String str = s.toString();
				// Over six visual lines one character is removed: the one before a collapsed
				// cursor inside the text, otherwise the last.
				if (lines > 6) {
					int cursorStart = mInputBox.getSelectionStart();
					int cursorEnd = mInputBox.getSelectionEnd();
					if (cursorStart == cursorEnd && cursorStart < str.length()
							&& cursorStart >= 1) {
						str = str.substring(0, cursorStart - 1)
								+ str.substring(cursorStart);
					} else {
						str = str.substring(0, s.length() - 1);
					}
					// Set before setText, because setText runs this watcher again at once and that
					// pass reads it.
					lastSelect = str.length();
					mInputBox.setText(str);
					cursorStart--;
					// The nested passes from setText may have cut the box below str.
					if (cursorStart > mInputBox.length()) {
						mInputBox.setSelection(mInputBox.length());
					} else if (cursorStart >= 0) {
						mInputBox.setSelection(cursorStart);
					}

					mGuideNum.setBackgroundResource(R.drawable.bg_edit_limit);
					mGuideNum.setText("");
					mTipGuide.setText(R.string.text_limit_lines);
					// After 13 seconds the handler brings back the remaining-count guide.
					mHandler.sendEmptyMessageDelayed(0, 13 * 1000);
				} else {
					int r = getLine(s.toString(), lastSelect);
					setGuideNum(r, s.toString());
					lastSelect = 0;
				}

			}
		});
	}

	// Restores the remaining-count guide after the line limit tip was shown
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			setGuideNum(0, mInputBox.getText().toString());
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 1 from DisplayActivity for this request closes the editor too; anything
		// else gets the default handling.
		if (requestCode == Flag_Save && resultCode == 1) {
			finish();
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Splits newline-free text into at most six rows of mEachLine widths. With widths 4, 5, 6 and
	 * "abcdefghij" the result is "abcd\nefghi\nj"; characters past the sixth row are not kept.
	 */
	private String formatNoEnter(String s) {
		if (TextUtils.isEmpty(s))
			return s;
		if (s.contains("\n")) {
			return s;
		} else {
			StringBuilder result = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				if (s.length() <= mEachLine[i]) {
					result.append(s);
					break;
				} else {
					result.append(s.substring(0, mEachLine[i]));
					result.append("\n");
					s = s.substring(mEachLine[i]);
				}

			}
			return result.toString();
		}
	}

	/**
	 * Counts str without newlines; over wordTotalNum it shows the max tip and removes one
	 * character, chosen as in the TextWatcher, otherwise it shows how many remain. Its setText
	 * re-enters the TextWatcher, which can call this again until the text fits.
	 */
	public void setGuideNum(int l, String str) {
		if (str == null || str.equals("")) {
			str = "";
		}
		int slength = str.replaceAll("\n", "").length();
		if (slength > wordTotalNum) {
			mGuideNum.setBackgroundResource(R.drawable.bg_edit_limit);
			mTipGuide.setText(R.string.text_edit_max);
			mGuideNum.setText("");

			int cursorStart = mInputBox.getSelectionStart();
			int cursorEnd = mInputBox.getSelectionEnd();
			if (cursorStart == cursorEnd && cursorStart < str.length()
					&& cursorStart >= 1) {
				str = str.substring(0, cursorStart - 1)
						+ str.substring(cursorStart);
			} else {
				str = str.substring(0, str.length() - 1);
			}
			mInputBox.setText(str);
			cursorStart--;
			if (cursorStart > str.length()) {
				mInputBox.setSelection(str.length());
			} else if (cursorStart >= 0) {
				// Keeps the cursor inside the box's text, which the nested passes from setText may
				// have cut below str. Newlines make it longer than wordTotalNum.
				if (cursorStart > mInputBox.length()) {
					cursorStart = mInputBox.length();
				}
				mInputBox.setSelection(cursorStart);
			}
		} else {
			mGuideNum.setBackgroundResource(R.drawable.bg_edit_num);
			wordTotalNumShow = wordTotalNum - slength;
			if (wordTotalNumShow < 0) {
				mGuideNum.setBackgroundResource(R.drawable.bg_edit_limit);
				mTipGuide.setText(R.string.text_edit_max);
			} else {
				mGuideNum.setText("" + wordTotalNumShow);
				mTipGuide.setText(R.string.text_edit_surplus);
			}
		}
	}

	/**
	 * mLastNum changes only when input is true, so false redisplays the previous count; negative
	 * counts get the red background.
	 */
	public void setGuideNum(int n, boolean input) {
		if (input)
			mLastNum = n;
		mGuideNum.setText("" + mLastNum);
		if (mLastNum < 0) {
			mGuideNum.setBackgroundResource(R.drawable.bg_edit_red);

		} else {
			mGuideNum.setBackgroundResource(R.drawable.bg_edit_num);
		}
		mTipGuide.setText(R.string.text_edit_guide);
	}

	/**
	 * Returns the room left on the row holding position c, the cursor start or n when n is
	 * positive, as that row's capacity minus its length; each row costs its length plus one for
	 * the newline. If Tools.getInputLines gives rows of 4 and 2 characters with widths 4, 5, n 7
	 * passes row 0 (c becomes 2) and lands in row 1, giving 5 - 2 = 3. Past the last row the next
	 * capacity is returned, else row 0's.
	 */
	private int getLine(String input, int n) {

		List<String> lines = Tools.getInputLines(input);
		int c = mInputBox.getSelectionStart();
		if (n > 0)
			c = n;
		int l;
		if (lines.size() != 0) {
			int i;
			for (i = 0; i < lines.size(); i++) {
				l = lines.get(i).length();
				if (c < l + 1) {
					return mEachLine[i] - l;
				} else {
					c -= l+1;
				}
			}

			if (i < mEachLine.length) {
				return mEachLine[i];
			} else {
				return mEachLine[0];
			}
		}
		return mEachLine[0];
	}

	/**
	 * Request code for DisplayActivity, matched in onActivityResult.
	 */
	public static int Flag_Save = 10101;

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back logs its own event, separate from the ones btnBack sends, before closing.
			case KeyEvent.KEYCODE_BACK:
				MobclickAgent.onEvent(this, "sreturn");
				finish();
				break;
	
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back is consumed here; other keys keep the default handling.
		return true;
	}
}
