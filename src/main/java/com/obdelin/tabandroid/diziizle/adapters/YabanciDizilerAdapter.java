/*
 * Binds DizilerItems into RecyclerView rows that show a name, an optional imdb value, a background
 * chosen by the fav flag, an image fetched through Volley's ImageLoader, and a border that marks
 * selection. setMovieList hands in the list and copies its items into searchArray, and filter
 * later rebuilds the shown list from that copy by a case-insensitive substring match on the name.
 * Selection lives in a SparseBooleanArray keyed by adapter position, and each change triggers a
 * full refresh. The GELEN_ISIM setting, read once in the constructor, decides both whether the
 * view holder looks up the imdb TextView and whether binding fills it. Row clicks reach the
 * registered ClickListener with the clicked position.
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

public class YabanciDizilerAdapter extends RecyclerView.Adapter<YabanciDizilerAdapter.ViewHolderYeniSeriler>
{
    /**
     * Set to the most recently constructed instance, so getAdapter returns that one, or null
     * before any instance exists.
     */
    private static YabanciDizilerAdapter mAdapter;

    private List<DizilerItems> dizilerList = new ArrayList<>();
    /**
     * Copy of the last list passed to setMovieList; filter only reads it, so an empty query can
     * put every item back.
     */
    private List<DizilerItems> searchArray = new ArrayList<>();

    /**
     * Read from settings only in the constructor, so a later change to the setting does not reach
     * an existing adapter.
     */
    String gelenIsim = "";

    private LayoutInflater layoutInflater;

    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;

    private SharedPrefSet sharedPrefSet;
    private boolean isGiris;

    private Context mContext;

    private ClickListener clickListener;

    /**
     * Holds only true entries, because deselecting deletes the key, so size() equals the number of
     * selected positions.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public YabanciDizilerAdapter(Context context)
    {
        layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();

        sharedPrefSet = new SharedPrefSet(context);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        mSelectedItemsIds = new SparseBooleanArray();

        mContext = context;

        gelenIsim = sharedPrefSet.getString("GELEN_ISIM","");

        mAdapter = this;
    }

    public static YabanciDizilerAdapter getAdapter()
    {
        return mAdapter;
    }

    @Override
    public YabanciDizilerAdapter.ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = layoutInflater.inflate(R.layout.diziler_items, parent, false);
        return new YabanciDizilerAdapter.ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position)
    {
        DizilerItems dizilerItems = dizilerList.get(position);
        String diziIsim = dizilerItems.getDiziIsim();
        String resimLink = dizilerItems.getResimLink();
        String fav = dizilerItems.getFav();
        String imdb = dizilerItems.getImdb();

        // Adding value diziIsim to TextView
        if (!TextUtils.isEmpty(diziIsim))
            holder.isimTV.setText(diziIsim);
        else
            holder.isimTV.setText("N/A");

        // Adding value imdb to TextView
        if (TextUtils.equals(gelenIsim, mContext.getString(R.string.imdb)))
        {
            // This branch uses the same test that made the holder look up imdbTV, so imdbTV has
            // been assigned whenever this runs.
            if (!TextUtils.isEmpty(imdb))
                holder.imdbTV.setText(imdb);
            else
                holder.imdbTV.setText("");
        }

        // Only the exact string "1" gives the fav color; null, empty or any other value gets the
        // normal background. The color is set on every bind because a recycled row would otherwise
        // keep the previous item's color.
        if (!TextUtils.isEmpty(fav))
        {
            if (fav.equals("1"))
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackgroundFav));
            else
                holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));
        }
        else
            holder.textContainer.setBackgroundColor(mContext.getResources().getColor(R.color.textBackground));

        // Set value resimLink to imageView
        if (holder.imageContainer != null)
            holder.imageContainer.cancelRequest();
        // The earlier request is cancelled just above, so a late reply for the item this row
        // showed before cannot overwrite the new image.
        if (!TextUtils.isEmpty(resimLink))
        {
            holder.imageContainer = imageLoader.get(resimLink, new ImageLoader.ImageListener()
            {
                // Volley calls this at once with isImmediate true, carrying the cached bitmap or
                // null, so an uncached image leaves the view empty until a second call delivers
                // the loaded bitmap.
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    holder.resimIV.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    holder.resimIV.setImageResource(R.drawable.yok_300x450);
                }
            });
        }
        else
            holder.resimIV.setImageResource(R.drawable.yok_300x450);

        // Change the selected item's background
        holder.itemView.setBackgroundResource(mSelectedItemsIds.get(position) ? R.drawable.image_border : R.drawable.image_border_none);
    }

    /**
     * Keeps the caller's list itself, not a copy, so later filter calls clear and refill that same
     * list. searchArray is emptied first, so it holds only this list's items.
     */
    public void setMovieList(List<DizilerItems> dizilerList)
    {
        this.dizilerList = dizilerList;
        this.searchArray.clear();
        this.searchArray.addAll(dizilerList);
        notifyDataSetChanged();
    }

    /**
     * SparseBooleanArray.get returns false for a missing key, so an unselected position becomes
     * selected and a selected one is removed.
     */
    public void toggleSelection(int position)
    {
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value)
    {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    public SparseBooleanArray getSelectedIds()
    {
        return mSelectedItemsIds;
    }

    /**
     * Replaces the array instead of clearing it, so an array previously returned by getSelectedIds
     * keeps the old selection.
     */
    public void removeSelection()
    {
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    /**
     * Returns the live list that filter clears and refills, not a snapshot.
     */
    public List<DizilerItems> getList()
    {
        return dizilerList;
    }

    /**
     * Positions are not remapped when filter changes the list, so after filtering a selected
     * position refers to whichever item now sits there.
     */
    public int getSelectedCount()
    {
        return mSelectedItemsIds.size();
    }

    public void setClickListener(ClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    public DizilerItems getItem(int position)
    {
        return dizilerList.get(position);
    }

    @Override
    public int getItemCount()
    {
        return dizilerList.size();
    }

    /**
     * charText must not be null. An empty query restores every item from searchArray; otherwise an
     * item stays when its lowercased name contains the lowercased query, e.g. "AB" keeps "xabc"
     * and drops "xbac".
     */
    public void filter(String charText)
    {
        charText = charText.toLowerCase();
        dizilerList.clear();
        if (charText.length() == 0)
            dizilerList.addAll(searchArray);
        else
        {
            for (DizilerItems wp : searchArray)
            {
                // Items with a null name never match a non-empty query.
                if (wp.getDiziIsim() != null && wp.getDiziIsim().toLowerCase().contains(charText))
                    dizilerList.add(wp);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Keeps the row's views and its pending image request, so a rebind can cancel that request.
     */
    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        TextView isimTV, imdbTV;
        ImageView resimIV;
        RelativeLayout textContainer;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderYeniSeriler(View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);

            // imdbTV is only looked up under this test; otherwise it stays null, and
            // onBindViewHolder skips it under the same test.
            if (TextUtils.equals(gelenIsim,mContext.getString(R.string.imdb)))
                imdbTV = (TextView) itemView.findViewById(R.id.textViewDizilerIMDB);

            isimTV = (TextView) itemView.findViewById(R.id.textViewDizilerIsim);
            resimIV = (ImageView) itemView.findViewById(R.id.imageViewDiziler);
            textContainer = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutDizilerTextContainer);
        }

        @Override
        public void onClick(View v)
        {
            // Without a registered listener, clicks are ignored.
            if (clickListener != null)
                clickListener.itemClicked(v, getPosition());
        }
    }
}
