/*
 * Shows one episode of a series and an expandable list of its seasons and episodes for picking
 * another one. The arguments bundle supplies the series item and an info list, and the first entry
 * of that list gives the ids, home page and a season JSON string. The last season and episode
 * chosen are kept in shared preferences per series, and a Volley POST fetches that episode's
 * details, which the success listener applies to the views. SyncSezonlar parses the season JSON
 * off the main thread into the child and parent collections that the adapter reads. A child click
 * fetches the new episode and stores the choice.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obdelin.tabandroid.diziizle.adapters.SezonlarFragmentCFragmentBolumlerAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.items.SezonlarBilgiItems;
import com.obdelin.tabandroid.diziizle.response.CustomRequest;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentCSezonlar extends Fragment implements ExpandableListView.OnChildClickListener {

    ImageView imageView;
    TextView nametv, airDatetv, sezonBolumNotv, ozettv, imdbRatingtv, imdbVotestv;
    Button homePageButton, imdbPageButton, imdbBolumPageButton, youtubeSearchButton;
    ExpandableListView listView;

    /**
     * Placeholder objects that the arguments bundle or the saved state replace in
     * onActivityCreated.
     */
    private DizilerItems tumSerilerItems = new DizilerItems();
    private List<SezonlarBilgiItems> sezonlarBilgiList = new ArrayList<>();
    private String homepage, imdbId, tmdbId, durum, imdbEpisodePage, ozet, fav;
    String sezonlar;
    public static String email;
    static String tmdbEpisodeId = "0";
    /**
     * Each successful episode response overwrites this; because it is static, all instances of
     * this fragment share it.
     */
    static String imdbBolumId = "1";

    /**
     * One-based season and episode numbers of the episode being shown.
     */
    int numberOfSeason, numberOfEpisode;

    private RequestQueue requestQueue;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;

    private int socketTimeout = 15000; // 15 saniye yanıt beklenecek
    /**
     * Volley's DefaultRetryPolicy takes a timeout, a retry count and a backoff multiplier, so a
     * request with no reply in 15 seconds fails after one try and reaches the error listener.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * isResponseFinish gates both IMDb buttons; it becomes true once the success listener runs or
     * when state is restored.
     */
    private boolean isResponseFinish = false, isSyncSezonlarFinish = false;

    /**
     * child maps a season number to its episode numbers 1..n, and parent holds the season numbers
     * in ascending order; the adapter reads these same objects.
     */
    HashMap<Integer, List<Integer>> child = new HashMap<>();
    List<Integer> parent  = new ArrayList<>();

    SezonlarFragmentCFragmentBolumlerAdapter mExpandableAdapter;

    private SharedPrefSet sharedPrefSet;

    /**
     * Bound to the main looper, so posted runnables change views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public FragmentCSezonlar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        imageLoader = volleySingleton.getImageLoader();

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sezonlar_fragment_c, container, false);

        imageView = (ImageView) view.findViewById(R.id.image_view_sezonlar_fragment_c);

        nametv = (TextView) view.findViewById(R.id.text_view_bolum_isim);

        airDatetv = (TextView) view.findViewById(R.id.text_view_air_date);

        sezonBolumNotv = (TextView) view.findViewById(R.id.text_view_sezon_bolum_number);

        ozettv = (TextView) view.findViewById(R.id.text_view_sezonlar_ozet);

        imdbRatingtv = (TextView) view.findViewById(R.id.text_view_imdb_rating);

        imdbVotestv = (TextView) view.findViewById(R.id.text_view_imdb_votes);

        homePageButton = (Button) view.findViewById(R.id.button_home_page);

        imdbPageButton = (Button) view.findViewById(R.id.button_imdb_page);

        imdbBolumPageButton = (Button) view.findViewById(R.id.button_imdb_episode_page);

        youtubeSearchButton = (Button) view.findViewById(R.id.button_youtube_search);

        listView = (ExpandableListView) view.findViewById(R.id.expandableListView);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        Bundle bundle = getArguments();
        if (bundle != null) {
            email = bundle.getString("email");
            sezonlarBilgiList = bundle.getParcelableArrayList("sezonlar_bilgi_list");
            tumSerilerItems = bundle.getParcelable("tum_seriler_items");
        }

        sharedPrefSet = new SharedPrefSet(getActivity());

        isResponseFinish = false;
        isSyncSezonlarFinish = false;

        // Restores the last chosen season and episode, falling back to 1 and 1 on first use.
        numberOfSeason = sharedPrefSet.getInt("number_of_season", 1);
        numberOfEpisode = sharedPrefSet.getInt("number_of_episode", 1);

        // On restore the saved season tree replaces the empty collections, and both flags are set
        // so the IMDb buttons work without a new response.
        if (savedInstanceState != null) {
            sezonlarBilgiList = savedInstanceState.getParcelableArrayList("sezonlar_bilgi_list");
            tumSerilerItems = savedInstanceState.getParcelable("tum_seriler_items");

            child = (HashMap<Integer, List<Integer>>) savedInstanceState.getSerializable("child");
            parent = savedInstanceState.getIntegerArrayList("parent");

            isResponseFinish = true;
            isSyncSezonlarFinish = true;
        }

        // Only the first entry of the list is read; it carries the series-level fields.
        if (sezonlarBilgiList != null) {

            durum = sezonlarBilgiList.get(0).getDurum();

            homepage = sezonlarBilgiList.get(0).getHomepage();

            imdbId = sezonlarBilgiList.get(0).getImdbId();

            tmdbId = sezonlarBilgiList.get(0).getTmdbId();

            sezonlar = sezonlarBilgiList.get(0).getSezonlarTmdb();



            String tmdb_id_from_shared_pref = sharedPrefSet.getString("tmdb_id", "1");

            // Başka bir dizi açıldıysa ilk sezonun ilk bölümünden başlanır
            if (!TextUtils.equals(tmdb_id_from_shared_pref, tmdbId)) {
                numberOfEpisode = 1;
                numberOfSeason = 1;

                // Storing the id lets a later opening of the same series keep the saved season and
                // episode instead of resetting them.
                sharedPrefSet.putString("tmdb_id", tmdbId);
                sharedPrefSet.putInt("number_of_season", numberOfSeason);
                sharedPrefSet.putInt("number_of_episode", numberOfEpisode);
            }

            // For example, after season 2 episode 5 was picked earlier for the same series, this
            // posts s=2 and e=5.
            episodeGetir(tmdbId, numberOfSeason, numberOfEpisode);
        }
        else {
            sezonlarBilgiList = new ArrayList<>();
        }

        // A restored state already holds child and parent, so the JSON is only parsed on a fresh
        // start.
        if (savedInstanceState == null) {
            SyncSezonlar syncSezonlar = new SyncSezonlar();
            syncSezonlar.execute(sezonlar);
        }

        listView.setClickable(true);

        // onPostExecute runs on the main thread, which is busy in this method until it returns, so
        // the adapter always exists before the task fills child and parent.
        mExpandableAdapter = new SezonlarFragmentCFragmentBolumlerAdapter(getActivity(), child, parent);
        listView.setAdapter(mExpandableAdapter);
        listView.setOnChildClickListener(this);

        sezonBolumNotv = (TextView) getActivity().findViewById(R.id.text_view_sezon_bolum_number);
        // Season 2, episode 5 shows as "// 2 Sezon 5 Bölüm" here.
        sezonBolumNotv.setText("// " + numberOfSeason + " Sezon " + numberOfEpisode + " Bölüm");

        homePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty home page gives one toast, and a failed launch of the view intent gives
                // a different one.
                if (!TextUtils.isEmpty(homepage)) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(homepage));

                    try {
                        startActivity(i); // Eğer cihazda web tarayıcı yoksa veya başka birşey

                    }catch (Exception e) {
                        Toast.makeText(getActivity(), getString(R.string.dizi_sayfa_bos), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dizi_sayfa_bos1), Toast.LENGTH_LONG).show();
                }

            }
        });

        imdbPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the series page only after a response and when the id is not empty, "0" or
                // "N/A".
                if (isResponseFinish && !TextUtils.isEmpty(imdbId) && !TextUtils.equals(imdbId, "0") && !TextUtils.equals(imdbId, "N/A")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.imdb.com/title/" + imdbId + "/"));
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dizi_sayfa_bos1), Toast.LENGTH_LONG).show();
                }
            }
        });

        imdbBolumPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the static episode id that the last parsed response set, with the same
                // checks as the series button.
                if (isResponseFinish && !TextUtils.isEmpty(imdbBolumId) && !TextUtils.equals(imdbBolumId, "0") && !TextUtils.equals(imdbBolumId, "N/A")) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.imdb.com/title/" + imdbBolumId + "/"));
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dizi_sayfa_bos1), Toast.LENGTH_LONG).show();
                }
            }
        });

        youtubeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(tumSerilerItems.getDiziIsim())) {
                    // Builds a search address from the series name as it stands, followed by a
                    // slash.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/results?search_query=" + tumSerilerItems.getDiziIsim() + "/"));
                    startActivity(i);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dizi_ismi_yok), Toast.LENGTH_LONG).show();
                }
            }
        });


        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList) sezonlarBilgiList);
        outState.putParcelable("tum_seriler_items", tumSerilerItems);

        // HashMap is Serializable, so the whole season tree is saved and reused on restore.
        outState.putSerializable("child", child);
        outState.putIntegerArrayList("parent", (ArrayList) parent);
    }


    /**
     * Posts the series id, season and episode as the p, s and e parameters; the result goes to the
     * listeners created below.
     */
    private void episodeGetir(String tmdb_id, int sezon_id, int bolum_id) {

        // The endpoint address is read from shared preferences under the key "61".
        String LINK = sharedPrefSet.getString("61", "");

        final HashMap<String, String> params = new HashMap<>();
        params.put("p", tmdb_id);
        params.put("s", String.valueOf(sezon_id));
        params.put("e", String.valueOf(bolum_id));

        CustomRequest jsObjRequest = new CustomRequest(Request.Method.POST, LINK, params, createRequestSuccessListener(), createRequestErrorListener());
        jsObjRequest.setRetryPolicy(policy);
        // The tag lets the queue cancel these episode requests as a group.
        jsObjRequest.setTag("REQEPISODE");
        requestQueue.add(jsObjRequest);

    }

    private Response.ErrorListener createRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {

                // getActivity returns null once the fragment is detached, and the toast is then
                // skipped.
                if (handler != null && getActivity() != null) {
                    handler.post((new ShowToast(getActivity().getString(R.string.connection_problem), getActivity())));
                }

            }
        };
    }

    private Response.Listener<JSONObject> createRequestSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                String resimLink, name, airDate, overview, imdbRating, imdbVotes;

                Iterator<String> iterator = response.keys();
                // The iterator is not read after this call, so only the named keys below are used.
                // An empty object has no first key; the named keys below are then missing.
                if (iterator.hasNext()) iterator.next(); // ilk anahtar atlanır

                try {

                    // JSONObject.getString throws when a key is missing, so one absent field skips
                    // the view update, and imdbBolumId only changes when every earlier key is
                    // present.
                    name = response.getString("name");
                    airDate = response.getString("air_date");
                    // The value is discarded, but a missing "id" still aborts the update.
                    response.getString("id");
                    resimLink = response.getString("still_path");
                    overview = response.getString("overview");
                    imdbVotes = response.getString("imdbVotes");
                    imdbRating = response.getString("imdbRating");
                    imdbBolumId = response.getString("imdbBolumId");


                    // Prefixes the relative still path with the image base address, so "/x.jpg"
                    // becomes that base followed by "/x.jpg".
                    resimLink = "http://image.tmdb.org/t/p/w780" + resimLink;

                    refreshViewOnUI(resimLink, name, airDate, overview, imdbRating, imdbVotes);


                } catch (JSONException ignored) {

                }

                // This is set even when parsing failed, so the first response of any kind enables
                // the IMDb buttons.
                isResponseFinish = true;

            }
        };
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Positions start at zero, so group 1 and child 4 select season 2, episode 5.
        numberOfSeason = groupPosition + 1;
        numberOfEpisode = childPosition + 1;

        episodeGetir(tmdbId, numberOfSeason, numberOfEpisode);

        sezonBolumNotv.setText("// " + numberOfSeason + ".Sezon " + numberOfEpisode + ".Bölüm");
        // Persisting the choice makes a later opening of this series resume here.
        sharedPrefSet.putInt("number_of_season", numberOfSeason);
        sharedPrefSet.putInt("number_of_episode", numberOfEpisode);

        // Returning true marks the click as handled.
        return true;
    }

    private void refreshViewOnUI(final String resimLink, final String name, final String airDate, final String overview, final String imdbRating, final String imdbVotes) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                nametv.setText(name);
                airDatetv.setText(airDate);
                ozettv.setText(overview);
                imdbRatingtv.setText(imdbRating);
                // The vote count is shown with the " oy" suffix.
                imdbVotestv.setText(imdbVotes + " oy");

                if (!TextUtils.isEmpty(resimLink)) {
                    // Volley's ImageLoader may first call onResponse with isImmediate true and a
                    // null bitmap while loading, which clears the image until the bitmap arrives.
                    imageLoader.get(resimLink, new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            imageView.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // The placeholder is shown both on a load error and when no link is
                            // given.
                            imageView.setImageResource(R.drawable.yok_300x450);
                        }
                    });
                } else {
                    imageView.setImageResource(R.drawable.yok_300x450);
                }
            }
        });
    }

    /**
     * Parses the season JSON array on a background thread into a season-to-episode-count map
     * sorted by season number, then fills child and parent on the main thread.
     */
    public class SyncSezonlar extends AsyncTask<String, TreeMap<Integer, Integer>, TreeMap<Integer, Integer>> {
        @Override
        protected TreeMap<Integer, Integer> doInBackground(String... params) {

            String sezonlar = params[0];
            TreeMap<Integer, Integer> treeMap = new TreeMap<Integer, Integer>();

            try {
                // A parse error is caught, and the entries read before it are still returned.
                JSONArray jsonArray = new JSONArray(sezonlar);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String episodeCount = jsonObject.getString("episode_count");
                        String seasonNumber = jsonObject.getString("season_number");

                        // 0. sezon (özel bölümler) listeye alınmaz
                        if (!TextUtils.equals(seasonNumber, "0")) {
                            // For example, [{"season_number":"1","episode_count":"10"}] stores 1 →
                            // 10, and the TreeMap keeps seasons ascending whatever their order in
                            // the array.
                            treeMap.put(Integer.valueOf(seasonNumber), Integer.valueOf(episodeCount));
                        }

                     }


                 }
             } catch (JSONException ignored) {
             }

             return treeMap;
        }

        @Override
        protected void onPostExecute(TreeMap<Integer, Integer> results) {

            // For a map {1=3, 2=2} this gives parent [1, 2] and child {1=[1,2,3], 2=[1,2]}.
            for(Map.Entry<Integer,Integer> result : results.entrySet()) {
                int i = result.getKey();
                int j = result.getValue();
                List<Integer> temp =new ArrayList<>();
                for (int b=1; b<=j;b++) {
                    temp.add(b);
                }

                child.put(i,temp);
                parent.add(i);
            }

            // The adapter holds these same collections, so notifying it is enough to show the new
            // groups.
            mExpandableAdapter.notifyDataSetChanged();
            isSyncSezonlarFinish = true;

            super.onPostExecute(results);
        }
    }

}
