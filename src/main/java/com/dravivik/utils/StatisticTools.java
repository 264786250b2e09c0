package com.dravivik.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.UUID;

public class StatisticTools {

	// 记录用户已统计过的标记
	public static final String MARK_USER = "mark user";
	private static final String FLAG_DEVICE_ID = "device id";

	/**
	 * 新用户只统计一次
	 */
	public static void UserStatic(Context context) {
		String id = getUserImei(context);
		MobclickAgent.onEvent(context, "user", id);
		Tools.saveSprStr(context, MARK_USER, id);
	}

	/**
	 * 按编号统计事件
	 */
	public static void EventStatic(Context context, int type) {
		MobclickAgent.onEvent(context, "event", String.valueOf(type));
	}

	/**
	 * 设备号；没有权限时用 ANDROID_ID，再没有就生成一个并保存
	 */
	public static String getUserImei(Context context) {
		String id = null;
		try {
			id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (TextUtils.isEmpty(id)) {
			id = Tools.getSprStr(context, FLAG_DEVICE_ID, "");
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
				Tools.saveSprStr(context, FLAG_DEVICE_ID, id);
			}
		}
		return id;
	}
}
