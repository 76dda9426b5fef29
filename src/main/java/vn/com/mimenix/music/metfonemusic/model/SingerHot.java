/*
 * Pairs a type string with a list of MediaItem results and has no rendering of its own.
 */
package vn.com.mimenix.music.metfonemusic.model;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.MediaItem;

public class SingerHot extends MediaItem {

    public String type;
    public ArrayList<MediaItem> result;

}
