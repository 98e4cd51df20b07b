/*
 * Each request URL is built from the base address, the kind's path and the query parameters, then
 * sent with one shared OkHttp client. The JSON body is parsed on OkHttp's thread, and the result
 * or the error is posted to the main thread's handler. Every call returns the enqueued Call, so a
 * caller can cancel it.
 */
package com.giphy.sdk.core.network.api;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.models.enums.RatingType;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.giphy.sdk.core.network.response.MediaResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for com.giphy.sdk.core.network.api.GPHApiClient from the Giphy SDK, which Maven Central
 * does not serve: a small client of its own that does the search for real. It asks Giphy's public
 * REST API (search, trending and look-up by id, with the app's API key) over OkHttp at the address the app's
 * giphy_api_url setting names (here the server's replacement), reads the JSON
 * into Media items and hands the result to the CompletionHandler on the main thread.
 */
public class GPHApiClient {
    /** The API's address: the app's string setting giphy_api_url where it has one, else Giphy's own. */
    private final String baseUrl;

    private static final OkHttpClient HTTP = new OkHttpClient();

    private final String apiKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public GPHApiClient(String apiKey) {
        this.apiKey = apiKey;
        android.app.Application app = android.app.ActivityThread.currentApplication();
        int setting = app == null ? 0 : app.getResources().getIdentifier("giphy_api_url", "string", app.getPackageName());
        // A resource id of 0 means the app defines no giphy_api_url string, so Giphy's own address
        // is used; the same fallback applies when there is no current application.
        this.baseUrl = setting == 0 ? "https://api.giphy.com" : app.getString(setting);
    }

    /** The API's path for each kind: GIFs and stickers have their own, emoji a v2 list, text its own. */
    private static String endpoint(MediaType type, String action) {
        if (type == MediaType.sticker) {
            return "/v1/stickers/" + action;
        }
        if (type == MediaType.text) {
            return "/v1/text/" + action;
        }
        if (type == MediaType.emoji) {
            return "/v2/emoji";
        }
        return "/v1/gifs/" + action;
    }

    public Call search(String query, MediaType type, Integer limit, Integer offset, RatingType rating, String lang,
            CompletionHandler<ListMediaResponse> completionHandler) {
        Uri.Builder uri = Uri.parse(baseUrl + endpoint(type, "search")).buildUpon()
                .appendQueryParameter("api_key", apiKey)
                .appendQueryParameter("q", query == null ? "" : query);
        appendPaging(uri, limit, offset, rating);
        if (lang != null) {
            uri.appendQueryParameter("lang", lang);
        }
        return list(uri.build().toString(), type, completionHandler);
    }

    public Call trending(MediaType type, Integer limit, Integer offset, RatingType rating,
            CompletionHandler<ListMediaResponse> completionHandler) {
        Uri.Builder uri = Uri.parse(baseUrl + endpoint(type, "trending")).buildUpon()
                .appendQueryParameter("api_key", apiKey);
        appendPaging(uri, limit, offset, rating);
        return list(uri.build().toString(), type, completionHandler);
    }

    public Call gifById(String id, CompletionHandler<MediaResponse> completionHandler) {
        String url = Uri.parse(baseUrl + "/v1/gifs/" + Uri.encode(id)).buildUpon()
                .appendQueryParameter("api_key", apiKey).build().toString();
        return get(url, completionHandler, json -> {
            JSONObject data = json.optJSONObject("data");
            return new MediaResponse(data == null ? null : Media.fromJson(data, MediaType.gif));
        });
    }

    private static void appendPaging(Uri.Builder uri, Integer limit, Integer offset, RatingType rating) {
        if (limit != null) {
            uri.appendQueryParameter("limit", String.valueOf(limit));
        }
        if (offset != null) {
            uri.appendQueryParameter("offset", String.valueOf(offset));
        }
        if (rating != null) {
            uri.appendQueryParameter("rating", rating.value());
        }
    }

    private Call list(String url, MediaType type, CompletionHandler<ListMediaResponse> completionHandler) {
        return get(url, completionHandler, json -> {
            JSONArray data = json.optJSONArray("data");
            List<Media> items = new ArrayList<>();
            if (data != null) {
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    if (item != null) {
                        items.add(Media.fromJson(item, type));
                    }
                }
            }
            return new ListMediaResponse(items);
        });
    }

    private interface Parser<T> {
        T parse(JSONObject json) throws JSONException;
    }

    private <T> Call get(String url, CompletionHandler<T> completionHandler, Parser<T> parser) {
        Call call = HTTP.newCall(new Request.Builder().url(url).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(completionHandler, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (ResponseBody body = response.body()) {
                    // A non-2xx status or a missing body reaches the handler as an IOException
                    // that carries the code, e.g. a 429 answer gives "Giphy API answered HTTP
                    // 429".
                    if (!response.isSuccessful() || body == null) {
                        deliver(completionHandler, null, new IOException("Giphy API answered HTTP " + response.code()));
                        return;
                    }
                    deliver(completionHandler, parser.parse(new JSONObject(body.string())), null);
                } catch (IOException | JSONException e) {
                    deliver(completionHandler, null, e);
                }
            }
        });
        return call;
    }

    private <T> void deliver(CompletionHandler<T> completionHandler, T result, Throwable error) {
        mainHandler.post(() -> completionHandler.onComplete(result, error));
    }
}
