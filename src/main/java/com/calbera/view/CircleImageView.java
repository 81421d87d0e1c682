/*
 * Draws an ImageView's content and then, unless the shape type read from XML is 0, clears an oval
 * area to transparency. The oval comes from setOvalRect, which must be called before measuring or
 * drawing whenever the type is nonzero. Type 1 also sizes the view to that oval's width and
 * height; other types measure as an ImageView normally does.
 */
package com.calbera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ar.util.ResUtil;

public class CircleImageView extends ImageView {

    private static final String TAG = "CircleImageView";

    private Paint paint;
    /**
     * Starts at -1 and is replaced by the styled value when init obtains the attribute array,
     * which defaults to 0. A value of 0 skips clearing, and 1 also drives measurement from
     * ovalRect.
     */
    private int shapeType = -1;
    private float radius = 0;

    private RectF ovalRect;

    public CircleImageView(Context context) {
        super(context);
        init(context, null, -1);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }


    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                new int[]{ResUtil.getAttrId(getContext(), "radius"), ResUtil.getAttrId(getContext(), "type")});
        if (ta != null) {
            // A missing radius comes back as the -1 sentinel and is turned into 90.
            radius = ta.getFloat(ResUtil.getStyleableId(getContext(), "RoundImageView_radius"), -1);
            if (radius == -1)
                radius = 90f;
            shapeType = ta.getInt(ResUtil.getStyleableId(getContext(), "RoundImageView_type"), 0);
            ta.recycle();
        }
        paint = new Paint();
        paint.setAntiAlias(false);
        // CLEAR makes every pixel the oval covers transparent instead of painting a colour, so
        // drawing it after super.onDraw cuts a hole in the image.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() / 2;
        int height = getHeight() / 2;
        if (shapeType != 0){
            canvas.drawOval(ovalRect, paint);
        }
    }

    public void setOvalRect(Rect rect) {
        ovalRect = new RectF(rect);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (shapeType == 1) {
            // The casts truncate fractions, so an oval of 120.7 by 80.2 measures as 120 by 80.
            setMeasuredDimension((int) ovalRect.width(), (int) ovalRect.height());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
