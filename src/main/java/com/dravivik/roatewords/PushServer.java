/*
 * Runs as a sticky background service that posts a reminder notification at most once per day of
 * month when the screen turns on. A screen-on after 8:30 schedules a handler message two seconds
 * later; screen-off removes it, so the notice appears only if the screen stays on that long. The
 * handler shows a notification whose text comes from getPushMsg, then saves the day for the next
 * screen-on to compare against.
 */
package com.dravivik.roatewords;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.dravivik.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Random;

public class PushServer extends Service {

	private static int FLAG_ID_PUSH_NOTI = 1999;

	public static final String FLAG_INT_LASTTIME = "last run";

	private NotificationManager nm;

	private BroadcastReceiver mScreenOnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The default 0 fails the lastDay>0 test below, so no notice is posted until
			// FLAG_INT_LASTTIME holds a nonzero day.
			int lastDay = Tools.getSprInt(context, FLAG_INT_LASTTIME, 0);
			Log.d("server", "screen on ");
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Calendar c =  Calendar.getInstance();
				// Minutes since midnight must exceed 510, which is 8:30; at 9:05 the value is 545
				// and passes. Any screen-on that fails this test cancels an existing notice.
				if(c.get(Calendar.HOUR_OF_DAY)*60+c.get(Calendar.MINUTE)>8*60+30 && lastDay>0 && 
						lastDay!=c.get(Calendar.DAY_OF_MONTH))
				{
					Message msg = mHandler.obtainMessage();
					msg.what = 0;
					msg.arg1 = c.get(Calendar.DAY_OF_MONTH);
					// Removing first keeps at most one pending message, so repeated screen-ons
					// within two seconds post once.
					mHandler.removeMessages(0);
					mHandler.sendMessageDelayed(msg,2*1000);
				} else 
					nm.cancel(FLAG_ID_PUSH_NOTI);
			}
		}
	};
	
	private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				mHandler.removeMessages(0);
			}
		}
	};
	
	private Handler mHandler = new Handler()
	{
		// msg.arg1 holds the day of month. Saving it after notifying is what blocks further
		// notices for the rest of that day.
		public void handleMessage(Message msg) {
			nm.notify(FLAG_ID_PUSH_NOTI,
					getNotiMsg(getApplicationContext(), msg.arg1));
			MobclickAgent.onEvent(getApplicationContext(), "push_show");
			Tools.saveSprInt(PushServer.this, PushServer.FLAG_INT_LASTTIME,msg.arg1);
		}
	};

	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(mScreenOnReceiver, screenOnFilter);
		registerReceiver(mScreenOffReceiver, screenOffFilter);
		// Receivers registered here run on the main thread after this method returns, so nm is set
		// before they use it.
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mScreenOnReceiver);	
		unregisterReceiver(mScreenOffReceiver);
		Intent service = new Intent(this, PushServer.class);
		// Starts the service again right after it is destroyed.
		startService(service);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	/**
	 * The time argument is passed to getPushMsg. A tap opens LightActivity with FLAG_INT_LASTTIME
	 * set to 1, and FLAG_UPDATE_CURRENT with request code 300 reuses one pending intent and
	 * refreshes its extras.
	 */
	public Notification getNotiMsg(Context context, int time) {
		String msg = getPushMsg(time);
		Notification noti = new Notification();
		noti.icon = R.drawable.ic_launcher;
		noti.tickerText = msg;
		noti.flags = Notification.FLAG_AUTO_CANCEL;

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.layout_push_msg);
		noti.contentView = contentView;
		noti.contentView.setTextViewText(R.id.suggest_manager, msg);

		Intent notificationIntent = new Intent(context, LightActivity.class);
		notificationIntent.putExtra(PushServer.FLAG_INT_LASTTIME, 1);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 300,
				notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		noti.contentIntent = pendingIntent;
		return noti;
	}
	
	/**
	 * Ring of the last five message indices, where lastIndex is the next slot to overwrite.
	 */
	private int[] lastMark = {-1,-1,-1,-1,-1};
	private int lastIndex = 0;
	
	private String getPushMsg(int time) {
		String[] msgs = getApplicationContext().getResources().getStringArray(
				R.array.array_time_24h);
		int i = 0;
		int n = msgs.length;
		if (msgs != null && n>0)
			i = new Random().nextInt(n);
		// skip messages shown among the last five pushes
		while(lastMark[0]==i||lastMark[1]==i||lastMark[2]==i||lastMark[3]==i||lastMark[4]==i) {
			// Steps by 3 modulo n until a free index is found; with n=10 and indices 4 and 7
			// taken, 4 becomes 7 and then 0.
			i = (i+3)%n;
		}
		lastMark[lastIndex++] = i;
		lastIndex%=5;
		return msgs[i];
	}

}
