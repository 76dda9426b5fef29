/*
 * Category list row: it shows the category title and, on tap, hands the host MainActivity to
 * Category.showDetail.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.Category;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class CategoryViewHolder extends BaseViewHolder<Category> {
    public CategoryViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.txt_name_production);
    }

    @Override
    public void bind(final Category category) {
        titleText.setText(category.title);
        // The listener is replaced on every bind, so a recycled row always opens the category it
        // currently shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                category.showDetail(((MainActivity) getContext()));
            }
        });

    }
}
