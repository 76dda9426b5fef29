/*
 * Row for one service entry: it shows the service name and, on tap, routes by the entry's view
 * type, comparing it with string resource ids.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.view.View;
import android.widget.TextView;

import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.AboutService;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;

public class ServiceViewHolder extends BaseViewHolder<AboutService> {

    public ServiceViewHolder(View view) {
        super(view);
        this.titleText = (TextView) view.findViewById(R.id.service_title);
        view.setClickable(true);
    }

    @Override
    public void bind(final AboutService service) {
        titleText.setText(service.getName());
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A category-type entry opens its detail and a content-type entry opens its
                // content; any other view type does nothing on tap.
                if (service.getViewType() == R.string.type_service_category)
                    service.showDetail(((MainActivity) getContext()));
                else if (service.getViewType() == R.string.type_service_content)
                    service.showContent((MainActivity) getContext());
            }
        });

    }
}
