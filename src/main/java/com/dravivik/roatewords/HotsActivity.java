/*
 * Shows a paged list of HotWord items in a RefreshListView. On start it fills the list from
 * CacheManager and then triggers a refresh. HotHelper and HotAdapter both report back through
 * mHandler. HotHelper sends list results, where arg1 > 0 marks a load-more reply and anything else
 * a refresh reply. HotAdapter sends save, full-view and share requests that carry a bitmap. A
 * share request stores the image and opens the share panel, and the share buttons then use the
 * remembered path and id. The back key closes the panel or full view first and otherwise needs a
 * second press within 2 s to exit.
 */
package com.dravivik.roatewords;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;
import com.dravivik.model.CacheManager;
import com.dravivik.model.HotHelper;
import com.dravivik.model.HotWord;
import com.dravivik.utils.FileManager;
import com.dravivik.utils.RennShare;
import com.dravivik.utils.ShareTools;
import com.dravivik.utils.Tools;
import com.dravivik.view.HotAdapter;
import com.dravivik.view.RefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

public class HotsActivity extends Activity implements View.OnClickListener{

	public static final int FLAG_BOTTOM_OUT = 0x5F;
	public static final int FLAG_BOTTOM_IN = 0x60;
	
	/**
	 * mHandler handles these three codes; HotAdapter receives mHandler in onCreate and is where
	 * such messages can come from, with the bitmap in obj and the item id in arg1.
	 */
	public static final int FLAG_HOT_SAVE = 0x61;
	public static final int FLAG_HOT_FULLVIEW = 0x62;
	public static final int FLAG_HOT_SHARE = 0x63;
	
	/**
	 * Posted 2000 ms after the first back press to clear mClickBack, which closes the window for a
	 * second press.
	 */
	private static final int DOUBLE_BACK = 0x9;
	
	private RefreshListView mPullList;
	private ArrayList<HotWord> mList;
	private HotAdapter mAdapter;
	private HotHelper mListHelper;
	private FileManager mFileHelper;
	private CacheManager mCache;
	private RennShare mRenHelper;
	
	private View mEdit;
	private View mNetGuide;
	private View mRefreshView;
	private View mRefreshBtn;
	private View mShareLabel;
    private View mNetBg;

    private View mFullView;

	private View mFbBtn;
	private View mCancelBtn;
	
	private View mBtnFriend;
	private View mBtnTimeline;
	private View mBtnRenn;
	
	private ImageView mImage;
	
	private FeedbackAgent agent;
	
	private Animation bottomIn,bottomOut;
	
	private ShareTools mShareHelper;
	
