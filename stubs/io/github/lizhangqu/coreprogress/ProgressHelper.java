// Stand-in for CoreProgress (io.github.lizhangqu.coreprogress): a small working replacement; wraps an OkHttp body so that writing or reading it reports progress; not the real library.
package io.github.lizhangqu.coreprogress;

import android.os.SystemClock;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;

public final class ProgressHelper {

    private ProgressHelper() {
    }

    /** Progress runs while OkHttp writes the body: start, each chunk sent, finish. */
    public static RequestBody withProgress(final RequestBody body, final ProgressUIListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                final Progress progress = new Progress(listener, contentLength());
                BufferedSink countingSink = Okio.buffer(new ForwardingSink(sink) {
                    @Override
                    public void write(Buffer source, long byteCount) throws IOException {
                        super.write(source, byteCount);
                        progress.advance(byteCount);
                    }
                });
                body.writeTo(countingSink);
                countingSink.flush();
                progress.finish();
            }
        };
    }

    /** Progress runs while the caller reads the body: start, each chunk read, finish at its end. */
    public static ResponseBody withProgress(final ResponseBody body, final ProgressUIListener listener) {
        return new ResponseBody() {
            private BufferedSource source;

            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return body.contentLength();
            }

            @Override
            public BufferedSource source() {
                if (source == null) {
                    final Progress progress = new Progress(listener, contentLength());
                    source = Okio.buffer(new ForwardingSource(body.source()) {
                        @Override
                        public long read(Buffer sink, long byteCount) throws IOException {
                            long read = super.read(sink, byteCount);
                            if (read == -1) {
                                progress.finish();
                            } else {
                                progress.advance(read);
                            }
                            return read;
                        }
                    });
                }
                return source;
            }
        };
    }

    /** Counts the bytes of one transfer and reports it to the listener. */
    private static final class Progress {

        private final ProgressUIListener listener;
        private final long totalBytes;
        private final long startTime = SystemClock.elapsedRealtime();
        private long doneBytes;
        private boolean finished;

        Progress(ProgressUIListener listener, long totalBytes) {
            this.listener = listener;
            this.totalBytes = totalBytes;
            listener.dispatchStart(totalBytes);
        }

        void advance(long bytes) {
            doneBytes += bytes;
            float percent = totalBytes > 0 ? doneBytes / (float) totalBytes : 0f;
            long elapsed = Math.max(1, SystemClock.elapsedRealtime() - startTime);
            listener.dispatchChanged(doneBytes, totalBytes, percent, doneBytes * 1000f / elapsed);
            if (totalBytes > 0 && doneBytes >= totalBytes) {
                finish();
            }
        }

        void finish() {
            if (!finished) {
                finished = true;
                listener.dispatchFinish();
            }
        }
    }
}
