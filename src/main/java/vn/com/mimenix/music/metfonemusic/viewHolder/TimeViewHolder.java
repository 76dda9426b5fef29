/*
 * Shows one Time row. A tap makes it the only selected Time in the adapter and stores it with
 * MetfoneMusicApplication.setTime. For types above 1 it then runs a two-step picker: pick opens a
 * dialog for the start, picked passes the chosen value back to pick for the end, and only after
 * the end is chosen are both values written to the Time and stored again. numbers parses the
 * stored values that seed each dialog, and weekDays gives the day names.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

import vn.com.mimenix.music.metfonemusic.base.MetfoneMusicApplication;
import vn.com.mimenix.music.metfonemusic.model.Time;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

/**
 * A time setting row of GroupTimeFragment. A tap selects the row and asks for its start and end:
 * type 6 (every day) a time of day "HH:mm", 2 (every week) a day of the week "1" (Monday) .. "7" (Sunday),
 * 4 (from one date to another) a date "yyyy-MM-dd", 5 (every year) a day of the year "MM-dd";
 * type 1 (all the time) has none ("").
 */
public class TimeViewHolder extends BaseViewHolder<Time> {

    protected TextView dateText;
    protected RadioButton selectedButton;

    public TimeViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.txt_time_title);
        this.dateText = (TextView) view.findViewById(R.id.txt_time_date);
        this.selectedButton = (RadioButton) view.findViewById(R.id.rb_time_selected);
    }

    @Override
    public void bind(final Time time) {
        titleText.setText(time.title);
        // The date line shows only when both start and end are set; an empty result hides it.
        String date = time.startTime == null || time.endTime == null ? "" : time.getDate();
        dateText.setText(date);
        dateText.setVisibility(TextUtils.isEmpty(date) ? View.GONE : View.VISIBLE);
        selectedButton.setChecked(time.selected);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select(time);
            }
        });
    }

    private void select(Time time) {
        RecyclerView.Adapter<?> adapter = getAdapter();
        if (adapter instanceof LoadingRecyclerAdapter) {
            // Clears every other row's selection so that a single Time stays selected; the tapped
            // one is set again below even when the adapter is not a LoadingRecyclerAdapter.
            for (MediaItem item : ((LoadingRecyclerAdapter<?>) adapter).getItems()) {
                if (item instanceof Time) {
                    ((Time) item).selected = item == time;
                }
            }
        }
        time.selected = true;
        // Type 1 or lower has no range, so it is stored with empty start and end and no dialog
        // opens.
        if (time.timeType <= 1) {
            time.startTime = "";
            time.endTime = "";
        }
        // Stored before any dialog opens, so cancelling the pickers still leaves this row selected
        // with its earlier start and end.
        MetfoneMusicApplication.setTime(time);
        refresh();
        if (time.timeType > 1) {
            pick(time, null);
        }
    }

    private void refresh() {
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    // Asks for the start (startValue null), then for the end; both are kept only once the end is chosen
    private void pick(final Time time, final String startValue) {
        // The first step is seeded from startTime, the second from endTime.
        final String current = startValue == null ? time.startTime : time.endTime;
        final String title = getContext().getString(startValue == null ? R.string.time_start : R.string.time_end);
        switch (time.timeType) {
            case 6:
                // "08:30" gives 8 and 30; an empty or unreadable value gives the current hour and
                // minute 0.
                int[] hm = numbers(current, ":", Calendar.getInstance().get(Calendar.HOUR_OF_DAY), 0);
                TimePickerDialog timeDialog = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        picked(time, startValue, String.format(Locale.US, "%02d:%02d", hourOfDay, minute));
                    }
                }, hm[0], hm[1], true);
                timeDialog.setTitle(title);
                timeDialog.show();
                break;
            case 4:
            case 5:
                // every year: the year of the picker is left out
                final boolean yearly = time.timeType == 5;
                Calendar now = Calendar.getInstance();
                // Yearly "12-24" seeds month 12 and day 24 with this year's year; "2017-05-01"
                // seeds 2017, 5, 1. DatePicker months are 0-based, hence the -1 here and the +1
                // when the date is set.
                int[] ymd = yearly ? numbers(current, "-", now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH))
                        : numbers(current, "-", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
                DatePickerDialog dateDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        picked(time, startValue, yearly ? String.format(Locale.US, "%02d-%02d", month + 1, dayOfMonth)
                                : String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
                    }
                }, yearly ? now.get(Calendar.YEAR) : ymd[0], ymd[yearly ? 0 : 1] - 1, ymd[yearly ? 1 : 2]);
                dateDialog.setTitle(title);
                dateDialog.show();
                break;
            // Covers the weekly type 2 and any other type above 1 that is not 4, 5 or 6.
            default:
                final String[] names = weekDays();
                // "3" gives checked 2 (Wednesday); an empty value gives default 0, so checked is
                // -1 and nothing is preselected.
                int checked = numbers(current, ":", 0)[0] - 1;
                new AlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setSingleChoiceItems(names, checked < names.length ? checked : -1, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Choice 0 to 6 is stored as "1" (Monday) to "7" (Sunday).
                                picked(time, startValue, String.valueOf(which + 1));
                            }
                        })
                        .show();
                break;
        }
    }

    private void picked(Time time, String startValue, String value) {
        if (startValue == null) {
            // First step: the start is carried as startValue while the end dialog opens.
            pick(time, value);
        } else {
            // Written only now, so cancelling the end dialog drops the chosen start.
            time.startTime = startValue;
            time.endTime = value;
            MetfoneMusicApplication.setTime(time);
            refresh();
        }
    }

    // Monday .. Sunday in the user's language
    private static String[] weekDays() {
        // getWeekdays is indexed by the Calendar constants, SUNDAY 1 to SATURDAY 7; they are
        // reordered so that position 0 is Monday, matching "1" for Monday.
        String[] all = DateFormatSymbols.getInstance().getWeekdays();
        return new String[]{all[Calendar.MONDAY], all[Calendar.TUESDAY], all[Calendar.WEDNESDAY], all[Calendar.THURSDAY],
                all[Calendar.FRIDAY], all[Calendar.SATURDAY], all[Calendar.SUNDAY]};
    }

    // The numbers of a stored value ("08:30", "2017-05-01", "12-24", "3"), or the defaults when it has none
    private static int[] numbers(String value, String separator, int... defaults) {
        // Cloned so the defaults stay untouched for the fallback below.
        int[] result = defaults.clone();
        if (!TextUtils.isEmpty(value)) {
            // split takes a regular expression; ":" and "-" have no special meaning in one.
            String[] parts = value.trim().split(separator);
            try {
                // Parts are read only when their count matches the number of defaults:
                // "2017-05-01" checked against two defaults keeps the defaults.
                for (int i = 0; i < result.length && parts.length == result.length; i++) {
                    result[i] = Integer.parseInt(parts[i].trim());
                }
            } catch (NumberFormatException e) {
                // Any unreadable part resets every number, so parsed values and defaults are never
                // mixed.
                result = defaults.clone();
            }
        }
        return result;
    }
}
