/*
 * Drawable that paints a bitmap through a clamped shader inside a circle whose diameter is the
 * bitmap's shorter side. It reports that side as its square intrinsic size.
 */
package cn.belnefen.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 圆形头像: 以位图短边为直径, 画出位图左上角的圆形部分
 */
public class CircleImageDrawable extends Drawable {
	private Paint mPaint;
	private int mWidth;

	public CircleImageDrawable(Bitmap bitmap) {
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		mWidth = Math.min(bitmap.getWidth(), bitmap.getHeight());
	}

	@Override
	public void draw(Canvas canvas) {
		// The circle is placed at the canvas origin: a 100 x 60 bitmap gives diameter 60, centre
		// (30, 30) and radius 30, covering its top-left 60 x 60 square.
		canvas.drawCircle(mWidth / 2f, mWidth / 2f, mWidth / 2f, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mWidth;
	}

	@Override
	public int getIntrinsicHeight() {
		return mWidth;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Translucent, since the corners outside the circle stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
