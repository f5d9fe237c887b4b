/*
 * Shows open tabs in a dialog fragment and reports selection, closing and new-tab requests to
 * TabDialogListener. Lifecycle order matters: onAttach stores the activity, onCreate loads the
 * tabs from arguments or the tab DAO and registers a refresh receiver, and onCreateDialog builds
 * the list with TabListAdapter. A refresh broadcast reloads the tabs on a TabLoader thread, which
 * replaces the adapter's list. Closing a tab deletes it, updates the list and broadcasts a counter
 * refresh.
 */
package app.browser.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.exam.provids.R;

import app.download.db.Tab;
import app.download.db.TabDao;
import app.util.AppUtil;

import java.util.ArrayList;

public class TabListDialog extends DialogFragment implements TabListAdapter.TabClickListener, View.OnClickListener, TabLoader.TabsLoadedCallback {
    public static final String TAG = TabListDialog.class.getSimpleName();
    public TabListAdapter adapter;
    public Activity activity;
    public TabDialogListener listener;
    public ListView listView;
    public Button newTabButton;
    public ArrayList<Tab> tabs;
    /**
     * Registered in onCreate and unregistered in onDestroy; each broadcast starts a fresh
     * TabLoader.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TabListDialog.reloadTabs(TabListDialog.this);
        }
    };

    public interface TabDialogListener {
        void onTabClosed(Tab tab);

        void onTabSelected(Tab tab);

        void onNewTabRequested();
    }

    /**
     * Acts only when deleteEntity reports at least one deleted row. Otherwise the list and the
     * counter stay as they are.
     */
    public void closeTab(int position) {
        if (((TabDao) AppUtil.getDao(AppUtil.TAB)).deleteEntity(this.adapter.getItem(position)) > 0) {
            if (this.listener != null) {
                // Read before the removal below, since afterwards this position holds the
                // following tab, or lies past the end for the last one.
                this.listener.onTabClosed(this.adapter.getItem(position));
            }
            // TabLoader may have given the adapter a newer list than this.tabs: the row goes from the one shown.
            this.tabs = this.adapter.tabs;
            this.tabs.remove(position);
            this.adapter.notifyDataSetChanged();
            // Sent after each successful delete; this dialog does not receive it, as its receiver
            // listens only for the list refresh action.
            LocalBroadcastManager.getInstance(this.activity).sendBroadcast(new Intent("com.exam.provids.ACTION_REFRESH_TAB_COUNTER"));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        View root = activity.getLayoutInflater().inflate(R.layout.browser_tab_list_dialog, null);
        listView = root.findViewById(R.id.list_view);
        newTabButton = root.findViewById(R.id.button_new_tab);
        newTabButton.setOnClickListener(this);
        adapter = new TabListAdapter(activity);
        // Lets the adapter's close buttons call closeTab on this dialog.
        adapter.listener = this;
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Tab tab = adapter.getItem(position);
                if (tab != null) {
                    // Dismisses before notifying the listener, as the new-tab button does.
                    dismiss();
                    if (listener != null) {
                        listener.onTabSelected(tab);
                    }
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.browser_tab_dialog_title));
        builder.setView(root);

        // A list already set by onCreate() shows at once. Only a null list is read on a TabLoader thread.
        if (tabs != null) {
            adapter.tabs = tabs;
            adapter.notifyDataSetChanged();
        } else {
            TabLoader tabLoader = new TabLoader(activity);
            tabLoader.callback = this;
            tabLoader.start();
        }
        return builder.create();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_new_tab) {
            dismiss();
            if (listener != null) {
                listener.onNewTabRequested();
            }
        }
    }

    /**
     * The loaded list goes only to the adapter; this.tabs keeps its older value.
     */
    public final void loadTabs() {
        TabLoader tabLoader = new TabLoader(this.activity);
        tabLoader.callback = this;
        tabLoader.start();
    }

    /**
     * Static helper the anonymous receiver calls to reach loadTabs.
     */
    public static void reloadTabs(TabListDialog dialog) {
        dialog.loadTabs();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Arguments without a tab_list entry leave tabs null, so onCreateDialog then loads them on
        // a TabLoader thread.
        if (getArguments() != null) {
            // When arguments are set, the tabs come from its "tab_list" entry instead of the database.
            this.tabs = getArguments().getParcelableArrayList("tab_list");
        } else {
            // Read on the main thread here, unlike the TabLoader path.
            this.tabs = ((TabDao) AppUtil.getDao(AppUtil.TAB)).getAllTabs();
        }
        // Uses activity, so onAttach must already have run. onDestroy() unregisters the receiver on the
        // same activity.
        LocalBroadcastManager.getInstance(this.activity).registerReceiver(this.refreshReceiver, new IntentFilter("com.exam.provids.ACTION_REFRESH_TAB_LIST"));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; onCreateDialog and both broadcast
        // calls use this field.
        this.activity = (Activity) context;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(this.refreshReceiver);
    }
}
