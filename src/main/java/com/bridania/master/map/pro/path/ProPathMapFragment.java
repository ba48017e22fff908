/*
 * Loads KML overlays onto the map once it has loaded. The URL setting is the update value when one
 * exists, otherwise the default; it is read as a JSON array of URLs or, if it is not an array, as
 * one URL. Each URL gets its own background task that downloads and parses the KML, then adds the
 * layer to the map back on the main thread.
 */
package com.bridania.master.map.pro.path;

import android.app.Activity;
import android.os.AsyncTask;

import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.util.ApplicationUtils;
import com.google.maps.android.data.kml.KmlLayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class ProPathMapFragment extends ProFestMapFragment{

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		viewProvider = getCallback(ProRootMapFragment.ViewProvider.class);
	}

	@Override
	public final void onMapLoaded() {
		String urls;

		if(mapConfiguration.hasUpdate()) {
			urls = mapConfiguration.updateKmlUrls;
		} else {
			urls = mapConfiguration.kmlUrls;
		}

		JSONArray urlsArray = null;

		try {
			// A value that is not a JSON array throws here, and the whole string is then loaded as
			// one URL.
			urlsArray = new JSONArray(urls);

		} catch (JSONException e) {
			// not a JSON array, treat the value as a single URL
			ApplicationUtils.executeTask(new KmlLoadTask(urls), new Void[]{});
		}

		if (urlsArray != null) {
			// Each element starts its own task, so layers appear independently in whatever order
			// their downloads finish.
			for (int i = 0; i < urlsArray.length(); i++) {
				try {
					ApplicationUtils.executeTask(new KmlLoadTask(urlsArray.getString(i)), new Void[]{});
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private final class KmlLoadTask extends AsyncTask<Void, Void, KmlLayer> {

		String url;

		KmlLoadTask(String url) {
			this.url = url;
		}

		@Override
		protected final KmlLayer doInBackground(Void... voids) {
			return fetchKml();
		}

		@Override
		protected final void onPostExecute(KmlLayer kmlLayer) {
			super.onPostExecute(kmlLayer);

			// A null layer means the fragment was detached or the download or parse failed;
			// nothing is added then.
			if (kmlLayer != null) {
				try {
					kmlLayer.addLayerToMap();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Runs on the background thread; the layer is parsed here, while attaching it to the map
		 * is left to onPostExecute.
		 */
		private KmlLayer fetchKml() {
			InputStream inputStream = null;

			Activity activity = getActivity();
			if (activity == null) {
				return null;
			}

			try {
				inputStream = new URL(url).openStream();
				return new KmlLayer(map, inputStream,
						activity.getApplicationContext());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

}
