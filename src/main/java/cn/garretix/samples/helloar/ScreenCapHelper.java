package cn.garretix.samples.helloar;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.net.Uri;
import android.opengl.GLException;
import android.os.Environment;
import android.provider.MediaStore;

import cn.garretix.samples.helloar.photo.PhotoAnimation;
import cn.garretix.samples.helloar.photo.PhotoConfig;
import cn.garretix.samples.helloar.photo.PhotoSprite;

import cn.evledex.pns.helper.PNSLoger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the current GL frame into a Bitmap, and composes and saves photos from a background plus
 * the layers of a PhotoConfig.
 */
public class ScreenCapHelper {
    private static String logTag = "CapHelper";
    
    /**
     * Resolved once, when the class loads. It ends with a slash, so file names are appended to it
     * directly.
     */
    static final String photoDir = Environment.getExternalStorageDirectory() + "/139/AR/photo/";
    /**
     * 读取OpenGl环境中当前缓存像素数据
     */
    public static Bitmap readPixelsToBitmap(int x, int y, int w, int h, GL10 gl) {
        // Both arrays hold w*h ints. A 720x1280 read uses 921,600 ints, about 3.5 MB, for each
        // array.
        int bitmapBuffer[] = new int[w * h];
        int bitmapSource[] = new int[w * h];
        // x,y 会对应到设置的glViewPort的起点位置，w h 则是宽和高
        IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
        intBuffer.position(0);
        try {
            // GL_RGBA bytes read into a little-endian int give 0xAABBGGRR. The masks keep alpha
            // and green and swap the red and blue bytes, which yields the 0xAARRGGBB order that
            // ARGB_8888 expects.
            gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, intBuffer);
            // GL rows start at the bottom, so source row i goes to row h-i-1. With h=4, row 0
            // becomes row 3.
            for (int i = 0; i < h; i++) {
                for (int j = 0; j < w; j++) {
                    int Ppixel = bitmapBuffer[i * w + j];
                    // 修正因为opengl 和java界面坐标上的上下颠倒现象
                    bitmapSource[(h - i - 1) * w + j] = (Ppixel & 0xff00ff00) | ((Ppixel << 16) & 0xff0000)
                            | ((Ppixel >> 16) & 0xff);
                }
            }
        } catch (GLException e) {
            // Callers get null when the read fails and must check for it.
            return null;
        }

        return Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.ARGB_8888);
    }
    
    /**
     * Layers are drawn in order: background, then every sprite at its position, then the current
     * animation frame at its offset. Each later layer covers the earlier ones. The result is
     * written as PNG and added to the media store. Returns whether the file was written.
     */
    public static boolean saveComposedPhoto(Bitmap bk, Context cxt, PhotoConfig conf) {
        Bitmap dest = null, sprie = null;
        
        dest =  Bitmap.createBitmap(bk.getWidth(), bk.getHeight(), bk.getConfig());

        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(bk, new Matrix(), null);
        
        if (bk != null) {
            bk.recycle();
            bk = null;
        }
        
        for(PhotoSprite ps : conf.getSprites()) {       
            // Each sprite is decoded just before drawing and recycled right after, so only one
            // sprite bitmap is alive at a time.
            sprie = BitmapFactory.decodeResource(cxt.getResources(), ps.getResId());
            Point sp = ps.getPosition();
            Matrix matrix = new Matrix();
            matrix.postTranslate(sp.x, sp.y);
            canvas.drawBitmap(sprie, matrix, null);
            sprie.recycle();
        }
        PhotoAnimation pa = conf.getAnimation();
        // The frame on screen: the draw thread moves the config's index on once it has drawn one.
        int pi = (conf.getIndex() + pa.getFrameIds().length - 1) % pa.getFrameIds().length;
        sprie = BitmapFactory.decodeResource(cxt.getResources(), pa.getFrameIds()[pi]);
        Point sp = pa.getOffset();
        Matrix matrix = new Matrix();
        matrix.postTranslate(sp.x, sp.y);
        canvas.drawBitmap(sprie, matrix, null);
        sprie.recycle();
        sprie = null;
        
        // save to the disk    
        try{
            File pf = new File(photoDir);
            if(!pf.exists()) {
                pf.mkdirs();
            }
            // Names are unique only to the millisecond. Two saves in the same millisecond write to
            // the same file.
            String fname = "image_" + System.currentTimeMillis() + ".png";
            String myJpgPath = photoDir + fname;
            FileOutputStream fos = new FileOutputStream(myJpgPath);
            // PNG is lossless, so the encoder ignores the quality value.
            try {
                dest.compress(Bitmap.CompressFormat.PNG, 90, fos);
            } finally {
                fos.close();
            }
            if (dest != null) {
                dest.recycle();
                dest = null;
            }
            
            // sync with the media store
            MediaStore.Images.Media.insertImage(cxt.getContentResolver(),myJpgPath, fname, null);
            // Asks the media scanner to index the file at its path in photoDir.
            cxt.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + myJpgPath)));
            return true;
        } catch (Exception e){
            // Failures are only logged; the caller learns of them from the result.
            PNSLoger.e(logTag, "errr" + e);
            return false;
        } finally {
            if(bk != null) {
                bk.recycle();
                bk = null;
            }

            if (dest != null) {
                dest.recycle();
                dest = null;
            }
        }
    }
}
