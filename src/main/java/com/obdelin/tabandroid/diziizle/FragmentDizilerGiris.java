/*
 * A screen of four category tiles: it fetches one JSON object with Volley from a URL kept in
 * shared preferences, turns its "posts" array into DizilerGirisItems, and appends them to
 * diziList. A Runnable posted on the main-looper handler then fills each tile's title, count,
 * background colour and image from list positions 0 to 3. diziList is shared by the response
 * callback, that runnable, onSaveInstanceState (key "DL") and onClick, which stores the chosen
 * tile's term_id and names in shared preferences before starting ActivityInner. onStop and
 * onDestroy cancel the tagged request, and onStart sends it again if it was cancelled before any
 * data arrived.
 */
package com.obdelin.tabandroid.diziizle;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.items.DizilerGirisItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each of the four tiles has its own image, title, count, coloured layout and clickable container;
 * the suffixes Yab, Yer, Anim and Kore pair them with list positions 0, 1, 2 and 3 in that order.
 */
public class FragmentDizilerGiris extends Fragment implements View.OnClickListener {
    private ImageView imageViewYab, imageViewYer, imageViewAnim, imageViewKore;
    private TextView textViewYab, textViewYer, textViewKore, textViewAnim;
    private TextView textViewYabSayi, textViewYerSayi, textViewAnimSayi, textViewKoreSayi;
    private LinearLayout linearLayoutYab, linearLayoutYer, linearLayoutAnim, linearLayoutKore;
    private LinearLayout linearLayoutYabCont, linearLayoutYerCont, linearLayoutAnimCont, linearLayoutKoreCont;

    //socket yaz.
    private int socketTimeout = 15000;
    /**
     * Zero retries means one attempt: a request with no answer within 15000 ms goes straight to
     * the error listener and shows the connection toast.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

    /**
     * Position matters here: the runnable and onClick read indices 0 to 3 directly, so once the
     * list is non-empty it is expected to hold at least four items.
     */
    private List<DizilerGirisItems> diziList = new ArrayList<>();
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private RequestQueue requestQueue;
    private JsonObjectRequest jsObjRequest;

    /**
     * Created in onViewCreated with no looper argument, so it binds to the calling thread's
     * looper; it only posts the connection-problem toasts.
     */
    private Handler handler;
    private SharedPrefSet sharedPrefSet;
    private String[] diziler;

