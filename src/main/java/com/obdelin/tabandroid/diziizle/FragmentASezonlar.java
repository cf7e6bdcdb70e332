/*
 * Shows one TV series' details screen. Season info and the series item come from the fragment
 * arguments, and saved state overrides them after a restart; the first season entry's fields are
 * then shown, with a fallback text for missing values. The poster loads through Volley's
 * ImageLoader, and the cast JSON is parsed off the UI thread by SyncOyuncular into the
 * RecyclerView adapter. The buttons toggle the favourite when logged in, share a link, open the
 * full cast, or open the home page or IMDb page. Favourite changes go to two activities' static
 * setters, and the static ISSEZONLARFRAGMENTAACTIVE flag tracks whether the fragment is started.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obdelin.tabandroid.diziizle.adapters.OyuncularListesiAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.communicators.ClickListenerFav;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.items.OyuncularItems;
import com.obdelin.tabandroid.diziizle.items.SezonlarBilgiItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to display the Season of the TV show details
 */

public class FragmentASezonlar extends Fragment implements ClickListener, ClickListenerFav {

    /**
     * Bound in onCreateView and first used in onActivityCreated, so these views are only valid
     * once the view has been inflated.
     */
    ImageView imageView;
    TextView durumtv, turtv, ulketv, kanaltv, firstAirDatetv, lastAirDatetv, bolumSuretv, ozettv, imdbtv;
    ImageButton favButton, shareButton;
    Button hepsiniGorButton, homePageButton, imdbPageButton;

    /**
     * Copied from the first season entry and from the series item in onActivityCreated; the
     * literal string "null" counts as missing, the same as null or empty.
     */
    private String resimLink, ozet, durum, ulke, kanal, firstAirDate, lastAirDate, homepage, imdbId, imdb, tur, jsonOyuncular, fav, bolumSure;

    /**
     * Only index 0 is ever read; it is also written to saved state so it survives recreation.
     */
    private List<SezonlarBilgiItems> sezonlarBilgiList;
    private RecyclerView recyclerView;
    private OyuncularListesiAdapter mAdapter;
    /**
     * The list handed to the adapter; SyncOyuncular clears and refills it on each run.
     */
    private List<OyuncularItems> oyuncularList;

    private Drawable drawableStarFull, drawableShare, drawableStarEmpty;
    private VolleySingleton volleySingleton;
    private SharedPrefSet sharedPrefSet;
    private DizilerItems tumSerilerItems;

    private ImageLoader imageLoader;
    int SDK_INT;
    /**
     * Static, so its value is shared by every instance. It is set only from the arguments and then
     * read on a worker thread when a favourite request is sent.
     */
    public static String email;
    /**
     * True between onStart and onStop; onDestroy also clears it.
     */
    public static boolean ISSEZONLARFRAGMENTAACTIVE;

    /**
     * These non-null defaults hold only until onActivityCreated, which may replace them with null
     * values taken from the arguments or saved state.
     */
    public FragmentASezonlar() {
        tumSerilerItems = new DizilerItems();
        sezonlarBilgiList = new ArrayList<>();
        SDK_INT = Build.VERSION.SDK_INT;
        oyuncularList = new ArrayList<>();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared Volley singleton provides the ImageLoader used for the poster request in
        // onActivityCreated.
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        // Needs the host activity, so it is built in onCreate rather than in the constructor; the
        // favourite handler reads its "LOGIN" flag.
        sharedPrefSet = new SharedPrefSet(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.sezonlar_fragment_a, container, false);

        imageView = (ImageView) view.findViewById(R.id.fragmentASezonlarImageView);
        imdbtv = (TextView) view.findViewById(R.id.imdb_text_view);
        turtv = (TextView) view.findViewById(R.id.tur_text_view);
        durumtv = (TextView) view.findViewById(R.id.durum_text_view);
        ulketv = (TextView) view.findViewById(R.id.ulke_text_view);
        kanaltv = (TextView) view.findViewById(R.id.kanal_text_view);
        bolumSuretv = (TextView) view.findViewById(R.id.bolum_sure_text_view);
        firstAirDatetv = (TextView) view.findViewById(R.id.first_air_date_text_view);
        lastAirDatetv = (TextView) view.findViewById(R.id.last_air_date_text_view);
        ozettv = (TextView) view.findViewById(R.id.sezonlar_ozet_text_view);
        favButton = (ImageButton) view.findViewById(R.id.favori_button);
        shareButton = (ImageButton) view.findViewById(R.id.paylas_button);
        hepsiniGorButton = (Button) view.findViewById(R.id.hepsini_gor_button);
        homePageButton = (Button) view.findViewById(R.id.home_page_button);
        imdbPageButton = (Button) view.findViewById(R.id.imdb_page_button);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewFragAOyuncular);

