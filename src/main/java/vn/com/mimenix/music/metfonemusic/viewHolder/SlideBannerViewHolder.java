/*
 * Shows a full-width banner carousel whose slides come from the "newsEvent" API and turn every 3
 * seconds while the holder is attached. bind either shows slides already cached on the SlideGroup
 * or requests them, and a successful load stores the list back on the group so a later bind skips
 * the request. showSlides installs a pager adapter and starts AutoSlideHandler, which posts
 * message 15 to itself to advance the page and wraps to the first. Touches pause the timer, and
 * attach and detach restart and cancel it. A dot indicator is rebuilt on every page change with
 * the current dot colored.
 */
package vn.com.mimenix.music.metfonemusic.viewHolder;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.com.mimenix.music.metfonemusic.model.Album;
import vn.com.mimenix.music.metfonemusic.model.SlideGroup;
import vn.com.mimenix.music.metfonemusic.model.SlideItem;
import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.music.metfonemusic.model.Video;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.ActivitiBase;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.customview.transformer.FadePageTransformer;
import vn.com.mimenix.projectbase.homescreenV1.HomeActivityBase;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.JsonArrayParser;
import vn.com.mimenix.projectbase.net.request.ApiRequestBuilder;
import vn.com.mimenix.projectbase.net.request.ListResponseListener;
import vn.com.mimenix.projectbase.net.ApiResponse;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class SlideBannerViewHolder extends BaseViewHolder<SlideGroup> {

    // region: private field
    private TextView indicatorView;
    private ViewPager slidePager;
    /**
     * Created only in showSlides when the adapter is installed, so it stays null until then and
     * attach and detach guard against that.
     */
    private AutoSlideHandler slideHandler;

    // True while the holder is attached; slides are only shown then.
    private boolean resumed = false;
    // endregion

    // region: handler

    private static class AutoSlideHandler extends Handler {
        /**
         * A weak reference means a pending delayed message does not keep the holder and its views
         * reachable; handleMessage stops once it has been collected.
         */
        private WeakReference<SlideBannerViewHolder> slideHolderRef;

        public AutoSlideHandler(SlideBannerViewHolder holder) {
            slideHolderRef = new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 15) { // auto-advance to the next slide
                // Clears queued duplicates so only one advance is ever pending, even if several
                // posts landed.
                removeMessages(15);

                SlideBannerViewHolder holder = slideHolderRef.get();
                // If the holder has been collected, returning without re-posting ends the loop.
                if (holder == null) return;

                // With no adapter there is nothing to page, and not re-posting stops the cycle.
                if (holder.slidePager.getAdapter() == null) {
                    return;
                }

                // With 4 slides at index 3, count - 1 is 3, so the pager wraps to 0; at index 1 it
                // moves to 2.
                int currentIndex = holder.slidePager.getCurrentItem();
                if (currentIndex < holder.slidePager.getAdapter().getCount() - 1)
                    holder.slidePager.setCurrentItem(currentIndex + 1, true);
                else
                    holder.slidePager.setCurrentItem(0, true);

                // Re-posts itself, so one initial post keeps the carousel turning every 3000 ms
                // until message 15 is removed.
                sendEmptyMessageDelayed(15, 3000);
            }
        }
    }

    // endregion

    // region: implementation | inject

    public SlideBannerViewHolder(View view) {
        super(view);
        indicatorView = (TextView) view.findViewById(R.id.tv_indicator);
        slidePager = (ViewPager) view.findViewById(R.id.slide_home);
        // The true argument asks ViewPager to draw pages in reverse order, which the fade
        // transformer is applied with.
        slidePager.setPageTransformer(true, new FadePageTransformer());
        slidePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Fires for both swipes and the handler's programmatic moves, keeping the dots in
                // step with either.
                updateIndicator(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // Requires the item view to already carry StaggeredGridLayoutManager params; any other
        // params type makes this cast throw.
        StaggeredGridLayoutManager.LayoutParams layoutParams =
                (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        layoutParams.setFullSpan(true);
        layoutParams.setMargins(0, 0, 0, 0);
    }
    // endregion

    private void updateIndicator(int current) {
        // Reads the adapter's count, so it may only run once an adapter is set; showSlides calls
        // it right after setAdapter.
        int count = slidePager.getAdapter().getCount();
        StringBuilder builder = new StringBuilder();
        // One dot per slide, with the current one wrapped in a font tag. For 3 slides with current
        // 1 the HTML is ".<font ...>.</font>.".
        for (int i = 0; i < count; i++) {
            if (i == current)
                builder.append("<font color='#ff8c00'>.</font>");
            else
                builder.append(".");
        }

        // Html.fromHtml turns the font tag into a colored span for the TextView.
        indicatorView.setText(Html.fromHtml(builder.toString()));
    }

    // region: override from BaseViewHolder
    @Override
    public void bind(SlideGroup item) {
        // A missing or empty cached list triggers a network load; otherwise the cached slides are
        // shown with no request.
        if (item.listSlide == null || item.listSlide.size() == 0) {
            loadSlides(item);
        } else {
            showSlides(item);
        }

    }

    protected void showSlides(SlideGroup item) {
        // While detached nothing is installed. Slides from a load that finishes then stay cached
        // on the item and appear on a later bind while attached.
        if (resumed) {
            // Only the first successful call installs an adapter and handler. Later calls on the
            // same holder do nothing, even for a different SlideGroup.
            if (slidePager.getAdapter() == null) {
                if (item.listSlide != null && item.listSlide.size() > 0) {
                    slidePager.setAdapter(new SlideAdapter(item.listSlide));
                    updateIndicator(0);

                    slideHandler = new AutoSlideHandler(this);
                    slideHandler.sendEmptyMessageDelayed(15, 3000);

                    slidePager.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // A finger down cancels pending advances so the page does not move
                            // under the user.
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                slideHandler.removeMessages(15);
                            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                                // On release, pending advances are cleared and re-posted, so the
                                // next one comes a full 3000 ms after the touch ends.
                                slideHandler.removeMessages(15);
                                slideHandler.sendEmptyMessageDelayed(15, 3000);
                            }
                            // Returning false leaves the touch to ViewPager, so swiping still
                            // works.
                            return false;
                        }
                    });
                }

            }
        }
    }


    @Override
    public void onAttached() {
        super.onAttached();
        resumed = true;

        // Restarts the cycle on reattach, since onDetached removed every pending message.
        if (slideHandler != null) {
            slideHandler.sendEmptyMessageDelayed(15, 3000);
        }
    }

    @Override
    public void onDetached() {
        // The flag is cleared first so a load result arriving after detach will not install
        // slides.
        resumed = false;
        if (slideHandler != null) {
            slideHandler.removeMessages(15);
            // Also drops any other callbacks or messages queued on this handler.
            slideHandler.removeCallbacksAndMessages(null);
        }
        super.onDetached();
    }

    protected void loadSlides(final SlideGroup item) {
        JsonArrayParser<SlideItem> parser = new JsonArrayParser<SlideItem>() {
            @Override
            public ArrayList<SlideItem> parse(JSONArray jsonArray) throws JSONException {
                // Each JSON object becomes a SlideItem whose thumb is "avatar" and whose data is
                // the whole object re-read by Gson as Album, Song or Video according to "type". An
                // unknown type leaves data null but the item is still added. A missing "avatar" or
                // "type" key makes getString throw JSONException.
                ArrayList<SlideItem> list = new ArrayList<SlideItem>();
                Gson gson = new Gson();//khai báo thư viến hỗ trợ parse json sang object

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject json = jsonArray.getJSONObject(i);

                    SlideItem slideItem = new SlideItem();
                    slideItem.setThumb(json.getString("avatar"));

                    String slideType = json.getString("type");
                    if ("album".equals(slideType)) {
                        Album album = gson.fromJson(json.toString(), Album.class);//chuyển sang album
                        slideItem.data = album;
                    } else if ("song".equals(slideType)) {
                        Song song = gson.fromJson(json.toString(), Song.class);
                        slideItem.data = song;
                    } else if ("video".equals(slideType)) {
                        Video video = gson.fromJson(json.toString(), Video.class);
                        slideItem.data = video;
                    }

                    list.add(slideItem);
                }


                return list;
            }
        };

        // The context is cast to ActivitiBase, so the host activity must be one.
        ApiRequestBuilder<SlideItem> apiRequest = new ApiRequestBuilder<>(
                "newsEvent", SlideItem.class, getContext(), (ActivitiBase) getContext());
        apiRequest.parser = parser;
        apiRequest.listListener = new ListResponseListener<SlideItem>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onError(String error) {

            }

            @Override
            public void onListResult(boolean success, String message, ArrayList<SlideItem> result, ApiResponse response) {
                if (success) {
                    // The result is copied into a new list cached on the group, so later binds
                    // reuse it without a request.
                    item.listSlide = new ArrayList<SlideItem>(result);
                    showSlides(item);
                }
            }
        };
        apiRequest.executeForList();
    }
    // endregion

    // region: nested class
    public class SlideAdapter extends PagerAdapter {
        private ArrayList<SlideItem> slides;

        public SlideAdapter(ArrayList<SlideItem> slides) {
            this.slides = slides;
            // A null list becomes empty, so getCount returns 0 instead of throwing.
            if (this.slides == null) {
                this.slides = new ArrayList<>();
            }
        }

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page is keyed by its own root view, which instantiateItem returns.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final MediaItem item = slides.get(position);
            LayoutInflater inflater = LayoutInflater.from(container.getContext());
            View pageView = inflater.inflate(R.layout.slide_page, container, false);
            ImageView thumbView = (ImageView) pageView.findViewById(R.id.iv_thumb);
            // Loads the slide's banner URL into the page with display options built around
            // ic_slide_default.
            ImageLoader.getInstance().displayImage(item.getBanner(),
                    thumbView, ImageLoaderHelper.getDisplayOptions(R.drawable.ic_slide_default, pageView.getContext()));
            // A PagerAdapter must add its page to the container itself; destroyItem undoes this.
            container.addView(pageView);
            pageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click requires the holder's context to be a HomeActivityBase.
                    item.showDetail((HomeActivityBase) getContext());
                }
            });
            return pageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    // endregion
}
