/*
 * Drives the prompts BrowserActivity shows on start and on resume. These are the rate dialog,
 * whose timing follows a counter in Prefs, the update notice built from what a push stored, and
 * the PIN check that replaces an old PIN with a six-digit one through PwdActivity. Store apps and
 * web browsers on the device are faked by registering ResolveInfo entries for view intents. The
 * main looper is idled after clicks, so posted work and dialog changes land before the assertions.
 * RateDialog keeps its showing state in static fields, so they are cleared around every test.
 */
package com.exam.provids.module.browser;

import static com.exam.provids.firebase.msg.PushMessageTest.push;
import static com.exam.provids.firebase.msg.PushMessageTest.serveImages;
import static com.exam.provids.firebase.msg.PushMessageTest.update;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.ads.Prefs;
import app.browser.ui.RateDialog;
import app.dialog.IosStyleDialog;

import com.exam.provids.R;
import com.exam.provids.module.pwd.PwdActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

@RunWith(RobolectricTestRunner.class)
public class BrowserPromptsTest {

    final Context context = RuntimeEnvironment.getApplication();

    /** The rate dialog's state is static: no other test's dialog may count as showing. */
    @Before
    @After
    public void resetRateDialog() {
        // Both fields are cleared together; otherwise a dialog left over from an earlier test
        // could be returned by resume.
        RateDialog.ratingShowing = false;
        RateDialog.ratingDialog = null;
    }

    /** A store app on the device that opens market:// links of this id. */
    void installStore(String appId) {
        // Only the market link for this id resolves, so the code under check sees a store app able
        // to open it.
        install("market://details?id=" + appId, "com.android.vending");
    }

    /** An app on the device that opens this link. */
    void install(String link, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = "ViewActivity";
        // The registered intent must match the app's own in action and data, or the shadow package
        // manager will not resolve it.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)), app);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(AlertDialog dialog, int button) {
        // getButton works only on a shown dialog. The click posts work, so the looper is idled
        // before returning.
        dialog.getButton(button).performClick();
        idle();
    }

    /** Brings the browser back to the front as often as asked, and returns the rate dialog then showing. */
    static AlertDialog resume(ActivityController<BrowserActivity> browser, int times) {
        for (int i = 0; i < times; i++) {
            // Each pause and resume pair is one return to the front, and each can move the rating
            // counter.
            browser.pause().resume();
        }
        idle();
        // Returns null both when no dialog was ever made and when the last one has been dismissed.
        return RateDialog.ratingDialog != null && RateDialog.ratingDialog.isShowing() ? RateDialog.ratingDialog : null;
    }

