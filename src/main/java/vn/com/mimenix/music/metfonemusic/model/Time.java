/*
 * Time range list item that formats its start and end strings by range type and always shows
 * through TimeViewHolder with the list_item_time layout.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.viewHolder.TimeViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Time extends MediaItem implements Serializable {
    public int timeType;

    public String date;

    public String startTime;

    public String endTime;

    public boolean selected;

    /**
     * Ignores the date field. Types 2, 5 and 6 give "start - end", type 4 gives "from start to
     * end" (startTime 08:00 and endTime 10:00 give "from 08:00 to 10:00"), and any other type
     * gives an empty string; a null time prints as "null".
     */
    public String getDate() {
        String dateTime = "";
        switch (timeType) {
            case 2:
                dateTime = startTime + " - " + endTime;
                break;
            case 4:
                dateTime = "from " + startTime + " to " + endTime;
                break;
            case 5:
                dateTime = startTime + " - " + endTime;
                break;
            case 6:
                dateTime = startTime + " - " + endTime;

                break;
            default:
                break;
        }
        return dateTime;
    }

    public Time() {
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new TimeViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.list_item_time;
    }
}
