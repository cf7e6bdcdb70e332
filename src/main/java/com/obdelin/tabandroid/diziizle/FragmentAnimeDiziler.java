/*
 * Fetches a list of anime series from a URL kept in shared preferences and shows it in an
 * auto-fitting grid, using a Volley JSON request on the app-wide queue. Parsed items go into
 * tumList, which the adapter displays and which the click and long-press handlers index by adapter
 * position. A tap hands the item's id to SyncBolumler to open its episodes. A long press opens a
 * dialog with the item's description and an add-to-favourites button that runs a background call
 * for logged-in users. The static ISANIMEACTIVE flag is true only while the fragment is started,
 * and it is passed on to SyncBolumler.
 */
package com.obdelin.tabandroid.diziizle;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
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
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.AnimelerAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.SyncBolumler;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;
import com.telly.mrvector.MrVector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class FragmentAnimeDiziler extends Fragment implements ClickListener,
		RecyclerView.OnItemTouchListener {
	/**
	 * Both are loaded from shared preferences in onViewCreated; gelenIsim becomes both the
	 * activity title and the analytics screen name, and termId goes into the request URL.
	 */
	private static String gelenIsim, termId;
	/**
	 * Set in onStart and cleared in onStop and onDestroy, so it is true only while this fragment
	 * is started.
	 */
	public static boolean ISANIMEACTIVE = false;
	private String email;
	private AnimelerAdapter mAdapter;
	/**
	 * Shared with the adapter as its data, so it must stay in the order the adapter shows; click,
	 * long-press and favourite handlers all index it by adapter position.
	 */
	private List<DizilerItems> tumList = new ArrayList<DizilerItems>();
	int SDK_INT = Build.VERSION.SDK_INT;
	private static boolean isGiris;
	private SmoothProgressBar pd;
	private Drawable drawableSearch, drawableRefresh;
	private JsonObjectRequest jsObjRequest;
	private RequestQueue requestQueue;
	private GestureDetectorCompat gestureDetector;
	private int socketTimeout = 15000;
	/**
	 * 15000 ms timeout and 0 retries, so a slow or failed request goes straight to the error
	 * listener after one attempt.
	 */
	private RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	/**
	 * Bound to the main looper so that the toasts posted from the response callbacks run on the UI
	 * thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private VolleySingleton volleySingleton;
	private SharedPrefSet sharedPrefSet;
	private AutofitRecyclerView recyclerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The same app-wide queue is used for adding the request and for the tag-based cancelAll
		// calls in onStop and onDestroy.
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

		Tracker t;
		ProgressBarUtil.smoothProgressBarCallBack(pd);

		sharedPrefSet = new SharedPrefSet(getActivity());

		email = sharedPrefSet.getString("email", "");
		mAdapter = new AnimelerAdapter(getActivity());
		mAdapter.setClickListener(this);

		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mAdapter);

		email = sharedPrefSet.getString("email", "");
		termId = sharedPrefSet.getString("term_id", "");
		gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
		// GOOGLE ANALYTICS TRACKER ISLEMLERI
		t = ((DizitabAPP) getActivity().getApplication())
				.getTracker(DizitabAPP.TrackerName.APP_TRACKER);
		t.setScreenName(gelenIsim);
		t.send(new HitBuilders.AppViewBuilder().build());
		drawableSearch = MrVector
				.inflate(getResources(), R.drawable.icon_search);

		String link = sharedPrefSet.getString("84", "");

		getActivity().setTitle(gelenIsim);

		// Kept in a static field because the favourite dialog reads it later to decide whether the
		// request may be sent.
		isGiris = sharedPrefSet.getBoolean("LOGIN", false);

		String url;

		if (isGiris) {
			url = link + "?email=" + Uri.encode(email) + "&term_id=" + termId;
		} else {
			url = link + "?email=" + "&term_id=" + termId;
		}

		// Collects the parsed items; tumList is copied from it only after the whole array has
		// parsed.
		final List<DizilerItems> list = new ArrayList<DizilerItems>();

		// Only a fresh creation fetches from the network; after recreation the list saved under
		// "anim-list" in onSaveInstanceState is shown instead.
		if (savedInstanceState == null) {
			pd.progressiveStart();

			jsObjRequest = new JsonObjectRequest(url, null,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							// Each entry of "posts" must have ID, post_title, post_content,
							// resim_link and fav. A missing key throws, skips the addAll below and
							// shows the connection-problem toast, so tumList stays empty.
							tumList.clear();
							pd.progressiveStop();
							try {
								JSONArray jsonArray = response
										.getJSONArray("posts");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									DizilerItems anim = new DizilerItems();

									anim.setId(obj.getString("ID"));
									anim.setDiziIsim(obj.getString("post_title"));
									anim.setOzet(obj.getString("post_content"));
									anim.setResimLink(obj
											.getString("resim_link"));
									anim.setFav(obj.getString("fav"));

									list.add(anim);
								}
								tumList.addAll(list);

								mAdapter.setMovieList(tumList);

							} catch (JSONException e) {
								handler.post(new ShowToast(
										getString(R.string.connection_problem),
										getActivity()));
								pd.progressiveStop();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							handler.post(new ShowToast(
									getString(R.string.connection_problem),
									getActivity()));
							pd.progressiveStop();
						}
					}

			);
			jsObjRequest.setRetryPolicy(policy);
			// The tag lets onStop and onDestroy cancel this request, and Volley does not deliver a
			// response for a cancelled request.
			jsObjRequest.setTag("REQUEST_FRAG_ANIME");
			requestQueue.add(jsObjRequest);
		} else {
			// Replaces the tumList reference with the restored list, which the adapter then
			// shares.
			tumList = savedInstanceState.getParcelableArrayList("anim-list");
			mAdapter.setMovieList(tumList);
		}

		recyclerView.addOnItemTouchListener(this);
		gestureDetector = new GestureDetectorCompat(getActivity(),
				new RecyclerViewOnGestureListener());

		setHasOptionsMenu(true);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putParcelableArrayList("anim-list", (ArrayList<DizilerItems>) tumList);
	}

	@Override
	public void onStart() {
		super.onStart();
		ISANIMEACTIVE = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		if (requestQueue != null)
			requestQueue.cancelAll("REQUEST_FRAG_ANIME");
		ISANIMEACTIVE = false;
	}

	@Override
	public void onDestroy() {
		pd.progressiveStop();
		if (requestQueue != null)
			requestQueue.cancelAll("REQUEST_FRAG_ANIME");
		ISANIMEACTIVE = false;
		super.onDestroy();
	}

	// Uzun basinca aciklama gostermek icin
	public void aciklamaGoster(final Context context, String aciklama,
			final String diziIsmi, final String id, final int position) {
		// The dialog shows the series name as title and its description as message; the negative
		// button only closes it.
		AlertDialog.Builder adb = new AlertDialog.Builder(context);
		adb.setTitle(diziIsmi);
		adb.setMessage(aciklama);
		adb.setPositiveButton(
				getResources().getString(R.string.favorilere_ekle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Logged-out users get only a toast. Otherwise the payload is a JSON
						// object with one key, the series id, mapped to its name, e.g.
						// {"12":"Name"}, sent with the email and the action value "1".
						if (isGiris) {
							final JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put(id, diziIsmi);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							final HTMLoku htmLoku = new HTMLoku(context);
							// The call runs off the UI thread; its reply is handled back on it.
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... params) {
									return htmLoku.favIslem(jsonObject.toString(), email, "1");
								}

								@Override
								protected void onPostExecute(String control) {
									// The screen may have been left while the request ran.
									if (!isAdded()) return;
									// favIslem returns null when the request fails, and that is a
									// connection problem too.
									if (control == null) control = "";
									// The reply is classified by substring: "true" means added,
									// "false" means already a favourite, anything else means a
									// connection problem. Because "true" is checked first, a reply
									// containing both counts as added.
									int controlTrue = control.indexOf("true");
									int controlFalse = control.indexOf("false");

									if (controlTrue != -1) {
										// Marks the same tumList entry the long press chose as a
										// favourite and redraws, so the list reflects the change
										// without a new fetch.
										tumList.get(position).setFav("1");
										mAdapter.notifyDataSetChanged();
										Toast.makeText(
												context,
												diziIsmi
														+ getString(R.string.favorite_added),
												Toast.LENGTH_SHORT).show();
									} else if (controlFalse != -1) {
										Toast.makeText(
												context,
												diziIsmi
														+ getString(R.string.favorite_already_added),
												Toast.LENGTH_SHORT).show();
									} else {
										Toast.makeText(context, getString(R.string.connection_problem),
												Toast.LENGTH_SHORT).show();
									}
								}
							}.execute();
						} else {
							Toast.makeText(context, getString(R.string.giris_yapmalisiniz),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		adb.setNegativeButton(getString(R.string.iptal), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		adb.show();

	}

	@Override
	public void itemClicked(View v, int position) {
		// doInBackground is called directly here, so it runs synchronously in this click callback.
		// It gets the item's id and the user's email, the "anime" type and no season item.
		new SyncBolumler(ISANIMEACTIVE, pd, position, getActivity(),
				getActivity(), "anime", null).doInBackground(
				tumList.get(position).getId(), email);
	}

	private class RecyclerViewOnGestureListener extends
			GestureDetector.SimpleOnGestureListener {
		public void onLongPress(MotionEvent e) {
			View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
			if (view != null) {
				// The view under the press gives the adapter position used to index tumList; a
				// press on empty space finds no view and opens nothing.
				int idx = recyclerView.getChildPosition(view);
				aciklamaGoster(getActivity(), tumList.get(idx).getOzet(),
						tumList.get(idx).getDiziIsim(), tumList.get(idx)
								.getId(), idx);
			}
			super.onLongPress(e);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
		gestureDetector.onTouchEvent(e);

		// Returning false leaves scrolling and item clicks to the RecyclerView; the gesture
		// detector only watches the events to spot long presses.
		return false;
	}

	@Override
	public void onTouchEvent(RecyclerView rv, MotionEvent e) {

	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
	}
}
