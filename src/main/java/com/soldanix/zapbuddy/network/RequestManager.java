/*
 * Sends one HTTP request at a time. Each public send method picks a request type, may prefix the
 * payload using EmojiConfig, and passes the result to execute. execute builds and starts a fresh
 * HttpRequest carrying the current listener and request id, and keeps it as currentRequest so that
 * cancel and setProgressListener act only on the latest request.
 */
package com.soldanix.zapbuddy.network;

import com.soldanix.zapbuddy.crypto.EmojiConfig;

import java.lang.ref.WeakReference;

public class RequestManager
{

    /**
     * Replaced on every execute call, so earlier requests can no longer be cancelled through this
     * object.
     */
    private HttpRequest currentRequest;
    private HttpRequest.ResponseListener responseListener;
    public int requestId;

    public int getRequestId() {
        return requestId;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public RequestManager(HttpRequest.ResponseListener listener)
    {
        this.responseListener = listener;
    }

    /**
     * Only affects requests started later, since a running request keeps the listener reference it
     * was given in execute.
     */
    public void clearListener(){

        responseListener = null;
    }

    /**
     * Has no effect before the first request, and execute does not carry it over, so it must be
     * set again after each new request starts.
     */
    public void setProgressListener(HttpRequest.ProgressListener listener)
    {
        if(currentRequest != null)
            currentRequest.progressListener = listener;
    }

    private void sendPost(String URL, String postData)
    {
        this.execute(postData, URL, HttpRequest.RequestType.REQUEST_TYPE_POST);
    }

    private void sendUploadMedia(String URL, String postData)
    {
        this.execute(postData, URL, HttpRequest.RequestType.REQUEST_TYPE_POST_MEDIA);
    }

    private void sendUpload(String URL, String postData)
    {
        this.execute(postData, URL, HttpRequest.RequestType.REQUEST_TYPE_POST_MEDIA);
    }

    private void sendDownloadMedia(String Url)
    {
        this.execute("", Url, HttpRequest.RequestType.REQUEST_TYPE_DOWNLOAD_MEDIA);
    }

    private void sendPut(String URL, String postData)
    {
        this.execute(postData, URL, HttpRequest.RequestType.REQUEST_TYPE_PUT);
    }

    private void sendGet(String URL)
    {
        this.execute(URL, null, HttpRequest.RequestType.REQUEST_TYPE_GET);
    }

    /**
     * The id is read when the request is built, so changing requestId later leaves already created
     * requests unchanged.
     */
    private void execute(String baseURL, String addendum, HttpRequest.RequestType requestType)
    {
        currentRequest = new HttpRequest(addendum, baseURL, requestType, getRequestId());
        currentRequest.listener = this.responseListener;
        currentRequest.execute();
    }

    public void cancel()
    {
        if(currentRequest == null)
            return;

        currentRequest.cancel();
    }

    public void postMessage(String URL, String payload)
    {
        this.sendPost(URL, this.buildUrl(payload));
    }

    public void downloadMedia(String payload) {
        this.sendDownloadMedia(payload);
    }

    public void uploadMedia(String URL, String payload)
    {
        this.sendUploadMedia(URL, this.buildMediaUrl(payload));
    }

    /**
     * Sends the same request type as uploadMedia but builds its prefix with buildUrl instead of
     * buildMediaUrl.
     */
    public void uploadFile(String URL, String payload){
        this.sendUpload(URL, this.buildUrl(payload));
    }

    public void putMessage(String URL, String payload)
    {
        this.sendPut(URL, this.buildUrl(payload));
    }

    public void getMessage(String URL)
    {
        this.sendGet(URL);
    }

    /**
     * The result is two decrypted parts followed by path; buildMediaUrl differs only in the second
     * part.
     */
    private String buildUrl(String path)
    {
        return EmojiConfig.getInstance().decrypt("RG1uZJqmag0GAaqE8cZfwg==") + EmojiConfig.getInstance().decrypt("cKBJR/hfePeaK5lb08hQUOqF6g3dOWDrsNenYaX2RC7vwaLuBmOQvjLbKrPIQc4V") + path;
    }

    private String buildMediaUrl(String path)
    {
        return EmojiConfig.getInstance().decrypt("RG1uZJqmag0GAaqE8cZfwg==") + EmojiConfig.getInstance().decrypt("cKBJR/hfePeaK5lb08hQUOqF6g3dOWDrsNenYaX2RC5tHgsi13Y/x4vtDcXEN7wSU7SKF4VRdK8icZ1cCIlHCA==") + path;
    }
}
