/*
 * Fills an expandable list from groups of cities. Each CityModelForGroup gives one group row
 * showing its letter, and one child row for each entry in its array showing the city name. The
 * adapter holds the groups list by reference and does not copy it, so changes to that list show
 * once the view is refreshed.
 */
package cn.calrinor.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.calrinor.app.R;
import cn.calrinor.app.model.CityModelForGroup;

/**
 * The opened cities: a group row per letter, a child row per city. getGroupView fills the view it
 * is given in place, as OpenCityActivity's pinned header needs.
 */
public class OpenCityExpandAdapter extends BaseExpandableListAdapter {

    private final Context context;
    /**
     * Every group's getArray() must be non-null, because counts and children are read from it
     * directly.
     */
    private final ArrayList<CityModelForGroup> groups;

    public OpenCityExpandAdapter(Context context, ArrayList<CityModelForGroup> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getArray().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getArray().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only within a group;
        // hasStableIds returns false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Only the letter is set, on whatever view is passed in, so a caller can pass its own
        // header view and have it filled for any group.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.open_city_group_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.letter)).setText(groups.get(groupPosition).getLetter());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // The child layout's root is cast to TextView, so open_city_child_item must be a bare
        // TextView.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.open_city_child_item, parent, false);
        }
        ((TextView) convertView).setText(groups.get(groupPosition).getArray().get(childPosition).getCity_name());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every city row can be selected, so a child click listener receives each one.
        return true;
    }
}
