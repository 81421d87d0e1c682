/*
 * Draws a dimmed overlay with a hexagonal hole and a stroked outline, and animates one of two
 * effects through a Handler on the main looper. onMeasure computes the six hexagon vertices
 * (polygonPoints) from the view size and horizontal padding, plus an outer hexagon pushed out by
 * TRACK_OFFSET (trackPoints); onLayout then places particles around the outline, so measure must
 * precede layout and draw. startMode posts self-repeating messages: in MODE_TRACK a fading dotted
 * arc runs along the outer hexagon as angle grows, and in MODE_POLYGON trail effects are spawned
 * from the vertices while particles pulse. The tracks set is shared between the handler, the trail
 * listener and onDraw under lock; markSuccess stops and recolors, and resetState restarts the
 * current mode.
 */
package com.calbera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

public class ScanViewForGrab extends View {

    /**
     * Overlay color used when no background drawable is set, in ARGB with alpha 0xb3 (179 of 255,
     * about 70% opaque).
     */
    private static final int BACKGROUND_COLOR = 0xb3000000;
    private static final boolean ENABLE_DEBUG = false;


    private static final int HIGHLIGHT_COLOR = 0xffffffff;

    private static final int ACTIVE_POINT_COLOR = 0x11a4ff;

    /**
     * The two mode constants double as Message.what codes, so they must stay distinct from
     * MSG_POINT_PULSE (3) and MSG_REFRESH_BOUNDS (4).
     */
    public static final int MODE_TRACK = 1;

    public static final int MODE_POLYGON = 2;

    protected static final int MSG_REFRESH_BOUNDS = 4;

    /**
     * The arc covers length * 1.5 / 6, a quarter of the outer track's perimeter; a 1200 px track
     * gives a 300 px arc.
     */
    static final float ARC_LENGTH_RATIO = 1.5f;

    /**
     * Pixel gap between the hexagon and the outer track on every edge; buildPoints also uses it to
     * inset the first particle.
     */
    static final int TRACK_OFFSET = 20;

    /**
     * Degrees added per MODE_TRACK tick; with ANGLE_TICK_DELAY of 100 ms that is 50 degrees per
     * second, one lap in 7.2 seconds.
     */
    static final int ANGLE_STEP = 5;

    /**
     * Used both as the CornerPathEffect radius of the outline and as its stroke width.
     */
    static final int CORNER_RADIUS = 8;

    static final int ALT_MODE = 2;

    static final int ANGLE_TICK_DELAY = 100;

    static final int TRACK_CORNER_RADIUS = 5;

    /**
     * Milliseconds between trail spawns in MODE_POLYGON.
     */
    static final int POLYGON_SCAN_DELAY = 400;

    /**
     * Milliseconds between particle updates in MODE_POLYGON.
     */
    static final int POINT_BLINK_DELAY = 200;

    static final int INVALID_INDEX = -1;

    static final int NO_SELECTION = -1;

    public static final int SELECTED_COLOR = 0xff11a4ff;

    private static final int WHITE_COLOR = 0xffffffff;

    private int strokeColor = WHITE_COLOR;

    private int pointColor = WHITE_COLOR;

    private CornerPathEffect polygonCorner;

    float lowerRightY;

    float bottomCenterX;

    float bottomCenterY;

    float lowerLeftX;

    float lowerLeftY;

    float upperLeftX;

    float upperLeftY;

    private Rect invalidateRect;

    float lowerRightX;

    /**
     * Bound to the main looper, so every invalidate call made from handleMessage runs on the UI
     * thread.
     */
    MessageHandler handler = new MessageHandler(Looper.getMainLooper());

    /**
     * Current mode; onDraw chooses between the track arc and the trails and particles from this
     * value.
     */
    int currentHandle = MODE_TRACK;

    /**
     * Gates the MODE_TRACK, MODE_POLYGON and MSG_POINT_PULSE loops, each of which reposts only
     * while it is true.
     */
    boolean running = false;

    /**
     * Degrees, growing without bound while MODE_TRACK runs; drawTrack reduces it modulo 360 once
     * it passes 90.
     */
    float angle = 0.0f;

    /**
     * Live trails in insertion order; the handler adds and trackListener removes, both under lock.
     */
    Set<TrailEffect> tracks = new LinkedHashSet<TrailEffect>();

    Object lock = new Object();


    /**
     * Rebuilt on every layout by buildPoints and read without the lock.
     */
    Set<ParticleEffect> points = new HashSet<ParticleEffect>();

