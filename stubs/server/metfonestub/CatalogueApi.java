// Stand-in for the Metfone Music server, which cannot be had here: the public calls (genres, slides, songs,
// albums, singers, videos, charts, news, about pages, search), answered from the in-memory catalogue.
package metfonestub;

import static metfonestub.Call.array;
import static metfonestub.Call.ok;
import static metfonestub.Catalogue.MOST_HEARD;
import static metfonestub.Catalogue.NEWEST;
import static metfonestub.Catalogue.desc;
import static metfonestub.Catalogue.find;
import static metfonestub.Catalogue.map;
import static metfonestub.Catalogue.number;
import static metfonestub.Catalogue.string;
import static metfonestub.Catalogue.sorted;
import static metfonestub.Catalogue.where;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

final class CatalogueApi {
    private static final Comparator<JsonObject> BY_NAME = Comparator.comparing(o -> string(o, "name").toLowerCase());
    private static final Comparator<JsonObject> BY_ORDER = Comparator.comparing(o -> number(o, "order_number"));
    private static final Comparator<JsonObject> BY_ID = Comparator.comparing(o -> number(o, "id"));

    private CatalogueApi() {
    }

    /** The item whose id is the call's id parameter; 404 without one. */
    private static JsonObject need(List<JsonObject> list, Call c, String what) {
        JsonObject o = find(list, "id", c.param("id"));
        if (o == null) {
            throw Call.notFound(what);
        }
        return o;
    }

    /** Optional genre filter: the id parameter. */
    private static List<JsonObject> byGenre(List<JsonObject> list, Call c) {
        return c.has("id") ? where(list, o -> string(o, "genre_id").equals(c.param("id"))) : list;
    }

    /** Optional region filter (1 Cambodia, 2 US, 3 Asia): the singer's region. */
    private static List<JsonObject> byRegion(Catalogue cat, List<JsonObject> list, Call c) {
        return c.has("region") ? where(list, o -> String.valueOf(cat.region(o)).equals(c.param("region"))) : list;
    }

    /** Others of the same kind sharing the given field's value with the item, most heard first. */
    private static List<JsonObject> similar(List<JsonObject> list, JsonObject item, String field, Comparator<JsonObject> order) {
        return sorted(where(list, o -> o != item && string(o, field).equals(string(item, field))), order);
    }

    private static List<JsonObject> ofSinger(List<JsonObject> list, JsonObject singer) {
        return where(list, o -> string(o, "artist_id").equals(string(singer, "id")));
    }

    private static List<JsonObject> first(List<JsonObject> list, int n) {
        return list.subList(0, Math.min(n, list.size()));
    }

