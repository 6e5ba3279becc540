/*
 * Rounds the corners with a mask: it draws an anti-aliased rounded rectangle on a blank ARGB_8888
 * bitmap, then paints the source through it with SRC_IN.
 */
package io.braneren.safetyapp.safety;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class ImageHelper {

    /**
     * Returns a copy of the bitmap whose corners are rounded by a quarter of its shorter side.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // For a 200x120 bitmap the radius is 120 / 4 = 30 pixels.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 4f;

        canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask already has alpha, so the area outside
        // the rounded rectangle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
