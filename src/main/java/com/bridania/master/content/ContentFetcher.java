package com.bridania.master.content;

import android.content.Context;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * Fetches a content file for the app. A file lives under the same path everywhere:
 * content/{appId}/{language}/{category}/{fileName}. It is downloaded from the app's server
 * ({serverUrl}/content/...) and kept; when the server can't be reached the last download is used,
 * and failing that the copy bundled in the assets.
 */
public final class ContentFetcher {

	private ContentFetcher() {
	}

	/**
	 * The file's text, or null when neither the server, an earlier download nor the assets hold
	 * it. It blocks while downloading.
	 */
	public static String fetch(Context context, ContentRequest request) {
		final String path = "content/" + request.appId + "/" + request.language + "/" + request.category + "/" + request.fileName;
		final String cacheFileName = path.replace('/', '_');

		final InputStream download = ApplicationUtils.downloadStream(PreferencesManager.getGlobalPreferences().getServerUrl() + "/" + path);
		if (download != null) {
			final String content = ApplicationUtils.readStreamAsString(download);
			if (content != null) {
				ApplicationUtils.writeCacheFile(context, cacheFileName, content);
				return content;
			}
		}

		if (context.getFileStreamPath(cacheFileName).exists()) {
			return ApplicationUtils.readCacheFile(context, cacheFileName);
		}

		try {
			return ApplicationUtils.readStreamAsString(context.getAssets().open(path));
		} catch (IOException e) {
			return null;
		}
	}
}
