/*
 * Lists the multilevel maps defined in a raw JSON resource under a non-selectable banner header.
 * Each entry's name, type and id string become a MapEntry, and the titles fill an ArrayAdapter in
 * the same order. Tapping a row turns that entry's id string into an int array and launches
 * MultiLevelMapTabActivity with the title, type and ids as extras.
 */
package com.bridania.master.map.multilevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiLevelMapSelectorFragment extends BaseListFragment {

	/**
	 * Filled in JSON array order; row clicks index into it, so its order must match the adapter's
	 * titles.
	 */
	private ArrayList<MapEntry> maps = new ArrayList<MapEntry>();
	private View bannerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
		View view = inflater.inflate(AppResources.Layout.list_content, container, false);
		// read the map titles JSON from the raw resource
		InputStream xmlIS = getResources().openRawResource(AppResources.Raw.map_titles);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();

		try {
			// Copies the stream one byte at a time until read() returns -1.
			int c = xmlIS.read();
			while (c != -1) {
				xml.write(c);
				c = xmlIS.read();
			}
			xmlIS.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        xml.toString();
		try{
			JSONObject jsonObject = new JSONObject(xml.toString());
			// Expects {"maps":{"map":[{"name","type","ids"},...]}}; on any parse error, entries
			// added before it stay and the list can be partial or empty.
			JSONArray jsonArray = jsonObject.getJSONObject("maps").getJSONArray("map");
			for (int i = 0; i < jsonArray.length(); i++) {
                String name =jsonArray.getJSONObject(i).getString("name");
                String type =jsonArray.getJSONObject(i).getString("type");
                String ids =jsonArray.getJSONObject(i).getString("ids");
                maps.add(new MapEntry(name,type,ids));
            }
		}catch (Exception e){
			e.printStackTrace();
		}

		String[] mapTitles = getMapTitles();

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
				AppResources.Layout.multilevel_map_list,
				mapTitles);

		setListAdapter(arrayAdapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ListAdapter listAdapter = null;

		// detach the adapter so the header can be added before it is set again
		if ( this.listAdapter != null ) {
			listAdapter = this.listAdapter;
			setListAdapter((ListAdapter) null);
		}

		bannerView = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.map_selector_banner, null);
		// Passing false for isSelectable keeps the banner from responding to clicks.
		getListView().addHeaderView(bannerView, null, false);

		if ( listAdapter != null ) {
			setListAdapter(listAdapter);
		}
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long lv_item_id) {
		// The id, not the position, indexes maps: the position counts the banner header, while the
		// id comes from the ArrayAdapter, which uses each item's own index.
		int lv_id = (int) lv_item_id;
		String title = maps.get(lv_id).title;
		String ids = maps.get(lv_id).ids;
		String mapsType = maps.get(lv_id).type;

		// Each run of characters other than digits, '-' and '?' becomes a space, then the result
		// is trimmed and split, so "[12, 15, 20]" gives 12, 15 and 20. An ids string with no
		// digits leaves one empty token, which Integer.valueOf rejects with NumberFormatException.
		List<String> idList = Arrays.asList(ids.replaceAll("[^-?0-9]+", " ").trim().split(" "));
		int[] mapIds = new int[idList.size()];
		for (int i = 0; i < idList.size(); i++) {
			mapIds[i] = Integer.valueOf(idList.get(i));
		}

		// These extra keys are the ones MultiLevelMapTabActivity.onCreate reads.
		Intent launchIntent = new Intent(v.getContext(), MultiLevelMapTabActivity.class);
		launchIntent.putExtra("MAP_TITLE", title);
		launchIntent.putExtra("MAP_TYPE", mapsType);
		launchIntent.putExtra("MAP_IDS", mapIds);

		startActivity(launchIntent);
	}

	private String[] getMapTitles() {
		String[] mapTitles = new String[maps.size()];
		for (int i = 0; i < maps.size(); i++) {
			mapTitles[i] = maps.get(i).title;
		}
		return mapTitles;
	}

	/**
	 * The ids field keeps the raw JSON text and is parsed only when its row is clicked.
	 */
	public final class MapEntry {
		public String title;
		public String type;
		public String ids;

		public MapEntry(String title, String type, String ids) {
			this.title = title;
			this.type = type;
			this.ids = ids;
		}
	}
}
