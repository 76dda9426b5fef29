/*
 * Row for one ringback group with four action icons, each enabled or greyed out by the group's
 * state in bind. Default groups lose the members and delete actions, and groups with no tone list
 * lose the time action. The ringback action is always live. Each live action passes the group
 * under the key "group type" to a fragment added on the host MainActivity, except delete, which
 * opens GroupOptionsDialog.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.group.time.GroupMembersFragment;
import vn.com.mimenix.music.metfonemusic.group.time.GroupTimeFragment;
import vn.com.mimenix.music.metfonemusic.group.time.RingbackSelectFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Group;
import vn.com.mimenix.music.metfonemusic.widget.GroupOptionsDialog;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;

public class GroupViewHolder extends BaseViewHolder<Group> {

    /**
     * Per-row action icons; bind resets both the image and the click listener of each one that can
     * change.
     */
    protected ImageView timeIcon, ringbackIcon, membersIcon, deleteIcon;

    public GroupViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.txt_group_name);
        this.timeIcon = (ImageView) view.findViewById(R.id.group_time);
        this.ringbackIcon = (ImageView) view.findViewById(R.id.group_ringback);
        this.membersIcon = (ImageView) view.findViewById(R.id.group_members);
        this.deleteIcon = (ImageView) view.findViewById(R.id.group_delete);
    }

    @Override
    public void bind(final Group group) {
        ViewGroup.LayoutParams layoutParams;
        if (group.isDefault) {
            // A default group with no name is shown as "Default". This writes into the Group
            // object itself, so later readers of groupName see it too.
            if (TextUtils.isEmpty(group.groupName)){
                group.groupName = "Default";
            }
            membersIcon.setImageResource(R.drawable.ic_item_group_member_inactive);
            deleteIcon.setImageResource(R.drawable.ic_item_delete_inactive);
            // Clearing the listeners matters because rows are recycled: without it, a default
            // group could keep a members or delete action bound for an earlier non-default group.
            membersIcon.setOnClickListener(null);
            deleteIcon.setOnClickListener(null);
        } else {
            membersIcon.setImageResource(R.drawable.ic_item_group_member);
            deleteIcon.setImageResource(R.drawable.ic_item_delete);

            membersIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("group type", group);
                    ((MainActivity) getContext()).addFragment(new GroupMembersFragment(), bundle);
                }
            });
            deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showGroupDialog(group);
                }
            });
        }

        // Only a null tone list disables the time action; an empty but non-null list still enables
        // it.
        if (group.groupToneList != null) {
            timeIcon.setImageResource(R.drawable.ic_item_group_time);
            timeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("group type", group);
                    ((MainActivity) getContext()).addFragment(new GroupTimeFragment(), bundle);
                }
            });
        } else {
            timeIcon.setImageResource(R.drawable.ic_item_group_time_inactive);
            timeIcon.setOnClickListener(null);
        }


        titleText.setText(group.groupName);
        ringbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("group type", group);
                ((MainActivity) getContext()).addFragment(new RingbackSelectFragment(), bundle);
            }
        });
        // Group rows always take the full width when the list uses a staggered grid.
        layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
        }
    }

    /**
     * The adapter and the current adapter position are set on the dialog's fields rather than in
     * the bundle, and the group goes in its arguments under "group type".
     */
    private void showGroupDialog(Group group) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("group type", group);
        FragmentTransaction ft = ((ActivitiBase) getContext()).getSupportFragmentManager().beginTransaction();
        GroupOptionsDialog dialog = new GroupOptionsDialog();
        // The cast requires the list's adapter to be a LoadMoreAdapter, and the context must be an
        // ActivitiBase for the fragment manager above.
        dialog.adapter = (LoadMoreAdapter) getAdapter();
        dialog.position = getAdapterPosition();
        dialog.setArguments(bundle);
        dialog.show(ft, GroupOptionsDialog.class.getName());
    }
}
