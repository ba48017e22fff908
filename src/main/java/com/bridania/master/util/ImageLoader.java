/*
 * Thin wrappers over Picasso that load a URL into an ImageView with different transformations.
 * Each call builds a fresh request and passes a null callback to into. loadRoundedResource also
 * draws its own rounded placeholder bitmap by hand before handing it to Picasso.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bridania.master.view.transform.BlurTransformation;
import com.bridania.master.view.transform.RoundedTransformation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageLoader {

    private static final String TAG = ImageLoader.class.getSimpleName();

    public static void load(Context c, String url, ImageView iv) {
        // A null or empty URL leaves the view as it is, with no placeholder shown and nothing
        // cleared.
        if (url == null || url.isEmpty())
            return;
        Picasso.with(c)
            .load(url)
            .into(iv, null);
    }

    public static void loadCircular(Context c, String url, ImageView iv) {
        // Applies BlurTransformation and then centre-crops; fit() sizes the request to the
        // ImageView's measured size, so loading waits until the view has been laid out.
        RequestCreator request = Picasso.with(c)
                .load(url)
                .transform(new BlurTransformation(c))
                .centerCrop();
        request.fit();
        request.into(iv, null);
    }

    public static void loadRoundedResource(Context c, String url, ImageView iv, int placeholderId) {
        RequestCreator picassoRequest = Picasso.with(c)
                .load(url);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes the placeholder at half resolution, so a 400x400 drawable becomes 200x200.
        options.inSampleSize = 2;

        Bitmap source = BitmapFactory.decodeResource(c.getResources(), placeholderId, options);
        // The corner radius is a twentieth of the decoded height, for example 10 pixels for a
        // height of 200; the image loaded later gets a fixed RoundedTransformation(20) instead.
        int radius = source.getHeight() / 20;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        final Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final RectF rectF = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // output is always a new bitmap, so the source can be recycled once it has been drawn into
        // output.
        if (source != output) source.recycle();

        RequestCreator roundedRequest = picassoRequest
                .placeholder(new BitmapDrawable(c.getResources(), output))
                .transform(new RoundedTransformation(20))
                .centerCrop();
        roundedRequest.fit();
        roundedRequest.into(iv, null);
    }

    public static void loadWithPlaceholder(Context c, String url, ImageView iv, int placeHolderId) {
        // A URL that is null, empty or a single space falls back to loading the placeholder
        // resource itself, with the same transformation.
        if (url != null && !url.isEmpty() && !url.equalsIgnoreCase(" ")) {
            Picasso.with(c).load(url)
                    .placeholder(placeHolderId)
                    .transform(new RoundedTransformation(0))
                    .into(iv, null);
        }
        else {
            Picasso picasso = Picasso.with(c);
            picasso.load(placeHolderId)
                    .transform(new RoundedTransformation(0))
                    .into(iv, null);
        }
    }

}
