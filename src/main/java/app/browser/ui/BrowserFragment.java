/*
 * Hosts an in-app WebView browser that loads typed addresses or search queries, records every
 * finished page in history and in the current tab row, and scans pages for video URLs. A scan runs
 * JavaScript in the page, which calls back into JsBridge. The bridge collects candidate URLs,
 * either straight from video elements or by parsing page HTML through parseVideoUrls, extractUrls
 * and resolveUrl, then posts them to the main thread, where startDownloads hands them to
 * MediaInfoProbeTask. detectUrl, set by a manual scan, is what resolveUrl uses for root-relative
 * paths. videoInfo and pendingDownload carry a probed video to the download prompt, and to
 * onResume after an interstitial closes. onAttach must run first, because onCreate and
 * onCreateView both read activity.
 */
package app.browser.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import com.exam.provids.module.browser.AddressBar;
import com.exam.provids.module.browser.BrowserNavigator;
import com.exam.provids.module.videoplayback.VidPlayback2Activity;

import app.download.db.SiteDao;
import app.download.db.TabDao;
import app.download.db.VideoItem;
import app.download.state.AppFlags;
import app.download.state.ListType;
import app.ads.AdManager;
import app.ads.Prefs;
import app.ads.callback.AdClosedCallback;
import app.download.dialog.PrepareDownloadDialog;
import app.dialog.IosStyleDialog;
import app.util.AppUtil;
import app.util.BitmapUtils;
import app.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressWarnings("CharsetObjectCanBeUsed")
public class BrowserFragment extends Fragment implements AddressBar.BrowserListener, BrowserNavigator.BrowserControls
{
    public static final String TAG = BrowserFragment.class.getSimpleName();
    /**
     * Order matters because indexOfFirstContained returns the first hit: a URL ending in ".rmvb"
     * matches ".rm" at index 2 before ".rmvb" is tried.
     */
    public static final String[] VIDEO_EXTENSIONS = {".mp4", ".flv", ".rm", ".rmvb", ".wmv", ".avi", ".mkv", ".webm"};
    /**
     * extractUrls checks these before VIDEO_EXTENSIONS; the bare "mp4" entry matches any URL that
     * contains those letters anywhere, with or without a dot.
     */
    public static final String[] VIDEO_FILE_MARKERS = { "_mp4", "_flv", "_rm", "_rmvb", "_wmv", "_avi", "_mkv", "_webm", "mp4" };

