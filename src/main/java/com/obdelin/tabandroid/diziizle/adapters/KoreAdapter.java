/*
 * Shows DizilerItems in rows of the diziler_items layout with a name, an optional IMDb rating, a
 * Volley-loaded poster, a favourite colour and a selection border. Each instance keeps its own
 * shown list and a full copy for searching. A static field still exposes the most recently
 * constructed instance through getAdapter. Data arrives through setMovieList, and filter narrows
 * the shown list in place from the copy. Selection is tracked by position, and taps are forwarded
 * to a ClickListener.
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

public class KoreAdapter extends RecyclerView.Adapter<KoreAdapter.ViewHolderYeniSeriler> {
    /**
     * Empty until setMovieList, so getItemCount is 0 before data arrives; afterwards it is the
     * caller's own list object.
     */
    private List<DizilerItems> dizilerList = new ArrayList<DizilerItems>();
    /**
     * Unfiltered copy of the items; filter reads from it and never modifies it.
     */
    private List<DizilerItems> searchArray = new ArrayList<DizilerItems>();
    // holds a reference to the layout inflater service and other references
    private LayoutInflater layoutInflater;
    /**
     * Static, so it is overwritten by whichever KoreAdapter was constructed last.
     */
    private static KoreAdapter mAdapter;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private SharedPrefSet sharedPrefSet;
    private boolean isGiris;
    /**
     * Maps row position to selected; deselection deletes the key, so size() counts selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;
    private ClickListener clickListener;
    private Context mContext;
    /**
     * Fixed at construction from shared preferences; it decides whether the rating view is used.
     */
    String gelenIsim = "";

    public KoreAdapter(Context mContext) {
        this.layoutInflater = LayoutInflater.from(mContext);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet=new SharedPrefSet(mContext);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        mSelectedItemsIds = new SparseBooleanArray();
        this.mContext = mContext;
        gelenIsim = sharedPrefSet.getString("GELEN_ISIM", "");
        mAdapter = this;
    }

    public static KoreAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.diziler_items, parent, false);
        return new ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position) {
        final DizilerItems dizilerItems = dizilerList.get(position);
        final String diziIsim = dizilerItems.getDiziIsim();
        final String resimLink = dizilerItems.getResimLink();
        final String fav = dizilerItems.getFav();
        final String imdb = dizilerItems.getImdb();
        if (!TextUtils.isEmpty(diziIsim))
            holder.isimTV.setText(diziIsim);
        else
            holder.isimTV.setText("N/A");

        // The view holder looks up imdbTV under this same condition, so it is set whenever this
        // branch writes to it.
        if (TextUtils.equals(gelenIsim, mContext.getString(R.string.imdb))) {
            if (!TextUtils.isEmpty(imdb))
                holder.imdbTV.setText(imdb);
            else
                holder.imdbTV.setText("");
        }

        // A favourite is the value "1" exactly; anything else, including null, uses
        // textBackground.
        if (!TextUtils.isEmpty(fav)) {
            if (fav.equals("1"))
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackgroundFav));
            else
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
        } else
            holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));


        // Cancels the request left from the previous row this holder displayed, so a late response
        // cannot overwrite the new row's poster.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if (!TextUtils.isEmpty(resimLink))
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
        else
            holder.resimIV.setImageResource(R.drawable.yok_300x450);

        // Positions never selected read as false and get the borderless drawable.
        holder.itemView.setBackgroundResource(mSelectedItemsIds.get(position) ? R.drawable.image_border
                : R.drawable.image_border_none);
    }

    /**
     * Keeps the caller's list, which filter later clears and refills in place. searchArray is
     * emptied first, so it holds only this list's items.
     */
    public void setMovieList(List<DizilerItems> dizilerList) {
        this.dizilerList = dizilerList;
        this.searchArray.clear();
        this.searchArray.addAll(dizilerList);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Flips the stored state; for example an unselected position 5 becomes selected, and a
        // second call removes its key.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        if (value){
            mSelectedItemsIds.put(position, value);
        }
        else{
            mSelectedItemsIds.delete(position);
        }
        // Redraws every row, so the border of the changed position is updated.
        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds() {
        return mSelectedItemsIds;
    }

    public void removeSelection() {
        // Starts a fresh array rather than clearing the old one, so arrays returned earlier by
        // getSelectedIds keep their entries.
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

    /**
     * Lowercases the query and keeps each item whose lowercased name contains it: "kim" matches
     * "Kim's Convenience" and "Kimchi". Empty input restores the whole copy, and charText must not
     * be null.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase();
        dizilerList.clear();
        if (charText.length() == 0) {
            dizilerList.addAll(searchArray);
        } else {
            for (DizilerItems wp : searchArray) {
                // Items without a name are skipped before toLowerCase is called on the name.
                if (wp.getDiziIsim() != null && wp.getDiziIsim().toLowerCase().contains(charText)) {
                    dizilerList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }

    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isimTV, imdbTV;
        ImageView resimIV;
        ImageLoader.ImageContainer imageContainer;
        RelativeLayout textContainer;

        public ViewHolderYeniSeriler(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // the rating view is only used in the IMDb list
            if (TextUtils.equals(gelenIsim, mContext.getString(R.string.imdb)))
                imdbTV = (TextView) itemView.findViewById(R.id.textViewDizilerIMDB);

            isimTV = (TextView) itemView.findViewById(R.id.textViewDizilerIsim);
            resimIV = (ImageView) itemView.findViewById(R.id.imageViewDiziler);
            textContainer = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutDizilerTextContainer);
        }

        @Override
        public void onClick(View v) {
            // The position refers to the currently shown, possibly filtered list.
            if (clickListener != null)
                clickListener.itemClicked(v, getPosition());
        }


    }
}
