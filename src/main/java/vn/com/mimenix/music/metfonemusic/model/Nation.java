/*
 * A Serializable MediaItem that adds no fields or behaviour.
 */
package vn.com.mimenix.music.metfonemusic.model;

import java.io.Serializable;

import vn.com.mimenix.projectbase.model.MediaItem;

public class Nation extends MediaItem implements Serializable{

}
