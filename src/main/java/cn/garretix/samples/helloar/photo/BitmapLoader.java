/*
 * Decodes drawable resources as RGB_565 bitmaps and keeps two: one decoded once and reused, one
 * replaced on every call. releaseBitmaps frees both.
 */
package cn.garretix.samples.helloar.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/*
 * 打开两个编码位图
 * */
public class BitmapLoader {
    private final Context context;

    Bitmap cachedBitmap = null;
    Bitmap lastBitmap = null;

    private final BitmapFactory.Options decodeOptions;
    private BitmapFactory.Options cachedOptions;

    public BitmapLoader(Context context) {
        this.context = context;
        decodeOptions = createOptions();
    }

    /**
     * Recycles the previous frame before decoding, so one frame bitmap is held; a bitmap returned
     * earlier is unusable after the next call.
     */
    public Bitmap loadLatest(int id) {
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
        lastBitmap = BitmapFactory.decodeResource(context.getResources(), id, decodeOptions);
        return lastBitmap;
    }

    /**
     * Decodes only on the first call; later calls return that same bitmap for any id until
     * releaseBitmaps.
     */
    public Bitmap loadCached(int id) {
        if (cachedBitmap == null) {
            cachedBitmap = BitmapFactory.decodeResource(context.getResources(), id, decodeOptions);
        }
        return cachedBitmap;
    }

    private BitmapFactory.Options createOptions() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // RGB_565 uses two bytes per pixel and has no alpha channel.
        o.inPreferredConfig = Bitmap.Config.RGB_565;
        return o;
    }

    public void releaseBitmaps() {
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }

        if (cachedBitmap != null) {
            cachedBitmap.recycle();
            cachedBitmap = null;
        }
    }
}