    /**
     * Reused list into which onDraw copies tracks, so drawing does not hold the lock.
     */
    private List<TrailEffect> snapshot = new ArrayList<TrailEffect>(4);

    /**
     * Set by markSuccess and cleared by resetState; while set, MODE_POLYGON draws only the
     * outline.
     */
    private boolean paused = false;


    public ScanViewForGrab(Context context) {
        this(context, null);

    }


    public ScanViewForGrab(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ScanViewForGrab(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Every constructor chain ends here or in the API 21 constructor, and both call
        // initPaints.
        initPaints(context, attrs, defStyle, 0);
    }

    @TargetApi(21)
    public ScanViewForGrab(Context context, AttributeSet attrs, int defStyle,
                           int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);

        initPaints(context, attrs, defStyle, defStyleRes);
    }

    /**
     * Sets up highlightPaint and calls TrailEffect.initPool, so that call comes before the first
     * TrailEffect.obtain in the MODE_POLYGON handler.
     */
    private void initPaints(Context context, AttributeSet attrs, int defStyle,
                            int defStyleRes) {

        highlightPaint = new Paint();
        highlightPaint.setColor(0xffffff00);
        highlightPaint.setStrokeWidth(2 * 10f);
        highlightPaint.setStyle(Paint.Style.STROKE);

        TrailEffect.initPool();

    }

    private Paint trackPaint;


    /**
     * Receives trackBounds.top at the end of each onMeasure.
     */
    private OnTopChangedListener listener;

    /**
     * Box around the outer track plus a 4 px margin; MODE_TRACK ticks invalidate only this area.
     */
    private Rect trackBounds;

