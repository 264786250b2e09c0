/*
 * Renders a piece of text into a bitmap, lets the user pick a background color and a share target,
 * then saves the picture and optionally shares it. onCreate reads the text, edit type and item id
 * from the Intent and the last background color from preferences. It then posts message 101, so
 * the ImageView's width and height are read 100 ms later rather than during onCreate. Clicks on
 * color labels and share icons update mBgColor and mShareSelect. savePic reads both when it stores
 * the file and picks a share helper. Events are recorded through MobclickAgent throughout.
 */
package com.dravivik.roatewords;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.dravivik.utils.Tools;
import com.umeng.analytics.MobclickAgent;

public class DisplayActivity extends Activity implements View.OnClickListener {

	public static final String DefaultName = "itu";
	public static String FLAG_DIS_LINES = "show content";
	public static String FLAG_DIS_BG = "show bg";
	public static String FLAG_EDIT_TYPE = "show bg";
	public static String FLAG_ITEM_ID = "itemid";

	private GridMaker mMaker;
	private String mContent;
	private String mID;
	private int mBgColor;
	private int mEditType;
	private FileManager mFileManager;
	private ImageView vShareF, vShareT, vShareR;
	private View vBack, vSave, vBg, vBgLabel;
	private ImageView mDisplay;
	private View mPicBg, mOrangeBtn, mPinkBtn, mYellowBtn, mGreenBtn, mBlueBtn, mWhiteBtn;
	/**
	 * 0, 1 or 2 selects one of the three share icons, and -1 means none. It starts at 0, so the
	 * first target is chosen before any tap.
	 */
	private int mShareSelect = 0;
	/**
	 * Built by the handler for message 101; until then it stays null.
	 */
	private Bitmap mWordsPic = null;
	private ShareTools mWxHelper;
	private RennShare mRenHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(null);
		setContentView(R.layout.layout_main_new);
		mFileManager = new FileManager(this);
		mMaker = new GridMaker(this);
		mWxHelper = ShareTools.getInstance(this);
		mRenHelper = new RennShare(this, mRenListener);
		mContent = getIntent().getStringExtra(FLAG_DIS_LINES);
		// The color comes from preferences, not the Intent, so the last chosen color carries over;
		// 0 means none was saved.
		mBgColor = Tools.getSprInt(this, FLAG_DIS_BG, 0);
		mEditType = getIntent().getIntExtra(FLAG_EDIT_TYPE, 0);
		mID = getIntent().getStringExtra(FLAG_ITEM_ID);
		initViews();
		mHandler.sendEmptyMessageDelayed(101, 100);
		// Needs mPicBg from initViews; with 0 nothing changes and the layout's own background
		// stays.
		setBgColor(mBgColor);
	}

	private void initViews() {
		vBack = findViewById(R.id.btn_main_back);
		vSave = findViewById(R.id.btn_main_save);
		vBg = findViewById(R.id.btn_main_edit);
		vShareF = (ImageView) findViewById(R.id.btn_main_share_friend);
		vShareT = (ImageView) findViewById(R.id.btn_main_share_time);
		vShareR = (ImageView) findViewById(R.id.btn_main_share_renn);
		vBgLabel = findViewById(R.id.main_bg_label);

		vBack.setOnClickListener(this);
		vSave.setOnClickListener(this);
		vBg.setOnClickListener(this);
		vShareF.setOnClickListener(this);
		vShareT.setOnClickListener(this);
		vShareR.setOnClickListener(this);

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
		mDisplay = (ImageView) findViewById(R.id.item_hot_pic);
		mPicBg = findViewById(R.id.main_pic_bg);
	}

	/**
	 * Zero counts as no color: it neither changes the view nor overwrites the saved value. Any
	 * other color is applied and persisted, so the next opening starts with it.
	 */
	private void setBgColor(int bgColor) {
		if (bgColor != 0) {
			mBgColor = bgColor;
			mPicBg.setBackgroundColor(mBgColor);
			Tools.saveSprInt(this, FLAG_DIS_BG, mBgColor);
		}
	}

	/**
	 * Tapping the selected icon again clears the choice to -1, so savePic then only saves, while
	 * tapping another icon moves the selection. For example, with 1 selected, tapping 1 gives -1
	 * and no pressed icon, and tapping 2 gives 2 with only the third icon pressed.
	 */
	private void setShare(int index) {
		if (index == mShareSelect) {
			mShareSelect = -1;
		} else {
			mShareSelect = index;
		}
		switch (mShareSelect) {
		case 0:
			vShareF.setImageResource(R.drawable.ic_main_friend_share_p);
			vShareT.setImageResource(R.drawable.ic_main_share_timelint);
			vShareR.setImageResource(R.drawable.ic_main_share_renn);
			break;
		case 1:
			vShareF.setImageResource(R.drawable.ic_main_share_friend);
			vShareT.setImageResource(R.drawable.ic_main_time_share_p);
			vShareR.setImageResource(R.drawable.ic_main_share_renn);
			break;
		case 2:
			vShareF.setImageResource(R.drawable.ic_main_share_friend);
			vShareT.setImageResource(R.drawable.ic_main_share_timelint);
			vShareR.setImageResource(R.drawable.ic_main_renn_share_p);
			break;
		default:
			vShareF.setImageResource(R.drawable.ic_main_share_friend);
			vShareT.setImageResource(R.drawable.ic_main_share_timelint);
			vShareR.setImageResource(R.drawable.ic_main_share_renn);
			break;
		}
	}

	/**
	 * The name uses mID when present, so the same item gets the same name each time; otherwise it
	 * uses the current time in seconds. Sharing and its event happen only when StoreIntoSD returns
	 * a path and a target is selected. Index 2 uses mRenHelper, and 0 or 1 go to mWxHelper with
	 * that index. The activity returns result 1 and finishes whether or not a path came back.
	 */
	private void savePic() {
		String picName = DefaultName + System.currentTimeMillis() / 1000;
		if (!TextUtils.isEmpty(mID)) {
			picName = DefaultName + mID;
		}
		String path = mFileManager.StoreIntoSD(mWordsPic, mBgColor, picName);
		if (!TextUtils.isEmpty(path) && mShareSelect >= 0) {
			if(mShareSelect > 1){
				mRenHelper.shareToRenn(path);
			}else{
				mWxHelper.shareWxSdk(mShareSelect, path, mEditType, mID);
			}
			umStatic();
		}
		setResult(1);
		finish();
	}

	/**
	 * The event name depends on whether the edit type is above zero and on the share target. Index
	 * 0 falls to the default name in both branches.
	 */
	private void umStatic() {
		String mark;
		if (mEditType > 0) {
			switch (mShareSelect) {
			case 1:
				mark = "hot_sharefriends";
				break;
			case 2:
				mark = "hot_renrenfriends";
				break;
			default:
				mark = "hot_sharefriend";
				break;
			}
		} else {
			switch (mShareSelect) {
			case 1:
				mark = "weixinfriends";
				break;
			case 2:
				mark = "renrenfriends";
				break;
			default:
				mark = "weixinfriend";
				break;
			}
		}
		MobclickAgent.onEvent(getApplicationContext(), mark);
	}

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

	/**
	 * Message 101 sizes GridMaker to the ImageView and draws mContent into mWordsPic; other codes
	 * are ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				mMaker.SetWinSize(mDisplay.getWidth(), mDisplay.getHeight());
				mWordsPic = mMaker.getGrids(mContent);
				mDisplay.setImageBitmap(mWordsPic);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Color labels only change the background and share icons only change mShareSelect; nothing is
	 * stored or sent until save is tapped.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		case R.id.btn_main_back:
			MobclickAgent.onEvent(getApplicationContext(), "dis_back");
			finish();
			break;
		case R.id.btn_main_save:
			if (mEditType > 0) {
				MobclickAgent.onEvent(getApplicationContext(), "hot_save");
			} else {
				MobclickAgent.onEvent(getApplicationContext(), "save");
			}
			Toast.makeText(this, R.string.text_pic_save, Toast.LENGTH_LONG).show();
			savePic();
			break;
		case R.id.btn_main_share_friend:
			setShare(0);
			break;
		case R.id.btn_main_share_time:
			setShare(1);
			break;
		case R.id.btn_main_share_renn:
			setShare(2);
			break;
		case R.id.btn_main_edit:
			// Toggles the color label panel; the analytics event is sent only when the panel
			// opens.
			if (vBgLabel.getVisibility() == View.INVISIBLE) {
				vBgLabel.setVisibility(View.VISIBLE);
				if (mEditType > 0) {
					MobclickAgent.onEvent(getApplicationContext(), "hot_bg");
				} else {
					MobclickAgent.onEvent(getApplicationContext(), "bg");
				}
			} else {
				vBgLabel.setVisibility(View.INVISIBLE);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Callbacks for shares sent through mRenHelper; a cancel does nothing.
	 */
	private RennShareComponent.SendMessageListener mRenListener = new RennShareComponent.SendMessageListener() {

        public void onSendMessageCanceled(String requestId) {
        }
        public void onSendMessageFailed(String requestId, ShareMessageError shareMessageError) {
            // Error code 1000 shows its own message, and any other code shows the generic failure
            // text.
            if(shareMessageError.getCode() == 1000){
            	Toast.makeText(getApplicationContext(), R.string.text_rr_failed, Toast.LENGTH_SHORT).show();
            } else {
            	Toast.makeText(getApplicationContext(), R.string.text_sucess_failed, Toast.LENGTH_SHORT).show();
            }
        }
		@Override
		public void onSendMessageSuccess(String requestId, Bundle result) {
			// A success is recorded under a different event name depending on the edit type.
			if(mEditType > 0){
            	MobclickAgent.onEvent(getApplicationContext(), "c_hot_renrenfriends");
			}else{
            	MobclickAgent.onEvent(getApplicationContext(), "crenrenfriends");
			}
        	Toast.makeText(getApplicationContext(), R.string.text_sucess_circle, Toast.LENGTH_SHORT).show();
		}
	    
    };
}
