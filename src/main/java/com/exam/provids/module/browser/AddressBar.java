/*
 * A browser address bar view built from an inflated layout: an autocomplete text field, a progress
 * bar, a site icon, a tab counter button and three stacked action buttons (clear, refresh, stop).
 * Each of the three show methods makes exactly one action button visible. Text-field events go to
 * helper listener classes that each receive this bar, while button clicks are handled here in
 * onClick. The page reports load progress through setProgress, which swaps between the stop and
 * refresh buttons and keeps the loading flag in step. Actions reach the page through the
 * BrowserListener, which refresh and stop also cast to BrowserFragment to reach its WebView.
 */
package com.exam.provids.module.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.browser.ui.AddressBarEditorListener;
import app.browser.ui.AddressBarFocusListener;
import app.browser.ui.AddressBarItemClickListener;
import app.browser.ui.AddressBarTextWatcher;
import app.browser.ui.BrowserFragment;
import app.browser.ui.SuggestionAdapter;
import app.util.KeyboardUtil;

import com.exam.provids.R;

public class AddressBar extends FrameLayout implements View.OnClickListener {

    public interface RequestInputListener {
        void onRequestInput();
    }

    public AutoCompleteTextView editText;
    public ImageButton clearButton;
    public ImageButton refreshButton;
    public ImageButton stopButton;
    public Button tabButton;
    public ImageView siteLogo;
    public ProgressBar progressBar;

    /**
     * True while the stop button shows and false while the refresh button shows; only
     * showStopButton and showRefreshButton change it.
     */
    public boolean loading;
    public BrowserListener listener;
    public SuggestionAdapter adapter;

    public RequestInputListener requestInputListener;
    public TabClickListener tabClickListener;

    /**
     * Both are set to true by setAddress when the text is set from code; this class never sets
     * them back to false.
     */
    public boolean addressChanged;
    public boolean addressLocked;

    public AddressBar(Context context) {
        super(context);
        initViews();
    }

    public AddressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public AddressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * Called by every constructor; being final, a subclass cannot override this method that runs
     * during construction. The layout must be inflated into this view before the findViewById
     * lookups, or they find nothing.
     */
    public final void initViews() {
        inflate(getContext(), R.layout.address_bar, this);

        editText = findViewById(R.id.auto_text_view);
        progressBar = findViewById(R.id.progress_bar);
        siteLogo = findViewById(R.id.image_view_site_logo);
        clearButton = findViewById(R.id.image_button_action_clear);
        stopButton = findViewById(R.id.image_button_action_stop);
        refreshButton = findViewById(R.id.image_button_action_refresh);
        tabButton = findViewById(R.id.button_tab);

        // A maximum of 100 matches the completion threshold that setProgress checks.
        progressBar.setMax(100);
        clearButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
        tabButton.setOnClickListener(this);

        editText.setOnEditorActionListener(new AddressBarEditorListener(this));
        editText.addTextChangedListener(new AddressBarTextWatcher(this));
        editText.setOnFocusChangeListener(new AddressBarFocusListener(this));
        editText.setOnItemClickListener(new AddressBarItemClickListener(this));

        // The bar starts with no action button visible until progress or a click shows one.
        hideActionButtons();
    }

    public void hideActionButtons() {
        this.refreshButton.setVisibility(View.INVISIBLE);
        this.stopButton.setVisibility(View.INVISIBLE);
        this.clearButton.setVisibility(View.INVISIBLE);
    }

    public void hideKeyboard() {
        KeyboardUtil.toggleKeyboard(this.getContext(), editText);
    }

    public void showClearButton() {
        this.refreshButton.setVisibility(View.INVISIBLE);
        this.stopButton.setVisibility(View.INVISIBLE);
        this.clearButton.setVisibility(View.VISIBLE);
    }

    public void showRefreshButton() {
        this.refreshButton.setVisibility(View.VISIBLE);
        this.stopButton.setVisibility(View.INVISIBLE);
        this.clearButton.setVisibility(View.INVISIBLE);
        this.loading = false;
    }

    public void showStopButton() {
        this.refreshButton.setVisibility(View.INVISIBLE);
        this.stopButton.setVisibility(View.VISIBLE);
        this.clearButton.setVisibility(View.INVISIBLE);
        this.loading = true;
    }

    /**
     * The flags are set before setText because the TextWatcher added in initViews runs during
     * setText and can read them.
     */
    public void setAddress(String value) {
        this.addressChanged = true;
        this.addressLocked = true;
        // a huge threshold keeps suggestions from popping up for text set in code
        this.editText.setThreshold(9999999);
        this.editText.setText(value);
    }

    /**
     * Threshold 1 shows suggestions from the first typed character; within this class this is the
     * only place that undoes the large threshold set by setAddress.
     */
    public void setAutoTextViewAdapter(SuggestionAdapter adapter) {
        this.adapter = adapter;
        this.editText.setAdapter(adapter);
        this.editText.setThreshold(1);
    }

    public void setFavicon(Bitmap drawable) {
        // A null bitmap falls back to the generic globe icon.
        if (drawable == null) {
            this.siteLogo.setImageResource(R.drawable.ic_public_black_24dp);
        } else {
            this.siteLogo.setImageBitmap(drawable);
        }

    }

    public void setListener(BrowserListener listener) {
        this.listener = listener;
    }

    /**
     * Worked through: 100 or more resets the bar to 0 and shows refresh (loading false); 1 to 99
     * shows stop (loading true); 0 or below only sets the bar and leaves the buttons as they were.
     */
    public void setProgress(int progress) {
        this.progressBar.setProgress(progress);
        if (progress >= 100) {
            this.progressBar.setProgress(0);
            showRefreshButton();
        } else if (progress > 0) {
            showStopButton();
        }
    }

    public void setRequestInputListener(RequestInputListener requestInputListener) {
        this.requestInputListener = requestInputListener;
    }

    public void setTabClickListener(TabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setTabCounter(int count) {
        this.tabButton.setText(String.valueOf(count));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Emptying the text also runs the TextWatcher; the listener is then told the browser
            // is ready.
            case R.id.image_button_action_clear:
                editText.setText("");
                showRefreshButton();
                if (listener != null) {
                    listener.onBrowserReady();
                }
                break;
            case R.id.button_tab:
                if (tabClickListener != null) {
                    tabClickListener.onTabClick();
                }
                break;
            // Stop is shown before reload so the load can be cancelled; the listener must be a
            // BrowserFragment here, or the cast throws ClassCastException.
            case R.id.image_button_action_refresh:
                hideKeyboard();
                showStopButton();
                if (listener != null) {
                    WebView webView = ((BrowserFragment) listener).webView;
                    if (webView != null) {
                        webView.reload();
                    }
                }
                break;
            case R.id.image_button_action_stop:
                hideKeyboard();
                if (listener != null) {
                    WebView webView = ((BrowserFragment) listener).webView;
                    if (webView != null) {
                        webView.stopLoading();
                    }
                }
                // setProgress(0) after showRefreshButton only empties the bar, since 0 matches
                // neither branch and the refresh button stays visible.
                showRefreshButton();
                setProgress(0);
                break;
        }
    }

    /**
     * The page the bar drives. The action buttons still cast it to BrowserFragment to reach the
     * page's WebView.
     */
    public interface BrowserListener {
        void loadAddress(String address);

        void onBrowserReady();
    }

    public interface TabClickListener {
        void onTabClick();
    }

}
