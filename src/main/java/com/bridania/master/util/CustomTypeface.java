/*
 * Maps numeric typeface ids to raw font resources and loads each one as a Typeface. getTypeface
 * first checks a small LRU cache keyed by resource id; on a miss it copies the raw resource into
 * the cache directory, creates the Typeface from that file, deletes the file and caches the
 * result. fromId turns a stored integer id back into its constant.
 */
package com.bridania.master.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.Log;

import com.bridania.master.AppResources;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public enum CustomTypeface {

    FEST_FONT_TTF(0x00000001, AppResources.Raw.fest_font_ttf),
    FEST_FONT_OTF(0x00000002, AppResources.Raw.fest_font_otf),
    FEST_FONT_TTF_1(0x00000003, AppResources.Raw.fest_font_ttf_1),
    FEST_FONT_OTF_1(0x00000004, AppResources.Raw.fest_font_otf_1),
    FEST_FONT_TTF_2(0x00000005, AppResources.Raw.fest_font_ttf_2),
    FEST_FONT_OTF_2(0x00000006, AppResources.Raw.fest_font_otf_2),
    FEST_FONT_TTF_3(0x00000007, AppResources.Raw.fest_font_ttf_3),
    ROBOTO_REGULAR(0x00000008, AppResources.Raw.roboto_regular),
    ROBOTO_LIGHT(0x00000009, AppResources.Raw.roboto_light),
    ROBOTO_THIN(0x0000000A, AppResources.Raw.roboto_thin),
    ROBOTO_CONDENSED(0x0000000B, AppResources.Raw.roboto_condensed_regular),
    ROBOTO_CONDENSED_BOLD(0x0000000C, AppResources.Raw.roboto_condensed_bold),
    ROBOTO_CONDENSED_LIGHT(0x0000000D, AppResources.Raw.roboto_condensed_light),
    ROBOTO_CONDENSED_ITALIC(0x0000000E, AppResources.Raw.roboto_condensed_italic),
    ROBOTO_BOLD(0x0000000F, AppResources.Raw.roboto_bold),
    ROBOTO_MEDIUM(0x00000010, AppResources.Raw.roboto_medium);

    private static final String TAG = CustomTypeface.class.getSimpleName();
    /**
     * Shared by all constants and keyed by resId; it holds at most five typefaces, so an evicted
     * one is copied and loaded again on next use.
     */
    private static android.support.v4.util.LruCache<Integer, Typeface> fontCache = new android.support.v4.util.LruCache<Integer, Typeface>(5);

    /**
     * Numeric id matched by fromId; it is separate from resId, which names the raw resource.
     */
    private final int id;
    private final int resId;

    private CustomTypeface(final int id, final int resId) {
        this.id = id;
        this.resId = resId;
    }

    /**
     * Linear search over all constants; an unknown id yields null, which callers must handle.
     */
    public static CustomTypeface fromId(final int typefaceId) {
        for (CustomTypeface typeface : CustomTypeface.values()) {
            if(typeface.id == typefaceId) {
                return typeface;
            }
        }
        return null;
    }

    public final Typeface getTypeface(final Context context) {
        Typeface result = fontCache.get(resId);

        if (result == null) {
            // Try to copy the font from resources to a temporary location.
            String filePath = context.getCacheDir() + File.separator
                    + resId
                    + ".raw";
            // A file already present under this name is loaded as is, without copying again.
            File file = new File(filePath);

            // If we can't create the font file, we can't use it!
            if (!file.exists()) {
                try {
                    copyToFile(context, file);
                } catch (IOException e) {
                    Log.e(TAG, "Error copying font to file system.", e);
                    // The partial file is removed so a later call retries the copy instead of
                    // loading a truncated font.
                    file.delete();
                    return null;
                }
            }

            // Load the font from the copied file, then remove the file.
            result = Typeface.createFromFile(file);
            // Because the file is deleted after loading, every cache miss copies the resource
            // again.
            file.delete();

            fontCache.put(resId, result);
        }

        return result;
    }

    private void copyToFile(Context context, File file) throws IOException {
        // Copies the raw font resource into the given file.
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            Resources resources = context.getResources();
            in = resources.openRawResource(resId);
            // available() only sizes the buffer; the loop keeps writing chunks until read returns
            // 0 or -1.
            int bufferSize = in.available();
            byte[] buffer = new byte[bufferSize];
            out = new BufferedOutputStream(new FileOutputStream(file));
            for (int count; (count = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, count);
            }
        } finally {
            // Closing in finally releases both streams even when the copy throws; out is closed
            // first so its buffered bytes reach the file.
            if (null != out) {
                out.close();
            }
            if (null != in) {
                in.close();
            }
        }
    }

}