    static void register(Map<String, Call.Route> r, Catalogue cat) {
        Comparator<JsonObject> albumsHeard = desc(cat::albumListens);
        Comparator<JsonObject> singersHeard = desc(cat::singerListens);

        r.put("change-language", c -> {
            if (!c.param("lang").equals("km") && !c.param("lang").equals("en")) {
                throw Call.fieldError(false, "Invalid data", "lang", "The language must be km or en");
            }
            c.session.lang = c.param("lang");
            return ok(c.param("lang").equals("km") ? "Language: Khmer" : "Language: English");
        });
        r.put("genre", c -> ok("", array(cat.genres)));
        r.put("slide", c -> ok("", array(map(cat.slides, cat::slideView))));

        // songs
        r.put("song/hot", c -> c.page(map(sorted(byGenre(cat.songs, c), MOST_HEARD), cat::songView), ""));
        r.put("song/list", c -> c.page(map(sorted(byGenre(cat.songs, c), NEWEST), cat::songView), ""));
        r.put("song/chart", c -> c.page(map(sorted(byRegion(cat, cat.songs, c), MOST_HEARD), cat::songView), ""));
        r.put("song/detail", c -> ok("", array(Collections.singletonList(cat.songView(need(cat.songs, c, "Song"))))));
        r.put("song/streaming", c -> {
            JsonObject song = need(cat.songs, c, "Song");
            song.addProperty("listen_count", number(song, "listen_count") + 1);
            return ok("", "/media/song/" + string(song, "id") + ".wav");
        });
        r.put("song/lyric", c -> {
            JsonObject song = need(cat.songs, c, "Song");
            if (string(song, "lyric").isEmpty()) {
                throw Call.fail(Call.NOT_FOUND, "This song has no lyric yet");
            }
            return ok("", string(song, "lyric"));
        });
        r.put("song/similarartist", c -> c.page(map(similar(cat.songs, need(cat.songs, c, "Song"), "artist_id", MOST_HEARD), cat::songView), ""));
        r.put("song/similargenre", c -> c.page(map(similar(cat.songs, need(cat.songs, c, "Song"), "genre_id", MOST_HEARD), cat::songView), ""));
        r.put("song/ringback", c -> {
            JsonObject song = need(cat.songs, c, "Song");
            return c.page(map(where(cat.ringbacks, o -> string(o, "song_id").equals(string(song, "id"))), cat::ringbackView), "");
        });

        // albums
        r.put("album/hot", c -> c.page(map(sorted(byGenre(cat.albums, c), albumsHeard), cat::albumView), ""));
        r.put("album/list", c -> c.page(map(sorted(cat.albums, NEWEST), cat::albumView), ""));
        r.put("album/production-list", c -> c.page(cat.productions, ""));
        r.put("production/album-list", c -> {
            JsonObject production = need(cat.productions, c, "Production");
            return c.page(map(sorted(where(cat.albums, o -> string(o, "production_id").equals(string(production, "id"))), NEWEST), cat::albumView), "");
        });
        r.put("album/similar", c -> c.page(map(similar(cat.albums, need(cat.albums, c, "Album"), "genre_id", albumsHeard), cat::albumView), ""));
        r.put("album/song", c -> c.page(map(sorted(cat.songsOfAlbum(need(cat.albums, c, "Album")), BY_ID), cat::songView), ""));

        // singers
        r.put("artist/genre", c -> c.page(cat.categories, ""));
        r.put("artist/top", c -> c.page(map(sorted(cat.singers, singersHeard), cat::singerView), ""));
        r.put("artist/list", c -> c.page(map(sorted(cat.singers, BY_NAME), cat::singerView), ""));
        r.put("artist-by-genre", c -> {
            JsonObject category = need(cat.categories, c, "Category");
            return c.page(map(sorted(where(cat.singers, o -> string(o, "category_id").equals(string(category, "id"))), BY_NAME), cat::singerView), "");
        });
        r.put("artist/detail", c -> ok("", cat.singerView(need(cat.singers, c, "Singer"))));
        r.put("artist/hot", c -> {
            JsonObject singer = need(cat.singers, c, "Singer");
            JsonArray groups = new JsonArray();
            groups.add(group("song", map(first(sorted(ofSinger(cat.songs, singer), MOST_HEARD), 4), cat::songView)));
            groups.add(group("video", map(first(sorted(ofSinger(cat.videos, singer), MOST_HEARD), 4), cat::videoView)));
            groups.add(group("album", map(first(sorted(ofSinger(cat.albums, singer), albumsHeard), 4), cat::albumView)));
            return ok("", groups);
        });
        r.put("artist/song", c -> c.page(map(sorted(ofSinger(cat.songs, need(cat.singers, c, "Singer")), MOST_HEARD), cat::songView), ""));
        r.put("artist/video", c -> c.page(map(sorted(ofSinger(cat.videos, need(cat.singers, c, "Singer")), MOST_HEARD), cat::videoView), ""));
        r.put("artist/album", c -> c.page(map(sorted(ofSinger(cat.albums, need(cat.singers, c, "Singer")), NEWEST), cat::albumView), ""));

        // videos
        r.put("video/hot", c -> c.page(map(sorted(byGenre(cat.videos, c), MOST_HEARD), cat::videoView), ""));
        r.put("video/list", c -> {
            List<JsonObject> list = map(sorted(cat.videos, NEWEST), cat::videoView);
            return c.page(c.has("video_type") ? where(list, o -> string(o, "video_type").equalsIgnoreCase(c.param("video_type"))) : list, "");
        });
        r.put("karaoke/top", c -> c.page(map(sorted(where(cat.videos, o -> Catalogue.isTrue(o, "karaoke")), MOST_HEARD), cat::videoView), ""));
        r.put("video/chart", c -> c.page(map(sorted(byRegion(cat, cat.videos, c), MOST_HEARD), cat::videoView), ""));
        r.put("video/detail", c -> ok("", cat.videoView(need(cat.videos, c, "Video"))));
        r.put("video/streaming", c -> {
            JsonObject video = need(cat.videos, c, "Video");
            video.addProperty("listen_count", number(video, "listen_count") + 1);
            return ok("", "/media/video/" + string(video, "id") + ".wav");
        });
        r.put("video/similar", c -> c.page(map(similar(cat.videos, need(cat.videos, c, "Video"), "genre_id", MOST_HEARD), cat::videoView), ""));

        // news and about pages
        r.put("news/list", c -> c.page(map(sorted(cat.news, NEWEST), cat::newsView), ""));
        r.put("news/detail", c -> ok("", cat.newsView(need(cat.news, c, "News"))));
        r.put("about/list", c -> ok("", array(sorted(where(cat.about,
                o -> Catalogue.isTrue(o, "is_active") && number(o, "parent_id") == 0), BY_ORDER))));
        r.put("about/detail", c -> {
            JsonObject page = need(cat.about, c, "Page");
            List<JsonObject> sections = sorted(where(cat.about,
                    o -> Catalogue.isTrue(o, "is_active") && string(o, "parent_id").equals(string(page, "id"))), BY_ORDER);
            return c.page(sections.isEmpty() ? Collections.singletonList(page) : sections, "");
        });

        // search
        r.put("search/suggestion", c -> {
            String keyword = keyword(c);
            JsonArray groups = new JsonArray();
            for (String type : new String[] {"song", "album", "video", "singer", "rbt"}) {
                groups.add(group(type, first(search(cat, type, keyword), 3)));
            }
            return ok("", groups);
        });
        r.put("search/top", c -> {
            String keyword = keyword(c);
            JsonArray groups = new JsonArray();
            for (String type : new String[] {"song", "video", "album", "singer", "rbt"}) {
                List<JsonObject> found = search(cat, type, keyword);
                JsonObject module = new JsonObject();
                module.addProperty("count", found.size());
                module.add("result", array(first(found, 4)));
                JsonObject entry = new JsonObject();
                entry.add(type, module);
                groups.add(entry);
            }
            return ok("", groups);
        });
        r.put("search/all", c -> {
            String keyword = keyword(c);
            List<JsonObject> found = search(cat, c.param("type"), keyword);
            if (found == null) {
                throw Call.fieldError(false, "Invalid data", "type", "The type must be song, album, video, singer or rbt");
            }
            Call.Reply page = c.page(found, "");
            return new Call.Reply(Call.OK, "", group(c.param("type"), page.data.getAsJsonArray()), page.total);
        });
    }