    // Scatter particles around the hexagon outline
    private void buildPoints() {



        // Seventeen particles are placed at fractions along the hexagon edges plus fixed pixel
        // offsets, so they need the vertex fields set by onMeasure. For example, pf2.x =
        // upperLeftX + (topX - upperLeftX) / 3 lies one third of the way from the left edge to the
        // top vertex.
        points.clear();

        PointF pf1 = new PointF();
        pf1.x = upperLeftX + TRACK_OFFSET;
        pf1.y = topY + (upperLeftY - topY) / 2.0f ;

        ParticleEffect particle = new ParticleEffect(pf1, pointColor, 0);

        points.add(particle);

        PointF pf2 = new PointF();
        pf2.x = upperLeftX + (topX - upperLeftX) / 3.0f;
        pf2.y = topY + (upperLeftY - topY) / 4.0f;
        particle = new ParticleEffect(pf2, pointColor, 1);

        points.add(particle);

        PointF pf3 = new PointF();
        pf3.x = pf2.x - 20.0f;
        pf3.y = topY;

        particle = new ParticleEffect(pf3, pointColor, 1);
        points.add(particle);

        PointF pf4 = new PointF();
        pf4.x = upperLeftX + (topX - upperLeftX) / 2.0f;
        pf4.y = pf3.y - 50.0f;

        particle = new ParticleEffect(pf4, pointColor, 2);
        points.add(particle);

        PointF pf5 = new PointF();
        pf5.x = topX + (upperRightX - topX) / 2.0f;
        pf5.y = topY - 50.0f;
        particle = new ParticleEffect(pf5, pointColor, 0);
        points.add(particle);

        PointF pf6 = new PointF();
        pf6.x = topX + (upperRightX - topX) * 2.0f / 3.0f;
        pf6.y = topY;
        particle = new ParticleEffect(pf6, pointColor, 0);
        points.add(particle);


        PointF pf7 = new PointF();
        pf7.x = pf6.x + 20.0f;
        pf7.y = pf5.y - 10.0f;
        particle = new ParticleEffect(pf7, pointColor, 1);
        points.add(particle);

        PointF pf8 = new PointF();
        pf8.x = pf6.x + 5.0f;
        pf8.y = topY + (upperRightY - topY) / 3.0f;
        particle = new ParticleEffect(pf8, pointColor, 2);
        points.add(particle);

        PointF pf9 = new PointF();
        pf9.x = upperRightX + 50.0f;
        pf9.y = pf8.y - 5.0f;
        particle = new ParticleEffect(pf9, pointColor, 1);
        points.add(particle);

        PointF pf10 = new PointF();
        pf10.x = upperRightX + 40.0f;
        pf10.y = topY + (upperRightY - topY) * 2.0f / 3.0f;
        particle = new ParticleEffect(pf10, pointColor, 1);
        points.add(particle);

        PointF pf11 = new PointF();
        pf11.x = bottomCenterX + (lowerRightX - bottomCenterX) * 2.0f / 3.0f;
        pf11.y = lowerRightY + (bottomCenterY - lowerRightY) * 2.0f / 3.0f + 60.0f;

        particle = new ParticleEffect(pf11, pointColor, 2);
        points.add(particle);

        PointF pf12 = new PointF();
        pf12.x = bottomCenterX + (lowerRightX - bottomCenterX) * 4.0f / 5.0f;
        pf12.y = lowerRightY + (bottomCenterY - lowerRightY) * 4.0f / 5.0f;

        particle = new ParticleEffect(pf12, pointColor, 1);
        points.add(particle);

        PointF pf13 = new PointF();
        pf13.x = bottomCenterX + (lowerRightX - bottomCenterX) / 3.0f;
        pf13.y = bottomCenterY + 50.0f;
        particle = new ParticleEffect(pf13, pointColor, 0);
        points.add(particle);

        PointF pf14 = new PointF();
        pf14.x = lowerLeftX + (bottomCenterX - lowerLeftX) * 4.0f / 7.0f;
        pf14.y = bottomCenterY + 15.0f;

        particle = new ParticleEffect(pf14, pointColor, 2);
        points.add(particle);

        PointF pf15 = new PointF();
        pf15.x = lowerLeftX + (bottomCenterX - lowerLeftX) * 3.0f / 7.0f;
        pf15.y = bottomCenterY;

        particle = new ParticleEffect(pf15, pointColor, 1);
        points.add(particle);

        PointF pf16 = new PointF();
        pf16.x = lowerLeftX + (bottomCenterX - lowerLeftX) / 3.0f;
        pf16.y = bottomCenterY + 20.0f;
        particle = new ParticleEffect(pf16, pointColor, 0);
        points.add(particle);

        PointF pf17 = new PointF();
        pf17.x = lowerLeftX + (bottomCenterX - lowerLeftX) / 7.0f;
        pf17.y = lowerLeftY + (bottomCenterY - lowerLeftY) / 2.0f;

        particle = new ParticleEffect(pf17, pointColor, 2);
        points.add(particle);

        Iterator<ParticleEffect> iter = points.iterator();

        // Seeded with pf1's point; pf1's particle is in the set, so its full bounds are merged in
        // by the loop.
        bounds = new RectF(pf1.x, pf1.y, pf1.x, pf1.y);
        while (iter.hasNext()) {
            particle = iter.next();
            RectF bound = particle.getBounds();
            bounds.left = Math.min(bound.left, bounds.left);
            bounds.top = Math.min(bound.top, bounds.top);
            bounds.right = Math.max(bound.right, bounds.right);
            bounds.bottom = Math.max(bound.bottom, bounds.bottom);
        }

        // Each edge is rounded up to whole pixels to build the integer rectangle that
        // MSG_REFRESH_BOUNDS invalidates.
        invalidateRect = new Rect((int) Math.ceil(bounds.left),
                (int) Math.ceil(bounds.top), (int) Math.ceil(bounds.right),
                (int) Math.ceil(bounds.bottom));

        // Widens the redraw area 70 px to the left of the particles' combined bounds.
        invalidateRect.left = invalidateRect.left
                - 60 - 10;

    }

    private RectF bounds;

    protected static final int MSG_POINT_PULSE = 3;

    /**
     * The arc is a quarter of the track (size) drawn as fading dots from tail to head. For angle 0
     * to 90 the tail stays at size and the head grows; beyond that, both ends slide around the
     * closed track. With length 1200 and size 300, angle 45 gives offset 150, so the arc runs from
     * 300 to 450.
     */
    private void drawTrack(Canvas canvas, Paint paint) {

        // Created lazily on first draw
        if (trackPaint == null) {
            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.STROKE);
            trackPaint.setColor(WHITE_COLOR);
            trackPaint.setStrokeWidth(5f);
            trackPaint.setPathEffect(trackCorner);
        }

        // trackMeasure must already hold the current trackPath; onDraw sets it just before calling
        // this method.
        float length = trackMeasure.getLength();
        float size = length * ARC_LENGTH_RATIO / 6.f;

        // Calculate arc dimensions
        float start, stop;
        start = size;
        stop = start + size;

