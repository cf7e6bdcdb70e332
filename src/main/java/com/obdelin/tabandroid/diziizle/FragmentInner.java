/*
 * Shows a grid of series loaded as JSON from a URL stored in shared preferences, and lets a
 * logged-in user long-press items to multi-select them and add them to favorites. onViewCreated
 * reads the saved term id, display name and email, sets the title, then either fetches the list
 * with dizileriAl through the shared Volley queue or restores it from saved state. A tap opens
 * seasons or episodes through a sync task chosen by comparing the saved display name with category
 * strings; while an action mode is open, a tap toggles selection instead. Static fields let setFav
 * push a favorite flag back, which onStart applies to the last tapped item.
 */
package com.obdelin.tabandroid.diziizle;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.YabanciDizilerAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.SyncBolumler;
import com.obdelin.tabandroid.diziizle.sync.SyncSezonlar;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the adapter's click listener and the RecyclerView's item-touch listener: taps
 * arrive through itemClicked, and raw touches feed the long-press detector.
 */
public class FragmentInner extends Fragment implements
		ClickListener, RecyclerView.OnItemTouchListener {
	private RequestQueue requestQueue;
	private Handler handler = new Handler(Looper.getMainLooper());
	private YabanciDizilerAdapter mAdapter;
	private List<DizilerItems> dizilerListesi = new ArrayList<DizilerItems>();

	/**
	 * These are static, so they outlive any single fragment instance. email, termId and gelenIsim
	 * are reloaded from preferences in each onViewCreated, while fav and isSezonlar change only
	 * through setFav.
	 */
	private static String email = "";
	private static String fav = "";
	private static boolean isSezonlar = false;
	private static String termId, gelenIsim;

	/**
	 * True between onStart and onStop, and also cleared in onDestroy; passed to the sync tasks as
	 * their first constructor argument.
	 */
	public static boolean ISFAVORIACTIVE = false;

	/**
	 * Position of the last tapped item; onStart writes the pushed fav value into this entry.
	 */
	static int mPosition;

	private SharedPrefSet sharedPrefSet;
	private AutofitRecyclerView recyclerView;
	private SmoothProgressBar pd;
	private VolleySingleton volleySingleton;
	private String catId, catName, yab, kore, anim, yer, imdb;

	// contextual mode
	private ActionMode mActionMode;
	private GestureDetectorCompat gestureDetector;

	private int socketTimeout = 15000;
	int SDK_INT = Build.VERSION.SDK_INT;

	/**
	 * Requests time out after 15000 ms and are made with 0 retries, so a failed fetch reports a
	 * connection problem once.
	 */
	RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
			0,
			DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the shared queue so requests tagged in dizileriAl can be cancelled by tag in
		// onDestroy.
		volleySingleton = VolleySingleton.getInstance();
		requestQueue = volleySingleton.getRequestQueue();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_inner, container, false);
		recyclerView = (AutofitRecyclerView) view
				.findViewById(R.id.recyclerViewDiziler);
		pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		StartAppSDK.init(getActivity(), "YOUR_DEVELOPER_ID", "YOUR_APP_ID", false);
		ProgressBarUtil.smoothProgressBarCallBack(pd);

		mAdapter = new YabanciDizilerAdapter(getActivity());
		mAdapter.setClickListener(this);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		recyclerView.setAdapter(mAdapter);

		sharedPrefSet = new SharedPrefSet(getActivity());
		termId = sharedPrefSet.getString("term_id", "");
		gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
		email = sharedPrefSet.getString("email", "");


		yab = getString(R.string.yabanci_diziler);
		yer = getString(R.string.yerli_diziler);
		anim = getString(R.string.anime_diziler);
		kore = getString(R.string.kore_dizileri);
		imdb = getString(R.string.imdb);


		// Arguments are optional. A non-empty cat_id shows that category's name as the title and
		// becomes the term_id in dizileriAl; otherwise the title is the saved GELEN_ISIM.
		Bundle arguments = getArguments();
		if (arguments != null) {
			catId = arguments.getString("cat_id");
			catName = arguments.getString("cat_name");
		}
		if (!TextUtils.isEmpty(catId)) {
			getActivity().setTitle(catName);
		} else {
			getActivity().setTitle(gelenIsim);
		}

		// A fresh creation fetches from the network; after recreation, the list saved under "DL"
		// by onSaveInstanceState is reused without a request.
		if (savedInstanceState == null) {
			dizileriAl();
		} else {
			dizilerListesi = savedInstanceState.getParcelableArrayList("DL");
			mAdapter.setMovieList(dizilerListesi);
		}

		recyclerView.addOnItemTouchListener(this);
		// Only long presses are handled, through RecyclerViewOnGestureListener; every intercepted
		// touch is fed to this detector.
		gestureDetector = new GestureDetectorCompat(getActivity(),
				new RecyclerViewOnGestureListener());

		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// The key must match the "DL" read in onViewCreated. The cast holds because dizilerListesi
		// is only ever assigned an ArrayList.
		outState.putParcelableArrayList("DL", (ArrayList) dizilerListesi);
	}

	private class RecyclerViewOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {

		/**
		 * Selection starts only when LOGIN is true; otherwise a toast says login is required. The
		 * touched child is mapped to its adapter position, and presses that land on no child are
		 * ignored.
		 */
		public void onLongPress(MotionEvent motionEvent) {
			boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
			if (isGiris) {
				View view = recyclerView.findChildViewUnder(
						motionEvent.getX(), motionEvent.getY());
				if (view != null) {
					int idx = recyclerView.getChildPosition(view);
					onListItemSelect(idx);
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.giris_yapmalisiniz_uzun),
						Toast.LENGTH_SHORT).show();
			}
			super.onLongPress(motionEvent);
		}

	}

	/**
	 * Toggle the selection state of an item. If the item was the last one in
	 * the selection and is unselected, the selection is stopped.
	 *
	 * @param position
	 *            Position of the item to toggle the selection state
	 */
	private void onListItemSelect(int position) {
		// Example: the first long press selects one item, so the count becomes 1 and an action
		// mode starts titled "Seçilen 1". Selecting that item again drops the count to 0 and
		// finishes the mode.
		mAdapter.toggleSelection(position); // Toggle the selection

		boolean hasCheckedItems = mAdapter.getSelectedCount() > 0; // Check if
		// any
		// items
		// are
		// already
		// selected
		// or
		// not
		if (hasCheckedItems && mActionMode == null)
			// There are selected items; start the actionMode
			mActionMode = ((ActionBarActivity) getActivity())
					.startSupportActionMode(new ActionModeCallback());
		else if (!hasCheckedItems && mActionMode != null)
			// There are no selected items; finish the actionMode
			mActionMode.finish();

		// Refreshes the title with the current count whenever a mode is held.
		if (mActionMode != null)
			// Set action mode title on item selection
			mActionMode.setTitle("Seçilen "
					+ mAdapter.getSelectedCount());
	}

	/**
	 * RecyclerView item click listener
	 */
	@Override
	public void itemClicked(View view, int position) {

		// Recorded before branching so that onStart can later apply a pushed fav value to this
		// item.
		mPosition = position;
		String diziId = dizilerListesi.get(position).getId();

		if (mActionMode == null) {

			// Foreign and IMDb lists open seasons with SyncSezonlar, given the whole item. Korean,
			// local and anime lists open episodes with SyncBolumler, given the item id and a type
			// tag. A display name matching none of these does nothing.
			if (TextUtils.equals(gelenIsim, yab)
					|| TextUtils.equals(gelenIsim, imdb)) {

				new SyncSezonlar(ISFAVORIACTIVE, pd, position, getActivity(),
						getActivity(), dizilerListesi.get(position))
						.doInBackground(email);

			} else if (TextUtils.equals(gelenIsim, kore)) {

				new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(),
						getActivity(), "kore", null).doInBackground(diziId,
						email);

			} else if (TextUtils.equals(gelenIsim, yer)) {

				new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(),
						getActivity(), "yerli", null).doInBackground(diziId,
						email);

			} else if (TextUtils.equals(gelenIsim, anim)) {

				new SyncBolumler(ISFAVORIACTIVE, pd, position, getActivity(),
						getActivity(), "anime", null).doInBackground(diziId,
						email);

			}

		} else {
			// While an action mode is open, taps toggle selection just as a long press does; no
			// login check is made here.
			onListItemSelect(position);
		}

	}

	private final class ActionModeCallback implements
			ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Supplies the add-to-favorites and unselect actions handled in onActionItemClicked.
			mode.getMenuInflater().inflate(R.menu.action_menu_diziler, menu); // inflate
			// action
			// menu
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returns false because the menu is never changed after creation.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_fav_add:
				secilenleriFavorilereEkle(mode);
				return true;

			case R.id.unselect:
				mode.finish();
				return true;

			default:
				return false;
			}
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// remove selection
			mAdapter.removeSelection();
			// Clearing the selection and the reference lets the next selection start a new action
			// mode.
			mActionMode = null;
		}
	}

	private void secilenleriFavorilereEkle(ActionMode mode) {

		String dizi_isim;
		String control;
		DizilerItems selectedItem;
		int controlTrue;
		int controlFalse;

		SparseBooleanArray selected = mAdapter.getSelectedIds();
		// Walks the selected entries from last to first and skips keys whose stored value is
		// false.
		for (int i = (selected.size() - 1); i >= 0; i--) {
			if (selected.valueAt(i)) {
				// Currently selected movie
				selectedItem = mAdapter.getItem(selected.keyAt(i));
				dizi_isim = selectedItem.getDiziIsim();

				String favAdd = "1";
				// Sends favIslem the name, the email and "1", then searches the reply text. "true"
				// marks the item as favorite and reports it added; otherwise "false" reports it
				// already added; neither reports a connection problem. A reply containing both
				// counts as added, because "true" is checked first.
				control = new HTMLoku(getActivity()).favIslem(dizi_isim,
						email, favAdd);
				controlTrue = control.indexOf("true");
				controlFalse = control.indexOf("false");
				if (controlTrue != -1) {
					selectedItem.setFav(favAdd);
					Toast.makeText(
							getActivity(),
							selectedItem.getDiziIsim()
							+ getString(R.string.favorite_added),
							Toast.LENGTH_SHORT).show();
				} else if (controlFalse != -1) {
					Toast.makeText(
							getActivity(),
							selectedItem.getDiziIsim()
							+ getString(R.string.favorite_already_added),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getActivity(),
							getString(R.string.connection_problem),
							Toast.LENGTH_SHORT).show();
				}
			}
		}
		// Ends the action mode once every selected item is processed, which clears the selection
		// through onDestroyActionMode.
		mode.finish();
	}

	@Override
	public void onDestroy() {

		pd.progressiveStop();

		// Cancels a pending list request by its tag, so its callbacks do not run after
		// destruction.
		if (requestQueue != null) requestQueue.cancelAll("REQUEST_FRAG_INNER");

		ISFAVORIACTIVE = false;

		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Applies the value from setFav to the item at mPosition only if the list is non-empty,
		// fav is non-empty and isSezonlar is true. Example: after setFav("1", true), the item at
		// mPosition gets fav "1" and the grid redraws. Neither value is reset here, so later
		// starts apply it again.
		if (mAdapter != null && dizilerListesi.size() > 0
				&& !TextUtils.isEmpty(fav) && isSezonlar) {
			dizilerListesi.get(mPosition).setFav(fav);
			mAdapter.notifyDataSetChanged();
		}
		ISFAVORIACTIVE = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		ISFAVORIACTIVE = false;
		pd.progressiveStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView recyclerView,
			MotionEvent motionEvent) {
		// Returning false lets taps and scrolls still reach the children while the detector
		// watches for long presses.
		gestureDetector.onTouchEvent(motionEvent);
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean b) {

	}

	/**
	 * Static, so it can be called without an instance; the values persist until the next call.
	 */
	public static void setFav(String favString, boolean isSezon) {
		fav = favString;
		isSezonlar = isSezon;
	}


	/**
	 * Example: logged in with email a@b and termId 12 gives link?email=a@b&term_id=12; logged out
	 * gives link?email=&term_id=12. The base link comes from a different preference key for the
	 * IMDb list.
	 */
	public void dizileriAl() {

		String link = null;

		if (gelenIsim.equals(getString(R.string.imdb))) {
			link = sharedPrefSet.getString("79", "");
		} else {
			link = sharedPrefSet.getString("75", "");
		}

		// Both branches start the progress bar. A non-empty catId also overwrites the static
		// termId, which stays in effect until the next onViewCreated reads it from preferences.
		if (TextUtils.isEmpty(catId)) {
			pd.progressiveStart();
		} else if (!TextUtils.isEmpty(catId)) {
			pd.progressiveStart();
			termId = catId;
		}

		String url;
		boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
		if (isGiris) {
			url = link + "?email=" + email + "&term_id=" + termId;
		} else {
			url = link + "?email=&term_id=" + termId;
		}

		JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// Items are parsed into a temporary list and appended only after every
						// entry succeeds, so a JSONException leaves dizilerListesi empty rather
						// than half filled.
						dizilerListesi.clear();
						List<DizilerItems> list = new ArrayList<DizilerItems>();
						pd.progressiveStop();

						try {
							// Expects a "posts" array whose entries hold ID, post_title,
							// resim_link, imdb and fav; any missing field throws and lands in the
							// catch below.
							JSONArray jsonArray = response.getJSONArray("posts");
							JSONObject obj;
							for (int i = 0; i < jsonArray.length(); i++) {
								obj = jsonArray.getJSONObject(i);
								DizilerItems serilerItems = new DizilerItems();

								serilerItems.setId(obj.getString("ID"));
								serilerItems.setDiziIsim(obj.getString("post_title"));
								serilerItems.setResimLink(obj.getString("resim_link"));
								serilerItems.setImdb(obj.getString("imdb"));
								serilerItems.setFav(obj.getString("fav"));

								list.add(serilerItems);
							}

							dizilerListesi.addAll(list);

							if (gelenIsim.equals(getString(R.string.imdb))) {

								// Sorts the IMDb list in descending order of the imdb string
								// compared as text: "8.5" comes before "7.9", but "10" sorts below
								// "9.1" because '1' is less than '9'.
								Collections.sort(dizilerListesi, new Comparator<DizilerItems>() {
									@Override
									public int compare(DizilerItems o1, DizilerItems o2) {
										return o2.getImdb().compareTo(o1.getImdb());
									}
								});

							}
							mAdapter.setMovieList(dizilerListesi);

						} catch (JSONException e) {
							// Posts the toast through the main-looper handler.
							handler.post(new ShowToast(getActivity()
									.getString(
											R.string.connection_problem),
									getActivity()));
							pd.progressiveStop();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						// Runs on network failure or after the 15000 ms timeout, since no retry is
						// made.
						handler.post(new ShowToast(getActivity().getString(
								R.string.connection_problem), getActivity()));
						pd.progressiveStop();
					}
				});

		jsObjRequest.setRetryPolicy(policy);
		// onDestroy cancels pending requests by this tag.
		jsObjRequest.setTag("REQUEST_FRAG_INNER");
		requestQueue.add(jsObjRequest);
	}

}
