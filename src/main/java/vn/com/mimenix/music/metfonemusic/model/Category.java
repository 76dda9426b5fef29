/*
 * A category tile drawn with CategoryViewHolder and the production_item layout. Its showDetail
 * opens a different list fragment depending on the view type set on the item. It wraps its id and
 * title in a MainMenuItem, passes that to the chosen fragment's constructor and passes no Bundle.
 */
package vn.com.mimenix.music.metfonemusic.model;

import android.view.ViewGroup;

import java.io.Serializable;

import vn.com.mimenix.music.metfonemusic.album.HotAlbumsFragment;
import vn.com.mimenix.music.metfonemusic.home.MainActivity;
import vn.com.mimenix.music.metfonemusic.home.mainmenu.MainMenuItem;
import vn.com.mimenix.music.metfonemusic.ringbackvideo.MainMenuVideoFragment;
import vn.com.mimenix.music.metfonemusic.singer.SingerGenreFragment;
import vn.com.mimenix.music.metfonemusic.song.HotSongTitledFragment;
import vn.com.mimenix.music.metfonemusic.viewHolder.CategoryViewHolder;
import vn.com.mimenix.music.vtmetfone.R;
import vn.com.mimenix.projectbase.adapter.BaseViewHolder;
import vn.com.mimenix.projectbase.model.MediaItem;

public class Category extends MediaItem implements Serializable {

    private static final long serialVersionUID = 1L;
    public int id;

    @Override
    public BaseViewHolder<?> getViewItemViewHolder(int viewType, ViewGroup parent) {
        return new CategoryViewHolder(parent);
    }

    @Override
    public int getItemLayoutId(int viewType) {
        return R.layout.production_item;
    }

    public void showDetail(MainActivity activity) {
        // Only id and title are copied into the menu item; no other field of this category reaches
        // the fragment.
        MainMenuItem item = new MainMenuItem();
        item.itemId = id;
        item.title = title;
        // The singer, video and album types each have their own fragment, and any other view type
        // opens HotSongTitledFragment.
        if (getViewType() == R.string.type_category_singer) {
            activity.addFragment(new SingerGenreFragment(item), null);
        } else if (getViewType() == R.string.type_category_video) {
            activity.addFragment(new MainMenuVideoFragment(item), null);
        } else if (getViewType() == R.string.type_category_album) {
            activity.addFragment(new HotAlbumsFragment(item), null);
        } else {
            activity.addFragment(new HotSongTitledFragment(item), null);
        }
    }
}
