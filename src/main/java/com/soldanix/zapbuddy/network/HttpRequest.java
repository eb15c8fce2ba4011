/*
 * Sends one HTTP call per instance through OkHttp, chosen by RequestType. GET sends the URL only.
 * POST and PUT send the payload encrypted by EmojiConfig inside a JSON field "objForm". Media
 * upload sends a multipart form, and media download writes the response body into a cache file.
 * Each send method builds a new client and stores it in client, so cancel can stop that client's
 * calls. Results go to ResponseListener together with requestId: onSuccess is posted through
 * DialogUtils.runOnUiThread, while onError is called directly on the calling or callback thread.
 * Progress goes to the optional ProgressListener.
 */
package com.soldanix.zapbuddy.network;

import android.util.Log;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

import com.soldanix.zapbuddy.MyApplication;
import com.soldanix.zapbuddy.AppUtilities.DialogUtils;
import com.soldanix.zapbuddy.crypto.EmojiConfig;
import com.soldanix.zapbuddy.protocol.ProtocolCodes;

import io.github.lizhangqu.coreprogress.ProgressHelper;
import io.github.lizhangqu.coreprogress.ProgressUIListener;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest implements okhttp3.Callback {
    /**
     * Log tag for the progress and download messages.
     */
    private static final String TAG = "a";

    /**
     * The "" default is always overwritten by the constructor, so a GET started with a null
     * payload keeps null; sendGet never reads it.
     */
    private String payload = "";
    private String url;
    private int requestId;

    /**
     * Must be assigned before execute, because every success path and most error paths call it
     * without a null check.
     */
    public ResponseListener listener;
    /**
     * Optional; every use checks it for null first.
     */
    public ProgressListener progressListener;

    /**
     * Null until a send method runs; cancel depends on it.
     */
    private OkHttpClient client;

    /**
     * Upload content types, chosen by msgType in uploadMedia.
     */
    private final MediaType videoType = MediaType.parse("video/mp4");
    private final MediaType imageMediaType = MediaType.parse("image/jpeg");
    private final MediaType audioType = MediaType.parse("audio/mpeg");

    /**
     * Content type for the encrypted POST and PUT bodies.
     */
    private final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");

    private RequestType requestType;

    /**
     * The JSON object passed to onSuccess is null when the server answers with a non-success
     * status. requestId echoes the constructor value, so one listener can tell requests apart.
     */
    public interface ResponseListener {
        void onSuccess(JSONObject json, int requestId);

        void onError(Exception exception, int requestId);
    }

    /**
     * onProgress gets a percentage from 0 to 100, onStart gets the total bytes, and onFinish gets
     * whether the transfer succeeded.
     */
    public interface ProgressListener{
        void onProgress(float progress);
        void onStart(long total);
        void onFinish(boolean isSuccess);
    }

    public enum RequestType {
        REQUEST_TYPE_GET, REQUEST_TYPE_POST, REQUEST_TYPE_PUT, REQUEST_TYPE_POST_MEDIA, REQUEST_TYPE_DOWNLOAD_MEDIA
    }

    /**
     * Only stores the inputs; nothing is sent until execute.
     */
    public HttpRequest(String payload, String url, RequestType requestType, int requestId) {
        this.payload = payload;
        this.url = url;
        this.requestType = requestType;
        this.requestId = requestId;
    }

    /**
     * The send methods enqueue the call asynchronously, so execute returns before any response
     * arrives.
     */
    public void execute() {
        try {
            switch (requestType) {
                case REQUEST_TYPE_GET:
                    sendGet();
                    break;
                case REQUEST_TYPE_POST:
                    sendPost();
                    break;
                case REQUEST_TYPE_PUT:
                    sendPut();
                    break;
                case REQUEST_TYPE_POST_MEDIA:
                    uploadMedia();
                    break;
                case REQUEST_TYPE_DOWNLOAD_MEDIA:
                    downloadMedia();
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // An IOException is only printed; the listener is not told.
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // A URL that OkHttp cannot use (the server address is unknown) fails like a lost connection.
            listener.onError(e, requestId);
        }
    }

    /**
     * Cancels every queued and running call of this instance's client. Before execute the client
     * is null and nothing happens. Because each request builds its own client, only this request's
     * call is affected.
     */
    public void cancel () {
        if (client == null) {
            return;
        }
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    private OkHttpClient createClient () {
        return new OkHttpClient.Builder().build();
    }

    /**
     * Ignores close failures so the second stream still gets closed and the original error still
     * reaches the listener.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    private void enqueue2(Request request) {
        // Passing this as the callback routes plain responses to onResponse and onFailure below.
        client.newCall(request).enqueue(this);
    }

    private void enqueueDownload(Request request, final  String messageId, final  String messageType) {
        // A one-element array lets the anonymous callbacks both assign and read the downloaded
        // file.
        final File[] tempFile = new File[1];
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException exception) {
                // onError runs directly on the callback thread, while onFinish(false) is posted
                // through DialogUtils.runOnUiThread.
                call.cancel();
                listener.onError(exception, requestId);
                DialogUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressListener != null) {
                            progressListener.onFinish(false);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                ResponseBody responseBody = response.body();
                // A non-2xx reply writes no file, closes the response, and reports onSuccess(null)
                // and onFinish(false).
                if (!response.isSuccessful()) {
                    response.close();
                    DialogUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(null, requestId);
                            if (progressListener != null) {
                                progressListener.onFinish(false);
                            }
                        }
                    });
                    return;
                }

                // The wrapped body reports progress as it is read, and its finish callback builds
                // the result object.
                responseBody = ProgressHelper.withProgress(responseBody, new ProgressUIListener(){
                    @Override
                    public void onUIProgressStart(long totalBytes) {
                        super.onUIProgressStart(totalBytes);
                        Log.e(TAG, "contentLength:" + response.body().contentLength());
                        Log.e(TAG, "onUIDownloadProgressStart:" + totalBytes);
                        if (progressListener != null) {
                            progressListener.onStart(totalBytes);
                        }
                    }

                    @Override
                    public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                        Log.i(TAG, "=============start===============");
                        Log.i(TAG, "numBytes:" + numBytes);
                        Log.i(TAG, "totalBytes:" + totalBytes);
                        Log.i(TAG, "percent:" + percent);
                        Log.i(TAG, "speed:" + speed);
                        Log.i(TAG, "============= end ===============");
                        if (progressListener != null) {
                            // percent arrives as a fraction, so 0.25 is reported as 25.
                            progressListener.onProgress(percent * 100);
                        }
                    }

                    @Override
                    public void onUIProgressFinish() {
                        super.onUIProgressFinish();
                        Log.i(TAG, "onUIDownloadProgressFinish:");
                        JSONObject jb = null;
                        try {
                            String strBody = "";
                            // If writing the file failed, tempFile[0] is null, so mmUrl is "" and
                            // onFinish below gets false.
                            if (tempFile[0] != null){
                                strBody = tempFile[0].getAbsolutePath();
                            }
                            // The object holds the saved file path under "mmUrl" and the caller's
                            // messageId.
                            jb = new JSONObject();
                            jb.put("mmUrl", strBody);
                            jb.put("messageId", messageId);
                            // the object is wrapped under "response"
                            jb = new JSONObject().put("response", jb);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        final JSONObject jr = jb;

                        DialogUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listener.onSuccess(jr, requestId);
                            }
                        });
                        if (progressListener != null) {
                            // Unlike the other paths, onFinish here is called directly rather than
                            // posted.
                            progressListener.onFinish(tempFile[0] != null);
                        }
                    }
                });

                // messageType must parse as an int. Video gets .mp4, image .jpg and audio .m4a;
                // any other type gets no extension.
                ProtocolCodes.MessageType messageType1 = ProtocolCodes.MessageType.fromInt(Integer.parseInt(messageType));
                String extension = "";
                if (messageType1 == ProtocolCodes.MessageType.MBMessageTypeVideo){
                    extension = ".mp4";
                }else if (messageType1 == ProtocolCodes.MessageType.MBMessageTypeImage){
                    extension = ".jpg";
                }else if (messageType1 == ProtocolCodes.MessageType.MBMessageTypeAudio){
                    extension = ".m4a";
                }

                BufferedSource source = null;
                BufferedSink sink = null;
                try {
                    source = responseBody.source();
                    // The path is the external cache directory, a separator, the current
                    // millisecond count and the extension, for example <cache>/<millis>.mp4. The
                    // file is also marked for deleteOnExit.
                    String imagePath = String.format(Locale.getDefault(), "%s%s%s%s", MyApplication.getContext().getExternalCacheDir(), File.separator, System.currentTimeMillis(), extension);
                    tempFile[0] = new File(imagePath);
                    tempFile[0].createNewFile();
                    tempFile[0].deleteOnExit();
                    sink = Okio.buffer(Okio.sink(tempFile[0]));
                    // writeAll pulls the whole body through the progress wrapper, and that reading
                    // drives the progress callbacks above.
                    sink.writeAll(source);
                    sink.close();
                    source.close();
                }catch (Exception e){
                    // On any failure the file reference is cleared, both streams are closed,
                    // onError is called directly and onFinish(false) is posted.
                    tempFile[0] = null;
                    Log.e(TAG, e.getLocalizedMessage());
                    closeQuietly(sink);
                    closeQuietly(source);
                    listener.onError(e, requestId);
                    DialogUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressListener != null) {
                                progressListener.onFinish(false);
                            }
                        }
                    });
                }

            }
        });
    }

    private void sendPut() throws IOException {
        client = createClient();
        // The payload is encrypted with EmojiConfig and sent as {"objForm": <encrypted>}. A
        // JSONException is only printed, and then nothing is sent.
        String encryptPayload = EmojiConfig.getInstance().encrypt(payload);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objForm", encryptPayload);
            RequestBody body = RequestBody.create(jsonType, jsonObject.toString());
            Request request = new Request.Builder().url(url).put(body).build();
            enqueue2(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendGet() throws IOException {
        client = createClient();
        // Sends a plain GET with no body; payload is not used.
        Request request = new Request.Builder().url(url).build();
        enqueue2(request);
    }

    private void sendPost() throws IOException {
        client = createClient();

        String encryptPayload = EmojiConfig.getInstance().encrypt(payload);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("objForm", encryptPayload);
            RequestBody body = RequestBody.create(jsonType, jsonObject.toString());

            Request request = new Request.Builder().url(url).post(body).build();
            enqueue2(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadMedia() throws IOException {
        // Media calls use 10-minute connect, write and read timeouts. The url field is not used;
        // the download goes to mmUrl from the payload.
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.MINUTES).writeTimeout(10, TimeUnit.MINUTES).readTimeout(10, TimeUnit.MINUTES).build();
        try {
            // payload must be JSON containing mmUrl, messageId and msgType. If a key is missing,
            // the error is printed, nothing is sent and the listener is not called.
            JSONObject jextract = new JSONObject(payload);
            String mmUrl = jextract.getString("mmUrl");
            String messageId = jextract.getString("messageId");
            String messageType = jextract.getString("msgType");

            Request request = new Request.Builder().url(mmUrl).build();
            enqueueDownload(request, messageId, messageType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void uploadMedia() throws IOException {
        client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.MINUTES).writeTimeout(10, TimeUnit.MINUTES).readTimeout(10, TimeUnit.MINUTES).build();
        try {
            JSONObject jextract = new JSONObject(payload);
            // msgBody is the local file path. msgType picks the media type, and any type other
            // than video, image or audio leaves it null.
            String msgBody = jextract.getString("msgBody");
            String msgType = jextract.getString("msgType");

            MediaType mediaType = null;

            ProtocolCodes.MessageType messageType = ProtocolCodes.MessageType.fromInt(Integer.parseInt(msgType));
            if (messageType == ProtocolCodes.MessageType.MBMessageTypeVideo){
                mediaType = videoType;
            }else if (messageType == ProtocolCodes.MessageType.MBMessageTypeImage){
                mediaType = imageMediaType;
            }else if (messageType == ProtocolCodes.MessageType.MBMessageTypeAudio){
                mediaType = audioType;
            }

            final File file = new File(msgBody);
            // The form has a "json" part holding the whole payload text and a "media" part holding
            // the file, with an empty filename.
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("json", payload)
                    .addFormDataPart("media", "", RequestBody.create(mediaType, file))
                    .build();

            requestBody = ProgressHelper.withProgress(requestBody, new ProgressUIListener(){

                @Override
                public void onUIProgressStart(long totalBytes) {
                    super.onUIProgressStart(totalBytes);
                    Log.i(TAG, "onUIProgressStart:" + totalBytes);
                    if (progressListener != null) {
                        progressListener.onStart(totalBytes);
                    }
                }

                @Override
                public void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed) {
                    Log.i(TAG, "=============start===============");
                    Log.i(TAG, "numBytes:" + numBytes);
                    Log.i(TAG, "totalBytes:" + totalBytes);
                    Log.i(TAG, "percent:" + percent);
                    Log.i(TAG, "speed:" + speed);
                    Log.i(TAG, "============= end ===============");
                    if (progressListener != null) {
                        progressListener.onProgress(percent * 100);
                    }
                }

                @Override
                public void onUIProgressFinish() {
                    super.onUIProgressFinish();

                    if (progressListener != null) {
                        // Upload progress reports true once the body has been written. The
                        // server's reply still arrives separately in onResponse.
                        progressListener.onFinish(true);
                    }
                }
            });

            Request request = new Request.Builder().url(url).post(requestBody).build();
            enqueue2(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call call, final IOException exception) {
        // Same failure reporting as the download path: onError directly, onFinish(false) posted.
        call.cancel();
        listener.onError(exception, requestId);

        DialogUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onFinish(false);
                }
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        JSONObject json = null;
        try {
            // The body is read fully as a string. Only status 200 yields {"response": body}, with
            // the body kept as a string, not parsed. Any other code, such as 201 or 404, leads to
            // onSuccess(null).
            String body = response.body().string();
            if (response.code() == 200){
                json = new JSONObject();
                json.put("response", body);
            }
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        } finally {
            // Closes the body even when building the JSON fails.
            if (response.body() != null) {
                response.body().close();
            }
        }
        final JSONObject result = json;
        DialogUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(result, requestId);
            }
        });
    }
}
