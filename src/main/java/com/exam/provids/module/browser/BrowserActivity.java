/*
 * Runs the browser's main screen: a sliding left menu wraps the content, an address bar sits on
 * the toolbar, and each stored tab shows as a BrowserFragment in fragment_container, with a
 * bookmark home screen when no tab is current. Tab records live in TabDao, and tabFragments caches
 * one fragment per tab id so switching back reuses it. Local broadcasts drive suggestion reloads
 * and the tab counter, and onDestroy unregisters both receivers. onCreate must build the menu, the
 * receivers and tabFragments before it restores the current tab. After that it shows the
 * first-run, password and update dialogs.
 */
package com.exam.provids.module.browser;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.ads.callback.AdClosedCallback;
import com.exam.provids.R;
import app.download.db.Tab;
import app.download.db.TabDao;
import com.exam.provids.db.DBSiteMod;
import app.ads.AdManager;
import app.ads.EmptyClickListener;
import app.ads.Prefs;
import app.ads.UpdateDialogClickListener;
import app.ads.UpdateNotifyClickListener;
import app.bookmark.BookmarkFragment;
import com.exam.provids.module.bookmark.MyBookmarkActivity;
import com.exam.provids.module.gallery.MyGalleryActivity;
import com.exam.provids.module.history.MyHisActivity;
import com.exam.provids.module.mydownload.MyDownloadActivity;
import com.exam.provids.module.setup.SetupActivity;
import com.google.android.gms.plus.PlusOneButton;
import com.navdrawer.menu.DrawerAdapter;
import com.navdrawer.menu.DrawerItem;
import com.navdrawer.menu.DrawerSection;
import com.navdrawer.menu.SimpleDrawerItem;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import app.dialog.IosStyleDialog;
import app.util.AppUtil;
import app.util.BitmapUtils;
import app.util.FileUtil;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;
import com.yarolegovich.slidingrootnav.SlidingRootNavLayout;
import app.menu.marker.ItemAction;
import app.menu.marker.ItemSelectable;
import app.transform.TransformationSet;
import app.transform.ElevationTransformation;
import app.transform.ViewTransformation;
import app.transform.ScaleTransformation;
import app.menu.MenuAdapter;
import app.menu.MenuAnchor;
import app.menu.MenuHostView;
import app.browser.ui.BrowserCloseClickListener;
import app.browser.ui.BrowserFragment;
import app.browser.ui.BrowserNoopClickListener;
import app.browser.ui.BrowserPlaceholderClickListener;
import app.browser.ui.PasswordDialogClickListener;
import app.browser.ui.RateDialog;
import app.browser.ui.SuggestionAdapter;
import app.browser.ui.SuggestionLoader;
import app.browser.ui.TabListDialog;

import de.psdev.licensesdialog.LicensesDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * This activity is the single listener for drawer item picks, address bar input and tab button
 * taps, suggestion results and the tab-list dialog; each of those callbacks lands in one of the
 * overriding methods below.
 */
public class BrowserActivity extends AppCompatActivity implements DrawerAdapter.Listener, AddressBar.RequestInputListener, AddressBar.TabClickListener, SuggestionLoader.SuggestionCallback, TabListDialog.TabDialogListener {

