/*
 * Reads the custom FestView attributes into tint, selection and image fields and, when an svg
 * asset name is given, loads that asset in the background. SvgLoadTask parses the asset with
 * AndroidSVG on a worker thread and renders it to a Picture sized from the document width and
 * viewBox. Back on the UI thread it switches this view to a software layer through a reflectively
 * found setLayerType, draws the picture into an ARGB_8888 bitmap, shows it as the image and calls
 * refresh(). The reflected method is held in a static field that every constructor sets again. In
 * edit mode no attributes are read and nothing is loaded.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FestSVGImageView extends FestImageView {

    private int tintColor;
    private int selectedColor;
    private Drawable image;
    private Drawable selectedImage2;
    private String pendingSvgPath = null;
    private String lastSvgPath = null;
    private boolean isSelector = false;
    private boolean applyColorToImage = false;
    private boolean applyColorToBackground = false;
    /**
     * Shared by all instances; when it is null, onPostExecute skips the software-layer switch and
     * still draws the bitmap.
     */
    private static Method layerTypeSetter = null;
    /**
     * Stays SRC_ATOP unless a festTintMode attribute selects MULTIPLY.
     */
    private PorterDuff.Mode tintMode2 = PorterDuff.Mode.SRC_ATOP;

    public FestSVGImageView(Context context) {
        super(context);
        try {
            // Looked up by name with (int, Paint) parameters; if the lookup throws, the static
            // field keeps whatever an earlier instance stored there.
            layerTypeSetter = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
        } catch (NoSuchMethodException nsme) {
            // Do nothing.
        }
    }

    public FestSVGImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        try {
            layerTypeSetter = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
        } catch (NoSuchMethodException nsme) {
            // Do nothing.
        }

        // In the layout editor preview, returning here skips preference access and asset loading.
        if (isInEditMode()) {
            return;
        } else {
            applyAttributes(context, attrs);
        }
    }

    public FestSVGImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try {
            layerTypeSetter = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
        } catch (NoSuchMethodException nsme) {
            // Do nothing.
        }

        if (isInEditMode()) {
            return;
        } else {
            applyAttributes(context, attrs);
        }
    }

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Must be recycled once reading is done, which the finally block at the end of this method
        // does.
        TypedArray a = getContext().obtainStyledAttributes(attrs, AppResources.Styleable.FestView);

        // Only attributes present in the XML are visited, so absent ones leave their fields at the
        // declared defaults.
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == AppResources.Styleable.FestView_tintColor) {
                tintColor = a.getColor(AppResources.Styleable.FestView_tintColor, PreferencesManager.getAppPreferences().getTintColor());
            }else if (attr == AppResources.Styleable.FestView_selectedColor) {
                selectedColor = a.getColor(AppResources.Styleable.FestView_selectedColor, getResources().getColor(AppResources.AppColors.main_selected_color));
            }else if (attr == AppResources.Styleable.FestView_image) {
                image = a.getDrawable(AppResources.Styleable.FestView_image);
            }else if (attr == AppResources.Styleable.FestView_selectedImage) {
                selectedImage2 = a.getDrawable(AppResources.Styleable.FestView_selectedImage);
            }else if (attr == AppResources.Styleable.FestView_applyColorToBackground) {
                applyColorToBackground = a.getBoolean(AppResources.Styleable.FestView_applyColorToBackground, false);
            }else if (attr == AppResources.Styleable.FestView_applyColorToImage) {
                applyColorToImage = a.getBoolean(AppResources.Styleable.FestView_applyColorToImage, false);
            } else if (attr == AppResources.Styleable.FestView_isSelector) {
                isSelector = a.getBoolean(AppResources.Styleable.FestView_isSelector, false);
            } else if (attr == AppResources.Styleable.FestView_festTintMode) {
                // The mode string is matched by substring: any value containing the mode_multiply
                // resource text gives MULTIPLY, and every other value gives SRC_ATOP.
                final String mode = a.getString(AppResources.Styleable.FestView_festTintMode);

                if (mode.contains(context.getResources().getString(AppResources.StringIds.mode_multiply))) {
                    tintMode2 = PorterDuff.Mode.MULTIPLY;
                } else {
                    tintMode2 = PorterDuff.Mode.SRC_ATOP;
                }
            }
        }

        try {
            // The svg attribute is read after the loop, so loading starts only once every other
            // attribute has been applied, whatever their order in the XML.
            String imageAsset = a.getString(AppResources.Styleable.FestView_svg);
            if (imageAsset != null) {
                setImageAsset(imageAsset);
            }
        } finally {
            a.recycle();
        }
    }

    public void setImageAsset(String assetName) {
        // Returns at once; the drawable is replaced later on the UI thread, and if loading fails
        // the current image is left as it is.
        new SvgLoadTask().execute(assetName);
    }

    /**
     * Takes asset names and produces a Picture, or null on failure.
     */
    private final class SvgLoadTask extends AsyncTask< String, Void, Picture > {

        @Override
        protected final Picture doInBackground(String... names) {

            Picture picture = null;

            try {
                // Only the first name is used; any further arguments are ignored.
                SVG svg = SVG.getFromAsset(getContext().getAssets(), names[0]);
                float widthLength = svg.getDocumentWidth();
                // AndroidSVG reports -1 when the document gives no width, which sends rendering to
                // the fixed-size branch.
                if (widthLength != -1) {
                    float width = widthLength;
                    float height = 0f;

                    // Height keeps the viewBox ratio. For example, width 100 with viewBox width 200
                    // and height 100 gives height 100 * 100 / 200 = 50.
                    android.graphics.RectF viewBox = svg.getDocumentViewBox();
                    if (viewBox != null) {
                        // Set height based on viewBox ratio
                        height = (width * viewBox.height()) / viewBox.width();
                    } else {
                        float heightLength = svg.getDocumentHeight();
                        if (heightLength != -1) {
                            // No viewBox. Just use absolute heights.
                            height = heightLength;
                        } else {
                            // No height or viewBox. Fall back to a square.
                            height = width;
                        }
                    }
                    // Both sides are rounded up to whole pixels, so a width of 99.2 renders 100
                    // pixels wide.
                    picture = svg.renderToPicture((int)Math.ceil(width), (int)Math.ceil(height));

                } else {
                    // No size specified in document. Just render at fixed size of 512x512.
                    picture = svg.renderToPicture(512, 512);
                }
            } catch (SVGParseException e) {
                Log.e("SVGImageView", "Error loading file " + names[0] + ": " + e.getMessage());
            } catch (FileNotFoundException e) {
                // This catch has to come before the IOException one because FileNotFoundException
                // is a subclass of it.
                Log.e("SVGImageView", "File not found: " + names[0]);
            } catch (IOException e) {
                Log.e("SVGImageView", "Unable to load asset file: " + names[0], e);
            }

            return picture;
        }

        @Override
        protected final void onPostExecute(Picture picture) {
            // A null picture means loading failed; every error has already been logged.
            if (picture != null) {
                // Need to make sure the canvas has hardware accelerated disabled
                if (layerTypeSetter != null) {
                    try {
                        // The constant is a static field, so getInt ignores the throwaway View
                        // passed in and only reads the constant.
                        Field field = View.class.getField("LAYER_TYPE_SOFTWARE");
                        int swLayerType = field.getInt(new View(getContext()));
                        // A null Paint is passed as the layer paint.
                        layerTypeSetter.invoke(FestSVGImageView.this, swLayerType, null);
                    } catch (Exception e) {
                        // Can't be sure we can turn off h/w acceleration. Rendering may go wrong.
                    }
                }
                PictureDrawable pictureDrawable = new PictureDrawable(picture);
                // The bitmap takes the picture's size, so a picture rendered at 100x50 gives a
                // 100x50 bitmap.
                Bitmap bitmap = Bitmap.createBitmap(pictureDrawable.getIntrinsicWidth(),
                        pictureDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawPicture(pictureDrawable.getPicture());
                BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
                // The vector is shown as a fixed-size bitmap, so scaling the view scales pixels
                // rather than re-rendering the SVG.
                setImageDrawable(bd);
                refresh();
            }
        }

    }

}
