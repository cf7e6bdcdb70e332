/*
 * Binds DizilerItems series into RecyclerView cards with name, poster, a favourite background
 * colour and, on the IMDB screen only, the IMDB score. The screen is decided once, in the
 * constructor, from the "GELEN_ISIM" value in SharedPrefSet. Multi-selection is tracked in a
 * SparseBooleanArray keyed by adapter position. filter narrows dizilerList from searchArray by
 * name. The newest constructed instance is exposed through the static getAdapter.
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

public class TurlerAdapter extends RecyclerView.Adapter<TurlerAdapter.ViewHolderYeniSeriler> {
    private List<DizilerItems> dizilerList = new ArrayList<>();
    /**
     * Copy of the full list for search; filter rebuilds dizilerList from it.
     */
    private List<DizilerItems> searchArray = new ArrayList<>();
    private Context mContext;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private LayoutInflater layoutInflater;
    private ClickListener clickListener;
    /**
     * Keys are adapter positions, and only selected ones are stored, so size() is the selection
     * count.
     */
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Overwritten by each constructor call, so getAdapter returns the most recently built adapter,
     * or null before the first one.
     */
    private static TurlerAdapter mAdapter;
    private SharedPrefSet sharedPrefSet;
    private boolean isGiris;
    String gelenIsim = "";


    public static TurlerAdapter getAdapter() {
        return mAdapter;
    }

    public TurlerAdapter(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.volleySingleton = VolleySingleton.getInstance();
        this.imageLoader = volleySingleton.getImageLoader();
        this.sharedPrefSet = new SharedPrefSet(context);
        this.isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        mSelectedItemsIds = new SparseBooleanArray();
        this.mContext = context;
        // Read once here; a screen change that writes a new GELEN_ISIM only takes effect in a new
        // adapter.
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM","");
        mAdapter = this;
    }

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

        if (!TextUtils.isEmpty(diziIsim)) {
            holder.isimTV.setText(diziIsim);
        } else {
            holder.isimTV.setText("N/A");
        }

        // imdbTV exists only when the ViewHolder constructor saw the same GELEN_ISIM match, so
        // this guard keeps a null view from being used.
        if(TextUtils.equals(gelenIsim, mContext.getString(R.string.imdb))){
            if (!TextUtils.isEmpty(imdb)) {
                holder.imdbTV.setText(imdb);
            } else {
                holder.imdbTV.setText("");
            }
        }

        if(!TextUtils.isEmpty(fav)){
            // Only "1" marks a favourite; any other value or an empty one gets the normal
            // background, which also resets recycled cards.
            if(fav.equals("1")){
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackgroundFav));
            }else{
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
            }
        }else{
            holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
        }

        // Cancels the request that a recycled holder still has pending for its previous item.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if (!TextUtils.isEmpty(resimLink)) {
            // Volley calls onResponse at once with a null bitmap when the image is not cached,
            // which blanks the old poster, and calls it again when the download arrives.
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

        // The border follows the position, so after filtering it marks whatever item now sits at a
        // selected position.
        holder.itemView.setBackgroundResource(mSelectedItemsIds.get(position) ? R.drawable.image_border : R.drawable.image_border_none);
    }

    /**
     * dizilerList is kept by reference, so filter clears and refills the caller's list;
     * searchArray receives a copy of its contents.
     */
    public void setMovieList(List<DizilerItems> dizilerList) {
        this.dizilerList = dizilerList;
        this.searchArray.clear();
        this.searchArray.addAll(dizilerList);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // SparseBooleanArray.get returns false for absent keys, so the first toggle on a position
        // selects it.
        selectView(position, !mSelectedItemsIds.get(position));
    }


    public void selectView(int position, boolean value) {
        // Unselected positions are deleted rather than stored as false, which keeps
        // getSelectedCount equal to size().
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
        // A fresh array drops every selection at once; callers that kept the old one from
        // getSelectedIds keep the old contents.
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

    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isimTV, imdbTV;
        ImageView resimIV;
        RelativeLayout textContainer;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderYeniSeriler(View itemView) {
            super(itemView);
            // One listener serves the whole card; the ClickListener receives the view and the
            // position at click time.
            itemView.setOnClickListener(this);
            if(TextUtils.equals(gelenIsim, mContext.getString(R.string.imdb))){
                imdbTV = (TextView) itemView.findViewById(R.id.textViewDizilerIMDB);
            }
            isimTV = (TextView) itemView.findViewById(R.id.textViewDizilerIsim);
            resimIV = (ImageView) itemView.findViewById(R.id.imageViewDiziler);
            textContainer = (RelativeLayout)itemView.findViewById(R.id.relativeLayoutDizilerTextContainer);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                clickListener.itemClicked(v, getPosition());
            }
        }

    }

    public void filter(String charText) {
        // Same rules as the episode search: case-insensitive contains, an empty query restores
        // every item, and items without a name never match.
        charText = charText.toLowerCase();
        dizilerList.clear();
        if (charText.length() == 0) {
            dizilerList.addAll(searchArray);
        }
        else
        {
            for (DizilerItems wp : searchArray)
            {
                if (wp.getDiziIsim() != null && wp.getDiziIsim().toLowerCase().contains(charText))
                {
                    dizilerList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
