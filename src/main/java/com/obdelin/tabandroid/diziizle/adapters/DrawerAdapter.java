/*
 * Binds each Information entry to an inflated drawer_row view by setting its title text and icon
 * drawable. Each holder registers itself as its row's click listener and passes taps to whatever
 * ClickListener the adapter holds at that moment. Taps made before setClickListener are dropped.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdelin.tabandroid.diziizle.R;
import com.obdelin.tabandroid.diziizle.communicators.ClickListener;
import com.obdelin.tabandroid.diziizle.items.Information;

import java.util.Collections;
import java.util.List;

/**
 * Rows of the navigation drawer: an icon and a title each; a tap calls itemClicked with the row's
 * position.
 */
public class DrawerAdapter extends RecyclerView.Adapter<DrawerAdapter.ViewHolderDrawer> {
    /**
     * The empty default is replaced by the constructor's list, which is kept by reference. Later
     * changes to it show only after a notify call.
     */
    private List<Information> data = Collections.emptyList();
    private LayoutInflater layoutInflater;
    private ClickListener clickListener;

    public DrawerAdapter(Context context, List<Information> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolderDrawer onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.drawer_row, parent, false);
        return new ViewHolderDrawer(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderDrawer holder, int position) {
        Information current = data.get(position);
        holder.title.setText(current.title);
        holder.icon.setImageDrawable(current.icon);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class ViewHolderDrawer extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title;
        ImageView icon;

        public ViewHolderDrawer(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.listText);
            icon = (ImageView) itemView.findViewById(R.id.listIcon);
            // Registered once per holder instead of on every bind; the position is read when the
            // tap happens.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // getPosition gives the holder's current position at tap time. It can be -1
                // (NO_POSITION) while the row is being removed.
                clickListener.itemClicked(v, getPosition());
            }
        }
    }
}
