/*
 * Shows one worker's attendance for a month on a calendar and lets the user mark a day present,
 * absent or holiday. onCreate reads the work id and worker parcel from the intent, builds the
 * views and requests the current month; each month change requests that month again and updates
 * the navigation buttons. Server rows become colored calendar events, and setDetails recomputes
 * the total, present, absent and holiday counts from them. Tapping a day opens a dialog whose
 * choice is posted to the server and, on success, added as an event before the counts are
 * recomputed. eventsList is shared by the response handler, setDetails and the calendar.
 */
package com.taldadex.android.attendance;

import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Request;
import com.taldadex.android.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import module.base.BaseActivity;
import module.bin.AttendanceDetail;
import module.bin.ParcelWorkerData;
import module.blu.AppUtility;
import module.blu.ParamUtils;
import module.data.ApplicationPrefs;
import module.service.OtherService;
import module.service.RequestCallBack;
import module.service.WorkerService;
import module.utils.LogUtil;
import module.views.CustomCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import module.blu.ServerHelper;

public class AttendanceActivity extends BaseActivity {
    /**
     * Chooses between the guest and regular attendance endpoints in processGetAttendance.
     */
    private boolean isGuest;

    private ImageView ivBack;
    private ImageView ivMenu;
    private ImageView ivSearch;
    private TextView tvTitle;

    private TextView tvTotalDays;
    private TextView tvPresentDays;
    private TextView tvAbsentDays;
    private TextView tvHolidays;
    private TextView tvCompany;
    private TextView tvSkill;
    private TextView tvDuration;
    private TextView tvSalary;

    private String workId;

    private ParcelWorkerData parcelWorkerData;
    private List<AttendanceDetail> attendanceDetailList;
    private CustomCalendar attendanceCalendar;

    /**
     * Holds the non-present events from the last response; setDetails refills it from the calendar
     * whenever the calendar holds events, so newly marked days are counted too.
     */
    private List<CustomCalendar.CustomCalendarEvents> eventsList = new ArrayList<>();

    private boolean isFirstCall = false;
    /**
     * Parses the compact year-month-day form of server dates; toDateFormat is the dashed form used
     * for the calendar start date and event dates.
     */
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        // Account type is compared case-insensitively with "Guest".
        isGuest = ApplicationPrefs.getInstance(getApplicationContext())
                .getAccountType()
                .equalsIgnoreCase("Guest");

        workId = getIntent().getStringExtra(ParamUtils.work_id);
        // The parcel's from_date feeds the calendar start date, the lower bound for the previous
        // button and the request parameters.
        parcelWorkerData = getIntent().getParcelableExtra("parcelWorkerData");
        initViews();

