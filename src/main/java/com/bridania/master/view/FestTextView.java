/*
 * Applies the FestTextView attributes once at inflation: a tint colour (from the attribute or from
 * app preferences) for the text, background or compound drawables, a CustomTypeface chosen by
 * integer id, and upper-casing. Every text set afterwards goes through the overridden setText,
 * which turns each URLSpan into a bold, non-underlined clickable span. Tapping an http or https
 * link opens WebActivity; any other link is sent to an ACTION_VIEW intent.
 */
package com.bridania.master.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.web.WebActivity;

public class FestTextView extends TextView {
    private PorterDuff.Mode tintMode = PorterDuff.Mode.MULTIPLY;

    public FestTextView(Context context) {
        super(context);
    }

    public FestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        } else {
            applyAttributes(context, attrs);
        }
    }

    public FestTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        } else {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        String tintColorString = null;
        int tintColor;
        boolean applyColorToText = false;
        boolean applyColorToBackground = false;
        boolean applyColorToImage = false;
        // Id used when no typeface attribute is given; if CustomTypeface.fromId returns null, the
        // default typeface is kept.
        int font = 8;
        boolean allCapsFlag = false;
        final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FestTextView);

        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == AppResources.Styleable.FestTextView_tintColor) {
                // Kept as a raw string and parsed later with Color.parseColor, which takes forms
                // such as #RRGGBB or #AARRGGBB and throws IllegalArgumentException for anything
                // else.
                tintColorString = a.getString(attr);
            }else if (attr == AppResources.Styleable.FestTextView_applyColorToText) {
                applyColorToText = a.getBoolean(attr, false);
            }else if (attr == AppResources.Styleable.FestTextView_applyColorToBackground) {
                applyColorToBackground = a.getBoolean(attr, false);
            }else if (attr == AppResources.Styleable.FestTextView_typeface) {
                font = a.getInt(AppResources.Styleable.FestTextView_typeface, 8);
            }else if (attr == AppResources.Styleable.FestTextView_applyColorToImage) {
                applyColorToImage = a.getBoolean(attr, false);
            }else if (attr == AppResources.Styleable.FestTextView_allCaps) {
                allCapsFlag = a.getBoolean(AppResources.Styleable.FestTextView_allCaps, false);
            }
        }
        // All needed values are already copied into locals, so recycling here is safe.
        a.recycle();

        if (tintColorString != null) {
            tintColor = Color.parseColor(tintColorString);
        } else {
            tintColor = PreferencesManager.getAppPreferences().getTintColor();
        }

        CharSequence text = getText();
        if (allCapsFlag) {
            // Going through toString drops any spans the text carried before it is upper-cased.
            text = text.toString().toUpperCase();
        }
        if (text != null) {
            // The text is set again so that it passes through the overridden setText and its links
            // are converted.
            setText(text);
        }

        if(applyColorToText)
            setTextColor(tintColor);
        if(applyColorToBackground)
            setBackgroundColor(tintColor);

        CustomTypeface type = CustomTypeface.fromId(font);
        if(type != null)
            setTypeface(type.getTypeface(context));

        if(applyColorToImage) {
            // The array is ordered left, top, right, bottom, and empty positions are null, which
            // is why they are skipped.
            Drawable[] arrDrawable = getCompoundDrawables();
            for(int i=0; i< arrDrawable.length; i++) {
                Drawable img = arrDrawable[i];
                if (img != null) {
                    // Uses the MULTIPLY mode from the field, so the drawable's own shading is
                    // multiplied by the tint.
                    img.setColorFilter(tintColor, tintMode);
                }
            }
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text becomes an empty builder, so the code below never sees null.
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder(text == null ? "" : text);
        URLSpan[] spans = contentBuilder.getSpans(0, contentBuilder.length(), URLSpan.class);
        // Text with no URL spans is passed through unchanged, keeping the caller's buffer type.
        if (spans.length > 0) {
            for (final URLSpan span : spans) {
                int start = contentBuilder.getSpanStart(span);
                int end = contentBuilder.getSpanEnd(span);
                contentBuilder.removeSpan(span);
                // The replacement covers the same range and keeps a reference to the original
                // span, which it uses to read the URL on click.
                contentBuilder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = span.getURL();
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            widget.getContext().startActivity(WebActivity.createIntent(getContext(), span.getURL(), null));
                        } else {
                            Intent myActivity =
                                    new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(span.getURL()));
                            try {
                                // If no app can handle the intent, the exception is caught and the
                                // tap does nothing.
                                widget.getContext().startActivity(myActivity);
                            } catch (ActivityNotFoundException e) {
                                // No app can handle this link.
                            }
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod the ClickableSpan would never receive taps.
                setMovementMethod(LinkMovementMethod.getInstance());
                text = contentBuilder;
                // super.setText(CharSequence) comes back through this override; by then the
                // builder holds ClickableSpans instead of URLSpans, so that pass takes the else
                // branch.
                super.setText(text);
            }
        } else {
            super.setText(text, type);
        }
    }

    public void setCustomTypeface(CustomTypeface typeface) {
        setTypeface(typeface.getTypeface(getContext()));
    }
}
