/*
 * Picasso transformation that shrinks a bitmap to a quarter of each dimension and blurs it with
 * the RenderScript intrinsic blur. Its key is a fixed string, so Picasso's cache sees every
 * instance as the same transformation.
 */
package com.bridania.master.view.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;

/**
 * Picasso Transformation which blurs a bitmap.
 *
 */
public final class BlurTransformation implements Transformation {

    /**
     * Held weakly, so a queued transform does not keep the context reachable.
     */
    private WeakReference<Context> contextRef;

    public BlurTransformation(Context context) {
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final Bitmap transform(Bitmap source) {

        Context context = contextRef.get();
        RenderScript rs = RenderScript.create(context);

        // Shrinking first makes the blur cheaper and wider. A 400x200 source becomes 100x50, so
        // the 25-pixel radius (the intrinsic's maximum) spans a quarter of the image width.
        Bitmap dstBitmap = Bitmap.createScaledBitmap(source, Math.round(source.getWidth() * 0.25f),
                Math.round(source.getHeight() * 0.25f), false);

        if (dstBitmap == null) {
            rs.destroy();
            return null;
        }

        Allocation input = Allocation.createFromBitmap(rs, dstBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation output = Allocation.createTyped(rs, input.getType());

        final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setRadius(25f);
        script.setInput(input);
        script.forEach(output);

        // The blurred pixels overwrite the scaled bitmap. The RenderScript objects are then
        // released, and the source is recycled, as Picasso expects when a transformation returns a
        // new bitmap.
        output.copyTo(dstBitmap);

        input.destroy();
        output.destroy();
        script.destroy();
        rs.destroy();
        source.recycle();

        return dstBitmap;
    }

    @Override
    public final String key() {
        return "Blurred Image";
    }
}
