/*
 * Applies a CustomTypeface to a span of text for both measuring and drawing, with subpixel text
 * positioning turned on. The typeface is loaded once, in the constructor.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public final class TypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public TypefaceSpan(Context context, CustomTypeface customTypeface) {
        // If getTypeface returns null, setTypeface(null) clears the paint's typeface, so the text
        // falls back to the default.
        this.typeface = customTypeface.getTypeface(context);
    }

    @Override
    public final void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
        paint.setFlags(paint.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }

    @Override
    public final void updateDrawState(TextPaint drawState) {
        drawState.setTypeface(typeface);
        drawState.setFlags(drawState.getFlags() | Paint.SUBPIXEL_TEXT_FLAG);
    }
}