        // Growing phase: at angle 90, offset equals length / 4 = size, so the arc is exactly
        // [size, 2 * size]. The sliding branch gives the same span at 90, so the two phases join
        // without a jump.
        if (angle >= 0 && angle <= 90) {

            float k = (float) Math.tan(Math.PI * angle / 180.0f);
            float b = centerY - k * centerX;

            float offset = length * angle * 1.f / 360.f;

            float open = start + offset;

            Path path = new Path();
            path.reset();
            path.lineTo(0, 0);

            if (open < length) {
                // The tail alpha drops as the arc grows; at angle 45 with size 300, (300 - 150) /
                // 300 * 255 gives 127.
                int scaleFrom = (int) (255.f * (size - offset) * 1.f / size);

                int scaleTo = 255;

                drawArc(start, open, trackMeasure, scaleFrom, scaleTo,
                        trackPaint, canvas);

            } else {
                // The arc would pass the end of the path, so it is split into a piece up to length
                // and a piece from 0, with alpha continuing across the split.
                float left = length - start;

                int scaleCut = (int) (255.f * (left) * 1.f / offset);

                int scaleFrom = 0;
                int scaleTo = scaleCut;

                drawArc(start, length, trackMeasure, scaleFrom, scaleTo,
                        trackPaint, canvas);

                scaleFrom = scaleCut;
                scaleTo = 255;

                drawArc(0, offset, trackMeasure, scaleFrom, scaleTo,
                        trackPaint, canvas);

            }
        } else {

            // The head sits at offset and the tail size behind it. Angle 180 with length 1200
            // gives offset 600 + 300 = 900, so the arc runs from 600 to 900.
            float offset = (angle % 360.0f) * length / 360.0f + length * ARC_LENGTH_RATIO / 6.0f;

            float open = offset - size;

            Path path = new Path();
            path.reset();
            path.lineTo(0, 0);

            // Arc wraps past the start of the path
            if (open < 0) {

                // tail
                int scaleFrom = 0;

                int scaleTo = (int) (255.f * (size - offset) * 1.f / size);

                drawArc(length - (size - offset), length, trackMeasure,
                        scaleFrom, scaleTo, trackPaint, canvas);

                // head
                scaleFrom = scaleTo;
                scaleTo = 255;

                drawArc(0, offset, trackMeasure, scaleFrom, scaleTo,
                        trackPaint, canvas);

            } else if (open < length && offset > length) {
                int scaleFrom = 0;
                float curLen = length - open;
                int scaleTo = (int) (255.f * curLen * 1.0f / size) - 1;

                drawArc(open, length, trackMeasure, scaleFrom, scaleTo,
                        trackPaint, canvas);

                scaleFrom = scaleTo + 1;
                scaleTo = 255;

                drawArc(0 + 1, size - curLen, trackMeasure, scaleFrom,
                        scaleTo, trackPaint, canvas);

            } else if (open > length && offset > length) {

                // Both ends lie past one lap, so both are shifted back by length.
                drawArc(open - length, offset - length, trackMeasure, 0, 255,
                        trackPaint, canvas);
            } else {
                drawArc(open, offset, trackMeasure, 0, 255, trackPaint, canvas);
            }

        }
    }

    /**
     * Places dots about 2 px apart from distance from to distance to along measure, each a circle
     * of radius 2, with alpha rising linearly from alphaFrom to alphaTo. From 300 to 450 gives
     * times = 75 and 76 dots at 300, 302, and so on up to 450. The paint is switched to FILL here,
     * overriding the STROKE style set on trackPaint.
     */
    private void drawArc(float from, float to, PathMeasure measure,
                         int alphaFrom, int alphaTo, Paint paint, Canvas canvas) {
        paint.setStyle(Paint.Style.FILL);
        float[] pos;
        int slice = 2;

        int times = (int) ((to - from) / slice);

        for (int i = 0; i <= times; i++) {
            pos = new float[2];

            // getPosTan writes the x and y of the point at that distance into pos; the tangent is
            // not needed, so null is passed.
            measure.getPosTan(from + i * (to - from) / times, pos, null);

            paint.setAlpha((int) ((alphaTo - alphaFrom) * i * 1.0f / times) + alphaFrom);

            canvas.drawCircle(pos[0], pos[1], 2f, paint);

        }

    }

    /**
     * Runs the animation loops: each case does one step and reposts its own message with a delay.
     */
    private class MessageHandler extends Handler {

        public MessageHandler() {
            super();
        }

        public MessageHandler(Looper looper) {
            super(looper);

        }

        @Override
        public void handleMessage(Message msg) {
            Message messageToSend;
            switch (msg.what) {
                case MODE_TRACK: {
                    if (running) {

                        // Only the dirty track area is invalidated to limit redraw work; the whole
                        // view is invalidated only when onMeasure has not yet set trackBounds.
                        angle += ANGLE_STEP;

                        if (trackBounds != null) {

                            invalidate(trackBounds);
                        } else {
                            invalidate();
                        }



                        messageToSend = obtainMessage(MODE_TRACK);
                        sendMessageDelayed(messageToSend,
                                ANGLE_TICK_DELAY);
                    }
                    break;
                }
                case MODE_POLYGON: {

                    if (running) {
                        if (polygonPoints != null) {

                            List<PointF> points = new ArrayList<PointF>();

                            // The loop stops at the first null entry, so the size check below
                            // passes only when all six vertices exist.
                            for (int i = 0; i < polygonPoints.length && polygonPoints[i] != null; i++) {
                                points.add(polygonPoints[i]);
                            }
                            if (points.size() == polygonPoints.length) {

                                // obtain may return null, in which case this tick spawns nothing
                                // but the loop still reposts.
                                TrailEffect effect = TrailEffect.obtain(points, radius,
                                        HIGHLIGHT_COLOR);
                                if (effect != null) {
                                    effect.setListener(trackListener);
                                    // Added under lock because trackListener removes trails and
                                    // onDraw copies the set under the same lock.
                                    synchronized (lock) {
                                        tracks.add(effect);
                                    }
                                    effect.start();

                                }
                            }
                        }

                        messageToSend = obtainMessage(MODE_POLYGON);
                        sendMessageDelayed(
                                messageToSend,
                                POLYGON_SCAN_DELAY);

                    }
                    break;
                }
                // Particles are updated here but not redrawn; the repaint comes from the
                // MSG_REFRESH_BOUNDS loop.
                case MSG_POINT_PULSE: {
                    if (running) {
                        if (points != null && points.size() > 0) {
                            Iterator<ParticleEffect> iter = points.iterator();
                            ParticleEffect point;
                            while (iter.hasNext()) {
                                point = iter.next();
                                point.update();
                            }
                        }
                        messageToSend = obtainMessage(MSG_POINT_PULSE);
                        sendMessageDelayed(messageToSend,
                                POINT_BLINK_DELAY);
                    }
                    break;
                }
                // This loop does not check running; it ends only when stopAnimation removes all
                // pending messages.
                case MSG_REFRESH_BOUNDS: {

                    if (invalidateRect != null) {
                        invalidate(invalidateRect);
                    } else {
                        invalidate();
                    }

                    messageToSend = obtainMessage(MSG_REFRESH_BOUNDS);
                    sendMessageDelayed(messageToSend,
                            ANGLE_TICK_DELAY);
                    break;
                }

            }
            // Handler's own handleMessage does nothing, so this call has no effect on the cases
            // above.
            super.handleMessage(msg);
        }

    }

    float radius;

    float centerY;

    float centerX;

    /**
     * Derives every vertex from the measured size. For a 600x800 view with no padding, the shorter
     * side gives innerRadius 300 and the center is (300, 400). The vertices are top (300, 100),
     * upper right (559.8, 250), lower right (559.8, 550), bottom (300, 700), lower left (40.2,
     * 550) and upper left (40.2, 250). This is a pointy-top regular hexagon of circumradius
     * innerRadius.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        centerX = (w - (0)) * 1.f / 2.f;
        centerY = (h - (0)) * 1.f / 2.f;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Draw largest circle that fits; the hexagon itself is inset by the horizontal padding
        float innerRadius;
        if (width > height) {
            // Both left and right padding are subtracted from the half size, so wide padding can
            // make innerRadius zero or negative.
            innerRadius = height * 1.f / 2.f - getPaddingLeft() - getPaddingRight();
            radius = height * 1.f / 2.f;
        } else {
            radius = width * 1.f / 2.f;
            innerRadius = width * 1.f / 2.f - getPaddingLeft() - getPaddingRight();
        }

        topX = centerX;
        topY = centerY - innerRadius;

        upperRightX = topX + (float) (innerRadius * Math.cos(Math.PI / 6));
        upperRightY = topY + innerRadius * 1.f / 2.f;

        lowerRightX = upperRightX;
        lowerRightY = upperRightY + innerRadius;

        bottomCenterX = centerX;
        bottomCenterY = centerY + innerRadius;

        lowerLeftX = bottomCenterX - (float) (innerRadius * Math.cos(Math.PI / 6));
        lowerLeftY = bottomCenterY - innerRadius * 1.f / 2.f;

        upperLeftX = lowerLeftX;
        upperLeftY = lowerLeftY - innerRadius;


        // Edges slope at 30 degrees. Moving the top and bottom vertices vertically by TRACK_OFFSET
        // / cos 30 (about 23.1 px), and the side vertices by TRACK_OFFSET across and TRACK_OFFSET
        // * tan 30 (about 11.5 px) vertically, shifts every edge outward by exactly 20 px.
        final float trackLineDegree = 30f;


        // Existing PointF objects are updated in place, so arrays handed out earlier by
        // getPolygonPoints and getTrackPoints see the new coordinates.
        if(polygonPoints[0] == null) {
            polygonPoints[0] = new PointF(topX, topY);
        }
        else {
            polygonPoints[0].set(topX, topY);
        }


        if(polygonPoints[1] == null) {
            polygonPoints[1] = new PointF(upperRightX, upperRightY);
        }
        else {
            polygonPoints[1].set(upperRightX, upperRightY);
        }


        if(polygonPoints[2] == null) {
            polygonPoints[2] = new PointF(lowerRightX, lowerRightY);
        }
        else {
            polygonPoints[2].set(lowerRightX, lowerRightY);
        }

        if(polygonPoints[3] == null) {
            polygonPoints[3] = new PointF(bottomCenterX, bottomCenterY);
        }
        else {
            polygonPoints[3].set(bottomCenterX, bottomCenterY);
        }

        if(polygonPoints[4] == null) {
            polygonPoints[4] = new PointF(lowerLeftX, lowerLeftY);
        }
        else {
            polygonPoints[4].set(lowerLeftX, lowerLeftY);
        }


        if(polygonPoints[5] == null) {
            polygonPoints[5] = new PointF(upperLeftX, upperLeftY);
        }
        else {
            polygonPoints[5].set(upperLeftX, upperLeftY);
        }



        if(trackPoints[0] == null) {
            trackPoints[0] = new PointF(topX, topY - (float) (TRACK_OFFSET / Math.cos(Math.PI * trackLineDegree / 180.0f)));
        }
        else {
            trackPoints[0].set(topX, topY - (float) (TRACK_OFFSET / Math.cos(Math.PI * trackLineDegree / 180.0f)));
        }



        if(trackPoints[1] == null) {
            trackPoints[1] = new PointF(upperRightX + TRACK_OFFSET, upperRightY - (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }
        else {
            trackPoints[1].set(upperRightX + TRACK_OFFSET, upperRightY - (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }


        if(trackPoints[2] == null) {
            trackPoints[2] = new PointF(lowerRightX + TRACK_OFFSET, lowerRightY + (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }
        else {
            trackPoints[2].set(lowerRightX + TRACK_OFFSET, lowerRightY + (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }


        if(trackPoints[3] == null) {
            trackPoints[3] = new PointF(bottomCenterX, bottomCenterY + (float) (TRACK_OFFSET / Math.cos(Math.PI * trackLineDegree / 180.0f)));
        }
        else {
            trackPoints[3].set(bottomCenterX, bottomCenterY + (float) (TRACK_OFFSET / Math.cos(Math.PI * trackLineDegree / 180.0f)));
        }

        if(trackPoints[4] == null) {
            trackPoints[4] = new PointF(lowerLeftX - TRACK_OFFSET, lowerLeftY + (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }
        else {
            trackPoints[4].set(lowerLeftX - TRACK_OFFSET, lowerLeftY + (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }


        if(trackPoints[5] == null) {
            trackPoints[5] = new PointF(upperLeftX - TRACK_OFFSET, upperLeftY - (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }
        else {
            trackPoints[5].set(upperLeftX - TRACK_OFFSET, upperLeftY - (float) (TRACK_OFFSET * Math.tan(Math.PI * trackLineDegree / 180.0f)));
        }


        // Upper-left x, top y, upper-right x and bottom y bound the outer hexagon, each widened by
        // 4 px. In the 600x800 example the top is (int)(76.9 - 4), which is 72.
        trackBounds = new Rect((int)(trackPoints[5].x - 2 * 2), (int)(trackPoints[0].y - 2 * 2), (int)(trackPoints[1].x + 2 * 2), (int)(trackPoints[3].y + 2 * 2));


        // onMeasure can run several times, so the listener may be told the same top more than
        // once.
        if(listener != null)
            listener.onTopChanged(trackBounds.top);
    }

    float upperRightY;

    float upperRightX;

    float topY;

    float topX;

    /**
     * Order is top, upper right, lower right, bottom, lower left, upper left, clockwise on screen;
     * entries are null until the first onMeasure.
     */
    PointF[] polygonPoints = new PointF[6];
    PointF[] trackPoints = new PointF[6];

    private PathMeasure trackMeasure;
    private Path trackPath;
    private CornerPathEffect trackCorner;

    /**
     * Particles are rebuilt after measure because buildPoints reads the vertex fields set in
     * onMeasure.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        buildPoints();
    }

    private Paint dimPaint;

    /**
     * Overlay source: a ColorDrawable is filled, a BitmapDrawable is stretched over the view, any
     * other drawable draws itself, and null falls back to BACKGROUND_COLOR.
     */
    Drawable background;

    private Paint strokePaint;

    private Path polygonPath;

    private Paint clearPaint;

    private Paint fillPaint;

    private Paint highlightPaint;

    @Override
    protected void onDraw(Canvas canvas) {


        // The overlay goes into an offscreen layer so the CLEAR fill below erases only the
        // overlay. Without the layer, CLEAR would wipe pixels of the canvas the view draws into.
        int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null,
                Canvas.ALL_SAVE_FLAG);


        if (fillPaint == null) {
            fillPaint = new Paint();
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAntiAlias(true);
        }


        if (background != null) {
            if (background instanceof ColorDrawable) {
                int color = ((ColorDrawable) background).getColor();
                fillPaint.setColor(color);
                canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
            } else if (background instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) background).getBitmap();

                // A null source rectangle draws the whole bitmap, scaled into dst.
                Rect src = null;
                Rect dst = new Rect(0, 0, getWidth(), getHeight());
                canvas.drawBitmap(bitmap, src, dst, fillPaint);
            } else {
                // Other drawables draw at whatever bounds they already hold; none are set here.
                background.draw(canvas);
            }
        } else {
            fillPaint.setColor(BACKGROUND_COLOR);
            canvas.drawRect(0, 0, getWidth(), getHeight(), fillPaint);
        }


        // Created before strokePaint, which takes this effect when it is first built.
        if (polygonCorner == null) {
            polygonCorner = new CornerPathEffect(CORNER_RADIUS);
        }
        if (polygonPath == null) {
            polygonPath = new Path();
        } else {
            polygonPath.reset();
        }
        polygonPath.moveTo(topX, topY);
        polygonPath.lineTo(upperRightX, upperRightY);
        polygonPath.lineTo(lowerRightX, lowerRightY);
        polygonPath.lineTo(bottomCenterX, bottomCenterY);
        polygonPath.lineTo(lowerLeftX, lowerLeftY);
        polygonPath.lineTo(upperLeftX, upperLeftY);
        polygonPath.close();


        // Punch the hexagon out of the dimmed background
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setColor(0xffffff00);
            clearPaint.setStyle(Paint.Style.FILL);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }



        canvas.drawPath(polygonPath, clearPaint);

        // Compositing the layer here means the outline and effects below are drawn on top of the
        // cut-out overlay, not into it.
        canvas.restoreToCount(layer);



        if (strokePaint == null) {
            strokePaint = new Paint();
            strokePaint.setXfermode(null);
            strokePaint.setColor(strokeColor);
            strokePaint.setStrokeWidth(CORNER_RADIUS);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setPathEffect(polygonCorner);
        }

        // Color is reapplied on every draw because markSuccess and resetState change strokeColor
        // after the paint exists.
        strokePaint.setStrokeWidth(CORNER_RADIUS);
        strokePaint.setColor(strokeColor);

        canvas.drawPath(polygonPath, strokePaint);

        if (currentHandle == MODE_TRACK) {


            // trackCorner must exist before the first drawTrack, which builds trackPaint with it.
            if (trackCorner == null) {
                trackCorner = new CornerPathEffect(TRACK_CORNER_RADIUS);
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

            // The measure is set from the current trackPath contents on every draw.
            if (trackMeasure == null) {
                // forceClosed is true, so the length includes the closing edge from the upper-left
                // point back to the top.
                trackMeasure = new PathMeasure(trackPath, true);
            } else {
                trackMeasure.setPath(trackPath, true);
            }

            drawTrack(canvas, null);


        }


        if (currentHandle == MODE_POLYGON) {




            if (!paused) {


                // Copying under lock lets the handler add trails and trackListener remove them
                // while this draw iterates its own copy.
                synchronized (lock) {
                    snapshot.clear();
                    snapshot.addAll(tracks);
                }
                Iterator<TrailEffect> iter = snapshot.iterator();
                while (iter.hasNext()) {
                    TrailEffect trail = iter.next();
                    trail.draw(canvas);
                }

                Iterator<ParticleEffect> efIter = points.iterator();

                while (efIter.hasNext()) {
                    ParticleEffect particle = efIter.next();
                    particle.draw(canvas);
                }



            }
        }
    }

    public interface OnTopChangedListener {
        public void onTopChanged(int top);
    }

    /**
     * Stops the loops so no messages keep invalidating a view that has left the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (running) {
            stopAnimation();
        }

        super.onDetachedFromWindow();
    }

    TrailEffect.TrailListener trackListener = new TrailEffect.TrailListener() {

        @Override
        public void onStart(TrailEffect effect) {

        }

        @Override
        public void onFrame(TrailEffect effect) {

        }

        // The trail is removed under lock before stop and recycle, so later snapshots in onDraw no
        // longer contain it.
        @Override
        public void onEnd(TrailEffect effect) {
            synchronized (lock) {
                tracks.remove(effect);
            }
            effect.stop();
            effect.recycle();

        }

    };

    /**
     * Clears every pending message, including MSG_REFRESH_BOUNDS, which ignores running. Resetting
     * angle makes the next track start from an empty arc.
     */
    public void stopAnimation() {
        running = false;
        angle = 0f;

        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Stops all loops, hides trails and particles, and recolors the outline and particles; the
     * full-view invalidate shows the change at once.
     */
    public void markSuccess() {





        stopAnimation();

        paused = true;

        this.strokeColor = SELECTED_COLOR;
        this.pointColor = ACTIVE_POINT_COLOR;

        Iterator<ParticleEffect> iter = points.iterator();
        ParticleEffect particle;
        while(iter.hasNext()) {
            particle = iter.next();
            particle.setColor(pointColor);
        }


        invalidate();



    }

    /**
     * Restores white colors and restarts whatever mode is current, so the loops resume after
     * markSuccess.
     */
    public void resetState() {


        paused = false;

        this.strokeColor = WHITE_COLOR;
        this.pointColor = WHITE_COLOR;


        Iterator<ParticleEffect> iter = points.iterator();
        ParticleEffect particle;
        while(iter.hasNext()) {
            particle = iter.next();
            particle.setColor(pointColor);
        }

        startMode(currentHandle);

    }

    public int getCurrentHandle() {
        return currentHandle;
    }

    /**
     * Changes only what onDraw shows; the message loops are left as they are, while startMode both
     * sets the mode and starts its loops.
     */
    public void setCurrentHandle(int currentHandle) {
        this.currentHandle = currentHandle;
    }

    public PointF[] getPolygonPoints() {
        return polygonPoints;
    }

    public PointF[] getTrackPoints() {
        return trackPoints;
    }

    // Square centered on the hexagon, as tall as the hexagon
    public RectF getPolygonRect() {
        // Needs onMeasure to have run, since the vertices are null before that. In the 600x800
        // example, halfHeight is 300 and midX is 300, giving the rectangle (0, 100, 600, 700).
        float halfHeight = (polygonPoints[3].y - polygonPoints[0].y) / 2.0f;
        float midX = (polygonPoints[5].x + polygonPoints[1].x) / 2.0f;
        return new RectF(midX - halfHeight, polygonPoints[0].y, halfHeight + midX, polygonPoints[3].y);
    }


    /**
     * The mode is sent as the message code, so it should be MODE_TRACK or MODE_POLYGON; 3 or 4
     * would start only the pulse or refresh loop. Any running loops are stopped first so two
     * chains of the same message never run at once.
     */
    public void startMode(int mode) {

        if (running) {
            stopAnimation();
        }

        currentHandle = mode;
        running = true;

        Message msg = handler.obtainMessage();
        msg.what = mode;
        handler.sendMessage(msg);

        // MODE_POLYGON also starts the particle pulse and the fixed-area refresh, which is what
        // repaints trails and particles.
        if(msg.what == MODE_POLYGON) {
            handler.sendEmptyMessage(MSG_POINT_PULSE);
            handler.sendEmptyMessage(MSG_REFRESH_BOUNDS);
        }
    }

    public float getAngle() {
        return angle;
    }

    /**
     * A negative angle takes the wrap-around branch of drawTrack; values from 0 to 90 give the
     * growing arc.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * The listener is called from onMeasure, so setting it before the first measure also delivers
     * the first top.
     */
    public void setListenner(OnTopChangedListener listener) {
        this.listener = listener;
    }

}
