/*
 * Static helpers shared across the app: they load models by id through ModelManager, fetch HTTP
 * streams, decode and cache bitmaps, format epoch-second timestamps with patterns from string
 * resources, parse and join comma-separated ids, and start intents, dialogs and screens. Most
 * methods stand alone and keep no state. The exception is the static tokens list, which
 * sanitizeHtml resets, appendSegment fills and joinParts reads back. downloadStream, openUrlStream
 * and hasInternetConnection log failures and return null or false rather than throwing. Streams
 * they return belong to the caller, who must close them.
 */
package com.bridania.master.util;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.ActivityClassResolver;
import com.bridania.master.AppResources;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.Partner;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.view.FestImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class ApplicationUtils {
    private final static String TAG = ApplicationUtils.class.getSimpleName();

    /**
     * Read once when the class loads. openUrlStream sets it on every https connection it opens.
     */
    final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    private ApplicationUtils() {}

    /**
     * Closes the argument and swallows any IOException; a null argument is a no-op. It behaves
     * exactly like closeSilently.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 into a public external directory named after the
     * festival-name preference. The file is named from the current millisecond clock, so a call at
     * millis 123456 writes 123456.jpg. It then broadcasts a media-scan intent for the file and
     * returns its content URI as a string, or null after an IOException.
     */
    public static String saveBitmapToStore(Context context, Bitmap bitmap){

        try {
            File f = Environment.getExternalStoragePublicDirectory(PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME));
            // The result of mkdir is ignored. If the directory cannot be created, opening the
            // output stream throws FileNotFoundException, which ends in the null return.
            f.mkdir();
            File out = new File(f, System.currentTimeMillis() + ".jpg");

            FileOutputStream fos = new FileOutputStream(out);
            Uri uri;

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The authority is the package name plus ".provider" and must match a declared
            // FileProvider. A mismatch throws IllegalArgumentException, which this method does not
            // catch.
            uri = FileProvider.getUriForFile(context, AppContext.context.getPackageName() + ".provider", out);
            intent.setData(uri);
            context.sendBroadcast(intent);
            return uri.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static List<Event> getEvents( List<Long> eventIds, boolean isSorted) {
        return loadEvents(eventIds, isSorted);
    }

    /**
     * For each id, fetches the EVENT model, then the ARTIST and STAGE models named by that event,
     * discarding those two results. A failed event or artist lookup skips the id: a
     * NullPointerException is skipped silently and other exceptions are logged. A duplicate id
     * yields a duplicate entry.
     */
    private static List<Event> loadEvents(List<Long> eventIs, boolean isSorted) {
        ModelManager modelManager = ModelManager.getInstance();
        List<Event> list = new ArrayList<>();

        for (long eventId : eventIs) {

            Event event;
            try {
                event = (Event)modelManager.getModel( Model.ModelType.EVENT, eventId, true );
                modelManager.getModel( Model.ModelType.ARTIST, event.getArtistId(), true );

                // A failing stage lookup is absorbed here, so the event is still added to the
                // list.
                try {
                    modelManager.getModel( Model.ModelType.STAGE, event.getStageId(), true );
                } catch (Exception e) {
                    String.format( "No stage is attached to event %s", String.valueOf(event.getId()) );
                }

                list.add( event );
            } catch (NullPointerException e) {
                continue;
            } catch (Exception e) {
                Log.e(TAG, "Null Event model returned for id " + eventId, e);
                continue;
            }
        }

        if ( isSorted ) {
            // Long.compare avoids the overflow a subtraction could cause. Collections.sort is
            // stable, so events with equal start times keep their input order.
            Collections.sort(list, new Comparator<Event>() {
                @Override
                public int compare(Event e1, Event e2) {
                    return Long.compare(e1.getStartTime(), e2.getStartTime());
                }
            });
        }

        return list;
    }

    /**
     * Same pattern as loadEvents, without the related lookups. Ids whose lookup throws are logged
     * and left out. A null returned without an exception is added as is.
     */
    public static List<MapPinItem> getMapPinItems(List<Long> mapPinItemIds) {

        ModelManager modelManager = ModelManager.getInstance();

        List<MapPinItem> mapPinItems = new ArrayList<>();
        for(long mapPinItemId : mapPinItemIds) {

            MapPinItem mapPinItem;
            try {
                mapPinItem = (MapPinItem) modelManager.getModel(Model.ModelType.MAP_PIN_ITEM, mapPinItemId, true);
            } catch (Exception e) {
                Log.e(TAG, "Null MapPinItems model returned from id " + mapPinItemId, e);
                continue;
            }

            mapPinItems.add(mapPinItem);
        }

        return mapPinItems;
    }

    /**
     * Partners whose lookup throws are printed and skipped. The output keeps the input order,
     * including duplicates.
     */
    public static List<Partner> getPartners(List<Long> partnerIds ) {
        ModelManager modelManager = ModelManager.getInstance();

        List<Partner> partners = new ArrayList<>();

        for( long partnerId : partnerIds ) {

            Partner partner;

            try {
                partner = (Partner)modelManager.getModel( Model.ModelType.PARTNERS, partnerId, true );
                partners.add( partner );
            } catch (Exception e ) {
                e.printStackTrace();
                continue;
            }
        }

        return partners;
    }

    /**
     * Uses DefaultHttpClient with the 90-second timeouts from getHttpParams and returns the entity
     * stream only for a final status of 200. A null url, any other status or any exception yields
     * null. The caller closes the stream, as BitmapLoadTask.loadBitmap does.
     */
    public static InputStream downloadStream(String url ) {
        InputStream input = null;

        if ( url == null ) {
            Log.e(TAG, "Requested a null address download");

        } else {
            DefaultHttpClient httpclient = new DefaultHttpClient( getHttpParams() );
            HttpGet request = new HttpGet( url );

            try {
                HttpResponse response = httpclient.execute( request );

                if ( response.getStatusLine().getStatusCode() == 200 ) {
                    input = response.getEntity().getContent();
                }
            } catch ( ConnectTimeoutException e ) {
                Log.e(TAG, "Connection timeout", e);
            } catch ( SocketTimeoutException e ) {
                Log.e(TAG, "Data timeout", e);
            } catch ( IOException e ) {
                Log.e(TAG, "IOException", e);
            } catch ( Exception e ) {
                Log.e(TAG, "Unknown exception while downloading " + url, e );
                e.printStackTrace();
            }
        }

        return input;
    }

    /**
     * Opens the address with HttpURLConnection and returns its input stream, or null on a
     * malformed URL or an IOException. An https address only gets the shared hostname verifier.
     * For an http address a 301, 302 or 303 response is followed once by opening the Location URL;
     * the new response is not checked again.
     */
    public static InputStream openUrlStream( final String address ) {
        InputStream inputStream = null;

        try {
            URL url = new URL( address );

            HttpURLConnection connection;
            String protocol = url.getProtocol().toLowerCase();

            if ( protocol.equals( "https" ) ) {

                connection = (HttpsURLConnection)url.openConnection();
                ((HttpsURLConnection) connection).setHostnameVerifier( DEFAULT_HOSTNAME_VERIFIER );

            } else {

                connection = (HttpURLConnection)url.openConnection();

                int responseCode = connection.getResponseCode();

                boolean requiresRedirect =
                        (responseCode != HttpURLConnection.HTTP_OK) &&
                                (responseCode == HttpURLConnection.HTTP_MOVED_TEMP ||
                        responseCode == HttpURLConnection.HTTP_MOVED_PERM ||
                        responseCode == HttpURLConnection.HTTP_SEE_OTHER);

                if (requiresRedirect) {
                    String location = connection.getHeaderField("Location");
                    // A missing Location header passes null here. That throws
                    // MalformedURLException and leads to the null return.
                    URL newUrl = new URL( location );
                    connection = (HttpURLConnection) newUrl.openConnection();
                }
            }

            inputStream = connection.getInputStream();
        } catch ( MalformedURLException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * True as soon as any active network exists, even one that is not connected;
     * isNetworkConnected also checks the connected state.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        return cm.getActiveNetworkInfo() != null;
    }

    /**
     * Makes a blocking GET to the configured server URL plus "/" and reports true only for status
     * 200. It must run off the main thread, as it does inside BitmapLoadTask. The 1500 ms limit
     * covers only connecting, because no read timeout is set. With no active network it returns
     * false without any request.
     */
    public static boolean hasInternetConnection(Context context) {
        boolean hasConnection = false;

        if ( isNetworkAvailable( context ) ) {
            try {
                HttpURLConnection urlc = (HttpURLConnection)(new URL( PreferencesManager.getGlobalPreferences().getServerUrl() + "/" ).openConnection() );
                urlc.setRequestProperty("User-Agent", "Test");
                urlc.setRequestProperty("Connection", "close");
                urlc.setConnectTimeout( 1500 );
                urlc.connect();
                hasConnection = ( urlc.getResponseCode() == 200 );
            } catch ( IOException e ) {
                Log.e(TAG, "Error checking internet connection", e );
            }
        }

        return hasConnection;
    }

    /**
     * Before Honeycomb, decoding uses a sample size of 2 with ARGB_4444. An 800x600 image then
     * decodes to 400x300 at 2 bytes per pixel, which is 240,000 bytes instead of 1,920,000.
     */
    public static BitmapFactory.Options getBitmapOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inPreferredConfig = getBitmapConfig();
        options.inSampleSize = ( isPreHoneycomb() ) ? 2 : 1;

        return options;
    }

    public static Bitmap.Config getBitmapConfig() {
        return ( isPreHoneycomb() ) ? Bitmap.Config.ARGB_4444 : Bitmap.Config.ARGB_8888;
    }

    /**
     * The query is URI-encoded into a web store search URL. NEW_TASK lets a non-Activity context
     * start it. With no handler, ActivityNotFoundException propagates to the caller.
     */
    public static void openMarketSearch( Context context, String query, String title) {
        String uri = String.format("https://market.android.com/search?q=%s&c=music&featured=MUSIC_STORE_SEARCH", Uri.encode(query), Uri.encode(title));

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        context.startActivity(intent);
    }

    /**
     * setData replaces the URI given to the constructor, so only the search URI is sent. The query
     * is appended unencoded, so an & inside it starts another parameter.
     */
    public static void openMarketQuery( Context context, String query ) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://music"));
        intent.setData(Uri.parse("market://search?q=" + query));
        context.startActivity(intent);
    }

    /**
     * Returns null for a null stream, for data BitmapFactory cannot decode, or when decoding runs
     * out of memory. The stream is left open.
     */
    public static Bitmap decodeBitmap(InputStream is) {

        Bitmap result = null;

        if ( is != null ) {
            try {
                result = BitmapFactory.decodeStream(is, null, getBitmapOptions() );
            } catch ( OutOfMemoryError e ) {
            }
        }

        return result;
    }

    /**
     * Same rules as the stream overload, reading the whole array with the shared options.
     */
    public static Bitmap decodeBitmap( byte[] data ) {

        Bitmap result = null;

        if ( data != null ) {
            try {
                result = BitmapFactory.decodeByteArray(data, 0, data.length, getBitmapOptions() );
            } catch ( OutOfMemoryError e ) {
            }
        }

        return result;
    }

    /**
     * Copies the stream in 1 KB chunks, so a 2500-byte stream takes reads of 1024, 1024 and 452
     * bytes before -1. The input is closed in every case. A null stream, any exception or running
     * out of memory returns null, and bytes already read are discarded.
     */
    public static byte[] readAllBytes(InputStream is) {

        byte[] bytes = null;

        if ( is != null ) {

            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte[] tmp = new byte[1024];
            int n = 0;

            try {
                while ((n = is.read(tmp)) != -1 ) {
                    baos.write( tmp, 0, n );
                }

                baos.flush();

                bytes = baos.toByteArray();

            } catch ( Exception e ) {

            } catch ( OutOfMemoryError e ) {

            } finally {
                try {
                    is.close();
                } catch ( IOException e ) {

                }
            }
        }

        return bytes;
    }

    /**
     * True below API level 11. It drives the reduced bitmap options used for the older devices.
     */
    public static boolean isPreHoneycomb() {
        return ( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB );
    }

    /**
     * Reads with the platform default charset and ends every line, the last one too, with '\n'. So
     * "a\r\nb" becomes "a\nb\n". The stream is always closed, and an IOException returns null.
     */
    public static String readStreamAsString( InputStream is ) {
        BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );

        StringBuilder sb = new StringBuilder();
        String line;

        try {
            while ( ( line = reader.readLine() ) != null ) {
                sb.append( line ).append( '\n' );
            }
        } catch ( IOException e ) {
            Log.e(TAG, "Exception", e);
            return null;
        } finally {
            closeSilently( is );
        }

        return sb.toString();
    }

    /**
     * Same contract as closeQuietly: null is ignored and close errors are swallowed.
     */
    public static void closeSilently(Closeable c) {
        try {
            if ( c != null ) {
                c.close();
            }
        } catch (IOException ignored) {

        }
    }

    /**
     * Stricter than isNetworkAvailable: it also requires the active network to be connected or
     * connecting.
     */
    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo ni = cm.getActiveNetworkInfo();

        return ( ( ni != null ) && ( ni.isConnectedOrConnecting() ) );
    }

    // Splits the text into tag and text segments; only text segments get their characters replaced by entities.
    public static String sanitizeHtml(String raw ) {
        // The shared token list is rebuilt on every call, so calls must not run at the same time.
        // A tag span runs from '<' to its '>' and is kept unchanged; text between tags is
        // sanitized. Tracing "a<b>c": "a" is flushed at '<', "<b>" is added at '>', and "c" is
        // flushed when length reaches 5. An empty input gives "".
        tokens = new ArrayList<>();

        int length = 0;
        int startBrace = 0;
        boolean isTextBlock = false;

        for (int index = 0; index < raw.length(); index++) {
            switch( raw.charAt( index ) ) {
                case '<' :
                    // length holds the end of the text seen since the last tag, so text is flushed
                    // only when some exists, for example "<b>" at the very start adds no empty
                    // segment.
                    if ( startBrace != length ) {
                        appendSegment( startBrace, length, raw, true );
                    }

                    startBrace = index;
                    // The flag is set while inside a tag, which stops the default case from
                    // counting tag characters into length.
                    isTextBlock = true;
                    break;

                case '>' :
                    appendSegment( startBrace, index + 1, raw, false );
                    length = index + 1;
                    startBrace = length;
                    isTextBlock = false;
                    break;

                default :
                    if ( !isTextBlock )
                        length++;

                    // Trailing text after the last tag is flushed only when length reaches the
                    // input length. A tag left open at the end, as in "a<b", is never appended, so
                    // "<b" does not appear in the result.
                    if ( length == raw.length() ) {
                        appendSegment( startBrace, length, raw, true );
                    }
            }
        }

        String sanitized = joinParts();

        return sanitized;
    }

    /**
     * Scratch buffer shared by sanitizeHtml, appendSegment and joinParts; it is valid only during
     * one sanitizeHtml call.
     */
    private static ArrayList<String> tokens;

    /**
     * Adds raw[start, end) to tokens, sanitized only for text segments. Each replacement works on
     * the result of the one before, so the order decides the output. For example "‘x’" becomes
     * "&#8216;x&#8217;". Accented Latin letters map to named entities, and CRLF becomes a space.
     */
    private static void appendSegment( int start, int end, String raw, boolean shouldSanitize ) {
        String segment = raw.substring(start, end);

        if ( shouldSanitize ) {
            segment = segment
                    .replace('\u2018', '\'').replace("'", "&#8216;")
                    .replace('\u2019', '\'').replace("'", "&#8217;")
                    .replace('\u201C', '"').replace("\u201C", "&#8220;")
                    .replace('\u201D', '"').replace("\"", "&#8221;")
                    .replace('\u0093', '"').replace("\"", "&#147;")
                    .replace('\u0094', '"').replace("\"", "&#148;")
                    .replace('\u0091', '\'')
                    .replace('\u0092', '\'')
                    .replace('\u2013', '-').replace("-", "&#45;")
                    .replace('\u0096', '-').replace("-", "&#45;")
                    .replace('\u0097', '\u2014').replace("-", "&mdash;")
                    .replace("", "")
                    .replace("\u00B0", "&#176;")
                    .replace("\u00E7", "&ccedil;")
                    .replace("\u00E1", "&aacute;")
                    .replace("\u00C1", "&Aacute;")
                    .replace("\u00E9", "&eacute;")
                    .replace("\u00C9", "&Eacute;")
                    .replace("\u00ED", "&iacute;")
                    .replace("\u00CD", "&Iacute;")
                    .replace("\u00F3", "&oacute;")
                    .replace("\u00D3", "&Oacute;")
                    .replace("\u00FA", "&uacute;")
                    .replace("\u00DA", "&Uacute;")
                    .replace("\u00E3", "&atilde;")
                    .replace("\u00C3", "&Atilde;")
                    .replace("\u00F1", "&ntilde;")
                    .replace("\u00D1", "&Ntilde;")
                    .replace("\u00F5", "&otilde;")
                    .replace("\u00D5", "&Otilde;")
                    .replace("\u00E2", "&acirc;")
                    .replace("\u00C2", "&Acirc;")
                    .replace("\u00EA", "&ecirc;")
                    .replace("\u00CA", "&Ecirc;")
                    .replace("\u00EE", "&icirc;")
                    .replace("\u00CE", "&Icirc;")
                    .replace("\u00F4", "&ocirc;")
                    .replace("\u00D4", "&Ocirc;")
                    .replace("\u00FB", "&ucirc;")
                    .replace("\u00DB", "&Ucirc;")
                    .replace("\r\n", " ");
        }
        tokens.add( segment );
    }

    /**
     * Concatenates the tokens in the order they were added, giving the sanitized string.
     */
    private static String joinParts() {
        String joined = "";

        for (int i = 0; i < tokens.size(); i++) {
            joined += tokens.get(i);
        }

        return joined;
    }

    /**
     * Joins with commas, but the emptiness test looks at the whole string built so far, not the
     * current value. So only leading empty values add no comma: ["", "b"] gives "b", while ["a",
     * "", "c"] gives "a,,c". An empty list returns "".
     */
    public static String joinWithCommas(ArrayList<String> values) {
        String string = "";
        if (values.size() == 0) {
            return string;
        }
        for (int i = 0; i < values.size(); i++) {
            string += values.get(i);
            if ("".equals(string)) {
                continue;
            }
            if ((i + 1) < values.size()) {
                string += ",";
            }
        }
        return string;
    }

    /**
     * Zero becomes 1 and powers of two are returned unchanged, because for them the highest and
     * lowest set bits match. Other values double their highest bit, so 5 (binary 101) becomes 8.
     * Above 2^30 the doubling overflows: 2^30+1 gives Integer.MIN_VALUE, and any negative
     * non-power such as -3 gives 0.
     */
    public static int roundUpToPowerOfTwo(int value) {
        if (value == 0) {
            value = 1;
        } else if (Integer.highestOneBit(value) != Integer.lowestOneBit(value)) {
            value = Integer.highestOneBit(value) * 2;
        }

        return value;
    }

    /**
     * Formats epoch seconds with the date_format resource pattern through formatDateWithPattern.
     */
    public static String formatDate(long dateTimestamp) {
        return formatDateWithPattern(dateTimestamp, AppContext.context.getString(AppResources.StringIds.date_format));
    }

    /**
     * Takes seconds and multiplies by 1000, so 86400 is one day after the epoch. A new
     * SimpleDateFormat is built per call because that class is not thread-safe. The zone is the
     * one whose ID TimeUtils.CENTRAL_TIME_ZONE reports.
     */
    public static String formatDateWithPattern(long dateTimestamp, String datePattern) {
        SimpleDateFormat df = new SimpleDateFormat(datePattern, Locale.getDefault());
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    /**
     * Like the other resource-pattern formatters: epoch seconds, the central zone and a fresh
     * formatter on each call, with only the pattern resource changing.
     */
    public static String formatTime(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.hhmmxm_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatTimeNoSpace(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.hhmmxm_format_no_space));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatDateTimeShort(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.hhmmxmmmdd_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatHourAmPm(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.hhxm_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatHourMinute(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.hhmm_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatHour(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.h_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    /**
     * The zone comes from the weather time-zone preference. TimeZone.getTimeZone falls back to GMT
     * for an unrecognized ID, and the pattern is read through the given context.
     */
    public static String formatWeatherDate(long dateTimestamp, Context context) {
        SimpleDateFormat df = new SimpleDateFormat(context.getString(AppResources.StringIds.date_weather_format));
        df.setTimeZone(TimeZone.getTimeZone(PreferencesManager.getAppPreferences().getWeatherTimeZone()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatNewsDate(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.news_date_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));

        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatNewsArticleDate(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.news_article_date_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));

        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatYear(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.year_format));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));

        return df.format(new Date(dateTimestamp * 1000));
    }

    /**
     * No time zone is set, so the output follows the device's default zone.
     */
    public static String formatReviewDate(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.review_date_format));
        return df.format(new Date(dateTimestamp * 1000));
    }

    /**
     * Counts down from TimeUtils.getFestivalTime() to the timestamp, both in seconds. 5400 seconds
     * gives hours 1 and minutes 90, reduced to 30, so the result is "1" plus the lowercased hour
     * string, then "30" plus the minutes string. 3600 gives only the hour part. Anything under 60
     * seconds, including past times, gives "".
     */
    public static String formatTimeUntil(long dateTimestamp) {

        String formattedTimeUntil = "";

        long secondsUntil = dateTimestamp - TimeUtils.getFestivalTime();
        long hoursUntil = secondsUntil / 3600;
        long minutesUntil = secondsUntil / 60;

        if (hoursUntil < 1 && minutesUntil < 1) {
            return formattedTimeUntil;
        } else if (hoursUntil > 0) {
            formattedTimeUntil = hoursUntil + " " + AppContext.context.getString(hoursUntil == 1 ? AppResources.StringIds.hour : AppResources.StringIds.hours).toLowerCase();
        }

        if (hoursUntil >= 1) {
            // minutesUntil starts as the total in minutes, so the whole hours are taken off to
            // leave the remainder. For example 3660 seconds gives 61 - 60 = 1.
            minutesUntil = minutesUntil - (hoursUntil * 60);
        }
        if (minutesUntil > 0) {
            formattedTimeUntil += (hoursUntil >= 1 ? " " : "") + minutesUntil + " "
                    + AppContext.context.getString(minutesUntil == 1 ? AppResources.StringIds.minute : AppResources.StringIds.minutes).toLowerCase();
        }

        return formattedTimeUntil;
    }

    public static String formatDayOfWeek(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.day_of_week));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatDayOfWeekAbbreviated(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.day_of_week_abbreviated));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    /**
     * Same pattern as formatDayOfWeek, but the zone comes from the weather time-zone preference
     * instead of the central zone.
     */
    public static String formatDayOfWeekInFestivalZone(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.day_of_week));
        df.setTimeZone(TimeZone.getTimeZone(PreferencesManager.getAppPreferences().getWeatherTimeZone()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    public static String formatDayAndMonth(long dateTimestamp) {
        SimpleDateFormat df = new SimpleDateFormat(AppContext.context.getString(AppResources.StringIds.day_and_month));
        df.setTimeZone(TimeZone.getTimeZone(TimeUtils.CENTRAL_TIME_ZONE.getID()));
        return df.format(new Date(dateTimestamp * 1000));
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which becomes false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed;

        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }

        return installed;
    }

    /**
     * Launches an installed package in a new task. Otherwise it opens the store details page
     * through the market: scheme. If no activity handles that scheme, it falls back to the web
     * store URL.
     */
    public static void openApp(Context context, String packageName) {

        if (isPackageInstalled(context, packageName)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }
    }

    /**
     * Width in pixels of the current display metrics, so it changes with orientation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Downloads a bitmap on a worker thread and saves it through BitmapFiles under the given name
     * plus ".png". It then shows the bitmap on the image view from the main thread. The task holds
     * the view and its context until it finishes.
     */
    public static final class BitmapLoadTask extends AsyncTask {

        private ImageView imageView;
        private Context context;
        private String url;
        private String fileName;

        public BitmapLoadTask(String url, String fileName, FestImageView imageView) {
            super();

            this.url = url;
            // The ".png" suffix is added here, so callers pass the bare name.
            this.fileName = fileName + ".png";
            this.imageView = imageView;
            this.context = this.imageView.getContext();
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            Bitmap bitmap = loadBitmap(url);

            if (bitmap != null) {
                BitmapFiles.saveBitmap(context, fileName, bitmap);
            } else if (hasInternetConnection(context)) {
                BitmapFiles.deleteFile(AppContext.context.getFilesDir() + "" + fileName);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread. A null result leaves the view's current image in place.
            Bitmap bitmap = (Bitmap) o;

            super.onPostExecute(bitmap);

            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        /**
         * A null or empty url yields null without any request. The downloaded stream is closed
         * even if decoding throws, and a null stream from downloadStream passes through
         * decodeBitmap and closeSilently harmlessly.
         */
        private static Bitmap loadBitmap(String url) {

            Bitmap bitmap = null;

            if (url != null && !url.equalsIgnoreCase("")) {

                InputStream in = null;

                try {
                    in = downloadStream(url);
                    bitmap = decodeBitmap(in);
                } finally {
                    closeSilently(in);
                }
            }

            return bitmap;
        }
    }

    /**
     * Shows the NOTIFICATION_MSG extra in a custom dialog titled with the festival name. Removing
     * the extra first means a second call with the same intent shows nothing. The message is read
     * as HTML and web URLs are linkified. The context must be able to host a dialog window, such
     * as an Activity.
     */
    public static void showPushDialog( final Intent intent, Context context ) {

        String notificationMsg = intent.getStringExtra("NOTIFICATION_MSG");

        if ( notificationMsg != null && !"".equalsIgnoreCase( notificationMsg ) ) {
            intent.removeExtra("NOTIFICATION_MSG" );

            String title = PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME);

            final Dialog dialog = new Dialog(context, AppResources.Style.Theme_Dialog_Backgroundless);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            SpannableString notifcationMsgSpannable = new SpannableString(Html.fromHtml(notificationMsg));
            Linkify.addLinks(notifcationMsgSpannable, Linkify.WEB_URLS);
            LayoutInflater inflater = LayoutInflater.from(context);
            View v = inflater.inflate(AppResources.Layout.push_dialog_layout, null);

            TextView titleView = ( (TextView)v.findViewById( AppResources.Id.push_dialog_title ) );
            titleView.setText( title );

            TextView messageTextView = ( (TextView)v.findViewById( AppResources.Id.push_dialog_message ) );
            // LinkMovementMethod is what makes the linkified spans respond to taps.
            messageTextView.setMovementMethod( LinkMovementMethod.getInstance() );
            messageTextView.setText( notifcationMsgSpannable, TextView.BufferType.SPANNABLE );

            Button btnOk  =( (Button) v.findViewById( AppResources.Id.push_dialog_btn_ok ) );
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.setContentView(v);
            dialog.setCancelable(true);

            dialog.show();
        }
    }

    /**
     * Consumes the SPEACIAL_LAUNCH extra once and starts the matching screen with the id from
     * SPEACIAL_LAUNCH_DATA. Names match case-insensitively. An unknown name removes the extra and
     * launches nothing. Missing or non-numeric data makes Long.valueOf throw
     * NumberFormatException, which is not caught here.
     */
    public static void handleSpecialLaunch( Intent intent, Context context ) {
        String name = intent.getStringExtra( "SPEACIAL_LAUNCH" );

        if ( name != null ) {
            intent.removeExtra( "SPEACIAL_LAUNCH" );

            String value = intent.getStringExtra( "SPEACIAL_LAUNCH_DATA" );

            if ( "SPECIAL_LAUNCH_MAP".equalsIgnoreCase( name ) ) {
                Intent i = new Intent( context, POIDetailActivity.class );
                i.putExtra( "poi_id", Long.valueOf( value ) );
                context.startActivity( i );

            } else if ( "SPECIAL_LAUNCH_STAGE".equalsIgnoreCase( name ) ) {
                Intent i;

                // In FEST_TOUR mode a stage id opens the class ClassFinder resolves for
                // TourLocationActivity; otherwise it opens the stage activity from
                // ActivityClassResolver.
                if (PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                    i = new Intent(context, ClassFinder.findClass(context, ClassFinder.Findable.TourLocationActivity));
                } else {
                    i = new Intent(context, ActivityClassResolver.stageActivityClass(context));
                }

                i.putExtra( "StageId", Long.valueOf( value ) );
                context.startActivity( i );

            } else if ( "SPECIAL_LAUNCH_ARTIST".equalsIgnoreCase( name ) ) {
                Intent i = ArtistDetailActivity.buildIntent(context, Long.valueOf(value));
                context.startActivity( i );
            }
        }
    }

    /**
     * Parses an ISO-style UTC timestamp ending in a literal Z and returns milliseconds, unlike the
     * formatters, which take seconds. A string one minute past the epoch yields 60000. Null or
     * unparseable input returns 0, which cannot be told apart from the epoch.
     */
    public static long parseUtcTimestamp ( String timestamp ) {

        long epoch = 0;

        if ( timestamp != null ) {
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
            df.setTimeZone(TimeZone.getTimeZone("UTC"));

            try {
                Date d = df.parse( timestamp );
                epoch = d.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return epoch;
    }

    /**
     * Removes spaces only, then tokenizes on commas; StringTokenizer skips empty tokens, so "1,,2"
     * has two. nextToken runs before parsing, so a bad token still advances and leaves 0 in its
     * slot: "1,x,3" gives [1, 0, 3]. A null argument throws NullPointerException.
     */
    public static long[] parseLongArray( String ids ) {
        ids = ids.replace(" ", "");

        StringTokenizer stringTokenizer = new StringTokenizer(ids, ",");
        int sizeIs = stringTokenizer.countTokens();

        long[] idArray = new long[ sizeIs ];
        for ( int i = 0; i < sizeIs; i++ ) {
            try {
                idArray[ i ] = Long.parseLong( stringTokenizer.nextToken() );
            } catch (Exception e ) {
                continue;
            }
        }

        return idArray;
    }

    /**
     * Same tokenizing as parseLongArray, but bad tokens are dropped instead of zeroed: "1,x,3"
     * gives [1, 3]. Tabs and other whitespace are not removed, so such a token fails to parse and
     * is dropped.
     */
    public static List<Long> parseLongList(String ids) {
        ids = ids.replace(" ", "");

        StringTokenizer st = new StringTokenizer(ids, ",");
        int size = st.countTokens();
        List<Long> lad = new ArrayList<Long>();

        for (int i = 0; i < size; i++ ) {
            try {
                lad.add(Long.parseLong(st.nextToken()));
            } catch (Exception ignored) {}
        }

        return lad;
    }

    /**
     * Produces the comma format parseLongList reads back: [1, 2, 3] gives "1,2,3", and an empty
     * list gives "".
     */
    public static String joinIds( List<Long> ids ) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {

            sb.append(ids.get(i));

            if (i < (ids.size() - 1)) {
                sb.append(",");
            }
        }

        return sb.toString();
    }


    /**
     * Returns null for a null or empty string, or if any entry fails to parse. So "1,,2" gives
     * null, while " 1, 2" gives [1, 2] after trimming. String.split drops trailing empty parts, so
     * "1,2," gives [1, 2].
     */
    public static int[] parseIntArray( String intArray ) {

        if ( intArray == null || intArray.equals("") ) {
            return null;
        }

        int[] intArraySplit;
        String[] sSplit;

        sSplit = intArray.split(",");
        intArraySplit = new int[sSplit.length];

        for (int i = 0; i < sSplit.length; i++ ) {
            try {
                intArraySplit[i] = Integer.parseInt(sSplit[i].trim());
            } catch (Exception e ) {
                e.printStackTrace();
                return null;
            }
        }

        return intArraySplit;
    }

    /**
     * States are matched in the order added, so the pressed entry must come first. The negated
     * attribute matches any state that is not pressed.
     */
    public static StateListDrawable createPressedStateDrawable(int highlight, int normal) {
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{ android.R.attr.state_pressed }, new ColorDrawable( highlight ));
        states.addState(new int[]{ -android.R.attr.state_pressed }, new ColorDrawable( normal ));

        return states;
    }

    /**
     * Requires a device with a Bluetooth adapter, because getDefaultAdapter returns null without
     * one.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter.isEnabled();
    }

    /**
     * Asks the device to switch bluetooth on; it is on once isBluetoothEnabled says so.
     */
    public static void enableBluetooth() {
        BluetoothAdapter.getDefaultAdapter().enable();
    }

    /**
     * Runs the runnable on a worker thread of the AsyncTask pool.
     */
    public static void executeRunnable(Runnable runnable) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    /**
     * True when either the GPS or the network provider is enabled.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false, network_enabled = false;

        gps_enabled = lm.isProviderEnabled( LocationManager.GPS_PROVIDER );
        network_enabled = lm.isProviderEnabled( LocationManager.NETWORK_PROVIDER );

        return gps_enabled || network_enabled;
    }

    @TargetApi( Build.VERSION_CODES.HONEYCOMB )
    public static <P, T extends AsyncTask<P, ?, ?>> void executeTask( T task, P... params ) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) {
            task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, params );
        } else {
            task.execute( params );
        }
    }

    /**
     * Both the connect and socket-read limits are 90 * 1000 = 90,000 ms. downloadStream uses
     * these.
     */
    public static HttpParams getHttpParams() {

        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 90 * 1000);
        HttpConnectionParams.setSoTimeout(params, 90 * 1000);

        return params;
    }

    public static String getApiBaseUrl() {
        AppPreferences appPreferences = PreferencesManager.getAppPreferences();

        if (appPreferences.isShouldUseTestPresenceInfo()) {
            return appPreferences.getResString(com.bridania.master.R.string.AP_PRESENCE_TEST_URL);
        }

        String presenceUrl = appPreferences.getPresenceUrl();
        return presenceUrl + ( ( presenceUrl.endsWith( "/" ) ) ? "" : "/" );
    }

    /**
     * Uses the same test-mode flag as getApiBaseUrl and getPresenceToken, so all three switch
     * together.
     */
    public static long getPresenceAppId() {
        AppPreferences appPreferences = PreferencesManager.getAppPreferences();

        return appPreferences.isShouldUseTestPresenceInfo()
                ? 95
                : appPreferences.getPresenceExpoId();
    }

    /**
     * In test mode no stored token is read; otherwise the presence token preference is returned.
     */
    public static String getPresenceToken() {
        AppPreferences appPreferences = PreferencesManager.getAppPreferences();

        return appPreferences.isShouldUseTestPresenceInfo()
                ?	""
                :	appPreferences.getPresenceToken();
    }

    /**
     * applyDimension multiplies by the display density, and the int cast truncates: 3 dp at
     * density 1.5 is 4.5 and becomes 4.
     */
    public static int dpToPx( Resources r, int dp ) {
        int px = (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, (float)dp, r.getDisplayMetrics() );

        return px;
    }

    /**
     * Reads column 0 of every row as a long; an empty cursor gives an empty list. The cursor is
     * closed even if reading throws, so callers must not use it afterwards.
     */
    public static ArrayList<Long> readIdsFromCursor( Cursor c ) {
        ArrayList<Long> ids = new ArrayList<Long>();


        try {
            if ( c.moveToFirst() ) {
                do {
                    ids.add( c.getLong(0) );
                } while ( c.moveToNext() );
            }
        } finally {
            c.close();
        }

        return ids;
    }

    /**
     * No NEW_TASK flag is added, so the context should be an Activity. ActivityNotFoundException
     * from an unhandled scheme reaches the caller.
     */
    public static void openUri( Context context, String uri ) {
        Intent myIntent = new Intent( Intent.ACTION_VIEW );
        myIntent.setData( Uri.parse( uri ) );
        context.startActivity( myIntent );
    }

    /**
     * Renders the HTML and keeps only its plain text. From API 24 the legacy mode flag keeps the
     * same result as the one-argument call used below that level.
     */
    public static String fromHtmlToText(String zThis) {

        String zDumbHTML = "";

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            zDumbHTML = Html.fromHtml(zThis, Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            zDumbHTML = Html.fromHtml(zThis).toString();
        }

        return zDumbHTML;
    }

    public static InputStream wrapGzipIfNeeded(InputStream is) throws IOException {
        // The two-byte pushback buffer lets the peeked bytes go back into the stream. Then either
        // GZIPInputStream or the caller reads the stream from its first byte. The returned stream
        // wraps the input, so closing it closes the original.
        final PushbackInputStream pushbackStream = new PushbackInputStream(is, 2);
        final byte[] signature = new byte[2];

        pushbackStream.read(signature);
        pushbackStream.unread(signature);

        // gzip magic bytes
        if (signature[0] == (byte) 0x1F && signature[1] == (byte) 0x8B) {
            return new GZIPInputStream(pushbackStream);
        } else {
            return pushbackStream;
        }
    }

    /**
     * Reads caseType and typeface from the action-bar title style. Case type 1 upper-cases the
     * title, 2 lower-cases it, and anything else leaves it unchanged. The typeface defaults to -1
     * when the attribute is missing. A null title returns null.
     */
    public static CharSequence applyActionBarTitleStyle(Context context, CharSequence originalTitle) {
        if (originalTitle == null) {
            return null;
        }

        CharSequence formattedTitle;

        int[] attrArray = {
                AppResources.Attr.caseType,
                AppResources.Attr.typeface
        };

        TypedArray a = context.obtainStyledAttributes(AppResources.Style.actionBarTitleTextStyle, attrArray);

        int uppercase = a.getInt(0, 0);
        int typeface = a.getInt(1, -1);

        // The values are copied into locals first, because a recycled TypedArray must not be read
        // again.
        a.recycle();

        switch (uppercase) {
            case 1://uppercase
                formattedTitle = originalTitle.toString().toUpperCase(Locale.getDefault());
                break;
            case 2://lowercase
                formattedTitle = originalTitle.toString().toLowerCase(Locale.getDefault());
                break;
            default:
                formattedTitle = originalTitle;
                break;
        }

        CustomTypeface customTypeface = CustomTypeface.fromId(typeface);

        // The span is applied only when CustomTypeface.fromId finds a typeface; otherwise the text
        // is returned without a typeface span.
        if (customTypeface != null) {
            SpannableString ss = new SpannableString(formattedTitle);
            ss.setSpan(new TypefaceSpan(context, customTypeface), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            formattedTitle = ss;
        }

        return formattedTitle;
    }

    /**
     * A neutral button with a null listener just dismisses the dialog. The context must be able to
     * show a dialog, such as an Activity.
     */
    public static void showNoNetworkDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String title = context.getString( AppResources.StringIds.camera_no_network_title );
        String message = context.getString(AppResources.StringIds.utils_no_connection);
        String ok = context.getString(AppResources.StringIds.camera_ok);

        builder
                .setTitle(title)
                .setMessage(message)
                .setNeutralButton(ok, null);
        builder.show();
    }

    /**
     * Reads the body only for status 200 and decompresses it when Content-Encoding is gzip. Lines
     * are joined without separators, so "a\nb" becomes "ab", unlike readStreamAsString. Any other
     * status gives "". An exception is logged and whatever text was read so far is returned.
     */
    public static String readResponseBody(HttpResponse response) {
        StringBuilder responseText = new StringBuilder();

        final int statusCode = response.getStatusLine().getStatusCode();

        if (statusCode == 200) {
            try {
                InputStream inputStream = response.getEntity().getContent();

                InputStreamReader reader;

                Header contentEncoding = response.getFirstHeader("Content-Encoding");

                if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    GZIPInputStream gzipIs = new GZIPInputStream(inputStream);
                    reader = new InputStreamReader(gzipIs);
                } else {
                    reader = new InputStreamReader(inputStream);
                }

                BufferedReader bufferedReader = new BufferedReader(reader);

                String line = null;
                while ((line = bufferedReader.readLine()) != null) {
                    responseText.append(line);
                }
                inputStream.close();
            } catch( Exception e ) {
                Log.e( "Proximity Client", "Error handling response", e );
            }
        }

        return responseText.toString();
    }

    /**
     * View.setBackground only exists from API 16, so older releases use setBackgroundDrawable.
     */
    public static void setBackgroundCompat(View view, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground( d );
        } else {
            view.setBackgroundDrawable( d );
        }
    }

    /**
     * MODE_PRIVATE replaces any existing file of that name in the app's private storage. The text
     * is written with the platform default charset. The method returns true only when writing and
     * closing both succeed.
     */
    public static boolean writeCacheFile( Context context, String cacheFileName, String fileContents ) {
        boolean success = false;

        try {
            FileOutputStream fileOutputStream = context.openFileOutput( cacheFileName, Context.MODE_PRIVATE );
            fileOutputStream.write( fileContents.getBytes() );
            fileOutputStream.close();
            success = true;
        } catch (Exception e) {
            Log.e(TAG, "Failed create cache file " + cacheFileName, e);
        }

        return success;
    }

    /**
     * Returns the file's text with line breaks removed, so a cached "a\nb" reads back as "ab". A
     * missing file or any read error is logged and returns null.
     */
    public static String readCacheFile( Context context, String cacheFileName ) {
        String fileContents = null;

        try {
            FileInputStream fileInputStream = context.openFileInput( cacheFileName );
            InputStreamReader inputStreamReader = new InputStreamReader( fileInputStream );
            BufferedReader bufferedReader = new BufferedReader( inputStreamReader );

            StringBuilder stringBuilder = new StringBuilder();

            String line;
            while ( ( line = bufferedReader.readLine() ) != null ) {
                stringBuilder.append( line );
            }

            fileInputStream.close();
            inputStreamReader.close();

            fileContents = stringBuilder.toString();
        } catch (Exception e) {
            Log.e(TAG, "Failed to read cache file "  + cacheFileName, e);
        }

        return fileContents;
    }

    /**
     * True only in FEST_PROMOTER mode and when the id equals the configured GP_APP_ID integer.
     */
    public static boolean isPromoterAppId(int appId) {
        return PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesManager.getGlobalPreferences().getResInt(AppResources.IntegerIds.GP_APP_ID) == appId;
    }
}
