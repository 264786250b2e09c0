package com.dravivik.utils;

import android.app.Activity;

import com.renn.sharecomponent.RennShareComponent;

/**
 * 分享图片到人人网，结果交给调用者的监听
 */
public class RennShare {

	private RennShareComponent mComponent;

	public RennShare(Activity act, RennShareComponent.SendMessageListener listener) {
		mComponent = new RennShareComponent(act);
		mComponent.setSendMessageListener(listener);
	}

	public void shareToRenn(String path) {
		mComponent.sendImage(path);
	}
}