    private static JsonObject group(String type, List<JsonObject> items) {
        return group(type, array(items));
    }

    private static JsonObject group(String type, JsonArray items) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.add("result", items);
        return o;
    }

    private static String keyword(Call c) {
        if (!c.has("keyword")) {
            throw Call.fieldError(false, "Invalid data", "keyword", "Please enter a keyword");
        }
        return c.param("keyword");
    }

    /** Items of one type whose title/name (or singer's name) contains the keyword; null for an unknown type. */
    private static List<JsonObject> search(Catalogue cat, String type, String keyword) {
        switch (type) {
            case "song":
                return map(sorted(where(cat.songs, o -> cat.matches(o, keyword)), MOST_HEARD), cat::songView);
            case "album":
                return map(sorted(where(cat.albums, o -> cat.matches(o, keyword)), desc(cat::albumListens)), cat::albumView);
            case "video":
                return map(sorted(where(cat.videos, o -> cat.matches(o, keyword)), MOST_HEARD), cat::videoView);
            case "singer":
                return map(sorted(where(cat.singers, o -> cat.matches(o, keyword)), BY_NAME), cat::singerView);
            case "rbt":
                return map(where(cat.ringbacks, o -> cat.matches(o, keyword)), cat::ringbackView);
            default:
                return null;
        }
    }
}