        // The vector icons are inflated once per view. The favourite button swaps between the two
        // stars without inflating them again.
        drawableStarEmpty = MrVector.inflate(getResources(), R.drawable.star_empty);
        drawableStarFull = MrVector.inflate(getResources(), R.drawable.star_full);
        drawableShare = MrVector.inflate(getResources(), R.drawable.icon_share);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Arguments are read first, then saved state overwrites the list and the series item. The
        // email comes only from the arguments, so after a restart the static keeps the last value
        // set.
        Bundle bundle = this.getArguments();

        if (bundle != null) {
            email = bundle.getString("email");
            sezonlarBilgiList = bundle.getParcelableArrayList("sezonlar_bilgi_list");
            tumSerilerItems = bundle.getParcelable("tum_seriler_items");
        }

        if (savedInstanceState != null) {
            sezonlarBilgiList = savedInstanceState.getParcelableArrayList("sezonlar_bilgi_list");
            tumSerilerItems = savedInstanceState.getParcelable("tum_seriler_items");
        }

        // When the item is null, resimLink and fav stay null, which leads to the placeholder
        // poster and the empty star below.
        if (tumSerilerItems != null) {
            resimLink = tumSerilerItems.getResimLink();
            fav = tumSerilerItems.getFav();
        }

        // The adapter is set before the task starts, so onPostExecute always finds mAdapter
        // assigned.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new OyuncularListesiAdapter(getActivity());
        mAdapter.setClickListener(FragmentASezonlar.this);
        recyclerView.setAdapter(mAdapter);

        // A non-null list is assumed to hold at least one entry, because get(0) is read without a
        // size check.
        if (sezonlarBilgiList != null) {
            ozet = sezonlarBilgiList.get(0).getOzet();
            durum = sezonlarBilgiList.get(0).getDurum();
            ulke = sezonlarBilgiList.get(0).getUlke();
            kanal = sezonlarBilgiList.get(0).getKanal();
            bolumSure = sezonlarBilgiList.get(0).getBolumSure();
            firstAirDate = sezonlarBilgiList.get(0).getFirstAirDate();
            lastAirDate = sezonlarBilgiList.get(0).getLastAirDate();
            homepage = sezonlarBilgiList.get(0).getHomepage();
            imdbId = sezonlarBilgiList.get(0).getImdbId();
            imdb = sezonlarBilgiList.get(0).getImdb();
            tur = sezonlarBilgiList.get(0).getTur();
            jsonOyuncular = sezonlarBilgiList.get(0).getOyuncular();
        } else {
            // A null list is swapped for an empty ArrayList so saved state can still store it;
            // every field above stays null and shows its fallback.
            sezonlarBilgiList = new ArrayList<>();
        }

        // jsonOyuncular may be null here; the task then returns an empty list and the cast list
        // stays empty.
        new SyncOyuncular(getActivity()).execute(jsonOyuncular);

        // Each field follows the same rule: null, empty or the text "null" shows "N/A". Only the
        // IMDb rating falls back to "N" instead.
        if (!TextUtils.isEmpty(tur) && !tur.equals("null")) {
            turtv.setText(tur);
        } else {
            turtv.setText("N/A");
        }
        setFont(turtv);

        if (!TextUtils.isEmpty(imdb) && !imdb.equals("null")) {
            imdbtv.setText(imdb);
        } else {
            imdbtv.setText("N");
        }
        setFont(imdbtv);

        if (!TextUtils.isEmpty(durum) && !durum.equals("null")) {
            durumtv.setText(durum);
        } else {
            durumtv.setText("N/A");
        }

        if (!TextUtils.isEmpty(ulke) && !ulke.equals("null")) {
            ulketv.setText(ulke);
        } else {
            ulketv.setText("N/A");
        }

        if (!TextUtils.isEmpty(kanal) && !kanal.equals("null")) {
            kanaltv.setText(kanal);
        } else {
            kanaltv.setText("N/A");
        }

