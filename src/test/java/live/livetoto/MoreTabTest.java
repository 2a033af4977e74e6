/*
 * Exercises the More tab's preference rows against a local TotoServer: sound, sort and replay, and
 * how they change the results tab; the mobile number stored on the server; the mail, website and
 * review intents; and yearly renewals. openMore, paidStart, payAndStart, tap, pick and press are
 * static so other tests can reuse them. paidStart is how ResultsPanelsTest and MoreScreensTest get
 * a paid device. A purchase is queued on the billing client before Subscribe is tapped, and the
 * app reads the new status only after Check member and a fresh start.
 */
package live.livetoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.preference.Preference;
import android.widget.ListView;
import com.android.billingclient.api.BillingClient;
import java.lang.reflect.Field;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import totoserver.TotoServer;

/** Job 11, the More tab's preferences with the mobile number's "65"; checkRange. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {
    TotoServer server;

    @Before public void serve() throws Exception { server = TotoServer.start(0); }
    @After public void stop() { server.stop(); }

    static MainActivity openMore(TotoServer server) {
        MainActivity main = AppRun.start(server);
        // The disclaimer is accepted only while it is still pending, because a later start on the
        // same device has it saved.
        if (TotoData.resultActivity.disclaimerPending) AppRun.acceptDisclaimer();
        // pass(60) lets the start finish before the More tab is opened.
        AppRun.pass(60);
        main.moreTabButton.performClick();
        AppRun.pass(1);
        return main;
    }

    /** Pays as a user does: Subscribe on the More tab, a month bought at the store, Check member, then a new start. */
    static MainActivity paidStart(TotoServer server) {
        openMore(server);
        return payAndStart(server);
    }

    static MainActivity payAndStart(TotoServer server) {
        // Queues the monthly product with its token, so the store answers the next Subscribe with
        // that purchase.
        BillingClient.setPendingPurchase("1mnew", "token-paid");
        tap("pref_subscribe");
        // Row 0 of the subscribe dialog is the plan that the queued "1mnew" purchase answers.
        pick(0);
        tap("pref_checkmember");
        // A new start makes the app read its paid status again.
        return AppRun.start(server);
    }

    /**
     * Clicks every row whose item is a Preference with this key and settles after each click. Rows
     * that are not preferences are skipped, and if no key matches nothing happens.
     */
    static void tap(String key) {
        ListView list = TotoData.settingsActivity.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Preference && key.equals(((Preference) list.getItemAtPosition(i)).getKey())) {
                list.performItemClick(null, i, i);
                AppRun.settle();
            }
        }
    }

    static void pick(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppRun.settle();
    }

    /**
     * The argument is a dialog button constant such as AlertDialog.BUTTON_POSITIVE.
     */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        AppRun.settle();
    }

    /** The activity the app started last, out of its chooser. */
    static Intent started() {
        // getNextStartedActivity takes the oldest unread started intent off the queue, so each
        // call sees a new one, or null once none is left.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A chooser's inner intent is in EXTRA_INTENT; any other intent, and null, are returned as
        // they are.
        return i != null && i.hasExtra(Intent.EXTRA_INTENT) ? i.getParcelableExtra(Intent.EXTRA_INTENT) : i;
    }

    static String enterMobile(TotoServer server, String number) {
        tap("pref_mob");
        TotoData.settingsActivity.mobilePref.getEditText().setText(number);
        press(AlertDialog.BUTTON_POSITIVE);
        // Returns what the server stored under "mob" for this device, so the test sees the number
        // after the app has changed it.
        return server.deviceState(AppRun.DEVICE_ID, "mob");
    }

    @Test
    public void preferencesDoWhatTheUserPicks() throws Exception {
        paidStart(server);
        MainActivity main = openMore(server);
        tap("pref_sound");
        pick(2);
        tap("pref_sort");
        // Sort and replay are toggled by a single tap each, while sound needs a row chosen in its
        // dialog.
        tap("pref_simul");
        main.resultsTabButton.performClick();
        AppRun.pass(2);
        assertEquals("  ", TotoData.resultActivity.numberViews[6].getText().toString()); // replayed
        AppRun.pass(60);
        String[] n = new String[6];
        for (int i = 0; i < 6; i++) n[i] = TotoData.resultActivity.numberViews[i].getText().toString();
        // The six numbers must rise in string order. That matches numeric order only because every
        // number has two digits, such as "02".
        for (int i = 1; i < 6; i++) assertTrue(n[i - 1].compareTo(n[i]) < 0);
        // The sound player's pool is private, so it is read by reflection to ask the shadow
        // SoundPool what was played.
        Field pool = TotoData.SoundPlayer.class.getDeclaredField("pool");
        pool.setAccessible(true);
        // The resource name uses the first digit of the lowest number, so "02" would need
        // classic_digit0.
        int digit = main.getResources().getIdentifier("classic_digit" + n[0].charAt(0), "raw", main.getPackageName());
        assertTrue(shadowOf((SoundPool) pool.get(TotoData.soundPlayer)).wasResourcePlayed(digit));

        main.moreTabButton.performClick();
        AppRun.pass(1);
        assertEquals("12345", enterMobile(server, "12345")); // 65 goes before 6 to 8 digits
        // Six digits get 65 in front ("123456" becomes "65123456"), while five and nine digits
        // stay as typed.
        assertEquals("65123456", enterMobile(server, "123456"));
        assertEquals("912345678", enterMobile(server, "912345678"));
        assertEquals("6591234567", enterMobile(server, "91234567"));
        tap("pref_emailus");
        // The mail body carries the last number the server stored.
        assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).contains("Mobile Number: 6591234567"));
        tap("pref_email");
        assertEquals(main.getString(R.string.promo_mail), started().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
        tap("pref_website");
        assertEquals("http://app.example/", started().getDataString());
        tap("pref_review");
        assertTrue(started().getDataString().endsWith("id=live.livetoto"));
        tap("pref_disclaimer");
        assertEquals(main.getString(R.string.legal_notice), AppRun.latestAlertMessage());
    }

    @Test
    public void renewedPastTheNextDrawIsValidAndTwoYearsOnALargeGap() throws Exception {
        MainActivity main = openMore(server);
        assertFalse(TotoData.isValidRange);
        for (int year = 1; year <= 2; year++) {
            // Each year queues the yearly product with its own token, so the second renewal is a
            // new purchase.
            BillingClient.setPendingPurchase("12mnew2", "token-" + year);
            tap("pref_subscribe");
            pick(1);
            tap("pref_checkmember"); // the app learns its renew date
            main = openMore(server);
            assertTrue(TotoData.isValidRange);
            // One renewal makes the range valid; only after the second one is the gap to the renew
            // date large.
            assertEquals(year == 2, TotoData.isLargeGap);
        }
        tap("pref_checkmember");
        // The negative button of the Check member dialog leads to the premium status message.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals(main.getString(R.string.yes_premium_status), AppRun.latestAlertMessage());
    }
}