    /**
     * Bound to the main looper when the fragment object is built, so the delayed view refresh
     * always runs on the UI thread.
     */
    Handler handlerResponse = new Handler(Looper.getMainLooper());
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestQueue and imageLoader must be set here, before getList, onStop or onDestroy use
        // them.
        volleySingleton = VolleySingleton.getInstance();//volley singleton
        requestQueue = volleySingleton.getRequestQueue();
        imageLoader = volleySingleton.getImageLoader();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_diziler_giris, container, false);
        imageViewYab = (ImageView) view.findViewById(R.id.imageViewYab);//1
        imageViewYer = (ImageView) view.findViewById(R.id.imageViewYer);
        imageViewAnim = (ImageView) view.findViewById(R.id.imageViewAnim);
        imageViewKore = (ImageView) view.findViewById(R.id.imageViewKore);
        textViewYab = (TextView) view.findViewById(R.id.textViewYab);
        textViewYer = (TextView) view.findViewById(R.id.textViewYer);
        textViewAnim = (TextView) view.findViewById(R.id.textViewAnim);
        textViewKore = (TextView) view.findViewById(R.id.textViewKore);
        textViewYabSayi = (TextView) view.findViewById(R.id.textViewYabSayi);
        textViewYerSayi = (TextView) view.findViewById(R.id.textViewYerSayi);
        textViewAnimSayi = (TextView) view.findViewById(R.id.textViewAnimSayi);
        textViewKoreSayi = (TextView) view.findViewById(R.id.textViewKoreSayi);
        linearLayoutYab = (LinearLayout) view.findViewById(R.id.linearLayoutYab);//2
        linearLayoutYer = (LinearLayout) view.findViewById(R.id.linearLayoutYer);
        linearLayoutAnim = (LinearLayout) view.findViewById(R.id.linearLayoutAnim);
        linearLayoutKore = (LinearLayout) view.findViewById(R.id.linearLayoutKore);
        linearLayoutYabCont = (LinearLayout) view.findViewById(R.id.linearLayoutYabContainer);
        linearLayoutYerCont = (LinearLayout) view.findViewById(R.id.linearLayoutYerContainer);
        linearLayoutAnimCont = (LinearLayout) view.findViewById(R.id.linearLayoutAnimContainer);
        linearLayoutKoreCont = (LinearLayout) view.findViewById(R.id.linearLayoutKoreContainer);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        handler = new Handler();
        sharedPrefSet = new SharedPrefSet(getActivity());
        // Titles come from this resource array, not from the server; getList indexes it by each
        // post's position.
        diziler = getResources().getStringArray(R.array.diziler);

        // The first creation hits the network, and so does a recreation whose saved list is empty.
        // Otherwise the list comes back from the bundle, and the runnable refills the new views
        // after 1000 ms.
        if (savedInstanceState == null || savedInstanceState.getParcelableArrayList("DL").isEmpty()){//bu ilk olusturma islemi
            getList();//volley ile veri al, baslangicta bir kez olacak.
        }else {
            // The restored list replaces the field, but the new views are still blank until the
            // runnable fills them one second later.
            diziList = savedInstanceState.getParcelableArrayList("DL");
            handlerResponse.postDelayed(runnable,1000);
        }

        // Only these four containers use this fragment as listener, and onClick tells them apart
        // by their view IDs.
        linearLayoutYabCont.setOnClickListener(this);
        linearLayoutYerCont.setOnClickListener(this);
        linearLayoutAnimCont.setOnClickListener(this);
        linearLayoutKoreCont.setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The cast holds because diziList is only ever assigned an ArrayList, either from the
        // field initialiser or from the bundle.
        outState.putParcelableArrayList("DL",(ArrayList)diziList);
    }

    private void getList() {
        // The endpoint is read from shared preferences under key "72", so it has to be stored
        // there before this fragment loads.
        String url = sharedPrefSet.getString("72", "");
        // Items are first gathered in this local list, so a JSONException partway through the
        // array leaves diziList untouched.
        final List<DizilerGirisItems> list = new ArrayList<>();

        // With a null request body, Volley's JsonObjectRequest sends a GET.
        jsObjRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Each post needs the string fields resim_link, sayi, renk and
                            // term_id; a missing key throws JSONException and is handled by the
                            // catch block below.
                            JSONArray jsonArray = response.getJSONArray("posts");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                DizilerGirisItems dizilerGirisItems = new DizilerGirisItems();
                                dizilerGirisItems.setResimLink(obj.getString("resim_link"));
                                // Server order and resource order must match; for example the post
                                // at index 2 gets diziler[2] as its title, and posts beyond the
                                // array's length have no title entry.
                                dizilerGirisItems.setTitle(diziler[i]);//ayni sirada sonradan da eklemek gerekir
                                dizilerGirisItems.setSayi(obj.getString("sayi"));
                                dizilerGirisItems.setRenk(obj.getString("renk"));
                                dizilerGirisItems.setTermId(obj.getString("term_id"));
                                list.add(dizilerGirisItems);
                            }
                            // addAll appends, so the list is expected to be empty here; onStart
                            // refetches only when it is.
                            diziList.addAll(list);
                            if (diziList.size()>0){
                                // The refresh is posted with a 500 ms delay and runs only if at
                                // least one post was parsed; an empty "posts" array leaves the
                                // tiles blank and shows no toast.
                                handlerResponse.postDelayed(runnable,500);
                            }
                        } catch (JSONException e) {
                            // A malformed response shows the same message as a network failure.
                            handler.post(new ShowToast((getActivity().getString(R.string.connection_problem)), getActivity()));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.post(new ShowToast((getActivity().getString(R.string.connection_problem)), getActivity()));
                    }
                });

        jsObjRequest.setRetryPolicy(policy);
        // The tag ties this request to the cancelAll calls in onStop and onDestroy.
        jsObjRequest.setTag("REQUEST_FRAG_DIZILER_GIRIS");
        requestQueue.add(jsObjRequest);
    }

    //==============RUNNABLE===================
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Delayed posts are never removed, so isAdded keeps a refresh that fires after the
            // fragment is detached from touching views.
            if (diziList.size() > 0 && isAdded()) {
                textViewYab.setText(diziList.get(0).getTitle());
                textViewYer.setText(diziList.get(1).getTitle());
                textViewAnim.setText(diziList.get(2).getTitle());
                textViewKore.setText(diziList.get(3).getTitle());

                // A null or empty count hides the badge with GONE instead of showing a blank one;
                // nothing here makes it visible again.
                if (!TextUtils.isEmpty(diziList.get(0).getSayi())) {
                    textViewYabSayi.setText(diziList.get(0).getSayi());
                } else {
                    textViewYabSayi.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(diziList.get(1).getSayi())) {
                    textViewYerSayi.setText(diziList.get(1).getSayi());
                } else {
                    textViewYerSayi.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(diziList.get(2).getSayi())) {
                    textViewAnimSayi.setText(diziList.get(2).getSayi());
                } else {
                    textViewAnimSayi.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(diziList.get(3).getSayi())) {
                    textViewKoreSayi.setText(diziList.get(3).getSayi());
                } else {
                    textViewKoreSayi.setVisibility(View.GONE);
                }
                // Color.parseColor accepts strings such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for anything else, so the server's renk values must use
                // that form.
                linearLayoutYab.setBackgroundColor(Color.parseColor(diziList.get(0).getRenk()));
                linearLayoutYer.setBackgroundColor(Color.parseColor(diziList.get(1).getRenk()));
                linearLayoutAnim.setBackgroundColor(Color.parseColor(diziList.get(2).getRenk()));
                linearLayoutKore.setBackgroundColor(Color.parseColor(diziList.get(3).getRenk()));

                // Volley's ImageLoader can call onResponse at once with isImmediate true and a
                // null bitmap when the image is not cached, then again with the loaded bitmap. A
                // failed load is ignored, so the view keeps whatever it showed before.
                imageLoader.get(diziList.get(0).getResimLink(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imageViewYab.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });

                imageLoader.get(diziList.get(1).getResimLink(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imageViewYer.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });

                imageLoader.get(diziList.get(2).getResimLink(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imageViewAnim.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });

                imageLoader.get(diziList.get(3).getResimLink(), new ImageLoader.ImageListener() {
                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        imageViewKore.setImageBitmap(response.getBitmap());
                    }

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                });
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // A request that onStop cancelled before its answer is sent again.
        if (jsObjRequest != null && jsObjRequest.isCanceled() && diziList.isEmpty()) {
            getList();
        }
    }

    @Override
    public void onStop() {
        // A request cancelled here never calls its listeners, so no toast or refresh can fire
        // while the fragment is stopped; onStart relies on isCanceled to send it again.
        if (requestQueue != null) {
            requestQueue.cancelAll("REQUEST_FRAG_DIZILER_GIRIS");
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // This cancels again in case a request was queued after onStop, such as one sent by
        // onStart.
        if (requestQueue != null) {
            requestQueue.cancelAll("REQUEST_FRAG_DIZILER_GIRIS");
        }

        super.onDestroy();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The intent is built for every click, but it is used only when data has loaded.
        Intent intInner = new Intent(getActivity(), ActivityInner.class);

        // Clicks before the list loads do nothing. The chosen tile's term_id and display name go
        // to ActivityInner through shared preferences under "term_id", "GELEN_ISIM" and
        // "BACK_STACK", not as intent extras.
        if (diziList.size() > 0) {
            switch (id) {
                case R.id.linearLayoutYabContainer:
                    sharedPrefSet.putString("term_id", diziList.get(0).getTermId());
                    sharedPrefSet.putString("GELEN_ISIM", getString(R.string.yabanci_diziler));
                    sharedPrefSet.putString("BACK_STACK", getString(R.string.yabanci_diziler));
                    break;
                case R.id.linearLayoutYerContainer:
                    sharedPrefSet.putString("term_id", diziList.get(1).getTermId());
                    sharedPrefSet.putString("GELEN_ISIM", getString(R.string.yerli_diziler));
                    sharedPrefSet.putString("BACK_STACK", getString(R.string.yerli_diziler));
                    break;
                case R.id.linearLayoutAnimContainer:
                    sharedPrefSet.putString("term_id", diziList.get(2).getTermId());
                    sharedPrefSet.putString("GELEN_ISIM", getString(R.string.anime_diziler));
                    sharedPrefSet.putString("BACK_STACK", getString(R.string.anime_diziler));
                    break;
                case R.id.linearLayoutKoreContainer:
                    sharedPrefSet.putString("term_id", diziList.get(3).getTermId());
                    sharedPrefSet.putString("GELEN_ISIM", getString(R.string.kore_dizileri));
                    sharedPrefSet.putString("BACK_STACK", getString(R.string.kore_dizileri));
                    break;
            }
            // This runs after any of the four cases; the switch has no default branch because only
            // the four containers call this listener.
            startActivity(intInner);
        }
    }
}
