package app.progress;

/**
 * Reports transfer progress; contentLength is -1 when unknown.
 */
public interface ProgressListener {
    void onProgress(long bytesRead, long contentLength, boolean done);
}
