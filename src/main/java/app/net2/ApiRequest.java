package app.net2;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One HTTP request under construction: ServerCall adds the encoded query to urlBuilder and an
 * own backend request's password to formBuilder (its POST body), the request headers go on
 * requestBuilder, and the own backend is reached through secureClient, other hosts through
 * plainClient.
 */
public final class ApiRequest {
    public static final OkHttpClient secureClient = new OkHttpClient.Builder()
            .connectTimeout(30L, TimeUnit.SECONDS).readTimeout(60L, TimeUnit.SECONDS).build();
    public static final OkHttpClient plainClient = new OkHttpClient();

    public final HttpUrl.Builder urlBuilder;
    public final FormBody.Builder formBuilder = new FormBody.Builder();
    public final Request.Builder requestBuilder = new Request.Builder();
    public final boolean ownBackend;

    public ApiRequest(String url, boolean ownBackend) {
        this.urlBuilder = HttpUrl.get(url).newBuilder();
        this.ownBackend = ownBackend;
    }

    /** A null value leaves the header out. */
    public final void addHeader(String name, String value) {
        if (value != null) {
            requestBuilder.header(name, value);
        }
    }
}
