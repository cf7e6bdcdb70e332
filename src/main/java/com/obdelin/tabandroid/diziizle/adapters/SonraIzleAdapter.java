/*
 * Binds YeniSerilerItems episodes into RecyclerView rows showing the name, view count, comment
 * count, watched state, date and a poster fetched through Volley's ImageLoader. Two lists work
 * together: filtreSerilerList is what the RecyclerView shows, and searchArray is the set that text
 * search draws from, so searchFilter can narrow the rows and restore them. filter rebuilds both
 * lists from per-category lists chosen by boolean SharedPrefSet flags. It only yields rows after
 * the six-list setMovieList has filled those category lists. Clicks on a row or its buttons reach
 * the ClickListener with the row position.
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

public class SonraIzleAdapter extends RecyclerView.Adapter<SonraIzleAdapter.ViewHolderYeniSeriler> {

    /**
     * Rows currently shown; getItemCount and onBindViewHolder read only this list. After
     * setMovieList it is the caller's own list object, so the clear and add calls in searchFilter,
     * filter and remove change the caller's list as well.
     */
    private List<YeniSerilerItems> filtreSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> favoriList = new ArrayList<>();
    private List<YeniSerilerItems> yabanciSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> yerliSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> animeSerilerList = new ArrayList<>();
    private List<YeniSerilerItems> koreSerilerList = new ArrayList<>();
    /**
     * Backing set for text search. searchFilter refills filtreSerilerList from it, so it must hold
     * every item that clearing the search text should bring back.
     */
    private List<YeniSerilerItems> searchArray = new ArrayList<>();

    /**
     * Inflated once in the constructor and shared by all rows, so binding a row only swaps
     * drawable references.
     */
    private Drawable yorumYok, yorumVar, sil, oynatBos, oynatDolu, izlenmeBos, izlenmeDolu;
    private Context mContext;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private LayoutInflater layoutInflater;
    private ClickListener clickListener;
    private SharedPrefSet sharedPrefSet;
    private static boolean isGiris;

    public SonraIzleAdapter(Context context) {
        this.mContext = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.volleySingleton = VolleySingleton.getInstance();
        this.imageLoader = volleySingleton.getImageLoader();
        this.sharedPrefSet = new SharedPrefSet(context);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        yorumYok = MrVector.inflate(context.getResources(), R.drawable.icon_yorum_yok);
        yorumVar = MrVector.inflate(context.getResources(), R.drawable.icon_yorum_var);
        sil = MrVector.inflate(context.getResources(), R.drawable.icon_close);
        oynatBos = MrVector.inflate(context.getResources(), R.drawable.icon_oynat_bos);
        oynatDolu = MrVector.inflate(context.getResources(), R.drawable.icon_oynat_dolu);
        izlenmeBos = MrVector.inflate(context.getResources(), R.drawable.icon_izlenme_bos);
        izlenmeDolu = MrVector.inflate(context.getResources(), R.drawable.icon_izlenme_dolu);
    }

    @Override
    public ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.fragment_son_bolumler_items, parent, false);
        return new ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position) {
        // Positions index the filtered list, matching getItemCount.
        YeniSerilerItems yeniSerilerItems = filtreSerilerList.get(position);
        String bolumIsim = yeniSerilerItems.getDiziBolumIsim();
        String commentCount = yeniSerilerItems.getCommentCount();
        String izlenmeSayisi = yeniSerilerItems.getViews();
        Date tarih = yeniSerilerItems.getTarih();
        String resimLink = yeniSerilerItems.getResimLink();
        String izlenmeDurumu = yeniSerilerItems.getIzlenmeDurumu();

        holder.isimTV.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);
        // Each field is set on every branch because a recycled holder would otherwise keep the
        // text and icons of the row it showed before.
        if (!TextUtils.isEmpty(bolumIsim)) {
            holder.isimTV.setText(bolumIsim);
        } else {
            holder.isimTV.setText("N/A");
        }

        if(!TextUtils.isEmpty(izlenmeSayisi)){
            holder.izlenmeSayisiTV.setText(izlenmeSayisi);
        }else{
            holder.izlenmeSayisiTV.setText("0");
        }

        if(!TextUtils.isEmpty(izlenmeSayisi)){
            // Expects a decimal integer string: "12" gives the filled eye icon and "0" the empty
            // one, while text that is not a number makes parseInt throw NumberFormatException.
            int is = Integer.parseInt(izlenmeSayisi);
            if(is>0){
                holder.izlenmeIV.setImageDrawable(izlenmeDolu);
            }else{
                holder.izlenmeIV.setImageDrawable(izlenmeBos);
            }
        }else{
            holder.izlenmeIV.setImageDrawable(izlenmeBos);
        }

        // TextUtils.equals accepts null, so a missing status shows the empty play icon like any
        // value other than "1".
        if(TextUtils.equals("1",izlenmeDurumu)){
            holder.izleIB.setImageDrawable(oynatDolu);
        }else{
            holder.izleIB.setImageDrawable(oynatBos);
        }

        // Every row here gets the remove icon, whatever the item holds.
        holder.dahaSonraIzleAddIB.setImageDrawable(sil);

        if (!TextUtils.isEmpty(commentCount)) {
            // Same parsing rule as the view count: "3" shows the comments-present icon and "0" or
            // an empty value shows the no-comments icon.
            int count = Integer.parseInt(commentCount);
            if (count > 0) {
                holder.yorumlaIB.setImageDrawable(yorumVar);
            } else {
                holder.yorumlaIB.setImageDrawable(yorumYok);
            }
        } else {
            holder.yorumlaIB.setImageDrawable(yorumYok);
        }

        if (tarih != null) {
            // %tc prints the full date, time and time zone, formatted for the device locale.
            holder.tarihTV.setText(String.format(Locale.getDefault(), "%tc", tarih));
        } else {
            holder.tarihTV.setText("N/A");
        }

        // The holder may still be waiting on a poster for the item it showed before being
        // recycled; cancelling stops that response from landing in this row.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if (!TextUtils.isEmpty(resimLink)) {
            // Volley calls onResponse at once with a null bitmap when the image is not cached,
            // which clears the old poster, and calls it again with the bitmap once the download
            // finishes.
            holder.imageContainer = imageLoader.get(resimLink, new ImageLoader.ImageListener() {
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
     * Only the filtered list is stored by reference; searchArray gets a copy of its contents, so
     * the search set outlives later clearing of the shown list.
     */
    public void setMovieList(List<YeniSerilerItems> filtreSerilerList, List<YeniSerilerItems> yabanciSerilerList, List<YeniSerilerItems> yerliSerilerList, List<YeniSerilerItems> animeSerilerList, List<YeniSerilerItems> koreSerilerList, List<YeniSerilerItems> favoriList) {
        this.filtreSerilerList = filtreSerilerList;
        this.searchArray.clear();
        this.searchArray.addAll(filtreSerilerList);
        this.yabanciSerilerList = yabanciSerilerList;
        this.animeSerilerList = animeSerilerList;
        this.koreSerilerList = koreSerilerList;
        this.yerliSerilerList = yerliSerilerList;
        this.favoriList = favoriList;
        notifyDataSetChanged();
    }

    public void setMovieList(List<YeniSerilerItems> filtreSerilerList) {
        this.filtreSerilerList = filtreSerilerList;
        // Unlike the six-list overload, this replaces searchArray with a new copy and leaves the
        // category lists untouched.
        this.searchArray = new ArrayList<>(filtreSerilerList);
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void remove(int position) {
        // List.remove(int) returns the removed item, and searchArray.remove(Object) then drops its
        // first equal entry, so a row deleted while a search is active does not come back when the
        // search is cleared.
        searchArray.remove(filtreSerilerList.remove(position));
        // notify the item removed by position to perform recycler view delete animations
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        return filtreSerilerList.size();
    }

    public void searchFilter(String charText) {
        // Matching is case-insensitive through the default-locale lower case: the query "EP"
        // becomes "ep" and matches a name such as "Episode 5".
        charText = charText.toLowerCase();
        // The shown list is emptied first and refilled from searchArray, so each call filters the
        // full set rather than the previous result.
        filtreSerilerList.clear();
        if (charText.length() == 0) {
            filtreSerilerList.addAll(searchArray);
        } else {
            for (YeniSerilerItems wp : searchArray) {
                // Items with no name never match a non-empty query.
                if (wp.getDiziBolumIsim() != null && wp.getDiziBolumIsim().toLowerCase().contains(charText)) {
                    filtreSerilerList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void filter() {
        // Both lists start empty on every call and are rebuilt only from the category lists and
        // favoriList.
        filtreSerilerList.clear();
        searchArray.clear();
        final boolean yab = sharedPrefSet.getBoolean("yabanci", false);
        final boolean yer = sharedPrefSet.getBoolean("yerli", false);
        final boolean anim = sharedPrefSet.getBoolean("anim", false);
        final boolean kore = sharedPrefSet.getBoolean("kore", false);

        // Order matters: a later unset flag removes items that are also in an earlier set
        // category. With yabanci on and yerli off, an item present in both lists is added and then
        // removed.
        if (yab) {
            filtreSerilerList.addAll(yabanciSerilerList);
            searchArray.addAll(yabanciSerilerList);
        } else {
            filtreSerilerList.removeAll(yabanciSerilerList);
            searchArray.removeAll(yabanciSerilerList);
        }
        if (yer) {
            filtreSerilerList.addAll(yerliSerilerList);
            searchArray.addAll(yerliSerilerList);
        } else {
            filtreSerilerList.removeAll(yerliSerilerList);
            searchArray.removeAll(yerliSerilerList);
        }
        if (anim) {
            filtreSerilerList.addAll(animeSerilerList);
            searchArray.addAll(animeSerilerList);
        } else {
            filtreSerilerList.removeAll(animeSerilerList);
            searchArray.removeAll(animeSerilerList);
        }
        if (kore) {
            filtreSerilerList.addAll(koreSerilerList);
            searchArray.addAll(koreSerilerList);
        } else {
            filtreSerilerList.removeAll(koreSerilerList);
            searchArray.removeAll(koreSerilerList);
        }


        // favoriList appears only when no category flag is set; otherwise its items are removed,
        // even those that a set category added.
        if (!kore && !anim && !yer && !yab) {
            filtreSerilerList.addAll(favoriList);
            searchArray.addAll(favoriList);
        } else {
            filtreSerilerList.removeAll(favoriList);
            searchArray.removeAll(favoriList);
        }

        // Newest first by getTarih, items without a date last. Both lists get the same order, so
        // clearing the search text keeps it.
        Collections.sort(filtreSerilerList, new Comparator<YeniSerilerItems>() {
            @Override
            public int compare(YeniSerilerItems obj1, YeniSerilerItems obj2) {
                // When either date is null the result is 1 for (null, dated), so the null goes
                // after, -1 for (dated, null), and 0 for two nulls; two dates compare in reverse
                // so the later one comes first.
                if (obj1.getTarih() == null || obj2.getTarih() == null)
                    return (obj1.getTarih() == null ? 1 : 0) - (obj2.getTarih() == null ? 1 : 0);
                return obj2.getTarih().compareTo(obj1.getTarih());
            }
        });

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

    /**
     * Holds the row's views and the pending image request that the next bind cancels.
     */
    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isimTV, tarihTV,izlenmeSayisiTV;
        ImageView resimIV,izlenmeIV;
        ImageButton izleIB;
        ImageButton yorumlaIB,dahaSonraIzleAddIB;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderYeniSeriler(View itemView) {
            super(itemView);
            // One listener serves the row and all three buttons; the clicked view passed to the
            // ClickListener tells them apart.
            itemView.setOnClickListener(this);
            isimTV = (TextView) itemView.findViewById(R.id.yeniSerilerIsim);
            resimIV = (ImageView) itemView.findViewById(R.id.yeniSerilerImage);
            izlenmeIV = (ImageView) itemView.findViewById(R.id.imageViewIzlenme);
            tarihTV = (TextView) itemView.findViewById(R.id.yeniSerilerTarih);
            izleIB = (ImageButton) itemView.findViewById(R.id.izle);
            izleIB.setOnClickListener(this);
            yorumlaIB = (ImageButton) itemView.findViewById(R.id.yorumYap);
            yorumlaIB.setOnClickListener(this);
            dahaSonraIzleAddIB = (ImageButton) itemView.findViewById(R.id.imageButtonDahaSonraIzle);
            dahaSonraIzleAddIB.setOnClickListener(this);
            izlenmeSayisiTV = (TextView) itemView.findViewById(R.id.izlenme);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The position is read when the click happens, so it follows the row after
                // removals.
                clickListener.itemClicked(v, getPosition());
            }
        }
    }
}
