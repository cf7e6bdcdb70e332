/*
 * Binds episode rows of a RecyclerView. Each row shows the name in bold-italic serif, a view count
 * and a formatted date, plus icons whose filled or empty vector drawables reflect the view count,
 * the comment count, the watch-later flag and the watched state. The login flag and e-mail are
 * read from SharedPrefSet when the adapter is built. While logged in, ticking a row's checkbox
 * marks the item, adjusts a counter on ActivityBolumler and posts the new state through HTMLoku;
 * while logged out, the tick is undone and a toast is shown. Taps on the row and on its play,
 * comment and watch-later buttons reach the registered ClickListener with the tapped view and the
 * adapter position.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.obdelin.tabandroid.diziizle.ActivityBolumler;
import com.obdelin.tabandroid.diziizle.HTMLoku;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.VolleySingleton;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.BolumlerItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;
import com.telly.mrvector.MrVector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BolumlerAdapter extends RecyclerView.Adapter<BolumlerAdapter.ViewHolderBolumler> {
    private List<BolumlerItems> bolumlerList = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ClickListener clickListener;
    private VolleySingleton volleySingleton;
    private ImageLoader imageLoader;
    private SharedPrefSet sharedPrefSet;
    /**
     * Static, so every instance shares it; it holds the login flag read by whichever adapter was
     * constructed last.
     */
    private static boolean isGiris;
    private Context context;
    private Activity activity;
    /**
     * Each icon is inflated once in the constructor, and the same Drawable object is given to
     * every row that needs it.
     */
    private Drawable yorumYok;
    private Drawable yorumVar;
    private Drawable dahaSonraIzleBos;
    private Drawable dahaSonraIzleDolu;
    private Drawable oynatBos;
    private Drawable oynatDolu;
    private Drawable izlenmeBos;
    private Drawable izlenmeDolu;
    /**
     * Sent with each watched-state post; empty when no e-mail is stored.
     */
    private String email = "";

    public BolumlerAdapter(Context context, Activity activity) {
        layoutInflater = LayoutInflater.from(context);
        volleySingleton = VolleySingleton.getInstance();
        imageLoader = volleySingleton.getImageLoader();
        sharedPrefSet = new SharedPrefSet(context);
        isGiris = sharedPrefSet.getBoolean("LOGIN", false);
        yorumYok = MrVector.inflate(context.getResources(), R.drawable.icon_yorum_yok);
        yorumVar = MrVector.inflate(context.getResources(), R.drawable.icon_yorum_var);
        dahaSonraIzleBos = MrVector.inflate(context.getResources(), R.drawable.icon_daha_sonra_izle_bos);
        dahaSonraIzleDolu = MrVector.inflate(context.getResources(), R.drawable.icon_daha_sonra_izle_dolu);
        oynatBos = MrVector.inflate(context.getResources(), R.drawable.icon_oynat_bos);
        oynatDolu = MrVector.inflate(context.getResources(), R.drawable.icon_oynat_dolu);
        izlenmeBos = MrVector.inflate(context.getResources(), R.drawable.icon_izlenme_bos);
        izlenmeDolu = MrVector.inflate(context.getResources(), R.drawable.icon_izlenme_dolu);
        this.context = context;
        this.activity = activity;
        email = sharedPrefSet.getString("email", "");
    }

    @Override
    public ViewHolderBolumler onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.bolumler_items, parent, false);
        return new ViewHolderBolumler(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderBolumler holder, final int position) {
        BolumlerItems bolumlerItems = bolumlerList.get(position);
        final String bolumIsim, commentCount, izlenmeSayisi, dahaSonraIzle, bolumId;
        bolumIsim = bolumlerItems.getIsim();
        commentCount = bolumlerItems.getTotalComments();
        izlenmeSayisi = bolumlerItems.getIzlenmeSayisi();
        dahaSonraIzle = bolumlerItems.getDsi();
        final boolean selected = bolumlerItems.isSelected();
        Date tarih = bolumlerItems.getTarih();
        // Same item as bolumlerItems, read again by position.
        bolumId = bolumlerList.get(position).getId();

        holder.isimTV.setTypeface(Typeface.SERIF, Typeface.BOLD_ITALIC);

        // Bölüm İsimleri
        if (!TextUtils.isEmpty(bolumIsim)) {
            holder.isimTV.setText(bolumIsim);
        } else {
            holder.isimTV.setText("N/A");
        }

        // Bölüm izlenme sayıları
        if(!TextUtils.isEmpty(izlenmeSayisi)){
            holder.izlenmeSayisiTV.setText(izlenmeSayisi);
        }else {
            holder.izlenmeSayisiTV.setText("0");
        }

        // icon_izlenme_dolu yapma
        if(!TextUtils.isEmpty(izlenmeSayisi)){
            int iSayisi = Integer.parseInt(izlenmeSayisi);
            if(iSayisi > 0){
                holder.izlenmeIV.setImageDrawable(izlenmeDolu);
            }else {
                holder.izlenmeIV.setImageDrawable(izlenmeBos);
            }
        }else {
            holder.izlenmeIV.setImageDrawable(izlenmeBos);
        }

        // oynat icon doldur-boşalt
        if(isGiris){
            if(selected){
                holder.izleIB.setImageDrawable(oynatDolu);
            }else {
                holder.izleIB.setImageDrawable(oynatBos);
            }
        }else {
            holder.izleIB.setImageDrawable(oynatBos);
        }

        // icon_daha_sonra_bos doldur-boşalt
        if(isGiris){
            if(TextUtils.equals("1", dahaSonraIzle)){
                holder.dahaSonraIzleAddIB.setImageDrawable(dahaSonraIzleDolu);
            }else {
                holder.dahaSonraIzleAddIB.setImageDrawable(dahaSonraIzleBos);
            }
        }else {
            holder.dahaSonraIzleAddIB.setImageDrawable(dahaSonraIzleBos);
        }

        // Yorum
        if (!TextUtils.isEmpty(commentCount)) {
            int iCommentCount = Integer.parseInt(commentCount);
            if (iCommentCount > 0) {
                holder.yorumlaIB.setImageDrawable(yorumVar);
            } else {
                holder.yorumlaIB.setImageDrawable(yorumYok);
            }
        } else {
            holder.yorumlaIB.setImageDrawable(yorumYok);
        }

        // Tarih
        if (tarih != null) {
            // %tc prints the full date and time using the default locale.
            holder.tarihTV.setText(String.format(Locale.getDefault(), "%tc", tarih));
        } else {
            holder.tarihTV.setText("N/A");
        }

        // The checked state and tag are set only when logged in, and the click listener reads the
        // tag only in its logged-in branch.
        if (isGiris) {
            holder.checkBox.setChecked(selected);
            holder.checkBox.setTag(bolumlerList.get(position));
        }

        // A new listener is attached on every bind, replacing the one from the row this holder
        // showed before. The captured position and finals therefore belong to the current row.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isGiris){
                    CheckBox cb = (CheckBox) v;
                    boolean clicked = cb.isChecked();

                    // The tag was set to bolumlerList.get(position) at bind time, so both
                    // setSelected calls below update the same item unless the list was replaced in
                    // between.
                    BolumlerItems data = (BolumlerItems) cb.getTag();

                    data.setSelected(clicked);
                    bolumlerList.get(position).setSelected(clicked);
                    // Rebinding all rows redraws this row's play icon to match the new selected
                    // flag.
                    notifyDataSetChanged();

                    // The counter rises by one per tick and falls by one per untick. The post
                    // sends this episode's id and name with "1" on a tick and "2" on an untick.
                    if (clicked) {
                        ActivityBolumler.izlenmeDurumSayisi++;
                        new HTMLoku(context, activity).postDataForIzlenme(bolumId, bolumIsim, "1", email);
                    } else {
                        ActivityBolumler.izlenmeDurumSayisi--;
                        new HTMLoku(context, activity).postDataForIzlenme(bolumId, bolumIsim, "2", email);
                    }

                }else {
                    // Nothing was stored, so the box the click ticked is unticked again.
                    ((CheckBox) v).setChecked(false);
                    Toast.makeText(context, context.getString(R.string.giris_yapmalisiniz), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void setMovieList(List<BolumlerItems> bolumlerList) {
        // The caller's list is kept rather than copied, so setSelected calls in the checkbox
        // listener change the caller's items.
        this.bolumlerList = bolumlerList;
        notifyDataSetChanged();
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return bolumlerList.size();
    }

    class ViewHolderBolumler extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView isimTV, izlenmeSayisiTV, tarihTV;
        ImageView izlenmeIV;
        ImageButton izleIB, yorumlaIB, dahaSonraIzleAddIB;
        CheckBox checkBox;

        public ViewHolderBolumler(View itemView) {
            super(itemView);
            // The row and the three buttons below share this holder's onClick, and the listener
            // tells them apart by the View passed. The checkbox gets its own listener in
            // onBindViewHolder.
            itemView.setOnClickListener(this);

            isimTV = (TextView) itemView.findViewById(R.id.yeniSerilerIsim);

            izlenmeIV = (ImageView) itemView.findViewById(R.id.imageViewIzlenme);

            izleIB = (ImageButton) itemView.findViewById(R.id.izle);
            izleIB.setOnClickListener(this);

            yorumlaIB = (ImageButton) itemView.findViewById(R.id.yorumYap);
            yorumlaIB.setOnClickListener(this);

            dahaSonraIzleAddIB = (ImageButton) itemView.findViewById(R.id.imageButtonDahaSonraIzle);
            dahaSonraIzleAddIB.setOnClickListener(this);

            izlenmeSayisiTV = (TextView) itemView.findViewById(R.id.izlenme);

            checkBox = (CheckBox) itemView.findViewById(R.id.izlenmeCheckBox);

            tarihTV = (TextView) itemView.findViewById(R.id.yeniSerilerTarih);
        }

        @Override
        public void onClick(View v) {
            // Without a registered listener, row and button taps do nothing.
            if (clickListener != null) {
                clickListener.itemClicked(v, getPosition());
            }
        }
    }
}
