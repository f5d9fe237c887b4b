/*
 * Builds the full suggestion list on a background thread and hands it to the UI thread. It takes
 * JSON suggestions from assets in debug mode, then bookmarks and history from the site DAO, then
 * one finder row. The callback runs through a Handler on the main looper, so it may touch views.
 * The delivered list ends with the finder row, which SuggestionAdapter's filter relies on.
 */
package app.browser.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.exam.provids.R;
import com.exam.provids.db.DBSiteMod;
import app.download.db.SiteDao;
import app.download.state.AppFlags;
import app.download.state.ListType;
import app.util.AppUtil;
import app.util.AssetJsonLoader;

import java.util.ArrayList;

public class SuggestionLoader extends Thread {
    public Activity activity;
    public SuggestionCallback callback;
    public AssetJsonLoader jsonLoader;
    public Handler handler;
    public SiteDao suggestionDatabase;
    public ArrayList<DBSiteMod> suggestions;

    public interface SuggestionCallback {
        void onSuggestionsLoaded(ArrayList<DBSiteMod> list);
    }

    @Override
    public void run() {
        this.suggestions = new ArrayList<>();
        try {
            if (AppFlags.debugMode) {
                ArrayList<DBSiteMod> jsonSuggestions = this.jsonLoader.loadJsonList(
                        "suggest/suggest.json", DBSiteMod.class);
                if (jsonSuggestions != null && !jsonSuggestions.isEmpty()) {
                    this.suggestions.addAll(jsonSuggestions);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.suggestions.addAll(this.suggestionDatabase.getBookmarks());
        this.suggestions.addAll(this.suggestionDatabase.getHistory());
        DBSiteMod site = new DBSiteMod();
        site.setTitle(activity.getString(R.string.search_suggestion_finder_title));
        site.setType(ListType.FINDER.code);
        // Added last and with no url; the adapter's filter fills its url with each query.
        this.suggestions.add(site);
        // Without a callback the list is built but never delivered.
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuggestionsLoaded(suggestions);
                }
            });
        }
    }

    public SuggestionLoader(Activity activity) {
        this.activity = activity;
        this.suggestionDatabase = (SiteDao) AppUtil.getDao(AppUtil.SITE);
        this.handler = new Handler(Looper.getMainLooper());
        this.jsonLoader = new AssetJsonLoader(this.activity);
    }
}
