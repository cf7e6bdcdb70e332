/*
 * Shows a list of recent episodes fetched as JSON over Volley, split into four categories by
 * term_id plus a favourites list, and filtered by checkable menu options kept in SharedPrefSet.
 * onViewCreated either starts SyncYeniSerilerAl or restores the filtered list from saved state. A
 * successful response refills the static category lists and calls filterMenu, which builds
 * filtreSerilerList newest first and hands every list to SonCikanlarAdapter. The lists, the
 * adapter and the clicked position are static so the static helpers can update rows from other
 * screens. onStart and onStop keep ISYENIACTVE and Alternatifler's active flag in step, and onStop
 * and onDestroy cancel requests tagged REQUEST_FRAG_YENI_SERILER.
 */
package com.obdelin.tabandroid.diziizle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melnykov.fab.FloatingActionButton;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.obdelin.tabandroid.diziizle.adapters.SonCikanlarAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ActivityWorking;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.YeniSerilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.obdelin.tabandroid.diziizle.sync.Alternatifler;
import com.obdelin.tabandroid.diziizle.view.AutofitRecyclerView;
import com.telly.mrvector.MrVector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentYeniSeriler extends Fragment implements ActivityWorking, ClickListener
{

    public static final String TAG = "MyTag";
    private AutofitRecyclerView recyclerView;
    /**
     * Static and replaced in every onCreateView, so the static helpers below notify whichever
     * adapter was created most recently.
     */
    private static SonCikanlarAdapter mAdapter;
    /**
     * These category lists and favoriList are cleared and refilled together from one response.
     * filtreSerilerList is built from their items.
     */
    private static List<YeniSerilerItems> yabanciSerilerList = new ArrayList<>();
    private static List<YeniSerilerItems> yerliSerilerList = new ArrayList<>();
    private static List<YeniSerilerItems> animeSerilerList = new ArrayList<>();
    private static List<YeniSerilerItems> koreSerilerList = new ArrayList<>();
    /**
     * The list actually shown. Positions passed to itemClicked, yorumYenile and bolum_tik_position
     * all index into this list, not into the category lists.
     */
    private static List<YeniSerilerItems> filtreSerilerList = new ArrayList<>();
    private static List<YeniSerilerItems> favoriList = new ArrayList<>();
    /**
     * True from onStart until onStop or onDestroy. cikisYapilmissaListeyiYenile does nothing while
     * it is false.
     */
    static boolean ISYENIACTVE = false;
    private boolean mIsRefreshing;
    private MenuItem refreshItem;
    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private SmoothProgressBar pd;
    private Handler handler = new Handler(Looper.getMainLooper());
    private StartAppAd startAppAd;
    /**
     * Position of the last clicked row, set in itemClicked and read later by
     * izlenmeIcinListeyiYenile.
     */
    private static int bolum_tik_position = 0;
    private Drawable drawableSearch;
    private Drawable drawableRefresh;
    private Drawable drawableFiltre;
    private FloatingActionButton floatingActionButton;
    SearchView searchView;
    SharedPrefSet sharedPrefSet;
    private int socketTimeout = 15000;
    /**
     * A 15000 ms timeout with zero retries means a request fails after a single attempt lasting at
     * most 15 seconds.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    View refreshView;
    int SDK_INT = android.os.Build.VERSION.SDK_INT;
    /**
     * Parses each item's post_date. A string that does not match this pattern raises
     * ParseException, which the response handler turns into a toast.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Created here because onViewCreated, the menu callbacks and the click handlers all read
        // it, and they run after this method.
        sharedPrefSet = new SharedPrefSet(getActivity());
        View view = inflater.inflate(R.layout.bolumler, container, false);
        recyclerView = (AutofitRecyclerView) view.findViewById(R.id.recyclerViewYeniSeriler);
        floatingActionButton = (FloatingActionButton) view.findViewById(R.id.favFab);
        pd = (SmoothProgressBar) view.findViewById(R.id.progressBar);
        // The adapter reports row clicks back through itemClicked on this fragment.
        mAdapter = new SonCikanlarAdapter(getActivity());
        mAdapter.setClickListener(this);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {

        // StrictMode kisitlamalarini kaldirir
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StartAppSDK.init(getActivity(), "YOUR_DEVELOPER_ID", "YOUR_APP_ID", true);
        startAppAd = new StartAppAd(getContext());

        // On the very first run the flag is stored as false and "yabanci" is switched on, so
        // filterMenu shows that category instead of falling back to favourites.
        boolean isFirstLoading = sharedPrefSet.getBoolean("FIRST-LOAD-YENI", true);

        if(isFirstLoading)
        {
            isFirstLoading = false;
            sharedPrefSet.putBoolean("FIRST-LOAD-YENI", isFirstLoading);
            sharedPrefSet.putBoolean("yabanci", true);
        }

        ProgressBarUtil.smoothProgressBarCallBack(pd); //bildirim yukleme class--> yardimci

        // A fresh start fetches from the server. A restore reuses only the saved filtered list.
        // The category lists keep whatever the static fields still hold, and they start out empty
        // in a new process.
        if (savedInstanceState == null)
            SyncYeniSerilerAl();
        else
        {
            filtreSerilerList = savedInstanceState.getParcelableArrayList("YSL");
            mAdapter.setMovieList(filtreSerilerList, yabanciSerilerList, yerliSerilerList, animeSerilerList, koreSerilerList, favoriList);
        }
        Drawable drawableStar = MrVector.inflate(getResources(), R.drawable.star_full_kucuk);
        drawableSearch = MrVector.inflate(getResources(), R.drawable.icon_search);
        drawableRefresh = MrVector.inflate(getResources(), R.drawable.icon_refresh);
        drawableFiltre = MrVector.inflate(getResources(), R.drawable.icon_filter);


        floatingActionButton.setImageDrawable(drawableStar);
        // Ties the button to the list's scrolling.
        floatingActionButton.attachToRecyclerView(recyclerView);
        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The favourites screen opens only when the stored LOGIN flag is true; otherwise a
                // toast asks the user to log in.
                boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
                if(isGiris)
                {
                    Intent intent = new Intent(getActivity(), ActivityFavoriDahaSonraIzle.class);
                    startActivity(intent);
                }
                else
                    Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
            }
        });

        // Needed for onCreateOptionsMenu to run. The drawables loaded above must exist before
        // then, because that method sets the menu icons from them.
        setHasOptionsMenu(true);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Only the filtered list is saved. The category lists survive only as static fields.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // filter listeyi saklar
        outState.putParcelableArrayList("YSL", (ArrayList) filtreSerilerList);
    }

    /**
     * Resets the watched flag and the dsi flag to "0" on every shown item, but only while the
     * fragment is active. addAll copies references, so the same item objects inside the category
     * lists change too.
     */
    public static void cikisYapilmissaListeyiYenile()
    {
        if (ISYENIACTVE)
        {
            if (filtreSerilerList != null)
            {
                for (int i = 0; i < filtreSerilerList.size(); i++)
                {
                    filtreSerilerList.get(i).setIzlenmeDurumu("0");
                    filtreSerilerList.get(i).setDsi("0");
                }

                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works on the row stored by the last itemClicked. It always posts a view for that item, and
     * when logged in it also marks the row watched locally and posts that status with the stored
     * email. An empty filtered list skips everything.
     */
    public static void izlenmeIcinListeyiYenile(Activity activity)
    {
        boolean isGiris;
        SharedPrefSet sharedPrefSet = new SharedPrefSet(activity);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        String email = sharedPrefSet.getString("email", "");

        if(filtreSerilerList.size() != 0)
        {
            new HTMLoku(activity, activity).postDataForViews(filtreSerilerList.get(bolum_tik_position).getId()); // view
            if(isGiris)
            {
                filtreSerilerList.get(bolum_tik_position).setIzlenmeDurumu("1");
                new HTMLoku(activity, activity).postDataForIzlenme(filtreSerilerList.get(bolum_tik_position).getId(), filtreSerilerList.get(bolum_tik_position).getDiziBolumIsim(), "1", email);
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the comment count of the row at position to size. The position is expected to come from
     * the "position" extra sent to ActivityYorumlar, and a position outside the list throws
     * IndexOutOfBoundsException.
     */
    public static void yorumYenile(final int position, final int size)
    {
        if (filtreSerilerList != null)
        {
            filtreSerilerList.get(position).setCommentCount(String.valueOf(size));
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        // The static flag and Alternatifler's active flag are switched on together and switched
        // off together in onStop and onDestroy.
        ISYENIACTVE = true;
        active(true);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        startAppAd.onPause();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Cancelling by tag stops Volley from delivering a pending response, so the listener
        // cannot touch the views after the fragment stops.
        if (requestQueue != null)
            requestQueue.cancelAll("REQUEST_FRAG_YENI_SERILER");

        ISYENIACTVE = false;
        active(false);
    }

    @Override
    public void onDestroy()
    {
        // Ends the progress animation in case a request was still running when the fragment was
        // destroyed.
        pd.progressiveStop();
        ISYENIACTVE = false;

        if (requestQueue != null)
            requestQueue.cancelAll("REQUEST_FRAG_YENI_SERILER");
        active(false);
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.menu_yeni_seriler, menu);
        refreshItem = menu.findItem(R.id.refresh);
        refreshItem.setIcon(drawableRefresh);
        MenuItem filtreItem = menu.findItem(R.id.filter);
        filtreItem.setIcon(drawableFiltre);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setIcon(drawableSearch);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // The four checkboxes mirror the stored flags, so the menu matches what filterMenu used. A
        // key that is missing reads as unchecked.
        boolean yab = sharedPrefSet.getBoolean("yabanci", false);
        boolean yer = sharedPrefSet.getBoolean("yerli", false);
        boolean anim = sharedPrefSet.getBoolean("anim", false);
        boolean kore = sharedPrefSet.getBoolean("kore", false);

        MenuItem yabMenu = menu.findItem(R.id.yeniYab);
        yabMenu.setChecked(yab);

        MenuItem yerMenu = menu.findItem(R.id.yeniYer);
        yerMenu.setChecked(yer);

        MenuItem animMenu = menu.findItem(R.id.yeniAnim);
        animMenu.setChecked(anim);

        MenuItem koreMenu = menu.findItem(R.id.yenikore);
        koreMenu.setChecked(kore);
        super.onCreateOptionsMenu(menu, inflater);

    }

    // searchView icin listener
    SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
    {

        @Override
        public boolean onQueryTextChange(String newText)
        {

            if (mAdapter != null)
                mAdapter.searchFilter(newText);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            if (mAdapter != null)
                mAdapter.searchFilter(query);

            return true;
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {

        switch (item.getItemId())
        {
            case R.id.refresh:
                SyncYeniSerilerAl();
                break;
            case R.id.action_search:
                // The query listener is attached when the search item is selected, not when the
                // menu is created.
                searchView.setOnQueryTextListener(textChangeListener);
                break;
            case R.id.yeniAnim:
                // Each category item follows the same pattern: flip the checked state, store the
                // new value under its key, then let mAdapter.filter() rebuild the rows. This
                // fragment's filterMenu is not called on these paths.
                if (item.isChecked())
                {
                    item.setChecked(false);
                    sharedPrefSet.putBoolean("anim", false);
                }
                else
                {
                    item.setChecked(true);
                    sharedPrefSet.putBoolean("anim", true);
                }
                mAdapter.filter();
                break;
            case R.id.yeniYab:
                if (item.isChecked())
                {
                    item.setChecked(false);
                    sharedPrefSet.putBoolean("yabanci", false);
                }
                else
                {
                    item.setChecked(true);
                    sharedPrefSet.putBoolean("yabanci", true);
                }
                mAdapter.filter();
                break;
            case R.id.yeniYer:
                if (item.isChecked())
                {
                    item.setChecked(false);
                    sharedPrefSet.putBoolean("yerli", false);
                }
                else
                {
                    item.setChecked(true);
                    sharedPrefSet.putBoolean("yerli", true);
                }
                mAdapter.filter();
                break;
            case R.id.yenikore:
                if (item.isChecked())
                {
                    item.setChecked(false);
                    sharedPrefSet.putBoolean("kore", false);
                }
                else
                {
                    item.setChecked(true);
                    sharedPrefSet.putBoolean("kore", true);
                }
                mAdapter.filter();
                break;
            // Unknown items go to the superclass; every handled item returns true below.
            default:
                return super.onOptionsItemSelected(item);


        }
        return true;
    }

    /**
     * Builds the URL from the preference stored under "83" plus the encoded email, where an empty
     * email gives "?email=". Items are collected into temporary lists and appended only after the
     * whole array parses. The progress bar is stopped on success and on error.
     */
    private void SyncYeniSerilerAl()
    {
        pd.progressiveStart();
        String email = sharedPrefSet.getString("email", "");
        String url = sharedPrefSet.getString("83", "");
        url = url + "?email=" + Uri.encode(email);

        final List<YeniSerilerItems> yabanciTemp = new ArrayList<>();
        final List<YeniSerilerItems> yerliTemp = new ArrayList<>();
        final List<YeniSerilerItems> animeTemp = new ArrayList<>();
        final List<YeniSerilerItems> koreTemp = new ArrayList<>();
        final List<YeniSerilerItems> favoriTemp = new ArrayList<>();

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>()
                {
                    @Override
                    public void onResponse(JSONObject response)
                    {
                        // Cleared before parsing. If parsing then fails, the category lists stay
                        // empty while filtreSerilerList and the adapter keep their previous
                        // contents.
                        yabanciSerilerList.clear();
                        yerliSerilerList.clear();
                        animeSerilerList.clear();
                        koreSerilerList.clear();
                        favoriList.clear();

                        pd.progressiveStop();

                        try
                        {
                            JSONArray jsonArray = response.getJSONArray("post");
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                YeniSerilerItems yeniSerilerItems = new YeniSerilerItems();
                                yeniSerilerItems.setId(obj.getString("ID"));
                                yeniSerilerItems.setDiziBolumIsim(obj.getString("post_title"));
                                yeniSerilerItems.setParentId(obj.getString("post_parent"));
                                yeniSerilerItems.setTarih(dateFormat.parse(obj.getString("post_date")));
                                yeniSerilerItems.setTerm_id(obj.getString("term_id"));
                                yeniSerilerItems.setResimLink(obj.getString("resim_link"));
                                yeniSerilerItems.setDiziIsmi(obj.getString("dizi_isim"));
                                yeniSerilerItems.setIzlenmeDurumu(obj.getString("izlenme_durumu"));
                                yeniSerilerItems.setFavori(obj.getString("fav"));
                                yeniSerilerItems.setDsi(obj.getString("dsi"));
                                yeniSerilerItems.setCommentCount(obj.getString("comment_count"));
                                yeniSerilerItems.setViews(obj.getString("views"));
                                String term_id = obj.getString("term_id");
                                String favori = obj.getString("fav");

                                // The checks are independent. An item with term_id "185" and fav
                                // "1" goes into both yerliTemp and favoriTemp, while an item with
                                // any other term_id and fav "0" is dropped.
                                if (TextUtils.equals(term_id, "2"))
                                    yabanciTemp.add(yeniSerilerItems);
                                if (TextUtils.equals(term_id, "185"))
                                    yerliTemp.add(yeniSerilerItems);
                                if (TextUtils.equals(term_id, "241"))
                                    animeTemp.add(yeniSerilerItems);
                                if (TextUtils.equals(term_id, "327"))
                                    koreTemp.add(yeniSerilerItems);
                                if (TextUtils.equals(favori, "1"))
                                    favoriTemp.add(yeniSerilerItems);
                            }
                            yabanciSerilerList.addAll(yabanciTemp);
                            yerliSerilerList.addAll(yerliTemp);
                            animeSerilerList.addAll(animeTemp);
                            koreSerilerList.addAll(koreTemp);
                            favoriList.addAll(favoriTemp);

                            // Runs only after every list has been refilled, so the shown list
                            // comes from a single response.
                            filterMenu();
                        }
                        catch (JSONException e)
                        {
                            handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
                            pd.progressiveStop();
                        }
                        catch (ParseException e)
                        {
                            handler.post(new ShowToast(getActivity().getString(R.string.date_problem), getActivity()));
                        }
                    }
                }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                handler.post(new ShowToast(getActivity().getString(R.string.connection_problem), getActivity()));
                pd.progressiveStop();
            }
        });
        // Applies the single-attempt policy and the tag that onStop and onDestroy cancel by.
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQUEST_FRAG_YENI_SERILER");
        // Add the request to the RequestQueue.
        requestQueue.add(jsObjRequest);
    }

    /**
     * Rebuilds the shown list from the stored flags. With "yabanci" and "kore" on, it holds those
     * two categories merged. With all four off, it holds favoriList instead. A term_id matches at
     * most one category, and favourites are used only when every flag is off, so no item is added
     * twice.
     */
    private void filterMenu()
    {
        filtreSerilerList.clear();

        boolean yab = sharedPrefSet.getBoolean("yabanci", false);
        boolean yer = sharedPrefSet.getBoolean("yerli", false);
        boolean anim = sharedPrefSet.getBoolean("anim", false);
        boolean kore = sharedPrefSet.getBoolean("kore", false);
        if (yab) filtreSerilerList.addAll(yabanciSerilerList);
        if (yer) filtreSerilerList.addAll(yerliSerilerList);
        if (anim) filtreSerilerList.addAll(animeSerilerList);
        if (kore) filtreSerilerList.addAll(koreSerilerList);
        else
        if (!kore && !anim && !yer && !yab) filtreSerilerList.addAll(favoriList);

        // Comparing obj2 to obj1 reverses the natural Date order, so the newest tarih comes first.
        Collections.sort(filtreSerilerList, new Comparator<YeniSerilerItems>()
        {
            @Override
            public int compare(YeniSerilerItems obj1, YeniSerilerItems obj2)
            {
                return (obj2.getTarih()).compareTo(obj1.getTarih());
            }
        });
        // The adapter receives the shown list along with every source list.
        mAdapter.setMovieList(filtreSerilerList, yabanciSerilerList, yerliSerilerList, animeSerilerList, koreSerilerList, favoriList);
    }

    /**
     * Maps term_id to the "code" parameter: "2" becomes yabanci, "185" yerli, "241" anime and
     * "327" kore. Any other term_id sends only "bolum-id". The request itself, with the URL read
     * from the preference stored under "55", is passed to Alternatifler together with the ad
     * object and the progress bar.
     */
    public void SyncAlternatifleriAl(final String bolumID, final String term_id, String isim)
    {
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("bolum-id", bolumID);
        String url = sharedPrefSet.getString("55", "");

        if (TextUtils.equals(term_id, "2"))
            params.put("code", "yabanci");
        else
        if (TextUtils.equals(term_id, "185"))
            params.put("code", "yerli");
        else
        if (TextUtils.equals(term_id, "241"))
            params.put("code", "anime");
        else
        if (TextUtils.equals(term_id, "327"))
            params.put("code", "kore");

        Alternatifler alternatifler = Alternatifler.getInstance();
        alternatifler.addParams(startAppAd, getActivity(), bolumID, isim, url, params, pd);
    }

    @Override
    public void itemClicked(View v, int position)
    {
        // The clicked position and term_id are stored before the switch, so they change even for a
        // view id that none of the cases handle.
        int itemId = v.getId();
        bolum_tik_position = position;
        boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        String bolumIsim = filtreSerilerList.get(position).getDiziBolumIsim();
        String bolumId = filtreSerilerList.get(position).getId();
        String termId = filtreSerilerList.get(position).getTerm_id();
        filtreSerilerList.get(position).getDiziIsmi();
        String email = sharedPrefSet.getString("email", "");

        sharedPrefSet.putString("term_id", termId);

        switch (itemId)
        {
            case R.id.yorumYap:
                Intent intent = new Intent(getActivity(), ActivityYorumlar.class);
                Bundle bundle = new Bundle();
                if(isGiris)
                {
                    bundle.putString("bolum-id", bolumId);
                    bundle.putString("bolum-ismi", bolumIsim);
                    bundle.putInt("position", position);
                    intent.putExtras(bundle);
                    // Request code 2 marks this comment screen's result. The bundle carries the
                    // position that yorumYenile later uses.
                    startActivityForResult(intent, 2);
                }
                else
                    Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
                break;
            // A tap on the whole row and a tap on the izle button do the same thing.
            case R.id.yeniSerilerItemContainer:
            case R.id.izle:
                SyncAlternatifleriAl(bolumId, termId, bolumIsim);
                break;
            case R.id.imageButtonDahaSonraIzle:
               if(isGiris)
               {
                   // The local dsi flag is set to "1" and the confirmation toast shown right after
                   // the call, without waiting for any server reply.
                   new HTMLoku(getActivity(), getActivity()).dahaSonraIzleIslem(bolumId, email, "1", bolumIsim, "1");
                   Toast.makeText(getActivity(), getString(R.string.sonra_izle_eklendi), Toast.LENGTH_SHORT).show();
                   filtreSerilerList.get(position).setDsi("1");
                   mAdapter.notifyDataSetChanged();
               }
               else
                   Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Passes this fragment's visibility on to Alternatifler.
     */
    @Override
    public void active(boolean isActive)
    {
        Alternatifler.setSonBolumlerActive(isActive);
    }
}
