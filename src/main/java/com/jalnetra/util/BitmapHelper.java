/*
 * Crops a drawable resource into a circle on a new square bitmap whose side is 230 dp in pixels
 * for the current screen.
 */
package com.jalnetra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

public class BitmapHelper {

    /**
     * A new round bitmap of the drawable, sized for the 230 dp watch preview; the caller owns it
     * and may recycle it.
     */
    public static Bitmap createRoundBitmap(final Context context, final int drawable) {
        // Example: at density 2.0 the bitmap is 460 by 460 pixels.
        final int size = (int) (context.getResources().getDisplayMetrics().density * 230);
        final Bitmap source = BitmapFactory.decodeResource(context.getResources(), drawable);
        final Bitmap round = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(round);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle is drawn first; SRC_IN then keeps the image only where the circle is, leaving
        // the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The whole source is stretched to the square, so a non-square drawable loses its aspect
        // ratio.
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(0, 0, size, size), paint);
        // Only the scaled copy is returned, so the decoded source is freed here.
        source.recycle();
        return round;
    }
}
