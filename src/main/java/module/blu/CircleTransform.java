/*
 * Applies a Picasso transformation that crops the centred square of the shorter side and paints it
 * as a circle onto a new ARGB_8888 bitmap through a clamped shader. A 300x200 image gives size 200
 * with an x offset of 50 and a y offset of 0.
 */
package module.blu;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.squareup.picasso.Transformation;

/**
 * Crops a Picasso image to a circle.
 */
public class CircleTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        // createBitmap can return the source itself when the crop covers the whole image.
        // Recycling it then would destroy the bitmap still in use.
        if (squared != source) {
            source.recycle();
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        new Canvas(bitmap).drawCircle(radius, radius, radius, paint);
        // The square is no longer needed once it is drawn. Only the circle bitmap is returned.
        squared.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, so circled results are cached apart from plain
        // ones.
        return "circle";
    }
}
