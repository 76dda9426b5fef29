/*
 * Adds a member to the group passed in the "group type" argument. addMember checks the trimmed
 * name, then the phone, and posts both with the group's code to ringbackmember/add through
 * GroupCalls. On completion reloadMembers removes the member rows from the caller's adapter and
 * marks it as having more to load, and the dialog closes.
 */
package vn.com.mimenix.music.metfonemusic.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.Iterator;

import vn.com.mimenix.music.metfonemusic.model.Group;
import vn.com.mimenix.music.metfonemusic.model.Member;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseDialogFragment;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.request.Param;

/**
 * GroupMembersFragment's "+": adds a member (ringbackmember/add, id = the group's code as ringbackmember/list
 * uses it) and reloads the members below the list's title.
 */
public class AddMemberDialog extends BaseDialogFragment {
    /**
     * Set by the caller; when null the member is added but the list is left as it is.
     */
    public LoadMoreAdapter adapter;
    private Group group;
    private EditText nameEdit, phoneEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // The arguments must hold a Group under "group type", or getArguments must not be null;
        // the group's code is sent as the member's id.
        group = (Group) getArguments().getSerializable("group type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_add_member;
    }

    @Override
    protected void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.edit_member_name);
        phoneEdit = (EditText) rootView.findViewById(R.id.edit_member_phone);
        rootView.findViewById(R.id.btn_member_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_member_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMember();
            }
        });
    }

    private void addMember() {
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // The name is checked before the phone, so with both empty only the name message is shown;
        // nothing is sent until both are filled.
        if (TextUtils.isEmpty(name)) {
            getBaseActivity().showMessage(R.string.member_name_empty);
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            getBaseActivity().showMessage(R.string.member_phone_empty);
            return;
        }
        GroupCalls.post(getBaseActivity(), "ringbackmember/add", new GroupCalls.Done() {
            @Override
            public void onDone(String message) {
                reloadMembers();
                // The answer may arrive after the dialog has been removed or its state saved, so
                // it is dismissed only while still added, with state loss allowed.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, Param.of("id", group.groupCode), Param.of("name", name), Param.of("phone", phone));
    }

    // Drops the members (the fragment's title row stays) and lets the adapter load them again
    private void reloadMembers() {
        if (adapter == null) {
            return;
        }
        // Removal goes through the iterator so the list can be changed while it is walked; rows
        // that are not Member items stay.
        for (Iterator<MediaItem> it = adapter.getItems().iterator(); it.hasNext(); ) {
            if (it.next() instanceof Member) {
                it.remove();
            }
        }
        // Marks the adapter as having more items again, since the member rows were removed.
        adapter.setHasMore(true);
        adapter.notifyDataSetChanged();
    }
}
