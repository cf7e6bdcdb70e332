/*
 * Shows the seasons of one series as a vertical list, built from a JSON string passed in through
 * the fragment arguments. SyncSezonlar parses that string on a background thread and, back on the
 * UI thread, fills the static sezonlarList, which the static adapter displays. A tap stores the
 * season's position and hands the season to SyncBolumler to open its episodes. Other code can
 * later call the static setIzlenmeDurumSayisi to update the watched-episode count of that last
 * tapped season. The static ISSEZONLARFRAGMENTBACTIVE flag is true only while the fragment is
 * started.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.SezonlarAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.items.SezonlarBilgiItems;
import com.obdelin.tabandroid.diziizle.items.SezonlarItems;
import com.obdelin.tabandroid.diziizle.sync.SyncBolumler;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBSezonlar extends Fragment implements ClickListener {
	/**
	 * Static so the static setIzlenmeDurumSayisi can reach it; each onActivityCreated replaces it
	 * with the newest instance's adapter.
	 */
	private static SezonlarAdapter mAdapter;
	private SmoothProgressBar pd;
	private RecyclerView recyclerView;
	public static boolean ISSEZONLARFRAGMENTBACTIVE = false;
	private List<SezonlarBilgiItems> sezonlarBilgiList = new ArrayList<SezonlarBilgiItems>();
	private String sezonlarListJson;
	private DizilerItems tumSerilerItems = new DizilerItems();
	private static List<SezonlarItems> sezonlarList = new ArrayList<SezonlarItems>();
	int SDK_INT = Build.VERSION.SDK_INT;
	private static String email = "";
	/**
	 * Written on every tap and read by setIzlenmeDurumSayisi; it starts at 0.
	 */
	private static int secilenSezonPosition = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sezonlar_fragment_b, container,
				false);
		pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewSezonlar);
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		Bundle bundle = this.getArguments();
		StartAppSDK.init(getActivity(), "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);

		if (bundle != null) {
			email = bundle.getString("email");
			sezonlarBilgiList = bundle.getParcelableArrayList("sezonlar_bilgi_list");
			tumSerilerItems = bundle.getParcelable("tum_seriler_items");
			
		}

		ProgressBarUtil.smoothProgressBarCallBack(pd);
		// Requires a non-empty list in the arguments, since get(0) throws on an empty list; only
		// the first element's seasons JSON is used.
		sezonlarListJson = sezonlarBilgiList.get(0).getSezonlar();

		if (sezonlarList == null)
			sezonlarList = new ArrayList<SezonlarItems>();

		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mAdapter = new SezonlarAdapter(getActivity());
		mAdapter.setClickListener(this);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mAdapter);

		setHasOptionsMenu(true);

		// After recreation the list saved under "list" in onSaveInstanceState is shown; otherwise
		// the JSON is parsed afresh.
		if (savedInstanceState != null) {
			sezonlarList = savedInstanceState.getParcelableArrayList("list");
			mAdapter.setMovieList(sezonlarList);
		} else
			new SyncSezonlar(getActivity()).execute(sezonlarListJson);

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		ISSEZONLARFRAGMENTBACTIVE = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		ISSEZONLARFRAGMENTBACTIVE = false;
	}
	@Override
	public void onDestroy() {
		ISSEZONLARFRAGMENTBACTIVE = false;
		super.onDestroy();
	}
	
	/**
	 * Stores the count as a string on the last tapped season and redraws. For example, after a tap
	 * at position 2, passing 5 sets that season's watched count to "5".
	 */
	public static void setIzlenmeDurumSayisi(int izlenmeDurumSayisi) {
		sezonlarList.get(secilenSezonPosition).setBolumIzlenmeSayisi(String.valueOf(izlenmeDurumSayisi));
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {

		savedInstanceState
				.putParcelableArrayList("list", (ArrayList<SezonlarItems>) sezonlarList);
	}

	public class SyncSezonlar extends AsyncTask<String, List<SezonlarItems>, List<SezonlarItems>> {
		private Context context;

		public SyncSezonlar(Context context) {
			this.context = context;
		}

		@Override
		protected List<SezonlarItems> doInBackground(String... params) {
			// Expects a JSON array of objects with ID, post_title, bolum_sayisi and
			// bolum_izlenme_sayisi. On malformed JSON or a missing key the exception is swallowed,
			// and the seasons parsed before it are returned.
			String json = params[0];
			List<SezonlarItems> list = new ArrayList<SezonlarItems>();

			try {
				JSONArray jsonArray = new JSONArray(json);

				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						String id = jsonObject.getString("ID");
						String isim = jsonObject.getString("post_title");
						String bolumSayisi = jsonObject
								.getString("bolum_sayisi");
						String bolumIzlenmeSayisi = jsonObject
								.getString("bolum_izlenme_sayisi");

						SezonlarItems sezonlarItems = new SezonlarItems();

						sezonlarItems.setId(id);
						sezonlarItems.setIsim(isim);
						sezonlarItems.setBolumSayisi(bolumSayisi);
						sezonlarItems.setBolumIzlenmeSayisi(bolumIzlenmeSayisi);

						list.add(sezonlarItems);
					}
				}
			} catch (JSONException e) {}

			return list;
		}

		@Override
		protected void onPostExecute(List<SezonlarItems> result) {
			// Runs on the UI thread and refills the static list in place, so the adapter and
			// setIzlenmeDurumSayisi keep working on the same list object.
			sezonlarList.clear();
			sezonlarList.addAll(result);
			mAdapter.setMovieList(sezonlarList);

			super.onPostExecute(result);
		}

	}

	@Override
	public void itemClicked(View v, int position) {
		secilenSezonPosition = position;
		// Passes the "yabanci" type and the tapped season item along with the season id and email.
		// doInBackground is called directly, so it runs synchronously in this callback.
		new SyncBolumler(ISSEZONLARFRAGMENTBACTIVE, pd, position, 
				getActivity(), getActivity(), "yabanci",
				sezonlarList.get(position)).doInBackground(
				sezonlarList.get(position).getId(), email);
	}
}
