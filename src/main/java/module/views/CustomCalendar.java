/*
 * A month-grid calendar widget that shows day-of-week headers, a title with the month and year,
 * and a grid of day cells coloured by weekday, by today's date and by attached events. One
 * GregorianCalendar, always held on the first of the shown month, is shared by the view and its
 * CalendarAdapter. The previous/next buttons move that calendar, call refreshCalendar() to rebuild
 * the adapter's list of "yyyy-MM-dd" strings, and then notify the MonthChangeListener. Events
 * added through setEvents()/addEvent() go into a list the adapter reads directly, and a tap on a
 * day cell reports a status string to the DateSelectedListener.
 */
package module.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.taldadex.android.R;

import hirondelle.date4j.DateTime;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import module.blu.AppUtility;
import module.calander.CalendarHelper;
import module.utils.LogUtil;

public class CustomCalendar extends LinearLayout {
    private static final String TAG = CustomCalendar.class.getSimpleName();

    /**
     * Called only after the shown month has moved and the grid has been rebuilt; the date argument
     * is always 1 because the shared calendar is kept on the first of the month, and month is
     * zero-based (Calendar.MONTH).
     */
    public interface MonthChangeListener {
        void onPreviousMonth(int date, int month, int year);
        void onNextMonth(int date, int month, int year);
    }

    /**
     * currentEvent is the title of the event whose date matches the tapped day, "holiday" for a
     * Sunday, or "present" otherwise; calendar is the tapped day parsed at midnight.
     */
    public interface DateSelectedListener
    {
        void onDateSelected(String currentEvent, Calendar calendar);
    }

    private ViewFlipper calendarSwitcher;
    private ImageButton imageButtonPrevious;
    private TextView textViewMonth;
    private ImageButton imageButtonNext;
    private GridView gridViewDay;
    private ExpandableHeightGridView gridViewCalender;
    private List<String> listDay;
    /**
     * The same object is handed to the adapter, which keeps its day-of-month at 1, so the month
     * arithmetic in onNextMonth/onPreviousMonth never overflows into a later month.
     */
    private GregorianCalendar month;
    /**
     * Static, so it is shared by every instance; each CalendarAdapter constructor assigns it
     * again. Its "yyyy-MM-dd" pattern must match the strings in the adapter's dayStringList.
     */
    private static DateFormat dateFormat;
    private CalendarAdapter customCalendarAdapter;
    private MonthChangeListener monthChangeListener;
    public DateSelectedListener dateSelectedListener;
    /**
     * This list object is passed to the adapter and read there by reference, so the setters change
     * its contents and never replace it.
     */
    private List<CustomCalendarEvents> eventList = new ArrayList<>();
    /**
     * Read from the calendarType attribute (default 0); a value of 1 colours event days by
     * "absent"/"holiday" titles, and any other value colours every event day as present.
     */
    public int calendarType;
    private Date calendarStartDate=null;
    private android.view.GestureDetector swipeDetector;
    /**
     * Comes from the dayBackgroundColor attribute; the adapter also uses it to choose black text
     * (white background) or white text (any other colour).
     */
    public int defaultDayBackgroundColor = Color.WHITE;
    private Date maxDate;
    private Context context;

    public CustomCalendar(Context context) {
        this(context, null);
    }