    @Test
    public void ratePromptComesAfterEnoughResumesAndHighRatingOpensTheStore() {
        installStore("com.exam.provids");
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        // Four returns after setup leave the counter at 67 with no prompt. Two more bring it to
        // 68, and the prompt shows.
        assertNull(resume(browser, 4));
        assertEquals(67, Prefs.getRatingCounter(context));
        AlertDialog rate = resume(browser, 2);
        assertNotNull(rate);
        assertEquals(68, Prefs.getRatingCounter(context));

        ((MaterialRatingBar) rate.findViewById(R.id.rating_bar)).setRating(5);
        // Choosing five stars closes the dialog with no button press, sets the counter to 88 and
        // starts the store.
        idle();
        assertFalse(rate.isShowing());
        assertEquals(88, Prefs.getRatingCounter(context));
        assertEquals("market://details?id=com.exam.provids",
                shadowOf(browser.get()).getNextStartedActivity().getDataString());

        // Rated: no more automatic prompts, and the drawer's Rate says so.
        assertNull(resume(browser, 3));
        // Position 7 is handled as the Rate item. After a rating it shows a message instead of the
        // rate dialog.
        browser.get().onItemSelected(7);
        IosStyleDialog already = (IosStyleDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.dialog_rate_already_msg), already.messageView.getText().toString());
    }

    @Test
    public void lowRatingSubmitsAReviewLaterResetsAndNeverStops() {
        // With the counter at 68 before launch, the prompt already shows from setup, so resume
        // with zero returns only idles and picks it up.
        Prefs.setRatingCounter(context, 68);
        ActivityController<BrowserActivity> browser = Robolectric.buildActivity(BrowserActivity.class).setup();
        AlertDialog rate = resume(browser, 0);
        // Submit stays disabled until a rating is chosen.
        assertFalse(rate.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((MaterialRatingBar) rate.findViewById(R.id.rating_bar)).setRating(2);
        // A low rating reveals the review field, whose text the positive button sends.
        assertEquals(View.VISIBLE, rate.findViewById(R.id.review).getVisibility());
        ((EditText) rate.findViewById(R.id.edit_text_des)).setText("More formats");
        click(rate, AlertDialog.BUTTON_POSITIVE);
        assertEquals(88, Prefs.getRatingCounter(context));
        assertEquals(context.getString(R.string.dialog_rate_send_success), ShadowToast.getTextOfLatestToast());

        Prefs.setRatingCounter(context, 68);
        // The negative button sets the counter back to 62, so the prompt can come again after more
        // returns.
        click(resume(browser, 1), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(62, Prefs.getRatingCounter(context));

        Prefs.setRatingCounter(context, 68);
        // The neutral button sets the counter to 88, as a rating does, and one more return then
        // shows nothing.
        click(resume(browser, 1), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(88, Prefs.getRatingCounter(context));
        assertNull(resume(browser, 1));
    }

    /** Launches the browser after the push stored this update, and returns the update notice it shows. */
    static AlertDialog launchWithUpdate(Map<String, String> data) {
        push(data);
        // The shown-dialog list is cleared first, so only dialogs from this launch are searched.
        ShadowDialog.reset();
        Robolectric.buildActivity(BrowserActivity.class).setup();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // The update notice is the AlertDialog holding R.id.text_view; other dialogs shown at
            // launch do not have it.
            if (shown instanceof AlertDialog && shown.findViewById(R.id.text_view) != null) {
                return (AlertDialog) shown;
            }
        }
        return null;
    }

    @Test
    public void updateNoticeShowsStoredTextLaterNotifiesUpdateOpensTheStore() throws Exception {
        HttpServer server = serveImages();
        Map<String, String> data = update("com.example.player", "3", false);
        String images = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        data.put("image_small", images + "small.png");
        data.put("image_big", images + "big.png");
        // The images are filled in so the later notification has pictures to load from the local
        // server.
        AlertDialog notice = launchWithUpdate(data);
        assertTrue(notice.isShowing());
        assertEquals("New version", shadowOf(notice).getTitle().toString());
        assertEquals("Faster downloads.", ((TextView) notice.findViewById(R.id.text_view)).getText().toString());

        click(notice, AlertDialog.BUTTON_NEGATIVE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The later notification loads its images off the main thread, so this loop sleeps and
        // idles up to 300 times, about three seconds, until id 102 appears.
        for (int i = 0; i < 300 && shadowOf(manager).getNotification(102) == null; i++) {
            Thread.sleep(10);
            idle();
        }
        // The server is stopped only after the notification exists, since its images come from the
        // server.
        server.stop(0);
        Notification later = shadowOf(manager).getNotification(102);
        assertEquals("New version", later.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("market://details?id=com.example.player",
                shadowOf(later.contentIntent).getSavedIntent().getDataString());
        assertNotNull(later.extras.get(Notification.EXTRA_PICTURE));

        installStore("com.example.player");
        AlertDialog again = launchWithUpdate(data);
        // With a store app installed, the positive button closes the notice and opens the market
        // details link.
        click(again, AlertDialog.BUTTON_POSITIVE);
        assertFalse(again.isShowing());
        assertEquals("market://details?id=com.example.player",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void importantUpdateOfThisAppStaysUntilUpdatedAndOlderOnesAreNotShown() {
        // An update to this app with version code 21 produces no notice, while 22 below does.
        assertNull(launchWithUpdate(update("com.exam.provids", "21", true)));

        // With no store app the web store page opens in a browser.
        install("https://play.google.com/store/apps/details?id=com.exam.provids", "com.android.browser");
        // No store app is registered, only a browser for the web store page, so the positive
        // button opens that page.
        click(launchWithUpdate(update("com.exam.provids", "22", true)), AlertDialog.BUTTON_POSITIVE);
        assertEquals("https://play.google.com/store/apps/details?id=com.exam.provids",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        installStore("com.exam.provids");
        AlertDialog notice = launchWithUpdate(update("com.exam.provids", "22", true));
        // An important update of this app hides the later button, and the notice stays open after
        // the positive button.
        assertEquals(View.GONE, notice.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(notice, AlertDialog.BUTTON_POSITIVE);
        assertTrue(notice.isShowing());
        assertEquals("market://details?id=com.exam.provids",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    static IosStyleDialog launchWithPin(ActivityController<BrowserActivity> browser) {
        // A four-digit PIN stored before setup is what makes the launch ask for the old PIN.
        Prefs.setProtectPassword(RuntimeEnvironment.getApplication(), "1234");
        browser.setup();
        IosStyleDialog prompt = (IosStyleDialog) ShadowDialog.getLatestDialog();
        // The prompt cannot be cancelled, so only its buttons lead on.
        assertFalse(shadowOf(prompt).isCancelable());
        // Pressing positive opens the confirm DialogFragment that confirmDialog then looks for.
        prompt.positiveButton.performClick();
        idle();
        return prompt;
    }

    static android.support.v7.app.AlertDialog confirmDialog(BrowserActivity browser) {
        // Returns the first fragment that is a DialogFragment and has a dialog.
        for (android.support.v4.app.Fragment f : browser.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                return (android.support.v7.app.AlertDialog) ((DialogFragment) f).getDialog();
            }
        }
        return null;
    }

    /** The pad's key showing this digit. */
    static View key(View view, String digit) {
        // A key is a TextView whose text is exactly this digit and that has a click listener, so
        // plain labels with the same digit are passed over.
        if (view instanceof TextView && digit.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        // A depth-first walk over the view tree; the first match found wins, and null means no key
        // shows the digit.
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = key(((android.view.ViewGroup) view).getChildAt(i), digit);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void oldPinMustBeReplacedByASixDigitOne() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class);
        launchWithPin(controller);
        BrowserActivity browser = controller.get();
        android.support.v7.app.AlertDialog confirm = confirmDialog(browser);
        ((EditText) confirm.findViewById(R.id.edit_text_pwd)).setText("1234");
        // Confirming the old PIN starts PwdActivity for a result.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        Intent pinScreen = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(PwdActivity.class.getName(), pinScreen.getComponent().getClassName());
        // PwdActivity is built from the same intent, so the result it sets belongs to that
        // request.
        PwdActivity pad = Robolectric.buildActivity(PwdActivity.class, pinScreen).setup().get();
        for (char digit : "654321".toCharArray()) {
            key(pad.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
        // The pad's result code and intent are delivered to the browser by hand through
        // receiveResult.
        shadowOf(browser).receiveResult(pinScreen, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        assertFalse(browser.isFinishing());
        assertEquals("654321", Prefs.getProtectPassword(browser));
    }

    @Test
    public void cancellingTheOldPinClosesTheBrowser() {
        ActivityController<BrowserActivity> controller = Robolectric.buildActivity(BrowserActivity.class);
        launchWithPin(controller);
        // Declining to confirm the old PIN finishes the browser.
        confirmDialog(controller.get()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(controller.get().isFinishing());
    }
}
