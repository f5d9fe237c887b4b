/*
 * File helpers over plain paths: a folder under public Downloads, deleting, renaming and copying
 * files, and queries for existence, name, length, parent folder and a video-extension check.
 * Failures are reported by a return value (false, null or -1) or a log line rather than by
 * throwing. The download-folder message is logged only when DebugConfig.debugMode is set.
 */
package app.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import app.DebugConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {
    /**
     * Log lines from this class appear under the tag "KeyboardUtil".
     */
    public static final String logTag = KeyboardUtil.class.getSimpleName();


    /***
     * @param dirName 文件名稱
     * @return Download->dir 資料夾
     */
    public static File getOrCreateDownloadDir(String dirName) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), dirName);
        // mkdirs also returns false when the folder already exists, so the message logs on later
        // calls as well; the File is returned either way.
        if (!dir.mkdirs()) {
            if (DebugConfig.debugMode && !TextUtils.isEmpty(logTag) && !TextUtils.isEmpty("Directory isn't created")) {
                Log.e(logTag, "Directory isn't created");
            }
        }
        return dir;
    }
    /**删除到指定文件夹中的指定文件
     */
    public static void deleteFileInDir(String dirPath, String fileName) {
        try {
            // The path is joined by plain concatenation, so dirPath must end with a separator,
            // e.g. "/a/b/" + "c.mp4".
            File file = new File(dirPath + fileName);
            file.delete();
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }
    /**copy到指定文件夹
     * Returns false when nothing was copied: the copy failed, or the target is the source itself.
     */
    public static boolean copyFile(String fileName, String filePath, String newFilePath) {
        InputStream is = null;
        OutputStream fos = null;
        try {
            // mkdirs' result is not checked; a folder that could not be made shows up as a
            // FileNotFoundException when the output opens.
            File filedir = new File(newFilePath);
            if(!filedir.exists()){
                filedir.mkdirs();
            }
            // Opening the target would empty the file when it is the source itself.
            if (new File(filePath, fileName).getCanonicalFile().equals(new File(newFilePath, fileName).getCanonicalFile())) {
                return false;
            }
            is = new FileInputStream(filePath + File.separator + fileName);
            fos = new FileOutputStream(newFilePath + File.separator + fileName);
            // Copies in 1 KB chunks, writing only the bytes read each time, so a short last chunk
            // is not padded.
            byte[] buffer = new byte[1024];
            int length;

            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            is.close();
            fos.flush();
            fos.close();
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Streams left open by a failed open, read or write are closed here.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean isVideoFile(File file) {
        if (file != null && file.exists() && !file.isDirectory()) {
            String fileName = file.getName();
            int index = fileName.lastIndexOf('.');
            // index > 0 rejects names with no dot and names whose only dot is first, so ".mp4" is
            // not a video while "a.MP4" is, since the match ignores case.
            if (index > 0) {
                String fileType = fileName.substring(index + 1);
                // A trailing dot, as in "clip.", leaves an empty extension and gives false.
                if (!fileType.isEmpty() && (fileType.equalsIgnoreCase("mp4")
                        || fileType.equalsIgnoreCase("3gp") || fileType.equalsIgnoreCase("flv"))) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            file.delete();
        } catch (Exception e) {
            Log.e(logTag, e.getMessage());
        }
    }

    public static void renameFile(String dirPath, String oldFileName, String newFileName) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            return;
        }
        File oldFile = new File(dir, oldFileName);
        File newFile = new File(dir, newFileName);
        if (oldFile.exists()) {
            // renameTo's result is ignored, so a failed rename is silent; nothing happens if the
            // folder or old file is missing.
            oldFile.renameTo(newFile);
        }
    }

    public static String getFileName(String filePath) {
        // An empty path or a missing file gives null; a null path throws.
        if (!filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.getName();
            }
        }
        return null;
    }

    public static long getFileLength(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            return file.length();
        } else {
            // -1 tells a missing file apart from an existing empty one, which gives 0.
            return -1;
        }
    }

    public static String getParentPath(String filePath) {
        if (!filePath.isEmpty()) {
            File file = new File(filePath);
            if (file.exists()) {
                return file.getParent();
            }
        }
        return null;
    }
}
