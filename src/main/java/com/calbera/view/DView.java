/*
 * Animates a sprite across the screen and lets the user catch it once its centre drifts into a
 * target rectangle taken from a ScanViewForGrab. setSprite decodes the frames and starts a
 * FrameTicker thread whose ticks reach the handler, which advances frameIndex and invalidates.
 * onDraw then draws that frame at posX/posY, reports screen edges, and pins a grabbed sprite to
 * the target centre, calling onEnterCircle once. moveBy moves the sprite within clamped bounds,
 * and placeAt sets a start position. onTouchEvent calls onGrabbed when a tap on a grabbed sprite
 * ends within a radius of the centre, and reset or detaching frees the frames.
 */
package com.calbera.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ar.alrevo.SpriteLocation;
import com.ar.zaldarel.SpriteHelper;
import cn.evledex.pns.helper.PNSLoger;
import com.ar.util.ResUtil;
import com.ar.util.ScreenUtil;

import java.lang.ref.WeakReference;

public class DView extends TextView {

    public static final String LOG_TAG = "DView";

    /**
     * Holds the decoded, possibly doubled, bitmaps for the current sprite. Null means released,
     * and onDraw draws nothing until setSprite fills it again.
     */
    private Bitmap[] frames = null;

    private SpriteLocation sprite;

    private Point spriteSize;
    private int[] frameIds;
    private Matrix matrix;
    private Paint paint;
    private int boundHeight;
    private int boundWidth;
    private int clampWidth;

    private FrameTicker ticker;

    private int posX;
    private int posY;
    private float inset;
    private int spriteWidth;

    private int spriteHeight;
    private int minX;
    private int maxX;
    private int maxY;

    private int minY;
    private Point centerPoint;
    private int halfWidth;
    private int halfHeight;
    /**
     * Stores the square of the enter-circle distance, so touch checks compare squared distances
     * without a square root.
     */
    private int radiusSq;
    private RectF polygonRect;
    /**
     * Set once onGrabbed has fired, so a later tap cannot fire it again until reset.
     */
    private boolean triggered;
    private NoticeFace listener;
    /**
     * Sticky: once checkGrab sees the sprite centre inside polygonRect, this stays true until
     * reset.
     */
    boolean grabbed = false;
    private ScanViewForGrab scanView;
    private Point screenSize;
    private int screenWidth = 1020;
    private boolean stopped;
    private boolean noticed = false;
    private WeakReference<Activity> activityRef;

    public static final int STATE_ON = 1;
    public static final int STATE_OFF = 0;

    private static final boolean DEBUG = false;

