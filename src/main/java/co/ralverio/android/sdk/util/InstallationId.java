/*
 * Caches in a static field the id read from a file in the app's files directory, writing a random
 * UUID to that file first if it does not exist. The method is synchronized, so two first calls
 * cannot both create and write the file. Later calls return the cached string without touching
 * disk.
 */
package co.ralverio.android.sdk.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * Random identifier, created once per installation and kept in the app's files directory.
 */
public final class InstallationId
{
    private static String installationId = null;
	
    public synchronized static String getInstallationId(Context context)
	{
        if (installationId == null)
		{
            final File installation = new File(context.getFilesDir(), "lokalise_id");
            
            try
			{
                if (!installation.exists())
                {
                    FileOutputStream out = new FileOutputStream(installation);
                    boolean written = false;
                    try
                    {
                        out.write(UUID.randomUUID().toString().getBytes());
                        out.close();
                        written = true;
                    }
                    finally
                    {
                        // If writing or closing failed, the stream is closed and the partial file
                        // deleted, so a later call starts over instead of reading a broken id.
                        if (!written)
                        {
                            try
                            {
                                out.close();
                            }
                            catch (Exception ignored)
                            {
                            }
                            installation.delete();
                        }
                    }
                }
                
                RandomAccessFile f = new RandomAccessFile(installation, "r");
                byte[] bytes;
                try
                {
                    // The whole file is the id; the cast to int suits a file this small, as the
                    // UUID text is 36 characters.
                    bytes = new byte[(int) f.length()];
                    f.readFully(bytes);
                }
                finally
                {
                    f.close();
                }
                
                // Decodes with the platform default charset, the same one getBytes used when
                // writing.
                installationId = new String(bytes);
            }
			catch (Exception e)
			{
                // Any I/O failure is rethrown unchecked and the cache stays null, so the next call
                // tries again.
                throw new RuntimeException(e);
            }
        }
        
        return installationId;
    }
}
