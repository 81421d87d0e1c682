/*
 * Draws a pointy-top hexagonal scan frame: the view paints a background, punches the hexagon out
 * of it so whatever lies beneath shows through, strokes the outline, and then animates either a
 * fading dotted arc running round an outer track or a set of spawned trails plus blinking dots.
 * onMeasure derives the six vertices and an outward-offset track from the view size, onLayout
 * places the dots from those vertices, and onDraw reads the same coordinates, so measurement must
 * come before layout and drawing. start posts a self-repeating message to a main-looper Handler
 * whose loops advance the angle, spawn trails, update dots and invalidate; stop clears every
 * pending message and resets the angle. Trails live in a set that the trail listener prunes under
 * a lock when each trail ends.
 */
package com.calbera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 1.Draw a hexagonal box as scan border 2.Draw a rotating arcuate
 * line at the border for scanning 3.As scan mode draw several blurry dots
 */
public class ScanView extends View {
    static final int DOT_OFFSET = 20;
    public static final int MODE_TRACK = 1;
    public static final int MODE_DOTS = 2;
    /**
     * Shares the value 2 with MODE_DOTS, so start(MODE_DOTS) posts a message that the handler
     * reads as MSG_SPAWN, which starts the trail loop.
     */
    static final int MSG_SPAWN = 2;
    /**
     * Milliseconds between trail spawns in the MSG_SPAWN loop.
     */
    static final int SPAWN_INTERVAL = 400;
    /**
     * Distance in pixels between each hexagon edge and the parallel edge of the outer track;
     * onMeasure turns it into how far each vertex moves.
     */
    static final int TRACK_OFFSET = 20;
    static final int TRACK_STROKE_WIDTH = 5;
    /**
     * Used both as the corner rounding of the hexagon outline and as its stroke width.
     */
    static final int CORNER_RADIUS = 8;
    /**
     * Degrees added to angle on each 20 ms MODE_TRACK tick, so a full turn of 360 takes 72 ticks,
     * about 1.44 s plus scheduling delay.
     */
    static final int ANGLE_STEP = 5;
    /**
     * The arc drawn by drawTrack is SWEEP_RATIO / 6 of the track, so 1.5 / 6 gives a quarter of
     * its length.
     */
    static final float SWEEP_RATIO = 1.5f;
    /**
     * Milliseconds between dot updates in the MSG_BLINK loop.
     */
    static final int BLINK_INTERVAL = 50;
    static final int COLOR_NONE = -1;
    /**
     * -1 as an ARGB int is opaque white; the outline and dots start with it and return to it in
     * unhighlight.
     */
    static final int COLOR_DEFAULT = -1;
    protected final static int MSG_BLINK = 3;
    protected final static int MSG_REDRAW = 4;
    private Paint strokePaint;
    private Paint bgPaint;
    private Paint clearPaint;
    private Paint glowPaint;
    private Paint trackPaint;
    private int strokeColor = COLOR_DEFAULT;
    private int bgColor = 0x0a3d3d3d;
    private int dotColor = COLOR_DEFAULT;
    /**
     * Hexagon vertexes
     */
    PointF[] polygonPoints = new PointF[6];
    /**
     * Center of the view and half its smaller side; radius is handed to each trail, while the
     * hexagon itself uses the padded radius computed in onMeasure.
     */
    float centerX, centerY, radius;
    /**
     * Vertex coordinates, clockwise from the top, written in onMeasure and read by onDraw,
     * initDots and getPolygonRect through polygonPoints.
     */
    float topX, topY, upperRightX, upperRightY, lowerRightX, lowerRightY, bottomX, bottomY,
            lowerLeftX, lowerLeftY, upperLeftX, upperLeftY;
    /**
     * Drives the track rotation, trail spawning, dot blinking and redraws
     */
    Handler handler = new ScanHandler(Looper.getMainLooper());
    private Path polygonPath;
    private CornerPathEffect polygonCorner;
    private Path trackPath;
    private CornerPathEffect trackCorner;
    /**
     * Cached measure of the track path; onMeasure sets it to null so the next draw rebuilds it for
     * the new size.
     */
    private PathMeasure trackMeasure;
    // MODE_TRACK draws a rotating track around the hexagon, MODE_DOTS draws
    // trails and blinking dots; the hexagon stroke is drawn in both modes
    int mode = MODE_TRACK;
    /**
     * True between start and stop; each handler loop except MSG_REDRAW reschedules itself only
     * while this is set.
     */
    boolean running = false;
    /**
     * Track vertices in the same order as polygonPoints, each pushed outward so every track edge
     * lies TRACK_OFFSET outside the matching hexagon edge.
     */
    PointF[] trackPoints = new PointF[6];
    /**
     * Rotation of the track arc in degrees; it keeps growing while running and drawTrack reduces
     * it modulo 360.
     */
    float angle = 0;
    /**
     * Bounding box of the track points plus a margin, used for partial invalidation on each track
     * tick; null until the first measure.
     */
    private Rect invalidRect;
    private OnTopChangeListener listener;
    /**
     * When non-null, replaces bgColor as what is painted before the hexagon is cut out.
     */
    Drawable background;
    /**
     * Insertion-ordered, so trails are drawn oldest first; adds and removes both go through
     * trailLock.
     */
    Set<TrailEffect> trails = new LinkedHashSet<TrailEffect>();
    Object trailLock = new Object();
    TrailEffect.TrailListener trailListener = new TrailEffect.TrailListener() {
        @Override
        public void onEnd(TrailEffect effect) {
            // Removal happens under the same lock as the add in MSG_SPAWN; the trail is then
            // stopped and handed back to the TrailEffect pool.
            synchronized (trailLock) {
                trails.remove(effect);
            }
            effect.stop();
            effect.recycle();

        }

        @Override
        public void onFrame(TrailEffect effect) {
        }

        @Override
        public void onStart(TrailEffect effect) {
        }
    };
    /**
     * Blinking dots for MODE_DOTS, rebuilt by initDots on each layout.
     */
    Set<ParticleEffect> dots = new HashSet<ParticleEffect>();

