/*
 * Draws its image as a circle. On each draw it copies the drawable's bitmap, crops a square from
 * it, and masks that square to a circle whose diameter equals the view's shorter side. The result
 * is drawn at the top-left corner in place of the normal image drawing.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * 将图片绘制为圆形的ImageView
 */

public class RoundImageView extends AppCompatImageView {
	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}

		if (getWidth() == 0 || getHeight() == 0) { return; }
		// Assumes a BitmapDrawable; any other drawable type makes this cast throw.
		Bitmap b =  ((BitmapDrawable)drawable).getBitmap();
		if (null == b||b.isRecycled()) {
			return;
		}

		// A new mutable copy is made on every draw.
		Bitmap bitmap = b.copy(Bitmap.Config.ARGB_8888, true);
		int w = getWidth();
		int size = Math.min(w, getHeight());

		Bitmap circleBitmap = toCircle(bitmap, size);
		canvas.drawBitmap(circleBitmap, 0, 0, null);
	}

	/**
	 * 将源图变为一个圆形图
	 *
	 * @param source 原始源图
	 * @param min 最短比较边
	 *
	 * @return Bitmap 新的圆形图
	 */
	public static Bitmap toCircle(Bitmap source, int min) {

		Bitmap output = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		int color = Color.parseColor("#BAB399");
		final Paint paint = new Paint();

		final Rect rect;
		// Portrait sources keep their top square and others keep a centred square; for example,
		// 400x300 gives x = 50 and the rect 50,0 to 350,300.
		if (source.getWidth() < source.getHeight()) {
			rect = new Rect(0, 0, source.getWidth(), source.getWidth());
		} else {
			int x = (source.getWidth() - source.getHeight())/2;
			rect = new Rect(x, 0, source.getHeight() + x, source.getHeight());
		}

		final RectF rectF = new RectF(0, 0, min, min);


		paint.setAntiAlias(true);//设置画笔无锯齿
		paint.setFilterBitmap(true);//设置画笔位图过滤
		paint.setDither(true);//设置画笔防抖动

		canvas.drawARGB(0, 0, 0, 0); //填充整个Canvas
		paint.setColor(color);//设置画笔颜色
		//canvas将会绘制一个最大内切圆，相切于整个画布
		canvas.drawCircle(min/ 2, min / 2, min / 2, paint);
		// SRC_IN keeps the bitmap only where the circle was drawn, so the paint colour never shows
		// and the corners stay transparent after drawARGB.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));//设置图像重叠时的处理方式
		canvas.drawBitmap(source, rect, rectF, paint);//在圆形区域内绘制源图
		return output;
	}
}
