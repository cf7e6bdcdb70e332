/*
 * Feeds a ListView of genres from TurItems, reusing row views through a ViewHolder kept in each
 * view's tag. A click stores the genre's id and name in SharedPrefSet, then adds either a
 * FragmentFilmlerTur or a FragmentTur to contentFrameInner on the back stack, chosen by the stored
 * "term_id". It also writes "GELEN_ISIM", which TurlerAdapter reads when it is built, and
 * dismisses the drawer's static dialog.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdelin.tabandroid.diziizle.FragmentFilmlerTur;
import com.obdelin.tabandroid.diziizle.FragmentNavigationDrawerSade;
import com.obdelin.tabandroid.diziizle.FragmentTur;
import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.items.TurItems;
import com.obdelin.tabandroid.diziizle.sharedpref.SharedPrefSet;

import java.util.ArrayList;
import java.util.List;

public class TurAdapter extends BaseAdapter {
    private List<TurItems> _list = new ArrayList<>();
    private Context context;
    private SharedPrefSet sharedPrefSet;
    private FragmentManager fragmentManager;

    /**
     * The FragmentManager is kept so that row clicks can open the genre screen.
     */
    public TurAdapter(Context context,FragmentManager fm) {
        this.context = context;
        sharedPrefSet = new SharedPrefSet(context);
        fragmentManager = fm;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public int getCount() {
        return _list.size();
    }

    @Override
    public Object getItem(int position) {
        return _list.get(position);
    }

    /**
     * Ids are just positions, which matches hasStableIds returning false.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list by reference; getView and the click handler read it live.
     */
    public void setMovieList(List<TurItems> turList) {
        _list = turList;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; its views are looked up once
        // and cached in the tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tur_list_items,
                    null, false);
            holder = new ViewHolder();
            holder.turCountTV = (TextView) convertView.findViewById(R.id.turSayi);
            holder.turIsimTV = (TextView) convertView.findViewById(R.id.turIsim);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String turIsim = _list.get(position).getTurIsim();
        if (!TextUtils.isEmpty(turIsim)) {
            holder.turIsimTV.setText(turIsim);
        } else {
            // Empty values clear the text so that a reused row does not show the previous genre.
            holder.turIsimTV.setText("");
        }

        String turSayi = _list.get(position).getTurSayi();

        if (!TextUtils.isEmpty(turSayi)) {
            holder.turCountTV.setText(turSayi);
        } else {
            holder.turCountTV.setText("");
        }

        // The listener is set again on every bind, so a recycled view always points at its current
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String id = _list.get(position).getTurID();
                String name = _list.get(position).getTurIsim();
                // "term_id" is read at click time from whatever an earlier screen stored, and it
                // decides which fragment opens.
                String termId = sharedPrefSet.getString("term_id", "");
                sharedPrefSet.putString("cat_id", id);
                sharedPrefSet.putString("cat_name", name);

                    // Both branches pass the same cat_id and cat_name arguments and use the genre
                    // name as both the fragment tag and the back stack entry name; only the
                    // fragment class and the GELEN_ISIM string differ.
                    if (TextUtils.equals(termId, "338")) {
                        FragmentFilmlerTur fragmentInner = new FragmentFilmlerTur();
                        Bundle args = new Bundle();
                        args.putString("cat_id", id);
                        args.putString("cat_name", name);
                        fragmentInner.setArguments(args);
                        sharedPrefSet.putString("GELEN_ISIM", context.getString(R.string.filmler_tur));
                        fragmentManager.beginTransaction().add(R.id.contentFrameInner, fragmentInner, name).addToBackStack(name).commit();
                    }else{
                        FragmentTur fragmentInner = new FragmentTur();
                        Bundle args = new Bundle();
                        args.putString("cat_id", id);
                        args.putString("cat_name", name);
                        fragmentInner.setArguments(args);
                        sharedPrefSet.putString("GELEN_ISIM", context.getString(R.string.tur));
                        fragmentManager.beginTransaction().add(R.id.contentFrameInner, fragmentInner, name).addToBackStack(name).commit();
                    }


                // The dialog is a static field of another class and may not exist, hence the null
                // check.
                if(FragmentNavigationDrawerSade.alertDialog!=null){
                    FragmentNavigationDrawerSade.alertDialog.dismiss();
                }

            }
        });

        return convertView;
    }

    class ViewHolder {

        TextView turIsimTV, turCountTV;
    }
}