    public ScanView(Context context) {
        this(context, null);
    }

    public ScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    // Used only from Android 5.0 (API lvl:21)!!!
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScanView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Only prepares the TrailEffect pool that MSG_SPAWN later obtains trails from; the attribute
     * and style arguments are not read.
     */
    private void init(Context context, AttributeSet attr, int defaultDef,
            int defaultRes) {
        /**
         * statically initialized
         */
        TrailEffect.initPool();

    }

    /**
     * Places seventeen ParticleEffect dots around the outside of the hexagon, each at a fixed
     * pixel offset or a fraction of an edge measured from the vertex fields, so it relies on
     * onMeasure having run. Old dots are cleared first and every new dot takes the current
     * dotColor. Example for a 400x400 view with no padding: upperLeftX is about 26.8, topY 0 and
     * upperLeftY 100, so dot 1 sits at (46.8, 50).
     */
    private void initDots() {
        // detect actual hex point
        ParticleEffect demoDot = null;
        PointF dotPoint = null;
        dots.clear();
        // left top area
        // 1
        dotPoint = new PointF();
        dotPoint.x = upperLeftX + 20;
        dotPoint.y = topY + (upperLeftY - topY) / 2;
        demoDot = new ParticleEffect(dotPoint, dotColor, 0);
        dots.add(demoDot);
        // 2
        dotPoint = new PointF();
        dotPoint.x = upperLeftX + (topX - upperLeftX) / 3;
        dotPoint.y = topY + (upperLeftY - topY) / 4;
        demoDot = new ParticleEffect(dotPoint, dotColor, 1);
        dots.add(demoDot);
        // Dots 3 and 4 are placed relative to this one, so the order of these blocks matters.
        PointF leftSecond = dotPoint;
        // 3 left of 2, on the top vertex height
        dotPoint = new PointF();
        dotPoint.x = leftSecond.x - 20;
        dotPoint.y = topY;
        demoDot = new ParticleEffect(dotPoint, dotColor, 1);
        dots.add(demoDot);
        PointF leftThird = dotPoint;
        // 4 above 3
        dotPoint = new PointF();
        dotPoint.x = upperLeftX + (topX - upperLeftX) / 2;
        dotPoint.y = leftThird.y - 50;
        demoDot = new ParticleEffect(dotPoint, dotColor, 2);
        dots.add(demoDot);

        // right top area
        // 1
        dotPoint = new PointF();
        dotPoint.x = topX + (upperRightX - topX) / 2;
        dotPoint.y = topY - 50;
        demoDot = new ParticleEffect(dotPoint, dotColor, 0);
        dots.add(demoDot);
        PointF rightFirst = dotPoint;
        // 2
        dotPoint = new PointF();
        // Two thirds along the top-right edge in x, level with the top vertex; in the 400x400 case
        // x is 200 + 173.2 * 2 / 3, about 315.5.
        dotPoint.x = topX + (upperRightX - topX) * 2 / 3;
        dotPoint.y = topY;
        demoDot = new ParticleEffect(dotPoint, dotColor, 0);
        dots.add(demoDot);
        PointF rightSecond = dotPoint;
        // 3 right of 2, above 1
        dotPoint = new PointF();
        dotPoint.x = rightSecond.x + 20;
        dotPoint.y = rightFirst.y - 10;
        demoDot = new ParticleEffect(dotPoint, dotColor, 1);
        dots.add(demoDot);
        // 4 right of 2
        dotPoint = new PointF();
        dotPoint.x = rightSecond.x + 5;
        dotPoint.y = topY + (upperRightY - topY) / 3;
        demoDot = new ParticleEffect(dotPoint, dotColor, 2);
        dots.add(demoDot);
        PointF rightFourth = dotPoint;
        // 5 right of 4
        dotPoint = new PointF();
        dotPoint.x = upperRightX + 50;
        dotPoint.y = rightFourth.y - 5;
        demoDot = new ParticleEffect(dotPoint, dotColor, 1);
        dots.add(demoDot);
        // 6
        dotPoint = new PointF();
        dotPoint.x = upperRightX + 40;
        dotPoint.y = topY + (upperRightY - topY) * 2 / 3;
        demoDot = new ParticleEffect(dotPoint, dotColor, 1);
        dots.add(demoDot);
        // right bottom area
        // 7
        dotPoint = new PointF();
        dotPoint.x = bottomX + (lowerRightX - bottomX) * 2 / 3;
        // Two thirds of the way from the bottom vertex toward the lower-right one, then pushed 60
        // px further down.
        dotPoint.y = lowerRightY + (bottomY - lowerRightY) * 2 / 3 + 60;
        demoDot = new ParticleEffect(dotPoint, dotColor, 2);
        dots.add(demoDot);
        // 8
        dotPoint = new PointF();
        dotPoint.x = bottomX + (lowerRightX - bottomX) * 4 / 5;
        dotPoint.y = lowerRightY + (bottomY - lowerRightY) * 4 / 5;
        demoDot = new ParticleEffect(dotPoint, dotColor, 1);
        dots.add(demoDot);
        // 9
        dotPoint = new PointF();
        dotPoint.x = bottomX + (lowerRightX - bottomX) / 3;
        dotPoint.y = (bottomY + 50);
        demoDot = new ParticleEffect(dotPoint, dotColor, 0);
        dots.add(demoDot);
        // left bottom area
        // 10
        dotPoint = new PointF();
        dotPoint.x = lowerLeftX + (bottomX - lowerLeftX) * 4 / 7;
        dotPoint.y = (bottomY + 15);
        demoDot = new ParticleEffect(dotPoint, dotColor, 2);
        dots.add(demoDot);
        // 11
        dotPoint = new PointF();
        dotPoint.x = lowerLeftX + (bottomX - lowerLeftX) * 3 / 7;
        dotPoint.y = bottomY;
        demoDot = new ParticleEffect(dotPoint, dotColor, 1);
        dots.add(demoDot);
        // 12
        dotPoint = new PointF();
        dotPoint.x = lowerLeftX + (bottomX - lowerLeftX) / 3;
        dotPoint.y = bottomY + 20;
        demoDot = new ParticleEffect(dotPoint, dotColor, 0);
        dots.add(demoDot);
        // 13
        dotPoint = new PointF();
        dotPoint.x = lowerLeftX + (bottomX - lowerLeftX) / 7;
        dotPoint.y = lowerLeftY + (bottomY - lowerLeftY) / 2;
        demoDot = new ParticleEffect(dotPoint, dotColor, 2);
        dots.add(demoDot);

    }

