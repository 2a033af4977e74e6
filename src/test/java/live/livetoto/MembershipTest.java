/*
 * Checks the membership screens against the stub payment server. It covers the check-member
 * dialog, the premium product list, a purchase that moves the stored renew date, and a failed
 * purchase report that is mailed to support and then resent at the next start. renewDate reads the
 * device's renew date straight from the server, and monthsOn computes the expected date.
 */
package live.livetoto;

import static live.livetoto.MoreTabTest.*;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.content.Intent;
import com.android.billingclient.api.BillingClient;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import totoserver.TotoServer;

/** Jobs 15 and 16: check member, premium, purchases; the payment key. */
@RunWith(RobolectricTestRunner.class)
public class MembershipTest {
    TotoServer server;

    @Before public void serve() throws Exception { server = TotoServer.start(0); }
    @After public void stop() { server.stop(); }

    /**
     * Reads the renew date that the server holds for the test device.
     */
    static String renewDate(TotoServer server) {
        return server.deviceState(AppRun.DEVICE_ID, "prd");
    }

    /**
     * Adds months to the next draw date. Example: 20261217 plus 12 gives 20271217.
     */
    static String monthsOn(int months) {
        return LocalDate.parse(TotoData.nextDate, DateTimeFormatter.BASIC_ISO_DATE).plusMonths(months)
                .format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    public void checkMemberShowsStatusAndPremiumListsProducts() throws Exception {
        MainActivity main = openMore(server);
        enterMobile(server, "91234567");
        tap("pref_checkmember");
        String status = AppRun.latestAlertMessage();
        assertTrue(status.contains(main.getString(R.string.sub_expired)));
        assertTrue(status.contains(TotoData.formatDate(renewDate(server), 1)));
        // The dialog ends with the mobile number with 65 in front, followed by the device id.
        assertTrue(status.endsWith(": 6591234567\n" + main.getString(R.string.sub_machine) + ": " + AppRun.DEVICE_ID));
        // The negative button opens the premium list, whose second item shows its price.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(1).toString().endsWith("S$24.98"));
    }

    @Test
    public void purchaseMovesTheRenewDateAtThePaymentServer() throws Exception {
        MainActivity main = openMore(server);
        String unpaid = renewDate(server);
        tap("pref_subscribe");
        pick(0); // no purchase set: the store answers user-canceled
        assertEquals(unpaid, renewDate(server));
        BillingClient.setPendingPurchase("12mnew2", "token-1");
        tap("pref_subscribe");
        pick(1);
        // The 12-month product moves the renew date to twelve months after the next draw.
        assertEquals(monthsOn(12), renewDate(server));
        // "0" means no purchase report is waiting to be resent, and no mail was started.
        assertEquals("0", TotoData.prefs.getString("pref_i_buyreq", ""));
        assertNull(started());
        tap("pref_checkmember");
        assertTrue(AppRun.latestAlertMessage().contains(main.getString(R.string.sub_active)));
    }

    @Test
    public void failedPurchaseRequestMailsSupportAndIsResentAtNextStart() throws Exception {
        openMore(server);
        // With the server stopped, reporting the purchase fails.
        server.stop();
        BillingClient.setPendingPurchase("1mnew", "token-2");
        tap("pref_subscribe");
        pick(0);
        assertEquals("Purchase failed to process", started().getStringExtra(Intent.EXTRA_SUBJECT));
        // the key as the payment server reads it: a character put in after the first five
        String key = TotoData.prefs.getString("pref_i_buyreq", "");
        // Removes the character at index 5, then decodes the rest with URL-safe Base64.
        String base = new String(Base64.getUrlDecoder().decode(key.substring(0, 5) + key.substring(6)));
        // The decoded report reads device id, next draw date, product and a 13-digit millisecond
        // time, separated by double bars.
        assertTrue(base, base.matches(AppRun.DEVICE_ID + "\\|\\|" + TotoData.nextDate + "\\|\\|1mnew\\|\\|\\d{13}"));
        // A new server and a new start let the saved report be resent, which adds one month.
        server = TotoServer.start(0);
        AppRun.start(server);
        assertEquals(monthsOn(1), renewDate(server));
        assertEquals("0", TotoData.prefs.getString("pref_i_buyreq", ""));
        assertNull(started());
    }
}
