/*
 * Shows a list of DizilerItems as rows with a name, an optional IMDb value, a text area coloured
 * by the favourite flag and a picture from the shared Volley ImageLoader. setMovieList stores the
 * shown list and a copy in searchArray, and filter rebuilds the shown list from that copy by name.
 * A multi-selection is kept in a SparseBooleanArray keyed by adapter position and drawn as a
 * border; toggleSelection, selectView and removeSelection change it, and each redraws all rows.
 * Preferences read once in the constructor decide whether holders use the IMDb text. The most
 * recently built instance is reachable through the static getAdapter.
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

public class FilmlerAdapter extends RecyclerView.Adapter<FilmlerAdapter.ViewHolderYeniSeriler> {

    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private ClickListener clickListener;
    private Context mContext;
    private SparseBooleanArray mSelectedItemsIds;
    private List<DizilerItems> dizilerList = new ArrayList<>();
    private List<DizilerItems> searchArray = new ArrayList<>();
    /**
     * Holds the most recently constructed adapter; getAdapter returns null until one has been
     * built.
     */
    private static FilmlerAdapter mAdapter;
    private SharedPrefSet sharedPrefSet;
    private boolean isGiris;
    /**
     * Read once from preferences in the constructor; only when it equals the imdb string resource
     * do holders look up and bind the IMDb text view.
     */
    String gelenIsim = "";

    private LayoutInflater layoutInflater;

    public FilmlerAdapter(Context context) {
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
    public static FilmlerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.diziler_items, parent, false);
        return new ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position) {
        DizilerItems dizilerItems = dizilerList.get(position);
        String isim = dizilerItems.getDiziIsim();
        String resimLink = dizilerItems.getResimLink();
        String fav = dizilerItems.getFav();
        String imdbDegeri = dizilerItems.getImdb();

        if(!TextUtils.isEmpty(isim)) {
            holder.isimTV.setText(isim);
        } else {
            holder.isimTV.setText("N/A");
        }

        // Same test as in the holder constructor, which looks up imdbTV only in that case; the two
        // checks must stay in step or imdbTV is null here.
        if(TextUtils.equals(gelenIsim,mContext.getString(R.string.imdb))) {
            if(!TextUtils.isEmpty(imdbDegeri)) {
                holder.imdbTV.setText(imdbDegeri);
            } else {
                holder.imdbTV.setText("");
            }
        }

        // A fav of "1" gives the favourite colour; "0", any other text, null or empty gives the
        // normal one. Each path sets a colour because recycled rows keep the last one set.
        if(!TextUtils.isEmpty(fav)) {
            if(fav.equals("1")) {
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackgroundFav));
            } else {
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
            }
        } else {
            holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
        }

        // A recycled holder may still wait for the previous item's picture; cancelling that
        // request keeps it from replacing this item's picture when it completes.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if(!TextUtils.isEmpty(resimLink)) {
            holder.imageContainer = imageLoader.get(resimLink, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    holder.resimIV.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    holder.resimIV.setImageResource(R.drawable.yok_300x450);
                }
            });
        } else {
            holder.resimIV.setImageResource(R.drawable.yok_300x450);
        }

        // The border follows the adapter position, not the item: if key 3 is true, whatever item
        // sits at position 3 is drawn with the border.
        holder.itemView.setBackgroundResource(mSelectedItemsIds.get(position) ? R.drawable.image_border : R.drawable.image_border_none);
    }

    public void setMovieList(List<DizilerItems> dizilerList) {
        // dizilerList becomes the caller's list itself, so a later filter() clears and refills
        // that same list.
        this.dizilerList = dizilerList;
        // searchArray is the unfiltered source for filter(). It is emptied first, so it holds only
        // this list.
        searchArray.clear();
        searchArray.addAll(dizilerList);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // get returns false for a position never stored, so the first toggle of a row selects it
        // and the second deselects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Only true values are stored and a deselected position is deleted, so size() equals the
        // number of selected rows.
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // A new array replaces the old one, so an array obtained earlier from getSelectedIds keeps
        // its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public List<DizilerItems> getList() {
        return dizilerList;
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DizilerItems getItem(int position) {
        return dizilerList.get(position);
    }

    @Override
    public int getItemCount() {
        return dizilerList.size();
    }

    public void filter(String text) {
        // Both sides are lower-cased with the default locale, so "ark" matches "Dark"; an item
        // with a null name never matches a non-empty text. searchArray is a separate copy, so
        // clearing dizilerList still leaves the full set for the next call.
        text = text.toLowerCase();
        dizilerList.clear();
        if(text.length()==0){
            dizilerList.addAll(searchArray);
        } else {
            for(DizilerItems wp: searchArray){
                if(wp.getDiziIsim() != null && wp.getDiziIsim().toLowerCase().contains(text)){
                    dizilerList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout textContainer;
        TextView isimTV, imdbTV;
        ImageView resimIV;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderYeniSeriler(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // imdbTV stays null unless gelenIsim matched the imdb string when this holder was
            // created.
            if(TextUtils.equals(gelenIsim,mContext.getString(R.string.imdb))) {
                imdbTV = (TextView)itemView.findViewById(R.id.textViewDizilerIMDB);
            }
            isimTV = (TextView)itemView.findViewById(R.id.textViewDizilerIsim);
            resimIV = (ImageView)itemView.findViewById(R.id.imageViewDiziler);
            textContainer = (RelativeLayout)itemView.findViewById(R.id.relativeLayoutDizilerTextContainer);
        }

        @Override
        public void onClick(View v) {
            if(clickListener != null) {
                clickListener.itemClicked(v,getPosition());
            }
        }
    }
}
