/*
 * Streams a file as an application/octet-stream request body and reports upload progress after
 * each chunk handed to the sink.
 */
package app.request.core;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import app.progress.ProgressListener;
import com.vellevex.base.util.IoUtils;

public class FileRequestBody extends RequestBody {
    private static final String OCTET_STREAM_TYPE = "application/octet-stream";
    private static final int BUFFER_SIZE = 1024;
    private File file;
    private ProgressListener progressListener;

    public FileRequestBody(File file, ProgressListener progressListener) {
        this.file = file;
        this.progressListener = progressListener;
    }


    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.get(OCTET_STREAM_TYPE);
    }


    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        try {
            source = Okio.source(file);

            long totalReadBytes = 0L;
            long readBytes;
            // Reads at most 1024 bytes straight into the sink's buffer and flushes at once, so
            // progress tracks bytes passed downstream. Example: a 2500-byte file reports 1024,
            // 2048 and 2500, with done true only on the last.
            while ((readBytes = source.read(sink.buffer(), BUFFER_SIZE)) != -1) {
                totalReadBytes += readBytes;
                sink.flush();
                if (progressListener != null) {
                    progressListener.onProgress(totalReadBytes, file.length(), totalReadBytes == file.length());
                }
            }
        } finally {
            // The file source is closed even when writing fails.
            IoUtils.closeQuietly(source);
        }

    }
}
