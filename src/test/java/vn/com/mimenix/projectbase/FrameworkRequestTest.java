/*
 * Tests the framework's two request stacks against a loopback HTTP server (the JDK's
 * com.sun.net.httpserver) that answers each path from the answers map in the app's JSON envelope
 * of errorCode, errorMsg, total and data. Before each test, startServer points both static base
 * URLs at that server. Each test then starts a request through an adapter, ApiRequest or
 * ApiRequestBuilder. waitFor idles the main looper until a callback has recorded a result, and the
 * test asserts on the parsed fields, the adapter rows and the queries the server logged.
 * stopServer clears the static request, session-timeout and handled-flag state so no test sees
 * another's leftovers.
 */
package vn.com.mimenix.projectbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import vn.com.mimenix.projectbase.api.ApiRequest;
import vn.com.mimenix.projectbase.adapter.LoadingRecyclerAdapter;
import vn.com.mimenix.projectbase.api.ApiResponse;
import vn.com.mimenix.projectbase.api.DefaultApiCallback;
import vn.com.mimenix.projectbase.api.LoadMoreAdapter;
import vn.com.mimenix.projectbase.api.ParseConfig;
import vn.com.mimenix.projectbase.api.ResultCallback;
import vn.com.mimenix.projectbase.model.MediaItem;
import vn.com.mimenix.projectbase.net.SessionRequest;
import vn.com.mimenix.projectbase.net.request.ApiRequestBuilder;
import vn.com.mimenix.projectbase.net.request.ListResponseListener;
import vn.com.mimenix.projectbase.net.request.StringResponseListener;
import vn.com.mimenix.projectbase.net.request.RequestManager;

