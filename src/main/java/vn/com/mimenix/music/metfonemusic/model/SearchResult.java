/*
 * Holds a search response: the keyword, a count for each kind of result and lists of songs,
 * albums, videos and artists, each mapped by Gson from its named key. It has no view holder or
 * layout of its own, so it is read as data.
 */
package vn.com.mimenix.music.metfonemusic.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import vn.com.mimenix.projectbase.model.MediaItem;

public class SearchResult extends MediaItem {

    @SerializedName("keyword")
    public String keyword;
    @SerializedName("countAlbum")
    public int countAlbum;
    @SerializedName("countArtist")
    public int countArtist;
    @SerializedName("countSong")
    public int countSong;
    @SerializedName("countVideo")
    public int countVideo;
    public int count;
    @SerializedName("listSong")
    public ArrayList<Song> listSong;
    @SerializedName("listAlbum")
    public ArrayList<MediaItem> listAlbum;
    @SerializedName("listVideo")
    public ArrayList<Video> listVideo;
    @SerializedName("listArtist")
    public ArrayList<Singer> listArtist;

    public SearchResult() {
    }
}
