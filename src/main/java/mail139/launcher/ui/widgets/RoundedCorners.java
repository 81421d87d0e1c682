/*
 * Glide transformation that redraws a bitmap at its own size with rounded corners, painting it
 * through a shader into a pooled or newly allocated ARGB_8888 bitmap. The radius is a static
 * field, so each constructor call overwrites the value that every instance draws with and puts in
 * getId.
 */
package mail139.launcher.ui.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * 圆角化
 */
public class RoundedCorners extends BitmapTransformation {

  private static float radius = 0f;

  public RoundedCorners(Context context) {
    this(context, 4);
  }

  /**
   * The radius is given in dp and converted with the system display density, so the default of 4
   * at density 3.0 gives 12 px.
   */
  public RoundedCorners(Context context, int roundingRadius) {
    super(context);
    radius = roundingRadius * Resources.getSystem().getDisplayMetrics().density;
  }

  @Override
  protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    return roundCorners(pool, toTransform);
  }

  private static Bitmap roundCorners(BitmapPool pool, Bitmap source) {
    if (source == null) {
      return null;
    }

    Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
    if (result == null)
      result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

    Canvas canvas = new Canvas(result);
    Paint paint = new Paint();
    paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
    paint.setAntiAlias(true);
    canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
    return result;
  }

  @Override
  public String getId() {
    // Appends the rounded radius so that results of different radii get different ids, e.g. a 12.0
    // px radius ends the id in "12".
    return getClass().getName() + Math.round(radius);
  }
}
