/*
 * Shows a picture built from a text string and lets the user recolour its background, save it, or
 * pass it to the Wx and Renn share helpers. Text arrives either as an intent extra at start-up or
 * as a result from EditActivity. In both cases it is posted to mHandler, which asks mMaker for the
 * bitmap, picks a file name and shows the picture in display. mWordsPic, mBgColor and mPicName are
 * the shared state that the save path and every share path hand to mFileManager.StoreIntoSD.
 * mEditType selects between the hot_ and plain analytics event names.
 */
package com.dravivik.roatewords;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;
import com.dravivik.maker.GridMaker;
import com.dravivik.utils.FileManager;
import com.dravivik.utils.RennShare;
import com.dravivik.utils.ShareTools;
import com.dravivik.utils.StatisticTools;
import com.dravivik.utils.Tools;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends Activity implements View.OnClickListener {

	/**
	 * Preference key under which the start-up text is stored; onStop and onDestroy reset it to an
	 * empty string.
	 */
	public static final String FLAG_STRING_DEFAULT = "old lines";
	/**
	 * Extra key for the text, read both from the start-up intent and from the EditActivity result.
	 */
	public static final String FLAG_STRING_LINES = "new lines";
	public static final String FLAG_STRING_ID = "new id";
	/**
	 * Prefix of every picture name; a seconds timestamp or mID is appended to it.
	 */
	public static final String DefaultName = "itu";
	public static final String FLAG_STRING_BG = "new bg";
	/**
	 * Used both as the handler's render-text message code and as the request code for
	 * EditActivity.
	 */
	public static int FLAG_INT_LINE = 0x1009;

	//views
	private View mShareLabel;
	private View mCancelBtn;
	private View mBtnFriend;
	private View mBtnTimeline;
	private View mBtnRenn;
	private View mWhiteBtn;

	private View mEditBtn;
	private View mBgBtn;
	private View mSaveBtn;
	private View mShareBtn;
	private View mOrangeBtn;
	private View mPinkBtn;
	private View mYellowBtn;
	private View mGreenBtn;
	private View mBlueBtn;
	private View mBackBtn;
	private View mMainBg;
	private View mBgLabel;
	private ImageView display;
	private View mDefaultView;
	
	private RennShare mRenHelper;
	private ShareTools mWxHelper;
	private FileManager mFileManager;
	private GridMaker mMaker;
	
	private String mPicName;
	private int mBgColor;
	/**
	 * Stays null until mHandler first runs, and save reports text_no_words while it is null.
	 */
	private Bitmap mWordsPic = null;
	private String mID;
	/**
	 * Zero for a plain launch and set to 1 in onCreate when text came with the intent; it picks
	 * event names and is passed on to mWxHelper.shareWxSdk.
	 */
	private int mEditType = 0;
	
	private RennShareComponent.SendMessageListener mRenListener = new RennShareComponent.SendMessageListener() {

		@Override
		public void onSendMessageSuccess(String requestId, Bundle result) {
			if(mEditType>0)
				MobclickAgent.onEvent(getApplicationContext(), "c_hot_renrenfriends");
			else
				MobclickAgent.onEvent(getApplicationContext(), "crenrenfriends");
			if (mShareLabel.getVisibility() == View.VISIBLE)
				mShareLabel.setVisibility(View.INVISIBLE);
			Toast.makeText(getApplicationContext(),R.string.text_sucess_circle,
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSendMessageFailed(String requestId, ShareMessageError error) {
			// Error code 1000 gets its own message, text_rr_failed, and every other code shows
			// text_sucess_failed.
			if(error.getCode() == 1000)
				Toast.makeText(getApplicationContext(),R.string.text_rr_failed,
						Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(),R.string.text_sucess_failed,
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onSendMessageCanceled(String requestId) {
		}
		
	};
	
	/**
	 * Handles two message kinds: FLAG_INT_LINE renders msg.obj, while what 0 only reposts an empty
	 * FLAG_INT_LINE message, so the default-picture branch runs. With text, the name comes from
	 * mID when one was passed (id 42 gives itu42), otherwise from the current time in seconds.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == FLAG_INT_LINE) {
				if(msg.obj!=null) {
					String s = String.valueOf(msg.obj);
					if (!TextUtils.isEmpty(s)) {
						mWordsPic = mMaker.getGrids(s);
						if(TextUtils.isEmpty(mID))
							mPicName = DefaultName+System.currentTimeMillis()/1000;
						else 
							mPicName = DefaultName+mID;
					}
					// An obj whose string is empty leaves mWordsPic and mPicName unchanged but
					// still hides the default view.
					display.setImageBitmap(mWordsPic);
					mDefaultView.setVisibility(View.INVISIBLE);
				} else {
					mPicName = DefaultName;
					mWordsPic = BitmapFactory.decodeResource(
							getResources(), R.drawable.ic_default_words);
					mDefaultView.setVisibility(View.VISIBLE);
				}
				// The display size reaches mMaker only after getGrids, so the first render runs
				// before this class has called SetWinSize.
				mMaker.SetWinSize(display.getWidth(), display.getHeight());
			} else if(msg.what==0) {
				Message m = mHandler.obtainMessage();
				m.what = FLAG_INT_LINE;
				mHandler.sendMessage(m);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, because the platform requires window
		// features to be requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.layout_main);
		display = (ImageView)findViewById(R.id.show_view);
		// Must run before setBgColor below, since setBgColor writes to mMainBg.
		initView();
		mFileManager = new FileManager(this);
		mMaker = new GridMaker(this);
		mWxHelper = ShareTools.getInstance(this);
		mRenHelper = new RennShare(this, mRenListener);

		// UserStatic runs only while the MARK_USER preference is still empty.
		if (TextUtils.isEmpty(Tools.getSprStr(this,StatisticTools.MARK_USER, "")))
			StatisticTools.UserStatic(this);
		String s = getIntent().getStringExtra(FLAG_STRING_LINES);
		mID = getIntent().getStringExtra(FLAG_STRING_ID);
		
		// Blue is the default, and a nonzero FLAG_STRING_BG extra overrides it, so a colour whose
		// int value is 0 can't be passed this way.
		setBgColor(getResources().getColor(R.color.color_bg_blue));
		int bg = getIntent().getIntExtra(FLAG_STRING_BG, 0);
		if(bg!=0)
			setBgColor(bg);
		
		// Both branches post with a 400 ms delay. With text, the message carries it, the text is
		// stored under FLAG_STRING_DEFAULT and mEditType becomes 1. Without text, message 0 leads
		// to the default picture.
		if (!TextUtils.isEmpty(s)) {
			Message msg = mHandler.obtainMessage();
			msg.what = FLAG_INT_LINE;
			msg.obj = s;
			mHandler.sendMessageDelayed(msg, 400);
			Tools.saveSprStr(getApplicationContext(),
					MainActivity.FLAG_STRING_DEFAULT, s);
			mEditType = 1;
		} else {
			mHandler.sendEmptyMessageDelayed(0, 400);
		}
	}

	/**
	 * Looks up the views and registers this activity as click listener on each button; the
	 * background-colour panel starts hidden.
	 */
	private void initView() {
		mBgLabel = findViewById(R.id.main_bg_label);
		mBgLabel.setVisibility(View.INVISIBLE);
		mMainBg = findViewById(R.id.l_main_view);
		mShareLabel = findViewById(R.id.main_share_label);
		mShareLabel.setOnClickListener(this);
		mCancelBtn = findViewById(R.id.btn_share_cancel);
		mBtnFriend = findViewById(R.id.main_btn_friend);
		mBtnTimeline = findViewById(R.id.main_btn_timeline);
		mBtnRenn = findViewById(R.id.main_btn_renn);
		mCancelBtn.setOnClickListener(this);
		mBtnFriend.setOnClickListener(this);
		mBtnTimeline.setOnClickListener(this);
		mBtnRenn.setOnClickListener(this);
		
		mEditBtn = findViewById(R.id.main_edit_btn);
		mBgBtn = findViewById(R.id.main_bg_btn);
		mSaveBtn = findViewById(R.id.main_save_btn);
		mShareBtn = findViewById(R.id.main_share_btn);
		mEditBtn.setOnClickListener(this);
		mBgBtn.setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);
		mShareBtn.setOnClickListener(this);
		mOrangeBtn = findViewById(R.id.bg_label_orange);
		mPinkBtn = findViewById(R.id.bg_label_pink);
		mYellowBtn = findViewById(R.id.bg_label_yellow);
		mGreenBtn = findViewById(R.id.bg_label_green);
		mBlueBtn = findViewById(R.id.bg_label_blue);
		mWhiteBtn = findViewById(R.id.bg_label_white);
		mOrangeBtn.setOnClickListener(this);
		mPinkBtn.setOnClickListener(this);
		mYellowBtn.setOnClickListener(this);
		mGreenBtn.setOnClickListener(this);
		mBlueBtn.setOnClickListener(this);
		mWhiteBtn.setOnClickListener(this);
		
		mDefaultView =  findViewById(R.id.show_default_view);
		
	}

	@Override
	protected void onStop() {
		// Clearing the key on both stop and destroy means the stored start-up text lasts only
		// until the activity stops.
		Tools.saveSprStr(getApplicationContext(), FLAG_STRING_DEFAULT, "");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Tools.saveSprStr(getApplicationContext(), FLAG_STRING_DEFAULT, "");
		super.onDestroy();
	}

	/**
	 * One listener serves all buttons: each branch logs an event, hides the panels it would
	 * overlap and then acts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_edit_btn: {
			if(mEditType>0)
				MobclickAgent.onEvent(getApplicationContext(), "hot_edit");
			else
				MobclickAgent.onEvent(getApplicationContext(), "edit");
			mShareLabel.setVisibility(View.INVISIBLE);
			mBgLabel.setVisibility(View.INVISIBLE);
			Intent i = new Intent(this, EditActivity.class);
			startActivityForResult(i, FLAG_INT_LINE);
		}
			break;
		case R.id.main_bg_btn:
			if(mEditType>0)
				MobclickAgent.onEvent(getApplicationContext(), "hot_bg");
			else
				MobclickAgent.onEvent(getApplicationContext(), "bg");
			mShareLabel.setVisibility(View.INVISIBLE);
			if (mBgLabel.getVisibility() == View.INVISIBLE)
				mBgLabel.setVisibility(View.VISIBLE);
			else
				mBgLabel.setVisibility(View.INVISIBLE);
			break;
		case R.id.main_save_btn:
			if(mEditType>0)
				MobclickAgent.onEvent(getApplicationContext(), "hot_save");
			else
				MobclickAgent.onEvent(getApplicationContext(), "save");
			mShareLabel.setVisibility(View.INVISIBLE);
			mBgLabel.setVisibility(View.INVISIBLE);
			if (mWordsPic == null)
				Toast.makeText(this, R.string.text_no_words,
						Toast.LENGTH_SHORT).show();
			else {
				// Success is shown only when StoreIntoSD returns a non-empty path, and a failed
				// store shows nothing.
				String path = mFileManager.StoreIntoSD(mWordsPic,
						mBgColor,mPicName);
				if (!TextUtils.isEmpty(path))
					Toast.makeText(this, R.string.text_pic_save,
							Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.main_share_btn:
			// The share panel opens only when isWxInstalled passes and a bitmap exists.
			if (!mWxHelper.isWxInstalled())
				Toast.makeText(this, R.string.text_no_wx, Toast.LENGTH_SHORT)
						.show();
			else {
				if(mEditType>0)
					MobclickAgent.onEvent(getApplicationContext(), "hot_share");
				else
					MobclickAgent.onEvent(getApplicationContext(), "weixin");
				StatisticTools.EventStatic(this,2);
				mBgLabel.setVisibility(View.INVISIBLE);
				if (mWordsPic == null)
					Toast.makeText(this, R.string.text_no_words,
							Toast.LENGTH_SHORT).show();
				else
					mShareLabel.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.bg_label_orange:
			MobclickAgent.onEvent(getApplicationContext(), "orange");
			setBgColor(getResources().getColor(R.color.color_bg_orange));
			break;
		case R.id.bg_label_pink:
			MobclickAgent.onEvent(getApplicationContext(), "red");
			setBgColor(getResources().getColor(R.color.color_bg_pink));
			break;
		case R.id.bg_label_yellow:
			MobclickAgent.onEvent(getApplicationContext(), "yellow");
			setBgColor(getResources().getColor(R.color.color_bg_yellow));
			break;
		case R.id.bg_label_green:
			MobclickAgent.onEvent(getApplicationContext(), "green");
			setBgColor(getResources().getColor(R.color.color_bg_green));
			break;
		case R.id.bg_label_blue:
			MobclickAgent.onEvent(getApplicationContext(), "blue");
			setBgColor(getResources().getColor(R.color.color_bg_blue));
			break;
		case R.id.bg_label_white:
			MobclickAgent.onEvent(getApplicationContext(), "white");
			setBgColor(getResources().getColor(R.color.color_white_title));
			break;
		// Tapping the panel itself closes it, just like the cancel button.
		case R.id.main_share_label:
		case R.id.btn_share_cancel:
			MobclickAgent.onEvent(getApplicationContext(), "cancle");
			mShareLabel.setVisibility(View.INVISIBLE);
			break;
		case R.id.main_btn_friend:
			if(mEditType>0)
				MobclickAgent.onEvent(getApplicationContext(), "hot_sharefriend");
			else
				MobclickAgent.onEvent(getApplicationContext(), "weixinfriend");
			shareWxSdk(0);
			mShareLabel.setVisibility(View.INVISIBLE);
			break;
		case R.id.main_btn_timeline:
			if(mEditType>0)
				MobclickAgent.onEvent(getApplicationContext(), "hot_sharefriends");
			else
				MobclickAgent.onEvent(getApplicationContext(), "weixinfriends");
			shareWxSdk(1);
			mShareLabel.setVisibility(View.INVISIBLE);
			break;
		// Renn sharing needs a stored file. The event is logged only when the store returns a
		// path, and the outcome arrives later through mRenListener.
		case R.id.main_btn_renn:{
			String path = mFileManager.StoreIntoSD(mWordsPic,
					mBgColor,mPicName);
			if (!TextUtils.isEmpty(path))
			{
				mRenHelper.shareToRenn(path);
				if(mEditType>0)
					MobclickAgent.onEvent(getApplicationContext(), "hot_renrenfriends");
				else
					MobclickAgent.onEvent(getApplicationContext(), "renrenfriends");
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Changing colour also renames the picture with the current seconds timestamp, for example
	 * itu1234567 at 1234567 s. This replaces any mID-based name until the next render.
	 */
	private void setBgColor(int color) {
		mBgColor = color;
		mMainBg.setBackgroundColor(color);
		mPicName = DefaultName+System.currentTimeMillis()/1000;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handled only when resultCode is 0, the value of Activity.RESULT_CANCELED, and data is
		// present; every other result goes to the superclass.
		if (requestCode == FLAG_INT_LINE && resultCode == 0 && data != null) {
			String s = data.getStringExtra(FLAG_STRING_LINES);
			Message msg = mHandler.obtainMessage();
			msg.what = FLAG_INT_LINE;
			// Empty text still sends the message without obj, so the handler shows the default
			// picture. Non-empty text clears mID, so the name falls back to the timestamp.
			if (!TextUtils.isEmpty(s)) {
				msg.obj = s;
				mID = "";
			}
			mHandler.sendMessage(msg);
		} else
			super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onPause() {
		super.onPause();
		// Pauses the analytics session, matching the onResume call in onResume.
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The friend button passes type 0 and the timeline button type 1. Nothing is shared when
	 * storing returns an empty path.
	 */
	private void shareWxSdk(final int type) {
		String path = mFileManager.StoreIntoSD(mWordsPic,
				mBgColor,mPicName);
		if (!TextUtils.isEmpty(path))
			mWxHelper.shareWxSdk(type, path,mEditType,mID);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the share panel is open, back only hides it and logs scancle; otherwise back gets
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mShareLabel.getVisibility() != View.VISIBLE) {
				return super.onKeyDown(keyCode, event);
			} else  {
				mShareLabel.setVisibility(View.INVISIBLE);
				MobclickAgent.onEvent(MainActivity.this, "scancle");
				return false;
			}
		}
		return false;
	}
}
