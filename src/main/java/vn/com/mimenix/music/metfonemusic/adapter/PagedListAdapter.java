/*
 * Load-more list adapter that requests data by page number rather than by raw offset, sending the
 * value under the parameter name page.
 */
package vn.com.mimenix.music.metfonemusic.adapter;

import android.content.Context;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;

public class PagedListAdapter extends LoadMoreAdapter {

    public PagedListAdapter(Context context, ArrayList<MediaItem> items) {
        super(context, items);
    }

    public PagedListAdapter(Context context) {
        super(context);
    }

    public PagedListAdapter(Context context, int pageSize) {
        super(context);
        this.pageSize = pageSize;
    }

    public PagedListAdapter(Context context, ArrayList<MediaItem> items, int pageSize) {
        super(context, items);
        this.pageSize = pageSize;
    }

    @Override
    protected String getOffsetParamName() {
        return "page";
    }

    @Override
    protected int getOffsetValue() {
        // Integer division turns the value from LoadMoreAdapter into a 1-based page; for example
        // 40 with pageSize 20 gives 40 / 20 + 1 = 3, and 45 also gives 3.
        return (super.getOffsetValue()) / pageSize + 1;
    }
}
