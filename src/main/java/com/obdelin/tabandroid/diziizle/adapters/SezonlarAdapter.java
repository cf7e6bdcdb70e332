/*
 * Binds SezonlarItems to season rows that show a name, total, watched and unwatched episode
 * counts, and a progress bar of watched out of total. Counts arrive as strings and are parsed with
 * Integer.valueOf, and empty values fall back to fixed defaults. setMovieList swaps in the
 * caller's list, and row taps go to the ClickListener with the row's position.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.SezonlarItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.List;

public class SezonlarAdapter extends RecyclerView.Adapter<SezonlarAdapter.ViewHolderSezonlarAdapter> {
    /**
     * Empty until setMovieList is called, so no rows are shown before data arrives.
     */
    private List<SezonlarItems> sezonlarList = new ArrayList<SezonlarItems>();
    private Context context;
    // holds a reference to the layout inflater service and other references
    private LayoutInflater layoutInflater;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private SharedPrefSet sharedPrefSet;
    private ClickListener clickListener;

    public SezonlarAdapter(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(context);
    }

    @Override
    public ViewHolderSezonlarAdapter onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.sezonlar_fargment_b_list_items, parent, false);
        return new ViewHolderSezonlarAdapter(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderSezonlarAdapter holder, int position) {
        // An empty or null name shows the R.string.sezon_ismi_yok text instead.
        final String isim = sezonlarList.get(position).getIsim();
        if (!TextUtils.isEmpty(isim))
            holder.isimTV.setText(isim);
        else
            holder.isimTV.setText(context.getString(R.string.sezon_ismi_yok));

        // The total sets the bar's maximum: "10" gives max 10, and with no total the bar uses 100
        // while the count shows "000".
        final   String toplam = sezonlarList.get(position).getBolumSayisi();
        if (!TextUtils.isEmpty(toplam)) {
            holder.toplamTV.setText(toplam);
            // This runs before setProgress below, because ProgressBar clamps progress to the max
            // it has at that moment; toplam must be a decimal integer string, or Integer.valueOf
            // throws NumberFormatException.
            holder.progPR.setMax(Integer.valueOf(toplam));
        } else {
            holder.toplamTV.setText("000");
            holder.progPR.setMax(100);
        }

        // The watched count sets the bar's progress: "4" with a total of "10" fills 40%, and an
        // empty value leaves it at 0.
        final String izlendi = sezonlarList.get(position).getBolumIzlenmeSayisi();
        if (!TextUtils.isEmpty(izlendi)) {
            holder.izlendiTV.setText(izlendi);
            holder.progPR.setProgress(Integer.valueOf(izlendi));
        } else {
            holder.izlendiTV.setText("0");
            holder.progPR.setProgress(0);
        }

        // Unwatched is the total minus the watched count, with a missing watched count taken as 0:
        // 10 and "4" give "6", while 10 and an empty count give "10". Without a total, no
        // difference is computed and the row shows "0".
        if (!TextUtils.isEmpty(toplam)) {
            int toplam_int = Integer.valueOf(toplam);
            int izlendi_int = TextUtils.isEmpty(izlendi) ? 0 : Integer.valueOf(izlendi);
            int izlenmedi_int = toplam_int - izlendi_int;
            String izlenmedi = String.valueOf(izlenmedi_int);
            holder.izlenmediTV.setText(izlenmedi);
        } else
            holder.izlenmediTV.setText("0");
    }

    /**
     * Keeps a reference to the caller's list and redraws the whole data set, whose size may
     * differ from the one shown.
     */
    public void setMovieList(List<SezonlarItems> sezonlarList) {
        this.sezonlarList = sezonlarList;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return sezonlarList.size();
    }

    /**
     * Caches the four count views and the progress bar of one row; taps on the row go to onClick.
     */
    public class ViewHolderSezonlarAdapter extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isimTV, izlendiTV, izlenmediTV, toplamTV;
        ProgressBar progPR;

        public ViewHolderSezonlarAdapter(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);

            isimTV = (TextView) itemView.findViewById(R.id.sezonIsim);
            izlendiTV = (TextView) itemView.findViewById(R.id.izlendi);
            izlenmediTV = (TextView) itemView.findViewById(R.id.izlenmedi);
            toplamTV = (TextView) itemView.findViewById(R.id.toplam);
            progPR = (ProgressBar) itemView.findViewById(R.id.videoProgressBar);
        }

        @Override
        public void onClick(View v) {
            // Sends the tapped view and the holder's position, which indexes the list given to
            // setMovieList.
            if (clickListener != null)
                clickListener.itemClicked(v, getPosition());
        }
    }
}
