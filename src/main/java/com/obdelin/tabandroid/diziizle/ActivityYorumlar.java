/*
 * Shows and posts comments for one episode. Each request is a Volley POST to a URL from
 * preferences, carrying the stored email and the episode id, with code 2 to fetch the list or code
 * 1 plus the text to post a comment. The success listener appends the parsed "comment" entries to
 * yorumlarList and hands that list to the adapter. The list is saved across recreation under "yl".
 * Back returns the position and the comment count as result 2; the home button returns result 3.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obdelin.tabandroid.diziizle.adapters.YorumlarAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.items.YorumlarItems;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityYorumlar extends BaseFragmentActivity {

	private String bolumIsmi;
	private String link;
	private String bolumId;
	private String yorum;
	private String email;
	private RecyclerView recyclerView;
	private YorumlarAdapter mAdapter;
	/**
	 * Holds the comments parsed from all responses since the last clear, and is saved under "yl"
	 * when the activity is recreated.
	 */
	private List<YorumlarItems> yorumlarList = new ArrayList<YorumlarItems>();
	private SharedPrefSet sharedPrefSet;
	private Toolbar toolbar;

	private Drawable drawableRefresh;
	private Drawable drawableSend;
	private Drawable drawableClose;
	int SDK_INT = Build.VERSION.SDK_INT;



    /**
     * -1 until onCreate reads the "position" extra, for which Bundle.getInt gives 0 if it is
     * absent. The value is handed back to the caller on back.
     */
    private int position = -1;

	private Handler handler;



	private VolleySingleton volleySingleton;
	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	/**
	 * A 15000 ms timeout with zero retries, so a slow server produces a single error callback.
	 */
	int socketTimeout = 15000;
	RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
	private JsonObjectRequest jsObjRequest;

	/**
	 * comment_date strings from the server must match this pattern, or parsing throws a
	 * ParseException in the success listener.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.yorumlar);
		Tracker t = ((DizitabAPP) getApplication()).getTracker(
				DizitabAPP.TrackerName.APP_TRACKER);
		t.setScreenName(getLocalClassName());

		t.send(new HitBuilders.AppViewBuilder().build());
		sharedPrefSet = new SharedPrefSet(this);

		volleySingleton = VolleySingleton.getInstance();
		requestQueue = volleySingleton.getRequestQueue();
		imageLoader = volleySingleton.getImageLoader();

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);    
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		Bundle bundle = getIntent().getExtras();
		this.email  = sharedPrefSet.getString("email", "");
		this.bolumId = bundle.getString("bolum-id");
		this.bolumIsmi = bundle.getString("bolum-ismi");
		this.position = bundle.getInt("position");
		// All requests are POSTed to the URL stored under preference key "8".
		this.link = sharedPrefSet.getString("8", "");

		this.drawableRefresh = MrVector.inflate(getResources(), R.drawable.icon_refresh);
		this.drawableSend = MrVector.inflate(getResources(), R.drawable.icon_send);
		this.drawableClose = MrVector.inflate(getResources(), R.drawable.icon_close);




		handler = new Handler();
		TextView bolumIsmiTV = (TextView) findViewById(R.id.bolumIsmi);

		if (!TextUtils.isEmpty(bolumIsmi))
			bolumIsmiTV.setText(bolumIsmi);
		else
			bolumIsmiTV.setText("");

		final EditText yorumGonderET = (EditText) findViewById(R.id.yorumYaz);
		final ImageButton yorumGonderBT = (ImageButton) findViewById(R.id.yorumuGonder);
		yorumGonderBT.setImageDrawable(drawableSend);

		final ImageButton clearButtonBT = (ImageButton) findViewById(R.id.clear);
		clearButtonBT.setImageDrawable(drawableClose);

		// A fresh start fetches the list (code 2). A restore reuses the list saved under "yl" and
		// does not refetch, unless it is empty because the list had not arrived yet.
		if(savedInstanceState == null) 
			SyncYorum(2, email, bolumId);
		else 
		{
			yorumlarList = savedInstanceState.getParcelableArrayList("yl");
			if(yorumlarList.isEmpty())
			{
				// A new list, so an answer still on its way to the old screen does not land in it.
				yorumlarList = new ArrayList<YorumlarItems>();
				SyncYorum(2, email, bolumId);
			}

		}
		recyclerView = (RecyclerView) findViewById(R.id.recyclerViewYorumlarList);
		mAdapter = new YorumlarAdapter(this);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mAdapter);
		// Show the comments restored from the saved state
		if(savedInstanceState != null && yorumlarList != null)
			mAdapter.setMovieList(yorumlarList);

		yorumGonderBT.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Empty text only shows a toast. Otherwise the comment is sent with code 1, and
				// the field is cleared at once without waiting for the reply.
				yorum = yorumGonderET.getText().toString();
				if(TextUtils.isEmpty(yorum))
					Toast.makeText(ActivityYorumlar.this, "Yorumunuzu yazmadınız...", Toast.LENGTH_SHORT).show();
				else
				{
					SyncYorum(1, email, bolumId, yorum);					
					yorumGonderET.setText("");	
				}

			}
		});
		clearButtonBT.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				yorumGonderET.setText("");					
			}
		});


		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {

		// The cast holds because the field only ever gets an ArrayList, either created here or
		// returned by getParcelableArrayList.
		outState.putParcelableArrayList("yl", (ArrayList<? extends Parcelable>) yorumlarList);
		outState.putInt("position", position);
		super.onSaveInstanceState(outState);


	}
	@Override
	public void onBackPressed() {
		// Result code 2 carries the position and the current comment count; for example, with five
		// comments loaded, "size" is 5.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		intent.putExtra("size", yorumlarList.size());
		setResult(2, intent);
		finish();
		super.onBackPressed();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_yorumlar, menu);
		MenuItem refreshItem = menu.findItem(R.id.refresh);
		refreshItem.setIcon(drawableRefresh);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{

		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button returns result code 3 with no data, unlike back, which returns code
			// 2 with position and size.
			setResult(3);
			finish();
			break;
		case R.id.refresh:
			// The success listener appends to the list, so it is cleared first; without the clear,
			// a refresh would add every comment a second time.
			yorumlarList.clear();
			SyncYorum(2,email,bolumId);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
		}
		return retValue;
	}
	/**
	 * params are read by position: the email, the episode id, and for code 1 the comment text as a
	 * third entry. Any code other than 1 sends "2", a fetch. Code 1 with fewer than three params
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public void SyncYorum(int code, String ... params)
	{
		String email = params[0]; 
		String bolumID = params[1]; 
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("email", email);
		paramsMap.put("bolum_id", bolumID);



		if(code == 1) 
		{
			String yorum = params[2];
			paramsMap.put("code", "1");
			paramsMap.put("yorum", yorum);
		}
		else
		{
			paramsMap.put("code", "2");

		}

		CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, link,
				paramsMap , createRequestSuccessListener(),
				createRequestErrorListener());

		jsObjRequest.setRetryPolicy(policy);
		// The tag marks these requests so that the queue can cancel them together by tag.
		jsObjRequest.setTag("REQYORUMLAR");
		requestQueue.add(jsObjRequest);

	}
	private Response.ErrorListener createRequestErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Any Volley error, a timeout included, posts the connection_problem toast, and
				// the list is left as it was.
				handler.post(new ShowToast(getString(R.string.connection_problem),
						ActivityYorumlar.this));
			}
		};
	}

	private Response.Listener<JSONObject> createRequestSuccessListener() {
		return new Response.Listener<JSONObject>() {


			@Override
			public void onResponse(JSONObject response) {
				try {
					// Each object in the "comment" array becomes one item appended to the list. A
					// missing array or field throws a JSONException: the items parsed so far stay,
					// the adapter gets them, and the ilk_yorum_yazan message shows. A date that
					// does not match the pattern throws a ParseException: the earlier items stay
					// in the list, but the adapter is not updated.
					JSONArray jsonArray = response.getJSONArray("comment");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						YorumlarItems yorumlarItems = new YorumlarItems();
						yorumlarItems.setComment_ID(obj.getString("comment_ID"));
						yorumlarItems.setComment_post_ID(obj.getString("comment_post_ID"));
						yorumlarItems.setComment_author(obj.getString("comment_author"));
						yorumlarItems.setComment_date(dateFormat.parse(obj.getString("comment_date")));
						yorumlarItems.setComment_content(obj.getString("comment_content"));
						yorumlarItems.setUser_id(obj.getString("user_id"));
						yorumlarItems.setResim_link(obj.getString("resim_link"));
						yorumlarList.add(yorumlarItems);
					}
					mAdapter.setMovieList(yorumlarList);
				}
				catch (JSONException e) {
					mAdapter.setMovieList(yorumlarList);
					handler.post(new ShowToast(getString(R.string.ilk_yorum_yazan),
							ActivityYorumlar.this));

				} catch (ParseException e) {
					
					handler.post(new ShowToast(getString(R.string.date_problem),
							ActivityYorumlar.this));
				}

			}
		};
	}
}
