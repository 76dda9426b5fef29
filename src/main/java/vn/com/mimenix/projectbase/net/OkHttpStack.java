/*
 * Volley HTTP stack that opens each connection through OkHttp's OkUrlFactory instead of the
 * platform HttpURLConnection, and keeps the rest of HurlStack's request handling.
 */
package vn.com.mimenix.projectbase.net;

import com.android.volley.toolbox.HurlStack;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.OkUrlFactory;

import java.net.HttpURLConnection;
import java.net.URL;

public class OkHttpStack extends HurlStack {

    private final OkUrlFactory client;

    public OkHttpStack() {
        this(new OkUrlFactory(new OkHttpClient()));
    }

    public OkHttpStack(OkUrlFactory client) {
        // Rejects null at construction rather than failing on the first request.
        if (client == null) {
            throw new NullPointerException("Client must not be null.");
        }
        this.client = client;
    }

    @Override
    protected HttpURLConnection createConnection(URL url) {
        return client.open(url);
    }
}
