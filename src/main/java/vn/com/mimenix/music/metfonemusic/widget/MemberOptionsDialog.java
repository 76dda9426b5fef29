/*
 * Confirms and then removes one member from its group: the dialog reads the Member from its
 * arguments, shows its name and number, and on confirm posts through GroupCalls. On success the
 * member's row is dropped, and when no Member is left in the list the whole list is refreshed.
 */
package vn.com.mimenix.music.metfonemusic.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.music.metfonemusic.model.Member;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseDialogFragment;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;

/**
 * MemberViewHolder's delete icon: confirms, removes the member from its group (ringbackmember/delete,
 * id = the group code GroupMembersFragment tags members with, phone) and removes its row.
 */
public class MemberOptionsDialog extends BaseDialogFragment {
    /**
     * Supplied by the caller before showing; position is the member's row in adapter, and a null
     * adapter leaves the list untouched.
     */
    public LoadMoreAdapter adapter;
    public int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a Member under this key.
        final Member member = (Member) getArguments().getSerializable("member type");
        return new AlertDialog.Builder(getActivity())
                .setTitle(member.memberName)
                .setMessage(getString(R.string.delete_member_confirm, member.memberName, member.memberNumber))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMember(member);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    // The AlertDialog brings its own views
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initViews() {
    }

    private void deleteMember(Member member) {
        final ActivitiBase activity = getBaseActivity();
        // Copied at the start so the callback removes the row chosen at tap time.
        final LoadMoreAdapter list = adapter;
        final int row = position;
        GroupCalls.post(activity, "ringbackmember/delete", new GroupCalls.Done() {
            @Override
            public void onDone(String message) {
                if (list != null) {
                    list.removeItem(row);
                    // Any Member still in the list ends the callback here, after a plain row
                    // removal; items of other MediaItem types do not count.
                    for (MediaItem item : list.getItems()) {
                        if (item instanceof Member) {
                            return;
                        }
                    }
                    // The last member is gone: the list's no-member footer comes back
                    list.notifyDataSetChanged();
                }
            }
        }, Param.of("id", member.groupCode), Param.of("phone", member.memberNumber));
    }
}
