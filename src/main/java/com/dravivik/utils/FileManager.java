package com.dravivik.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

public class FileManager {

	private static final String FLAG_PIC_DIR = "/itucao/";

	public FileManager(Context context) {
	}

	/**
	 * 把文字图片画在背景色上，以 JPEG 存到 SD 卡；返回路径，失败返回 ""
	 */
	public String StoreIntoSD(Bitmap words, int bgColor, String name) {
		if (words == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + FLAG_PIC_DIR);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		Bitmap pic = Bitmap.createBitmap(words.getWidth(), words.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(pic);
		can.drawColor(bgColor);
		can.drawBitmap(words, 0, 0, null);
		try {
			FileOutputStream out = new FileOutputStream(file);
			pic.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			pic.recycle();
		}
		return file.getAbsolutePath();
	}
}
