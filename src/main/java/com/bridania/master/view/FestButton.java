/*
 * Button that styles itself from the shared FestView attributes: it reads the tint and selected
 * colours, tint mode, typeface and title, then tints its background or text. Colours given as
 * strings are parsed with Color.parseColor. Absent ones fall back to the app preference's main
 * colour and the main_selected_color resource. Styling runs once, from the two-argument
 * constructor only, and is skipped in the layout editor; the title is exposed through
 * TitleProvider.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.CustomTypeface;

public class FestButton extends Button implements TitleProvider {

    private String title = null;

    public FestButton(Context context) {
        super(context);
    }

    public FestButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        if(!isInEditMode())
            applyAttributes(context, attrs);
    }

    /**
     * Attribute values are collected into locals first and applied after the TypedArray is
     * recycled, so their order in the XML does not matter.
     */
    private void applyAttributes(Context context, AttributeSet attrs) {
        int tintColor = 0;
        String tintColorString = null;
        String selectedColorString = null;
        boolean applyColorToBackground = false;
        boolean applyColorToImage = false;
        boolean isSelector = false;
        boolean applyColorToText = false;
        PorterDuff.Mode tintMode = PorterDuff.Mode.MULTIPLY;
        // Default typeface id handed to CustomTypeface.fromId when no typeface attribute is set;
        // an id that fromId does not map falls back to ROBOTO_REGULAR.
        int typefaceInt = 8;

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FestView);
        int count = a.getIndexCount();

        // getIndexCount covers only attributes present in the XML, so absent ones keep the
        // defaults above.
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
            } else if(attr == AppResources.Styleable.FestView_applyColorToText) {
                applyColorToText = a.getBoolean(AppResources.Styleable.FestView_applyColorToText, false);
            } else if(attr == AppResources.Styleable.FestView_typeface) {
                typefaceInt = a.getInt(AppResources.Styleable.FestView_typeface, 8);
            } else if(attr == AppResources.Styleable.FestView_festTintMode) {
                String mode = a.getString(AppResources.Styleable.FestView_festTintMode);
                String srcatop = context.getResources().getString(AppResources.StringIds.mode_src_atop);

                // SRC_ATOP is chosen when the attribute text contains the mode_src_atop string;
                // any other value leaves MULTIPLY.
                if(mode.contains(srcatop)) {
                    tintMode = PorterDuff.Mode.SRC_ATOP;
                }
            } else if(attr == AppResources.Styleable.FestView_title) {
                setTitle(a.getString(AppResources.Styleable.FestView_title));
            }
        }

        a.recycle();

        int selectedColor;

        // A tintColor string such as "#FF0000" is parsed here; parseColor throws
        // IllegalArgumentException for text it cannot read.
        if(tintColorString != null)
            tintColor = Color.parseColor(tintColorString);
        else
            tintColor = PreferencesManager.getAppPreferences().getMainColor();

        if(selectedColorString != null)
            selectedColor = Color.parseColor(selectedColorString);
        else
            selectedColor = context.getResources().getColor(AppResources.AppColors.main_selected_color);

        // As a selector, the background is wrapped in a TintLayerDrawable holding both colours;
        // otherwise the existing background just gets a colour filter. With no background, neither
        // branch changes anything.
        if(isSelector && applyColorToBackground) {
            if(getBackground() != null) {
                Drawable image = getBackground();
                Drawable selectedImage = new TintLayerDrawable(new Drawable[] { image }, selectedColor, tintColor, tintMode);

                ApplicationUtils.setBackgroundCompat(this, selectedImage);
            }
        } else if(applyColorToBackground) {
            if(getBackground() != null) {
                getBackground().setColorFilter(tintColor, tintMode);
            }
        }

        // A Button has no separate image here, so the image flags also act on the background. They
        // wrap it (including a background already wrapped above) and then filter it; failures
        // while wrapping are printed and ignored.
        if(isSelector && applyColorToImage) {
            try {
                Drawable image = getBackground();
                Drawable selectedImage = new TintLayerDrawable(new Drawable[]{ image }, selectedColor, tintColor, tintMode);

                ApplicationUtils.setBackgroundCompat(this, selectedImage);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        if(applyColorToImage && getBackground() != null) {
            getBackground().setColorFilter(tintColor, tintMode);
        }

        CustomTypeface typeface = CustomTypeface.fromId(typefaceInt);

        if(typeface == null) {
            typeface = CustomTypeface.ROBOTO_REGULAR;
        }

        setTypeface(typeface.getTypeface(context));

        if(applyColorToText) {
            setTextColor(tintColor);
        }
    }

    /**
     * Unlike the two-argument constructor, this one applies no FestView styling.
     */
    public FestButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
