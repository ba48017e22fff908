/*
 * Static view helpers that tint a spinner's background to suit the platform level and test whether
 * a view carries the removed-view marker tag.
 */
package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Spinner;

import com.bridania.master.AppResources;

@SuppressWarnings("deprecation")
public class ViewUtils {

    private static final String TAG = ViewUtils.class.getSimpleName();

    public static void tintSpinner(Spinner spinner, Resources resources) {
        // API 21 and later take a color state list tint. Older releases apply a SRC_ATOP color
        // filter to the existing background drawable and set it back.
        if (Build.VERSION.SDK_INT >= 21) {
            spinner.setBackgroundTintList(resources.getColorStateList(AppResources.Colors.spinner_arrow));
        } else {
            Drawable spinnerBG = spinner.getBackground();
            spinnerBG.setColorFilter(resources.getColor(AppResources.Colors.nav_bar_text_color),
                    PorterDuff.Mode.SRC_ATOP);
            spinner.setBackgroundDrawable(spinnerBG);
        }
    }

    public static boolean isViewRemoved(View mapView) {

        String viewTag = null;

        try {
            // A tag of another type throws and is swallowed, so the view counts as not removed. A
            // null tag also yields false.
            viewTag = (String) mapView.getTag();
        } catch (ClassCastException e) {}

        return viewTag != null && viewTag.equals(mapView.getContext().getString(AppResources.StringIds.view_removed));
    }

}
