/*
 * Animates a closed six-point outline that spreads outward and fades. A background thread rebuilds
 * a shared Path, and draw() reads it under that Path's lock. Instances come from a small static
 * linked-list pool: initPool() fills it, obtain() hands one out with new points, width and colour
 * (or null when the pool is empty), and recycle() returns it. start() runs the animator on a
 * cached thread pool; the animator reshapes the path every 50 ms, notifies the listener each
 * frame, and at the end clears running, path and points before calling onEnd.
 */
package com.calbera.view;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class TrailEffect {
    public interface TrailListener {
        void onStart(TrailEffect t);

        void onFrame(TrailEffect t);

        void onEnd(TrailEffect t);
    }

    /**
     * Shared by every instance; cached threads let several trails animate at the same time.
     */
    static final Executor EXECUTOR = Executors.newCachedThreadPool();
    /**
     * i advances by 2 after each 50 ms sleep and the loop stops once i passes 60. That gives 31
     * frames, i = 0, 2, …, 60, lasting roughly 1.5 s.
     */
    private static final int FRAME_STEP = 2;
    private static final int MAX_FRAMES = 60;
    private static final int FRAME_DELAY_MS = 50;
    private static final int STROKE_WIDTH = 5;
    /**
     * Most instances the pool holds; recycle leaves an instance out once the pool has this many.
     */
    private static final int POOL_SIZE = 4;

    private List<PointF> points;
    private float width;
    private int color;
    private Path path;
    private Paint paint;

    /**
     * Set by start(), cleared by stop() or when the animator ends; the loop tests it before each
     * frame.
     */
    private boolean running = false;
    private TrailListener listener = null;

    /**
     * Written on the animator thread and read by draw(); volatile so draw() sees the latest fade
     * value.
     */
    private volatile int alpha;

    private TrailEffect() {
    }

    private TrailEffect(List<PointF> points, float width, int color) {
        this.points = points;
        this.width = width;
        this.color = color;
    }

    // Linked-list Object pool
    private static final Object POOL_LOCK = new Object();
    private static TrailEffect sPool = null;
    private static int sPoolSize = 0;
    private TrailEffect nextInPool;

    /**
     * Replaces the pool with POOL_SIZE fresh instances, dropping whatever it held; it does not
     * take POOL_LOCK.
     */
    public static void initPool() {
        sPoolSize = 0;
        sPool = null;

        // Initialize pool
        for (int i = 0; i < POOL_SIZE; i++) {
            TrailEffect effect = new TrailEffect();
            effect.nextInPool = sPool;
            sPool = effect;
            sPoolSize++;
        }
    }

    /**
     * Returns null when the pool is empty, including before initPool, so the result must be
     * checked. The listener and other fields from an instance's previous use are kept.
     */
    public static TrailEffect obtain(List<PointF> points, float width, int color) {
        TrailEffect instance = null;
        synchronized (POOL_LOCK) {
            if (sPool != null) {
                instance = sPool;
                sPool = instance.nextInPool;
                instance.nextInPool = null;
                sPoolSize--;

                instance.points = points;
                instance.setWidth(width);
                instance.setColor(color);
            }
        }
        return instance;
    }

    /**
     * Call this method to free the object back to the pool
     */
    public void recycle() {
        // Pushes this instance back only while the pool has room; otherwise it is left for the
        // garbage collector.
        synchronized (POOL_LOCK) {
            if (sPoolSize < POOL_SIZE) {
                nextInPool = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isRunning() {
        return running;
    }

    public void setListener(TrailListener listener) {
        this.listener = listener;
    }

    public void draw(Canvas canvas) {
        // Nothing is drawn before the animator builds the path or after it finishes.
        // Read once: the animator may clear the field between the check and the lock.
        final Path drawPath = path;
        if (!running || drawPath == null) {
            return;
        }

        // Locking the same Path the animator locks prevents drawing a half-rebuilt outline; the
        // identity test skips drawing if the animator has meanwhile set path to null.
        synchronized (drawPath) {
            if (path == drawPath) {
                if (paint == null) {
                    paint = new Paint();
                }

                paint.setStrokeWidth(STROKE_WIDTH);
                paint.setStyle(Paint.Style.STROKE);
                // Built once per instance; rounds the outline's corners with radius STROKE_WIDTH.
                if (pathEffect != null) {
                    paint.setPathEffect(pathEffect);
                } else {
                    pathEffect = new CornerPathEffect(STROKE_WIDTH);
                    paint.setPathEffect(pathEffect);
                }
                paint.setColor(color);
                paint.setAlpha(alpha);
                canvas.drawPath(drawPath, paint);
            }
        }
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;

        // The same animator Runnable is handed to the executor on every start.
        EXECUTOR.execute(animator);
    }

    /**
     * Only clears the flag; the animator notices at its next loop test, then still clears the path
     * and calls onEnd.
     */
    public void stop() {
        running = false;
    }

    private CornerPathEffect pathEffect;

    /**
     * Animator task for this TrailEffect object
     */
    private Runnable animator = new Runnable() {
        public void run() {
            if (listener != null) {
                listener.onStart(TrailEffect.this);
            }

            // Indices 0 to 5 are the outline's vertices, so at least six points are required.
            if (points != null && points.size() >= 6) {

                // 30 degrees
                final double t = Math.PI / 6;
                alpha = 255;
                if (path == null) {
                    path = new Path();
                }
                int i = 0;
                while (running) {
                    synchronized (path) {
                        path.reset();

                        // Each frame pushes vertices outward. 0 moves up and 3 moves down by
                        // i/cos(30°). 1 and 2 move right by i and 4 and 5 move left by i; at the
                        // same time 1 and 5 move up and 2 and 4 move down by i*tan(30°). Example:
                        // at i = 30, vertex 0 rises about 34.6 px, and vertex 1 moves 30 px right
                        // and about 17.3 px up.
                        path.moveTo(points.get(0).x,
                                points.get(0).y - (float) (i / Math.cos(t)));
                        path.lineTo(i + points.get(1).x,
                                points.get(1).y - (float) (i * Math.tan(t)));
                        path.lineTo(i + points.get(2).x,
                                points.get(2).y + (float) (i * Math.tan(t)));
                        path.lineTo(points.get(3).x,
                                points.get(3).y + (float) (i / Math.cos(t)));
                        path.lineTo(points.get(4).x - i,
                                points.get(4).y + (float) (i * Math.tan(t)));
                        path.lineTo(points.get(5).x - i,
                                points.get(5).y - (float) (i * Math.tan(t)));
                        path.close();

                        // Linear fade: i = 0 gives 255, i = 30 gives 127 and i = 60 gives 0.
                        alpha = (int) (1.0f * (MAX_FRAMES - i) / MAX_FRAMES * 255);
                    }
                    // Listener callbacks run on the executor thread, not the UI thread.
                    if (listener != null) {
                        listener.onFrame(TrailEffect.this);
                    }
                    try {
                        Thread.sleep(FRAME_DELAY_MS);
                        i += FRAME_STEP;
                        if (i > MAX_FRAMES) {
                            break;
                        }
                    } catch (InterruptedException e) {
                        // Thread has been interrupted
                        break;
                    }
                }
            }

            // Cleared under the path lock, so a draw() that already holds it finishes its frame
            // first, and a later one sees path as null.
            synchronized (path) {
                running = false;
                path = null;
                points = null;
            }
            if (listener != null) {
                listener.onEnd(TrailEffect.this);
            }
        }
    };
}
