// Stand-in for Umeng's update agent (com.umeng.update), which no registry serves.
// There is no update server to ask, so update() finds nothing.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void update(Context context) {
	}
}
