/*
 * Renders one character as a tile: the glyph is drawn into a small padded bitmap, turned by a
 * fixed 3D rotation matrix, then drawn onto a randomly chosen background image. The constructor
 * must run initParams before makeMatrix, because the box size and centre measured there set the
 * rotation pivot and the camera depth. createRoateGrid is the entry point and combines getRandomBg
 * with DrawWord.
 */
package com.dravivik.maker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.dravivik.roatewords.R;

import java.util.Random;

public class RoateMaker {

	private Context mContext;
	// 绘制的文字画笔
	private Paint mTextPaint;
	// 用于生成三维旋转矩阵
	private Camera mCamera;
	// 文字的旋转矩阵
	private Matrix mMatrix;
	// 中心点x ，y ，
	private int mCenterX, mCenterY;
	// 字体的宽度和高度
	private int mWordWidth, mWordHeight;
	// 三个轴的旋转角度
	private int G_x = 48;
	private int G_y = -7;
	private int G_z = -31;
	// 字体高度占用背景的比例
	private float R_h = 0.26f;
	// 屏幕密度，用于屏蔽不同屏幕密度
	private float mDensity;
	// 文字四周的留白
	private int mPadding = 2;
	// 背景图片的数量
	private int mBgCount = 9;
	// 记录最后一次使用的背景
	private int mLastBg = -1;

	public RoateMaker(Context context, float density, float bgHeight) {
		mContext = context;
		mDensity = density;
		initParams(bgHeight);
		makeMatrix(G_x, G_y, G_z);
	}

	/**
	 * Text size is 0.26 of the tile height; the box every glyph is later fitted into is the bounds
	 * of the first character of edit_enter plus mPadding on each side.
	 */
	private void initParams(float bgHeight) {
		// 初始化画笔相关的维度信息
		mCamera = new Camera();
		mMatrix = new Matrix();
		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setColor(mContext.getResources().getColor(R.color.color_words_gray));
		// 设置绘制文字的大小
		mTextPaint.setTextSize(R_h * bgHeight);
		// 获取字体边框，进而确定字体的宽度高度信息
		String strWord = mContext.getString(R.string.edit_enter);
		Rect rect = new Rect();
		// 获取边界
		mTextPaint.getTextBounds(strWord, 0, 1, rect);
		// 字体的宽度/高度
		mWordWidth = rect.width() + mPadding * 2;
		mWordHeight = rect.height() + mPadding * 2;
		// 中心线
		mCenterX = mWordWidth >> 1;
		mCenterY = mWordHeight >> 1;
		// 获取字母的边界
		strWord = mContext.getString(R.string.edit_signal_e);
		mTextPaint.getTextBounds(strWord, 1, 2, rect);
		mTextPaint.getTextBounds(strWord, 4, 5, rect);
	}

	private void makeMatrix(int x, int y, int z) {
		mCamera.save();
		// 需要旋转的角度
		mCamera.rotateX(x);
		mCamera.rotateY(y);
		mCamera.rotateZ(z);
		mCamera.translate(0.0f, 0.0f, -mCenterX);
		mCamera.getMatrix(mMatrix);
		mCamera.restore();

		// Shifting the centre to the origin before the camera matrix and back after makes the
		// rotation turn about the box centre rather than its corner.
		mMatrix.preTranslate(-mCenterX, -mCenterY);
		mMatrix.postTranslate(mCenterX, mCenterY);

		mCamera.save();
	}

