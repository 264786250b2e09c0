/*
 * Lays out text as slanted rows of rotated character tiles over a snow background, and keeps
 * rendered bitmaps in a JPEG file cache. The xiaoren_1 drawable measured in the constructor is the
 * cell unit for all positions in getGrids and getLineWords, and its height sizes the glyphs of the
 * RoateMaker that getGrids asks for each tile. getCachePic and saveCachePic build the same
 * directory and file name, so a picture saved for an id and time is found again by that same pair.
 */
package com.dravivik.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.dravivik.roatewords.R;
import com.dravivik.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class GridMaker {
	// x轴相邻格子间隔,左右两边格子的调整间隔
	private float xR = 0.8f;
	private float xL = -0.47f;
	// y轴相邻格子间隔,点开始的位置
	private float yR = 0.12f;
	private float yL = 0.35f;
	// 默认每行的格子数
	public int[] DefaultLine = { 7, 7, 8, 8, 9, 9 };

	private float mDensity;
	/**
	 * Filled from the display here; SetWinSize may override them, and getGrids refills either one
	 * only when it is zero or negative.
	 */
	private int mWinWidth, mWinHeight;
	private int mBgWidth, mBgHeight;
	private Bitmap mBgPic;
	private Context mContext;
	private RoateMaker mWordMaker;

	private String CachePath = "/data/cache/itucao/";

	public GridMaker(Context context) {
		mContext = context;
		WindowManager wrm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		wrm.getDefaultDisplay().getMetrics(metrics);
		mDensity = metrics.density;
		mWinWidth = metrics.widthPixels;
		mWinHeight = metrics.heightPixels;
		mBgPic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.xiaoren_1);
		mBgWidth = mBgPic.getWidth();
		mBgHeight = mBgPic.getHeight();

		mWordMaker = new RoateMaker(mContext, mDensity, mBgHeight);
	}

	public void SetWinSize(int w, int h) {
		mWinWidth = w;
		mWinHeight = h;
	}

	public Bitmap getGrids(String words) {
		Bitmap wordsPic = null;
		if (TextUtils.isEmpty(words)) {
			wordsPic = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_default_words);
		} else {
			List<String> museArr = Tools.getInputLines(words);
			// 获取屏幕宽高
			WindowManager wrm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics metrics = new DisplayMetrics();
			wrm.getDefaultDisplay().getMetrics(metrics);
			if (mWinWidth <= 0) {
				mWinWidth = metrics.widthPixels;
			}
			if (mWinHeight <= 0) {
				mWinHeight = metrics.heightPixels;
			}
			// 起始位置，显示半屏信息长
			float maxH = mWinHeight / 2;
			// 计算所有行所需的最大高度
			for (int i = 0; i < museArr.size(); i++) {
				// Height in cells down to the bottom of line i's last tile: yR per character, yL
				// per line, plus one whole tile, and the bitmap is never shorter than half the
				// window. With bgHeight 100, a 4-character first line needs 100*(5*0.12+1) = 160.
				float temp = mBgHeight * ((museArr.get(i).length() + 1) * yR + i * yL + 1);
				// Capped at 10 characters like the drawing loop: a 12-character third line (i=2)
				// gives 100*(10*0.12+2*0.35+1) = 290.
				if (museArr.get(i).length() + 1 > 10) {
					temp = mBgHeight * (10 * yR + i * yL + 1);
				}
				if (maxH < temp) {
					maxH = temp;
				}
			}
			int maxHeight = (int) (maxH + 0.5);
			wordsPic = Bitmap.createBitmap(mWinWidth, maxHeight, Bitmap.Config.ARGB_8888);
			Canvas can = new Canvas(wordsPic);
			// 绘制雪花背景
			Bitmap bg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_snow);
			Matrix m = new Matrix();
			// One factor for both axes fits the snow image to the bitmap width and keeps its
			// aspect ratio.
			float offset = (float) mWinWidth / bg.getWidth();
			m.setScale(offset, offset);
			can.drawBitmap(bg, m, new Paint());

			Paint textPaint;
			textPaint = new Paint();
			String temp;
			Bitmap temBm;
			for (int i = 0; i < museArr.size(); i++) {
				temp = museArr.get(i);
				if (!TextUtils.isEmpty(temp)) {
					for (int j = 0; j < temp.length(); j++) {
						// 获取当前的文字，绘制于当前的文字应出现的位置即可
						// 小于 10 的长度即可描绘
						if (temp.charAt(j) == ' ' || temp.charAt(j) == '\r' || j >= 10) {
							// Skipped characters still advance j, so a space leaves an empty slot
							// instead of closing the gap.
							continue;
						} else {
							temBm = mWordMaker.createRoateGrid(temp.charAt(j) + "");
							can.drawBitmap(temBm, mWinWidth / 2 + mBgWidth * ((j * xR + (i + 1) * xL)),
									mBgHeight * ((j + 0.6f) * yR + i * yL), textPaint);
						}
					}
				}
			}

			can.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
					| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			can.restore();
		}
		return wordsPic;
	}

	/**
	 * 获取当前分辨率下,个屏幕可存在的格子数
	 * 
	 * @return
	 */
	public int[] getLineWords() {
		// For each of the six rows, keeps the first count from the current value down to 2 whose
		// offset stays under half the window, overwriting DefaultLine in place, so later calls can
		// only keep or lower it. With bgWidth 100 and width 720, row 0 rejects 7 (513) and 6
		// (433), then takes 5 (353).
		for (int i = 0; i < 6; i++) {
			for (int j = DefaultLine[i]; j > 1; j--) {
				if (mBgWidth * ((j * xR + (i + 1) * xL)) < mWinWidth / 2) {
					DefaultLine[i] = j;
					break;
				}
			}
		}
		return DefaultLine;
	}

	/**
	 * 获取缓存图片
	 * 
	 * @param museId
	 * @param updateTime
	 * @return
	 */
	public Bitmap getCachePic(int museId, int updateTime) {
		Bitmap bmp = null;

		String filePath;
		// Without mounted external storage, CachePath sits under the app's own cache folder.
		boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (hasSDCard) {
			// 从sd卡读取
			filePath = Environment.getExternalStorageDirectory().getPath() + CachePath;
		} else
			// 使用应用自己的缓存目录
			filePath = mContext.getCacheDir().getPath() + CachePath;

		// A missing directory is created and null is returned, since no cached file can be in it
		// yet.
		File file = new File(filePath);
		// 判断缓存文件夹是否存在，不存在，就新建一个
		if (!file.exists()) {
			file.mkdirs();
		} else {
			// 文件名
			File matterFile = new File(file, museId + "t" + updateTime + ".jpg");
			// Id 12 and time 345 give 12t345.jpg; a missing file yields null.
			if (matterFile != null && matterFile.exists()) {
				bmp = BitmapFactory.decodeFile(matterFile.getAbsolutePath());
			}
		}
		return bmp;
	}

	/**
	 * 保存缓存图片
	 * 
	 * @param museId
	 * @param updateTime
	 * @param bitmap
	 * @return
	 */
	public boolean saveCachePic(int museId, int updateTime, Bitmap bitmap) {
		boolean isSaveOk = false;
		if (bitmap != null) {
			String filePath;
			boolean hasSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
			if (hasSDCard) {
				// 保存到SD卡
				filePath = Environment.getExternalStorageDirectory().getPath() + CachePath;
			} else {
				// 使用应用自己的缓存目录
				filePath = mContext.getCacheDir().getPath() + CachePath;
			}
			File file = new File(filePath);
			// 判断缓存文件夹是否存在，不存在，就新建一个
			if (!file.exists()) {
				file.mkdirs();
			}
			// 文件名
			File matterFile = new File(file, museId + "t" + updateTime + ".jpg");
			// 判断缓存文件是否已存在，不存在，则执行保存操作
			if (!matterFile.exists()) {
				try {
					matterFile.createNewFile();
					FileOutputStream fileOutputStream = new FileOutputStream(matterFile);
					try {
						// Quality 30; the finally block closes the stream even when compress or
						// flush throws.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 30, fileOutputStream);
						fileOutputStream.flush();
					} finally {
						fileOutputStream.close();
					}
					isSaveOk = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// An existing file of that name is kept, never overwritten, and counts as saved.
				isSaveOk = true;
			}
		}
		return isSaveOk;
	}
}
