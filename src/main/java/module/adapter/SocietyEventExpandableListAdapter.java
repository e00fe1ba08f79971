/*
 * Backs an ExpandableListView with a list of date keys and a map from each key to that date's
 * events. A group position indexes headerList, and that group's children are looked up in
 * childList under the key at that position. Every key in headerList needs a non-null entry in
 * childList, because child counts and children are read from it without a check.
 */
package module.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.taldadex.android.R;

import java.util.HashMap;
import java.util.List;

import module.bin.SocietyEvents;
import module.blu.AppUtility;

/**
 * Society events grouped by date: each group is an event_date (yyyyMMdd) and its children are the
 * events of that date.
 */
public class SocietyEventExpandableListAdapter extends BaseExpandableListAdapter {
    private List<String> headerList;
    private HashMap<String, List<SocietyEvents>> childList;
    private LayoutInflater layoutInflater;

    public SocietyEventExpandableListAdapter(List<String> headerList, HashMap<String, List<SocietyEvents>> childList, Context context) {
        // Both collections are stored as given, not copied. Changing them later affects what the
        // list shows once it redraws.
        this.headerList = headerList;
        this.childList = childList;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getGroupCount() {
        return headerList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: with headerList ["20240105"] mapped to three events, group 0 reports 3
        // children.
        return childList.get(headerList.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childList.get(headerList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a child id is unique only within its group. hasStableIds
        // returning false tells the list not to rely on them across data changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        // Reuses the recycled row when one is passed in and inflates only when none exists. The
        // text is reset on every call, so a reused row never shows an old date.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_event_date, parent, false);
        }
        ((TextView) view.findViewById(R.id.item_event_date_tv_date)).setText(AppUtility.getConvertedDateOnly(headerList.get(groupPosition)));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        if (view == null) {
            view = layoutInflater.inflate(R.layout.item_event, parent, false);
        }
        // The cast holds because getChild returns an element of a List<SocietyEvents>.
        SocietyEvents societyEvents = (SocietyEvents) getChild(groupPosition, childPosition);
        ((TextView) view.findViewById(R.id.item_event_tv_name)).setText(societyEvents.name);
        ((TextView) view.findViewById(R.id.item_event_tv_description)).setText(societyEvents.description);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning false means the event rows can't be selected.
        return false;
    }
}
