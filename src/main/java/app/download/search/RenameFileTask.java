/*
 * Toggles a video's protection on a background thread, behind a spinner, by renaming its file and
 * saving the item. doInBackground takes the VideoItem as its first argument. It returns 1 after
 * protecting, 2 after unprotecting, and 0 for a null item. onPostExecute calls listener.doRename
 * for 1 or 2 and does nothing for 0.
 */
package app.download.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ads.Prefs;
import app.download.db.VideoDao;
import app.download.db.VideoItem;
import app.util.AppUtil;
import app.util.FileUtil;
import app.util.TimeCodeUtil;

public class RenameFileTask extends AsyncTask<Object, Void, Integer> {

    public Context context;
    public ProgressDialog progressDialog;
    public RenameListener listener;

    public RenameFileTask(Context context) {
        this.context = context;
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        progressDialog.show();
    }

    @Override
    public Integer doInBackground(Object... objects) {
        int result = 0;
        // execute must receive the VideoItem first; any other type fails this cast, and extra
        // arguments are ignored.
        VideoItem item = (VideoItem) objects[0];
        if (item != null) {
            // An empty password means unprotected. The original name is kept in nameArchive, the
            // file gets a lowercase time-based name with a fixed extension, and the stored protect
            // password is attached.
            if (TextUtils.isEmpty(item.getPassword())) {
                item.nameArchive = item.fileName;
                item.fileName = (TimeCodeUtil.currentTimeSuffix() + ".ProVids").toLowerCase();
                item.password = Prefs.getProtectPassword(context);
                // The rename happens inside item.parent, from the kept original name to the new
                // time-based name.
                FileUtil.renameFile(item.parent,
                        item.nameArchive,
                        item.fileName);
                result = 1;
            } else {
                // The reverse step moves the file back to nameArchive and clears both the archive
                // name and the password. The empty password is what places the item in
                // VideoListLoader's unprotected query again.
                FileUtil.renameFile(item.parent,
                        item.fileName,
                        item.nameArchive);
                item.fileName = item.nameArchive;
                item.nameArchive = "";
                item.password = "";
                result = 2;
            }
            VideoDao dao = (VideoDao) AppUtil.getDao(AppUtil.VIDEO);
            // Saving the row makes the next load show the item under the opposite password filter.
            dao.updateEntity(item);
        }
        return result;
    }

    @Override
    public void onPostExecute(Integer integer) {
        progressDialog.dismiss();
        if (integer == 1) {
            if (listener != null) {
                listener.doRename();
            }
        } else if (integer == 2) {
            if (listener != null) {
                listener.doRename();
            }
        }
    }

    public interface RenameListener {
        void doRename();
    }
}
