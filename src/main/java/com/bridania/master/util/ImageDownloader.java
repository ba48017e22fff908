/*
 * Downloads an image by URL, scales it to an exact width and height, and stores it as a PNG in the
 * app cache directory under a file name derived from the URL. cachedPaths records which cache
 * files exist. It is seeded at construction from the directory listing and extended after each
 * successful download. isCached and loadScaledImage read it under its own lock, while the network
 * transfer and decoding run outside the lock so concurrent calls do not queue behind each other.
 * openUrlStream supplies the raw bytes.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ImageDownloader {

    private static final String TAG = ImageDownloader.class.getSimpleName();

    private final File cacheDir;
    private final String contextName;
    /**
     * Absolute paths of files in cacheDir; every access synchronizes on the set itself because
     * loadScaledImage may run on several threads.
     */
    private final Set<String> cachedPaths = new HashSet<>();
    private ExecutorService executor;
    private final WeakReference<Object> callbackRef, contextRef;
    private final Handler handler;
    private final Set<String> inFlight = new HashSet<>();

    public ImageDownloader(Context context) {
        this.contextName = context.getClass().getSimpleName();
        // Ten-thread pool whose threads are named after the context class, for example
        // "MainActivity-1".
        this.executor = Executors.newFixedThreadPool(10, new NamedThreadFactory(contextName));
        this.callbackRef = new WeakReference<>(null);
        this.contextRef = new WeakReference<>(null);
        this.handler = null;
        this.cacheDir = context.getCacheDir();
        // Files left from earlier runs count as cached, so a URL downloaded before is served from
        // disk without a network call.
        for (final File each : cacheDir.listFiles()) {
            cachedPaths.add(each.getAbsolutePath());
        }
    }

    /**
     * Returns the response body stream, or null when the status is not 200 or any exception
     * occurs; the caller owns a non-null stream and must close it.
     */
    public static InputStream openUrlStream(final String url) {
        InputStream in = null;
        try {
            // Connection
            final URL u = new URL(url);
            final HttpURLConnection conn = (HttpURLConnection)u.openConnection();
            // In HttpURLConnection a timeout of zero means no limit, so connecting and reading can
            // wait as long as the server takes.
            conn.setConnectTimeout(0);
            conn.setReadTimeout(0);
            in = conn.getInputStream();
            // Response code
            final int responseCode = conn.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                final String responseMessage = conn.getResponseMessage();
                new StringBuilder("Download did not yield status 200. Status: ").append(responseMessage);
                in = null;
            }
        } catch (final Exception e) {
            new StringBuilder("Download failed due to exception of type ").append(e.getClass().getSimpleName());
            in = null;
        }
        return in;
    }

    /**
     * Answers from the in-memory set, not by looking at the disk.
     */
    public final boolean isCached(final String url) {
        final File cachedFile = cacheFileFor(url);
        synchronized (cachedPaths) {
            return cachedPaths.contains(cachedFile.getAbsolutePath());
        }
    }

    /**
     * Returns the cached PNG file for url, downloading and scaling it first on a miss, or null
     * when the download fails or an IOException occurs. width and height must be positive because
     * the source dimensions are divided by them.
     */
    public final File loadScaledImage(final String url, final int width, final int height) {
        final File cachedFile = cacheFileFor(url);
        File result = null;
        synchronized (cachedPaths) {
            // On a cache hit the existing file is returned as it is, without comparing its size
            // with width and height.
            if (cachedPaths.contains(cachedFile.getAbsolutePath())) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(cacheFileFor(url).getAbsolutePath(), options);
                new StringBuilder("Returning cached image file. Dims ").append(options.outWidth).append(" x ")
                        .append(options.outHeight);
                return cacheFileFor(url);
            }
        }
        final InputStream in = openUrlStream(url);
        if (in != null) {
            // The thread id in the name stops concurrent calls on different threads from writing
            // the same temporary file; finally deletes it whatever the outcome.
            final File tempFile = new File(cacheDir, "_temp_file__" + Thread.currentThread().getId());
            FileOutputStream fileOut = null;
            try {
                System.gc();
                fileOut = new FileOutputStream(tempFile);
                final byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) != -1) {
                    fileOut.write(buf, 0, len);
                }
                // Closed before decoding so that every byte is on disk before BitmapFactory reads
                // the file.
                ApplicationUtils.closeQuietly(fileOut);
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // Decoding bounds only fills outWidth and outHeight without allocating pixels.
                BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                final int dw = options.outWidth / width;
                final int dh = options.outHeight / height;
                // The smaller shrink ratio is used, for example a 1600x1200 source for a 400x400
                // target gives dw 4 and dh 3, so 3; a source smaller than the target gives 0,
                // which is raised to 1 so no sampling takes place.
                int sampleBy = Math.max(1, Math.min(dw, dh));
                sampleBy = ApplicationUtils.roundUpToPowerOfTwo(sampleBy);
                new StringBuilder("downloadBlockScaleImage(").append(url).append(") downloaded ").append(options.outWidth)
                        .append("x").append(options.outHeight).append(" sampling by ").append(sampleBy)
                        .append(" to fit ").append(width).append("x").append(height);
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleBy;
                options.inPurgeable = true;
                options.inInputShareable = true;
                final Bitmap temp = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), options);
                // Sampling shrinks only by whole factors, so createScaledBitmap stretches the
                // result to exactly width by height, ignoring the source aspect ratio.
                final Bitmap scaledBmp = Bitmap.createScaledBitmap(temp, width, height, true);
                new StringBuilder("    sampled by ").append(sampleBy).append(" down to ").append(temp.getWidth())
                        .append("x").append(temp.getHeight());
                new StringBuilder("    scaled to ").append(scaledBmp.getWidth()).append("x").append(scaledBmp.getHeight());
                // The final PNG overwrites any file already at the path derived from the URL.
                final File pngFile = cacheFileFor(url);
                final FileOutputStream pngOut = new FileOutputStream(pngFile);
                scaledBmp.compress(Bitmap.CompressFormat.PNG, 100, pngOut);
                ApplicationUtils.closeQuietly(pngOut);
                // Both bitmaps are recycled once the PNG is written, since only the file is
                // returned.
                temp.recycle();
                scaledBmp.recycle();
                System.gc();
                // The path is added only after the PNG has been written and closed.
                synchronized (cachedPaths) {
                    cachedPaths.add(pngFile.getAbsolutePath());
                    return pngFile;
                }
            } catch (IOException e) {
                Log.e(TAG, "downloadBlockScaleImage() IOException", e);
            } finally {
                ApplicationUtils.closeQuietly(in);
                if (fileOut != null) {
                    ApplicationUtils.closeQuietly(fileOut);
                }
                tempFile.delete();
            }
        }
        return result;
    }

    /**
     * The cache file name is the URL with each '/' turned into '_', so "a/b/c.png" becomes
     * "a_b_c.png"; URLs that differ only by '/' versus '_' share one file.
     */
    private File cacheFileFor(final String url) {
        return new File(cacheDir, url.replace('/', '_'));
    }

    private static final class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger counter = new AtomicInteger(0);
        private final String prefix;

        public NamedThreadFactory(String prefix) {
            this.prefix = prefix;
        }

        @Override
        public final Thread newThread(Runnable r) {
            // The counter starts at zero and increments before use, so thread numbers start at 1.
            final int count = counter.incrementAndGet();
            return new Thread(r, prefix + "-" + count);
        }

    }

}
