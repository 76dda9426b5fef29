/*
 * Confirms and then deletes one group: the confirm dialog is built from the Group passed in the
 * arguments, and its positive button starts GroupCalls.post, whose success removes the group's row
 * from the adapter.
 */
package vn.com.mimenix.music.metfonemusic.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.com.mimenix.music.metfonemusic.model.Group;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.BaseDialogFragment;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.net.request.Param;

/**
 * GroupViewHolder's delete icon: confirms, deletes the group (ringbackgroup/delete, id = groupId as
 * changetimer/changeringback send it) and removes its row.
 */
public class GroupOptionsDialog extends BaseDialogFragment {
    /**
     * Set by the caller before showing; when adapter is null the group is still deleted on the
     * server but no row changes.
     */
    public LoadMoreAdapter adapter;
    public int position;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a Group under this key; it is read each time the dialog is
        // created.
        final Group group = (Group) getArguments().getSerializable("group type");
        return new AlertDialog.Builder(getActivity())
                .setTitle(group.groupName)
                .setMessage(getString(R.string.delete_group_confirm, group.groupName))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteGroup(group);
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
        // No layout is inflated: onCreateDialog supplies the whole dialog.
        return 0;
    }

    @Override
    protected void initViews() {
    }

    private void deleteGroup(Group group) {
        final ActivitiBase activity = getBaseActivity();
        // The adapter and row are copied when the delete starts, so the callback uses these values
        // even if the fields are set again before the server answers.
        final LoadMoreAdapter list = adapter;
        final int row = position;
        GroupCalls.post(activity, "ringbackgroup/delete", new GroupCalls.Done() {
            @Override
            public void onDone(String message) {
                if (list != null) {
                    list.removeItem(row);
                }
            }
        }, Param.of("id", group.groupId));
    }
}
