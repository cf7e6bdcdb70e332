/*
 * Feeds a RecyclerView with episode rows drawn from filtreSerilerList, picking each row's icons
 * from the item's view count, comment count and watch flags. setMovieList supplies the shown list,
 * along with four category lists and a favourites list. filter() then rebuilds the shown list and
 * the search source searchArray from category switches kept in shared preferences, sorted newest
 * first. searchFilter() narrows the shown list by episode name, reading only from searchArray, so
 * it relies on setMovieList or filter() having filled that list. Row, play, comment and
 * watch-later taps all go to the single ClickListener with the row position.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.YeniSerilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SonCikanlarAdapter extends RecyclerView.Adapter<SonCikanlarAdapter.ViewHolderYeniSeriler> {

    private Context mContext;
    private LayoutInflater layoutInflater;
    private List<YeniSerilerItems> favoriList = new ArrayList<>();
    private List<YeniSerilerItems> yabanciSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> yerliSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> animeSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> koreSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> filtreSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> searchArray = new ArrayList<>();
    private ClickListener clickListener;
    private VolleySingleton mRequest;
    private ImageLoader mImageLoader;
    private SharedPrefSet sharedPrefSet;
    /**
     * Static, so each adapter built overwrites it for every instance. It is read once in the
     * constructor, so a later login or logout only shows once a new adapter is made.
     */
    private static boolean isGiris = false;
    private Drawable yorumYok;
    private Drawable yorumVar;
    private Drawable dahaSonraIzleBos;
    private Drawable dahaSonraIzleDolu;
    private Drawable oynatBos;
    private Drawable oynatDolu;
    private Drawable izlenmeBos;
    private Drawable izlenmeDolu;

    public SonCikanlarAdapter(Context context) {
        mContext = context;
        layoutInflater = LayoutInflater.from(mContext);
        mRequest = VolleySingleton.getInstance();
        mImageLoader = mRequest.getImageLoader();
        sharedPrefSet = new SharedPrefSet(mContext);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);

        // Each icon is inflated once here, and the same Drawable objects are reused by every bound
        // row.
        yorumYok = MrVector.inflate(context.getResources(), R.drawable.icon_yorum_yok);
        yorumVar = MrVector.inflate(context.getResources(), R.drawable.icon_yorum_var);
        dahaSonraIzleBos = MrVector.inflate(context.getResources(), R.drawable.icon_daha_sonra_izle_bos);
        dahaSonraIzleDolu = MrVector.inflate(context.getResources(), R.drawable.icon_daha_sonra_izle_dolu);
        oynatBos = MrVector.inflate(context.getResources(), R.drawable.icon_oynat_bos);
        oynatDolu = MrVector.inflate(context.getResources(), R.drawable.icon_oynat_dolu);
        izlenmeBos = MrVector.inflate(context.getResources(), R.drawable.icon_izlenme_bos);
        izlenmeDolu = MrVector.inflate(context.getResources(), R.drawable.icon_izlenme_dolu);
    }

    @Override
    public ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType) {
        View  view = layoutInflater.inflate(R.layout.fragment_son_bolumler_items, parent, false);
        return new ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position) {

        final YeniSerilerItems itemCurrent = filtreSerilerList.get(position);
        final String bolumIsim = itemCurrent.getDiziBolumIsim();
        final String commentCount = itemCurrent.getCommentCount();
        final String izlenmeSayisi = itemCurrent.getViews();
        final Date tarih = itemCurrent.getTarih();
        final String resimLink = itemCurrent.getResimLink();
        final String izlenmeDurumu = itemCurrent.getIzlenmeDurumu();
        final String dahaSonraIzle = itemCurrent.getDsi();

        holder.isimTV.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);

        if (!TextUtils.isEmpty(bolumIsim)) {
            holder.isimTV.setText(bolumIsim);
        } else {
            holder.isimTV.setText("N/A");
        }
        if (!TextUtils.isEmpty(izlenmeSayisi)) {
            holder.izlenmeSayisiTV.setText(izlenmeSayisi);
        } else {
            holder.izlenmeSayisiTV.setText("0");
        }

        // A non-empty count must be decimal integer text, since parseInt throws otherwise. For
        // example, "12" gives the filled views icon, while "0" or an empty value gives the empty
        // icon.
        if (!TextUtils.isEmpty(izlenmeSayisi)){
            int iSay = Integer.parseInt(izlenmeSayisi);
            if(iSay > 0){
                holder.izlenmeIV.setImageDrawable(izlenmeDolu);
            }else{
                holder.izlenmeIV.setImageDrawable(izlenmeBos);
            }
        }else{
            holder.izlenmeIV.setImageDrawable(izlenmeBos);
        }

        // Without a login, the play and watch-later buttons show their empty icons whatever the
        // item's flags say. With a login, only the exact string "1" counts as set.
        if (isGiris) {
            if (TextUtils.equals("1", izlenmeDurumu)) {
                holder.izleIB.setImageDrawable(oynatDolu);
            } else {
                holder.izleIB.setImageDrawable(oynatBos);
            }
        } else {
            holder.izleIB.setImageDrawable(oynatBos);
        }

        if (isGiris) {
            if (TextUtils.equals("1", dahaSonraIzle)) {
                holder.dahaSonraIzleAddIB.setImageDrawable(dahaSonraIzleDolu);
            } else {
                holder.dahaSonraIzleAddIB.setImageDrawable(dahaSonraIzleBos);
            }
        } else {
            holder.dahaSonraIzleAddIB.setImageDrawable(dahaSonraIzleBos);
        }

        // Follows the same rule as the views icon: a parsed count such as "3" shows the
        // has-comments icon, and "0" or an empty value shows the no-comments icon.
        if (!TextUtils.isEmpty(commentCount)) {
            int iC = Integer.parseInt(commentCount);
            if(iC > 0){
                holder.yorumlaIB.setImageDrawable(yorumVar);
            }else{
                holder.yorumlaIB.setImageDrawable(yorumYok);
            }
        }else{
            holder.yorumlaIB.setImageDrawable(yorumYok);
        }
        if (tarih != null) {
            // %tc prints the full date and time form for the default locale.
            holder.tarihTV.setText(String.format(Locale.getDefault(), "%tc", tarih));
        } else {
            holder.tarihTV.setText("N/A");
        }
        // A recycled holder may still carry a request from its previous row; cancelling it keeps a
        // late poster from landing on this row.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if (!TextUtils.isEmpty(resimLink)) {
            // Volley calls onResponse at once with the cached bitmap or null, which clears the old
            // poster, and calls it again when the download finishes. A failed load falls back to
            // the placeholder drawable.
            holder.imageContainer = mImageLoader.get(resimLink, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    holder.resimIV.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    holder.resimIV.setImageResource(R.drawable.yok_300x450);
                }
            });

        } else {
            holder.resimIV.setImageResource(R.drawable.yok_300x450);
        }
    }


    /**
     * filtreSerilerList becomes the caller's list itself, so filter() and searchFilter() clear and
     * refill that same list, while searchArray is a separate copy. The category and favourites
     * lists are kept by reference and read again on each filter() call.
     */
    public void setMovieList(List<YeniSerilerItems> myList, List<YeniSerilerItems> yabanci, List<YeniSerilerItems> yerli, List<YeniSerilerItems> anime, List<YeniSerilerItems> kore, List<YeniSerilerItems> filtreFavori) {
        this.filtreSerilerList = myList;
        searchArray.clear();
        searchArray.addAll(myList);
        this.yabanciSerilerList = yabanci;
        this.animeSerilerList = anime;
        this.koreSerilerList = kore;
        this.yerliSerilerList = yerli;
        this.favoriList = filtreFavori;
        notifyDataSetChanged();
    }

    public void setMovieList(List<YeniSerilerItems> myList) {
        this.filtreSerilerList = myList;
        // Keep a separate copy so clearing the shown list does not wipe the search source
        this.searchArray = new ArrayList<>(myList);
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Counts the shown list rather than searchArray, so the count follows the latest filter or
        // search.
        return filtreSerilerList.size();
    }

    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView isimTV;
        ImageView resimIV;
        ImageView izlenmeIV;
        TextView tarihTV;
        ImageButton izleIB;
        ImageButton yorumlaIB;
        ImageButton dahaSonraIzleAddIB;
        TextView izlenmeSayisiTV;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderYeniSeriler(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            isimTV = (TextView)itemView.findViewById(R.id.yeniSerilerIsim);
            resimIV = (ImageView) itemView.findViewById(R.id.yeniSerilerImage);
            izlenmeIV = (ImageView)itemView.findViewById(R.id.imageViewIzlenme);
            tarihTV = (TextView) itemView.findViewById(R.id.yeniSerilerTarih);
            izleIB = (ImageButton) itemView.findViewById(R.id.izle);
            izleIB.setOnClickListener(this);
            yorumlaIB = (ImageButton) itemView.findViewById(R.id.yorumYap);
            yorumlaIB.setOnClickListener(this);
            dahaSonraIzleAddIB = (ImageButton) itemView.findViewById(R.id.imageButtonDahaSonraIzle);
            dahaSonraIzleAddIB.setOnClickListener(this);
            izlenmeSayisiTV =(TextView)itemView.findViewById(R.id.izlenme);
        }

        @Override
        public void onClick(View v) {
            // The row and its three buttons share this handler, and v tells which one was tapped.
            // Taps before a listener is set are ignored.
            if (clickListener != null) {
                clickListener.itemClicked(v, getPosition());
            }
        }
    }

    /**
     * Case-insensitive substring match on the episode name, using the default locale. Empty text
     * restores every item in searchArray. For non-empty text, an item with no episode name does
     * not match.
     */
    public void searchFilter(String text) {

        String charText = text.toLowerCase();
        filtreSerilerList.clear();

        if (charText.length() == 0) {
            filtreSerilerList.addAll(searchArray);
        }
        else
        {
            for (YeniSerilerItems wp : searchArray) {
                // For example, the text "Ep 3" becomes "ep 3" and matches an item named "Final Ep
                // 3".
                if (wp.getDiziBolumIsim() != null && wp.getDiziBolumIsim().toLowerCase().contains(charText)) {
                    filtreSerilerList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void filter(){
        // Both lists are emptied first, so each removeAll below can only affect items added
        // earlier in this same call, in the order yabanci, yerli, anime, kore.
        filtreSerilerList.clear();
        searchArray.clear();
        boolean yab = sharedPrefSet.getBoolean("yabanci", false);
        boolean yer = sharedPrefSet.getBoolean("yerli", false);
        boolean anim = sharedPrefSet.getBoolean("anim", false);
        boolean kore = sharedPrefSet.getBoolean("kore", false);

        if(yab){
            filtreSerilerList.addAll(yabanciSerilerList);
            searchArray.addAll(yabanciSerilerList);
        }else {
            // The lists start empty, so this first removal never removes anything.
            filtreSerilerList.removeAll(yabanciSerilerList);
            searchArray.removeAll(yabanciSerilerList);
        }

        if(yer){
            filtreSerilerList.addAll(yerliSerilerList);
            searchArray.addAll(yerliSerilerList);
        }else {
            // With yabanci on and yerli off, any item held in both lists is dropped again here,
            // because removeAll removes every equal element. An item in two enabled lists instead
            // appears twice.
            filtreSerilerList.removeAll(yerliSerilerList);
            searchArray.removeAll(yerliSerilerList);
        }

        if(anim){
            filtreSerilerList.addAll(animeSerilerList);
            searchArray.addAll(animeSerilerList);
        }else {
            filtreSerilerList.removeAll(animeSerilerList);
            searchArray.removeAll(animeSerilerList);
        }

        if(kore){
            filtreSerilerList.addAll(koreSerilerList);
            searchArray.addAll(koreSerilerList);
        }else {
            filtreSerilerList.removeAll(koreSerilerList);
            searchArray.removeAll(koreSerilerList);
        }

        // Favourites are shown only when no category filter is selected
        if(!kore && !anim && !yer && !yab){
            // With no category on, every removeAll above found nothing, so the result is exactly
            // the favourites list.
            filtreSerilerList.addAll(favoriList);
            searchArray.addAll(favoriList);
        }

        // Newest first, items without a date last
        Collections.sort(filtreSerilerList, new Comparator<YeniSerilerItems>() {
            @Override
            public int compare(YeniSerilerItems obj1, YeniSerilerItems obj2) {
                // For example, if obj1 is undated and obj2 is dated, 1 - 0 = 1 puts obj1 after
                // obj2, and two undated items give 0. For two dates the arguments are swapped, so
                // the later date comes first.
                if (obj1.getTarih() == null || obj2.getTarih() == null)
                    return (obj1.getTarih() == null ? 1 : 0) - (obj2.getTarih() == null ? 1 : 0);
                return obj2.getTarih().compareTo(obj1.getTarih());
            }
        });
        // searchArray gets the same order so that searchFilter(), which scans it in order, also
        // lists its matches newest first.
        Collections.sort(searchArray, new Comparator<YeniSerilerItems>() {
            @Override
            public int compare(YeniSerilerItems obj1, YeniSerilerItems obj2) {
                if (obj1.getTarih() == null || obj2.getTarih() == null)
                    return (obj1.getTarih() == null ? 1 : 0) - (obj2.getTarih() == null ? 1 : 0);
                return obj2.getTarih().compareTo(obj1.getTarih());
            }
        });

        notifyDataSetChanged();
    }

}
