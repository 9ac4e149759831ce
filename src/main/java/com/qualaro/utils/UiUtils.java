package com.qualaro.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quicktwoship.R;

public class UiUtils {

    /** dp in pixels at the display's density, rounded: 30 dp is 90 px at density 3. */
    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** A BitmapDrawable's own bitmap, else the drawable drawn onto a new bitmap of its size. */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The placeholder shown while an image loads. product is true for product images, the only
     * images that have one here.
     */
    public static Drawable getPlaceholderDrawable(Context context, boolean product) {
        return context.getDrawable(R.drawable.placeholder_product);
    }
}
