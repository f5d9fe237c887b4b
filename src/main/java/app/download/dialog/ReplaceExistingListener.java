/*
 * Handles the replace button of the existing-file prompt. It removes every record sharing the
 * dialog item's folder and file name: downloading, paused or waiting ones go through
 * DMService.removeDownload, and the rest are deleted through the DAO. It then deletes the file on
 * disk. After one second it reruns the dialog's startDownload, which checks for conflicts again.
 */
package app.download.dialog;

import android.os.Handler;
import android.view.View;

import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.download.state.TaskState;
import app.util.AppUtil;
import app.util.FileUtil;

import com.exam.provids.dm.DMService;

import java.util.ArrayList;

public class ReplaceExistingListener implements View.OnClickListener {
    /**
     * Supplies the item whose parent and fileName select the records and file, and the activity
     * passed to DMService.
     */
    public final PrepareDownloadDialog dialog;

    @Override
    public void onClick(View v) {
        VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);

        //Delete all duplicate entries
        ArrayList<VideoItem> items = dao.findByParentAndFileName(dialog.item.parent, dialog.item.fileName);
        if (!items.isEmpty()) {
            for (VideoItem item : items) {
                if (item != null) {
                    // Tasks still downloading, paused or waiting are removed through the service
                    // rather than straight from the DAO.
                    if (item.downloadStatus == TaskState.DOWNLOADING.code ||
                            item.downloadStatus == TaskState.PAUSED.code ||
                            item.downloadStatus == TaskState.WAITING.code) {
                        DMService.removeDownload(dialog.activity, item);
                    } else {
                        dao.deleteEntity(item);

                    }
                }
            }
        }

        //Delete the file also
        FileUtil.deleteFile(dialog.item.getFilePath());

        // If a file or matching record still exists after the 1000 ms delay, startDownload shows
        // the prompt again instead of inserting.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                PrepareDownloadDialog.startDownloadDelayed(dialog);
            }
        }, 1000);
    }

    public ReplaceExistingListener(PrepareDownloadDialog dialog) {
        this.dialog = dialog;
    }
}
