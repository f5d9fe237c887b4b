/*
 * Reads and writes VideoItem rows in VID_TABLE for the download handlers. Each update method
 * changes one column of the row whose _id matches. markErrorByProcessor instead matches on the
 * processor and download id pair. The finders query with a null projection, map each row through
 * fromCursor and return rows newest first by _id. The update methods hold this DAO's lock and the
 * finders don't take it.
 */
package app.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import app.database.DatabaseManager;
import app.database.annotation.EntityDao;
import app.download.state.TaskState;

import java.util.ArrayList;

public class VideoDao extends EntityDao<VideoItem> {
	/**
	 * database, used by every method here, is inherited from EntityDao, which receives these three
	 * arguments.
	 */
	public VideoDao(Class<VideoItem> cls, DatabaseManager dbManager, Context context) {
		super(cls, dbManager, context);
	}
	
    /**
     * Stores a TaskState code; the handlers pass DOWNLOADING, PAUSED, CANCELLED or ERROR codes.
     */
    public synchronized int updateStatus(long id, int status) {
        ContentValues values = new ContentValues();
        values.put("col_download_status", status);
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(id)});
    }

    /**
     * A download id of 0 marks a row with no live download: onCancel and onError store 0, and
     * findDownloading skips such rows.
     */
    public synchronized int updateDownloadId(long entityId, long downloadId) {
        ContentValues values = new ContentValues();
        values.put("col_download_id", Long.valueOf(downloadId));
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(entityId)});
    }

    public synchronized int updateFileName(long entityId, String newName) {
        ContentValues values = new ContentValues();
        values.put("col_file_name", newName);
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(entityId)});
    }

    /**
     * Returns every row for this folder and file name in any status, newest id first. It returns
     * an empty list when nothing matches, because moveToFirst fails on an empty cursor.
     */
    public ArrayList<VideoItem> findByParentAndFileName(String parentPath, String fileName) {
        Cursor cursor = this.database.query("VID_TABLE", null, "col_parent=? AND col_file_name=?", new String[]{parentPath, fileName}, null, null, "_id DESC");
        ArrayList<VideoItem> items = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                items.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Same match as findByParentAndFileName, but it keeps only rows whose status is DOWNLOADING or
     * PAUSED; both codes are bound as strings.
     */
    public ArrayList<VideoItem> findActiveByParentAndFileName(String parentPath, String fileName) {
        Cursor cursor = this.database.query("VID_TABLE", null, "col_parent=? AND col_file_name=? AND (col_download_status=? OR col_download_status=?)", new String[]{parentPath, fileName, String.valueOf(TaskState.DOWNLOADING.code), String.valueOf(TaskState.PAUSED.code)}, null, null, "_id DESC");
        ArrayList<VideoItem> items = new ArrayList();
        if (cursor.moveToFirst()) {
            do {
                items.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    public synchronized int updateUnseen(long entityId, int unseen) {
        ContentValues values = new ContentValues();
        values.put("col_unseen", Integer.valueOf(unseen));
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(entityId)});
    }

    /**
     * onPause writes the received amount here; divided by col_size and times 100 it is the
     * progress percent, e.g. 250 of 1000 gives 25.
     */
    public synchronized int updateDownloadSize(long entityId, long downloadSize) {
        ContentValues values = new ContentValues();
        values.put("col_download_size", Long.valueOf(downloadSize));
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(entityId)});
    }

    /**
     * Moves only the folder; getFilePath on a reloaded item joins the new parent with the
     * unchanged fileName.
     */
    public synchronized int updateParent(long entityId, String newParent) {
        ContentValues values = new ContentValues();
        values.put("col_parent", newParent);
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(entityId)});
    }

    public synchronized int updateSize(long entityId, long size) {
        ContentValues values = new ContentValues();
        values.put("col_size", Long.valueOf(size));
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(entityId)});
    }

    public synchronized int updateTitle(long entityId, String title) {
        ContentValues values = new ContentValues();
        values.put("col_title", title);
        return this.database.update("VID_TABLE", values, "_id=?", new String[]{String.valueOf(entityId)});
    }

    /**
     * Maps the row at the cursor's current position and never moves the cursor. Every listed
     * column must be in the query, so all finders here pass a null projection. extraUrls, extraSizes
     * and extraExts have no column and stay null.
     */
    public final VideoItem fromCursor(Cursor cursor) {
        VideoItem item = new VideoItem();
        item.setId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
        item.ext = cursor.getString(cursor.getColumnIndexOrThrow("col_ext"));
        item.url = cursor.getString(cursor.getColumnIndexOrThrow("col_url"));
        item.title = cursor.getString(cursor.getColumnIndexOrThrow("col_title"));
        item.duration = cursor.getString(cursor.getColumnIndexOrThrow("col_duration"));
        item.bitmapUrl = cursor.getString(cursor.getColumnIndexOrThrow("col_bitmap_url"));
        item.size = cursor.getLong(cursor.getColumnIndexOrThrow("col_size"));
        item.parent = cursor.getString(cursor.getColumnIndexOrThrow("col_parent"));
        item.url = cursor.getString(cursor.getColumnIndexOrThrow("col_url"));
        item.fileName = cursor.getString(cursor.getColumnIndexOrThrow("col_file_name"));
        item.downloadStatus = cursor.getInt(cursor.getColumnIndexOrThrow("col_download_status"));
        item.unseen = cursor.getInt(cursor.getColumnIndexOrThrow("col_unseen"));
        item.downloadId = cursor.getLong(cursor.getColumnIndexOrThrow("col_download_id"));
        item.downloadProcessor = cursor.getInt(cursor.getColumnIndexOrThrow("col_download_processor"));
        item.downloadSize = cursor.getLong(cursor.getColumnIndexOrThrow("col_download_size"));
        item.password = cursor.getString(cursor.getColumnIndexOrThrow("col_password"));
        item.nameArchive = cursor.getString(cursor.getColumnIndexOrThrow("col_name_archive"));
        item.downloadTime = cursor.getLong(cursor.getColumnIndexOrThrow("col_download_time"));
        item.source = cursor.getInt(cursor.getColumnIndexOrThrow("col_source"));
        return item;
    }

    /**
     * Both filters must hold: a nonzero download id and status DOWNLOADING. The status code is
     * joined into the SQL text, while "0" is bound. A row ended by onCancel or onError has id 0
     * and drops out.
     */
    public ArrayList<VideoItem> findDownloading() {
        ArrayList<VideoItem> items = new ArrayList<>();
        Cursor cursor = database.query("VID_TABLE", 
                                       null, 
                                       "col_download_id!=? AND col_download_status=" + 
                                       TaskState.DOWNLOADING.code, 
                                       new String[]{"0"}, 
                                       null, null, 
                                       "_id DESC");
        if (cursor.moveToFirst()) {
            do {
                items.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Keeps only DONE rows whose password is null or the empty string. The whole condition is
     * literal SQL, so no arguments are bound.
     */
    public ArrayList<VideoItem> findCompletedUnprotected() {
        String condition = "(col_password is null OR col_password = '') AND col_download_status=" + TaskState.DONE.code;
        ArrayList<VideoItem> items = new ArrayList<>();
        Cursor cursor = database.query("VID_TABLE", 
                                       null, 
                                       condition, 
                                       null, 
                                       null, null, 
                                       "_id DESC");
        if (cursor.moveToFirst()) {
            do {
                items.add(fromCursor(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return items;
    }

    /**
     * Detaches every row still holding this processor and download id by setting the id to 0 and
     * the status to ERROR. onStart and onProgress call it before giving the id to their own item.
     * E.g. if rows 3 and 7 both hold processor 1 and id 42, both are cleared, then row 7 alone
     * gets 42 and DOWNLOADING back.
     */
    public synchronized int markErrorByProcessor(int processor, long downloadId) {
        ContentValues values = new ContentValues();
        values.put("col_download_id", Long.valueOf(0));
        values.put("col_download_status", Integer.valueOf(TaskState.ERROR.code));
        return this.database.update("VID_TABLE", values, "col_download_processor=? AND col_download_id=?", new String[]{String.valueOf(processor), String.valueOf(downloadId)});
    }
}
