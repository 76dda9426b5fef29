/*
 * Bare list item carrying a suggestion's id and type as strings.
 */
package vn.com.mimenix.music.metfonemusic.model;

import vn.com.mimenix.projectbase.model.MediaItem;

public class Suggest extends MediaItem {
    public String id;
    public String type;
}