    /**
     * Once posted to handler, redraws the view and reposts itself every second, so it keeps
     * running until it is removed from that handler.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
            handler.postDelayed(refreshTask, 1000);
        }
    };

    public DView(Context context) {
        super(context);
        // The cast requires the context to be an Activity; any other context throws
        // ClassCastException here.
        activityRef = new WeakReference<Activity>((Activity) context);
        init();
    }

    public DView(Context context, AttributeSet attrs) {
        super(context, attrs);
        activityRef = new WeakReference<Activity>((Activity) context);
        init();
    }

    void init() {
        paint = new Paint();
        paint.setColor(Color.BLUE);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(30);

        matrix = new Matrix();

        inset = 30f;
        posY = 500;
        posX = 500;
        boundHeight = 800;
        boundWidth = 800;
        clampWidth = boundWidth;

        if (activityRef.get() != null) {
            screenSize = ScreenUtil.getScreenSize(activityRef.get());
            screenWidth = screenSize.x;
        } else {
            screenWidth = 1000;
        }

        spriteHeight = getResources().getDimensionPixelOffset(ResUtil.getDimenId(getContext(), "ar_sprite_anim_height"));
        spriteWidth = getResources().getDimensionPixelOffset(ResUtil.getDimenId(getContext(), "ar_sprite_anim_width"));
        int radius = getResources().getDimensionPixelOffset(ResUtil.getDimenId(getContext(), "ar_sprite_enter_circle_distance"));
        spriteSize = new Point(spriteWidth, spriteHeight);
        int xOffset = getResources().getDimensionPixelOffset(ResUtil.getDimenId(getContext(), "ar_sprite_x_offset"));
        int halfOffset = getResources().getDimensionPixelOffset(ResUtil.getDimenId(getContext(), "ar_sprite_y_offset"));
        // The sprite may move fully off either side by the x offset. With a 100-pixel sprite, an
        // offset of 20 and a 1080-wide screen, posX ranges from -120 to 1100.
        minX = 0 - spriteWidth - xOffset;
        maxX = screenSize.x + xOffset;
        maxY = screenSize.y + halfOffset;
        minY = 0;
        radiusSq = radius * radius;
    }

    private int[] loadFrameIds(SpriteLocation sprite) {
        return SpriteHelper.getSpriteFrames(getContext(), sprite.getSpriteId()).getFrames();
    }

    private boolean isOnScreen() {
        // Created lazily from the screen size, so screenSize must already have been set by init.
        if (bounds == null) {
            bounds = new Rect(0, 0, screenSize.x, screenSize.y);
        }
        return bounds.intersects(posX, posY, posX + spriteSize.x, posY + spriteSize.y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (stopped)
            return;
        if (sprite == null || frames == null)
            return;

        // Checked on every draw, so onEdge repeats for each frame while the sprite stays past an
        // edge. 0 means left of the screen, and 1 means right of screenWidth.
        if (listener != null) {
            if (posX < 0) {
                listener.onEdge(0);
            } else if (posX > screenWidth) {
                listener.onEdge(1);
            }
        }
        if (isOnScreen()) {
            if (checkGrab()) {
                if (listener != null && !noticed) {
                    listener.onEnterCircle();
                    noticed = true;
                }
                // A grabbed sprite is pinned to the target centre on every draw, overriding any
                // moveBy made since the last frame.
                posX = centerPoint.x;
                posY = centerPoint.y;
            }
            // setSprite does not reset frameIndex, so an index left over from a longer sprite is
            // skipped here until the next tick wraps it.
            if (frameIndex < frames.length) {
                canvas.drawBitmap(frames[frameIndex], posX, posY, paint);
            }
        }
    }

    private boolean checkGrab() {
        if (this.grabbed) {
            return this.grabbed;
        }

        // Computed only once, so setARLayout must have been called before the first on-screen
        // draw. centerPoint is the top-left corner that centres the sprite in the rectangle: a
        // rect from (100,200) to (500,600) with a 100x80 sprite gives (300-50, 400-40) =
        // (250,360).
        if (scanView != null && polygonRect == null) {
            polygonRect = scanView.getPolygonRect();
            centerPoint = new Point((int) ((polygonRect.right + polygonRect.left) / 2 - spriteSize.x / 2), (int) ((polygonRect.bottom + polygonRect.top) / 2 - spriteSize.y / 2));
            halfWidth = spriteSize.x / 2;
            halfHeight = spriteSize.y / 2;
        }

        // Tests the sprite's centre rather than its corner: posX 250 with halfWidth 50 checks x =
        // 300.
        int checkX = (int) (posX + halfWidth);
        int checkY = (int) (posY + halfHeight);
        if (polygonRect.contains(checkX, checkY)) {
            grabbed = true;
            return grabbed;
        }

        return grabbed;
    }

    public void moveBy(int px, int py) {
        if (isGrabbed()) {
            PNSLoger.d(LOG_TAG, "warn set===== grabed====");
        }
        // Out-of-range moves clamp to the nearest bound instead of being dropped. For example,
        // posX 1090 moved by 30 past a maxX of 1100 becomes 1100.
        if (posX + px <= maxX && posX + px >= minX) {
            posX += px;
        } else if (posX + px > maxX) {
            posX = maxX;
        } else {
            posX = minX;
        }

        if (posY + py >= minY && posY + py <= maxY) {
            posY += py;
        } else if (posY + py < minY) {
            posY = minY;
        } else {
            posY = maxY;
        }
        int margin = (int) inset;
        // Only the area around the new position is invalidated, widened by inset on the left and
        // top. postInvalidate may be called from a thread other than the UI thread.
        postInvalidate(posX - margin, posY - margin, posX + spriteSize.x, posY + spriteSize.y);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Recycling here means a view that is reattached later has no frames and draws nothing
        // until setSprite is called again.
        releaseFrames();
        stopTicker();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts frame ticking only if a sprite was already set; when sprite is null,
        // startTicker does nothing.
        startTicker();
    }

    public void pause() {
        stopTicker();
    }

    public void resume() {
        startTicker();
    }

    public void setARLayout(ScanViewForGrab scanView) {
        this.scanView = scanView;
    }

    public boolean isGrabbed() {
        return grabbed;
    }

    public boolean isReleased() {
        return frames == null;
    }

    public void setNoticeFace(NoticeFace listener) {
        this.listener = listener;
    }

    protected int frameIndex = 0;
    /**
     * Created with no Looper argument, so it runs on the looper of the thread that constructs the
     * view. Ticker messages are handled there, and invalidate is called there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    invalidate();
                    break;
                case MSG_FRAME:
                    if (frameIds != null) {
                        frameIndex++;
                        // Wraps once the index passes the last frame; with 5 frame ids the frames
                        // shown are 0 to 4.
                        if (frameIndex >= frameIds.length) {
                            frameIndex = 0;
                        }
                    }
                    invalidate();
                    break;

                default:
                    break;
            }
        }

        ;
    };


    public interface NoticeFace {
        void onGrabbed(SpriteLocation sprite);

        void onEnterCircle();

        void onEdge(int pos);
    }

    private static final int MSG_FRAME = 101;

    /**
     * A background thread that only sleeps and sends MSG_FRAME, leaving all frame changes and
     * drawing to the handler's thread.
     */
    private class FrameTicker extends Thread {
        private long interval = 100L;
        private volatile boolean flag = true;

