/*
 * Shows the favourite series as RecyclerView rows with a name and a Volley-loaded poster, reusing
 * the diziler_items layout but binding only those two views. setMovieList keeps the caller's list
 * as the shown list plus a separate snapshot, and filter() rebuilds the shown list from that
 * snapshot. A position-keyed SparseBooleanArray drives the selection border. remove() deletes a
 * row from both lists once a delay equal to the slide-out animation's length has passed.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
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

public class FavorilerAdapter extends RecyclerView.Adapter<FavorilerAdapter.ViewHolderFavoriler> {

    private List<DizilerItems> favoriList = new ArrayList<>();
    private List<DizilerItems> searchArray = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ClickListener clickListener;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private SharedPrefSet sharedPrefSet;
    private boolean isGiris;
    private Context mContext;
    private SparseBooleanArray mSelectedItemsIds;
    /**
     * Only its duration is read in this class, as the delay in remove().
     */
    private Animation anim;

    public FavorilerAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(context);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        mSelectedItemsIds = new SparseBooleanArray();
        mContext = context;
        anim = AnimationUtils.loadAnimation(mContext, android.R.anim.slide_out_right);
        anim.setDuration(500);
    }

    @Override
    public ViewHolderFavoriler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.diziler_items, parent, false);
        return new ViewHolderFavoriler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderFavoriler holder, int position) {
        DizilerItems dizilerItems = favoriList.get(position);
        String diziIsim = dizilerItems.getDiziIsim();
        String resimLink = dizilerItems.getResimLink();

        // İsim
        if (!TextUtils.isEmpty(diziIsim)) {
            holder.isimTV.setText(diziIsim);
        } else {
            holder.isimTV.setText("N/A");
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


        // Positions never stored read false and get the plain border.
        holder.itemView.setBackgroundResource(mSelectedItemsIds.get(position) ? R.drawable.image_border : R.drawable.image_border_none);
    }

    public void setMovieList(List<DizilerItems> dizilerList) {
        // The caller's list object becomes the shown list, so filter() and remove() change that
        // same list.
        this.favoriList = dizilerList;
        // Each call replaces searchArray's items. The snapshot is a separate list, so filter()
        // clearing favoriList leaves it intact.
        searchArray.clear();
        searchArray.addAll(dizilerList);
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // For example, an unselected position 2 becomes selected, and a second call removes it
        // from the array.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void selectView(int position, boolean value) {
        // Passing false deletes the key, keeping size() equal to getSelectedCount().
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
        // Replaces the array; references obtained from getSelectedIds keep the old selections.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    public void remove(final int position){
        // new Handler() binds to the calling thread's Looper, so remove() throws on a thread
        // without one. The delay equals the 500 ms set on the animation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The position is fixed when remove() is called. It names the row in the shown,
                // possibly filtered list; the snapshot drops that same item.
                searchArray.remove(favoriList.remove(position));
                // Notifying only this row lets RecyclerView animate the removal and shift later
                // rows up, instead of redrawing every row. If the list has fewer than position+1
                // rows when the delay ends, the removal throws IndexOutOfBoundsException.
                notifyItemRemoved(position);
            }
        }, anim.getDuration());
    }

    public List<DizilerItems> getSeriler(){
        // Returns the shown list itself, which filter() may have narrowed.
        return favoriList;
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public DizilerItems getItem(int position){
        return favoriList.get(position);
    }

    @Override
    public int getItemCount() {
        return favoriList.size();
    }

    class ViewHolderFavoriler extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isimTV;
        ImageView resimIV;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderFavoriler(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            isimTV = (TextView) itemView.findViewById(R.id.textViewDizilerIsim);

            resimIV = (ImageView) itemView.findViewById(R.id.imageViewDiziler);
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
        // The match is a case-insensitive substring in the default locale. A null query throws;
        // a snapshot item with a null name never matches.
        charText = charText.toLowerCase();
        favoriList.clear();
        // An empty query refills the shown list with every snapshot item in order.
        if (charText.length() == 0) {
            favoriList.addAll(searchArray);
        } else {
            for(DizilerItems dizi : searchArray){
                if (dizi.getDiziIsim() != null && dizi.getDiziIsim().toLowerCase().contains(charText)){
                    favoriList.add(dizi);
                }
            }
        }
        notifyDataSetChanged();
    }
}
