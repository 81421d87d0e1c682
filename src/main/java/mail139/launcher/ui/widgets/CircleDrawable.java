/*
 * Fills a circle of fixed diameter in the paint colour, with anti-aliasing, and reports that
 * diameter as both intrinsic width and height so layouts size it as a square.
 */
package mail139.launcher.ui.widgets;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

public class CircleDrawable extends Drawable {

	private Paint paint;
	private int color;
	private int diameter;

	public CircleDrawable(int color, int diameter) {
		this.color = color;
		this.paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(this.color);
		this.diameter = diameter;
	}

	@Override
	public void draw(Canvas canvas) {
		int width = this.diameter;
		// Draws from the canvas origin and ignores getBounds(); integer division means a diameter
		// of 9 gives centre 4,4 and radius 4.
		canvas.drawCircle(width/2, width/2, width/2, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return this.diameter;
	}

	@Override
	public int getIntrinsicHeight() {
		return this.diameter;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
