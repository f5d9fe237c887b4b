/*
 * Wraps FileDownloader so that each task's listener events reach the shared callback together with
 * the VideoItem the task was started for. enqueue builds the task with the item as its tag and one
 * listener for all tasks, and that listener reads the tag back on every event. Cancelling goes
 * through a static set of ids shared by all handler instances, which silences late events until
 * the same url and path are enqueued again. Pause and resume rely on FileDownloader keeping the
 * partial file, so resuming is just a second enqueue.
 */
package app.download.manager;

import android.content.Context;

import app.download.db.VideoItem;
import app.download.state.TaskState;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Backend built on FileDownloader (set up in MyApplication); it reports itself as processor 3.
 * A task's id is FileDownloader's id for the url and file path, so resuming keeps the same id.
 */
public class FileDownloaderHandler extends BaseDownloadHandler {
    public static final int PROCESSOR = 3;

    /**
     * Cancelled tasks, until they are enqueued again: events FileDownloader still delivers for them
     * (a queued progress, the paused event of the cancel) are not reported.
     */
    private static final Set<Integer> cancelled = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * One listener serves every task of this handler. Each event first checks the cancelled set,
     * which is static, so a cancel made through one instance also mutes events delivered through
     * another.
     */
    private final FileDownloadLargeFileListener listener = new FileDownloadLargeFileListener() {
        @Override
        protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            if (cancelled.contains(task.getId())) return;
            callback.onStart(PROCESSOR, task.getId(), task.getTag());
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, long soFarBytes, long totalBytes) {
            if (cancelled.contains(task.getId())) return;
            VideoItem item = (VideoItem) task.getTag();
            // The tag is the VideoItem reference the caller passed, so its size fields are updated
            // in place before the progress event goes out.
            item.size = totalBytes;
            item.downloadSize = soFarBytes;
            callback.onProgress(PROCESSOR, task.getId(), item);
        }

        @Override
        protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            if (cancelled.contains(task.getId())) return;
            callback.onItemUpdated(PROCESSOR, task.getId(), totalBytes, soFarBytes, TaskState.DOWNLOADING.code, task.getTag());
        }

        @Override
        protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
            if (cancelled.contains(task.getId())) return;
            callback.onPause(PROCESSOR, task.getId(), totalBytes, soFarBytes, task.getTag());
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            if (cancelled.contains(task.getId())) return;
            callback.onComplete(PROCESSOR, task.getId(), task.getTag());
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            if (cancelled.contains(task.getId())) return;
            // Only an HTTP failure carries a status code; every other error reports 0 along with
            // its message.
            int statusCode = e instanceof FileDownloadHttpException ? ((FileDownloadHttpException) e).getCode() : 0;
            callback.onError(PROCESSOR, task.getId(), statusCode, e.getMessage(), task.getTag());
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            // The same url and path are already downloading: that task reports for both.
        }
    };

    public FileDownloaderHandler(Context context) {
        super(context);
    }

    /** Downloads item.url to item.getFilePath(), continuing a paused task's bytes; returns the task id. */
    @Override
    public long enqueue(VideoItem item) {
        BaseDownloadTask task = FileDownloader.getImpl().create(item.url)
                .setPath(item.getFilePath())
                .setTag(item)
                .setListener(listener);
        // Removing the id first lets a task that was cancelled report again once it is restarted.
        // The id is already known before start because it comes from the url and path.
        cancelled.remove(task.getId());
        // start returns FileDownloader's int id, widened to long; the control methods cast it back
        // to int.
        return task.start();
    }

    /** Stops the task and drops its bytes; the row becomes CANCELLED at once. */
    @Override
    public int cancelTask(long id, Object... params) {
        VideoItem item = (VideoItem) params[0];
        // The id is marked before pausing so that the paused event this pause triggers is
        // swallowed, and the row is not set to PAUSED after onCancel.
        cancelled.add((int) id);
        int stopped = FileDownloader.getImpl().pause((int) id);
        // clear drops the kept partial bytes, so a later enqueue starts from zero.
        FileDownloader.getImpl().clear((int) id, item.getFilePath());
        callback.onCancel(PROCESSOR, id, item);
        return stopped;
    }

    /** Stops the task and keeps its bytes; its paused event marks the row PAUSED. */
    @Override
    public int pauseTask(long id, Object... params) {
        return FileDownloader.getImpl().pause((int) id);
    }

    /** Starts the paused task again from its kept bytes; returns its id. */
    @Override
    public long resumeTask(long id, Object... params) {
        // The same url and path give the same id, and the kept bytes let FileDownloader continue
        // from where it stopped.
        return enqueue((VideoItem) params[0]);
    }

    @Override
    public void release() {
        FileDownloader.getImpl().unBindServiceIfIdle();
    }
}