	/**
	 * Measures only the first character of str, so str must be non-empty, which createRoateGrid
	 * checks before calling.
	 */
	public Bitmap DrawWord(String str) {
		Rect rect = new Rect();
		mTextPaint.getTextBounds(str, 0, 1, rect);
		float xl = rect.width();
		float yl = rect.height();
		// 居中显示文字
		float roundX = 0;
		float roundY = mPadding;
		// if （宽度适合）：-》计算中心点
		if (xl > mWordWidth) {
			// 字体控制
			roundX = 0;
		} else if (mWordWidth > xl * 5) {
			// 控制大小，左右格子控制
			roundX = mWordWidth - xl * 5;
		} else {
			// With box width 30, a 20-wide glyph starts at (30-20)/2 = 5; a 4-wide glyph takes the
			// branch above (30 > 20) and starts at 30-20 = 10.
			roundX = (mWordWidth - xl) / 2;
		}

		if (roundX < 0) {
			roundX = 0;
		}
		// roundY stays at mPadding unless the glyph is taller than the box minus padding; then it
		// becomes box height minus glyph height, or 0 when the glyph exceeds the box.
		if (yl > mWordHeight - mPadding) {
			// if（高度适合）：-》计算中心点
			if (yl > mWordHeight) {
				roundY = 0;
			} else {
				roundY = mWordHeight - yl;
			}
		}

		// 第一步：新建画布添加文字
		Bitmap bitmap = Bitmap.createBitmap(mWordWidth + mPadding * 4, mWordHeight + mPadding * 4,
				Bitmap.Config.ARGB_8888);
		Canvas can = new Canvas(bitmap);
		// 画布起始点在左下
		can.drawText(str, roundX, mWordHeight - roundY - mPadding * 2, mTextPaint);

		can.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		can.restore();

		// The crop starting at 2*mPadding with size box+mPadding stays inside the canvas; with a
		// matrix, the returned bitmap is sized to the rotated, filtered bounds.
		return Bitmap.createBitmap(bitmap, mPadding * 2, mPadding * 2, mWordWidth + mPadding, mWordHeight + mPadding,
				mMatrix, true);
	}

	public Bitmap createRoateGrid(String word) {
		Bitmap bmp = null;
		if (!TextUtils.isEmpty(word)) {
			Bitmap bgBtm = getRandomBg();
			if (bgBtm != null) {
				float bw = bgBtm.getWidth();
				float bh = bgBtm.getHeight();
				Bitmap temBm = DrawWord(word);
				// 复制随机背景图片，并在其上绘制旋转后的文字
				bmp = bgBtm.copy(Bitmap.Config.ARGB_8888, true);
				Canvas can = new Canvas(bmp);
				// With tile width 100, box width 30, mPadding 2 and density 2, the left edge is
				// (100-(30-16))/4 = 21.5.
				can.drawBitmap(temBm, (bw - (mWordWidth - mPadding * 4 * mDensity)) / 4,
						(bh - (mWordHeight - mPadding * mDensity)) / 15, new Paint());
				// save和restore顺序一致，save了N个，就应该restore（）N个
				can.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
				can.restore();
			}
		}
		return bmp;
	}

	private Bitmap getRandomBg() {
		int randomBg = getRandomNum();
		Bitmap btm;
		// Indexes 0 to 8 cover five images: 0 and 5 give bg_xiaoren_0, while 1-4 and 6-8 give
		// bg_xiaoren_1 to 4.
		switch (randomBg) {
		case 1:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_1);
			break;
		case 2:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_2);
			break;
		case 3:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_3);
			break;
		case 4:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_4);
			break;
		case 5:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_0);
			break;
		case 6:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_1);
			break;
		case 7:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_2);
			break;
		case 8:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_3);
			break;
		case 9:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_4);
			break;
		default:
			btm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.bg_xiaoren_0);
			break;
		}
		return btm;
	}

	private int getRandomNum() {
		Random random = new Random();
		int n = random.nextInt(mBgCount);
		// A repeat of the last index steps to the next one, 8 wrapping to 0; mLastBg starts at -1,
		// so the first draw is kept. Indexes 0 and 5 share an image, so the same picture can still
		// appear twice in a row.
		if (mLastBg >= 0 && mLastBg == n) {
			n = (n + 1) % mBgCount;
		}
		mLastBg = n;
		return n;
	}
}