    public WebView webView;
    public BrowserNavigator navigator;
    public AddressBar addressBar;
    public AppCompatActivity activity;
    public String initialUrl;
    public Bundle savedWebState;
    public ProgressDialog progressDialog;
    public View rootView;
    /**
     * Set when the interstitial shown from the download prompt closes, then consumed once by
     * onResume, which opens the video chooser.
     */
    public boolean pendingDownload;
    public VideoItem videoInfo;
    /**
     * Keys every TabDao update for URL, title and favicon; it stays 0 when the fragment has no
     * arguments.
     */
    public long tabId;
    // The page detectVideos ran on, read on the main thread for the bridge's thread.
    public String detectUrl;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            initialUrl = args.getString("url_input");
            tabId = args.getLong("tab_id");
        }
        // On API 18 and below, the icon database must be opened before ChromeClient.onReceivedIcon
        // receives favicons; this uses the activity stored by onAttach.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebIconDatabase.getInstance().open(activity.getDir("icons", Context.MODE_PRIVATE).getPath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity.setTitle(R.string.cate_item_browser);
        // The view is built only once and cached in rootView, so re-creating the view reuses the
        // same WebView and page instead of reloading.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_browser, container, false);
            webView = rootView.findViewById(R.id.web_view);
            navigator = rootView.findViewById(R.id.browser_tool);
            addressBar = activity.findViewById(R.id.address_bar);

            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            settings.setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.2; Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/30.0.0.0 Mobile Safari/537.36");
            settings.setSaveFormData(true);
            // The name given here must match the object that the injected detection scripts call,
            // or their callbacks never reach JsBridge.
            webView.addJavascriptInterface(new JsBridge(), "ProVids");
            webView.setWebViewClient(new PageClient());
            webView.setWebChromeClient(new ChromeClient());
            // A saved WebView state takes precedence over initialUrl, so restoring keeps the
            // back/forward history instead of reopening the first URL.
            if (savedWebState != null) {
                webView.restoreState(savedWebState);
            } else {
                if (!TextUtils.isEmpty(initialUrl)) {
                    webView.loadUrl(initialUrl);
                }
            }
            navigator.setListener(this);
            updateNavButtons();
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The address bar lives in the activity layout, so it is pointed back at this fragment
        // each time the view is created, including when the cached rootView is reused.
        addressBar.setListener(this);
        return rootView;
    }

    @Override
    public void onBrowserReady() {
    }

    @Override
    public void loadAddress(String addr) {
        if (Patterns.WEB_URL.matcher(addr).matches()) {
            // Only a bare domain.tld gets www.; a host with its own subdomain is loaded as typed.
            if (!addr.startsWith("www.") && !addr.startsWith("http://") && !addr.startsWith("https://")
                    && addr.split("[/:?#]")[0].split("\\.").length < 3) {
                addr = "www." + addr;
            }
            if (!addr.startsWith("http://") && !addr.startsWith("https://")) {
                addr = "http://" + addr;
            }
            webView.loadUrl(addr);
        } else {
            String query;
            if (addr != null) {
                try {
                    // URLEncoder encodes spaces as "+" and escapes reserved characters. UTF-8 is a
                    // charset every Java platform must support, so the catch does not run in
                    // practice.
                    query = URLEncoder.encode(addr, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new UnsupportedOperationException(e);
                }
            } else {
                query = null;
            }
            webView.loadUrl("https://www.google.com/search?q=" + query);
        }
    }

    @Override
    public void detectVideos() {
        // Detection runs only while AppFlags.debugMode is set and never on a YouTube page. The
        // detect button stays disabled and the progress dialog stays up until the bridge reports
        // back.
        if (AppFlags.debugMode) {
            if (!isYoutubeUrl(webView.getUrl())) {
                String url;
                if (webView != null) {
                    navigator.setDetectEnable(false);
                    AppUtil.showDialog(activity, progressDialog);
                    // Stored so that resolveUrl can turn root-relative paths found during this
                    // scan into absolute URLs on the same host.
                    url = detectUrl = webView.getUrl();
                    if (isVimeoUrl(url)) {
                        // Vimeo pages send the whole HTML, wrapped in head tags, to the text
                        // parser. Flag 1 marks a manual scan, so an empty result shows the failure
                        // dialog.
                        webView.loadUrl("javascript:window.ProVids.normalVidDetect2('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>',1);");
                    } else {
                        // For other pages, each video element's src is taken, or its first source
                        // child's src when src is empty. The per-element try keeps one bad element
                        // from stopping the loop.
                        String jsDetect = "javascript:var vids = document.getElementsByTagName('video');" +
                                "var listsrc = [];" +
                                "for (var i =0; i< vids.length ; i++ ) { " +
                                "try {" +
                                "if (vids[i].src.length >0) {" +
                                " listsrc[listsrc.length]=vids[i].src;" +
                                "} else {" +
                                " var sources = vids[i].getElementsByTagName('source');" +
                                "listsrc[listsrc.length]=sources[0].src;" +
                                "} } catch (err){}" +
                                "} ProVids.normalVidDetected( listsrc , 1 );";
                        webView.loadUrl(jsDetect);
                    }
                }
            }
        }
    }

    public static boolean isVimeoUrl(String url) {
        return !TextUtils.isEmpty(url) && Pattern.compile("https:\\/\\/vimeo\\.com\\/(\\d{8,}).*").matcher(url).find();
    }

    public class JsBridge {
        @JavascriptInterface
        @SuppressWarnings("unused")
        public void normalVidDetect2(String src, int showFailed) {
            // Results are dropped once the activity is finishing, so no dialog is attached to a
            // window that is going away.
            if (!activity.isFinishing()) {
                // Parsing the HTML text happens here on the bridge thread; only the results are
                // posted to the main thread.
                ArrayList<String> urls = parseVideoUrls(src);
                if (! urls.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startDownloads(BrowserFragment.this, urls.toArray(new String[ urls.size() ]));
                        }
                    });
                } else {
                    // A flag of 1 comes from detectVideos, the manual scan, so the progress dialog
                    // is closed and the failure dialog shown. A flag of 0 comes from the automatic
                    // scan in onPageFinished, which only re-enables the detect button silently.
                    if (showFailed == 1) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                navigator.setDetectEnable(true);
                                AppUtil.dismissDialog(progressDialog);
                                showDetectFailure();
                            }
                        });
                    }else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                navigator.setDetectEnable(true);
                            }
                        });
                    }
                }
            }
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void normalVidDetected(String[] src, int showFailed) {
            if (!activity.isFinishing()) {
                // keep only the http sources
                ArrayList<String> urls = new ArrayList();
                for (int i = 0; i < src.length; i++) {
                    if (! TextUtils.isEmpty(src[i])) {
                        if (src[i].startsWith("http")) {
                            urls.add(src[i]);
                        }
                    }
                }
                if (! urls.isEmpty()) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            startDownloads(BrowserFragment.this,
                                    urls.toArray(new String[ urls.size() ]));
                        }
                    });
                } else {
                    // The failure handling is the same as in normalVidDetect2: a manual scan
                    // reports the failure, an automatic one only re-enables the button.
                    if (showFailed == 1) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                navigator.setDetectEnable(true);
                                AppUtil.dismissDialog(progressDialog);
                                showDetectFailure();
                            }
                        });
                    }else {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                navigator.setDetectEnable(true);
                            }
                        });
                    }
                }
            }
        }

        @JavascriptInterface
        @SuppressWarnings("unused")
        public void vidDetected(final String url) {
            Prefs.logDebug("vidDetected", url);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    startDownloads(BrowserFragment.this, new String[] {url});
                }
            });
        }
    }

    public static void startDownloads(final BrowserFragment browser, String[] urls) {
        // The title is read here, on the main thread, before the worker thread starts, because
        // WebView methods must be called from the UI thread.
        String title = browser.webView.getTitle();
        new Thread(new MediaInfoProbeTask(browser, urls, title)).start();
    }
    /**
     * Tries three stages in turn until one yields results: quoted URLs around a video extension,
     * then source-tag src values, then any src attribute. Each stage filters by extension, and the
     * last step drops empty and data entries.
     */
    public ArrayList<String> parseVideoUrls(String src) {
        ArrayList<String> urls = new ArrayList();
        if (urls.isEmpty()) {
            // The pattern effectively splits the text into whitespace-free tokens through its \S+
            // group; each token is then searched for a video extension.
            Pattern p = Pattern.compile("((ftp|http|https):\\/\\/)?(\\w+:{0,1}\\w*@)?(\\S+)(:[0-9]+)?(\\/|\\/([\\w#!:.?+=&%@!\\-\\/]))?");
            Matcher m = p.matcher(src);
            urls = new ArrayList();
            while (m.find()) {
                String secx = m.group().replace("&amp;", "&");
                int i = indexOfFirstContained(secx, VIDEO_EXTENSIONS);
                if (i > -1) {
                    try {
                        String term = VIDEO_EXTENSIONS[i];
                        int j = 0;
                        do {
                            j = secx.indexOf(term);

                            if (j > -1) {
                                int indexOfLastQuotation = secx.substring(0, j).lastIndexOf("\"");
                                String decodedUrl = secx.substring(indexOfLastQuotation+1,secx.indexOf("\"",j));
                                decodedUrl = resolveUrl( decodedUrl );
                                if (decodedUrl.startsWith("http")) {
                                    if (! urls.contains(decodedUrl)) {
                                        urls.add(decodedUrl);
                                    }
                                }

                                // The token is then trimmed to start one character past the
                                // extension, so the next pass finds a later occurrence; the loop
                                // stops when nothing follows.
                                int k = j + term.length();
                                if (secx.length() >  k  + 1 ) {
                                    secx = secx.substring(k + 1);
                                } else {
                                    break;
                                }
                            }
                        } while (j > -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (urls.isEmpty() ) {
            urls = extractUrls(src, "<source src=\"(.*?)\"");
        }
        if (urls.isEmpty() ) {
            urls = extractUrls(src, "src=\"(.*?)\"");
        }
        // Iterate over the list in reverse order.
        for (int i = urls.size()-1; i >=0 ; i--)
        {
            // Get the element at the current position.
            String url = urls.get(i);
            if (TextUtils.isEmpty(url) || (url != null && url.startsWith("http://data:"))) {
                urls.remove(i);
            }
        }
        return urls;
    }

    /**
     * Returns the position in fileTypes of the first entry that url contains, or -1 when none
     * does; j tracks that position as the loop advances.
     */
    public static int indexOfFirstContained(String url, String[] fileTypes) {
        int j = -1;
        for (String fileType : fileTypes) {
            j++;
            if (url.contains(fileType)) {
                return j;
            }
        }
        return -1;
    }

    public final ArrayList<String> extractUrls(String str, String  urlPatternStr) {
        ArrayList<String> matches = new ArrayList();
        try {
            Pattern pattern = Pattern.compile(urlPatternStr);
            Matcher matcher = pattern.matcher(str);

            while (matcher.find()) {
                // Group 1 is the quoted attribute value, with &amp; turned back into &. The
                // duplicate check compares this text before resolveUrl changes it.
                String url = matcher.group(1).replace("&amp;","&");
                if (! matches.contains(url)) {
                    if (indexOfFirstContained(url, VIDEO_FILE_MARKERS) > -1) {
                        matches.add(resolveUrl(url));
                    } else {
                        for (String mime : VIDEO_EXTENSIONS) {
                            if (url.contains(mime)) {
                                matches.add(resolveUrl(url));
                                break;
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return matches;
    }

    /**
     * Turns a raw string from page text into an absolute URL: it unescapes "\/", pulls out an
     * embedded http(s) URL, or adds a missing scheme or host.
     */
    public final String resolveUrl(String url) {
        String stringToReplace = "\\/";
        int seavengerCounter = 0;
        while (url.contains(stringToReplace) && seavengerCounter < 20) {
            seavengerCounter++;
            url = url.replaceAll("\\\\/", "/");
        }
        if (!url.startsWith("http")) {
            if (url.contains("http://") || url.contains("https://")) {
                String httpsURL = "https://";
                String httpURL = "http://";
                int indexhttpsURL = url.indexOf(httpsURL);
                if (indexhttpsURL == -1) indexhttpsURL = url.indexOf(httpURL);

                String decodecURL;
                if (indexhttpsURL > -1) {
                    int indexParam = url.indexOf("&quot;",indexhttpsURL);
                    if (indexParam == -1) indexParam = url.indexOf("'",indexhttpsURL);
                    if (indexParam > -1) {
                        decodecURL = url.substring(indexhttpsURL,indexParam);
                    } else {
                        decodecURL = null;
                    }
                } else {
                    decodecURL = null;
                }
                if (decodecURL != null) {
                    return decodecURL;
                }
            }
            if (url.startsWith("//")) {
                url = "http:" + url;
            } else {
                if (url.startsWith("://")) {
                    url = "http" + url;
                } else {
                    if (url.startsWith("/")) {
                        // In this class, detectUrl is assigned only in detectVideos, so automatic
                        // scans resolve root-relative paths against the page of the last manual
                        // scan.
                        String myUrl = detectUrl;
                        URL aURL;
                        String host = null;
                        try {
                            aURL = new URL(myUrl);
                            host = aURL.getHost();
                            if (! host.startsWith("http")) {
                                host = "http://" + host;
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                        url = host + url;
                    } else {
                        url = "http://" + url;
                    }
                }
            }
        }
        return url;
    }

    public final boolean isYoutubeUrl(String url) {
        URL uri = null;
        try {
            uri = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return (uri != null && uri.getHost().contains("youtube.com"));
    }

    public final void showDownloadPrompt() {
        try {
            IosStyleDialog dlg = new IosStyleDialog(activity);
            dlg.setTitleText(getString(R.string.dialog_detect_download_title));
            // The download action sits on the negative button. If the interstitial is shown, the
            // chooser waits until the ad closes and onResume runs; if it is not shown, the chooser
            // opens at once.
            dlg.setNegativeButton(getString(R.string.dialog_detect_download_button_download), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AdManager.interstitialShownV2 = 0;
                    boolean showed = AdManager.showInterstitialWithChance(activity, new AdClosedCallback() {
                        @Override
                        public void onComplete() {
                            AdManager.loadInterstitialV2(activity);
                            pendingDownload = true;
                        }
                    }, 60);

                    if (!showed) {
                        AdManager.loadInterstitialV2(activity);
                        showVideoChooser();
                    }
                }
            });
            dlg.setPositiveButton(getString(R.string.dialog_detect_download_button_play), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, VidPlayback2Activity.class);
                    // Play opens the first entry of videoInfo.extraUrls directly in the playback
                    // activity, with no download.
                    intent.setData(Uri.parse(videoInfo.extraUrls[0]));
                    startActivity(intent);
                }
            });
            dlg.setCancelable(true);
            dlg.setCanceledOnTouchOutside(true);
            AppUtil.showDialog(activity, dlg);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public final void showDetectFailure() {
        IosStyleDialog dialog = new IosStyleDialog(activity);
        dialog.setTitleText(getString(R.string.dialog_detect_fail_title));
        dialog.setMessageText(getString(R.string.dialog_detect_fail_msg));
        dialog.setPositiveButton(getString(R.string.dialog_detect_fail_positive), null);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        AppUtil.showDialog(activity, dialog);
    }

    /**
     * Keeps the back and forward buttons in step with the WebView history; this runs when the view
     * is created and after every finished page.
     */
    public final void updateNavButtons() {
        if (webView.canGoBack()) {
            navigator.setPrevEnable(true);
        } else {
            navigator.setPrevEnable(false);
        }

        if (webView.canGoForward()) {
            navigator.setNextEnable(true);
        } else {
            navigator.setNextEnable(false);
        }
    }

    public final void saveTabUrl(String title, String url) {
        TabDao dao = (TabDao) AppUtil.getDao(AppUtil.TAB);
        // The URL and title updates are summed, so a single changed row is enough to send the
        // refresh broadcast; if no tab row has tabId, both return 0 and nothing is sent.
        int rowsAffected = dao.updateUrl(tabId, url);
        rowsAffected += dao.updateTitle(tabId, title);
        if (rowsAffected > 0) {
            Intent updateIntent = new Intent("com.exam.provids.ACTION_REFRESH_TAB_LIST");
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            manager.sendBroadcast(updateIntent);
        }
    }

    public class PageClient extends WebViewClient {
        /**
         * Set at each page start and cleared after one automatic scan in onPageFinished, so a page
         * that reports finished more than once is scanned only once per start.
         */
        public boolean needsDetect;

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // History, tab row and navigation buttons are updated on every finished page, whether
            // or not detection is enabled.
            saveHistory(webView.getTitle(), url);
            saveTabUrl(webView.getTitle(), url);
            updateNavButtons();

            if (AppFlags.debugMode) {
                if (needsDetect) {
                    if (webView != null) {
                        if (isVimeoUrl(url)) {
                            // This Handler is created on the main thread, where onPageFinished
                            // runs, and waits 3000 ms before taking the page HTML. Flag 0 keeps a
                            // failed scan silent.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    navigator.setDetectEnable(false);
                                    webView.loadUrl("javascript:window.ProVids.normalVidDetect2('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>',0);");
                                }
                            }, 3000L);
                        } else {
                            navigator.setDetectEnable(false);
                            String jsDetect = "javascript:var vids = document.getElementsByTagName('video');" +
                                    "var listsrc = [];" +
                                    "for (var i =0; i< vids.length ; i++ ) { " +
                                    "try {" +
                                    "if (vids[i].src.length >0) {" +
                                    " listsrc[listsrc.length]=vids[i].src;" +
                                    "} else {" +
                                    " var sources = vids[i].getElementsByTagName('source');" +
                                    "listsrc[listsrc.length]=sources[0].src;" +
                                    "} } catch (err){}" +
                                    "} ProVids.normalVidDetected( listsrc , 0 );";

                            webView.loadUrl(jsDetect);
                        }
                    }
                    // Cleared even when webView is null, so a later finish of the same load does
                    // not trigger a scan.
                    needsDetect = false;
                }
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            needsDetect = true;
            addressBar.setAddress(url);
            addressBar.hideKeyboard();
            updateBookmark(url);

            // YouTube URLs are handed to an outside app through a chooser, and loading stops here
            // so the page never renders in this WebView.
            if (isYoutubeUrl(url)) {
                Context context = activity;
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                browseIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    // resolveActivity returns null when no installed app handles the URL; checking
                    // it avoids starting an activity that does not exist.
                    if (browseIntent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(Intent.createChooser(browseIntent, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                webView.stopLoading();
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            Prefs.logDebug(TAG + " onLoadResource:", url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Prefs.logDebug(TAG, "onReceivedError deprecated");
            // From API 23 the newer overload's default implementation calls this deprecated one
            // for main-frame errors, so the version checks in both overloads make only one of them
            // show the timeout dialog.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (errorCode == ERROR_TIMEOUT) {
                    // The timeout dialog offers two actions: one closes the activity, the other
                    // reloads the page.
                    AppUtil.showTimeoutDialog(activity, false, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.finish();
                                }
                            }, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webView.reload();
                                }
                            });
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            super.onReceivedError(view, req, rerr);
            Prefs.logDebug(TAG, "onReceivedError");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (rerr != null && rerr.getErrorCode() == ERROR_TIMEOUT) {
                    AppUtil.showTimeoutDialog(activity, false, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.finish();
                                }
                            }, null,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    webView.reload();
                                }
                            });
                }
            }
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress runs from 0 to 100 and is passed to the address bar's indicator; the null
            // check covers calls that arrive before onCreateView has set addressBar.
            Prefs.logDebug(TAG, "" + newProgress);
            if (addressBar != null) {
                addressBar.setProgress(newProgress);
            }
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // The favicon is shown in the address bar and also stored on the tab row for the tab
            // list.
            addressBar.setFavicon(icon);
            saveFavicon(icon);
        }
    }

    public final void saveFavicon(Bitmap bitmap) {
        // A null icon is ignored, so the stored favicon on the tab row is left as it was.
        if (bitmap != null) {
            byte[] bytes = BitmapUtils.toByteArray(bitmap);
            TabDao dao = (TabDao) AppUtil.getDao(AppUtil.TAB);
            long rowsAffected = dao.updateBitmap(tabId, bytes);
            if (rowsAffected > 0L) {
                Intent updateIntent = new Intent("com.exam.provids.ACTION_REFRESH_TAB_LIST");
                LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
                manager.sendBroadcast(updateIntent);
            }
        }
    }

    /**
     * Inserts a new history row for every finished page, time-stamped in milliseconds, and tells
     * the search suggestions to refresh when the insert returns a positive row id.
     */
    public final void saveHistory(String title, String url) {
        DBSiteMod model = new DBSiteMod();
        model.setTitle(title);
        model.setUrl(url);
        model.setTime(DateUtil.currentDate().getTime());
        model.setType(ListType.HISTORY.code);
        SiteDao dao = (SiteDao) AppUtil.getDao(AppUtil.SITE);
        long rowId = dao.insertEntity(model);
        if (rowId > 0L) {
            Intent updateIntent = new Intent("com.exam.provids.ACTION_REFRESH_SEARCH_SUGGESTION");
            LocalBroadcastManager manager = LocalBroadcastManager.getInstance(activity);
            manager.sendBroadcast(updateIntent);
        }
    }

    public final void updateBookmark(String url) {
        if (! TextUtils.isEmpty(url)) {
            SiteDao dao = (SiteDao) AppUtil.getDao(AppUtil.SITE);
            // The bookmark icon is lit only when SiteDao finds a bookmark row for this exact URL;
            // an empty URL always shows it as not bookmarked.
            if (dao.findBookmark(url) != null) {
                navigator.setBookmarkStatus(true);
            } else {
                navigator.setBookmarkStatus(false);
            }
        } else {
            navigator.setBookmarkStatus(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (webView != null) {
            // Stores the WebView's back/forward list in the fragment's outgoing state;
            // onViewStateRestored hands it back to the same WebView.
            webView.saveState(outState);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if (webView != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for onCreate, onCreateView and every callback that needs a context; the host must
        // be an AppCompatActivity, or the cast throws ClassCastException.
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the chooser opens, so later resumes do not open it again.
        if (pendingDownload) {
            pendingDownload = false;
            showVideoChooser();
        }
    }

    public final void showVideoChooser() {
        FragmentManager fm = activity.getSupportFragmentManager();
        PrepareDownloadDialog dialog = new PrepareDownloadDialog();
        Bundle args = new Bundle();
        // The chooser dialog reads the probed video from its arguments under the key "param1", so
        // videoInfo must be set before this is called.
        args.putParcelable("param1", videoInfo);
        dialog.setArguments(args);
        dialog.show(fm, PrepareDownloadDialog.TAG);
    }
}
