/*
 * Shows up to five home banner slides in a ViewPager and routes a tap on a slide either to an
 * external link or to the matching detail screen. Each page view is inflated and bound in
 * instantiateItem, added to the pager container and returned as the page key, which
 * isViewFromObject compares by identity and destroyItem removes. The context is cast to
 * MainActivity whenever a slide opens an in-app screen, so it must be that activity for those
 * taps.
 */
package vn.com.mimenix.music.metfonemusic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import vn.com.mimenix.music.metfonemusic.album.AlbumDetailFragment;
import vn.com.mimenix.music.metfonemusic.api.AccountApi;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.model.SlideHome;
import vn.com.mimenix.music.metfonemusic.news.NewsDetailFragment;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.VideoDetailFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerDetailFragment;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.util.ImageLoaderHelper;

public class SlidePagerAdapter extends PagerAdapter {

    private Context context;

    private List<SlideHome> slides;

    public SlidePagerAdapter (Context context , List<SlideHome> slides){
        this.context = context;
        this.slides = slides;
    }

    /**
     * These hold only the views of the most recently instantiated page; each call overwrites them.
     */
    private ImageView thumbView;
    private TextView titleView;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final SlideHome slide = getSlide(position);
        // Inflated without a parent; the view is attached to the pager by hand further down.
        View itemView = LayoutInflater.from(context).inflate(R.layout.home_slide,null);
        thumbView = (ImageView) itemView.findViewById(R.id.iv_thumbnai);
        titleView = (TextView) itemView.findViewById(R.id.txt_slide_title);
        titleView.setText(slide.title);
        ImageLoader.getInstance().displayImage(slide.thumbLarge,thumbView, ImageLoaderHelper.getDisplayOptions(R.drawable.video_default,context));
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Every fragment branch below receives the slide under the key slide.
                bundle.putSerializable("slide",slide);
                // A slide with neither an item id nor a link does nothing when tapped.
                if(TextUtils.isEmpty(slide.item_id) && slide.link.equals("")) return;
                // Without an item id, a non-empty link is handed to the system as a view intent.
                if (TextUtils.isEmpty(slide.item_id) && !slide.link.equals("")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(slide.link));
                    context.startActivity(intent);
                } else {
                    // The string type picks the target: 1 fetches song details by item id through
                    // the account API, 2 to 5 open album, video, news and singer details, and any
                    // other type does nothing.
                    switch (slide.type) {
                        case "1":
                            openItem(slide.item_id);
                            break;
                        case "2":
                            ((MainActivity) context).addFragment(new AlbumDetailFragment(), bundle);
                            break;
                        case "3":
                            ((MainActivity) context).addFragment(new VideoDetailFragment(), bundle);
                            break;
                        case "4":
                            ((MainActivity) context).addFragment(new NewsDetailFragment(), bundle);
                            break;
                        case "5":
                            ((MainActivity) context).addFragment(new SingerDetailFragment(), bundle);
                            break;
                    }
                }
            }
        });
        ViewPager viewPager = (ViewPager) container;
        viewPager.addView(itemView);
        return itemView;
    }

    private void openItem(String item_id) {
        new AccountApi().getSongDetail(item_id,(MainActivity)context,(MainActivity)context);
    }

    private SlideHome getSlide(int p){
        return slides.get(p);
    }

    @Override
    public int getCount() {
        // Caps the pager at five pages; for example eight slides still show only the first five.
        return Math.min(slides.size(),5);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The root of the home slide layout must be a RelativeLayout, or this cast fails.
        return view == ((RelativeLayout) object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewPager viewPager = (ViewPager) container;
        viewPager.removeView((RelativeLayout) object);
    }
}
