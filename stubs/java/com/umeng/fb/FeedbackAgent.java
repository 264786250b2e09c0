// Stand-in for Umeng's feedback agent (com.umeng.fb), which no registry serves.
// There is no feedback server: sync() has nothing to fetch, and the feedback screen is a plain
// stand-in page.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {

	private Context mContext;

	public FeedbackAgent(Context context) {
		mContext = context;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		mContext.startActivity(new Intent(mContext, ConversationActivity.class));
	}
}
