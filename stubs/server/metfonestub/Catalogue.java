// Stand-in for the Metfone Music server, which cannot be had here: its data (catalogue.json, held in
// memory and changed by the calls) and the JSON views of each kind of item, shaped as the app's models read them.
package metfonestub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.function.Predicate;

final class Catalogue {
    final List<JsonObject> genres, categories, productions, singers, albums, songs, ringbacks, videos, news, about,
            slides, subscribers;

    Catalogue(Reader in) {
        JsonObject root = JsonParser.parseReader(in).getAsJsonObject();
        genres = list(root, "genres");
        categories = list(root, "categories");
        productions = list(root, "productions");
        singers = list(root, "singers");
        albums = list(root, "albums");
        songs = list(root, "songs");
        ringbacks = list(root, "ringbacks");
        videos = list(root, "videos");
        news = list(root, "news");
        about = list(root, "about");
        slides = list(root, "slides");
        subscribers = list(root, "subscribers");
    }

    static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                l.add(e.getAsJsonObject());
            }
        }
        return l;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
    }

    static long number(JsonObject o, String key) {
        try {
            return Long.parseLong(string(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean isTrue(JsonObject o, String key) {
        return "true".equals(string(o, key));
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> l = new ArrayList<>();
        if (o.has(key)) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                l.add(e.getAsString());
            }
        }
        return l;
    }

    static JsonArray jsonStrings(List<String> l) {
        JsonArray a = new JsonArray();
        for (String x : l) {
            a.add(x);
        }
        return a;
    }

    static JsonObject find(List<JsonObject> l, String key, String value) {
        for (JsonObject o : l) {
            if (!value.isEmpty() && string(o, key).equals(value)) {
                return o;
            }
        }
        return null;
    }

    static List<JsonObject> where(List<JsonObject> l, Predicate<JsonObject> p) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) {
            if (p.test(o)) {
                r.add(o);
            }
        }
        return r;
    }

    static List<JsonObject> sorted(List<JsonObject> l, Comparator<JsonObject> c) {
        List<JsonObject> r = new ArrayList<>(l);
        Collections.sort(r, c);
        return r;
    }

    static List<JsonObject> map(List<JsonObject> l, Function<JsonObject, JsonObject> f) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : l) {
            r.add(f.apply(o));
        }
        return r;
    }

    static Comparator<JsonObject> desc(Function<JsonObject, Long> key) {
        return (a, b) -> Long.compare(key.apply(b), key.apply(a));
    }

    static final Comparator<JsonObject> NEWEST = desc(o -> number(o, "id"));
    static final Comparator<JsonObject> MOST_HEARD = desc(o -> number(o, "listen_count"));

    // ---- relations ----

    JsonObject singerOf(JsonObject item) {
        return find(singers, "id", string(item, "artist_id"));
    }

    int region(JsonObject item) {
        return (int) number(singerOf(item), "region");
    }

    List<JsonObject> songsOfAlbum(JsonObject album) {
        return where(songs, x -> string(x, "album_id").equals(string(album, "id")));
    }

    long albumListens(JsonObject album) {
        long t = 0;
        for (JsonObject x : songsOfAlbum(album)) {
            t += number(x, "listen_count");
        }
        return t;
    }

    long singerListens(JsonObject singer) {
        long t = 0;
        for (JsonObject x : where(songs, x -> string(x, "artist_id").equals(string(singer, "id")))) {
            t += number(x, "listen_count");
        }
        return t;
    }

    /** Case-insensitive substring match against the item's title or name and its singer's name. */
    boolean matches(JsonObject item, String keyword) {
        String k = keyword.toLowerCase(Locale.ROOT);
        String text = string(item, "title") + "\n" + string(item, "name") + "\n" + string(singerOf(item), "name");
        if (item.has("song_id")) {
            text += "\n" + string(singerOf(find(songs, "id", string(item, "song_id"))), "name");
        }
        return text.toLowerCase(Locale.ROOT).contains(k);
    }

    // ---- views (copies with the fields the app's models read) ----

    private static void thumbs(JsonObject v, String kind) {
        String base = "/media/img/" + kind + "-" + string(v, "id");
        if (!v.has("thumb_url")) {
            v.addProperty("thumb_url", base + ".png");
        }
        if (!v.has("thumb_url_large")) {
            v.addProperty("thumb_url_large", base + "-large.png");
        }
    }

    private JsonArray artistList(JsonObject item) {
        JsonArray a = new JsonArray();
        JsonObject singer = singerOf(item);
        if (singer != null) {
            a.add(singerView(singer));
        }
        for (String id : strings(item, "featuring")) {
            a.add(singerView(find(singers, "id", id)));
        }
        return a;
    }

    JsonObject singerView(JsonObject singer) {
        JsonObject v = singer.deepCopy();
        String id = string(singer, "id");
        v.addProperty("title", string(singer, "name"));
        thumbs(v, "singer");
        v.addProperty("image_path", "/media/img/singer-" + id + ".png");
        v.addProperty("big_image_path", "/media/img/singer-" + id + "-banner-large.png");
        v.addProperty("song_count", where(songs, x -> string(x, "artist_id").equals(id)).size());
        v.addProperty("album_count", where(albums, x -> string(x, "artist_id").equals(id)).size());
        v.addProperty("video_count", where(videos, x -> string(x, "artist_id").equals(id)).size());
        return v;
    }

    JsonObject songView(JsonObject song) {
        JsonObject v = song.deepCopy();
        v.addProperty("type", "");
        thumbs(v, "song");
        JsonObject album = find(albums, "id", string(song, "album_id"));
        v.addProperty("thumb_url_album", album == null ? "" : "/media/img/album-" + string(album, "id") + "-large.png");
        v.add("artist_list", artistList(song));
        return v;
    }

    JsonObject albumView(JsonObject album) {
        JsonObject v = album.deepCopy();
        thumbs(v, "album");
        v.addProperty("song_count", songsOfAlbum(album).size());
        v.addProperty("listen_count", albumListens(album));
        v.add("artist_list", artistList(album));
        return v;
    }

    JsonObject ringbackView(JsonObject rbt) {
        JsonObject v = rbt.deepCopy();
        JsonObject song = find(songs, "id", string(rbt, "song_id"));
        v.addProperty("artist_list", string(singerOf(song), "name"));
        v.addProperty("streaming_url", "/media/rbt/" + string(rbt, "code") + ".wav");
        thumbs(v, "song");
        return v;
    }

    JsonObject videoView(JsonObject video) {
        JsonObject v = video.deepCopy();
        v.remove("rbt_codes");
        thumbs(v, "video");
        v.addProperty("video_type", isTrue(video, "karaoke") ? "karaoke" : "video");
        JsonArray rbts = new JsonArray();
        for (String code : strings(video, "rbt_codes")) {
            JsonObject r = find(ringbacks, "code", code);
            if (r != null) {
                rbts.add(ringbackView(r));
            }
        }
        v.add("rbt_list", rbts);
        v.add("artist_list", artistList(video));
        return v;
    }

    /** The news body goes out HTML-escaped, as NewsDetailFragment reads it (it unescapes it with its title). */
    JsonObject newsView(JsonObject item) {
        JsonObject v = item.deepCopy();
        v.addProperty("body", string(item, "body").replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
        thumbs(v, "news");
        return v;
    }

    JsonObject slideView(JsonObject slide) {
        JsonObject v = slide.deepCopy();
        v.addProperty("thumb_url_large", "/media/img/slide-" + string(slide, "id") + "-large.png");
        return v;
    }

    JsonObject accountView(JsonObject sub) {
        JsonObject v = new JsonObject();
        for (String k : new String[] {"id", "package_id", "package_code", "package_title", "phone", "name", "avatar_url"}) {
            v.addProperty(k, string(sub, k));
        }
        return v;
    }

    JsonObject groupView(JsonObject group) {
        JsonObject v = group.deepCopy();
        v.remove("members");
        return v;
    }
}
