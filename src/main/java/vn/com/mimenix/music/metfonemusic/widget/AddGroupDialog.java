/*
 * Creates a call group from a single name field. Create checks that the trimmed name is not empty,
 * then posts it to ringbackgroup/add through GroupCalls. On completion it resets the adapter the
 * caller assigned and closes the dialog.
 */
package vn.com.mimenix.music.metfonemusic.widget;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.BaseDialogFragment;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.net.request.Param;

/**
 * GroupListFragment's "+": creates a call group (ringbackgroup/add) and reloads the group list.
 */
public class AddGroupDialog extends BaseDialogFragment {
    /**
     * Set by the caller; when null the group is still created but no list is reset.
     */
    public LoadMoreAdapter adapter;
    private EditText nameEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_add_group;
    }

    @Override
    protected void initViews() {
        nameEdit = (EditText) rootView.findViewById(R.id.edit_group_name);
        rootView.findViewById(R.id.btn_group_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.btn_group_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createGroup();
            }
        });
    }

    private void createGroup() {
        String name = nameEdit.getText().toString().trim();
        // An empty or blank name shows a message and keeps the dialog open without sending
        // anything.
        if (TextUtils.isEmpty(name)) {
            getBaseActivity().showMessage(R.string.group_name_empty);
            return;
        }
        GroupCalls.post(getBaseActivity(), "ringbackgroup/add", new GroupCalls.Done() {
            @Override
            public void onDone(String message) {
                // Resetting the adapter makes the group list load again, so the new group appears.
                if (adapter != null) {
                    adapter.reset();
                }
                // The answer may arrive after the dialog has been removed or its state saved, so
                // it is dismissed only while still added, with state loss allowed.
                if (isAdded()) {
                    dismissAllowingStateLoss();
                }
            }
        }, Param.of("name", name));
    }
}