	/**
	 * mPageNo is the next page to request. mId and mSelectPath are set by a FLAG_HOT_SHARE message
	 * and read later by the share buttons and mRenListener.
	 */
	private int mPageNo = 0,mId;
	private String mSelectPath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_hotlist_new);
		
		UmengUpdateAgent.update(this);
		
		mListHelper = new HotHelper(this);
		// HotHelper reports list results to mHandler as FLAG_GET_ERROR, FLAG_GET_HOT_WORDS and
		// FLAG_GET_NO_MORE.
		mListHelper.registOb(mHandler);
		mCache = new CacheManager(this);
		mShareHelper = ShareTools.getInstance(this);
		mFileHelper = new FileManager(this);
		// mRenListener and mHandler are field initializers, so they already exist when they are
		// handed to helpers here.
		mRenHelper = new RennShare(this, mRenListener);
		agent = new FeedbackAgent(this);
	    agent.sync();
	    
		mList = new ArrayList<HotWord>();
		// mList is only ever cleared and refilled in place, each time followed by
		// notifyDataSetChanged, so this one list object serves the adapter for the activity's
		// life.
		mAdapter = new HotAdapter(this, mHandler, mList);
		
		bottomOut = AnimationUtils.loadAnimation(this, R.anim.move_top_out);
		bottomOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		

		bottomIn = AnimationUtils.loadAnimation(this, R.anim.move_top_in);
		bottomIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		
		initViews();
		
		// Load-more stays off until the first page arrives; case FLAG_GET_HOT_WORDS turns it on.
		mPullList.setPullLoadEnable(false);
		
		// Posting message 0 runs the cache load and the first refresh after onCreate returns and
		// the views are set up.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	/**
	 * Must run after setContentView and after mAdapter exists, since it looks up views and
	 * attaches the adapter.
	 */
	private void initViews(){
		mNetGuide = findViewById(R.id.v_hot_no_network);
        mNetBg = findViewById(R.id.v_hot_no_bg);
		if(mNetGuide != null)
			mNetGuide.setOnClickListener(this);
		
		mRefreshView = findViewById(R.id.v_refresh);
		mRefreshBtn = findViewById(R.id.btn_refresh);
		mRefreshBtn.setOnClickListener(this);

		mFbBtn = findViewById(R.id.btn_hot_fb);
		mEdit = findViewById(R.id.v_hot_edit);
		mFbBtn.setOnClickListener(this);
		mEdit.setOnClickListener(this);
		
		mFullView = findViewById(R.id.v_hot_fullscreen);
		mFullView.setOnClickListener(this);

		mImage = (ImageView) findViewById(R.id.ic_hot_fullscreen);
		
		mShareLabel = findViewById(R.id.hot_share_label);
		mShareLabel.setOnClickListener(this);
		mCancelBtn = findViewById(R.id.btn_share_cancel);

		mBtnFriend = findViewById(R.id.main_btn_friend);
		mBtnTimeline = findViewById(R.id.main_btn_timeline);
		mBtnRenn = findViewById(R.id.main_btn_renn);
		
		mCancelBtn.setOnClickListener(this);
		mBtnFriend.setOnClickListener(this);
		mBtnTimeline.setOnClickListener(this);
		mBtnRenn.setOnClickListener(this);
		
		mPullList = (RefreshListView) findViewById(R.id.hot_list_view);
		mPullList.setAdapter(mAdapter);
		
		mPullList.setRefreshListViewListener(new RefreshListView.IRefreshListViewListener() {
			
			@Override
			public void onRefresh() {
				// A refresh always starts again from page 0. mPageNo only grows when a page
				// actually arrives in case FLAG_GET_HOT_WORDS.
				mPageNo = 0;
				mListHelper.getWordList(mPageNo);
				mRefreshView.setVisibility(View.INVISIBLE);
				mPullList.setPullLoadEnable(false);
			}
			
			@Override
			public void onLoadMore() {
				// mPageNo was already advanced past the last page received, so this asks for the
				// following page.
				mListHelper.getWordList(mPageNo);
			}
		});
		
		mPullList.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			switch(msg.what){
			
			// arg2 goes straight to StoreIntoSD and the file name is "itu" plus the item id. A
			// non-empty path counts as saved and bumps CSave on the first matching item.
			// addData(0, id) runs whenever a bitmap was sent, even if storing failed.
			case FLAG_HOT_SAVE:
				
				if(msg.obj != null){
					String path = mFileHelper.StoreIntoSD((Bitmap) msg.obj, msg.arg2,
							"itu"+msg.arg1);
					
					if(!TextUtils.isEmpty(path)){
						Toast.makeText(getApplicationContext(), R.string.text_pic_save, Toast.LENGTH_SHORT).show();
						for(HotWord h : mList){
							if(h.Id == msg.arg1){
								h.CSave += 1;
								mAdapter.notifyDataSetChanged();
								break;
							}
						}
					}
					mListHelper.addData(0, msg.arg1);
				}
				
				break;
				
			// Here arg1 is used as the image's background color, not as an item id.
			case FLAG_HOT_FULLVIEW:
				
				if(msg.obj != null){
					mFullView.setVisibility(View.VISIBLE);
                    mImage.setBackgroundColor(msg.arg1);
					mImage.setImageBitmap((Bitmap)msg.obj);
				}
				
				break;

			// The share panel only opens if the image was stored; path and id are kept for the
			// share buttons, and addData(1, id) is called only on that success.
			case FLAG_HOT_SHARE:
				
				if(msg.obj != null){
					String path = mFileHelper.StoreIntoSD((Bitmap) msg.obj, msg.arg2,
							"itu"+msg.arg1);
					if(!TextUtils.isEmpty(path)){
						mShareLabel.setVisibility(View.VISIBLE);
						mSelectPath = path;
						mId = msg.arg1;
						mListHelper.addData(1,msg.arg1);
					}
				}

				break;
				
			// loading the hot list failed
			case HotHelper.FLAG_GET_ERROR:
				
				// arg1 tells which gesture to end: for example arg1 = 2 ends a load-more, arg1 = 0
				// ends a refresh.
				if(msg.arg1 > 0)
					mPullList.stopLoadMore();
				else
					mPullList.stopRefresh();
				
				// The refresh button area is shown only when there is nothing to display, so
				// cached rows stay visible on error.
				if(mList.size()>0)
					mRefreshView.setVisibility(View.INVISIBLE);
				else
					mRefreshView.setVisibility(View.VISIBLE);

                mNetGuide.setVisibility(View.VISIBLE);
                mNetBg.setVisibility(View.VISIBLE);

				Toast.makeText(getApplicationContext(), R.string.text_hotlist_error, Toast.LENGTH_SHORT).show();
				break;

			// a page of the hot list arrived
			case HotHelper.FLAG_GET_HOT_WORDS:
				
				// A refresh reply clears the list even when obj is null, replacing rows shown from
				// the cache; a load-more reply appends.
				if(msg.arg1 > 0)
					mPullList.stopLoadMore();
				else{
					mPullList.stopRefresh();
					mList.clear();
				}
				
				if(msg.obj != null){
					// Only a non-null page advances the counter. For example, refresh fetches page
					// 0 and mPageNo becomes 1, so the next load-more asks for page 1.
					mPageNo ++;
					
					mList.addAll((ArrayList<HotWord>)msg.obj);
					
					mPullList.setPullLoadEnable(true);
					mPullList.setLoadMoreViewVisible(true);

                    mNetGuide.setVisibility(View.GONE);
                    mNetBg.setVisibility(View.GONE);
				}
					
				mRefreshView.setVisibility(View.INVISIBLE);
				
				mAdapter.notifyDataSetChanged();
				break;
				
			// end of the hot list reached
			case HotHelper.FLAG_GET_NO_MORE:
				if(msg.arg1 > 0)
					mPullList.stopLoadMore();
				else
					mPullList.stopRefresh();
				// Load-more stays disabled until a later page arrives in case FLAG_GET_HOT_WORDS.
				mPullList.setPullLoadEnable(false);
				mRefreshView.setVisibility(View.INVISIBLE);
				Toast.makeText(getApplicationContext(), R.string.text_hotlist_end, Toast.LENGTH_SHORT).show();
				break;
				
			case 0:
				// Cached rows are shown only if there are any, then startRefreshNoSound begins
				// fetching fresh data.
				List<HotWord> oldList = mCache.getOldList();
				if(oldList != null && oldList.size()>0){
					mList.clear();
					mList.addAll(oldList);
					mAdapter.notifyDataSetChanged();
				}
				
				mPullList.startRefreshNoSound();
				break;

			case DOUBLE_BACK:
				mClickBack = false;
				break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		
		case R.id.btn_hot_fb:
			toUmengFeedBack();
			break;
			
		case R.id.v_hot_edit:
			Intent editIntent = new Intent(this,EditActivity.class);
			startActivity(editIntent);
			
			MobclickAgent.onEvent(getApplicationContext(), "mine");
			
			// Stores the blue background color under DisplayActivity.FLAG_DIS_BG after starting
			// EditActivity.
			Tools.saveSprInt(this, DisplayActivity.FLAG_DIS_BG, getResources().getColor(R.color.color_bg_blue));
			break;
			
		case R.id.btn_refresh:
			mRefreshView.setVisibility(View.INVISIBLE);
			mPullList.startRefreshNoSound();
			break;
			
		case R.id.v_hot_no_network:
			Intent intent;
			
			// Above API 10 the wireless settings action is used; older builds start the settings
			// component directly. Either way the network guide is hidden afterwards.
			if(Build.VERSION.SDK_INT > 10)
				intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			else{
				intent = new Intent();
				ComponentName component = new ComponentName("com.android.settings",
						"com.android.settings.WirelessSettings");
				intent.setComponent(component);
				intent.setAction("android.intent.action.VIEW");
			}
			startActivity(intent);
			
			mNetGuide.setVisibility(View.GONE);
            mNetBg.setVisibility(View.GONE);
			break;
			
		case R.id.v_hot_fullscreen:
			mFullView.setVisibility(View.INVISIBLE);
			break;
			
		// Tapping the panel itself or its cancel button closes the panel without sharing.
		case R.id.hot_share_label:
		case R.id.btn_share_cancel:

            MobclickAgent.onEvent(getApplicationContext(),"hot_page_cancle");

			mShareLabel.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.main_btn_friend:
			
            MobclickAgent.onEvent(getApplicationContext(),"hot_page_sharefriend");

			// The two share buttons differ only in the type passed, 0 here and 1 for the other;
			// both close the panel at once.
			shareWx(0);
			mShareLabel.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.main_btn_timeline:
			
            MobclickAgent.onEvent(getApplicationContext(),"hot_page_sharefriends");

			shareWx(1);
			mShareLabel.setVisibility(View.INVISIBLE);
			break;
			
		case R.id.main_btn_renn:
			// Does nothing until a share message has stored an image path; the panel is closed
			// later by mRenListener on success.
			if(!TextUtils.isEmpty(mSelectPath)){

                MobclickAgent.onEvent(getApplicationContext(),"hot_page_renrenfriends");

				mRenHelper.shareToRenn(mSelectPath);
			}
			break;
		}
		
	}
	
	/**
	 * True only between the first back press and the DOUBLE_BACK message that follows it.
	 */
	private boolean mClickBack = false;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		boolean result = false;
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Order matters: back first closes the share panel, then the full view, and only then
			// counts toward exiting. Example: press at 0 s shows a toast, press at 1.5 s exits; a
			// press at 2.5 s only toasts again.
			if(mShareLabel.getVisibility() == View.VISIBLE){
				mShareLabel.setVisibility(View.INVISIBLE);
                MobclickAgent.onEvent(this, "scancle");
			}else if(mFullView.getVisibility() == View.VISIBLE){
				mFullView.setVisibility(View.INVISIBLE);
			}else if(mClickBack)
				result = super.onKeyDown(keyCode, event);
			else{
				mClickBack = true;
				mHandler.removeMessages(DOUBLE_BACK);
				mHandler.sendEmptyMessageDelayed(DOUBLE_BACK, 2000);
				
				Toast.makeText(this, R.string.text_double_back, Toast.LENGTH_SHORT).show();
				// The current list is passed to mCache.RefreshList on the first press, before a
				// second press can close the activity.
				mCache.RefreshList(mList);
			}
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mAdapter.onDestory();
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
		// Redraws the rows when the activity returns to the foreground.
		mAdapter.notifyDataSetChanged();
	}
	
	private void shareWx(int type){
		// mId is turned into a string for the share call, and the local CShare of the matching
		// item goes up right away, without waiting for a result.
		mShareHelper.shareWxSdk(type, mSelectPath, 2, mId+"");
		// add share count
		for(HotWord h : mList){
			if(h.Id == mId){
				h.CShare++;
				break;
			}
		}
	}
	
	/**
	 * On success it closes the share panel if still open and bumps CShare for mId. On failure,
	 * error code 1000 shows text_rr_failed and any other code shows text_sucess_failed.
	 */
	private RennShareComponent.SendMessageListener mRenListener = new RennShareComponent.SendMessageListener() {
		
		@Override
		public void onSendMessageSuccess(String requestId, Bundle result) {

            MobclickAgent.onEvent(getApplicationContext(),"c_hot_page_renrenfriends");

			Toast.makeText(getApplicationContext(), R.string.text_sucess_circle, Toast.LENGTH_SHORT).show();
			
			if(mShareLabel.getVisibility() == View.VISIBLE){
				mShareLabel.setVisibility(View.INVISIBLE);
			}
			
			for(HotWord h : mList){
				if(h.Id == mId){
					h.CShare++;
					mAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		
		@Override
		public void onSendMessageFailed(String requestId, ShareMessageError error) {
			if(error.getCode() == 1000){
				Toast.makeText(getApplicationContext(), R.string.text_rr_failed, Toast.LENGTH_SHORT).show();
			}else
				Toast.makeText(getApplicationContext(), R.string.text_sucess_failed, Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onSendMessageCanceled(String requestId) {
		}
	};

	private void toUmengFeedBack(){
		MobclickAgent.onEvent(this, "feedback");
		agent.startFeedbackActivity();
	}
}