    public CustomCalendar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomCalendar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init(attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private void init(AttributeSet attrs) {
        // The attributes must be read before the adapter is built, because the adapter copies both
        // values when it is constructed.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CustomCalendar);
        defaultDayBackgroundColor = a.getColor(R.styleable.CustomCalendar_dayBackgroundColor, Color.WHITE);
        calendarType = a.getInt(R.styleable.CustomCalendar_calendarType, 0);
        a.recycle();


        inflate(getContext(), R.layout.calendar_dialog, this);
        calendarSwitcher = (ViewFlipper) findViewById(R.id.calendarSwitcherMonth);
        imageButtonPrevious = (ImageButton) findViewById(R.id.imageButtonPrevious);
        textViewMonth = (TextView) findViewById(R.id.textViewMonth);
        imageButtonNext = (ImageButton) findViewById(R.id.imageButtonNext);
        gridViewDay = (GridView) findViewById(R.id.gridViewDay);
        gridViewCalender = (ExpandableHeightGridView) findViewById(R.id.gridViewCalender);
        listDay = new ArrayList<String>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        month = (GregorianCalendar) GregorianCalendar.getInstance(Locale.US);


        // This must run before setNumColumns below, which takes the column count (7) from the size
        // of listDay.
        setDayValue();

        LogUtil.debug("Size of week:" + listDay.size());
        gridViewCalender.setNumColumns(listDay.size());

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 360);
        maxDate = calendar.getTime();
        // The adapter constructor sets the shared month calendar to day 1 and fills the first
        // grid, so the title formatted next already reflects that month.
        customCalendarAdapter = new CalendarAdapter(getContext(), month, "", eventList, defaultDayBackgroundColor, calendarType, calendarStartDate);
        gridViewCalender.setAdapter(customCalendarAdapter);

        // Shows the full month name and four-digit year in upper case; refreshCalendar() repeats
        // this after each month change.
        textViewMonth.setText(android.text.format.DateFormat.format("MMMM yyyy", month).toString().toUpperCase());

        swipeDetector = new android.view.GestureDetector(getContext().getApplicationContext(), new SwipeGesture(getContext().getApplicationContext()));

        // Returning false leaves touch handling to the grid's normal behaviour.
        gridViewCalender.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });

        imageButtonPrevious.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    onPreviousMonth();
            }
        });

        imageButtonNext.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    onNextMonth();
            }
        });

        // Day taps are handled by the click listener that getView sets on each cell's text view,
        // not by this grid-level listener.
        gridViewCalender.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // The Runnable runs on the UI thread after the calls already queued there, and switches
        // the grid to wrap-content sizing in both directions.
        gridViewCalender.post(new Runnable() {
            @Override
            public void run() {
                gridViewCalender.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Builds the seven header labels from the default locale's short weekday names.
     */
    private void setDayValue() {
        listDay.clear();
        final String[] shortWeekDays = DateFormatSymbols.getInstance().getShortWeekdays();
        // getShortWeekdays() returns an array indexed by Calendar.SUNDAY (1) through SATURDAY (7)
        // with an empty entry at index 0, so skipping 0 leaves Sunday through Saturday, matching
        // the order of the day grid.
        for (int i = 0; i < shortWeekDays.length; i++) {
            if (i > 0)
                listDay.add(shortWeekDays[i]);
        }
        gridViewDay.setNumColumns(listDay.size());
        gridViewDay.setAdapter(new MonthNameAdapter(getContext(), listDay));
    }

    /**
     * Animates the flipper forward, moves the shared calendar one month ahead, rebuilds the grid
     * and title, and then tells the listener.
     */
    private void onNextMonth() {
            calendarSwitcher.setInAnimation(getContext().getApplicationContext(), R.anim.in_from_right);
            calendarSwitcher.setOutAnimation(getContext().getApplicationContext(), R.anim.out_to_left);
            calendarSwitcher.showNext();
            // In December (the maximum MONTH value) the code moves to January of the next year
            // instead of setting MONTH one past its maximum.
            if (month.get(GregorianCalendar.MONTH) == month.getActualMaximum(GregorianCalendar.MONTH)) {
                month.set((month.get(GregorianCalendar.YEAR) + 1), month.getActualMinimum(GregorianCalendar.MONTH), 1);
            } else {
                // Day-of-month is already 1, so adding one to MONTH cannot spill into the month
                // after.
                month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) + 1);
            }
            refreshCalendar();
            if (monthChangeListener != null) {
                monthChangeListener.onNextMonth(month.get(Calendar.DATE), month.get(Calendar.MONTH), month.get(Calendar.YEAR));
            }
    }

    private void onPreviousMonth() {

            calendarSwitcher.setInAnimation(getContext().getApplicationContext(), R.anim.in_from_left);
            calendarSwitcher.setOutAnimation(getContext().getApplicationContext(), R.anim.out_to_right);
            calendarSwitcher.showPrevious();
            // In January the code moves to December of the previous year, again setting the day to
            // 1.
            if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
                month.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
            } else {
                month.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
            }
            refreshCalendar();

            if (monthChangeListener != null) {
                monthChangeListener.onPreviousMonth(month.get(Calendar.DATE), month.get(Calendar.MONTH), month.get(Calendar.YEAR));
            }
    }

    /**
     * Replaces the contents of the list the adapter reads and redraws. A null argument throws
     * NullPointerException in addAll.
     */
    public void setEvents(List<CustomCalendarEvents> eventList) {
        this.eventList.clear();
        this.eventList.addAll(eventList);
        this.customCalendarAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null rather than an empty list when there are no events.
     */
    public List<CustomCalendarEvents> getEvents() {
        if (this.eventList != null && !this.eventList.isEmpty()) {
            return this.eventList;
        }
        return null;
    }

    /**
     * Matching uses Date.equals, which compares milliseconds, so an event replaces an existing one
     * only when the timestamps are identical; otherwise it is appended. The startDate argument is
     * not read here.
     */
    public void addEvent(CustomCalendarEvents eventDate, Date startDate) {
        Log.d(TAG, "Adding event for date: " + eventDate.getEventDate().toString());
        if (eventList.size() > 0) {
            boolean isExist = false;
            for (int index = 0; index < eventList.size(); index++) {
                if (eventList.get(index).getEventDate().equals(eventDate.getEventDate())) {
                    Log.d(TAG, "Event already available on date: " + eventList.get(index).getEventDate().toString());
                    eventList.set(index, eventDate);
                    Log.d(TAG, "Event updated on date: " + eventList.get(index).getEventDate().toString());
                    isExist = true;
                    break;
                }
            }
            if (!isExist) {
                eventList.add(eventDate);
                Log.d(TAG, "New Event added for date: " + eventDate.getEventDate().toString());
            }
        } else {
            eventList.add(eventDate);
            Log.d(TAG, "New Event added for date: " + eventDate.getEventDate().toString());
        }
        this.customCalendarAdapter.notifyDataSetChanged();
    }

    public void setNextButtonEnabled(boolean value) {
        if (imageButtonNext != null)
            this.imageButtonNext.setEnabled(value);
    }

    public void setPreviousButtonEnabled(boolean value) {
        if (imageButtonPrevious != null)
            this.imageButtonPrevious.setEnabled(value);
    }

    /**
     * The date is stored in both the view and the adapter, because getView reads the adapter's
     * copy to grey out earlier days.
     */
    public void setCalendarStartDate(Date calendarStartDate) {
        this.calendarStartDate = calendarStartDate;
        this.customCalendarAdapter.calendarStartDate = calendarStartDate;
        this.customCalendarAdapter.notifyDataSetChanged();
    }

    public Date getCalendarStartDate()
    {
        return calendarStartDate;
    }

    /**
     * Rebuilds the grid strings from the shared month calendar, redraws the cells and updates the
     * title; callers must move the calendar first.
     */
    public void refreshCalendar() {
        gridViewCalender.setNumColumns(listDay.size());
        customCalendarAdapter.refreshDays();
        customCalendarAdapter.notifyDataSetChanged();
        textViewMonth.setText(android.text.format.DateFormat.format("MMMM yyyy", month).toString().toUpperCase());
    }

    public void setMonthChangeListener(MonthChangeListener monthChangeListener) {
        this.monthChangeListener = monthChangeListener;
    }

    public void setDateSelectedListener(DateSelectedListener dateSelectedListener) {
        this.dateSelectedListener = dateSelectedListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        calendarStartDate =null;
    }

    /**
     * Turns the shared month calendar into a list of "yyyy-MM-dd" strings (whole weeks, starting
     * with trailing days of the previous month) and draws one cell per string.
     */
    private class CalendarAdapter extends BaseAdapter {
        private int defaultDayBackgroundColor;
        private int calendarType;
        private Context mContext;
        private Calendar calendarToday;
        private int[] count;
        private Date calendarStartDate;
        private Calendar date360 = Calendar.getInstance();

        private List<CustomCalendarEvents> customCalendarEventsList;

        /**
         * preSelectedDate is stored but not used in the shown drawing code. progressEvents is kept
         * by reference, so changes made by the outer setters are visible here.
         */
        public CalendarAdapter(Context context, GregorianCalendar monthCalendar, String preSelectedDate, List<CustomCalendarEvents> progressEvents, int defaultDayBackgroundColor, int calendarType, Date calendarStartDate) {
            this.defaultDayBackgroundColor = defaultDayBackgroundColor;
            this.calendarType = calendarType;
            customCalendarEventsList = progressEvents;
            CalendarAdapter.this.dayStringList = new ArrayList<String>();
            // Changes the process-wide default locale, which affects every later default-locale
            // format and calendar in the app.
            Locale.setDefault(Locale.US);
            month = monthCalendar;
            mContext = context;
            // Pins the shared calendar to the first of the month; refreshDays reads DAY_OF_WEEK
            // from it as the weekday of the 1st.
            month.set(GregorianCalendar.DAY_OF_MONTH, 1);
            this.items = new ArrayList<String>();
            selectedDate = (GregorianCalendar) GregorianCalendar.getInstance();
            // Assigns the outer class's static formatter; the adapter has no field of its own with
            // this name.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            currentDateString = dateFormat.format(selectedDate.getTime());
            // Today at midnight, so getView can use equals/after against day cells that are also
            // set to midnight.
            calendarToday = Calendar.getInstance();
            calendarToday.set(Calendar.HOUR_OF_DAY, 0);
            calendarToday.set(Calendar.MINUTE, 0);
            calendarToday.set(Calendar.SECOND, 0);
            calendarToday.set(Calendar.MILLISECOND, 0);
            count = new int[42]; // it shows 42 days max
            this.preSelectedDate = preSelectedDate;
            date360.add(Calendar.DATE, 360);

            this.calendarStartDate = calendarStartDate;
            refreshDays();
        }

        /**
         * A null or empty list leaves the existing disabled dates unchanged; otherwise the old
         * ones are replaced with date4j DateTime values.
         */
        public void setDisableDates(ArrayList<Date> disableDatesList) {
            if (disableDatesList != null && disableDatesList.size() != 0) {
                disableDates.clear();
                for (Date date : disableDatesList) {
                    DateTime dtFromJavaDate = CalendarHelper.convertDateToDateTime(date);
                    disableDates.add(dtFromJavaDate);
                }
            }
        }

        public void clearSelectedDates() {
            dayStringList.clear();
        }

        @Override
        public int getCount() {
            // One cell per string built by refreshDays: the number of weeks in the month times 7.
            return dayStringList.size();
        }

        @Override
        public Object getItem(int position) {
            return dayStringList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.grid_item, parent, false);
            }


            // Square cells one seventh of the grid's width; for a 700 px grid each cell is 100 x
            // 100.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((parent.getWidth() / 7), (parent.getWidth() / 7));

            TextView textViewDay = (TextView) v.findViewById(R.id.textViewDay);
            // setOnClickListener makes the view clickable again, so it is set before the branches
            // below; their setClickable(false) calls then take effect for greyed-out and future
            // days.
            textViewDay.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is captured by this listener, so the tap resolves to the date
                    // string that was bound when the view was last drawn.
                    String clickedDateString = dayStringList.get(position);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Calendar calendar = Calendar.getInstance();
                    try {
                        calendar.setTime(sdf.parse(clickedDateString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    if (dateSelectedListener != null) {
                        String currentEvent ="present";
                        // Each event's date is compared with the tapped day using Calendar.equals,
                        // which needs the same midnight instant. On a Sunday the loop stops with
                        // "holiday" at the first entry that does not match, so only a match at the
                        // front of the list yields an event title.
                        if(customCalendarEventsList!=null && customCalendarEventsList.size()>0) {
                            for (int index = 0; index < customCalendarEventsList.size(); index++) {
                                LogUtil.debug("Status: "+customCalendarEventsList.get(index).getEventTitle());
                                Calendar e = Calendar.getInstance();
                                e.setTime(customCalendarEventsList.get(index).getEventDate());
                                if (calendar.equals(e)) {
                                    currentEvent = customCalendarEventsList.get(index).getEventTitle();
                                    break;
                                }else {
                                    if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                                        currentEvent ="holiday";
                                        break;
                                    }
                                }
                            }
                        }
                        else
                        {
                            // With no events the status is "holiday" on Sundays and "present" on
                            // any other day.
                            if(calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){
                                currentEvent ="holiday";
                            }
                        }
                        Log.d(TAG, "Current Event: " + currentEvent);
                        dateSelectedListener.onDateSelected(currentEvent, calendar);
                    }
                }
            });
            textViewDay.setLayoutParams(layoutParams);
            View viewCurrentDay = v.findViewById(R.id.viewCurrent);
            viewCurrentDay.setLayoutParams(layoutParams);
            // Takes the day part of the "yyyy-MM-dd" string and strips leading zeros, e.g.
            // "2024-03-05" gives "05" and then "5".
            String[] separatedTime = dayStringList.get(position).split("-");
            String dayNumber = separatedTime[2];
            String gridValue = dayNumber.replaceFirst("^0*", "");
            // Every cell starts white and blank; greyed-out cells never get their text set again,
            // so days outside the month and before the start date show empty.
            textViewDay.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            textViewDay.setText("");
            String currentDateStr = dayStringList.get(position);

            try {
                // A single Calendar field is reused for every cell. It is set to midnight so it
                // can be compared with calendarToday and event dates.
                currentAdapterDateCalendar.setTime(dateFormat.parse(currentDateStr));
                currentAdapterDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
                currentAdapterDateCalendar.set(Calendar.MINUTE, 0);
                currentAdapterDateCalendar.set(Calendar.SECOND, 0);
                currentAdapterDateCalendar.set(Calendar.MILLISECOND, 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Days above 10 in the first row (positions 0 to 7) can only belong to the previous
            // month, and days 7 or below after position 28 can only belong to the next month. For
            // example, day 29 at position 0 is greyed and can't be clicked.
            if (Integer.parseInt(gridValue) > 10 && position < 8) {

                textViewDay.setTextColor(Color.GRAY);
                textViewDay.setClickable(false);
                textViewDay.setFocusable(false);

            } else if (Integer.parseInt(gridValue) <= 7 && position > 28) {

                textViewDay.setTextColor(Color.GRAY);
                textViewDay.setClickable(false);
                textViewDay.setFocusable(false);


            } else if (currentAdapterDateCalendar != null && calendarStartDate != null && new Date(currentAdapterDateCalendar.getTimeInMillis()).before(calendarStartDate)) {

                // Days before calendarStartDate are greyed and disabled like days outside the
                // month.
                textViewDay.setTextColor(Color.GRAY);
                textViewDay.setClickable(false);
                textViewDay.setFocusable(false);

            } else {
                // In-month days from here on. Future days are disabled but still coloured, with
                // Sundays on the holiday colour.
                textViewDay.setTextColor(Color.BLACK);

                if (currentAdapterDateCalendar.after(calendarToday)) {
                    textViewDay.setClickable(false);
                    textViewDay.setFocusable(false);
                    if (currentAdapterDateCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        textViewDay.setTextColor(Color.WHITE);
                        textViewDay.setBackgroundColor(mContext.getResources().getColor(R.color.color_holiday));
                    }else {
                        textViewDay.setTextColor(Color.BLACK);
                        textViewDay.setBackgroundColor(Color.WHITE);
                    }
                } else {
                    // Today and past days: Sundays get the holiday colour. Other days get the
                    // lighter present colour if they are today, or the default background
                    // otherwise.
                    if (currentAdapterDateCalendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        textViewDay.setTextColor(Color.WHITE);
                        textViewDay.setBackgroundColor(mContext.getResources().getColor(R.color.color_holiday));
                    } else {
                        // A white default background gets black text and any other colour gets
                        // white text.
                        if (defaultDayBackgroundColor == Color.WHITE) {
                            textViewDay.setTextColor(Color.BLACK);
                        } else {
                            textViewDay.setTextColor(Color.WHITE);
                        }

                        if (currentAdapterDateCalendar.equals(calendarToday)) {
                            textViewDay.setBackgroundColor(mContext.getResources().getColor(R.color.color_present_light));
                        } else {
                            textViewDay.setBackgroundColor(defaultDayBackgroundColor);
                        }
                    }
                }

                // Only in-month days that are not before the start date reach this line and show
                // their number.
                textViewDay.setText(gridValue);


                String selectedGridDate = CalendarAdapter.this.dayStringList.get(position);

                String date = selectedGridDate;
                if (date.length() == 1) {
                    date = "0" + date;
                }
                String monthStr = "" + (month.get(GregorianCalendar.MONTH) + 1);
                if (monthStr.length() == 1) {
                    monthStr = "0" + monthStr;
                }

                // show events Color
                if (customCalendarEventsList.isEmpty() == false) {
                    // Every event is checked without stopping early, so when several events share
                    // a day the last one in the list decides the colour.
                    Calendar e = Calendar.getInstance();
                    Date eventDate = null;
                    for (CustomCalendarEvents eventData : customCalendarEventsList) {
                        try {
                            // Formatting and then parsing through "yyyy-MM-dd" drops the time of
                            // day, moving the event to midnight of its date.
                            eventDate = dateFormat.parse(dateFormat.format(eventData.eventDate));
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                        e.setTime(eventDate);
                        // The time fields are zeroed again so the comparison with the cell's
                        // midnight calendar can succeed.
                        e.set(Calendar.HOUR, 0);
                        e.set(Calendar.MINUTE, 0);
                        e.set(Calendar.SECOND, 0);
                        e.set(Calendar.MILLISECOND, 0);

                        Log.d("Now: ", "" + currentAdapterDateCalendar.getTime() + " Event:" + e.getTime());

                        // Calendar.equals also compares calendar settings, not only the instant;
                        // both calendars here come from Calendar.getInstance().
                        if (e.equals(currentAdapterDateCalendar)) {
                            // Type 1: "absent" and "holiday" titles (case-insensitive) recolour
                            // the day, and other titles keep the background chosen above. Other
                            // types: any event paints the present colour.
                            if (calendarType == 1) {
                                if (eventData.eventTitle.equalsIgnoreCase("absent")) {
                                    textViewDay.setBackgroundColor(mContext.getResources().getColor(R.color.color_absent));
                                } else if (eventData.eventTitle.equalsIgnoreCase("holiday")) {
                                    textViewDay.setBackgroundColor(mContext.getResources().getColor(R.color.color_holiday));
                                }
                            } else {
                                textViewDay.setBackgroundColor(mContext.getResources().getColor(R.color.color_present));
                            }
                        }
                    }
                }
            }

            return v;
        }

        private int firstDay;
        private int maxP;
        private int calMaxP;
        private int lastWeekDay;
        private int leftDays;
        private int mnthlength;
        private String itemValue;
        /**
         * Shared scratch calendar, overwritten by each getView call.
         */
        private Calendar currentAdapterDateCalendar = Calendar.getInstance();

        private String currentDateString;
        private ArrayList<String> items;
        ArrayList<DateTime> disableDates = new ArrayList<DateTime>();

        GregorianCalendar pmonth; // calendar instance for previous month
        private Calendar now = Calendar.getInstance();

        /**
         * calendar instance for previous month for getting complete view
         */
        private GregorianCalendar pmonthmaxset;
        private GregorianCalendar selectedDate;
        List<String> dayStringList;
        /**
         * Holds the same GregorianCalendar as the outer view's month field, so month moves made
         * outside are visible in refreshDays.
         */
        private Calendar month;
        private String preSelectedDate = null;
        private View previousView;

        /**
         * Fills dayStringList with whole weeks starting on the Sunday on or before the 1st. If the
         * 1st is a Wednesday (firstDay 4) and the previous month has 31 days, calMaxP is 31 - 3 =
         * 28, so the list starts at day 29 of the previous month and 29, 30, 31 fill Sunday to
         * Tuesday.
         */
        void refreshDays() {
            // clear items
            CalendarAdapter.this.items.clear();
            // The clone must be taken before getMaxP, which moves it to the previous month.
            CalendarAdapter.this.dayStringList.clear();
            Locale.setDefault(Locale.US);
            pmonth = (GregorianCalendar) month.clone();
            // month start day. ie; sun, mon, etc
            firstDay = month.get(GregorianCalendar.DAY_OF_WEEK);
            // finding number of weeks in current month.
            maxP = month.getActualMaximum(GregorianCalendar.WEEK_OF_MONTH);
            // allocating maximum row number for the gridview.
            mnthlength = maxP * 7;
            // maxP was first the week count and is now reused for the previous month's length;
            // mnthlength has already kept the week count times 7.
            maxP = getMaxP(); // previous month maximum day 31,30....
            calMaxP = maxP - (firstDay - 1);// calendar offday starting 24,25 ...
            pmonthmaxset = (GregorianCalendar) pmonth.clone();
            // If the 1st is a Sunday (firstDay 1), calMaxP equals the previous month's length, and
            // the lenient calendar rolls day length+1 over to the 1st of the current month, so no
            // previous-month days are shown.
            pmonthmaxset.set(GregorianCalendar.DAY_OF_MONTH, calMaxP + 1);

            // Each step formats the current day and then advances one day, so month and year
            // changes inside the grid are handled by the calendar.
            for (int n = 0; n < mnthlength; n++) {

                itemValue = dateFormat.format(pmonthmaxset.getTime());
                pmonthmaxset.add(GregorianCalendar.DATE, 1);
                CalendarAdapter.this.dayStringList.add(itemValue);
            }
        }

        /**
         * Moves pmonth to the previous month (December of the previous year when the shown month
         * is January) and returns that month's number of days. pmonth is already on day 1, so the
         * move never overflows.
         */
        private int getMaxP() {
            if (month.get(GregorianCalendar.MONTH) == month.getActualMinimum(GregorianCalendar.MONTH)) {
                pmonth.set((month.get(GregorianCalendar.YEAR) - 1), month.getActualMaximum(GregorianCalendar.MONTH), 1);
            } else {
                pmonth.set(GregorianCalendar.MONTH, month.get(GregorianCalendar.MONTH) - 1);
            }
            return pmonth.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        }
    }

    /**
     * Supplies the weekday header labels, creating a new bold white TextView for each position.
     */
    private class MonthNameAdapter extends BaseAdapter {

        private Context context;
        private List<String> list;

        private MonthNameAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each label gets an equal share of the header width; with 7 labels on a 700 px grid
            // each is 100 px wide.
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(parent.getWidth() / getCount(), AbsListView.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);
            textView.setTextColor(context.getResources().getColor(R.color.white));
            textView.setTextSize(12);
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
            textView.setText(list.get(position));
            textView.setClickable(false);
            textView.setPadding(0, AppUtility.dpToPx(context, 20), 0, AppUtility.dpToPx(context, 20));
            textView.setLayoutParams(layoutParams);
            return textView;
        }
    }

    /**
     * Plain holder for one calendar event. The adapter reads eventDate and eventTitle directly,
     * and only the date part of eventDate matters when cells are coloured.
     */
    public static class CustomCalendarEvents {
        private Date eventDate;
        private String eventTitle;
        private String eventDescription;
        private int eventColor;

        public Date getEventDate() {
            return eventDate;
        }

        public void setEventDate(Date eventDate) {
            this.eventDate = eventDate;
        }

        public String getEventTitle() {
            return eventTitle;
        }

        public void setEventTitle(String title) {
            this.eventTitle = title;
        }

        public String getEventDescription() {
            return eventDescription;
        }

        public void setEventDescription(String eventDescription) {
            this.eventDescription = eventDescription;
        }

        public int getEventColor() {
            return eventColor;
        }

        public void setEventColor(int color) {
            this.eventColor = color;
        }
    }

    /**
     * Turns horizontal flings into month changes, using the platform's touch slop as the minimum
     * distance and its minimum fling velocity as the speed threshold.
     */
    private final class SwipeGesture extends GestureDetector.SimpleOnGestureListener {

        private final int swipeMinDistance;
        private final int swipeThresholdVelocity;

        private SwipeGesture(Context context) {
            final ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            swipeMinDistance = viewConfiguration.getScaledTouchSlop();
            swipeThresholdVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }

            // A fling that moves left (the start x is greater than the end x) goes to the next
            // month, and one that moves right goes to the previous month. Vertical flings and slow
            // or short ones do nothing.
            if (e1.getX() - e2.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                onNextMonth();
            } else if (e2.getX() - e1.getX() > swipeMinDistance && Math.abs(velocityX) > swipeThresholdVelocity) {
                onPreviousMonth();
            }
            // Returns false even after changing month, so the fling is not reported as consumed.
            return false;
        }
    }
}