    /**
     * Only shows while no background drawable is set.
     */
    public void setBgcolor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Derives all geometry from the measured size: center, vertices, outward track vertices
        // and the invalidation box, then reports the box's top to the listener. After the first
        // pass the point arrays are updated in place, so PointF objects returned by the getters
        // stay current.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        centerX =    (getMeasuredWidth() - 0) * 1.0f / 2;
        centerY =     (getMeasuredHeight() - 0) * 1.0f / 2;

        // the smaller side decides the hexagon size
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Circumradius is half the smaller side minus the left and right padding in both branches;
        // a 400x300 view without padding gives 150.
        float hexRadius = height > width ? width * 1.0f / 2
                - getPaddingLeft() - getPaddingRight() : (height * 1.0f / 2
                - getPaddingLeft() - getPaddingRight());

        // Unpadded half of the smaller side.
        radius = height > width ? width * 1.0f / 2 : height * 1.0f / 2;

        // clockwise calculate vertex of a hex with center coordinates and hex
        // radius.
        topX = centerX;
        topY = centerY - hexRadius;
        // Pointy-top regular hexagon: side vertices sit r*cos(30°) left and right of center and
        // r/2 below the top or above the bottom; for r = 200 that is ±173.2 in x and 100 in y.
        upperRightX = topX + (float) (hexRadius * Math.cos(Math.PI / 6));
        upperRightY = topY + hexRadius * 1.0f / 2;
        lowerRightX = upperRightX;
        lowerRightY = upperRightY + hexRadius;
        bottomX = centerX;
        bottomY = centerY + hexRadius;
        lowerLeftX = bottomX - (float) (hexRadius * Math.cos(Math.PI / 6));
        lowerLeftY = bottomY - hexRadius * 1.0f / 2;
        upperLeftX = lowerLeftX;
        upperLeftY = lowerLeftY - hexRadius;
        // the track measure is rebuilt from the new vertices on the next draw
        trackMeasure = null;

