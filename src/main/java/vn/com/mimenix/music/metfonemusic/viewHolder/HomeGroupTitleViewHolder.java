/*
 * Section header for the home list. It toggles a divider line, a "view all" label and the title
 * from flags on HomeGroupTitle. It also sets the header background and takes its click listener
 * from the model.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.model.HomeGroupTitle;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class HomeGroupTitleViewHolder extends BaseViewHolder<HomeGroupTitle> {

    /**
     * Public so code outside the holder can reach the "view all" label.
     */
    public TextView viewAllView;
    private View lineView;

    public HomeGroupTitleViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.tv_home_group_title);
        this.viewAllView = (TextView) view.findViewById(R.id.tv_group_view_all);
        this.lineView = view.findViewById(R.id.line_group_title);
        view.setClickable(true);
    }

    @Override
    public void bind(final HomeGroupTitle group) {
        if (!group.showLine) {
            lineView.setVisibility(View.GONE);
        } else {
            lineView.setVisibility(View.VISIBLE);
        }

        if (group.showAll) {
            viewAllView.setVisibility(View.VISIBLE);
        } else {
            viewAllView.setVisibility(View.GONE);
        }

        // An empty title hides the text view entirely. Any other title is parsed as HTML, so
        // markup in it renders as styled text.
        if (group.title.equals("")) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(Html.fromHtml(group.title));
        }
        itemView.setBackgroundResource(group.bgAlb);
        // Because the model supplies the listener, a null onClickListener leaves the header with
        // no click action even though the view is clickable.
        itemView.setOnClickListener(group.onClickListener);
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }
    }
}
