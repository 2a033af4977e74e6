/*
 * Checks the announcement and popup dialogs, and how parseSettings handles the ad split and the
 * announcement key. Each test runs the app against a fresh stub server. answer fetches the
 * server's raw settings so that expected values can be read from them. alerts counts every dialog
 * shown during the test.
 */
package live.livetoto;

import static org.junit.Assert.*;

import java.net.URL;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import totoserver.TotoServer;

/** Job 17, announcements and popups; parseSettings' ad split and announce key. */
@RunWith(RobolectricTestRunner.class)
public class AnnounceTest {
    TotoServer server;

    @Before public void serve() throws Exception { server = TotoServer.start(0); }
    @After public void stop() { server.stop(); }

    /**
     * Reads the settings URL directly, bypassing the app, to get the same body the app parsed.
     */
    static String answer() throws Exception {
        return new String(new URL(TotoData.cloudUrl).openStream().readAllBytes(), "UTF-8");
    }

    static int alerts() {
        return ShadowAlertDialog.getShownDialogs().size();
    }

    @Test
    public void announceShowsOnceAndPopupsShow() throws Exception {
        MainActivity main = AppRun.start(server);
        // The first start shows the server's announcement message as a dialog.
        assertEquals(new JSONObject(answer()).getJSONObject("set").getString("annouceMsgAndroid"), AppRun.latestAlertMessage());
        AppRun.acceptDisclaimer();
        main.resultsTabButton.performClick();
        AppRun.pass(15);
        main = AppRun.start(server);
        // Starting again with the same key adds no second announcement.
        assertEquals(1, alerts());
        // the server's data hold no popup: its answer with one where the server puts it
        String body = answer().substring(1);
        // substring(1) dropped the opening brace, so the popup key is placed first inside the same
        // JSON object.
        new RequestTask(6).onPostExecute("{\"popStr\":\"Draw delayed\"," + body);
        assertEquals("Draw delayed", AppRun.latestAlertMessage());
        new RequestTask(5).onPostExecute("{\"popStrPay\":\"Renew now\"," + body);
        assertEquals("Renew now", AppRun.latestAlertMessage());
        main.showAlert("Draw delayed", "", "3"); // an alert that names the More tab
        // The negative button of that alert switches to tab 4.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRun.settle();
        assertEquals(4, main.getTabHost().getCurrentTab());
    }

    @Test
    public void settingsSplitAdsAndShowNewerAnnounceKeysOnce() throws Exception {
        AppRun.start(server);
        String body = answer();
        JSONObject set = new JSONObject(body).getJSONObject("set");
        // the dbl shares are 0: index 0 or 2
        assertEquals(set.getString(TotoData.adsTypeIndex == 0 ? "adsAndroid" : "adsfbAndroid"), TotoData.bannerAdId);
        assertEquals(set.getString(TotoData.interstitialAdsIndex == 0 ? "adsInterstitialAndroid" : "adsfbInterstitialAndroid"),
                TotoData.interstitialAdId);
        // The key exactly as it appears in the body, so that replace swaps only its value.
        String key = "\"annouceKeyAndroid\":\"" + set.getString("annouceKeyAndroid") + "\"";
        // The repeated 9 and the lower 2 must not show anything; only keys newer than the last one
        // seen raise a dialog.
        for (String k : new String[] { "9", "9", "10", "2" }) {
            TotoData.parseSettings(body.replace(key, "\"annouceKeyAndroid\":\"" + k + "\""));
        }
        assertEquals(3, alerts()); // the start's key, 9 once, 10
        // The restart brings back the server's own key, which has already been seen, so the count
        // stays at 3.
        AppRun.start(server);
        assertEquals(3, alerts());
    }
}
