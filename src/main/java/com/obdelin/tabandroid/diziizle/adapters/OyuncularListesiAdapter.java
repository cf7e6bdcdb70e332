/*
 * Binds OyuncularItems to rows that show a name, a character name and a small profile image loaded
 * with Volley's ImageLoader. The image URL is built from the path stored in each item.
 * setMovieList swaps in the caller's list and redraws all rows. Row taps are passed with their
 * position to the ClickListener set through setClickListener.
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
import com.obdelin.tabandroid.diziizle.items.OyuncularItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.List;

public class OyuncularListesiAdapter extends RecyclerView.Adapter<OyuncularListesiAdapter.ViewHolderOyuncularListesi> {
    /**
     * Starts empty, so getItemCount returns 0 until setMovieList supplies data.
     */
    private List<OyuncularItems> oyuncularList = new ArrayList<OyuncularItems>();
    private Context context;
    // holds a reference to the layout inflater service and other references
    private LayoutInflater layoutInflater;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private SharedPrefSet sharedPrefSet;
    private ClickListener clickListener;

    public OyuncularListesiAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(context);
    }

    @Override
    public ViewHolderOyuncularListesi onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.activity_oyuncular_listesi_items, parent, false);
        return new ViewHolderOyuncularListesi(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderOyuncularListesi holder, int position) {
        // Both branches set the text, so a recycled row never keeps the previous actor's name; the
        // same holds for the character below.
        final String name = oyuncularList.get(position).getName();
        if (!TextUtils.isEmpty(name))
            holder.nameTextView.setText(name);
        else
            holder.nameTextView.setText("N/A");

        final String character = oyuncularList.get(position).getCharacter();
        if (!TextUtils.isEmpty(character))
            holder.characterTextView.setText(character);
        else
            holder.characterTextView.setText("N/A");

        String resimLink = oyuncularList.get(position).getResimLink();
        // Stops any image request the holder still has from the row it showed before it was
        // recycled.
        if (holder.imageContainer != null) holder.imageContainer.cancelRequest();
        if (!TextUtils.isEmpty(resimLink)) {
            // the item only holds the image path, prefix it with the TMDb image base URL
            resimLink = "http://image.tmdb.org/t/p/w90" + resimLink;
            // Volley can call onResponse immediately with a null bitmap before the download
            // finishes, which clears the recycled image.
            holder.imageContainer = imageLoader.get(resimLink, new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    holder.resimIV.setImageBitmap(response.getBitmap());
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Failed loads show the same placeholder as rows with no image path.
                    holder.resimIV.setImageResource(R.drawable.yok_300x450);
                }
            });
        } else
            holder.resimIV.setImageResource(R.drawable.yok_300x450);

    }

    public void setMovieList(List<OyuncularItems> oyuncularList) {
        // Stores the reference rather than a copy, so later changes to the caller's list appear
        // after the next notify call.
        this.oyuncularList = oyuncularList;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return oyuncularList.size();
    }

    public class ViewHolderOyuncularListesi extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameTextView, characterTextView;
        ImageView resimIV;
        ImageLoader.ImageContainer imageContainer;

        public ViewHolderOyuncularListesi(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            characterTextView = (TextView) itemView.findViewById(R.id.caracter_text_view);
            resimIV = (ImageView) itemView.findViewById(R.id.oyuncu_image_view);
            nameTextView = (TextView) itemView.findViewById(R.id.name_text_view);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current position, which indexes the list last given to
            // setMovieList.
            if (clickListener != null)
                clickListener.itemClicked(v, getPosition());
        }
    }
}
