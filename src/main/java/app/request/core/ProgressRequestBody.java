/*
 * Wraps a response body so that every read from its source reports the running byte count to a
 * progress listener.
 */
package app.request.core;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import app.progress.ProgressListener;

/**
 * Wraps a response body and reports how many bytes have been read from it.
 */
public class ProgressRequestBody extends ResponseBody {
    private final ResponseBody responseBody;
    private final ProgressListener progressListener;
    private BufferedSource bufferedSource;


    public ProgressRequestBody(ResponseBody responseBody, ProgressListener progressListener) {
        this.responseBody = responseBody;
        this.progressListener = progressListener;
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }


    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Created once and cached, so every caller shares one source and one running total.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }

        return bufferedSource;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalBytes = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // The end marker -1 adds nothing, and only that final read reports done. Example:
                // reads of 4096 and 1000 bytes, then end, report 4096, 5096 and 5096 with done
                // true. The listener is called without a null check, so it must be set.
                totalBytes += bytesRead != -1 ? bytesRead : 0;
                progressListener.onProgress(totalBytes, responseBody.contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }
}
