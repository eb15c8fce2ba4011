package com.soldanix.zapbuddy.urlpreview;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches a web page and reads its Open Graph tags (og:title, og:site_name, og:description,
 * og:image), falling back to the page title. One load at a time: a new load or cancel() drops
 * the previous one, which then reports onPreviewCancelled.
 */
public class UrlPreviewLoader {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Pattern META = Pattern.compile(
            "<meta[^>]+(?:property|name)=[\"']([^\"']+)[\"'][^>]*content=[\"']([^\"']*)[\"'][^>]*>",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Call currentCall;

    public void load(final UrlPreviewCallback callback, String url) {
        cancel();
        String address = url.startsWith("http://") || url.startsWith("https://") ? url : "http://" + url;
        HttpUrl httpUrl = HttpUrl.parse(address);
        if (httpUrl == null) {
            mainHandler.post(() -> callback.onPreviewLoaded(new UrlPreviewData("", "", "", "", null), false));
            return;
        }
        final Call call = CLIENT.newCall(new Request.Builder().url(httpUrl).build());
        currentCall = call;
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call failed, IOException e) {
                final boolean cancelled = failed.isCanceled();
                mainHandler.post(() -> {
                    if (cancelled) {
                        callback.onPreviewCancelled();
                    } else {
                        callback.onPreviewLoaded(new UrlPreviewData("", "", "", "", null), false);
                    }
                });
            }

            @Override
            public void onResponse(Call done, Response response) throws IOException {
                String html;
                try {
                    html = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    onFailure(done, e);
                    return;
                } finally {
                    response.close();
                }
                final UrlPreviewData data = parse(done.request().url().toString(), html);
                final boolean cancelled = done.isCanceled();
                mainHandler.post(() -> callback.onPreviewLoaded(data, cancelled));
            }
        });
    }

    public void cancel() {
        if (currentCall != null) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    static UrlPreviewData parse(String url, String html) {
        String title = null;
        String siteName = null;
        String description = null;
        List<String> images = new ArrayList<>();
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String key = meta.group(1).toLowerCase();
            String value = meta.group(2);
            if (key.equals("og:title")) {
                title = value;
            } else if (key.equals("og:site_name")) {
                siteName = value;
            } else if (key.equals("og:description") || (description == null && key.equals("description"))) {
                description = value;
            } else if (key.equals("og:image")) {
                images.add(value);
            }
        }
        if (title == null) {
            Matcher pageTitle = TITLE.matcher(html);
            title = pageTitle.find() ? pageTitle.group(1).trim() : "";
        }
        if (siteName == null) {
            HttpUrl parsed = HttpUrl.parse(url);
            siteName = parsed != null ? parsed.host() : "";
        }
        return new UrlPreviewData(url, title, siteName, description, images);
    }
}
