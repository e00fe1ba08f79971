/*
 * Shows a society's events both on a calendar and in an expandable list grouped by date.
 * onCreateView inflates the layout and wires a checkbox that hides the calendar while it is
 * checked. Each onResume requests the event list from the server for the preferences' parent id.
 * The response callback converts each event's date for the calendar and collects the distinct
 * dates in first-seen order. It then groups the events under those dates, installs a new adapter
 * and expands every group.
 */
package com.taldadex.android.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import module.adapter.SocietyEventExpandableListAdapter;
import module.base.BaseFragment;
import module.bin.SocietyEvents;
import module.blu.ParamUtils;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.utils.LogUtil;
import module.views.CustomCalendar;

import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class EventsFragment extends BaseFragment {
    private View view;
    private CustomCalendar customCalendar;
    private ExpandableListView expandableListView;
    private SocietyEventExpandableListAdapter societyEventExpandableListAdapter;

    private List<SocietyEvents> societyEventsList;

    /**
     * Holds the distinct event_date strings in first-seen order, and their indexes are the
     * adapter's group positions.
     */
    private List<String> headerList;
    /**
     * Both collections live as long as the fragment. Each successful load refills the calendar
     * events and replaces the list of each date.
     */
    private HashMap<String, List<SocietyEvents>> chieldList = new HashMap<>();
    private List<CustomCalendar.CustomCalendarEvents> eventsList = new ArrayList<>();

    /**
     * event_date is read with the first pattern and rewritten with the second. The fixed US locale
     * makes parsing independent of the device locale.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private CheckBox cbExpanColaspCalendar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_events, container, false);
        initViews();
        return view;
    }

    private void initViews() {
        customCalendar = (CustomCalendar) view.findViewById(R.id.events_custom_calendar);
        expandableListView = (ExpandableListView) view.findViewById(R.id.events_ex_listview);
        cbExpanColaspCalendar = (CheckBox) view.findViewById(R.id.events_cb_expand_calendar);

        cbExpanColaspCalendar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // GONE removes the calendar from layout instead of just hiding it, so the list can
                // use its space.
                if (isChecked) {
                    customCalendar.setVisibility(View.GONE);
                } else {
                    customCalendar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // getActivity returns null while the fragment is detached, so the title is set only when
        // the fragment is attached and visible.
        if (isVisibleToUser && getActivity() != null) {
            ((TextView) (getActivity().findViewById(R.id.actionbar_title))).setText(R.string.tab_title_events);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume refetches the list and shows the calendar, whatever state the checkbox is
        // in.
        processGetEventList();
        customCalendar.setVisibility(View.VISIBLE);
    }

    /**
     * Get the society event list from server
     */
    private void processGetEventList() {
        // When offline, nothing is requested and the previous lists and adapter stay as they were.
        if (!isOnline()) {
            return;
        }

        String params = "?" + ParamUtils.society_id + "=" + prefs.getParentId();
        String pathUrl = ServerHelper.GET_EVENT_LIST;

        OtherService.getInstance(getActivity()).getStringArray(params, pathUrl, new RequestCallBack() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = (JSONObject) response;
                    Type type = new TypeToken<ArrayList<SocietyEvents>>() {
                    }.getType();
                    // The TypeToken keeps the generic element type, so Gson builds SocietyEvents
                    // objects from the data array.
                    societyEventsList = new Gson().fromJson(jsonObject.get("data").toString(), type);


                    headerList = new ArrayList<String>();
                    // eventsList is cleared and reused rather than replaced, so the calendar keeps
                    // being given the same list object.
                    eventsList.clear();

                    for (SocietyEvents societyEvents : societyEventsList) {
                        boolean isEventsDateFound = false;

                        try {

                            CustomCalendar.CustomCalendarEvents calendarEvents = new CustomCalendar.CustomCalendarEvents();
                            // Parsing, formatting and parsing again turns the compact date string
                            // into a Date at local midnight. If the date is unparsable, the event
                            // is left off the calendar but still appears in the grouped list
                            // below.
                            Date d = simpleDateFormat.parse(societyEvents.event_date);
                            String finalDate = toDateFormat.format(d);


                            calendarEvents.setEventDate(toDateFormat.parse(finalDate));
                            calendarEvents.setEventTitle(societyEvents.name);
                            calendarEvents.setEventDescription(societyEvents.description);

                            eventsList.add(calendarEvents);

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        // The calendar receives the whole list built so far on each pass, not just
                        // the new event.
                        if (eventsList.size() > 0) {
                            customCalendar.setEvents(eventsList);
                        }
                        // This linear scan skips dates already seen (ignoring case) and keeps
                        // first-seen order, so dates A, B, A give the headers A then B.
                        for (String eventsDate : headerList) {
                            if (eventsDate.equalsIgnoreCase(societyEvents.event_date)) {
                                isEventsDateFound = true;
                                break;
                            }
                        }

                        if (!isEventsDateFound) {
                            headerList.add(societyEvents.event_date);
                        }
                    }

                    /* Group the events by their date */
                    for (String eventsDate : headerList) {
                        List<SocietyEvents> dateEventsList = new ArrayList<>();
                        for (SocietyEvents societyEvents : societyEventsList) {
                            if (societyEvents.event_date.equalsIgnoreCase(eventsDate)) {
                                dateEventsList.add(societyEvents);
                            }
                        }

                        chieldList.put(eventsDate, dateEventsList);
                    }

                    LogUtil.debug("Final List" + chieldList.toString());
                    societyEventExpandableListAdapter = new SocietyEventExpandableListAdapter(headerList, chieldList, context);
                    expandableListView.setAdapter(societyEventExpandableListAdapter);

                    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                            // Returning true consumes the click, which stops the default collapse,
                            // so every group stays open.
                            parent.expandGroup(groupPosition);
                            return true;
                        }
                    });
/*expend the all*/
                    for (int i = 0; i < headerList.size(); i++) {
                        LogUtil.debug("EVENT DATE: " + headerList.get(i));
                        expandableListView.expandGroup(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /*Set the height dynamically (add childs height into parrents) */
    private void setListViewHeight(ExpandableListView expandableListView, int groupPosition) {
        ExpandableListAdapter expandableListAdapter = expandableListView.getExpandableListAdapter();
        int totalHeight = 0;
        // Rows are measured at the list's exact current width with unbounded height, so wrapped
        // text gets its full height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(expandableListView.getWidth(), View.MeasureSpec.EXACTLY);
        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
            View groupItem = expandableListAdapter.getGroupView(i, false, null, expandableListView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // A group's children are counted when it is expanded and is not the toggled group, or
            // collapsed and is the toggled group, that is, when it will be open after the toggle.
            if (((expandableListView.isGroupExpanded(i)) && (i != groupPosition))
                    || ((!expandableListView.isGroupExpanded(i)) && (i == groupPosition))) {
                for (int j = 0; j < expandableListAdapter.getChildrenCount(i); j++) {
                    View listItem = expandableListAdapter.getChildView(i, j, false, null,
                            expandableListView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = expandableListView.getLayoutParams();
        // One divider is added per gap between groups. For example, three 50px groups, two 40px
        // children of one open group and 2px dividers give 150 + 80 + 4 = 234.
        int height = totalHeight
                + (expandableListView.getDividerHeight() * (expandableListAdapter
                .getGroupCount() - 1));

        // Any result under 10px, including the negative total from zero groups, becomes 200px.
        if (height < 10)
            height = 200;
        params.height = height;
        expandableListView.setLayoutParams(params);
        expandableListView.requestLayout();

    }

}
