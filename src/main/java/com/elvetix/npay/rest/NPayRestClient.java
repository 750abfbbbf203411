package com.elvetix.npay.rest;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends the SDK's requests to the billing server. The handler's callbacks come on the Looper of
 * the thread that created it. The system property npay.server (a URL ending in '/') points every
 * request at another server, such as the stand-in on this machine.
 */
public class NPayRestClient {
    private static final String BASE_URL = "https://api.billing.example/";
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void get(ApiType type, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(type, url), params, responseHandler);
    }

    public static void post(ApiType type, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(type, url), params, responseHandler);
    }

    private static String getAbsoluteUrl(ApiType type, String url) {
        String base = System.getProperty("npay.server", BASE_URL);
        switch (type) {
            case INAPP:
                return base + "inapp/v1/" + url;
            case V1:
                return base + "v1/" + url;
            default:
                return url.startsWith(BASE_URL) ? base + url.substring(BASE_URL.length()) : url;
        }
    }
}