    public Toolbar toolbar;
    public AddressBar addressBar;
    public SlidingRootNav slidingRootNav;
    public String[] sectionTitles;
    public Drawable[] sectionIcons;
    /**
     * Holds the receivers that onCreate registers with LocalBroadcastManager so that onDestroy can
     * unregister each one; it is null until onCreate fills it, which is why onDestroy checks it.
     */
    public ArrayList<BroadcastReceiver> receivers;
    /**
     * Maps a tab id to its fragment so that showing a tab again reuses the existing fragment and
     * does not rebuild it from the stored URL. It is created in onCreate before the first showTab
     * or openNewTab, and onTabClosed removes entries.
     */
    public HashMap<Long, BrowserFragment> tabFragments;
    public PlusOneButton plusOneButton;
    /**
     * Reloads suggestions on each local refresh-suggestion broadcast through refreshSuggestions,
     * which starts a fresh SuggestionLoader whose result arrives in onSuggestionsLoaded.
     */
    public BroadcastReceiver suggestionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BrowserActivity.refreshSuggestions(BrowserActivity.this);
        }
    };
    /**
     * Recounts the stored tabs on each refresh-tab-counter broadcast and puts the count on the
     * address bar; onCreate and openNewTab both send that broadcast.
     */
    public BroadcastReceiver tabCounterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TabDao tabDao = (TabDao) AppUtil.getDao(AppUtil.TAB);
            ArrayList<Tab> tabs = tabDao.getAllTabs();
            BrowserActivity.this.addressBar.setTabCounter(tabs.size());
        }
    };

    @Override
    public void onSuggestionsLoaded(ArrayList<DBSiteMod> suggestions) {
        // Each loaded list gets a new adapter rather than an update to the old one, and the
        // adapter then replaces the one on the address bar's auto-complete field.
        SuggestionAdapter adapter = new SuggestionAdapter(this);
        adapter.allSuggestions = suggestions;
        adapter.notifyDataSetChanged();
        addressBar.setAutoTextViewAdapter(adapter);
    }

    /**
     * Shows a tab by reusing its cached fragment or, when no fragment exists for its id, by
     * creating one whose arguments carry the tab's URL and id under url_input and tab_id. The
     * fragment replaces whatever fills the container under BrowserFragment.TAG, which onKeyDown
     * and openNewTab later look up.
     */
    public final void showTab(Tab tab) {
        Fragment fragment;
        if (tabFragments.containsKey(tab.getId())) {
            fragment = tabFragments.get(tab.getId());
        } else {
            String url = tab.url;
            long tabId = tab.getId();
            fragment = new BrowserFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url_input", url);
            bundle.putLong("tab_id", tabId);
            fragment.setArguments(bundle);
            tabFragments.put(tab.getId(), (BrowserFragment) fragment);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.replace(R.id.fragment_container, fragment, BrowserFragment.TAG);
        transaction.commit();
        addressBar.setAddress(tab.url);
        // A tab with no stored favicon bytes clears the address bar icon, so the icon of the
        // previously shown tab does not carry over.
        if (tab.bitmap == null) {
            addressBar.setFavicon(null);
        } else {
            addressBar.setFavicon(BitmapUtils.decodeBitmap(tab.bitmap));
        }
    }

    /**
     * Pairs the icon and title at the same index of sectionIcons and sectionTitles, so both arrays
     * must already be loaded and hold that index. onCreate calls it for indexes 0 to 9 except 2
     * and 5.
     */
    public final DrawerItem createMenuItem(int position) {
        SimpleDrawerItem item = new SimpleDrawerItem(this.sectionIcons[position], this.sectionTitles[position]);
        item.textTint = AppUtil.getColor(this, R.color.textColorPrimary);
        item.selectedIconTint = AppUtil.getColor(this, R.color.colorAccent);
        item.selectedTextTint = AppUtil.getColor(this, R.color.colorAccent);
        return item;
    }

    /**
     * Opens the tab-list dialog with this activity as its listener, so the dialog's callbacks
     * reach onTabSelected, onTabClosed and onNewTabRequested.
     */
    @Override
    public void onTabClick() {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        TabListDialog dialog = new TabListDialog();
        dialog.listener = this;
        dialog.show(fragmentTransaction, TabListDialog.TAG);
    }

    /**
     * Back does not finish the activity here: it asks in an exit dialog, and only that dialog's
     * positive button goes to BrowserCloseClickListener. onKeyDown gets the first chance to step
     * back in the web view.
     */
    @Override
    public void onBackPressed() {
        IosStyleDialog dialog = new IosStyleDialog(this);
        dialog.setTitleText(getString(R.string.dialog_exit_title));
        dialog.setMessageText(getString(R.string.dialog_exit_msg));
        dialog.setNegativeButton(getString(R.string.dialog_exit_negative), new BrowserPlaceholderClickListener(this));
        dialog.setPositiveButton(getString(R.string.dialog_exit_positive), new BrowserCloseClickListener(this));
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        AppUtil.showDialog(this, dialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entrance);
        toolbar = findViewById(R.id.toolbar);
        addressBar = findViewById(R.id.address_bar);
        setSupportActionBar(toolbar);
        // The menu is set to start open, with the toolbar hooked to a drawer toggle; the steps
        // below assemble the sliding root from these settings.
        SlidingRootNavBuilder builder = new SlidingRootNavBuilder(this);
        builder.toolbar = toolbar;
        builder.isMenuOpened = true;
        builder.savedState = savedInstanceState;
        builder.menuLayoutRes = R.layout.menu_left_drawer;
        // move the current content view into a sliding root layout together with the menu
        if (builder.contentView == null) {
            builder.contentView = builder.activity.findViewById(android.R.id.content);
        }
        // The activity content must hold exactly one child, the layout set by setContentView,
        // because that child becomes the slidable root view.
        if (builder.contentView.getChildCount() != 1) {
            throw new IllegalStateException(builder.activity.getString(com.yarolegovich.slidingrootnav.R.string.srn_ex_bad_content_view));
        }
        ViewGroup contentView = builder.contentView;
        View oldRoot = contentView.getChildAt(0);
        // Detaching the old root first lets it be re-parented under the sliding layout further
        // down.
        contentView.removeAllViews();
        SlidingRootNavLayout newRoot = new SlidingRootNavLayout(builder.activity);
        newRoot.setId(com.yarolegovich.slidingrootnav.R.id.srn_root_layout);
        // With no custom transformations, the root view scales to 0.65 and gains elevation of
        // builder.dpToPx(8) while the menu opens.
        newRoot.setRootTransformation(builder.transformations.isEmpty()
                ? new TransformationSet(Arrays.asList(new ViewTransformation[]{new ScaleTransformation(0.65F), new ElevationTransformation(builder.dpToPx(8))}))
                : new TransformationSet(builder.transformations));
        newRoot.setMaxDragDistance(builder.dragDistance);
        newRoot.setGravity(builder.gravity);
        newRoot.setRootView(oldRoot);
        newRoot.setContentClickableWhenMenuOpened(builder.isContentClickableWhenMenuOpened);
        for (ItemAction dragListener : builder.dragListeners) {
            newRoot.addDragListener(dragListener);
        }
        for (ItemSelectable dragStateListener : builder.dragStateListeners) {
            newRoot.addDragStateListener(dragStateListener);
        }
        // A menu view is inflated from menuLayoutRes only when none was supplied. Here
        // menu_left_drawer is set, so the exception path is not reached.
        if (builder.menuView == null) {
            if (builder.menuLayoutRes == 0) {
                throw new IllegalStateException(builder.activity.getString(com.yarolegovich.slidingrootnav.R.string.srn_ex_no_menu_view));
            }
            builder.menuView = LayoutInflater.from(builder.activity).inflate(builder.menuLayoutRes, newRoot, false);
        }
        View menuView = builder.menuView;
        // With a toolbar present, the drawer toggle is driven through a MenuAdapter wrapping the
        // sliding layout. A MenuAnchor built from the toggle and the menu view is registered for
        // both drag progress and drag state.
        if (builder.toolbar != null) {
            MenuAdapter toggleAdapter = new MenuAdapter(builder.activity);
            toggleAdapter.setAdaptee(newRoot);
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(builder.activity, toggleAdapter, builder.toolbar,
                    com.yarolegovich.slidingrootnav.R.string.srn_drawer_open, com.yarolegovich.slidingrootnav.R.string.srn_drawer_close);
            // sync the toggle indicator with the current drawer state
            drawerToggle.syncState();
            MenuAnchor listenerAdapter = new MenuAnchor(drawerToggle, menuView);
            newRoot.addDragListener(listenerAdapter);
            newRoot.addDragStateListener(listenerAdapter);
        }
        MenuHostView clickConsumer = new MenuHostView(builder.activity);
        clickConsumer.setMenuHost(newRoot);
        // Child order sets the drawing order: menu first, then the click consumer, then the old
        // content last, so the content is drawn above the menu it slides off.
        newRoot.addView(menuView);
        newRoot.addView(clickConsumer);
        newRoot.addView(oldRoot);
        contentView.addView(newRoot);
        // Runs only on a fresh start (no saved state), since isMenuOpened is set true above.
        if (builder.savedState == null && builder.isMenuOpened) {
            newRoot.openMenu(false);
        }
        newRoot.setMenuLocked(builder.isMenuLocked);
        this.slidingRootNav = newRoot;
        // menu item icons
        TypedArray typedArray = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        Drawable[] menuItemDrawables = new Drawable[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            int id = typedArray.getResourceId(i, 0);
            if (id != 0) {
                Drawable drawable = ContextCompat.getDrawable(this, id);
                menuItemDrawables[i] = drawable;
            }
        }
        typedArray.recycle();
        this.sectionIcons = menuItemDrawables;
        // set section titles
        this.sectionTitles = getResources().getStringArray(R.array.ld_activityScreenTitles);
        // menu items
        List<DrawerItem> menuItems = Arrays.asList(
                createMenuItem(0),
                createMenuItem(1),
                new DrawerSection(0),
                createMenuItem(3),
                createMenuItem(4),
                new DrawerSection(0),
                createMenuItem(6),
                createMenuItem(7),
                createMenuItem(8),
                createMenuItem(9));
        DrawerAdapter drawerAdapter = new DrawerAdapter(menuItems);
        drawerAdapter.listener = this;
        // set up recycler view
        RecyclerView recyclerView = findViewById(R.id.left_menu_recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(drawerAdapter);
        TextView versionTv = findViewById(R.id.text_view_version);
        versionTv.setText(getString(R.string.menu_left_drawer_version, "4.2"));
        TextView appNameTv = findViewById(R.id.text_view_app_name);
        appNameTv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Vonique 64 Bold.ttf"));
        plusOneButton = findViewById(R.id.plus_one_button);

        // Write access to external storage is checked at runtime only on API 23 and above; older
        // versions ensure the download directory at once. If access is missing, a request with
        // code 1 goes out and onRequestPermissionsResult ensures the directory later.
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        boolean permissionGranded = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                List<String> permissionsToRequest = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                        permissionsToRequest.add(permission);
                    }
                }
                boolean gotAllPermissions;
                if (permissionsToRequest.size() == 0) {
                    gotAllPermissions = true;
                } else {
                    ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), 1);
                    gotAllPermissions = false;
                }
                permissionGranded = gotAllPermissions;
            }
            if (permissionGranded) {
                ensureDownloadDir();
            }
        } else {
            ensureDownloadDir();
        }
        // The first suggestion load starts here, and its result comes back through
        // onSuggestionsLoaded like later reloads.
        addressBar.setRequestInputListener(this);
        SuggestionLoader suggestionLoader = new SuggestionLoader(this);
        suggestionLoader.callback = this;
        suggestionLoader.start();
        addressBar.setTabClickListener(this);
        // Both receivers are stored as they are registered, so onDestroy can unregister exactly
        // these two.
        receivers = new ArrayList<>();
        LocalBroadcastManager.getInstance(this).registerReceiver(suggestionReceiver, new IntentFilter("com.exam.provids.ACTION_REFRESH_SEARCH_SUGGESTION"));
        LocalBroadcastManager.getInstance(this).registerReceiver(tabCounterReceiver, new IntentFilter("com.exam.provids.ACTION_REFRESH_TAB_COUNTER"));
        receivers.add(suggestionReceiver);
        receivers.add(tabCounterReceiver);
        // tabFragments has to exist before showTab or openNewTab runs further down, since both
        // write to it.
        tabFragments = new HashMap<>();
        // This broadcast makes tabCounterReceiver, registered just above, set the first tab count
        // once the main thread delivers it.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.exam.provids.ACTION_REFRESH_TAB_COUNTER"));
        TabDao tabDao = (TabDao) AppUtil.getDao(AppUtil.TAB);
        Tab currentTab = tabDao.getCurrentTab();
        // With no current tab stored, the bookmark home screen is shown; otherwise the current tab
        // is restored along with its address and favicon.
        if (currentTab == null) {
            showHomeFragment();
        } else {
            showTab(currentTab);
        }
        SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        boolean isFirstTime = false;
        // The first-run flag defaults to true and is set to false with a synchronous commit, so
        // later launches skip the notices dialog.
        if (prefs.getBoolean("isAppFirstTime", true)) {
            prefs.edit().putBoolean("isAppFirstTime", false).commit();
            isFirstTime = true;
        }
        if (isFirstTime) {
            showNotices();
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A flag in the launching intent sends the user straight to the download list after the
        // main screen is set up.
        if (getIntent() != null && getIntent().getBooleanExtra("key_go_to_my_download_after_login", false)) {
            startActivity(new Intent(this, MyDownloadActivity.class));
        }

        // A stored protect password that is not empty and is not exactly six digits brings up a
        // prompt for a new one that cannot be cancelled. For example, a four-digit value fails the
        // pattern. The check runs only on API 17 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && !TextUtils.isEmpty(Prefs.getProtectPassword(this)) && !Prefs.getProtectPassword(this).matches("\\d{6}")) {
            IosStyleDialog iosStyleDialog = new IosStyleDialog(this);
            iosStyleDialog.setTitleText(getString(R.string.request_new_pwd_title));
            iosStyleDialog.setMessageText(getString(R.string.request_new_pwd_msg, getString(R.string.app_name)));
            iosStyleDialog.setPositiveButton(getString(R.string.request_new_pwd_positive), new PasswordDialogClickListener(this));
            iosStyleDialog.setCancelable(false);
            iosStyleDialog.setCanceledOnTouchOutside(false);
            AppUtil.showDialog(this, iosStyleDialog);
        }
        // The whole update-dialog block is wrapped so that any failure while reading preferences
        // or building the dialog is only logged and startup goes on.
        try {
            // The && binds tighter than the ||. The dialog is considered when AppUtil.getUpdateAppId(this) differs
            // from "com.exam.provids", or when it matches and the stored version code is above 21.
            // The version code defaults to 1, so with no stored value the matching case never
            // passes.
            if (AppUtil.getUpdateAppId(this).equals("com.exam.provids") && this.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE).getInt("pref_key_version_code", 1) > 21 || !AppUtil.getUpdateAppId(this).equals("com.exam.provids")) {
                // The update dialog appears only when the stored show-in-app flag is true; the
                // flag defaults to false.
                if (this.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE).getBoolean("pref_key_show_in_app", false)) {
                    LayoutInflater inflater = this.getLayoutInflater();
                    View root = inflater.inflate(R.layout.dialog_upgrade, null);
                    final ImageView img = root.findViewById(R.id.image_view);
                    TextView txt = root.findViewById(R.id.text_view);

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle(AppUtil.getUpdateTitle(this))
                            .setView(root)
                            .setCancelable(false);
                    txt.setText(this.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE).getString("pref_key_msg_long", ""));
                    // Without the important flag a later button is added. With the flag set, the
                    // positive button is the only one, and the dialog cannot be cancelled or
                    // closed by touching outside.
                    if (!this.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE).getBoolean("pref_key_important", false)) {
                        builder1.setNegativeButton(R.string.dialog_upgrade_later, new UpdateNotifyClickListener(this));
                    }
                    // When the update names a different app id, its small image loads into the
                    // dialog resized to 96 by 96 pixels and the button reads upgrade; for this
                    // app's own id the image is hidden and the button reads update.
                    if (!AppUtil.getUpdateAppId(this).equals("com.exam.provids")) {
                        img.setVisibility(View.VISIBLE);
                        RequestCreator requestCreator = Picasso.with(this)
                                .load(this.getSharedPreferences("com.exam.provids.update", Context.MODE_PRIVATE).getString("pref_key_image_small", ""));
                        requestCreator.resize(96, 96);
                        requestCreator.into(img, null);
                        builder1.setPositiveButton(R.string.dialog_upgrade_upgrade, new EmptyClickListener());
                    } else {
                        img.setVisibility(View.GONE);
                        builder1.setPositiveButton(R.string.dialog_upgrade_update, new EmptyClickListener());
                    }
                    AlertDialog dialog = builder1.create();
                    dialog.setCanceledOnTouchOutside(false);
                    AppUtil.showDialog(this, dialog);
                    // AlertDialog creates its buttons only when shown, so this lookup has to
                    // follow AppUtil.showDialog(this, dialog). A listener set on the button itself replaces the
                    // builder's EmptyClickListener and the automatic dismiss that comes with it.
                    final Button positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    positiveButton.setOnClickListener(new UpdateDialogClickListener(this, dialog));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters each receiver that onCreate stored; the null checks cover a destroy that
        // comes before receivers was created.
        if (receivers != null) {
            for (BroadcastReceiver receiver : receivers) {
                if (receiver != null) LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps back in the shown tab's web view when it has history and consumes the
        // key. With no history, or with no browser fragment shown, the key falls to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            BrowserFragment browserFragment = (BrowserFragment) getSupportFragmentManager().findFragmentByTag(BrowserFragment.TAG);
            if (browserFragment != null) {
                boolean handled = false;
                if (browserFragment.webView.canGoBack()) {
                    browserFragment.webView.goBack();
                    handled = true;
                }
                if (handled) return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Each resume sets up the +1 button with the store page for this package name, and any
            // error from the button is only logged.
            plusOneButton.initialize("https://play.google.com/store/apps/details?id=" + getPackageName(), 8);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Each resume also feeds the rating counter as a request the user did not make, so the
        // rate dialog appears only once the counter reaches 68.
        showRatingPrompt(false, false);
    }

    /**
     * Starts a new loader with this activity as its callback each time it is called;
     * refreshSuggestions delegates here.
     */
    public final void startSuggestionLoader() {
        SuggestionLoader suggestionLoader = new SuggestionLoader(this);
        suggestionLoader.callback = this;
        suggestionLoader.start();
    }

    /**
     * Replaces the container with a new BookmarkFragment under its own tag. Once committed, no
     * fragment is found under BrowserFragment.TAG, so openNewTab with false will open a tab.
     */
    public final void showHomeFragment() {
        BookmarkFragment bookmarkFragment = new BookmarkFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, bookmarkFragment, BookmarkFragment.TAG);
        fragmentTransaction.commit();
    }

    public final void showNotices() {
        // Builds the licences dialog from the raw notices resource and shows it.
        new LicensesDialog.Builder(this).setNotices(R.raw.notices).build().show();
    }

    @Override
    public void onTabClosed(Tab tab) {
        // Only a tab with a cached fragment is handled. When it was the current tab, the address
        // bar is cleared and the home screen takes the container.
        if (tabFragments.containsKey(tab.getId())) {
            tabFragments.remove(tab.getId());
            if (tab.current == 1) {
                addressBar.setAddress("");
                showHomeFragment();
            }
        }
    }

    /**
     * With shouldCheckEmpty true a tab always opens. With false, a tab opens only when no
     * BrowserFragment is currently shown, which is how onRequestInput avoids a second tab.
     */
    public final void openNewTab(String url, boolean shouldCheckEmpty) {
        if (shouldCheckEmpty || !shouldCheckEmpty && getSupportFragmentManager().findFragmentByTag(BrowserFragment.TAG) == null) {
            Tab tab = new Tab();
            tab.current = 1;
            TabDao tabDao = (TabDao) AppUtil.getDao(AppUtil.TAB);
            // Clearing the current flag on stored tabs before the insert leaves the new tab as the
            // only current one.
            tabDao.resetCurrent();
            tab.setId(tabDao.insertEntity(tab));
            // A non-positive id from insertEntity means nothing was stored, and then no fragment
            // is created, cached or counted.
            if (tab.getId() > 0) {
                long tabId = tab.getId();
                BrowserFragment browserFragment = new BrowserFragment();
                Bundle bundle = new Bundle();
                bundle.putString("url_input", url);
                bundle.putLong("tab_id", tabId);
                browserFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, browserFragment, BrowserFragment.TAG);
                fragmentTransaction.commit();
                tabFragments.put(tab.getId(), browserFragment);
                // After the fragment is committed and cached, this broadcast updates the tab count
                // on the address bar.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.exam.provids.ACTION_REFRESH_TAB_COUNTER"));
            }
        }
    }

    /**
     * Rate flow driven by a stored counter that defaults to 62. On resume, userRequested is false
     * and the counter goes up by one per call: 62 is saved as 63, and after six resumes 68 is
     * stored. The next call finds 68 and falls through to the rate dialog. When userRequested is
     * true and the counter is at most 68, the rate dialog shows at once. When the counter is above
     * 68, only the already-rated message is shown, and the method returns false.
     */
    public final boolean showRatingPrompt(boolean shouldShowOnlyRateView, boolean userRequested) {
        SharedPreferences sharedPreferences = getSharedPreferences("com.exam.provids", Context.MODE_PRIVATE);
        int ratingCounter = sharedPreferences.getInt("pref_key_should_rating_counter", 62);
        if (!userRequested || ratingCounter > 68) {
            int nextCounter = ratingCounter + 1;
            // At exactly 68 both branches fall through to the rate dialog. Nothing here moves the
            // counter off 68: the rate dialog's buttons and its dismissal do.
            if (ratingCounter != 68) {
                // Values above 68 are never written back here: from 69, the next value 70 fails
                // this test, so the stored counter stays as it is.
                if (nextCounter <= 68) {
                    Prefs.setRatingCounter(this, nextCounter);
                }
                if (userRequested) {
                    IosStyleDialog iosStyleDialog = new IosStyleDialog(this);
                    iosStyleDialog.setTitleText(getString(R.string.dialog_rate_already_title));
                    iosStyleDialog.setMessageText(getString(R.string.dialog_rate_already_msg));
                    iosStyleDialog.setPositiveButton(getString(R.string.dialog_rate_already_positive), new BrowserNoopClickListener(this));
                    iosStyleDialog.setCancelable(true);
                    iosStyleDialog.setCanceledOnTouchOutside(true);
                    AppUtil.showDialog(this, iosStyleDialog);
                }
                return false;
            }
        }
        // The rate dialog is shown only while the static ratingShowing flag is false, so a second
        // call while it is up shows nothing new. The callback keeps shouldShowOnlyRateView, and
        // reaching this point returns true either way.
        RateDialog rateDialog = new RateDialog(this);
        rateDialog.listener = new BrowserRateCallback(this, shouldShowOnlyRateView);
        if (!RateDialog.ratingShowing) {
            RateDialog.ratingShowing = true;
            AppUtil.showDialog(rateDialog.activity, RateDialog.ratingDialog);
        }
        return true;
    }

    public static void refreshSuggestions(BrowserActivity browserActivity) {
        // Static entry used by suggestionReceiver to start a fresh suggestion load on this
        // activity.
        browserActivity.startSuggestionLoader();
    }

    @Override
    public void onTabSelected(Tab tab) {
        // A null tab is ignored. Otherwise the chosen tab becomes the only current one, and it is
        // shown only when the store reports at least one updated row.
        if (tab != null) {
            TabDao tabDao = (TabDao) AppUtil.getDao(AppUtil.TAB);
            tabDao.resetCurrent();
            if (tabDao.updateCurrent(tab.getId(), 1) > 0) {
                showTab(tab);
            }
        }
    }

    @Override
    public void onRequestInput() {
        TabDao tabDao = (TabDao) AppUtil.getDao(AppUtil.TAB);
        Tab currentTab = tabDao.getCurrentTab();
        // Input into the address bar with no current tab first opens an empty tab, but only when
        // no browser fragment is already shown.
        if (currentTab == null) {
            openNewTab(null, false);
        }
    }

    @Override
    public void onItemSelected(int index) {
        Intent intent;
        // Each item that launches an activity first tries an interstitial ad. When
        // showInterstitial returns true, the target starts later from the ad-closed callback and
        // this method returns. When it returns false, the next ad is requested and the intent set
        // here starts at the end. Either way loadInterstitialV1 runs before the start.
        switch (index) {
            case 0:
                if (!AdManager.showInterstitial(this, new AdClosedCallback() {
                    @Override
                    public void onComplete() {
                        AdManager.loadInterstitialV1(BrowserActivity.this);
                        Intent intent = new Intent(BrowserActivity.this, MyBookmarkActivity.class);
                        startActivity(intent);
                    }
                })) {
                    AdManager.loadInterstitialV1(this);
                    intent = new Intent(this, MyBookmarkActivity.class);
                    break;
                } else return;
            case 1:
                if (!AdManager.showInterstitial(this, new AdClosedCallback() {
                    @Override
                    public void onComplete() {
                        AdManager.loadInterstitialV1(BrowserActivity.this);
                        Intent intent = new Intent(BrowserActivity.this, MyHisActivity.class);
                        startActivity(intent);
                    }
                })) {
                    AdManager.loadInterstitialV1(this);
                    intent = new Intent(this, MyHisActivity.class);
                    break;
                } else return;
            case 3:
                if (!AdManager.showInterstitial(this, new AdClosedCallback() {
                    @Override
                    public void onComplete() {
                        AdManager.loadInterstitialV1(BrowserActivity.this);
                        Intent intent = new Intent(BrowserActivity.this, MyDownloadActivity.class);
                        startActivity(intent);
                    }
                })) {
                    AdManager.loadInterstitialV1(this);
                    intent = new Intent(this, MyDownloadActivity.class);
                    break;
                } else return;
            case 4:
                if (!AdManager.showInterstitial(this, new AdClosedCallback() {
                    @Override
                    public void onComplete() {
                        AdManager.loadInterstitialV1(BrowserActivity.this);
                        Intent intent = new Intent(BrowserActivity.this, MyGalleryActivity.class);
                        startActivity(intent);
                    }
                })) {
                    AdManager.loadInterstitialV1(this);
                    intent = new Intent(this, MyGalleryActivity.class);
                    break;
                } else return;
            case 6:
                if (!AdManager.showInterstitial(this, new AdClosedCallback() {
                    @Override
                    public void onComplete() {
                        AdManager.loadInterstitialV1(BrowserActivity.this);
                        Intent intent = new Intent(BrowserActivity.this, SetupActivity.class);
                        startActivity(intent);
                    }
                })) {
                    AdManager.loadInterstitialV1(this);
                    intent = new Intent(this, SetupActivity.class);
                    break;
                } else return;
            case 7:
                // The rating item counts as a user request, so with a counter above 68 it shows
                // the already-rated message and not the rate dialog.
                showRatingPrompt(false, true);
                return;
            case 8:
                showNotices();
                return;
            case 9:
                // The exit item goes through the same confirmation dialog as the back key.
                onBackPressed();
                return;
            default:
                return;
        }
        startActivity(intent);
    }

    @Override
    public void onNewTabRequested() {
        // A tab requested from the tab list opens whatever is shown, and it starts with a blank
        // address and no favicon.
        openNewTab(null, true);
        addressBar.setAddress("");
        addressBar.setFavicon(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result other than OK for request code 88 finishes the activity; an OK result or
        // any other request code is ignored.
        if (resultCode == RESULT_OK || requestCode != 88) {
            return;
        }
        finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest intent. The menu then closes and the
        // intent's data URI opens in a fresh tab. An intent with no data throws on toString, which
        // is only logged, so no tab opens.
        setIntent(intent);
        try {
            slidingRootNav.closeMenu();
            openNewTab(intent.getData().toString(), true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // For request code 1, any single denial closes the activity. With every result granted,
        // the download directory is ensured. An empty results array also counts as granted, since
        // the loop finds no denial.
        if (requestCode == 1) {
            boolean hasMissingPermission = false;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    hasMissingPermission = true;
                    break;
                }
            }
            if (hasMissingPermission) {
                finish();
            } else {
                ensureDownloadDir();
            }
        }
    }

    public void ensureDownloadDir() {
        // A default download directory is stored only when none is set, so a directory saved
        // earlier is kept; the folder name is passed to getOrCreateDownloadDir.
        if (TextUtils.isEmpty(Prefs.getDefaultDir(this))) {
            Prefs.setDefaultDir(this, FileUtil.getOrCreateDownloadDir("ProVids").getAbsolutePath());
        }
    }
}
