/*
 * Adds a file that already exists on disk to the video table as a finished local item, while a
 * spinner that cannot be cancelled is shown. doInBackground returns 1 after inserting, -1 when a
 * row with the same parent folder and file name exists, and 0 for an empty path, a missing file or
 * any exception. onPostExecute closes the spinner and hands the code to ImportResultNotifier,
 * which reads listener. So listener must be set before the task finishes.
 */
package app.download.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.exam.provids.R;

import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.DataState;
import app.download.state.SourceType;
import app.download.state.TaskState;
import app.util.AppUtil;
import app.util.DateUtil;
import app.util.FileUtil;

import java.io.File;

public class ImportFileTask extends AsyncTask<Void, Void, Integer> {

    public Context context;
    public String filePath;
    public ProgressDialog progressDialog;
    public VideoDao dao;
    public ImportListener listener;

    public ImportFileTask(Context context, String filePath) {
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage(this.context.getString(R.string.add_to_my_download_processing_msg));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.filePath = filePath;
        this.dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    public Integer doInBackground(Void... voids) {
        try {
            if (!filePath.isEmpty()) {
                File file = new File(filePath);
                if (file.exists()) {
                    // The duplicate check matches on folder plus file name, so importing the same
                    // file a second time returns -1 and inserts nothing.
                    if (!dao.findByParentAndFileName(FileUtil.getParentPath(filePath),
                            FileUtil.getFileName(filePath)).isEmpty()) {
                        return -1;
                    }

                    VideoItem video = new VideoItem();
                    // For "clip.mp4" this gives title "clip" and ext "mp4". A name without a dot
                    // makes lastIndexOf return -1, substring(0, -1) throws, and the task returns
                    // 0.
                    video.title = file.getName().substring(0, file.getName().lastIndexOf("."));
                    video.fileName = file.getName();
                    video.parent = file.getParentFile().getPath();
                    video.ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                    // The imported file is recorded as a completed download marked NEW and tagged
                    // LOCAL, so the details dialog shows it with the local label.
                    video.downloadStatus = TaskState.DONE.code;
                    video.size = file.length();
                    video.unseen = DataState.NEW.code;
                    video.source = SourceType.LOCAL.code;
                    // The current time in milliseconds is what VideoListLoader later groups under
                    // date headers.
                    video.downloadTime = DateUtil.currentDate().getTime();

                    dao.insertEntity(video);
                    return 1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        progressDialog.dismiss();
        // onPostExecute already runs on the main thread, so posting only moves the listener call
        // to a later message in the queue.
        new Handler(Looper.getMainLooper()).post(new ImportResultNotifier(this, result));
    }

    public interface ImportListener {
        void reloadItems();
        void showImportError(boolean isFileExists);
    }
}
