/*
 * Defines a Glide transformation that paints the source bitmap through a shader onto a same-size
 * ARGB_8888 bitmap with rounded corners. The dp radius is converted to pixels once, in the
 * constructor.
 */
package com.ixmevo.managecenter.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 图片圆角：radius 为圆角半径（dp）
 */
public class GlideCircleTransform extends BitmapTransformation {

    private float radius;

    public GlideCircleTransform(Context context, int radius) {
        super(context);
        // Converts dp to pixels: a radius of 8 at density 2.0 becomes 16 px.
        this.radius = context.getResources().getDisplayMetrics().density * radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // Tries to reuse a pooled bitmap first and allocates a new one only when the pool has
        // none. outWidth and outHeight are ignored, so the output keeps the source size.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // With CLAMP tiling, the source maps 1:1 onto a rect of its own size, so only the corners
        // are cut away.
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // Includes the rounded pixel radius, so cached results for different radii stay apart; 16
        // px yields the class name followed by "16".
        return getClass().getName() + Math.round(radius);
    }
}
