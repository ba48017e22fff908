/*
 * LinearLayout that applies the FestView colour attributes to its background and exposes a title
 * through TitleProvider. Colours come as strings parsed with Color.parseColor, falling back to the
 * app preference's main colour and the main_selected_color resource. The mode defaults to MULTIPLY
 * and becomes SRC_ATOP when the attribute text contains the mode_src_atop string. Styling happens
 * once, only in the two-argument constructor and outside the layout editor.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

public class FestLinearLayout extends LinearLayout implements TitleProvider {

    private String title = null;

    /**
     * No styling here; FestView attributes need the AttributeSet constructor.
     */
    public FestLinearLayout(Context context) {
        super(context);
    }

    public FestLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode()) {
            applyAttributes(context, attrs);
        }
    }

    /**
     * All attributes are gathered first and applied after recycle, so their order in the XML does
     * not matter; only title is set inside the loop.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        int tintColor = 0;
        String tintColorString = null;
        String selectedColorString = null;
        boolean applyColorToImage = false;
        boolean applyColorToBackground = false;
        boolean isSelector = false;
        PorterDuff.Mode tintMode = PorterDuff.Mode.MULTIPLY;

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FestView);
        int count = a.getIndexCount();

        for(int i = 0; i < count; ++i) {
            int attr = a.getIndex(i);

            if(attr == AppResources.Styleable.FestView_tintColor) {
                tintColorString = a.getString(AppResources.Styleable.FestView_tintColor);
            } else if(attr == AppResources.Styleable.FestView_selectedColor) {
                selectedColorString = a.getString(AppResources.Styleable.FestView_selectedColor);
            } else if(attr == AppResources.Styleable.FestView_applyColorToBackground) {
                applyColorToBackground = a.getBoolean(AppResources.Styleable.FestView_applyColorToBackground, false);
            } else if(attr == AppResources.Styleable.FestView_applyColorToImage) {
                applyColorToImage = a.getBoolean(AppResources.Styleable.FestView_applyColorToImage, false);
            } else if(attr == AppResources.Styleable.FestView_isSelector) {
                isSelector = a.getBoolean(AppResources.Styleable.FestView_isSelector, false);
            } else if(attr == AppResources.Styleable.FestView_festTintMode) {
                String mode = a.getString(AppResources.Styleable.FestView_festTintMode);
                String srcatop = context.getResources().getString(AppResources.StringIds.mode_src_atop);

                if(mode.contains(srcatop))
                    tintMode = PorterDuff.Mode.SRC_ATOP;
            } else if(attr == AppResources.Styleable.FestView_title) {
                setTitle(a.getString(AppResources.Styleable.FestView_title));
            }
        }

        // Recycling returns the TypedArray to the system, so it must not be read after this point.
        a.recycle();

        int selectedColor;

        if(tintColorString != null)
            tintColor = Color.parseColor(tintColorString);
        else
            tintColor = PreferencesManager.getAppPreferences().getMainColor();

        if(selectedColorString != null)
            selectedColor = Color.parseColor(selectedColorString);
        else
            selectedColor = context.getResources().getColor(AppResources.AppColors.main_selected_color);

        // As a selector, the background becomes ApplicationUtils.createPressedStateDrawable of the
        // selected and tint colours, with any exception printed and ignored. Without isSelector,
        // setBackgroundColor replaces whatever background the XML gave with the plain tint colour.
        if(isSelector && applyColorToBackground) {
            try {
                setBackgroundDrawable(ApplicationUtils.createPressedStateDrawable(selectedColor, tintColor));
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if(applyColorToBackground) {
            setBackgroundColor(tintColor);
        }

        // The layout has no image, so the image flags act on the background too. It is wrapped in
        // a TintLayerDrawable, possibly on top of the drawable set just above, and then given the
        // colour filter. A null background skips the filter, while failures during the wrap are
        // printed and ignored.
        if(isSelector && applyColorToImage) {
            try {
                Drawable notSelectedImage = getBackground();
                Drawable selectedImage = new TintLayerDrawable(new Drawable[]{ notSelectedImage }, selectedColor, tintColor, tintMode);

                ApplicationUtils.setBackgroundCompat(this, selectedImage);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(applyColorToImage && getBackground() != null) {
            getBackground().setColorFilter(tintColor, tintMode);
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
