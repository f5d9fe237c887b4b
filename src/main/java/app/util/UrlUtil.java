/*
 * URL helpers: the decoded last path segment as a file name, and a blocking request for the
 * server's reported content length. The callback marker interface is what ContentLengthTask
 * receives.
 */
package app.util;

import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

public class UrlUtil {
    public static String getFileNameFromUrl(String url, boolean keepExtension) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            String delimiter = "/";
            int length = url.length();
            int index = url.lastIndexOf(delimiter);
            if (index > 0) {
                int index2 = url.lastIndexOf("?");
                if (index2 > index) {
                    length = index2;
                }
                String name;
                try {
                    name = URLDecoder.decode(url.substring(index + 1, length), "UTF-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
                if (!keepExtension) {
                    // A name with no dot gives -1 here; substring then throws, and the outer catch
                    // returns null.
                    name = name.substring(0, name.lastIndexOf("."));
                }
                return name;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Blocks until the server answers; gives -1 when no length is sent and 0 on any failure.
     */
    public static long getContentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.connect();
            int contentLength = conn.getContentLength();
            return contentLength;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return 0;
    }

    public interface ContentLengthCallback {
    }

    /**
     * An inner, non-static class, so each instance needs an enclosing UrlUtil.
     */
    public class UrlInfo {
        public String contentType;
        public long length;

        public UrlInfo(String contentType, long length) {
            this.contentType = contentType;
            this.length = length;
        }
    }
}
