/*
 * A group row holding an id, name, code, default flag, list of tone strings and Time settings. It
 * is drawn with GroupViewHolder and list_item_group whatever view type is requested.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.ViewGroup;

import java.io.Serializable;
import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.viewHolder.GroupViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Group extends MediaItem implements Serializable {

    public String groupId;
    public String groupName;
    public String groupCode;
    public boolean isDefault;
    public ArrayList<String> groupToneList;
    public Time timeSettings;


    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new GroupViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.list_item_group;
    }
}
