package vn.com.mimenix.projectbase.volley;

import a.a.a.a.c.a.h;
import a.a.a.a.c.a.i;
import a.a.a.a.c.a.l;
import a.a.a.a.c.j;
import a.a.a.a.e_2;
import a.a.a.a.k.c_2;
import a.a.a.a.k.d;

import c.a.a.ac;
import c.a.a.f.b_2;
import c.a.a.i.p;
import c.a.a.k_2;
import c.a.a.s;

import com.android.volley.Request;
import com.android.volley.toolbox.HttpStack;

import java.io.IOException;
import java.util.Map;

public class HurlStackAdapter implements HttpStack {

    protected final j client;

    public HurlStackAdapter(j httpClient) {
        client = httpClient;
    }

    private static void applyParams(l httpRequest, Map<String, String> parameters) {
        for (String param : parameters.keySet()) {
            httpRequest.b(param, parameters.get(param));
        }
    }

    @Override
    public s performRequest(Request<?> request, Map<String, String> headers)
            throws IOException {
        l httpRequest = createHttpRequest(request, headers);
        applyParams(httpRequest, headers);
        applyParams(httpRequest, request.getHeaders());
        prepareRequest(httpRequest);
        d httpParams = httpRequest.f();
        int timeoutMs = request.getTimeoutMs();
        c_2.c(httpParams, 5000);
        c_2.a(httpParams, timeoutMs);
        return toResponse(client.a(httpRequest));
    }

    private s toResponse(a.a.a.a.s response) {
        ac status = new ac(response.c().a(), response.c().b(), response.c().c());
        p basicResponse = new p(status, response.a().b(), response.a().c());

        c.a.a.i.j result = new c.a.a.i.j(basicResponse);
        result.a(toNetworkResponse(response.b()));

        e_2[] headers = response.d();
        for (int i = 0; i < headers.length; i++) {
            result.addHeader(toHeader(headers[i]));
        }

        return result;
    }

    private c.a.a.e_2 toHeader(e_2 header) {
        return new c.a.a.i.b_2(header.c(), header.d());
    }

    private k_2 toNetworkResponse(a.a.a.a.k_2 response) {
        b_2 result = new b_2();
        if (response != null) {
            result.a(response.f());
            result.a(response.c());

            e_2 contentEncoding = response.e();
            if (contentEncoding != null) {
                result.b(toHeader(contentEncoding));
            }

            e_2 lastModified = response.d();
            if (lastModified != null) {
                result.a(toHeader(lastModified));
            }
        }

        return result;
    }

    static l createHttpRequest(Request<?> request, Map<String, String> headers) {

        a.a.a.a.c.a.j httpRequest;
        switch (request.getMethod()) {
            case Request.Method.DEPRECATED_GET_OR_POST:
                byte[] postBody = request.getPostBody();
                if (postBody != null) {
                    h postRequest = new h(request.getUrl());
                    httpRequest = postRequest;

                    postRequest.a("Content-Type", request.getPostBodyContentType());
                    postRequest.a(new a.a.a.a.g.d(postBody));
                } else {
                    httpRequest = new a.a.a.a.c.a.d(request.getUrl());
                }
                break;
            case Request.Method.GET:
                httpRequest = new a.a.a.a.c.a.d(request.getUrl());
                break;
            case Request.Method.DELETE:
                httpRequest = new a.a.a.a.c.a.b_2(request.getUrl());
                break;
            case Request.Method.POST:
                httpRequest = new h(request.getUrl());
                httpRequest.a("Content-Type", request.getBodyContentType());
                attachBody((h) httpRequest, request);
                break;
            case Request.Method.PUT:
                httpRequest = new i(request.getUrl());
                httpRequest.a("Content-Type", request.getBodyContentType());
                attachBody((i) httpRequest, request);
                break;
            default:
                throw new IllegalStateException("Unknown request method.");
        }
        return httpRequest;
    }

    private static void attachBody(a.a.a.a.c.a.c_2 httpRequest, Request<?> request) {
        byte[] postBody = request.getBody();
        if (postBody != null) {
            httpRequest.a(new a.a.a.a.g.d(postBody));
        }
    }

    protected void prepareRequest(l httpRequest) {
        // Nothing.
    }
}
