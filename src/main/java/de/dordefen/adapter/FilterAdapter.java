/*
 * Feeds an expandable list with filter groups and their items, and marks which items are chosen.
 * Each group row shows its title and, when the shared selection map holds an entry under the
 * group's id, shows that entry as text in a band that is otherwise hidden. Each child row shows an
 * item's name and quantity, and is bolded with a visible check mark when its name appears in the
 * group's selected list. The selection map is read on every bind, so redrawn rows reflect its
 * current contents.
 */
package de.dordefen.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.dordefen.R;
import de.dordefen.helper.CustomHashMap;
import de.dordefen.model.filter.Filter;
import de.dordefen.model.filter.FilterItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FilterAdapter extends BaseExpandableListAdapter {
	private final String TAG = this.getClass().getName();

	private static final String CHECK_MARK = "✓";

	private LayoutInflater inflater;
	private Context mContext;
	/**
	 * Selection state: maps a filter id to the list of chosen item names; it is read through
	 * getMap on each row bind and never written here.
	 */
	private CustomHashMap mSelectedFilters;
	private List<Filter> filter;
	/**
	 * Holds the item of the child row bound most recently and is overwritten on each getChildView
	 * call.
	 */
	private FilterItem item;
	private Resources res;

	/**
	 * The list and selection holder are kept by reference, so later changes to them are seen on
	 * the next bind.
	 */
	public FilterAdapter(Context context, ArrayList<Filter> filter, CustomHashMap selectedFilters) {
		this.filter = filter;
		mContext = context;
		res = context.getResources();
		mSelectedFilters = selectedFilters;
	}

	@Override
	public int getGroupCount() {
		if (filter.size() < 1) {
			return 0;
		}
		return filter.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return filter.get(groupPosition).getItems().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return filter.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return filter.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Only the child position is used, so child ids repeat across groups.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is passed in, so every text, typeface and
		// visibility below must be set on each call.
		if (convertView == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expandable_listview_group, parent, false);
		}

		TextView title = convertView.findViewById(R.id.expandable_listview_group_title);
		TextView group = convertView.findViewById(R.id.expandable_listview_group_selected_item);
		LinearLayout filterBackground = convertView.findViewById(R.id.expandable_listview_group_selected_item_linearlayout);

		title.setTypeface(null, Typeface.BOLD);
		title.setText(filter.get(groupPosition).getTitle());
		title.setContentDescription(res.getString(R.string.content_description_refine_filter_option) + " " + filter.get(groupPosition).getTitle());

		Map<String, List<String>> selectedFilters = mSelectedFilters.getMap();
		String selectedFilterName = "";

		// The group's id is the map key; for a standard list holding Red and Blue the text becomes
		// "[Red, Blue]", and an empty list still gives "[]", which shows the band.
		if (selectedFilters.containsKey(filter.get(groupPosition).getId()) == true) {
			selectedFilterName = selectedFilters.get(filter.get(groupPosition).getId()).toString();
		}

		if (selectedFilterName.length() > 0) {
			filterBackground.setVisibility(View.VISIBLE);
		} else {
			filterBackground.setVisibility(View.GONE);
		}

		group.setText(selectedFilterName);
		group.setContentDescription(res.getString(R.string.content_description_refine_filter_options_selected) + " " + selectedFilterName);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

		if (convertView == null) {
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.expandable_listview_item, parent, false);
		}

		item = (FilterItem) filter.get(groupPosition).getItems().get(childPosition);

		// This local shadows the field, which is why the field is reached as this.filter below.
		TextView filter = convertView.findViewById(R.id.expandable_listview_item_title);
		TextView number = convertView.findViewById(R.id.expandable_listview_item_quantity);
		TextView checkMark = convertView.findViewById(R.id.expandable_listview_item_checkbox);

		filter.setText(item.getName());
		filter.setTypeface(null, Typeface.NORMAL);
		filter.setTypeface(filter.getTypeface(), Typeface.NORMAL);
		// The placeholderBraket string is a format taking the quantity as its one argument.
		number.setText(String.format(res.getString(R.string.placeholderBraket), item.getQuantity()));
		number.setTypeface(null, Typeface.NORMAL);
		checkMark.setText(CHECK_MARK);
		// The mark is reset to invisible because a recycled row may still show it; invisible keeps
		// its layout space.
		checkMark.setVisibility(View.INVISIBLE);
		checkMark.setTypeface(null, Typeface.BOLD);

		Map<String, List<String>> selectedFilters = mSelectedFilters.getMap();

		if (selectedFilters.containsKey(this.filter.get(groupPosition).getId()) == true) {

			List<String> selectedItems = selectedFilters.get(this.filter.get(groupPosition).getId());

			// Items match by exact name, so a duplicate name in the selected list only repeats the
			// same styling.
			for (int i = 0; i < selectedItems.size(); i++) {
				if (selectedItems.get(i).equals(item.getName())) {
					filter.setText(item.getName());
					filter.setTypeface(null, Typeface.BOLD);
					filter.setTypeface(filter.getTypeface(), Typeface.BOLD);
					number.setText(String.format(res.getString(R.string.placeholderBraket), item.getQuantity()));
					number.setTypeface(null, Typeface.NORMAL);
					checkMark.setText(CHECK_MARK);
					checkMark.setVisibility(View.VISIBLE);
					checkMark.setTypeface(null, Typeface.BOLD);
				}
			}
		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
