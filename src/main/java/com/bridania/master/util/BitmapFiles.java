/*
 * Saves bitmaps as PNG files in the app's private file area under a caller-chosen key, loads them
 * back by the same key, and deletes single files or whole directory trees. saveBitmap and
 * loadBitmap both close their stream in finally through the matching closeQuietly overload, so the
 * stream is released whether or not the work succeeds.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapFiles {

    private static final String TAG = BitmapFiles.class.getSimpleName();

    /**
     * Returns false if opening or compressing throws, and true otherwise; MODE_PRIVATE replaces
     * any existing file with the same key.
     */
    public static boolean saveBitmap(Context context, String key, Bitmap bitmap) {
        FileOutputStream out = null;
        try {
            out = context.openFileOutput(key, Context.MODE_PRIVATE);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (final Exception e) {
            return false;
        }
        finally {
            closeQuietly(out);
        }
        return true;
    }

    /**
     * Returns null when no file exists for key or its contents cannot be decoded into a bitmap.
     */
    public static Bitmap loadBitmap(final Context context, final String key) {
        Bitmap bitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        FileInputStream in = null;
        try {
            in = context.openFileInput(key);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (final FileNotFoundException e) {
            bitmap = null;
        }
        finally {
            closeQuietly(in);
        }
        return bitmap;
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void closeQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The result of delete is discarded, so a file that could not be removed goes unreported.
     */
    public static void deleteFile(String filePath){
        try{
            File f = new File(filePath);
            f.delete();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Recursively deletes {@code dir} and everything in it.
     */
    public static void deleteRecursively(File dir) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (dir.isDirectory()) {
            for (File child:dir.listFiles()) {
                deleteRecursively(child);
            }
        }

        dir.delete();
    }

}
