/*
 * Home banner row that fetches its own content: bind triggers a "slide" list request. The result
 * either fills an auto-scrolling ViewPager with a page indicator or removes this row from the
 * adapter. The loading flag is shared between bind and the request callbacks, so rebinding while a
 * request is in flight starts no second one.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import vn.com.mimenix.music.metfonemusic.adapter.SlidePagerAdapter;
import vn.com.mimenix.music.metfonemusic.customview.AutoScrollViewPager;
import vn.com.mimenix.music.metfonemusic.model.SlideHome;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.net.ApiResponse;
import vn.com.mimenix.projectbase.net.request.ApiRequestBuilder;
import vn.com.mimenix.projectbase.net.request.ListResponseListener;

public class HomeSlideViewHolder extends BaseViewHolder<SlideHome> {
    private ArrayList<SlideHome> slides;
    private AutoScrollViewPager slider;
    private CirclePageIndicator indicator;
    /**
     * True from onStart until onError or onListResult, and read in bind to block duplicate
     * requests.
     */
    private boolean loading = false;

    public HomeSlideViewHolder(View view) {
        super(view);
        this.slider = (AutoScrollViewPager) view.findViewById(R.id.home_feature_layout);
        this.indicator = (CirclePageIndicator) view.findViewById(R.id.home_indicator);
        this.slides = new ArrayList<SlideHome>();
    }

    public void loadSlides(final ActivitiBase activity) {
        // The activity passed in also reports errors in onError, so it must stay usable until the
        // request finishes.
        ApiRequestBuilder request = new ApiRequestBuilder<SlideHome>("slide", SlideHome.class, getContext(), activity);
        request.listListener = new ListResponseListener<SlideHome>() {
            @Override
            public void onStart() {
                loading = true;
            }

            @Override
            public void onError(String error) {
                activity.showError(error);
                loading = false;
            }

            @Override
            public void onListResult(boolean isSuccess, String notice, ArrayList<SlideHome> results, ApiResponse response) {
                // A failed request and a successful but empty one are treated the same: both drop
                // the banner row.
                if (isSuccess && results.size() > 0) {
                    SlidePagerAdapter adapter = new SlidePagerAdapter(getContext(), results);
                    slider.setAdapter(adapter);
                    slider.setInterval(1000);
                    slider.setCurrentItem(0);
                    // CirclePageIndicator needs the pager to already have an adapter, which is why
                    // this follows setAdapter.
                    indicator.setViewPager(slider);
                    slider.startAutoScroll();
                } else {
                    // No slides to show: drop this row from the list
                    ((LoadingRecyclerAdapter) getAdapter()).removeItem(getAdapterPosition());
                    getAdapter().notifyItemChanged(getAdapterPosition());
                }
                // Full span is applied in both branches, only after the response arrives rather
                // than in bind.
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                    ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
                }
                loading = false;
            }
        };
        request.executeForList();
    }

    @Override
    public void bind(SlideHome slide) {
        // The slide argument is ignored; the content comes from the request, not from the
        // adapter's item.
        if (slides.size() <= 0 && !loading) {
            loadSlides((ActivitiBase) getContext());
        }
    }
}