        public FrameTicker(int cacheTime) {
            // Delays under 50 ms fall back to 100 ms: a delay of 40 gives 100, and a delay of 80
            // gives 80.
            if (cacheTime < 50) {
                interval = 100L;
            } else {
                interval = cacheTime;
            }
        }

        @Override
        public void run() {
            super.run();
            // flag is volatile, so a halt() called from another thread is seen here. A ticker
            // halted mid-sleep still sends one last MSG_FRAME when it wakes.
            while (flag) {
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    PNSLoger.mustShowMsg(LOG_TAG, "InterruptedException = " + e.getMessage());
                }
                handler.sendEmptyMessage(MSG_FRAME);
            }
        }

        public void halt() {
            flag = false;
        }
    }

    /**
     * Clears every grab flag and frees the bitmaps, but leaves sprite, ticker and polygonRect as
     * they are, so the next round reuses the same target rectangle.
     */
    public void reset() {
        grabbed = false;
        noticed = false;
        stopped = false;
        triggered = false;
        releaseFrames();
    }

    private void releaseFrames() {
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] != null)
                    frames[i].recycle();
                frames[i] = null;
            }
            frames = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        if (polygonRect == null) {
            return false;
        }
        int action = event.getAction();

        float touchX = event.getX();
        float touchY = event.getY();
        boolean condition = grabbed && sprite != null && !triggered;

        float cx = (polygonRect.left + polygonRect.right) / 2;
        float cy = (polygonRect.top + polygonRect.bottom) / 2;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on ACTION_DOWN is what makes Android deliver the matching
                // ACTION_UP to this view. With dx 30 and dy 40 the squared distance is 2500, which
                // passes for a radius of 60 (3600).
                if (condition) {
                    float dx = touchX - cx;
                    float dy = touchY - cy;
                    int distSq = (int) (dx * dx + dy * dy);
                    if (distSq > radiusSq) {
                        result = false;
                    } else {
                        result = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (condition) {
                    float dx = touchX - cx;
                    float dy = touchY - cy;
                    int distSq = (int) (dx * dx + dy * dy);
                    // A release outside the circle is still consumed but fires nothing. Inside the
                    // circle, onGrabbed fires and triggered is set, but only when a listener
                    // exists.
                    if (distSq > radiusSq) {
                        result = true;
                    } else {
                        if (listener != null) {
                            listener.onGrabbed(sprite);
                            triggered = true;
                        }
                        result = true;
                    }

                }
                break;
            default:
                break;
        }

        return result;
    }

    public void markStopped() {
        stopped = true;
    }

    private void startTicker() {
        if (ticker != null) {
            ticker.halt();
            ticker = null;
        }
        if (sprite != null) {
            //根据不同id取得相应的执行速度
            int cacheTime = SpriteHelper.getSpriteFrames(getContext(), sprite.getSpriteId()).getFrameDelay();
            ticker = new FrameTicker(cacheTime);
            ticker.start();
        }
    }

    private void stopTicker() {
        if (ticker != null) {
            ticker.halt();
            ticker = null;
        }
    }

    /**
     * Direction 0 starts 200 pixels right of minX, and any other value starts 50 pixels past the
     * right edge. y is fixed at 20, and the view is returned for chaining.
     */
    public DView placeAt(int dir) {
        //0表示从屏幕左边进入
        if (dir == 0) {
            posX = minX + 200;
        } else {
            posX = screenWidth + 50;
        }
        posY = 20;
        return this;
    }

    Rect bounds = null;

    Bitmap scaleBitmap(Bitmap frame) {
        // Requires a sprite to be set. Normal sprites are redrawn at double size and the original
        // is recycled, so a 60x80 frame becomes 120x160.
        if (SpriteHelper.isNormalSpirit(sprite.getSpriteId())) {//普通精灵
            if (frame != null) {
                Bitmap out = Bitmap.createBitmap(frame.getWidth() * 2, frame.getHeight() * 2, frame.getConfig());
                Canvas canvas = new Canvas(out);

                matrix.reset();
                matrix.postScale(2, 2);//长和宽放大缩小的比例
                canvas.drawBitmap(frame, matrix, paint);
                frame.recycle();
                frame = out;
            }
        }
        return frame;
    }

    public synchronized DView setSprite(SpriteLocation sprite) {
        // The ticker is stopped before the frames are replaced, and it is restarted at the end
        // with the new sprite's frame delay.
        stopTicker();
        this.sprite = sprite;
        PNSLoger.d(LOG_TAG, "====setSprite====pre=" + this.frameIds + "," + this.frames);
        this.frameIds = loadFrameIds(this.sprite);
        if (this.frames == null) {
            this.frames = new Bitmap[frameIds.length];
        } else {
            PNSLoger.w(LOG_TAG, "bitmap error====");
            releaseFrames();
            this.frames = new Bitmap[frameIds.length];
        }
        try {
            for (int i = 0; i < frameIds.length; i++) {
                this.frames[i] = BitmapFactory.decodeResource(getContext().getResources(), frameIds[i]);
                this.frames[i] = this.scaleBitmap(frames[i]);
                if (this.frames[i] != null) {
                    // spriteSize ends up as the size of the last frame that decoded, which
                    // isOnScreen, checkGrab and moveBy then use.
                    spriteSize = new Point(frames[i].getWidth(), frames[i].getHeight());
                }
            }
        } catch (Exception e) {
            PNSLoger.d(LOG_TAG, "error:" + e);
        }
        startTicker();
        return this;
    }

}
