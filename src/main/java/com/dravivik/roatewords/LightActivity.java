/*
 * Full-screen start screen that opens HotsActivity after 1.5 s and then finishes, unless it is
 * destroyed first. It records an event when launched with a positive PushServer.FLAG_INT_LASTTIME
 * extra. Each run it stores a background index from 0 to 4 that differs from the previous one. On
 * stop it saves today's day of month and starts PushServer.
 */
package com.dravivik.roatewords;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;

import com.dravivik.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

public class LightActivity extends Activity {

	private Handler handler;
	private final String FLAG_LAST_BG = "last bg";
	private final int CONST_BG_SIZE = 5;
	
	public LightActivity(){
		// jump to HotsActivity
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 0x0:
					Intent intent = new Intent(LightActivity.this, HotsActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
					finish();
					break;
				}
			}
		};
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		Intent intent = getIntent();
		int lastRun = intent.getIntExtra(PushServer.FLAG_INT_LASTTIME, 0);
		// count launches coming from push
		if(lastRun > 0){
			MobclickAgent.onEvent(getApplicationContext(), "push");
		}
		
		// set Background
		int lastBg = Tools.getSprInt(this, FLAG_LAST_BG,0);
		
		setContentView(R.layout.layout_init_25);
		
		handler.sendEmptyMessageDelayed(0x0, 1500);
		
		// store next background index
		Random r = new Random();
		int next = r.nextInt(CONST_BG_SIZE);
		// nextInt(5) gives 0 to 4, and a repeat is moved one step with wraparound: for example,
		// last 2 and draw 2 gives 3, while last 4 and draw 4 gives 0.
		if(next == lastBg)
			next = (next + 1)%CONST_BG_SIZE;
		
		Tools.saveSprInt(this, FLAG_LAST_BG, next);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// set Push
		Calendar cal = Calendar.getInstance();
		// This is the day of the month, 1 to 31, not a full date.
		int today = cal.get(Calendar.DAY_OF_MONTH);
		
		Tools.saveSprInt(this, PushServer.FLAG_INT_LASTTIME, today);
		
		Intent cpush = new Intent(LightActivity.this, PushServer.class);
		startService(cpush);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// leaving before the 1.5 s jump cancels it
		handler.removeMessages(0x0);
	}
	
}
