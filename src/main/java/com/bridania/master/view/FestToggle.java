/*
 * An ImageView used as an on/off switch: it shows either the toggle_btn_on or the toggle_btn_off
 * drawable and flips its public checked flag on every click. Only the on drawable is tinted, with
 * the toggle colour from app preferences unless a tintColor attribute overrides it. The isEnabled
 * attribute sets the starting state.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;

public class FestToggle extends ImageView implements View.OnClickListener{

    private Drawable onDrawable, offDrawable;
    PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_ATOP;
    /**
     * Writing this field directly does not change the image; setChecked keeps the two in step.
     */
    public boolean checked;
    private int tintColor;

    public FestToggle(Context context) {
        super(context);

        if (isInEditMode()) {
            return;
        } else {
            applyAttributes(context, null);
        }
    }

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        } else {
            applyAttributes(context, attrs);
        }
    }

    public FestToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        if (isInEditMode()) {
            return;
        } else {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        String tintColorString = null;

        // The toggle colour from preferences is the default, used unless a tintColor attribute is
        // parsed below.
        tintColor = PreferencesManager.getAppPreferences().getToggleColor();

        //setup resources
        onDrawable = context.getResources().getDrawable(AppResources.Drawable2.toggle_btn_on);
        // The off drawable is left untinted, so only the on state carries the colour.
        onDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
        offDrawable = context.getResources().getDrawable(AppResources.Drawable2.toggle_btn_off);

        //make sure the default button view is removed
        setBackgroundDrawable(null);

        //set on click listener (so toggle works)
        setOnClickListener(this);

        //find any custom attributes
        if(attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, AppResources.Styleable.FestView);

            final int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int attr = a.getIndex(i);
                if (attr == AppResources.Styleable.FestView_isEnabled) {
                    // This may run before the tint attribute is read; that works because the later
                    // setColorFilter changes the same drawable object.
                    setChecked(a.getBoolean(AppResources.Styleable.FestView_isEnabled, false));
                } else if (attr == AppResources.Styleable.FestView_tintColor) {
                    tintColorString = a.getString(AppResources.Styleable.FestView_tintColor);
                }
            }
            a.recycle();

            if (tintColorString != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
                tintColor = Color.parseColor(tintColorString);
                onDrawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public void setChecked(boolean checked){
        this.checked = checked;
        updateImage();
    }

    @Override
    public void onClick(View v){
        checked = !checked;
        updateImage();
    }

    private void updateImage(){
        if(checked)
            setImageDrawable(onDrawable);
        else
            setImageDrawable(offDrawable);
    }

    /**
     * Only the image changes and checked stays as it was, so the next click flips from the stored
     * state rather than the one shown.
     */
    public void setToggleBackground(boolean isOn) {
        if (isOn) {
            setImageDrawable(onDrawable);
        } else {
            setImageDrawable(offDrawable);
        }
    }

}
