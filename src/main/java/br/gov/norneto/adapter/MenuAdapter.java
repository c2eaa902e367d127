/*
 * Feeds an ExpandableListView from three parallel collections. Each entry of groups is a key into
 * groupItems, which maps it to that group's child list. menuItems gives the title and icon shown
 * at the same position. The group count comes from groups while the group rows read menuItems, so
 * both must have the same order and length.
 */
package br.gov.norneto.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import br.gov.norneto.model.MenuGroup;
import br.gov.norneto.nelmobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The side menu's rows: one per group (icon and title) and, below an open group, one per item of
 * that group's title in groupItems.
 */
public class MenuAdapter extends BaseExpandableListAdapter {

    private final Activity activity;
    private final List groups;
    private final HashMap groupItems;
    private final ArrayList<MenuGroup> menuItems;

    public MenuAdapter(Activity activity, List groups, HashMap groupItems, ArrayList<MenuGroup> menuItems) {
        this.activity = activity;
        this.groups = groups;
        this.groupItems = groupItems;
        this.menuItems = menuItems;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group key without an entry in groupItems yields null here and fails, so every key
        // needs a list, even an empty one.
        return ((List) groupItems.get(groups.get(groupPosition))).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the MenuGroup at that position, not the key from groups.
        return menuItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ((List) groupItems.get(groups.get(groupPosition))).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, which change when the lists change, hence false.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.menu_group, parent, false);
        }
        MenuGroup item = menuItems.get(groupPosition);
        // The root of menu_group must itself be a TextView, since the inflated view is cast
        // directly.
        TextView title = (TextView) convertView;
        title.setText(item.getTitle());
        // An icon of -1 means none: 0 clears the left drawable, so such a row shows only its
        // title.
        title.setCompoundDrawablesWithIntrinsicBounds(item.getIcon() == -1 ? 0 : item.getIcon(), 0, 0, 0);
        return convertView;
    }

    /**
     * Each child must be a String and the root of menu_item a TextView, since both are cast here.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.menu_item, parent, false);
        }
        ((TextView) convertView).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
