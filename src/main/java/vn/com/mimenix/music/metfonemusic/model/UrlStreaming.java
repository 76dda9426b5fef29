/*
 * Plain serializable holder pairing a stream URL with an integer type.
 */
package vn.com.mimenix.music.metfonemusic.model;

import java.io.Serializable;

import vn.com.mimenix.projectbase.model.MediaItem;

public class UrlStreaming extends MediaItem implements Serializable {
    public String url;
    public int type;
}
