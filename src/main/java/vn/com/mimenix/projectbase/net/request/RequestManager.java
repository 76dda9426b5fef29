/*
 * Holds one process-wide Volley RequestQueue behind a lazily created singleton and sends every
 * request through it. The queue is built on the first add: it uses an HttpClient-based stack when
 * ApplicationBase.serverUrl starts with "https", and OkHttpStack otherwise. Each queued request is
 * tagged with its URL, and that URL is recorded in the caller's RequestTags, so
 * RequestTags.cancelAll or cancelByTag can later find it. All state changes lock on the
 * RequestManager class, the same lock reset uses to stop the queue and drop the instance.
 */
package vn.com.mimenix.projectbase.net.request;

import cz.msebera.android.httpclient.impl.conn.PoolingClientConnectionManager;
import cz.msebera.android.httpclient.conn.scheme.Scheme;
import cz.msebera.android.httpclient.conn.scheme.SchemeRegistry;
import cz.msebera.android.httpclient.conn.ssl.SSLSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.TrustStrategy;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.Volley;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

import vn.com.mimenix.projectbase.ApplicationBase;
import vn.com.mimenix.projectbase.net.ApiRequest;
import vn.com.mimenix.projectbase.net.OkHttpStack;
import vn.com.mimenix.projectbase.volley.HurlStackAdapter;

/**
 * Implement the request queue.
 *
 */
public class RequestManager {

    /**
     * Created on the first addPending or addCancelled call, and set back to null by the matching
     * clear method.
     */
    private Set<Request<?>> pendingRequests;
    private Set<Request<?>> cancelledRequests;
    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager() {
    }

    /**
     * Double-checked creation under the class lock, so concurrent first callers get one instance.
     */
    public static RequestManager getInstance() {
        if (instance == null) {
            synchronized (RequestManager.class) {
                if (instance == null) {
                    instance = new RequestManager();
                }
            }
        }
        return instance;
    }

    /**
     * Clears both sets, stops the queue and nulls the instance, so the next getInstance builds a
     * fresh manager whose queue is recreated on its next add. Does nothing if no instance exists.
     */
    public static void reset() {
        synchronized (RequestManager.class) {
            if (instance == null) {
                return;
            }
            instance.clearPending();
            instance.clearCancelled();

            if (instance.requestQueue != null) {
                instance.requestQueue.stop();
                instance.requestQueue = null;
            }

            instance = null;

        }

    }

    public void addPending(Request<?> request) {
        synchronized (RequestManager.class) {
            if (pendingRequests == null) {
                pendingRequests = new HashSet<Request<?>>();
            }

            pendingRequests.add(request);

        }
    }

    public void clearPending() {
        synchronized (RequestManager.class) {
            if (pendingRequests != null) {
                pendingRequests.clear();
                pendingRequests = null;
            }
        }
    }

    public void addCancelled(Request<?> request) {
        synchronized (RequestManager.class) {
            if (cancelledRequests == null) {
                cancelledRequests = new HashSet<Request<?>>();
            }

            cancelledRequests.add(request);

        }
    }

    public void clearCancelled() {
        synchronized (RequestManager.class) {
            if (cancelledRequests != null) {
                cancelledRequests.clear();
                cancelledRequests = null;
            }
        }
    }

    /**
     * Queues a request tagged with url. Only the first caller's context is used to create the
     * queue; later contexts do not affect it.
     */
    public void add(Request<?> request, Context context, String url, TagProvider tagProvider) {
        synchronized (RequestManager.class) {
            if (requestQueue == null) {
                requestQueue = createQueue(context);
            }

            // The tag is set before the request enters the queue, so cancelByTag can match it by
            // URL.
            request.setTag(url);
            if (request instanceof ApiRequest) {
                ApiRequest apiRequest = (ApiRequest) request;
                // ApiRequest instances also get the TagProvider as their loading listener; other
                // Request types skip this step.
                apiRequest.setLoadingListener(tagProvider);
            }

            /**
             * add request url to RequestTags of caller to support cancelling
             * all requests of the caller.
             */
            if (tagProvider != null && tagProvider.getTags() != null) {
                tagProvider.getTags().addTag(url);
            }

            requestQueue.add(request);

        }

    }

    /**
     * Both branches pass the application context to Volley, so the queue does not keep the
     * caller's context.
     */
    private RequestQueue createQueue(Context aContext) {
        RequestQueue requestQueue = null;
        if (ApplicationBase.serverUrl.startsWith("https")) {
            TrustStrategy trustStrategy = new TrustStrategy() {

                @Override
                public boolean isTrusted(X509Certificate[] chain, String authType) {
                    // not trusted by itself, the default certificate checks decide
                    return false;
                }
            };

            try {
                // The factory combines the trust strategy with the browser-compatible hostname
                // verifier. The registry below maps only the https scheme, on port 443, to this
                // factory.
                final SSLSocketFactory factory = new SSLSocketFactory(trustStrategy, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
                SchemeRegistry sr = new SchemeRegistry();
                sr.register(new Scheme("https", 443, factory));

                // The pooled connection manager lets the single client serve the queue's network
                // threads concurrently. HurlStackAdapter wraps the client to fit Volley's
                // HttpStack interface.
                PoolingClientConnectionManager ccm = new PoolingClientConnectionManager(sr);
                DefaultHttpClient httpClient = new DefaultHttpClient(ccm);

                HttpStack stack = new HurlStackAdapter(httpClient);
                requestQueue = Volley.newRequestQueue(aContext.getApplicationContext(), stack);

            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (UnrecoverableKeyException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
        } else {
            requestQueue = Volley.newRequestQueue(aContext.getApplicationContext(), new OkHttpStack());
        }

        return requestQueue;
    }

    /**
     * Cancels every queued request and collects each one the filter sees into the returned set;
     * returns null if no queue has been created yet.
     */
    public Set<Request<?>> cancelAll() {
        synchronized (RequestManager.class) {
            if (requestQueue != null) {
                final Set<Request<?>> cancelled = new HashSet<Request<?>>();
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                    @Override
                    public boolean apply(Request<?> request) {
                        cancelled.add(request);
                        return true;
                    }
                });
                return cancelled;
            }
        }
        return null;
    }

    public Set<Request<?>> cancelByTag(final String aTag) {
        synchronized (RequestManager.class) {
            // Returns null rather than an empty set when there is no queue yet or the tag is null
            // or empty.
            if (requestQueue != null && !TextUtils.isEmpty(aTag)) {
                final Set<Request<?>> cancelled = new HashSet<Request<?>>();
                requestQueue.cancelAll(new RequestQueue.RequestFilter() {

                    @Override
                    public boolean apply(Request<?> request) {
                        // tags are the requests' keys, built anew by each caller: compare their text
                        if (!aTag.equals(request.getTag())) {
                            return false;
                        }
                        cancelled.add(request);
                        return true;
                    }
                });
                return cancelled;
            }

        }
        return null;
    }

    /**
     * Keeps argument order. A repeated name keeps its first position but takes the last value,
     * e.g. (a=1, b=2, a=3) gives {a=3, b=2}. No arguments give an empty map.
     */
    public static LinkedHashMap<String, String> toParams(Param... aParams) {
        LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
        for (Param param : aParams) {
            map.put(param.name, param.value);
        }
        return map;
    }
}
