package com.bridania.master.view.transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso Transformation which rounds an image with a given radius and margin.
 *
 */
public final class RoundedTransformation implements Transformation {

    private final int radius;
    private final int margin;

    /**
     * @param radius divisor of the image height that gives the corner radius. If set to zero, corners stay square.
     */
    public RoundedTransformation(final int radius) {
        this.radius = radius;
        margin = 0;
    }

    @Override
    public final Bitmap transform(final Bitmap source) {

        // The corner radius is the height divided by radius: height 200 and radius 4 give 50. Zero
        // skips the division and leaves the corners square.
        int roundedRadius = 0;
        if (radius != 0) {
            roundedRadius = source.getHeight() / radius;
        }

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        // ARGB_8888 keeps the clipped corners transparent.
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        final Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin), roundedRadius, roundedRadius, paint);

        if (source != output) {
            // Picasso expects the source to be recycled once a different bitmap is returned.
            source.recycle();
        }

        return output;
    }

    @Override
    public final String key() {
        // Radius and margin are part of the key, so different roundings are cached separately.
        return "Rounded radius: " + radius + " margin: " + margin;
    }

}
