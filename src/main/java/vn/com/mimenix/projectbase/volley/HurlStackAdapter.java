/*
 * Lets Volley send requests through an HttpClient from the cz.msebera package. performRequest
 * turns a Volley Request into the matching HttpClient request, adds headers and timeouts, and
 * executes it on the wrapped client. It then converts the result into the org.apache.http response
 * types that Volley's HttpStack returns. createHttpRequest picks the request class by method and
 * attachBody adds the body. toResponse, together with toEntity and toHeader, copies the status
 * line, body stream and headers across the two packages. Subclasses can adjust each request in
 * prepareRequest before it is sent.
 */
package vn.com.mimenix.projectbase.volley;

import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.client.methods.HttpPut;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.params.HttpConnectionParams;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.client.methods.HttpDelete;
import cz.msebera.android.httpclient.client.methods.HttpEntityEnclosingRequestBase;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpRequestBase;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;

import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Map;

public class HurlStackAdapter implements HttpStack {

    protected final HttpClient client;

    public HurlStackAdapter(HttpClient httpClient) {
        client = httpClient;
    }

    private static void addHeaders(HttpUriRequest httpRequest, Map<String, String> headers) {
        for (String key : headers.keySet()) {
            httpRequest.setHeader(key, headers.get(key));
        }
    }

    @Override
    public HttpResponse performRequest(Request<?> request, Map<String, String> headers)
            throws IOException, AuthFailureError {
        // Headers are applied in two passes with setHeader, which replaces a header of the same
        // name. So the request's own headers override the extra headers map, and both override a
        // Content-Type added in createHttpRequest.
        HttpUriRequest httpRequest = createHttpRequest(request, headers);
        addHeaders(httpRequest, headers);
        addHeaders(httpRequest, request.getHeaders());
        prepareRequest(httpRequest);
        HttpParams httpParams = httpRequest.getParams();
        // Connecting is capped at a fixed 5000 ms, while the socket read timeout follows the
        // request's current timeout from its retry policy.
        int timeoutMs = request.getTimeoutMs();
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
        HttpConnectionParams.setSoTimeout(httpParams, timeoutMs);
        return toResponse(client.execute(httpRequest));
    }

    private HttpResponse toResponse(cz.msebera.android.httpclient.HttpResponse response) throws IOException {
        // The protocol name and version numbers are copied field by field, because the two
        // packages' types are not interchangeable.
        ProtocolVersion protocolVersion = new ProtocolVersion(response.getProtocolVersion().getProtocol(), response.getProtocolVersion().getMajor(), response.getProtocolVersion().getMinor());
        BasicStatusLine statusLine = new BasicStatusLine(protocolVersion, response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());

        BasicHttpResponse result = new BasicHttpResponse(statusLine);
        result.setEntity(toEntity(response.getEntity()));

        Header[] headers = response.getAllHeaders();
        for (int i = 0; i < headers.length; i++) {
            result.addHeader(toHeader(headers[i]));
        }

        return result;
    }

    private org.apache.http.Header toHeader(Header header) {
        return new BasicHeader(header.getName(), header.getValue());
    }

    /**
     * The content stream is handed over rather than read, so Volley reads the body later. A null
     * entity yields an empty entity with no content set.
     */
    private HttpEntity toEntity(cz.msebera.android.httpclient.HttpEntity entity) throws IOException {
        BasicHttpEntity result = new BasicHttpEntity();
        if (entity != null) {
            result.setContent(entity.getContent());
            result.setContentLength(entity.getContentLength());

            Header contentEncoding = entity.getContentEncoding();
            if (contentEncoding != null) {
                result.setContentEncoding(toHeader(contentEncoding));
            }

            Header contentType = entity.getContentType();
            if (contentType != null) {
                result.setContentType(toHeader(contentType));
            }
        }

        return result;
    }

    /**
     * DEPRECATED_GET_OR_POST becomes a POST only when getPostBody returns a body, and a GET
     * otherwise. HEAD, OPTIONS, TRACE, PATCH and any other method throw IllegalStateException.
     */
    static HttpUriRequest createHttpRequest(Request<?> request, Map<String, String> headers) throws AuthFailureError {

        HttpRequestBase httpRequest;
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    HttpPost postRequest = new HttpPost(request.getUrl());
                    httpRequest = postRequest;

                    postRequest.addHeader("Content-Type", request.getPostBodyContentType());
                    postRequest.setEntity(new ByteArrayEntity(postBody));
                } else {
                    httpRequest = new HttpGet(request.getUrl());
                }
                break;
            case Request.Method.GET:
                httpRequest = new HttpGet(request.getUrl());
                break;
            case Request.Method.DELETE:
                httpRequest = new HttpDelete(request.getUrl());
                break;
            case Request.Method.POST:
                httpRequest = new HttpPost(request.getUrl());
                // POST and PUT always get a Content-Type header from getBodyContentType, even when
                // attachBody finds no body to attach.
                httpRequest.addHeader("Content-Type", request.getBodyContentType());
                attachBody((HttpPost) httpRequest, request);
                break;
            case Request.Method.PUT:
                httpRequest = new HttpPut(request.getUrl());
                httpRequest.addHeader("Content-Type", request.getBodyContentType());
                attachBody((HttpPut) httpRequest, request);
                break;
            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    private static void attachBody(HttpEntityEnclosingRequestBase httpRequest, Request<?> request) throws AuthFailureError {
        byte[] postBody = request.getBody();
        if (postBody != null) {
            httpRequest.setEntity(new ByteArrayEntity(postBody));
        }
    }

    /**
     * Called after headers are set and before timeouts and execution; it is empty here, so
     * subclasses can override it.
     */
    protected void prepareRequest(HttpUriRequest httpRequest) {
        // Nothing.
    }
}
