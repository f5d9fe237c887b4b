/*
 * The contract through which a backend pushes task events upward; every method carries the
 * processor and the task id, so one receiver can serve both backends.
 */
package app.download.manager;

/**
 * Events of a download backend. processor names the backend (1 the system DownloadManager, 3
 * FileDownloader), downloadId is the backend's id of the task, and params[0] is the VideoItem.
 */
public interface DownloadCallback {
    void onStart(int processor, long downloadId, Object... params);

    void onProgress(int processor, long downloadId, Object... params);

    /**
     * Sizes come total first, then the bytes received so far.
     */
    void onPause(int processor, long downloadId, long totalSize, long downloadedSize, Object... params);

    /**
     * status is a TaskState code, such as DOWNLOADING while bytes arrive.
     */
    void onItemUpdated(int processor, long downloadId, long totalSize, long downloadedSize, int status, Object... params);

    void onCancel(int processor, long downloadId, Object... params);

    void onError(int processor, long downloadId, int statusCode, String message, Object... params);

    void onComplete(int processor, long downloadId, Object... params);
}
