package com.dravivik.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.dravivik.roatewords.R;

import java.util.Arrays;
import java.util.List;

public class Tools {

	// 服务器 bg_color 的序号对应的调色板颜色
	private static final int[] FLAG_MATCH_COLORS = { R.color.color_bg_orange, R.color.color_bg_pink,
			R.color.color_bg_yellow, R.color.color_bg_green, R.color.color_bg_blue };

	/**
	 * 按换行拆分输入的文字，空行也算一行
	 */
	public static List<String> getInputLines(String words) {
		return Arrays.asList(words.split("\n", -1));
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "0.0.0";
		}
	}

	/**
	 * 序号超出调色板时用蓝色
	 */
	public static int getMatchColor(Context context, int index) {
		int res = R.color.color_bg_blue;
		if (index >= 0 && index < FLAG_MATCH_COLORS.length) {
			res = FLAG_MATCH_COLORS[index];
		}
		return context.getResources().getColor(res);
	}

	private static SharedPreferences getSpr(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static void saveSprInt(Context context, String key, int value) {
		getSpr(context).edit().putInt(key, value).commit();
	}

	public static int getSprInt(Context context, String key, int defValue) {
		return getSpr(context).getInt(key, defValue);
	}

	public static void saveSprStr(Context context, String key, String value) {
		getSpr(context).edit().putString(key, value).commit();
	}

	public static String getSprStr(Context context, String key, String defValue) {
		return getSpr(context).getString(key, defValue);
	}
}