/**
 * The framework's two request stacks against a small local server that answers in the app's envelope.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationBase.class)
public class FrameworkRequestTest {

    /**
     * A new server is created for every test, so its port differs from test to test and is only
     * known after startServer runs.
     */
    private HttpServer server;
    /** path -> answer body; a path without one answers HTTP 500 */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Each request is logged as "path?query" in arrival order. The server thread writes and the
     * test thread reads, hence a copy-on-write list. A request without a query is logged as
     * "path?null".
     */
    private final List<String> queries = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 makes the OS choose a free port, and a backlog of 0 leaves the queue length to
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Dropping the leading slash makes "/song/hot" match the key "song/hot" in answers.
            String path = exchange.getRequestURI().getPath().substring(1);
            queries.add(path + "?" + exchange.getRequestURI().getQuery());
            String body = answers.get(path);
            byte[] bytes = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            // A path with no answer gets 500 and no body. A length of -1 tells HttpServer that no
            // body follows, whereas 0 would mean a chunked body of unknown length.
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Both URLs end with a slash, so relative paths such as "song/hot" are appended directly
        // after it.
        ApplicationBase.baseUrl = ApplicationBase.apiUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        // These statics outlive a test in the same JVM, so a listener or a set flag left behind
        // would change the session-expiry results of later tests.
        RequestManager.reset();
        SessionRequest.onSessionTimeout = null;
        vn.com.mimenix.projectbase.api.ApiVolleyRequest.sessionTimeoutHandled = false;
        server.stop(0);
    }

    /**
     * Builds a successful envelope: page(3, "One", "Two") gives
     * {"errorCode":0,"errorMsg":"ok","total":3,"data":[{"title":"One"},{"title":"Two"}]}, and
     * page(2) gives an empty data array. Titles are not escaped, so they must not contain quotes.
     */
    private static String page(int total, String... titles) {
        StringBuilder data = new StringBuilder("[");
        for (String title : titles) {
            // After the opening bracket the builder's length is 1, so only the second and later
            // titles get a leading comma.
            data.append(data.length() > 1 ? "," : "").append("{\"title\":\"").append(title).append("\"}");
        }
        return "{\"errorCode\":0,\"errorMsg\":\"ok\",\"total\":" + total + ",\"data\":" + data + "]}";
    }

    /**
     * Polls for up to 10 seconds. Each round runs the callbacks posted to the main looper and then
     * sleeps 20 ms so the network threads can progress. If the condition is already true, it
     * returns at once without idling.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Every JSON object is parsed as a MediaItem, whatever it contains.
     */
    private static ParseConfig mediaItems() {
        return new ParseConfig() {
            @Override
            public Class getModelClass(JSONObject jsonObject) {
                return MediaItem.class;
            }
        };
    }

    @Test
    public void listAdapterParsesEnvelopeAndPagesOn() throws Exception {
        // A total of 3 against a page size of 2 means a second page is still expected after this
        // one.
        answers.put("song/hot", page(3, "One", "Two"));
        final List<ApiResponse> results = new ArrayList<>();
        LoadMoreAdapter adapter = new LoadMoreAdapter(RuntimeEnvironment.getApplication())
                .setUrl("song/hot").setItemTypeResolver(mediaItems()).setPageSize(2);
        adapter.setLoadStateListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, int count, ApiResponse response) {
                results.add(response);
            }
        });
        adapter.loadNextPage();
        waitFor(() -> results.size() == 1);

        ApiResponse first = results.get(0);
        assertTrue(first.isSuccess());
        assertEquals("ok", first.errorMessage);
        assertEquals(3, first.total);
        assertEquals(2, adapter.getItems().size());
        assertEquals("Two", adapter.getItems().get(1).title);
        // The first page asks from offset 0 with the page size as limit.
        assertEquals("song/hot?offset=0&limit=2", queries.get(0));

        // The answer is swapped before the second call. Its offset of 2 equals the number of items
        // already held, and its single item is appended after them.
        answers.put("song/hot", page(3, "Three"));
        adapter.loadNextPage();
        waitFor(() -> results.size() == 2);
        assertEquals("song/hot?offset=2&limit=2", queries.get(1));
        assertEquals(3, adapter.getItems().size());
        assertEquals("Three", adapter.getItems().get(2).title);
    }

    @Test
    public void failedRequestReachesOnError() throws Exception {
        final List<String> errors = new ArrayList<>();
        // No answer is registered for song/detail, so the server answers 500. The app's
        // connection-error string is expected in onError rather than a parsed result.
        new ApiRequest("song/detail", mediaItems(), RuntimeEnvironment.getApplication(), null)
                .executeWithObject(new DefaultApiCallback() {
                    @Override
                    public void onError(String message) {
                        errors.add(message);
                    }
                });
        waitFor(() -> errors.size() == 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.have_error_when_connect_server), errors.get(0));
    }

    @Test
    public void sessionExpiryReachesListenerOncePerExpiry() throws Exception {
        // The envelope reports errorCode 401 with an empty data list.
        answers.put("ringback/list", "{\"errorCode\":401,\"errorMsg\":\"expired\",\"data\":[]}");
        final List<String> expiries = new CopyOnWriteArrayList<>();
        SessionRequest.onSessionTimeout = () -> expiries.add("expired");
        final List<Boolean> done = new CopyOnWriteArrayList<>();
        DefaultApiCallback callback = new DefaultApiCallback() {
            @Override
            public void onResult(boolean isSuccess, String message, ApiResponse entity) {
                done.add(isSuccess);
            }
        };
        ApiRequest request = new ApiRequest("ringback/list", mediaItems(), RuntimeEnvironment.getApplication(), null);
        // the expired request is cancelled (kept to be sent again) and the listener hears of it
        request.executeWithObject(callback);
        waitFor(() -> expiries.size() == 1);

        // a second expiry before the first one is handled is not reported again: its answer is delivered
        request.executeWithObject(callback);
        // While the first expiry is unhandled, the second 401 arrives as an ordinary result, and
        // isSuccess is false because errorCode is not 0.
        waitFor(() -> done.size() == 1);
        assertFalse(done.get(0));
        assertEquals(1, expiries.size());

        // once handled, the next expiry is reported
        vn.com.mimenix.projectbase.api.ApiVolleyRequest.sessionTimeoutHandled = false;
        request.executeWithObject(callback);
        waitFor(() -> expiries.size() == 2);
    }

    @Test
    public void netStackParsesSameEnvelope() throws Exception {
        answers.put("album/list", page(7, "Album A"));
        final List<Object[]> results = new ArrayList<>();
        // This stack is typed by the model class itself and reports through the net package's own
        // ApiResponse, not the api one used above.
        ApiRequestBuilder<MediaItem> builder = new ApiRequestBuilder<>("album/list", MediaItem.class,
                RuntimeEnvironment.getApplication(), null);
        // A LinkedHashMap keeps the parameters in insertion order. The expected query "page=1"
        // shows that this stack adds no offset or limit of its own.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("page", "1");
        builder.setParams(params);
        builder.listListener = new ListResponseListener<MediaItem>() {
            @Override
            public void onListResult(boolean success, String message, ArrayList<MediaItem> data,
                                     vn.com.mimenix.projectbase.net.ApiResponse apiResponse) {
                // Stored as [success, message, items, total]. The total is boxed to an Integer,
                // which is why assertEquals(7, ...) compares equal below.
                results.add(new Object[]{success, message, data, apiResponse.total});
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error) {
            }
        };
        builder.executeForList();
        waitFor(() -> results.size() == 1);
        assertEquals(true, results.get(0)[0]);
        assertEquals("ok", results.get(0)[1]);
        @SuppressWarnings("unchecked")
        ArrayList<MediaItem> items = (ArrayList<MediaItem>) results.get(0)[2];
        assertNotNull(items);
        assertEquals("Album A", items.get(0).title);
        assertEquals(7, results.get(0)[3]);
        assertEquals("album/list?page=1", queries.get(0));
    }

    /** The rows a list holds as the adapter's notifications tell it. */
    private static int[] rowsHeard(RecyclerView.Adapter<?> adapter) {
        // Starts from the current row count and follows only insert and remove notifications. If
        // an adapter changed its rows through notifyDataSetChanged, a change or a move instead,
        // this count would drift from getItemCount, and that drift is what the assertions catch.
        // The one-element array lets the observer update the value the caller holds.
        final int[] rows = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }
        });
        return rows;
    }

    @Test
    public void listAdaptersTellTheListOfEveryRowAddedOrRemoved() throws Exception {
        final List<Boolean> results = new CopyOnWriteArrayList<>();
        LoadMoreAdapter adapter = new LoadMoreAdapter(RuntimeEnvironment.getApplication())
                .setUrl("song/hot").setItemTypeResolver(mediaItems()).setPageSize(2);
        ResultCallback heard = new ResultCallback() {
            @Override
            public void onResult(boolean success, int count, ApiResponse response) {
                results.add(success);
            }
        };
        adapter.setLoadStateListener(heard);
        int[] rows = rowsHeard(adapter);
        // With a total of 4 and two items loaded, more is expected, so a loading row follows the
        // page: 2 + 1 = 3.
        answers.put("song/hot", page(4, "One", "Two"));
        adapter.loadNextPage();
        waitFor(() -> results.size() == 1);
        assertEquals(3, adapter.getItemCount()); // the page and the loading row
        assertEquals(3, rows[0]);
        // An empty page with a total of 2: no items are added, and the loading row's removal must
        // be notified to bring both counts to 2.
        answers.put("song/hot", page(2));
        adapter.loadNextPage(); // an empty last page: the loading row goes
        waitFor(() -> results.size() == 2);
        assertEquals(2, adapter.getItemCount());
        assertEquals(2, rows[0]);
        // Items added directly must be notified too: 2 + 1 = 3.
        adapter.addItems(new ArrayList<MediaItem>(Arrays.asList(new MediaItem())));
        assertEquals(3, rows[0]);

        // with the error row hidden, a failed page leaves the rows as they are: the last one stays an item
        LoadMoreAdapter hidden = new LoadMoreAdapter(RuntimeEnvironment.getApplication())
                .setUrl("album/hot").setItemTypeResolver(mediaItems()).setPageSize(2).setErrorVisible(false);
        hidden.setLoadStateListener(heard);
        rows = rowsHeard(hidden);
        answers.put("album/hot", page(4, "One", "Two"));
        hidden.loadNextPage();
        waitFor(() -> results.size() == 3);
        // Removing the answer makes the next page get a 500.
        answers.remove("album/hot");
        hidden.loadNextPage();
        waitFor(() -> results.size() == 4);
        assertEquals(2, hidden.getItemCount());
        assertEquals(2, rows[0]);
        // The view type at position 1 equals the item's own view type, so the last position still
        // shows an item and not an error or loading row.
        assertEquals(hidden.getItem(1).getViewType(), hidden.getItemViewType(1));

        LoadingRecyclerAdapter<MediaItem> other = new LoadingRecyclerAdapter<>(RuntimeEnvironment.getApplication());
        // With no more pages expected, the empty adapter starts with its no-data row counted in
        // rowsHeard's starting value.
        other.setHasMore(false);
        rows = rowsHeard(other);
        other.addItems(new ArrayList<MediaItem>(Arrays.asList(new MediaItem(), new MediaItem())));
        assertEquals(2, other.getItemCount()); // the no-data row made way for the items
        // Reaching 2 from that start requires the no-data row's removal to be notified as well as
        // the two inserts.
        assertEquals(2, rows[0]);
    }

    @Test
    public void answerLackingEnvelopeKeysIsDeliveredByBothStacks() throws Exception {
        // no message and no data (an answer with nothing to give), then no error code at all
        answers.put("account/logout", "{\"errorCode\":0}");
        // The first answer has an errorCode but no errorMsg or data. The second has a message but
        // no errorCode.
        answers.put("song/lyric", "{\"errorMsg\":\"no code\"}");
        final List<String> got = new CopyOnWriteArrayList<>();
        DefaultApiCallback callback = new DefaultApiCallback() {
            @Override
            public void onResult(boolean isSuccess, String message, ApiResponse entity) {
                got.add(isSuccess + " " + message);
            }

            @Override
            public void onError(String message) {
                got.add("error");
            }
        };
        StringResponseListener listener = new StringResponseListener() {
            @Override
            public void onResult(boolean success, String message, vn.com.mimenix.projectbase.net.ApiResponse response) {
                got.add("net " + success + " " + message);
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onError(String error) {
                got.add("net error");
            }
        };
        // Each path goes through the api stack first and the net stack second. Every callback adds
        // exactly one entry, so an odd size means the first stack has answered and an even size
        // means the second has.
        for (String path : new String[]{"account/logout", "song/lyric"}) {
            new ApiRequest(path, mediaItems(), RuntimeEnvironment.getApplication(), null).executeWithObject(callback);
            waitFor(() -> got.size() % 2 == 1);
            ApiRequestBuilder<MediaItem> builder = new ApiRequestBuilder<>(path, MediaItem.class, RuntimeEnvironment.getApplication(), null);
            builder.stringListener = listener;
            builder.execute();
            waitFor(() -> got.size() % 2 == 0);
        }
        // A missing errorMsg reaches both stacks as a null message, appearing as "null" after
        // string concatenation. A missing errorCode is reported as failure, with the message still
        // delivered and onError not called.
        assertEquals(Arrays.asList("true null", "net true null", "false no code", "net false no code"), got);
    }
}
