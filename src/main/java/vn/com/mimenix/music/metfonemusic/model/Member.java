/*
 * A member row with a name, a number and a group code. It is always drawn with MemberViewHolder
 * and list_item_member, whatever view type is asked for.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.viewHolder.MemberViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Member extends MediaItem implements Serializable {

    public String memberName;
    public String memberNumber;
    public String groupCode;

    /**
     * The explicit no-argument constructor leaves the three member fields null.
     */
    public Member() {
    }

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new MemberViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.list_item_member;
    }
}
