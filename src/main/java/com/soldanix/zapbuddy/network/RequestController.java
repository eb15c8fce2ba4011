/*
 * Gives callers one object that starts requests with a shared ResponseListener and request id.
 * Each start creates a fresh HttpRequest and keeps it as currentRequest, so cancelRequest and
 * setProgressListener act only on the latest request. Post, put, upload and download URLs are
 * built by prefixing two EmojiConfig-decrypted strings; getJson uses the URL as given.
 */
package com.soldanix.zapbuddy.network;

import com.soldanix.zapbuddy.crypto.EmojiConfig;

public class RequestController {

    /**
     * Only the most recently started request; earlier ones are no longer reachable from here.
     */
    private HttpRequest currentRequest;
    private HttpRequest.ResponseListener responseListener;
    /**
     * Copied into each request when it starts, so a later change does not affect requests already
     * running.
     */
    public int requestId;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public RequestController(HttpRequest.ResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Requests already started keep the listener they were given; requests started afterwards get
     * null.
     */
    public void clearListener () {
        this.responseListener = null;
    }

    /**
     * Does nothing before the first request starts. It must be called after starting the request
     * it is meant for.
     */
    public void setProgressListener (HttpRequest.ProgressListener listener) {
        if (currentRequest != null) {
            currentRequest.progressListener = listener;
        }

    }

    private void postRequest(String payload, String url) {
        startRequest(url, payload, HttpRequest.RequestType.REQUEST_TYPE_POST);
    }

    private void uploadMediaRequest(String payload, String url) {
        startRequest(url, payload, HttpRequest.RequestType.REQUEST_TYPE_POST_MEDIA);
    }

    private void downloadMediaRequest(String payload, String url) {
        startRequest(url, payload, HttpRequest.RequestType.REQUEST_TYPE_DOWNLOAD_MEDIA);
    }

    private void putRequest(String payload, String url) {
        startRequest(url, payload, HttpRequest.RequestType.REQUEST_TYPE_PUT);
    }

    private void getRequest(String url) {
        startRequest(url, null, HttpRequest.RequestType.REQUEST_TYPE_GET);
    }

    private void startRequest(String url, String payload, HttpRequest.RequestType requestType) {
        // Replaces the previous reference, so an older request keeps running but can no longer be
        // cancelled through this controller.
        currentRequest = new HttpRequest(payload, url, requestType, getRequestId());
        currentRequest.listener = responseListener;

        currentRequest.execute();
    }

    public void cancelRequest () {
        if (currentRequest != null) {
            currentRequest.cancel();
        }
    }
    public void postJson(String payload, String url1) {
        postRequest(payload, buildUrl(url1));
    }

    public void downloadMedia(String payload, String url) {
        downloadMediaRequest(payload, buildUrl(url));
    }

    public void uploadMedia(String payload, String url1) {
        uploadMediaRequest(payload, buildUrl(url1));
    }

    public void putJson(String payload, String url1) {
        putRequest(payload, buildUrl(url1));
    }

    public void getJson(String url) {
        // Unlike the other public methods, the URL is used exactly as given, with no prefix.
        getRequest(url);
    }

    private String buildUrl(String url1) {
        // The full URL is two EmojiConfig-decrypted strings followed by url1, joined with no
        // separator added.
        return EmojiConfig.getInstance().decrypt("qzBEq4OurKIxdYIvfLUIRw==") + EmojiConfig.getInstance().decrypt("GPs9yowa/nzNLjTX0qRBg05UUnpaEoQwWXYH2YHKnCmgZ+gwM7Hu2BOeBzjtDICB") + url1;
    }
}
