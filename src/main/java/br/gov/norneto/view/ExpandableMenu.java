/*
 * Builds an accordion side menu in an Activity from string-array resources. initData loads twenty
 * group titles, each group's item list keyed by its title, and twenty child lists indexed by
 * position. The constructor pairs each title with an icon, hands everything to a MenuAdapter on
 * the layout's list view and installs listeners. Those listeners toggle groups with animation,
 * ignore blank-titled groups and collapse the other groups whenever one expands. Three label
 * strings are kept in fields and pushed to TextViews by updateLabels.
 */
package br.gov.norneto.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import br.gov.norneto.adapter.MenuAdapter;
import br.gov.norneto.model.MenuGroup;
import br.gov.norneto.nelmobile.LayoutIdRes;
import br.gov.norneto.nelmobile.ViewIds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ExpandableMenu {

	/**
	 * Set once in the constructor from the layout; every listener and collapseAll goes through
	 * getListView().
	 */
	private AnimatedExpandableListView listView;

	/**
	 * Keys are group titles, so two groups with the same title share one entry, the later put
	 * winning.
	 */
	HashMap groupItems;

	/**
	 * Indexed by group position rather than title; only getChild reads it.
	 */
	private ArrayList childLists;

	/**
	 * Order sets each group's position and the index of its icon.
	 */
	private List groups;

	private String firstLabel;

	private String secondLabel;

	private String thirdLabel;

	private String selection;

	Activity activity;

	/**
	 * The activity's content view must already hold the menu list view, since it is looked up
	 * here.
	 */
	public ExpandableMenu(Activity activity) {
		this.activity = activity;

		// Must run before the icon loop and the listeners, which all read groups.
		initData();
		// Icon i pairs with group i by position; getResourceId yields -1 when that index holds no
		// resource.
		TypedArray icons = this.activity.getResources().obtainTypedArray(LayoutIdRes.menuGroupIcons);

		ArrayList<MenuGroup> menuItems = new ArrayList<MenuGroup>();

		for (int i = 0; i < groups.size(); i++) {
			MenuGroup menu = new MenuGroup((String) groups.get(i), icons.getResourceId(i, -1));

			menuItems.add(menu);

		}
		// Returns the TypedArray to the system; it must not be read after this point.
		icons.recycle();

		// menuItems carries title and icon pairs in group order, matching the positions in groups.
		MenuAdapter menuAdapter = new MenuAdapter(this.activity, this.groups, this.groupItems, menuItems);
		
		// If the layout lacks this view the field is null and the setAdapter call below throws.
		this.setListView(this.activity.findViewById(ViewIds.menuList));
		
		this.getListView().setAdapter(menuAdapter);
		// Handles every group click itself, so the list never runs its default unanimated toggle.
		this.getListView().setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// A blank or whitespace-only title makes the group inert: returning true consumes
				// the click so it neither expands nor collapses.
				if (((String) groups.get(groupPosition)).trim().equals("")) {
					return true;

				} else {
					// alterna o estado do grupo
					if (getListView().isGroupExpanded(groupPosition)) {
						getListView().collapseGroupAnimated(groupPosition);
					} else {
						getListView().expandGroupAnimated(groupPosition);
					}
					return true;
				}
			}

		});

		// Together with the click handler, this keeps at most one group open at a time.
		this.getListView().setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			public void onGroupExpand(int groupPosition) {
				// Counts groups from the adapter, so the loop covers exactly the groups the
				// adapter reports.
				int count = getListView().getExpandableListAdapter().getGroupCount();

				// fecha todos os outros grupos
				for (int i = 0; i < count; i++) {
					if (i != groupPosition) {
						getListView().collapseGroupAnimated(i);
					}
				}
				// Checks and scrolls to groupPosition, passed directly as the list position.
				getListView().setItemChecked(groupPosition, true);
				getListView().setSelection(groupPosition);
			}
		});

		this.getListView().setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			public void onGroupCollapse(int groupPosition) {
				// Same check and scroll as on expand, so the group stays marked after it closes.
				getListView().setItemChecked(groupPosition, true);
				getListView().setSelection(groupPosition);

			}
		});

	}

	/**
	 * Reads all resources by fixed ids; the groups array needs at least twenty entries, or
	 * groups.get throws IndexOutOfBoundsException.
	 */
	private void initData() {
		groups = new ArrayList();
		groupItems = new HashMap();

		// Arrays.asList gives a fixed-size list backed by the resource array, so groups cannot
		// later grow or shrink.
		groups = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroups));

		List group0Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup0Items));

		List group1Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup1Items));

		List group2Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup2Items));

		List group3Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup3Items));

		List group4Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup4Items));

		List group5Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup5Items));

		List group6Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup6Items));

		List group7Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup7Items));

		List group9Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup9Items));

		List group10Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup10Items));

		List group11Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup11Items));

		List group12Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup12Items));

		List group13Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup13Items));

		List group14Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup14Items));

		List group15Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup15Items));

		List group16Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup16Items));

		List group17Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup17Items));

		List group18Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup18Items));

		// group8Items is loaded out of order but is still stored under groups.get(8) below.
		List group8Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup8Items));

		List group19Items = Arrays.asList(activity.getResources().getStringArray(LayoutIdRes.menuGroup19Items));

		// Group i always receives menuGroup{i}Items.
		groupItems.put(groups.get(0), group0Items);
		groupItems.put(groups.get(1), group1Items);
		groupItems.put(groups.get(2), group2Items);
		groupItems.put(groups.get(3), group3Items);
		groupItems.put(groups.get(4), group4Items);
		groupItems.put(groups.get(5), group5Items);
		groupItems.put(groups.get(6), group6Items);
		groupItems.put(groups.get(7), group7Items);
		groupItems.put(groups.get(8), group8Items);

		groupItems.put(groups.get(9), group9Items);
		groupItems.put(groups.get(10), group10Items);
		groupItems.put(groups.get(11), group11Items);
		groupItems.put(groups.get(12), group12Items);
		groupItems.put(groups.get(13), group13Items);
		groupItems.put(groups.get(14), group14Items);
		groupItems.put(groups.get(15), group15Items);
		groupItems.put(groups.get(16), group16Items);
		groupItems.put(groups.get(17), group17Items);
		groupItems.put(groups.get(18), group18Items);

		groupItems.put(groups.get(19), group19Items);

		// Child list k is appended at index k, so the add order must follow the resource numbering
		// that getChild relies on.
		childLists = new ArrayList();

		List list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList0));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList1));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList2));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList3));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList4));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList5)); 

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList6));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList7)); 

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList8));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList9));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList10));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList11));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList12));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList13));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList14));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList15));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList16));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList17));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList18));

		childLists.add(list);

		list = Arrays.asList(this.activity.getResources().getStringArray(LayoutIdRes.menuChildList19));

		childLists.add(list);

	}
	
	/**
	 * Needs the adapter set by the constructor; every group the adapter reports is collapsed with
	 * animation.
	 */
	public void collapseAll() {
		// fecha todos os grupos
		int count = this.getListView().getExpandableListAdapter().getGroupCount();
		for (int i = 0; i < count; i++) {
			this.getListView().collapseGroupAnimated(i);
		}
	}

	public String getFirstLabel() {
		return firstLabel;
	}

	public String getSecondLabel() {
		return secondLabel;
	}

	public AnimatedExpandableListView getListView() {
		return listView;
	}
	
	/**
	 * For example, getChild(2, 0) returns the first string of menuChildList2; an out-of-range
	 * group or position throws IndexOutOfBoundsException.
	 */
	public String getChild(int group, int position) {
		return (String) ((List) childLists.get(group)).get(position);
	}

	public String getThirdLabel() {
		return thirdLabel;
	}

	public void setFirstLabel(String firstLabel) {
		this.firstLabel = firstLabel;
	}

	public void setSecondLabel(String secondLabel) {
		this.secondLabel = secondLabel;
	}

	public void setListView(AnimatedExpandableListView listView) {
		this.listView = listView;
	}

	public void setThirdLabel(String thirdLabel) {
		this.thirdLabel = thirdLabel;
	}

	public void setSelection(String selection) {
		this.selection = selection;
	}

	/**
	 * The views must exist in the activity's layout, or setText throws. A null label shows as
	 * empty text.
	 */
	public void updateLabels() {

		TextView thirdLabelView = activity.findViewById(ViewIds.thirdLabelText);

		TextView firstLabelView = activity.findViewById(ViewIds.firstLabelText);

		TextView secondLabelView = activity.findViewById(ViewIds.secondLabelText);

		// Shows the field values as they stand, so the setters must run first for new text to
		// appear.
		thirdLabelView.setText(getThirdLabel());
		firstLabelView.setText(getFirstLabel());
		secondLabelView.setText(getSecondLabel());

	}
}
