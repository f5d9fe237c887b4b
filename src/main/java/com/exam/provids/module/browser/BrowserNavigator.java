/*
 * A bottom bar of four image buttons, inflated from a layout, that acts on the page given to
 * setListener. Its own onClick handles every button: back and forward step through the WebView
 * history, bookmark adds or removes a bookmark record for the current URL, and detect calls
 * detectVideos. The page calls the setters to enable the buttons and to show the bookmark state.
 * Every branch of onClick does nothing while listener is null, so setListener has to be called
 * before taps have any effect.
 */
package com.exam.provids.module.browser;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import app.browser.ui.BrowserFragment;
import app.download.db.SiteDao;
import app.download.state.ListType;
import app.util.AppUtil;
import app.util.DateUtil;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;

/**
 * Bottom bar of browser buttons. All but the detect branch cast the listener, so it must be a
 * BrowserFragment.
 */
public class BrowserNavigator extends LinearLayout implements View.OnClickListener {

  public ImageButton backButton,
          forwardButton,
          bookmarkButton,
          detectButton;

  public BrowserControls listener;

  /**
   * The page the buttons drive. Most of onClick still reaches the fragment through casts.
   */
  public interface BrowserControls {
    void detectVideos();
  }

  public BrowserNavigator(Context context) {
    super(context);
    // Every constructor calls initViews, so the button fields are set whether the bar is built in
    // code or inflated from XML.
    initViews();
  }

  public BrowserNavigator(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  public BrowserNavigator(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initViews();
  }

  public final void initViews() {

    // Passing this as the root attaches the layout's children to this bar, which is why
    // findViewById below can find the buttons.
    inflate(getContext(), R.layout.browser_navigator, this);

    // find view by id
    backButton = findViewById(R.id.image_button_backward);
    forwardButton = findViewById(R.id.image_button_forward);
    bookmarkButton = findViewById(R.id.image_button_bookmark);
    detectButton = findViewById(R.id.image_button_detect_manual);

    // register click listener
    backButton.setOnClickListener(this);
    forwardButton.setOnClickListener(this);
    bookmarkButton.setOnClickListener(this);
    detectButton.setOnClickListener(this);
  }

  public void setListener(BrowserControls listener) {
    this.listener = listener;
  }

  public ImageButton getDetectButton() {
    return detectButton;
  }

  /**
   * The selected state marks the current page as bookmarked, and the bookmark branch of onClick
   * updates it after a successful insert or delete.
   */
  public void setBookmarkStatus(boolean bookmarked){
    bookmarkButton.setSelected(bookmarked);
  }

  public void setDetectEnable(boolean enable) {
    detectButton.setEnabled(enable);
  }

  public void setNextEnable(boolean enable){
    forwardButton.setEnabled(enable);
  }

  public void setPrevEnable(boolean enable){
    backButton.setEnabled(enable);
  }

  @Override
  public void onClick(View v) {
    // Views whose id matches no case fall through with no action.
    switch (v.getId()) {
      case R.id.image_button_backward:
        if (listener != null) {
          WebView webView = ((BrowserFragment) listener).webView;
          // With no earlier page, or no WebView yet, the tap does nothing.
          if (webView != null && webView.canGoBack())
            webView.goBack();
        }
        break;

      case R.id.image_button_forward:
        if (listener != null) {
          WebView webView = ((BrowserFragment) listener).webView;
          if (webView != null && webView.canGoForward())
            webView.goForward();
        }
        break;

      case R.id.image_button_bookmark:
        if (listener != null) {
          BrowserFragment browser = (BrowserFragment) listener;
          // A page whose URL is null or empty cannot be bookmarked, so the tap is ignored.
          if (browser.webView != null && !TextUtils.isEmpty(browser.webView.getUrl())) {
            SiteDao siteDao = (SiteDao) AppUtil.getDao(AppUtil.SITE);
            // If a bookmark already exists for this exact URL, the tap removes it; otherwise the
            // tap adds one.
            DBSiteMod site = siteDao.findBookmark(browser.webView.getUrl());

            if (site != null) {
              // The button is cleared only when the delete reports at least one row removed, and
              // it is updated through the fragment's navigator field rather than through this.
              if(siteDao.deleteEntity(site) > 0) browser.navigator.setBookmarkStatus(false);
            } else {

              DBSiteMod bookmark = new DBSiteMod();
              bookmark.setUrl(browser.webView.getUrl());
              bookmark.setTitle(browser.webView.getTitle());
              bookmark.setType(ListType.BOOKMARK.code);
              bookmark.setTime(DateUtil.currentDate().getTime());

              // Only an insert result above zero counts as success; only then is the button
              // selected and the suggestion refresh broadcast sent inside the process.
              if (siteDao.insertEntity(bookmark) > 0L) {
                browser.navigator.setBookmarkStatus(true);
                // refresh search suggestions
                LocalBroadcastManager.getInstance(browser.activity)
                        .sendBroadcast(new Intent("com.exam.provids.ACTION_REFRESH_SEARCH_SUGGESTION"));
              }
            }
          }
        }
        break;

      case R.id.image_button_detect_manual:
        // Detect is the only branch that goes through the interface method instead of a cast.
        if (listener != null)
          listener.detectVideos();
        break;
    }
  }

}
