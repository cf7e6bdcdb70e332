/*
 * Binds YorumlarItems into RecyclerView rows that show author, post title, comment text, date and
 * a profile image loaded through Volley's ImageLoader. setMovieList swaps in the caller's list and
 * refreshes every row, and each empty or null field falls back to fixed text or a placeholder
 * drawable.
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.YorumlarItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YorumlarAdapter extends RecyclerView.Adapter<YorumlarAdapter.ViewHolderYeniSeriler>
{
    /**
     * After setMovieList this is the caller's list itself, not a copy.
     */
    private List<YorumlarItems> yorumlarList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;

    private SharedPrefSet sharedPrefSet;
    private ClickListener clickListener;

    public YorumlarAdapter(Context context)
    {
        layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();

        sharedPrefSet = new SharedPrefSet(context);
    }

    @Override
    public YorumlarAdapter.ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = layoutInflater.inflate(R.layout.yorumlar_items, parent, false);
        return new YorumlarAdapter.ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position)
    {
        YorumlarItems yorumlarItems = yorumlarList.get(position);
        String profileIsim = yorumlarItems.getComment_author();
        String yorum = yorumlarItems.getComment_content();
        String resimLink = yorumlarItems.getResim_link();
        String postTitle = yorumlarItems.getPostTitle();
        Date tarih = yorumlarItems.getComment_date();

        // Adding value profileIsim to TextView
        if (!TextUtils.isEmpty(profileIsim))
            holder.userNameTV.setText(profileIsim);
        else
            holder.userNameTV.setText("İsimsiz Kullanıcı");

        // An empty title clears the text so that a recycled row does not keep the previous
        // comment's title.
        if (!TextUtils.isEmpty(postTitle))
            holder.postTitleTV.setText(postTitle);
        else
            holder.postTitleTV.setText("");

        if (!TextUtils.isEmpty(yorum))
            holder.yorumTV.setText(yorum);
        else
            holder.yorumTV.setText("Yorumsuz...");

        // %tc prints the full date and time, including the time zone, formatted with the default
        // locale.
        if (tarih != null)
            holder.dateTV.setText(String.format(Locale.getDefault(), "%tc", tarih));
        else
            holder.dateTV.setText("N/A");

        // Set value resimLink to imageView
        if (holder.imageContainer != null)
            holder.imageContainer.cancelRequest();
        // The request cancelled just above belonged to the row's previous item, so its late reply
        // cannot land in this recycled row.
        if (!TextUtils.isEmpty(resimLink))
        {
            holder.imageContainer = imageLoader.get(resimLink, new ImageLoader.ImageListener()
            {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate)
                {
                    // Called at once with the cached bitmap or null, then again when loading
                    // finishes, so an uncached image shows empty until then.
                    holder.profileImage.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError)
                {
                    // On failure, the same placeholder is used as for an empty link.
                    holder.profileImage.setImageResource(R.drawable.yok_300x450);
                }
            });
        }
        else
            holder.profileImage.setImageResource(R.drawable.yok_300x450);
    }

    /**
     * Stores the passed list rather than copying it and redraws every row; no unfiltered copy is
     * kept, unlike the series adapters.
     */
    public void setMovieList(List<YorumlarItems> yorumlarList)
    {
        this.yorumlarList = yorumlarList;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount()
    {
        return yorumlarList.size();
    }

    /**
     * Caches the row's views and the pending image request so that a rebind can cancel it; no
     * click handling is registered.
     */
    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder
    {
        TextView userNameTV, yorumTV, dateTV, postTitleTV;
        ImageView profileImage;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderYeniSeriler(View itemView)
        {
            super(itemView);
            userNameTV = (TextView) itemView.findViewById(R.id.yorumUserName);
            yorumTV = (TextView) itemView.findViewById(R.id.yorum);
            dateTV = (TextView) itemView.findViewById(R.id.yorumDate);
            // The view is cast to RoundedImageView but stored as a plain ImageView, so only
            // ImageView methods are used on it.
            profileImage = (RoundedImageView) itemView.findViewById(R.id.yorumProfileImage);
            postTitleTV = (TextView) itemView.findViewById(R.id.postTitle);
        }
    }
}
