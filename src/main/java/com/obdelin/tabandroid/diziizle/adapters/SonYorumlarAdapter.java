/*
 * Feeds a RecyclerView with comment rows from yorumlarList, showing the author, post title, text,
 * date and a profile picture loaded through the shared Volley ImageLoader. setMovieList installs
 * the list and keeps a copy in searchArray, and filter() rebuilds yorumlarList from that copy by
 * post title. A tap on a row goes to the ClickListener with the row position.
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

public class SonYorumlarAdapter extends RecyclerView.Adapter<SonYorumlarAdapter.ViewHolderYeniSeriler> {

    private List<YorumlarItems> yorumlarList = new ArrayList<>();
    private List<YorumlarItems> searchArray = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ClickListener clickListener;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private SharedPrefSet sharedPrefSet;

    public SonYorumlarAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(context);
    }

    @Override
    public ViewHolderYeniSeriler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.yorumlar_items, parent, false);
        return new ViewHolderYeniSeriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderYeniSeriler holder, int position) {

        YorumlarItems itemCurrent = yorumlarList.get(position);
        final String profileIsim = itemCurrent.getComment_author();
        final String yorum = itemCurrent.getComment_content();
        final String resimLink = itemCurrent.getResim_link();
        final String postTitle = itemCurrent.getPostTitle();
        final Date tarih = itemCurrent.getComment_date();

        // A missing author or comment text gets placeholder text, while a missing post title is
        // left blank.
        if (!TextUtils.isEmpty(profileIsim)) {
            holder.userNameTV.setText(profileIsim);
        } else {
            holder.userNameTV.setText("İsimsiz Kullanıcı");
        }

        if (!TextUtils.isEmpty(postTitle)) {
            holder.postTitleTV.setText(postTitle);
        } else {
            holder.postTitleTV.setText("");
        }

        if (!TextUtils.isEmpty(yorum)) {
            holder.yorumTV.setText(yorum);
        } else {
            holder.yorumTV.setText("Yorumsuz...");
        }
        if (tarih != null){
            // %tc gives the full date and time for the default locale, and a missing date shows
            // N/A.
            holder.dateTV.setText(String.format(Locale.getDefault(),"%tc", tarih));
        } else {
            holder.dateTV.setText("N/A");
        }
        // Cancels the recycled holder's earlier image request, so a late response for another
        // comment cannot overwrite this row's picture.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if (!TextUtils.isEmpty(resimLink)) {
            // onResponse may run first with a null bitmap when nothing is cached, which clears the
            // old picture until the real one arrives. Load errors and missing links both use the
            // yok_300x450 drawable.
            holder.imageContainer = imageLoader.get(resimLink, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    holder.profileImage.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    holder.profileImage.setImageResource(R.drawable.yok_300x450);
                }
            });

        } else {
            holder.profileImage.setImageResource(R.drawable.yok_300x450);
        }
    }


    /**
     * yorumlarList becomes the caller's list itself, so filter() clearing it also empties the
     * caller's list. searchArray becomes a copy of the list passed in, the source for filter().
     */
    public void setMovieList(List<YorumlarItems> myList) {
        this.yorumlarList = myList;
        this.searchArray = new ArrayList<>(myList);
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so it shrinks after filter() with text and returns to the full
        // count after filter("").
        return yorumlarList.size();
    }

    class ViewHolderYeniSeriler extends RecyclerView.ViewHolder implements View.OnClickListener{

        TextView userNameTV;
        ImageView profileImage;
        TextView yorumTV;
        TextView dateTV;
        TextView postTitleTV;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderYeniSeriler(View itemView) {
            super(itemView);
            // Only the whole row listens for clicks, because this holder has no buttons of its
            // own.
            itemView.setOnClickListener(this);
            userNameTV = (TextView)itemView.findViewById(R.id.yorumUserName);
            yorumTV = (TextView) itemView.findViewById(R.id.yorum);
            dateTV = (TextView)itemView.findViewById(R.id.yorumDate);
            // Cast to the rounded view class but stored as a plain ImageView, since only image
            // setters are called on it.
            profileImage = (RoundedImageView) itemView.findViewById(R.id.yorumProfileImage);
            postTitleTV = (TextView)itemView.findViewById(R.id.postTitle);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps until setClickListener has been called, and otherwise passes the
            // holder's position at the time of the tap.
            if (clickListener != null) {
                clickListener.itemClicked(v, getPosition());
            }
        }
    }

    /**
     * Case-insensitive substring match on the post title, using the default locale. Empty text
     * restores all of searchArray. For non-empty text, an item with no post title does not match.
     */
    public void filter(String text) {
        String charText = text.toLowerCase();
        // Clearing and then refilling works because searchArray is the separate copy made by
        // setMovieList.
        yorumlarList.clear();
        if (charText.length() == 0) {
            yorumlarList.addAll(searchArray);
        }
        else
        {
            for (YorumlarItems wp : searchArray) {
                // For example, the text "Ep" becomes "ep" and matches a post titled "Final Ep 2".
                if (wp.getPostTitle() != null && wp.getPostTitle().toLowerCase().contains(charText)) {
                    yorumlarList.add(wp);
                }
            }
        }
        notifyDataSetChanged();
    }
}
