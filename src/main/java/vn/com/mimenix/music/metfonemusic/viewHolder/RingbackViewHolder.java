/*
 * Binds a Ringback model into a full-width list row with its title and a line of code and price. A
 * click on the row opens the model's detail view on the hosting activity. Views are looked up once
 * in the constructor, and bind fills them for each item.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Ringback;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.CircularImageView;

public class RingbackViewHolder extends BaseViewHolder<Ringback> {

    protected TextView codeView;

    public RingbackViewHolder( View view) {
        super( view );

        titleText = (TextView) view.findViewById(R.id.txt_ringback_name);
        thumbnail = (CircularImageView) view.findViewById(R.id.iv_song);
        codeView = (TextView) view.findViewById(R.id.txt_code);
    }

    @Override
    public void bind(final Ringback ringback) {


        titleText.setText(ringback.title);
        // The line is built as "<label>: <code> - <price>". For example, label L, code 123 and
        // price 5 read "L: 123 - 5".
        codeView.setText(getContext().getResources().getString(R.string.code)+ ": "+ ringback.code + " - " + ringback.prisentPrice);

        // danh dau Span cho adpter item
        ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
        // The row spans the full width only under a StaggeredGridLayoutManager; other layout
        // params are left untouched.
        if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams params =
                    (StaggeredGridLayoutManager.LayoutParams) layoutParams;
            params.setFullSpan(true);
        }

        // onClick item
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the holder's context to be a MainActivity; any other host
                // throws ClassCastException on click.
                ringback.showDetail( (MainActivity)getContext() );
            }
        });
    }
}