        // Created on the first measure and mutated on later ones.
        if (polygonPoints[0] == null) {
            polygonPoints[0] = new PointF(topX, topY);
        } else {
            polygonPoints[0].set(topX, topY);
        }

        if (polygonPoints[1] == null) {
            polygonPoints[1] = new PointF(upperRightX, upperRightY);
        } else {
            polygonPoints[1].set(upperRightX, upperRightY);
        }

        if (polygonPoints[2] == null) {
            polygonPoints[2] = new PointF(lowerRightX, lowerRightY);
        } else {
            polygonPoints[2].set(lowerRightX, lowerRightY);
        }

        if (polygonPoints[3] == null) {
            polygonPoints[3] = new PointF(bottomX, bottomY);
        } else {
            polygonPoints[3].set(bottomX, bottomY);
        }

        if (polygonPoints[4] == null) {
            polygonPoints[4] = new PointF(lowerLeftX, lowerLeftY);
        } else {
            polygonPoints[4].set(lowerLeftX, lowerLeftY);
        }

        if (polygonPoints[5] == null) {
            polygonPoints[5] = new PointF(upperLeftX, upperLeftY);
        } else {
            polygonPoints[5].set(upperLeftX, upperLeftY);
        }


        // Moving every edge out by TRACK_OFFSET along its normal moves each vertex along its
        // radius by TRACK_OFFSET / cos(30°), about 23.1 px: straight up for the top vertex, and
        // for side vertices 20 px sideways plus 20*tan(30°), about 11.5 px, vertically.
        if (trackPoints[0] == null) {
            trackPoints[0] = new PointF(topX, topY - (float) (TRACK_OFFSET / Math.cos(Math.PI / 6)));
        } else {
            trackPoints[0].set(topX, topY - (float) (TRACK_OFFSET / Math.cos(Math.PI / 6)));
        }
        if (trackPoints[1] == null) {
            trackPoints[1] = new PointF(
                    upperRightX + TRACK_OFFSET,
                    upperRightY - (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        } else {
            trackPoints[1].set(upperRightX + TRACK_OFFSET,
                    upperRightY - (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        }
        if (trackPoints[2] == null) {
            trackPoints[2] = new PointF(
                    lowerRightX + TRACK_OFFSET,
                    lowerRightY + (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        } else {
            trackPoints[2].set(lowerRightX + TRACK_OFFSET,
                    lowerRightY + (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        }
        if (trackPoints[3] == null) {
            trackPoints[3] = new PointF(bottomX, bottomY + (float) (TRACK_OFFSET / Math.cos(Math.PI / 6)));
        } else {
            trackPoints[3].set(bottomX, bottomY + (float) (TRACK_OFFSET / Math.cos(Math.PI / 6)));
        }
        if (trackPoints[4] == null) {
            trackPoints[4] = new PointF(lowerLeftX
                    - TRACK_OFFSET,
                    lowerLeftY + (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        } else {
            trackPoints[4].set(lowerLeftX
                    - TRACK_OFFSET,
                    lowerLeftY + (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        }
        if (trackPoints[5] == null) {
            trackPoints[5] = new PointF(upperLeftX
                    - TRACK_OFFSET,
                    upperLeftY - (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        } else {
            trackPoints[5].set(upperLeftX
                    - TRACK_OFFSET,
                    upperLeftY - (float) (Math.tan(Math.PI / 6) * TRACK_OFFSET));
        }

        // The index expression is 20/100*(20/100)+5 in integer math, which is 0+5 = 5, the
        // upper-left track point. The box spans the track points with a 4 px margin; in the
        // 400x400 case it is about (2, -27, 397, 427), so its top can be negative.
        invalidRect = new Rect((int) (trackPoints[TRACK_OFFSET / 100
                * (TRACK_OFFSET / 100) + 5].x - 4),
                (int) (trackPoints[0].y - 4),
                (int) (trackPoints[1].x + 4),
                (int) (trackPoints[3].y + 4));
        // Called on every measure pass, not only when the value changes.
        if (listener != null) {
            listener.onTopChanged(invalidRect.top);
        }

    }

    /**
     * Rebuilds the dots after each layout, once onMeasure has set the vertices they are placed
     * from.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        initDots();
    }

    /**
     * Draws in three stages: background with the hexagon punched out, the hexagon outline, then
     * either the track arc or the trails and dots depending on mode.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // draw into an offscreen layer so the hexagon can be cut out of the background
        int count = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                        | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

        if (bgPaint == null) {
            bgPaint = new Paint();
            bgPaint.setStyle(Paint.Style.FILL);
            bgPaint.setAntiAlias(true);
        }

        // draw background
        if (background != null) {
            // Colour and bitmap drawables are painted over the full view; any other drawable draws
            // with its own bounds.
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                bgPaint.setColor(color);
                canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
            } else if (background instanceof BitmapDrawable) {
                canvas.drawBitmap(((BitmapDrawable) background).getBitmap(),
                        null, new Rect(0, 0, getWidth(), getHeight()), bgPaint);
            } else {
                background.draw(canvas);
            }

        } else {
            bgPaint.setColor(bgColor);
            canvas.drawRect(0, 0, getWidth(), getHeight(), bgPaint);
        }


        if (polygonCorner == null) {
            polygonCorner = new CornerPathEffect(CORNER_RADIUS);
        }

        if (polygonPath == null) {
            polygonPath = new Path();
        } else {
            polygonPath.reset();
        }

        // Rebuilt every frame from the vertex fields, so a new measure takes effect on the next
        // draw.
        polygonPath.moveTo(topX, topY);
        polygonPath.lineTo(upperRightX, upperRightY);
        polygonPath.lineTo(lowerRightX, lowerRightY);
        polygonPath.lineTo(bottomX, bottomY);
        polygonPath.lineTo(lowerLeftX, lowerLeftY);
        polygonPath.lineTo(upperLeftX, upperLeftY);
        polygonPath.close();

        // cut the hexagon out of the background
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setColor(Color.WHITE);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setAntiAlias(true);
            // DST_OUT erases the layer wherever the path is filled, whatever the paint colour,
            // leaving a transparent hexagon.
            clearPaint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.DST_OUT));
        }

        canvas.drawPath(polygonPath, clearPaint);

        // 2 perfect clip inner from background
        canvas.restoreToCount(count);

        // The outline is drawn after the layer is restored so the hole does not erase it.
        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setXfermode(null);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(CORNER_RADIUS);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setPathEffect(polygonCorner);
        }
        // Reapplied each frame so colour changes from highlight and unhighlight show up.
        strokePaint.setColor(strokeColor);
        canvas.drawPath(polygonPath, strokePaint);


        if (mode == MODE_TRACK) {
            if (trackCorner == null) {
                trackCorner = new CornerPathEffect(TRACK_STROKE_WIDTH);
            }
            if (trackPath == null) {
                trackPath = new Path();
            } else {
                trackPath.reset();
            }
            trackPath.moveTo(trackPoints[0].x, trackPoints[0].y);
            trackPath.lineTo(trackPoints[1].x, trackPoints[1].y);
            trackPath.lineTo(trackPoints[2].x, trackPoints[2].y);
            trackPath.lineTo(trackPoints[3].x, trackPoints[3].y);
            trackPath.lineTo(trackPoints[4].x, trackPoints[4].y);
            trackPath.lineTo(trackPoints[5].x, trackPoints[5].y);
            trackPath.close();

            // Keeps the cached measure unless it is null, as after onMeasure, or its length is 50
            // or less.
            if (trackMeasure != null
                    && trackMeasure.getLength() > 50) {
            } else {
                trackMeasure = new PathMeasure(trackPath, true);
            }

            // draw track
            drawTrack(canvas, null);

        }

        // Trails are drawn before the dots, so dots paint over them.
        if (mode == MODE_DOTS) {
            Iterator iterator = trails.iterator();
            TrailEffect trail = null;
            while (iterator.hasNext()) {
                trail = (TrailEffect) iterator.next();
                trail.draw(canvas);
            }
            Iterator dotsIte = dots.iterator();
            ParticleEffect dot = null;
            while (dotsIte.hasNext()) {
                dot = (ParticleEffect) dotsIte.next();
                dot.draw(canvas);
            }

        }

    }

    /**
     * Draws the rotating track along the hexagon outline as a dotted arc whose
     * alpha fades in from tail to head. The arc length is set by SWEEP_RATIO.
     *
     * @param canvas canvas for draw
     * @param paint  paint for draw
     */
    private void drawTrack(Canvas canvas, Paint paint) {
        if (trackPaint == null) {
            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setColor(Color.WHITE);
            trackPaint.setStrokeWidth(TRACK_STROKE_WIDTH);
            trackPaint.setPathEffect(trackCorner);

        }

        // With arcLength and startLength both L/4, the arc head sits angle/360 of L ahead of L/4;
        // for L = 1000 the arc covers 250..500 at 90° and 500..750 at 180°.
        float trackLength = (float) trackMeasure.getLength();
        float arcLength = SWEEP_RATIO * trackLength / 6;
        float startLength = SWEEP_RATIO * trackLength / 6;

        // Up to 90° the arc grows out of the fixed point L/4: its tail stays put while the head
        // advances and the tail alpha falls. L = 1000 and angle 45 give gradientEndL 125, an arc
        // from 250 to 375 and a tail alpha of 127. At 90° this matches the other branch, which
        // takes over at 95°.
        if (angle >= 0 && angle <= 90) {
            float angleN = (float) Math.tan(Math.PI* angle /180);
            float b = centerY - angleN * centerX;

            float gradientEndL = (angle * trackLength * 1.0f / 360);
            float drawLength = startLength + gradientEndL;
            Path path = new Path();
            path.reset();
            path.lineTo(0, 0);

            if (drawLength < trackLength) {
                drawArc(startLength, drawLength, trackMeasure,
                        (int) (255 * (arcLength - gradientEndL) * 1.0f / arcLength),
                        255, trackPaint, canvas);
            } else {
                // the arc wraps past the end of the path
                int alpha = (int) (255 * ((trackLength - startLength) * 1.0f / gradientEndL));
                drawArc(startLength, trackLength, trackMeasure, 0, alpha,
                        trackPaint, canvas);
                drawArc(0, gradientEndL, trackMeasure, alpha, 255, trackPaint,
                        canvas);
            }

        } else {
            // Past 90° the head is angle360/360 of L plus L/4 and the tail a quarter length behind
            // it, at angle360/360 of L; the cases below split the arc where it crosses the path's
            // start point. Java's % keeps the sign, so a negative angle from setAngle gives a
            // negative tail.
            float angle360 = angle % 360;
            float angleS = (angle360 * trackLength) / 360
                    + SWEEP_RATIO * trackLength / 6;
            float gradientEndL = angleS - arcLength;

            Path tmp = new Path();
            tmp.reset();
            tmp.lineTo(0, 0);
            // Tail before the start point: the faded part is drawn at the end of the path and the
            // bright part from 0 up to the head.
            if (gradientEndL < 0) {
                int alpha = (int) (255 * ((arcLength - angleS) * 1.0f / arcLength));
                drawArc(trackLength - (arcLength - angleS), trackLength,
                        trackMeasure, 0, alpha, trackPaint, canvas);
                drawArc(0, angleS, trackMeasure, alpha, 255, trackPaint,
                        canvas);
            } else if (gradientEndL < trackLength && angleS > trackLength) {
                int alpha = (int) (255 * ((trackLength - gradientEndL)
                        * 1.0f / arcLength));
                drawArc(gradientEndL, trackLength, trackMeasure, 0, alpha - 1,
                        trackPaint, canvas);
                drawArc(1, arcLength - (trackLength - gradientEndL),
                        trackMeasure, alpha, 255, trackPaint, canvas);
            } else if (gradientEndL > trackLength && angleS > trackLength) {
                drawArc(gradientEndL - trackLength, angleS - trackLength,
                        trackMeasure, 0, 255, trackPaint, canvas);
            } else {
                drawArc(gradientEndL, angleS, trackMeasure, 0, 255, trackPaint,
                        canvas);
            }

        }

    }

    /**
     * Approximates the arc with filled dots of radius 2, one per 2 px of path length: inter is
     * (end - start) / 2 truncated, and inter + 1 dots are placed at evenly spaced lengths from
     * start to end. For 250..375 that is inter 62 and 63 dots about 2.02 px apart. The paint is
     * switched to FILL and keeps the alpha of the last dot.
     */
    private void drawArc(float start, float end, PathMeasure pathMeasure,
                         int alphaStart, int alphaEnd, Paint paint, Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        int inter = (int) ((end - start) / 2);
        for (int k = 0; k <= inter; k++) {
            float[] aCoordinates = new float[2];
            float length =  k * (end - start) / inter + start;
            pathMeasure.getPosTan(length, aCoordinates, null);
            // to ensure alpha is correct
            int r = (int) ((alphaEnd - alphaStart) * k * 1.0f / inter);
            int alpha = r + alphaStart;
            paint.setAlpha(alpha);
            canvas.drawCircle(aCoordinates[0], aCoordinates[1], 2, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping removes the handler's pending messages, which would otherwise keep firing on
        // the main looper after the view is detached.
        if (running) {
            stop();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Starts the animation of the given mode, restarting it if one is already
     * running.
     *
     * @param type MODE_TRACK or MODE_DOTS
     */
    public void start(int type) {
        // restart if already running
        if (running) {
            stop();
        }
        mode = type;
        running = true;

        // The first message's what is the mode value itself: MODE_TRACK starts the rotation loop,
        // while MODE_DOTS equals MSG_SPAWN and starts trail spawning. Dots mode also starts the
        // blink loop and the full-view redraw loop; any other value only sets mode and running.
        Message msg = handler.obtainMessage();
        msg.what = type;
        handler.sendMessage(msg);
        if (msg.what == MODE_DOTS) {
            handler.sendEmptyMessage(MSG_BLINK);
            handler.sendEmptyMessage(MSG_REDRAW);
        }

    }

    /**
     * Clearing every message ends all loops, including MSG_REDRAW, which does not check running.
     * Existing trails stay in the set, and the angle restarts from 0.
     */
    public void stop() {
        running = false;
        this.angle = 0;
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the loops first, so the view redraws once with the cyan outline and dots and then
     * stays still.
     */
    public void highlight() {
        stop();
        strokeColor = Color.CYAN;
        dotColor = Color.CYAN;
        for (ParticleEffect dot : dots) {
            dot.setColor(dotColor);
        }
        invalidate();
    }

    /**
     * Restores the default colour and restarts whichever mode was last started or set.
     */
    public void unhighlight() {
        strokeColor = COLOR_DEFAULT;
        dotColor = COLOR_DEFAULT;
        for (ParticleEffect dot : dots) {
            dot.setColor(dotColor);
        }
        start(this.mode);
    }

    public int getCurrentHandle() {
        return mode;
    }

    /**
     * Changes only what onDraw draws; the message loops keep running as they were started until
     * the next start.
     */
    public void setCurrentHandle(int mode) {
        this.mode = mode;
    }

    /**
     * @return the hexagon vertexes
     */
    public PointF[] getPolygonPoints() {
        return polygonPoints;
    }

    public PointF[] getTrackPoints() {
        return trackPoints;
    }

    // return a square around the hexagon
    public RectF getPolygonRect() {
        // Square spanning the top and bottom vertices, centred between the side vertices, so its
        // side is twice the padded hexagon radius. The point entries are null until onMeasure has
        // run.
        float height = (polygonPoints[3].y - polygonPoints[0].y) / 2;
        float center=   (polygonPoints[5].x + polygonPoints[1].x) / 2;

        return new RectF(center - height, polygonPoints[0].y, center + height,
                polygonPoints[3].y);
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * Runs the scan animations: rotates the track, spawns trails, blinks the
     * dots and redraws the view.
     */
    private class ScanHandler extends Handler {
        public ScanHandler() {
            super();
        }

        public ScanHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Each case reposts its own message, so a loop runs until running is false or stop
            // clears the queue.
            switch (msg.what) {
                case MODE_TRACK:
                    if (running) {
                        angle += ANGLE_STEP;
                        // Limits the redraw to the track's bounding box once onMeasure has set it;
                        // before that the whole view is invalidated.
                        if (invalidRect != null) {
                            invalidate(invalidRect);
                        } else {
                            invalidate();
                        }
                        Message nextAnimation = this.obtainMessage();
                        nextAnimation.what = MODE_TRACK;
                        sendMessageDelayed(nextAnimation, 20);
                    }
                    break;
                case MSG_SPAWN:
                    if (running) {
                        // Make new trail effects
                        if (polygonPoints != null) {
                            // A trail is started only when all six vertices exist; the list holds
                            // the same PointF objects as polygonPoints, not copies.
                            List<PointF> points = new ArrayList<PointF>();
                            // make vertexes for effect push
                            for (int i = 0; i < polygonPoints.length
                                    && polygonPoints[i] != null; i++) {
                                points.add(polygonPoints[i]);
                            }
                            if (points.size() == polygonPoints.length) {
                                TrailEffect trail = TrailEffect
                                        .obtain(
                                                points,
                                                radius,
                                                COLOR_NONE);
                                // When obtain gives no trail this tick spawns nothing, but the
                                // next spawn is still scheduled.
                                if (trail != null) {
                                    trail.setListener(trailListener);
                                    // Added under the lock shared with the listener's removal in
                                    // onEnd.
                                    synchronized (trailLock) {
                                        trails.add(trail);
                                    }
                                    trail.start();
                                }
                            }
                        }

                        // Schedule next animation
                        Message nextAnimation = this.obtainMessage();
                        nextAnimation.what = MSG_SPAWN;
                        sendMessageDelayed(nextAnimation, SPAWN_INTERVAL);
                    }
                    break;
                case MSG_BLINK:
                    if (running) {
                        if (dots != null && dots.size() > 0) {
                            for (ParticleEffect dot : dots) {
                                // Each dot advances its own state every BLINK_INTERVAL ms; the
                                // MSG_REDRAW loop repaints them.
                                dot.update();
                            }
                        }
                        Message nextBlink = this.obtainMessage();
                        nextBlink.what = MSG_BLINK;
                        sendMessageDelayed(nextBlink, BLINK_INTERVAL);
                    }
                    break;
                case MSG_REDRAW:
                    // Runs regardless of running; only the message removal in stop ends this loop.
                    invalidate();
                    Message nextInvalidate = this.obtainMessage();
                    nextInvalidate.what = MSG_REDRAW;
                    sendMessageDelayed(nextInvalidate, 20);
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }

    }

    /**
     * Receives the top edge of the track box on every measure; the value can be negative when the
     * track reaches above the view.
     */
    public interface OnTopChangeListener {
        void onTopChanged(int top);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setListenner(OnTopChangeListener listener) {
        this.listener = listener;
    }
}
