/*
 * Shows a PhotoConfig as a live preview. A background thread repeatedly clears the surface, draws
 * the config's sprites, then draws the animation frame at the config's index with its offset, and
 * advances that index. startAnimation only runs once the surface exists; a call made earlier is
 * remembered and replayed by surfaceCreated. setPhoneConfig must come before startAnimation, since
 * the thread reads this view's config and bitmapLoader fields. surfaceDestroyed stops the thread,
 * waits for it, then frees the decoded bitmaps.
 */
package cn.garretix.samples.helloar.photo;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.evledex.pns.helper.PNSLoger;

public class AnimSurfaceV extends SurfaceView implements SurfaceHolder.Callback {
    private static final String logTag = "AnimSufarc";
    private final static boolean DEBUG = false;
    private DrawThread drawThread;
    private BitmapLoader bitmapLoader;
    private PhotoConfig config;
    /**
     * Set and cleared by the surface callbacks; startAnimation checks it to decide whether to
     * start now or defer.
     */
    private boolean surfaceReady = false;
    /**
     * True when startAnimation ran before the surface existed; surfaceCreated then starts the
     * animation and clears this.
     */
    private boolean startPending = false;

    /** 构造函数 **/
    public AnimSurfaceV(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        SurfaceHolder sh = getHolder();
        sh.addCallback(this);
    }

    /** 构造函数 **/
    public AnimSurfaceV(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceHolder sh = getHolder();
        sh.addCallback(this);
    }

    @Override
    public void surfaceChanged(SurfaceHolder arg0, int arg1, int arg2, int arg3) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder arg0) {
        surfaceReady = true;
        if (startPending) {
            startAnimation();
            startPending = false;
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (drawThread != null) {
            // make sure the drawing thread goes to an end
            boolean interrupted = true;
            // Waits for the thread to end before the bitmaps below are freed, so it never draws
            // with recycled bitmaps or onto a destroyed surface. An interrupt during join is
            // retried until the thread has ended.
            drawThread.setRunning(false);
            while (interrupted) {
                try {
                    drawThread.join();
                    interrupted = false;
                } catch (InterruptedException e) {
                }
            }
        }
        if(bitmapLoader != null) {
            bitmapLoader.releaseBitmaps();
        }
    }

    /**
     * Frees the previous loader's bitmaps and builds a fresh loader for the new config.
     */
    public void setPhoneConfig(PhotoConfig config) {
        if (bitmapLoader != null) {
            bitmapLoader.releaseBitmaps();
        }
        this.config = config;
        bitmapLoader = new BitmapLoader(getContext());
    }

    public void startAnimation() {
        if (!surfaceReady) {
            startPending = true;
            return;
        }

        // The old thread is told to stop and interrupted so a sleep between frames ends early,
        // then replaced.
        if (drawThread != null) {
            PNSLoger.w(logTag, "warn dth===");

            // 如果前有线程在执行
            // 停止线程
            try {
                drawThread.setRunning(false);
                drawThread.interrupt();
                drawThread = null;
            } catch (Exception e) {
            }
        }

        drawThread = new DrawThread(getHolder(), getResources());
        drawThread.setRunning(true);
        drawThread.start();
    }

    // 动画绘制线程
    class DrawThread extends Thread {
        /**
         * Volatile because the UI thread clears it while run reads it on the drawing thread.
         */
        private volatile boolean running = false;
        private SurfaceHolder holder;
        private Paint paint;
        private final Paint strokePaint ;
        public DrawThread(SurfaceHolder holder,Resources r) {
            this.holder = holder;
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
         
            strokePaint = new Paint();
            strokePaint.setColor(Color.RED);
            strokePaint.setStrokeWidth(20);
            strokePaint.setStyle(Paint.Style.FILL);
        }

        public void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            while (running) {
                Canvas c = null;
                try {
                    // A null canvas means the surface cannot be drawn on, so the thread ends.
                    c = holder.lockCanvas(null);
                    if (c == null) {
                        setRunning(false);
                        return;
                    }
                    synchronized (holder) {
                        Log.d(logTag, "runbegin: " + System.currentTimeMillis());
                        // Clears to transparent so the previous frame does not remain under the
                        // new one.
                        c.drawColor(0, PorterDuff.Mode.CLEAR);

                        // 绘制那不动的
                        for (PhotoSprite ps : config.getSprites()) {

                            Bitmap bitmap = bitmapLoader.loadCached(ps.getResId());
                            Point p = ps.getPosition();
                            c.drawBitmap(bitmap, p.x, p.y, paint);
                        }

                        // 绘制动画序列
                        PhotoConfig pc = config;
                        PhotoAnimation pa = pc.getAnimation();

                        // The index moves up one per drawn frame and the check below wraps it. For
                        // three frames, i runs 0, 1, 2; at i = 2 the index is set to 3, then back
                        // to 0.
                        int i = pc.getIndex();
                        int[] seq = pa.getFrameIds();
                        Bitmap bitmap = bitmapLoader.loadLatest(seq[i]);
                        Log.d(logTag, "========index:" + i);

                        pc.setIndex(i + 1);

                        Point p = pa.getOffset();
                        // 带平移的是如下所示
                        c.save();
                        c.translate(p.x, p.y);
                        c.drawBitmap(bitmap, 0, 0, paint);
                        c.restore();

                        Log.d(logTag, "runEND: " + System.currentTimeMillis());

                        // After the last frame, a one-shot animation stops the thread and calls
                        // the listener on this drawing thread; any other repeat mode loops from
                        // frame 0.
                        if (i >= seq.length - 1) {
                            pc.setIndex(0);

                            // 执行一次
                            if (pa.getRepeatMode() == PhotoAnimation.REPEAT_ONCE) {
                                setRunning(false);
                                if (pa.getListener() != null) {
                                    pa.getListener().onFinished(pa);
                                }
                                return;
                            }
                        }
                    }
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } finally {
                    if (c != null) {
                        // Posting in finally releases the locked canvas even when drawing threw or
                        // run returned early.
                        holder.unlockCanvasAndPost(c);

                    }
                }
                // Duration is the pause between frames in milliseconds; zero or the default -1
                // draws frames back to back.
                long s = config.getAnimation().getDuration();
                if (s > 0) {
                    long startT = s;

                    try {
                        sleep(startT);
                    } catch (Exception e) {
                        Log.d(logTag, "e");
                    } finally {
                        Log.d(logTag, "run: ");
                    }

                }
            }
        }
    }
}
