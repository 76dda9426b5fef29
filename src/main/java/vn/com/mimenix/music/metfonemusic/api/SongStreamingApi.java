/*
 * Requests the streaming address for a song, first cancelling any earlier request under the same
 * label so only the latest call stays in flight.
 */
package vn.com.mimenix.music.metfonemusic.api;

import android.content.Context;

import vn.com.mimenix.music.metfonemusic.model.Song;
import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.net.request.Param;
import vn.com.mimenix.projectbase.net.request.RequestManager;
import vn.com.mimenix.projectbase.net.request.TagProvider;

/**
 * Api lấy về đường dẫn của bài hát
 */

public class SongStreamingApi {
    public static String streamingLabel = "get song streaming";
    private static String songDetailLabel = "get song detail";

    // huỷ request cũ rồi get về đường dẫn streaming
    public void requestStreaming(Song song, final DefaultApiCallback callback, TagProvider tagProvider, Context context) {
        // The label cancelled here is the one given to setOverrideUrl below; the two must stay
        // equal for a new call to cancel the previous one.
        RequestManager.getInstance().cancelByTag(streamingLabel);
        ApiRequest request = new ApiRequest("song/streaming", null, context, tagProvider);
        // song.id is sent as the id parameter, so song must be non-null.
        request.params = RequestManager.toParams(Param.of("id", String.valueOf(song.id)));
        request.setOverrideUrl(streamingLabel);
        request.executeWithObject(callback);
    }
}
