/*
 * Builds the side menu of a drawer: a header with the stored user's email, name, photo and a
 * background image, whose address, transparency and text colour come from shared preferences,
 * above a six-row list whose row positions drive itemClicked. The host must call setUp after the
 * views exist. setUp wires the drawer toggle, fades the toolbar as the drawer slides, and opens
 * the drawer on its own for a user who has never opened it. The categories row fetches a JSON list
 * with Volley, fills a TurAdapter and shows it in a dialog, and every request carries one tag so
 * onStop and onDestroy can cancel them.
 */
package com.obdelin.tabandroid.diziizle;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.common.SignInButton;
import com.obdelin.tabandroid.diziizle.adapters.DrawerAdapter;
import com.obdelin.tabandroid.diziizle.adapters.TurAdapter;
import com.obdelin.tabandroid.diziizle.bildirimler.ProgressBarUtil;
import com.obdelin.tabandroid.diziizle.bildirimler.ShowToast;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.Information;
import com.obdelin.tabandroid.diziizle.items.TurItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import io.doorbell.android.Doorbell;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as the DrawerAdapter's click listener, so a row tap arrives in itemClicked with that
 * row's position.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class FragmentNavigationDrawerSade extends Fragment implements ClickListener {

    /**
     * Preference key under which the "drawer already opened once" flag persists between launches;
     * it is read in onCreate and written the first time the drawer opens.
     */
    private static final String KEY_USER_LEARNED_DRAWER = "user_learned_drawer";
    private RecyclerView recyclerView;
    private View containerView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerAdapter drawerAdapter;
    /**
     * False until the user has opened the drawer once; while false, setUp opens the drawer by
     * itself.
     */
    private boolean mUserLearnedDrawer;
    /**
     * Set when the fragment is recreated from saved state, which stops setUp from opening the
     * drawer again on recreation.
     */
    private boolean mFromSavedInstanceState;
    private static String email = "";

    private List<Fragment> fragments;
    private FragmentManager fragmentManager;
    private static boolean isLogin;

    private SmoothProgressBar pd;

    int SDK_INT = Build.VERSION.SDK_INT;
    /**
     * Static, like the drawable fields below, because the static getData reads them; each instance
     * overwrites them in onCreate and onCreateView, so getData only works after both have run.
     */
    private static Resources resources;
    private TextView textViewEmail;
    private TextView textViewUserName;
    private SharedPrefSet sharedPrefSet;
    private SignInButton signInBtn;
    private Bitmap bmp;
    private ImageView profileImage;
    private RelativeLayout loginContainer;

    private VolleySingleton volleySingleton;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private int socketTimeout = 15000;// 15 seconds
    /**
     * One attempt per request: zero retries with the 15-second timeout above.
     */
    RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    /**
     * Handler on the main looper, used to post error toasts from request callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds the most recent categories dialog so code outside this fragment can reach it; replaced
     * on every showTurAlertDialog call.
     */
    public static AlertDialog alertDialog;
    private ImageView backgroundImage;
    private static Drawable drawableMenu;
    private static Drawable drawableFav;
    private static Drawable drawableCalendar;
    private static Drawable drawableImdb;
    private static Drawable drawableAyarlar;
    private static Drawable drawableGeriBildirim;

    public FragmentNavigationDrawerSade() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPrefSet = new SharedPrefSet(getActivity());
        resources = getResources();

        volleySingleton = VolleySingleton.getInstance();
        requestQueue = volleySingleton.getRequestQueue();
        imageLoader = volleySingleton.getImageLoader();

        // Read here so the value is ready before setUp decides whether to open the drawer.
        mUserLearnedDrawer = sharedPrefSet.getBoolean(KEY_USER_LEARNED_DRAWER, false);
        if (savedInstanceState != null) {
            mFromSavedInstanceState = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_navigation_drawer_sade, container, false);

        // All six icons must be inflated before getData below, which copies them out of these
        // static fields into the rows.
        drawableFav = MrVector.inflate(getResources(), R.drawable.star_full_black);
        drawableMenu = MrVector.inflate(getResources(), R.drawable.icon_kategoriler);
        drawableCalendar = MrVector.inflate(getResources(), R.drawable.icon_calendar);
        drawableImdb = MrVector.inflate(getResources(), R.drawable.icon_imdb);
        drawableGeriBildirim = MrVector.inflate(getResources(), R.drawable.icon_geri_bildirim);
        drawableAyarlar = MrVector.inflate(getResources(), R.drawable.icon_settings);

        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        // The row order from getData fixes the positions that itemClicked's switch handles.
        drawerAdapter = new DrawerAdapter(getActivity(), getData());
        drawerAdapter.setClickListener(this);
        recyclerView.setAdapter(drawerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        textViewEmail = (TextView) layout.findViewById(R.id.textViewEmail);
        textViewUserName = (TextView) layout.findViewById(R.id.textViewUserName);

        backgroundImage = (ImageView) layout.findViewById(R.id.imageViewLoginBackground);

        profileImage = (ImageView) layout.findViewById(R.id.imageViewProfile);

        signInBtn = (SignInButton) layout.findViewById(R.id.sign_in_button);

        loginContainer = (RelativeLayout) layout.findViewById(R.id.relativeLayoutLoginContainer);

        pd = (SmoothProgressBar) layout.findViewById(R.id.progressBar);

        return layout;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lifts StrictMode restrictions on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        ProgressBarUtil.smoothProgressBarCallBack(pd);

        fragmentManager = getActivity().getSupportFragmentManager();

        // With a stored link the header background loads asynchronously; with none, the bundled
        // placeholder is shown.
        String sideBarContainerLink = sharedPrefSet.getString("27", "");

        if (!TextUtils.isEmpty(sideBarContainerLink)) {
            imageLoader.get(sideBarContainerLink,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            // Volley may call this first with isImmediate true and a null bitmap
                            // while the load runs, then again with the loaded bitmap.
                            backgroundImage.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            backgroundImage.setImageResource(R.drawable.yok_300x450);
                        }
                    });

            backgroundImage.setVisibility(View.VISIBLE);
        } else {
            backgroundImage.setImageResource(R.drawable.yok_300x450);
        }

        // The stored opacity is a string and must parse as a float or Float.valueOf throws; with
        // nothing stored it is 0.80.
        String alpha = sharedPrefSet.getString("30", "0.80");

        // From Jelly Bean on the alpha is set directly; on older releases an AlphaAnimation whose
        // start and end are equal, held by setFillAfter, draws the view at that fixed opacity.
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            backgroundImage.setAlpha(Float.valueOf(alpha));
        } else {
            AlphaAnimation alphaAnimation = new AlphaAnimation(Float.valueOf(alpha), Float.valueOf(alpha));
            alphaAnimation.setFillAfter(true);
            backgroundImage.startAnimation(alphaAnimation);
        }

        // Colour for both header labels; Color.parseColor throws on a string it cannot read, while
        // the default "#ffffff" gives white.
        String color = sharedPrefSet.getString("29", "#ffffff");

        textViewEmail.setTextColor(Color.parseColor(color));
        textViewUserName.setTextColor(Color.parseColor(color));

        String email = sharedPrefSet.getString("email", null);
        String name = sharedPrefSet.getString("USER_NAME", null);
        String userResimLink = sharedPrefSet.getString("USER_RESIM_LINK", null);


        // A missing or empty email or name hides its label instead of showing blank text.
        if (!TextUtils.isEmpty(email)) {
            textViewEmail.setText(email);
        } else {
            textViewEmail.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(name)) {
            textViewUserName.setText(name);
        } else {
            textViewUserName.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(userResimLink)) {
            // Loaded off the UI thread like the header image above. Until it comes, or when the
            // load fails, the layout's default image stays.
            imageLoader.get(userResimLink,
                    new ImageLoader.ImageListener() {
                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            if (response.getBitmap() != null)
                                profileImage.setImageBitmap(response.getBitmap());
                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    });
        } else {
            profileImage.setVisibility(View.GONE);
        }

    }


    /**
     * Pairs icons[i] with titles[i]; the loop stops at the shorter array. Position 0 opens
     * ActivityFavoriDahaSonraIzle, 1 FragmentImdb, 2 the categories dialog, 3 ActivityDiziTakvimi,
     * 4 the feedback dialog and 5 AyarlarBildirim, matching itemClicked, so reordering either
     * array without the switch sends taps to the wrong action.
     */
    public static List<Information> getData() {
        List<Information> data = new ArrayList<>();
        Drawable[] icons = new Drawable[]{drawableFav, drawableImdb, drawableMenu, drawableCalendar, drawableGeriBildirim, drawableAyarlar};

        String[] titles = {
                resources.getString(R.string.fav_and_dsi),
                resources.getString(R.string.imdb),
                resources.getString(R.string.kategoriler),
                resources.getString(R.string.dizi_takvimi),
                resources.getString(R.string.geri_bildirim),
                resources.getString(R.string.action_settings)
        };

        for (int i = 0; i < titles.length && i < icons.length; i++) {
            Information current = new Information();
            current.icon = icons[i];
            current.title = titles[i];
            data.add(current);
        }

        return data;
    }

    @SuppressLint("NewApi")
    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Only the first opening writes the flag; later openings skip the preference
                // write.
                if (!mUserLearnedDrawer) {
                    mUserLearnedDrawer = true;
                    sharedPrefSet.putBoolean(KEY_USER_LEARNED_DRAWER, mUserLearnedDrawer);
                }

                // Redraws the options menu so it can follow the open or closed state; the support
                // call covers releases before Honeycomb.
                if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    getActivity().invalidateOptionsMenu();
                else
                    getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    getActivity().invalidateOptionsMenu();
                else
                    getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // Fades the toolbar as the drawer opens, with alpha 1 - slideOffset, so an
                    // offset of 0.3 gives 0.7. At 0.6 and beyond no update is made, so the toolbar
                    // stays a little above 0.4 until the drawer slides back and it returns to 1 at
                    // offset 0; older releases use a fixed AlphaAnimation instead.
                    if (slideOffset < 0.6) {
                        toolbar.setAlpha(1 - slideOffset);
                    }
                } else {
                    if (slideOffset < 0.6) {
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1 - slideOffset, 1 - slideOffset);
                        alphaAnimation.setFillAfter(true);
                        toolbar.startAnimation(alphaAnimation);
                    }
                }

            }
        };

        // The drawer opens on its own only for a user who has never opened it, and only on a fresh
        // start, not after recreation.
        if (!mUserLearnedDrawer && !mFromSavedInstanceState) {
            mDrawerLayout.openDrawer(containerView);
        }

        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // syncState is posted so it runs after the DrawerLayout has laid out and restored its open
        // or closed state, which keeps the toggle icon in step with it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });

    }

    @Override
    public void itemClicked(View view, int position) {
        // The current name is read before the switch changes it; cases 1 and 2 save it under
        // BACK_STACK.
        String gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");

        switch (position) {
            case 0:
                // The list opens only when the stored LOGIN flag is true; otherwise a toast asks
                // the user to sign in.
                boolean isGiris = sharedPrefSet.getBoolean("LOGIN", false);
                if (isGiris) {
                    Intent intent = new Intent(getActivity(), ActivityFavoriDahaSonraIzle.class);
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
                }
                break;
            case 1:
                sharedPrefSet.putString("BACK_STACK", gelenIsim);
                sharedPrefSet.putString("GELEN_ISIM", getString(R.string.imdb));
                FragmentImdb fragmentImdb = new FragmentImdb();
                // Adds the fragment on top of contentFrameInner instead of replacing it, and names
                // the back stack entry, so Back removes it and shows what lay beneath.
                fragmentManager.beginTransaction()
                        .add(R.id.contentFrameInner, fragmentImdb, getString(R.string.imdb))
                        .addToBackStack(getString(R.string.imdb))
                        .commit();
                break;
            case 2:
                sharedPrefSet.putString("BACK_STACK", gelenIsim);
                showCategories();
                // The drawer closes while the categories request is still running; its result
                // appears later as a dialog.
                mDrawerLayout.closeDrawer(containerView);
                break;
            case 3:
                Intent intent = new Intent(getActivity(), ActivityDiziTakvimi.class);
                startActivity(intent);
                break;
            case 4:
                // The app id resource must hold only digits, or Integer.parseInt throws
                // NumberFormatException.
                int appId = Integer.parseInt(getString(R.string.Feedback_app_id));
                String apiKey = getString(R.string.Feedback_api_key);
                Doorbell doorbellDialog = new Doorbell(getActivity(), appId, apiKey);
                doorbellDialog.setEmailHint(getString(R.string.Feedback_message_email));
                // Attaches the stored user name to the feedback, or a fixed placeholder string
                // when none is stored.
                doorbellDialog.addProperty("username", sharedPrefSet.getString("USER_NAME", getString(R.string.Feedback_message_no_user_name)));
                doorbellDialog.setTitle(R.string.geri_bildirim);
                doorbellDialog.setMessageHint(R.string.Feedback_message_hint);
                doorbellDialog.setPositiveButtonText(getString(R.string.Feedback_send));
                doorbellDialog.setNegativeButtonText(android.R.string.cancel);
                doorbellDialog.setPoweredByVisibility(View.GONE);
                doorbellDialog.show();
                break;

            case 5:
                Intent intent2 = new Intent(getActivity(), AyarlarBildirim.class);
                startActivity(intent2);
                break;

        }

    }

    private void expandTopToBottom(final View v) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        ValueAnimator mAnimator = slideAnimator(0, v.getMeasuredHeight(), v);
        mAnimator.start();
    }

    private void expandBottomToTop(final View v) {
        v.setVisibility(View.VISIBLE);
        final int widthSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        final int heightSpec = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, heightSpec);

        ValueAnimator mAnimator = slideAnimator(0, -v.getMeasuredHeight(), v);
        mAnimator.start();
    }

    private void collapse(final View v) {
        final int finalHeight = v.getHeight();
        ValueAnimator mAnimator = slideAnimator(finalHeight, 0, v);
        mAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                v.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimator.start();
    }

    private ValueAnimator slideAnimator(int start, int end, final View v) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                layoutParams.height = value;
                v.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    /**
     * Chooses the category URL from the stored term_id, with each of the three accepted ids tied
     * to its own preference key; for example, term_id "1" reads the URL stored under "17". Any
     * other id, or none, shows a toast and sends no request.
     */
    private void showCategories() {

        String termId = sharedPrefSet.getString("term_id", "");
        if (!TextUtils.isEmpty(termId) && TextUtils.equals(termId, "239")) {
            String url = sharedPrefSet.getString("73", "");
            response(url);

        } else if (!TextUtils.isEmpty(termId) && TextUtils.equals(termId, "1")) {
            String url = sharedPrefSet.getString("17", "");
            response(url);

        } else if (!TextUtils.isEmpty(termId) && TextUtils.equals(termId, "338")) {
            String url = sharedPrefSet.getString("66", "");
            response(url);

        } else {
            Toast.makeText(getActivity(), getString(R.string.kategori_yok), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onStop() {
        if (requestQueue != null) {
            // Cancels pending requests that carry the tag set in response, so their listeners do
            // not run on a stopped fragment; Volley does not deliver results for cancelled
            // requests.
            requestQueue.cancelAll("REQUEST_FRAG_NAV_DRAW_SADE");
        }
        super.onStop();
    }


    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.cancelAll("REQUEST_FRAG_NAV_DRAW_SADE");
        }
        super.onDestroy();
    }

    /**
     * Fetches the categories at url and shows them in a dialog. The progress bar starts here, and
     * the success, bad-JSON and network-error paths each stop it.
     */
    private void response(String url) {
        final List<TurItems> turList = new ArrayList<>();
        final TurAdapter adapter = new TurAdapter(getActivity(), fragmentManager);
        pd.progressiveStart();
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pd.progressiveStop();
                        try {
                            // Expects a "cat" array of objects with string fields cat_id,
                            // cat_count and cat_name. A missing field aborts the whole list and
                            // shows the connection toast instead of a partial dialog.
                            JSONArray jsonArray = response.getJSONArray("cat");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj = jsonArray.getJSONObject(i);

                                TurItems turItems = new TurItems();
                                turItems.setTurID(obj.getString("cat_id"));
                                turItems.setTurSayi(obj.getString("cat_count"));
                                turItems.setTurIsim(obj.getString("cat_name"));
                                turList.add(turItems);
                            }

                            // An empty array still opens the dialog, with no rows.
                            adapter.setMovieList(turList);

                            showTurAlertDialog(adapter);

                        } catch (JSONException e) {
                            handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                            pd.progressiveStop();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        handler.post(new ShowToast(getString(R.string.connection_problem), getActivity()));
                        pd.progressiveStop();
                    }
                });
        // This tag must match the one cancelled in onStop and onDestroy.
        jsObjRequest.setRetryPolicy(policy);
        jsObjRequest.setTag("REQUEST_FRAG_NAV_DRAW_SADE");
        requestQueue.add(jsObjRequest);
    }

    /**
     * Shows the categories in a cancelable list dialog and stores it in the static field; tapping
     * a row dismisses the dialog and does nothing else here.
     */
    private void showTurAlertDialog(final TurAdapter adapter) {

        alertDialog = new AlertDialog.Builder(getActivity())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setTitle(getResources().getString(R.string.kategoriler))
                .setCancelable(true)
                .show();

    }


}
