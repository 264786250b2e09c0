// Stand-in for Umeng's feedback screen (com.umeng.fb), which no registry serves: a page with its
// title only.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dravivik.roatewords.R;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView title = new TextView(this);
		title.setText(R.string.umeng_fb_title);
		setContentView(title);
	}
}
