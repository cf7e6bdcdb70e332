/*
 * Group rows show the season number followed by ". Sezon", and child rows show the episode number
 * followed by ". Bölüm". Each row inflates its layout only when no recycled view is offered. Ids
 * are plain positions and hasStableIds is false, so the list does not track rows by id across data
 * changes.
 */
package com.obdelin.tabandroid.diziizle.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obdelin.tabandroid.diziizle.R;

import java.util.HashMap;
import java.util.List;

/**
 * Seasons as groups (the season numbers in parent) and their episodes as children (the episode
 * numbers child holds for that season). It keeps the caller's own collections, so filling them
 * and calling notifyDataSetChanged is enough.
 */
public class SezonlarFragmentCFragmentBolumlerAdapter extends BaseExpandableListAdapter {
    private LayoutInflater layoutInflater;
    /**
     * Keyed by season number, not by group position: the season is looked up in parent first, then
     * used as the key here.
     */
    private HashMap<Integer, List<Integer>> child;
    private List<Integer> parent;

    public SezonlarFragmentCFragmentBolumlerAdapter(Context context, HashMap<Integer, List<Integer>> child, List<Integer> parent) {
        this.layoutInflater = LayoutInflater.from(context);
        this.child = child;
        this.parent = parent;
    }

    @Override
    public int getGroupCount() {
        return parent.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A season in parent with no entry in child counts as 0 episodes. For example, parent [1,
        // 2] with a list only under key 1 gives 0 children for group 1, which is season 2.
        List<Integer> bolumler = child.get(parent.get(groupPosition));
        return bolumler == null ? 0 : bolumler.size();
    }

    @Override
    public Integer getGroup(int groupPosition) {
        return parent.get(groupPosition);
    }

    @Override
    public Integer getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount there is no null check here. It is called only for childPosition
        // below that count, which is 0 when the list is missing.
        return child.get(parent.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are unique only within their group; hasStableIds false means the list does not
        // rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup viewGroup) {
        // A recycled view is reused when one is given; the TextView is looked up each time because
        // no holder is kept.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.sezonlar_fragment_c_group_item, viewGroup, false);
        }
        TextView groupText = (TextView) convertView.findViewById(R.id.groupText);
        // For example, season 3 shows as "3. Sezon".
        groupText.setText(getGroup(groupPosition) + ". Sezon");
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup viewGroup) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.sezonlar_fragment_c_child_item, viewGroup, false);
        }
        TextView childText = (TextView) convertView.findViewById(R.id.childText);
        childText.setText(getChild(groupPosition, childPosition) + ". Bölüm");
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Needed for the fragment's OnChildClickListener to be called.
        return true;
    }
}
