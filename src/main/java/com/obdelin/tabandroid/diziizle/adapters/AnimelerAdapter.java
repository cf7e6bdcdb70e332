/*
 * Feeds a RecyclerView of series rows. Each row shows a name, a poster fetched through Volley's
 * shared ImageLoader and a text strip coloured by the favourite flag; when the stored GELEN_ISIM
 * preference equals the imdb string, it also shows a rating. setMovieList installs the caller's
 * list as the shown list and copies its items into a second snapshot list, and filter() rebuilds
 * the shown list from that snapshot. A position-keyed SparseBooleanArray records multi-selection:
 * toggleSelection, selectView and removeSelection edit it, and onBindViewHolder draws it as a
 * border. Row clicks go to the registered ClickListener with the adapter position.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.DizilerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.List;

public class AnimelerAdapter extends RecyclerView.Adapter<AnimelerAdapter.ViewHolderYeniSeriler> {

    /**
     * Holds the most recently constructed instance, set at the end of the constructor; getAdapter
     * returns null until one has been built.
     */
    private static AnimelerAdapter mAdapter;
    private List<DizilerItems> dizilerList = new ArrayList<>();
    private List<DizilerItems> searchArray = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ClickListener clickListener;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private SharedPrefSet sharedPrefSet;
    private boolean isGiris;
    private Context mContext;
    /**
     * Keys are row positions and only selected positions are stored, with value true, so size() is
     * the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Read once in the constructor. The holder constructor and onBindViewHolder both compare it to
     * the imdb string, so the rating view is looked up and filled under the same condition.
     */
    String gelenIsim = "";

    public AnimelerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(context);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        mSelectedItemsIds = new SparseBooleanArray();
        mContext = context;
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
        mAdapter = this;
    }

    public static AnimelerAdapter getAdapter(){return mAdapter;}

    @Override
    public ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.diziler_items, parent, false);
        return new ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position) {
        DizilerItems dizilerItems = dizilerList.get(position);
        String diziIsim = dizilerItems.getDiziIsim();
        String resimLink = dizilerItems.getResimLink();
        String fav = dizilerItems.getFav();
        String imdb = dizilerItems.getImdb();

        // İsim
        if (!TextUtils.isEmpty(diziIsim)) {
            holder.isimTV.setText(diziIsim);
        } else {
            holder.isimTV.setText("N/A");
        }

        // İmdb
        if (TextUtils.equals(gelenIsim, mContext.getString(R.string.imdb))) {
            if (!TextUtils.isEmpty(imdb)) {
                holder.imdbTV.setText(imdb);
            } else {
                holder.imdbTV.setText("");
            }
        }

        // Arka-plan rengi
        if(!TextUtils.isEmpty(fav)){
            if(fav.equals("1")){
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackgroundFav));
            }else {
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
            }
        }else {
            holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
        }

        // Resim
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if(!TextUtils.isEmpty(resimLink)){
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


        // SparseBooleanArray.get returns false for positions never stored, so unselected rows get
        // the plain border.
        holder.itemView.setBackgroundResource(mSelectedItemsIds.get(position) ? R.drawable.image_border : R.drawable.image_border_none);
    }

    public void setMovieList(List<DizilerItems> dizilerList) {
        // The caller's list object itself becomes the shown list, so filter() clears and refills
        // that same list, and getList() returns it.
        this.dizilerList = dizilerList;
        // searchArray is a separate list object holding the same items, so clearing dizilerList in
        // filter() leaves the snapshot intact. It is emptied first, so it holds only this list.
        searchArray.clear();
        searchArray.addAll(dizilerList);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips the stored state. For example, position 4 not stored reads false, so selectView(4,
        // true) stores it; a second toggle reads true and deletes it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Deleting instead of storing false keeps size() equal to the selected count that
        // getSelectedCount reports.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }


    /**
     * Returns the live array. After removeSelection, a reference obtained earlier still holds the
     * old selections.
     */
    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // A fresh array replaces the old one rather than clearing it in place.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public List<DizilerItems> getList(){
        return dizilerList;
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DizilerItems getItem(int position){
        return dizilerList.get(position);
    }

    @Override
    public int getItemCount() {
        return dizilerList.size();
    }

    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isimTV, imdbTV;
        ImageView resimIV;
        ImageLoader.ImageContainer imageContainer;
        RelativeLayout textContainer;

        public ViewHolderYeniSeriler(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            if(TextUtils.equals(gelenIsim, mContext.getString(R.string.imdb))){
                imdbTV = (TextView) itemView.findViewById(R.id.textViewDizilerIMDB);
            }

            isimTV = (TextView) itemView.findViewById(R.id.textViewDizilerIsim);

            resimIV = (ImageView) itemView.findViewById(R.id.imageViewDiziler);

            textContainer = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutDizilerTextContainer);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while no listener is registered.
            if (clickListener != null) {
                clickListener.itemClicked(v, getPosition());
            }
        }
    }

    // Search işlemleri
    public void filter(String charText) {
        // The match is a case-insensitive substring using the default locale, e.g. "kar" matches
        // "Karakter". A null query throws here; a snapshot item with a null name never matches.
        charText = charText.toLowerCase();
        dizilerList.clear();
        // An empty query restores every snapshot item in its original order.
        if (charText.length() == 0) {
            dizilerList.addAll(searchArray);
        } else {
            // Matching items keep the snapshot's order.
            for(DizilerItems dizi : searchArray){
                if (dizi.getDiziIsim() != null && dizi.getDiziIsim().toLowerCase().contains(charText)){
                    dizilerList.add(dizi);
                }
            }
        }
        notifyDataSetChanged();
    }
}
