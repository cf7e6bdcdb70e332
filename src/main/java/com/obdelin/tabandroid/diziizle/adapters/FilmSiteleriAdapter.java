/*
 * Shows a list of FilmlerSiteItems in a RecyclerView, one film_siteleri_items row per item, with a
 * description and a picture loaded through the shared Volley ImageLoader. setMovieList swaps in
 * the list and redraws every row. onBindViewHolder fills a recycled holder from the item at its
 * position. A tap on a row is passed on to the ClickListener together with that row's position.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.FilmlerSiteItems;

import java.util.ArrayList;
import java.util.List;

public class FilmSiteleriAdapter extends RecyclerView.Adapter<FilmSiteleriAdapter.ViewHolderFilmSiteleri> {

    /**
     * Starts empty so getItemCount returns 0 before setMovieList is called; after that it is the
     * caller's list itself, not a copy.
     */
    private List<FilmlerSiteItems> filmlerSiteList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private ClickListener clickListener;

    public FilmSiteleriAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
    }

    @Override
    public ViewHolderFilmSiteleri onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.film_siteleri_items, parent, false);
        return new ViewHolderFilmSiteleri(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderFilmSiteleri holder, int position) {
        FilmlerSiteItems filmlerSiteItems = filmlerSiteList.get(position);
        String siteIsim = filmlerSiteItems.getSiteIsim();
        String resimLink = filmlerSiteItems.getSiteResimLink();
        String siteAciklama = filmlerSiteItems.getSiteAciklama();

        // Rows are recycled, so the text is set in both branches, to empty when there is no
        // description, to clear what an earlier item left behind.
        if(!TextUtils.isEmpty(siteAciklama)) {
            holder.aciklamaTV.setText(siteAciklama);
        } else {
            holder.aciklamaTV.setText("");
        }

        // A reused holder may still have a pending request for the picture of the item it showed
        // before; cancelling it keeps that older picture from landing on this row later.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if(!TextUtils.isEmpty(resimLink)) {
            holder.imageContainer = imageLoader.get(resimLink, new ImageLoader.ImageListener() {
                // Volley may first call this with isImmediate true and a null bitmap when the
                // picture is not cached yet, which blanks the view until the real bitmap arrives
                // in a later call.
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
            // With no link no request is made, so the placeholder is shown at once and
            // imageContainer keeps the request that was just cancelled.
            holder.resimIV.setImageResource(R.drawable.yok_300x450);
        }
    }

    public void setMovieList(List<FilmlerSiteItems> filmlerSiteList) {
        this.filmlerSiteList = filmlerSiteList;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return filmlerSiteList.size();
    }

    class ViewHolderFilmSiteleri extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView aciklamaTV;
        ImageView resimIV;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderFilmSiteleri(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            resimIV = (ImageView)itemView.findViewById(R.id.imageViewFilmSiteleri);
            aciklamaTV = (TextView)itemView.findViewById(R.id.textViewAciklama);
        }

        /**
         * Reports the holder's position to the listener; a tap does nothing when no listener has
         * been set.
         */
        @Override
        public void onClick(View v) {
            if(clickListener != null) {
                clickListener.itemClicked(v,getPosition());
            }
        }
    }
}
