/*
 * Row for one member of a group: bind shows name and phone number, makes the row full span in a
 * staggered grid and wires the delete icon to MemberOptionsDialog. The dialog gets the member
 * under "member type", plus the adapter and this row's position on its public fields.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.model.Member;
import vn.com.mimenix.music.metfonemusic.widget.MemberOptionsDialog;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;

public class MemberViewHolder extends BaseViewHolder<Member> {

    protected ImageView deleteButton;
    protected TextView phoneText;

    public MemberViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.txt_member_name);
        this.phoneText = (TextView) view.findViewById(R.id.txt_member_phone);
        this.deleteButton = (ImageView) view.findViewById(R.id.member_delete);
    }

    @Override
    public void bind(final Member member) {
        titleText.setText(member.memberName);
        phoneText.setText(member.memberNumber);
        // Replaced on each bind, so a recycled row's delete icon refers to the member it now
        // shows.
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDeleteDialog(member);
            }
        });
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
        }
    }

    /**
     * The context must be an ActivitiBase for its support fragment manager, and the adapter must
     * be a LoadMoreAdapter for the cast below.
     */
    private void showDeleteDialog(Member member) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("member type", member);
        FragmentTransaction ft = ((ActivitiBase) getContext()).getSupportFragmentManager().beginTransaction();
        MemberOptionsDialog dialog = new MemberOptionsDialog();
        dialog.adapter = (LoadMoreAdapter) getAdapter();
        // Read when the icon is tapped, so it is the row's position at tap time, not at bind time.
        dialog.position = getAdapterPosition();
        dialog.setArguments(bundle);
        dialog.show(ft, MemberOptionsDialog.class.getName());
    }
}