        if (!TextUtils.isEmpty(bolumSure) && !bolumSure.equals("null")) {
            // The minutes value gets a unit suffix, so a value of "45" shows as "45 Dakika.".
            bolumSuretv.setText(bolumSure + " Dakika.");
        } else {
            bolumSuretv.setText("N/A");
        }

        if (!TextUtils.isEmpty(firstAirDate) && !firstAirDate.equals("null")) {
            firstAirDatetv.setText(firstAirDate);
        } else {
            firstAirDatetv.setText("N/A");
        }

        if (!TextUtils.isEmpty(lastAirDate) && !lastAirDate.equals("null")) {
            lastAirDatetv.setText(lastAirDate);
        } else {
            lastAirDatetv.setText("N/A");
        }

        if (!TextUtils.isEmpty(ozet) && !ozet.equals("null")) {
            ozettv.setText(ozet);
        } else {
            ozettv.setText("Özet Bilgisi Yok");
        }
        setFont(ozettv);

        // Volley's ImageLoader may call onResponse first with a null bitmap when the image is not
        // cached, then again once the download finishes. The view is therefore briefly cleared
        // before the poster appears.
        if (!TextUtils.isEmpty(resimLink)) {
            imageLoader.get(resimLink, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {

                    imageView.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed download shows the same placeholder as a missing link.
                    imageView.setImageResource(R.drawable.yok_300x450);
                }
            });
        } else {
            imageView.setImageResource(R.drawable.yok_300x450);
        }

        // Only the exact string "1" marks a favourite; "0", null or any other value shows the
        // empty star.
        if (!TextUtils.isEmpty(fav) && TextUtils.equals("1", fav)) {
            favButton.setImageDrawable(drawableStarFull);
        } else {
            favButton.setImageDrawable(drawableStarEmpty);
        }

        favButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The login flag is read again on every click, so a login made after the view was
                // built is taken into account.
                boolean isGiris;
                isGiris = sharedPrefSet.getBoolean("LOGIN", false);

                // The payload maps the series id to its name, so id "42" and name "Dizi" give
                // {"42":"Dizi"}.
                final JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put(tumSerilerItems.getId(), tumSerilerItems.getDiziIsim());
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The star is toggled before the request is sent. The request carries code "3"
                // when clearing and "1" when setting, and runs off the UI thread.
                if (isGiris) {
                    // Built on the UI thread and captured by both runnables below, which call
                    // favIslem on a background executor.
                    final HTMLoku htmLoku = new HTMLoku(getActivity(), getActivity());
                    if (TextUtils.equals("1", fav)) {
                        favButton.setImageDrawable(drawableStarEmpty);
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                htmLoku.favIslem(jsonObject.toString(), email, "3");
                            }
                        });
                        // Both the field and the item are updated. The item is what
                        // onSaveInstanceState stores, so the new state carries over to a restart.
                        fav = "0";
                        tumSerilerItems.setFav("0");
                    } else {
                        favButton.setImageDrawable(drawableStarFull);
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                htmLoku.favIslem(jsonObject.toString(), email, "1");
                            }
                        });
                        fav = "1";
                        tumSerilerItems.setFav("1");
                    }
                } else {
                    // When not logged in, the star and fav stay unchanged, and clickFav below
                    // still runs with the current value.
                    Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
                }

                // Runs in both branches, so the two activities always receive the fav value after
                // a click.
                clickFav(fav, true);

            }
        });

        shareButton.setImageDrawable(drawableShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is a link built only from the series id.
                String shareBody = "http://series.example/?p=" + tumSerilerItems.getId();
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.dizitab_paylasti));
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

                try {
                    // If starting the chooser throws, the catch posts a toast through a Handler
                    // instead of letting the click fail.
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                } catch (Exception e) {
                    new android.os.Handler().post(new ShowToast(getString(R.string.paylasilacak_program_yok), getActivity()));
                }
            }
        });

        hepsiniGorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (jsonOyuncular != null) {

                    Intent intent;

                    // The masked screen-size bucket is compared to LARGE, so both large and xlarge
                    // screens open the large-screen cast activity.
                    if ((getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) >=
                            Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        intent = new Intent(getActivity(), ActivityOyuncularLargeScreen.class);
                    } else {
                        intent = new Intent(getActivity(), ActivityOyuncularListesi.class);
                    }

                    Bundle bundle = new Bundle();
                    // The raw cast JSON string is passed on, not the parsed list from the adapter.
                    bundle.putString("oyuncular_json_list", jsonOyuncular);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    new android.os.Handler().post(new ShowToast(getString(R.string.oyuncu_bos), getActivity()));
                }
            }
        });

        homePageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty homepage shows one message, while a URL that no app can open shows a
                // different one from the catch.
                if (!TextUtils.isEmpty(homepage)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(homepage));

                    try {
                        startActivity(intent);
                    } catch (Exception e) {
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

                if (!TextUtils.isEmpty(imdbId) && !TextUtils.equals(imdbId, "0")
                        && !TextUtils.equals(imdbId, "N/A")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.imdb.com/title/" + imdbId + "/"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.dizi_sayfa_bos1), Toast.LENGTH_LONG).show();
                }
            }
        });

        // super is called after all setup, at the end of the method.
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because the list is always an ArrayList here, from the constructor,
        // getParcelableArrayList or the empty-list branch.
        outState.putParcelableArrayList("sezonlar_bilgi_list", (ArrayList<? extends Parcelable>) sezonlarBilgiList);
        outState.putParcelable("tum_seriler_items", tumSerilerItems);
        // Stored, but onActivityCreated takes fav from the restored series item instead, which the
        // click handler keeps in step.
        outState.putString("fav", fav);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart, so the flag reads true only while the fragment is started.
        ISSEZONLARFRAGMENTAACTIVE = true;
    }

    @Override
    public void onStop() {
        super.onStop();
         ISSEZONLARFRAGMENTAACTIVE = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cleared again in case the fragment is destroyed without a matching onStop.
        ISSEZONLARFRAGMENTAACTIVE = false;
    }

    /**
     * The serif typeface is applied only to the genre, rating and summary views.
     */
    private void setFont(TextView textView) {
        textView.setTypeface(Typeface.SERIF, Typeface.NORMAL);
    }

    /**
     * Row clicks from the cast adapter are received here and ignored.
     */
    @Override
    public void itemClicked(View v, int position) {
    }

    @Override
    public void clickFav(String fav, boolean isSezonlar) {
        // Both static setters are called no matter which activity hosts the fragment, and the true
        // flag is passed along unchanged.
        ActivitySezonlarBuyukEkran.setClickFav(fav, isSezonlar);
        ActivitySezonlarKucukEkran.setClickFav(fav, isSezonlar);
    }

    /**
     * Parses the cast JSON off the main thread and hands the result to the adapter. Each array
     * element must have "character", "id", "name" and "profile_path". A JSONException stops
     * parsing, and the elements read before it are still returned. Input that does not parse, or
     * none at all, yields an empty list.
     */
    public class SyncOyuncular extends AsyncTask<String, List<OyuncularItems>, List<OyuncularItems>> {

        private Context context;

        public SyncOyuncular(Context context) {
            this.context = context;
        }

        @Override
        protected List<OyuncularItems> doInBackground(String... params) {

            // Only the first argument is read; execute is called with exactly one value.
            String json = params[0];

            List<OyuncularItems> list = new ArrayList<>();
            // Without season info or a cast field there is nothing to parse.
            if (json == null) return list;

            try {
                JSONArray jsonArray = new JSONArray(json);

                if (jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // A missing key throws a JSONException. The loop then ends and the members
                        // parsed so far are kept.
                        String character = jsonObject.getString("character");
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String profile_path = jsonObject.getString("profile_path");

                        // Each item holds one cast member: character, id, name and the profile
                        // image path used as its picture link.
                        OyuncularItems sezonlarItems = new OyuncularItems();
                        sezonlarItems.setCharacter(character);
                        sezonlarItems.setId(id);
                        sezonlarItems.setName(name);
                        sezonlarItems.setResimLink(profile_path);
                        list.add(sezonlarItems);
                    }
                }
            } catch (JSONException ignored) {
            }

            return list;
        }

        @Override
        protected void onPostExecute(List<OyuncularItems> result) {

            // Runs on the main thread, so the adapter can be updated here. Results replace what
            // oyuncularList held, as the task runs again when the view is made again.
            oyuncularList.clear();
            oyuncularList.addAll(result);

            // The adapter receives the fragment's own list, not the task result, so later refills
            // reuse that same list.
            mAdapter.setMovieList(oyuncularList);

            super.onPostExecute(result);
        }
    }
}
