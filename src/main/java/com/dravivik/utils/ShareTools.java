package com.dravivik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 通过微信 SDK 分享图片，type 0 发给好友，1 发到朋友圈
 */
public class ShareTools {

	// 微信开放平台的 AppID（占位，发布前换成自己申请的）
	public static final String FLAG_WX_APP_ID = "wx0000000000000000";
	private static final int FLAG_THUMB_SIZE = 120;

	private static ShareTools mInstance;
	private IWXAPI mApi;

	private ShareTools(Context context) {
		// 不校验签名
		mApi = WXAPIFactory.createWXAPI(context.getApplicationContext(), FLAG_WX_APP_ID, false);
		mApi.registerApp(FLAG_WX_APP_ID);
	}

	public static synchronized ShareTools getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ShareTools(context);
		}
		return mInstance;
	}

	public boolean isWxInstalled() {
		return mApi.isWXAppInstalled();
	}

	public void shareWxSdk(int type, String path, int editType, String id) {
		Bitmap pic = BitmapFactory.decodeFile(path);
		if (pic == null) {
			return;
		}
		WXImageObject img = new WXImageObject();
		img.imagePath = path;
		WXMediaMessage msg = new WXMediaMessage(img);
		Bitmap thumb = Bitmap.createScaledBitmap(pic, FLAG_THUMB_SIZE, FLAG_THUMB_SIZE * pic.getHeight() / pic.getWidth(), true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
		msg.thumbData = out.toByteArray();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 事务号带上编辑类型和条目 id
		req.transaction = "img" + editType + "_" + id + "_" + System.currentTimeMillis();
		req.message = msg;
		req.scene = type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		mApi.sendReq(req);
	}
}
