/*
 * Wraps another MediaItem as data, and setThumb writes the inherited thumb field directly.
 */
package vn.com.mimenix.music.metfonemusic.model;

import vn.com.mimenix.projectbase.model.MediaItem;

public class SlideItem extends MediaItem {

    public MediaItem data;

    public void setThumb(String thumbUrl) {
        this.thumb = thumbUrl;
    }
}