        // Null means the current month: getParams falls back to today, and the success handler
        // also sets up both navigation buttons.
        processGetAttendance(null);
    }

    private void initViews() {
        ivBack = findViewById(R.id.actionbar_back);
        ivMenu = findViewById(R.id.actionbar_menu);
        ivSearch = findViewById(R.id.actionbar_search);
        tvTitle = findViewById(R.id.actionbar_title);

        ivMenu.setVisibility(View.GONE);
        ivBack.setVisibility(View.VISIBLE);
        ivSearch.setVisibility(View.GONE);
        tvTitle.setText("Attendance");

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTotalDays = findViewById(R.id.attendance_tv_total_days);
        tvPresentDays = findViewById(R.id.attendance_tv_present);
        tvAbsentDays = findViewById(R.id.attendance_tv_absent);
        tvHolidays = findViewById(R.id.attendance_tv_holiday);
        tvCompany = findViewById(R.id.attendance_tv_company);
        tvSkill = findViewById(R.id.attendance_tv_skill);
        tvDuration = findViewById(R.id.attendance_tv_duration);
        tvSalary = findViewById(R.id.attendance_tv_salary);
        attendanceCalendar = findViewById(R.id.attendance_calendar);

        // The calendar start is the worker's from_date; if it fails to parse, the error is only
        // printed and no start date is set.
        try {
            attendanceCalendar.setCalendarStartDate(toDateFormat
                    .parse(AppUtility.getConvertedDateOnlyRevers(parcelWorkerData.from_date)));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        attendanceCalendar.setMonthChangeListener(new CustomCalendar.MonthChangeListener() {
            @Override
            public void onNextMonth(int day, int month, int year) {
                // clear() before setting day, month and year leaves the time at midnight, so
                // equality against the start-of-month calendars built in the button handlers can
                // hold.
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(Calendar.DATE, day);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.YEAR, year);

                // Disables next when the newly shown month is the current one.
                handleCalendarNextButton(cal);

                // After moving forward there is always an earlier month to go back to, so previous
                // is re-enabled.
                attendanceCalendar.setPreviousButtonEnabled(true);

                processGetAttendance(cal);
            }

            @Override
            public void onPreviousMonth(int day, int month, int year) {
                Calendar cal = Calendar.getInstance();
                cal.clear();
                cal.set(Calendar.DATE, day);
                cal.set(Calendar.MONTH, month);
                cal.set(Calendar.YEAR, year);

                handleCalendarPreviousButton(cal);
                // Likewise, after moving back there is always a later month, so next is
                // re-enabled.
                attendanceCalendar.setNextButtonEnabled(true);

                processGetAttendance(cal);
            }
        });

        attendanceCalendar.setDateSelectedListener(new CustomCalendar.DateSelectedListener() {
            @Override
            public void onDateSelected(String status, Calendar cal) {
                showAttendanceActionDialog(status, cal);
            }
        });
    }

    /**
     * Builds the first of the current month at midnight and disables next when the argument equals
     * it; equality holds only if the argument is also day 1 at midnight, which is why callers
     * normalise it first.
     */
    private void handleCalendarNextButton(Calendar nextCalendar) {
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.DATE, 1);
        startCalendar.set(Calendar.HOUR_OF_DAY, 0);
        startCalendar.set(Calendar.MINUTE, 0);
        startCalendar.set(Calendar.SECOND, 0);
        startCalendar.set(Calendar.MILLISECOND, 0);

        LogUtil.debug(nextCalendar.equals(startCalendar) + " Cal: " + nextCalendar.getTime() + " start: " + startCalendar.getTime());

        attendanceCalendar.setNextButtonEnabled(!nextCalendar.equals(startCalendar));
    }

    /**
     * Same check against the first of the from_date month, disabling previous once the work's
     * starting month is shown; a parse failure leaves the button unchanged.
     */
    private void handleCalendarPreviousButton(Calendar prevCalendar) {
        Calendar startCalendar = Calendar.getInstance();
        SimpleDateFormat toDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            startCalendar.setTime(toDateFormat.parse(AppUtility.getConvertedDateOnlyRevers(parcelWorkerData.from_date)));
            startCalendar.set(Calendar.DATE, 1);
            startCalendar.set(Calendar.HOUR_OF_DAY, 0);
            startCalendar.set(Calendar.MINUTE, 0);
            startCalendar.set(Calendar.SECOND, 0);
            startCalendar.set(Calendar.MILLISECOND, 0);
            attendanceCalendar.setPreviousButtonEnabled(!prevCalendar.equals(startCalendar));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Does nothing when offline; no request is made and the views keep their current values.
     */
    private void processGetAttendance(Calendar cal) {
        if (isOnline()) {
            OtherService.getInstance(this).getStringArray(getParams(cal),
                    (isGuest ? ServerHelper.GET_ATTENDANCE_GUEST
                            : ServerHelper.GET_ATTENDANCE), new RequestCallBack() {
                        @Override
                        public void onSuccess(Object responseObject) {
                            try {
                                JSONObject responseObj = (JSONObject) responseObject;

                                // The response must contain data.attendance_data; a missing key
                                // throws JSONException and the calendar is not updated.
                                JSONArray jsonDatArray = responseObj
                                        .getJSONObject("data")
                                        .getJSONArray("attendance_data");

                                Type type = new TypeToken<ArrayList<AttendanceDetail>>() {
                                }.getType();
                                attendanceDetailList = new Gson().fromJson(jsonDatArray.toString(), type);

                                eventsList.clear();

                                // Present days are not turned into events; absent and holiday get
                                // their colors, and any other status gets an event with its title
                                // but no color set here.
                                for (AttendanceDetail item : attendanceDetailList) {
                                    if (!item.status.equalsIgnoreCase("present")) {
                                        CustomCalendar.CustomCalendarEvents event = new CustomCalendar.CustomCalendarEvents();

                                        if (item.status.equalsIgnoreCase("absent")) {
                                            event.setEventColor(getResources().getColor(R.color.color_absent));
                                        } else if (item.status.equalsIgnoreCase("holiday")) {
                                            event.setEventColor(getResources().getColor(R.color.color_holiday));
                                        }

                                        // Parsing with the compact format and round-tripping
                                        // through toDateFormat leaves a date at midnight in the
                                        // default time zone.
                                        Date date = simpleDateFormat.parse(item.date);
                                        String dateString = toDateFormat.format(date);

                                        event.setEventDate(toDateFormat.parse(dateString));
                                        event.setEventTitle(item.status);

                                        eventsList.add(event);
                                    }
                                }

                                attendanceCalendar.setEvents(eventsList);

                                // Initial load: totals are computed for today's month first.
                                // setDetails advances the calendar it is given day by day, so the
                                // date and time are reset to the first of the month before the
                                // button checks.
                                if (cal == null) {
                                    Calendar defaultCal = Calendar.getInstance();

                                    setDetails(defaultCal);

                                    defaultCal.set(Calendar.DATE, 1);
                                    defaultCal.set(Calendar.HOUR_OF_DAY, 0);
                                    defaultCal.set(Calendar.MINUTE, 0);
                                    defaultCal.set(Calendar.SECOND, 0);
                                    defaultCal.set(Calendar.MILLISECOND, 0);

                                    handleCalendarNextButton(defaultCal);
                                    handleCalendarPreviousButton(defaultCal);

                                } else
                                    setDetails(cal);
                            } catch (JSONException | ParseException e) {
                                // Any failure here happens before setEvents or setDetails run, so
                                // the calendar and totals keep their previous values.
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }

    /**
     * Builds the query string with the intent's work id, the unmodified from_date and the shown
     * month as year followed by a two-digit month.
     */
    private String getParams(Calendar cal) {
        String params;

        if (cal == null)
            cal = Calendar.getInstance();

        int year = cal.get(Calendar.YEAR);
        String month = String.valueOf(cal.get(Calendar.MONTH) + 1);

        // Calendar.MONTH is zero-based, so index 2 becomes "3" and is padded to "03"; the char
        // plus String concatenates rather than adds.
        String fromDate = String.valueOf(year) + (month.length() <= 1 ? '0' + month : month);

        params = "?" + ParamUtils.work_id + "=" + workId + "&" +
                ParamUtils.from_date + "=" + parcelWorkerData.from_date + "&" +
                ParamUtils.current_month + "=" + fromDate;

        LogUtil.debug("PARAMS: " + params);

        return params;
    }

    /**
     * Computes the totals for the month of cal, counting days from the 1st up to, but not
     * including, today. cal is modified: it is moved to the first of the month and then advanced.
     */
    private void setDetails(Calendar cal) {
        // Copies the calendar's events when it has any, so days marked through the dialog are
        // included alongside server events.
        if (attendanceCalendar.getEvents() != null && attendanceCalendar.getEvents().size() > 0) {
            eventsList.clear();
            eventsList.addAll(attendanceCalendar.getEvents());
        }

        Calendar todayCal = Calendar.getInstance();
        todayCal.set(Calendar.HOUR_OF_DAY, 0);
        todayCal.set(Calendar.MINUTE, 0);
        todayCal.set(Calendar.SECOND, 0);
        todayCal.set(Calendar.MILLISECOND, 0);

        cal.set(Calendar.DATE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // The length of the shown month, such as 30 for a 30-day month, is displayed as the total
        // regardless of how many days are counted.
        int totalDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int daysTillToday = 0;
        int totalHolidays = 0;
        int totalAbsentDays = 0;

        // For a past month every day is walked; for the current month the walk stops on reaching
        // today. For example, if today is the 10th, days 1 through 9 are considered.
        for (int i = 1; i <= totalDays; i++) {
            LogUtil.debug("CalendarToday: " + todayCal.getTime() + " - CalendarTemp: " + cal.getTime());

            // Both calendars are at midnight, so this matches only on today's date.
            if (todayCal.equals(cal))
                break;
            else {
                Date parcelDate = attendanceCalendar.getCalendarStartDate();
                Date calDate = new Date(cal.getTimeInMillis());

                LogUtil.debug("Date: " + calDate + " " + parcelDate);

                // Only days from the work start date onwards are counted
                if (!calDate.before(parcelDate)) {
                    daysTillToday++;

                    // Sundays count as holidays in addition to any holiday events.
                    if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
                        totalHolidays++;
                }

                // Moves to the next day; on the last pass this goes past the month end, but the
                // loop ends anyway.
                cal.set(Calendar.DATE, i + 1);
            }
        }

        if (eventsList.size() > 0) //Do something only when events are existing, otherwise will get default details
        {
            // Only holiday and absent titles are counted; present events added through the dialog
            // affect neither total.
            for (CustomCalendar.CustomCalendarEvents event : eventsList) {
                if (event.getEventTitle().equalsIgnoreCase("holiday"))
                    totalHolidays++;
                else if (event.getEventTitle().equalsIgnoreCase("absent"))
                    totalAbsentDays++;
            }
        }

        LogUtil.debug("TotalDays: " + totalDays
                + " DaysTillToday: " + daysTillToday
                + " TotalAbsentDays: " + totalAbsentDays
                + " TotalHolidays: " + totalHolidays);

        tvTotalDays.setText(String.format("%s Days", String.valueOf(totalDays)));
        // Present is the counted days minus absences and holidays; for example, 9 counted days
        // with 1 Sunday and 2 absent events gives 6. Without events, only Sundays are subtracted.
        tvPresentDays.setText(eventsList.size() > 0
                ? (String.valueOf((daysTillToday - (totalAbsentDays + totalHolidays))) + " Days")
                : (String.valueOf(daysTillToday - totalHolidays)) + " Days");
        tvAbsentDays.setText(String.format("%s Days", String.valueOf(totalAbsentDays)));
        tvHolidays.setText(String.format("%s Days", String.valueOf(totalHolidays)));

        tvCompany.setText("");
        // Skills are shown in Arrays.toString form, bracketed and comma-separated.
        tvSkill.setText(Arrays.toString(parcelWorkerData.skill));
        tvDuration.setText(String.format("%s - Current", AppUtility.getConvertedDateOnly(parcelWorkerData.from_date)));
        tvSalary.setText(parcelWorkerData.salary);
    }

    /**
     * Opens the dialog before the view lookups; it preselects the radio button for the tapped
     * day's status. Any status other than present or absent preselects holiday.
     */
    private void showAttendanceActionDialog(String currentStatus, Calendar cal) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_attendance_action, null);
        builder.setView(dialogView);

        final AlertDialog alertDialog = builder.create();
        alertDialog.show();

        TextView tvTitle = dialogView.findViewById(R.id.dialog_attendance_action_tv_title);
        final EditText etMessage = dialogView.findViewById(R.id.dialog_attendance_action_et_msg);
        RadioGroup rgAttendance = dialogView.findViewById(R.id.dialog_attendance_action_rg);
        RadioButton rbAbsent = dialogView.findViewById(R.id.dialog_attendance_action_rb_absent);
        RadioButton rbPresent = dialogView.findViewById(R.id.dialog_attendance_action_rb_present);
        RadioButton rbHoliday = dialogView.findViewById(R.id.dialog_attendance_action_rb_holiday);
        TextView tvSubmit = dialogView.findViewById(R.id.dialog_attendance_action_tv_submit);

        // A one-element array lets the anonymous listeners update the choice while the reference
        // itself stays final.
        final String[] status = new String[1];

        if (currentStatus.equalsIgnoreCase("present")) {
            rbPresent.setChecked(true);
            status[0] = "present";
        } else if (currentStatus.equalsIgnoreCase("absent")) {
            rbAbsent.setChecked(true);
            status[0] = "absent";
        } else {
            rbHoliday.setChecked(true);
            status[0] = "holiday";
        }

        rgAttendance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.dialog_attendance_action_rb_absent:
                        status[0] = "absent";
                        break;
                    case R.id.dialog_attendance_action_rb_present:
                        status[0] = "present";
                        break;
                    case R.id.dialog_attendance_action_rb_holiday:
                        status[0] = "holiday";
                        break;
                }
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A whitespace-only message becomes empty; otherwise the untrimmed text is sent.
                String message = etMessage.getText().toString().trim().length() > 0 ? etMessage.getText().toString() : "";
                alertDialog.dismiss();

                processMarkAttendance(status[0], message, cal);
            }
        });


    }

    /**
     * Builds a POST query from the parcel's work id, the tapped day converted by AppUtility from
     * Calendar's zero-based month, the chosen status and, if non-blank, the reason; on success it
     * adds a colored event and recomputes totals.
     */
    private void processMarkAttendance(String status, String message, Calendar cal) {
        if (isOnline()) {
            int date = cal.get(Calendar.DATE);
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);

            StringBuilder builder = new StringBuilder();
            builder.append("?")
                    .append(ParamUtils.work_id)
                    .append("=")
                    .append(parcelWorkerData.work_id)
                    .append("&")
                    .append(ParamUtils.date)
                    .append("=")
                    .append(AppUtility.getConvertedDateOnly(date, month, year))
                    .append("&")
                    .append(ParamUtils.status)
                    .append("=")
                    .append(status);

            if (message.trim().length() > 0) {
                String encodedMessage;
                try {
                    // Encode the whole reason so characters like '&' or '=' cannot add parameters
                    encodedMessage = URLEncoder.encode(message, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // The fallback escapes only spaces.
                    encodedMessage = message.replace(" ", "%20");
                }
                builder
                        .append("&")
                        .append(ParamUtils.reason)
                        .append("=")
                        .append(encodedMessage);
            }

            LogUtil.debug("MarkAttendance PARAMS: " + builder.toString());

            // Offline, nothing is sent and the dialog choice is discarded.
            WorkerService.getInstance(this).markAttendance(Request.Method.POST, builder.toString(), new RequestCallBack() {
                @Override
                public void onSuccess(Object responseObject) {
                    JSONObject responseObj = (JSONObject) responseObject;
                    LogUtil.debug("MarkAttendanceResponse: " + responseObj.toString());

                    try {
                        // Only a "success" status updates the calendar; any other response leaves
                        // it unchanged without notice.
                        if (responseObj.getString("status").equalsIgnoreCase("success")) {
                            CustomCalendar.CustomCalendarEvents event = new CustomCalendar.CustomCalendarEvents();

                            if (status.equalsIgnoreCase("absent")) {
                                event.setEventColor(getResources().getColor(R.color.color_absent));
                                LogUtil.debug("status.equals absent");
                            } else if (status.equalsIgnoreCase("present")) {
                                event.setEventColor(getResources().getColor(R.color.color_present));
                                LogUtil.debug("status.equals present");
                            } else {
                                event.setEventColor(getResources().getColor(R.color.color_holiday));
                                LogUtil.debug("status.equals holiday");
                            }

                            event.setEventDate(cal.getTime());
                            event.setEventTitle(status);
                            attendanceCalendar.addEvent(event, cal.getTime());

                            // View.post queues the recount on the UI thread so it runs after
                            // addEvent, letting setDetails read the updated event list from the
                            // calendar.
                            attendanceCalendar.post(new Runnable() {
                                @Override
                                public void run() {
                                    // setDetails resets cal to the first of the tapped day's
                                    // month, so the totals shown are for that month.
                                    setDetails(cal);
                                }
                            });
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        LogUtil.debug("MarkAttendance JSONException: " + ex.getMessage());
                    }
                }
            });
        }
    }


}
