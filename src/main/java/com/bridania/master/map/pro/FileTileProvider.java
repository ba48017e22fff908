/*
 * Serves map tiles to a Google Maps tile overlay from PNG files stored on the device. getTile
 * flips the row number, and readTileImage builds the path from the map directory and tiles folder
 * in MapConfiguration. It then reads the whole file into a byte array. When no bytes come back,
 * getTile answers NO_TILE, so the map shows nothing for that square.
 */
package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileTileProvider implements TileProvider {

    private Context context;
    private AssetManager mAssets;
    private MapConfiguration mapConfiguration;
    private static final String TAG = FileTileProvider.class.getSimpleName();

    public FileTileProvider(Context context, AssetManager assets, MapConfiguration mapConfiguration) {
        this.context = context;
        mAssets = assets;
        this.mapConfiguration = mapConfiguration;
    }

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        // Tiles on disk use an inverted y axis
        byte[] image = readTileImage(x, (1 << zoom) - y - 1, zoom);

        if (image == null) {
            return NO_TILE;
        } else {
            // The PNG bytes are handed over undecoded; 256 is the pixel size declared for each
            // tile.
            return new Tile(256, 256, image);
        }
    }

    /**
     * Reads <map directory><tiles folder>/<zoom>/<x>/<y>.png in full and returns null on any
     * failure, including a missing file.
     */
    private byte[] readTileImage(int x, int y, int zoom) {
        InputStream in = null;
        ByteArrayOutputStream buffer = null;
        byte[] result = null;

        try {
            String path = mapConfiguration.getMapDirectory(context) + mapConfiguration.tilesFolder;
            in = new FileInputStream(path + File.separator + zoom + File.separator + x + File.separator + y + ".png");
            buffer = new ByteArrayOutputStream();

            int nRead;
            int BUFFER_SIZE = 16384;
            byte[] data = new byte[BUFFER_SIZE];

            // Copies in 16 KB chunks until read returns -1 at end of file, so tiles of any size
            // end up in one array.
            while ((nRead = in.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, nRead);
            }

            buffer.flush();
            result = buffer.toByteArray();
        } catch (IOException ioe) {
            // Missing tile: no image
        } catch (OutOfMemoryError e) {
            // Catching the error lets one oversized tile become an empty square instead of ending
            // the app; result stays null.
            Log.e(TAG, "Encountered an OutOfMemoryError", e);
        } catch (Exception e) {
            Log.e(TAG, "Encountered a General Exception", e);
        } finally {
            // Runs on every path so the file handle is released even after a failed read; close
            // errors here are ignored.
            try {
                if (in != null)
                    in.close();
            } catch (Exception e) {}

            try {
                if (buffer != null)
                    buffer.close();
            } catch (Exception e1) {
                Log.e(TAG, "Encountered a General Exception", e1);
            }
        }

        return result;
    }
}
