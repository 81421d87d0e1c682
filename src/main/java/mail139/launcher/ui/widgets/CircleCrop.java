/*
 * Glide bitmap transformation that center-crops the incoming bitmap to a square and paints it as a
 * filled circle, leaving the corners transparent. transform passes the source to cropCircle, which
 * draws into a pooled ARGB_8888 bitmap when one of the right size is available and otherwise
 * allocates a new one.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleCrop extends BitmapTransformation {

  public CircleCrop(Context context) {
    super(context);
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return cropCircle(pool, toTransform);
  }

  /**
   * The side is the shorter source edge, e.g. a 200x100 source gives length 100, x 50 and y 0, so
   * the middle 100x100 square is kept; the requested output size is never consulted.
   */
  private static Bitmap cropCircle(BitmapPool pool, Bitmap source) {
    if (source == null) return null;

    //取 height 与 width 之间小值
    int length = Math.min(source.getWidth(), source.getHeight());
    int x = (source.getWidth() - length) / 2;
    int y = (source.getHeight() - length) / 2;

    //裁剪
    Bitmap bitmap = Bitmap.createBitmap(source, x, y, length, length);
    Bitmap result = pool.get(length, length, Bitmap.Config.ARGB_8888);
    if (result == null) {
      result = Bitmap.createBitmap(length, length, Bitmap.Config.ARGB_8888);
    }

    //生成内圆
    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    float r = length / 2f;
    canvas.drawCircle(r, r, r, paint);
    return result;
  }

  @Override
  public String getId() {
    return getClass().getName();
  }
}
