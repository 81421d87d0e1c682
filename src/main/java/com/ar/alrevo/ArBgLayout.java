/*
 * Custom RelativeLayout that holds the geometry of a scan circle. It loads the circle's inner
 * radius from a dimension resource looked up by name. Callers fill in the circle's top-left
 * offsets, and getCircleCenter turns the offsets and radius into a center point. The view also
 * frees its optional bitmap when it leaves the window.
 */
package com.ar.alrevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.ar.util.ResUtil;

public class ArBgLayout extends RelativeLayout {

    private Paint circlePaint;
    public int innerRadius;

    private Paint ringPaint;
    private int offsetY;
    private Bitmap bitmap;

    /**
     * Top-left corner of the circle as {x, y}. It is never set here, so callers must assign it
     * before getCircleCenter is used.
     */
    public int[] circleOffsets;

    private Paint highlightPaint;
    private DisplayMetrics displayMetrics;
    private boolean scanning;

    public ArBgLayout(Context context) {
        super(context);
        initView(null);
    }

    public ArBgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public ArBgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    private void initView(AttributeSet attrs) {

        scanning = false;

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.YELLOW);
        highlightPaint.setStyle(Paint.Style.FILL);

        // Pixel radius read through ResUtil from a dimension named by string, rounded to whole
        // pixels by getDimensionPixelOffset.
        innerRadius = getResources().getDimensionPixelOffset(ResUtil.getDimenId(getContext(), "ar_scan_circle_inner_radius"));

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scanning) {
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling on detach frees the pixel memory, and clearing the field keeps a later detach
        // from recycling the same bitmap again.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public Point getCircleCenter() {
        // Example: offsets {100, 300}, innerRadius 50 and offsetY 20 give the center (150, 330).
        int centerX = circleOffsets[0] + innerRadius;
        int centerY = circleOffsets[1] + innerRadius - offsetY;
        return new Point(centerX, centerY);
    }

}
