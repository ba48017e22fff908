/*
 * ImageView that tints its background and image from the FestView attributes and keeps doing so as
 * its content changes. applyAttributes stores the colours, flags, tint mode and optional normal
 * and selected drawables in fields, then refresh applies both tints. Each overridden image or
 * background setter reapplies the matching tint after the superclass call, and setSelected swaps
 * between the two stored drawables. Styling is skipped in the layout editor and in the
 * one-argument constructor.
 */
package com.bridania.master.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

public class FestImageView extends ImageView implements TitleProvider {

    private int tintColor;
    /**
     * Colours and flags are kept in fields, not in locals as in FestButton, because refresh and
     * the setter overrides read them after construction.
     */
    private int selectedColor;
    private String tintColorString        = null;
    private String selectedColorString    = null;
    private boolean isSelector            = false;
    private boolean applyColorToImage     = false;
    private boolean applyColorToBackground = false;
    /**
     * Defaults to SRC_ATOP, unlike FestButton and FestLinearLayout, which default to MULTIPLY.
     */
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
    private String title = null;

    /**
     * Drawables from the image and selectedImage attributes, shown by setSelected; null when not
     * given.
     */
    private Drawable image;
    private Drawable selectedImage;

    public FestImageView(Context context) {
        super(context);
    }

    /**
     * Superclass construction can call the overridden setters before applyAttributes runs. All
     * flags are still false then, so no tint is applied until refresh.
     */
    public FestImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode())
            applyAttributes(context, attrs);
    }

    /**
     * This constructor styles too, unlike FestButton's three-argument one.
     */
    public FestImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (!isInEditMode())
            applyAttributes(context, attrs);
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.FestView);
        int count = a.getIndexCount();

        // The loop visits only attributes present, so the colours' fallbacks are set before it.
        tintColor = PreferencesManager.getAppPreferences().getMainColor();
        selectedColor = getResources().getColor(AppResources.AppColors.main_selected_color);

        for (int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);
            if (attr == AppResources.Styleable.FestView_tintColor) {
                tintColor = a.getColor(AppResources.Styleable.FestView_tintColor, PreferencesManager.getAppPreferences().getMainColor());
            } else if (attr == AppResources.Styleable.FestView_selectedColor) {
                selectedColor = a.getColor(AppResources.Styleable.FestView_selectedColor, getResources().getColor(AppResources.AppColors.main_selected_color));
            } else if (attr == AppResources.Styleable.FestView_image) {
                this.image = a.getDrawable(AppResources.Styleable.FestView_image);
            } else if (attr == AppResources.Styleable.FestView_selectedImage){
                this.selectedImage = a.getDrawable(AppResources.Styleable.FestView_selectedImage);
            } else if (attr == AppResources.Styleable.FestView_applyColorToBackground){
                this.applyColorToBackground = a.getBoolean(AppResources.Styleable.FestView_applyColorToBackground, false);
            } else if (attr == AppResources.Styleable.FestView_applyColorToImage) {
                applyColorToImage  = a.getBoolean(AppResources.Styleable.FestView_applyColorToImage, false);
            } else if (attr == AppResources.Styleable.FestView_isSelector) {
                isSelector = a.getBoolean(AppResources.Styleable.FestView_isSelector, false);
            } else if (attr == AppResources.Styleable.FestView_festTintMode) {
                String mode = a.getString(AppResources.Styleable.FestView_festTintMode);

                // MULTIPLY only when the attribute text contains the mode_multiply string;
                // anything else keeps SRC_ATOP.
                if(mode.contains(context.getResources().getString(AppResources.StringIds.mode_multiply)))
                    tintMode = PorterDuff.Mode.MULTIPLY;
                else
                    tintMode = PorterDuff.Mode.SRC_ATOP;
            } else if(attr == AppResources.Styleable.FestView_title) {
                setTitle(a.getString(AppResources.Styleable.FestView_title));
            }
        }

        a.recycle();

        refresh();
    }

    /**
     * Call this after the setters below, which only store values, to repaint with the new
     * settings.
     */
    public final void refresh() {

        applyBackgroundTint();

        applyImageTint();
    }

    /**
     * Uses super.setBackgroundDrawable because the overridden setter calls this method again,
     * which would recurse without end. Each selector call wraps whatever background is current in
     * a TintLayerDrawable; a null background is left alone.
     */
    private void applyBackgroundTint() {
        if (isSelector && applyColorToBackground) {
            if (getBackground() != null) {
                Drawable originalImage = getBackground();
                Drawable selectedImage = new TintLayerDrawable(new Drawable[] { originalImage }, selectedColor, tintColor, tintMode);

                super.setBackgroundDrawable(selectedImage);
            }
        } else if(applyColorToBackground) {
            if(getBackground() != null) {
                getBackground().setColorFilter(tintColor, tintMode);
            }
        }
    }

    /**
     * Same pattern for the image: super.setImageDrawable avoids re-entering the override. mutate()
     * gives the wrapped drawable its own state, so the filter does not spread to other drawables
     * loaded from the same resource. When both flags hold, both blocks run, so the new wrapper
     * also gets the colour filter.
     */
    private void applyImageTint() {
        if (isSelector && applyColorToImage && getDrawable() != null) {
            Drawable image = getDrawable();
            Drawable selectedImage = new TintLayerDrawable(new Drawable[] { image.mutate() }, selectedColor, tintColor, tintMode);

            super.setImageDrawable(selectedImage);
        }
        if (applyColorToImage && getDrawable() != null) {
            Drawable drawable = getDrawable();
            drawable.setColorFilter(tintColor, tintMode);
        }
    }

    /**
     * Stores only; nothing repaints until refresh or one of the overridden setters runs.
     */
    public void setTintColor(int tintColor) {
        this.tintColor = tintColor;
    }

    public void setSelectedColor(int c) {
        this.selectedColor = c;
    }

    public void setSelectedColorString(String colorString) {
        this.selectedColorString = colorString;
    }

    public void setIsSelector(boolean isSelector) {
        this.isSelector = isSelector;
    }

    public void setApplyColorToImage(boolean applyColor) {
        this.applyColorToImage = applyColor;
    }

    public void setApplyColorToBackground(boolean applyColor) {
        this.applyColorToBackground = applyColor;
    }

    /**
     * Each background setter routes through applyBackgroundTint, so a new background is tinted
     * like the one from XML.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setBackground(Drawable background) {
        super.setBackground(background);
        applyBackgroundTint();
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
        applyBackgroundTint();
    }

    @Override
    @Deprecated
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        applyBackgroundTint();
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        applyBackgroundTint();
    }

    /**
     * Each image setter likewise runs applyImageTint after the superclass has installed the new
     * drawable.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        applyImageTint();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        applyImageTint();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        applyImageTint();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        applyImageTint();
    }

    /**
     * Selected with a selectedImage set shows selectedImage; otherwise image is shown when set. Both go
     * through the overridden setImageDrawable, so the tint is reapplied.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        if (selected && this.selectedImage != null) {
            this.setImageDrawable(this.selectedImage);
        } else if (this.image != null) {
            this.setImageDrawable(this.image);
        }
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
