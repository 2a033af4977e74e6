/*
 * Covers the app's start: a server address that does not answer, the settings read from the
 * server, the saved disclaimer, and the premium panel that stands in for a draw until the device
 * has paid. Every test except the first starts its own TotoServer and stops it in a finally block.
 * The first test needs an address with nothing listening on it.
 */
package live.livetoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import totoserver.TotoServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withoutServerTheUrlErrorShowsOnce() throws Exception {
        int port;
        // Binds a free port and closes it straight away, so nothing should be listening there when
        // the app connects.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MainActivity main = AppRun.start("http://127.0.0.1:" + port + "/jlive_hide/cache", false);
        assertEquals(main.getString(R.string.url_error), AppRun.latestAlertMessage());
        // Exactly one dialog is shown, so the URL error does not repeat.
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        // The device id is set even though the start failed.
        assertEquals(AppRun.DEVICE_ID, TotoData.machineUid);
    }

    @Test
    public void startSetsUrlsSettingsAndAds() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = AppRun.start(server);
            assertTrue(TotoData.liveUrl.endsWith("/jlive_hide"));
            assertTrue(TotoData.storeUrl.endsWith("/store"));
            assertEquals("20261217", TotoData.nextDate);
            assertEquals(10, TotoData.refreshLive);
            // Either a banner or a native ad layout is present.
            assertTrue(main.bannerContainer != null || main.nativeAdLayout != null);
            assertEquals(8, main.tabHost.getTabWidget().getTabCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void disclaimerAcceptanceIsSavedForLaterStarts() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = AppRun.start(server);
            ResultActivity results = TotoData.resultActivity;
            assertEquals(View.GONE, results.loadingPanel.getVisibility());
            main.historyTabButton.performClick();
            // Before the disclaimer is accepted, a tab click leaves the app on tab 0.
            assertEquals(0, main.currentTab);
            AppRun.acceptDisclaimer();
            assertEquals(View.VISIBLE, results.loadingPanel.getVisibility()); // unpaid: the premium panel
            assertEquals("Monday, 14 Dec 26", results.dateText.getText().toString());

            AppRun.start(server);
            // The second start reads the saved acceptance, so no disclaimer is pending.
            assertFalse(TotoData.resultActivity.disclaimerPending);
            assertEquals(View.VISIBLE, TotoData.resultActivity.loadingPanel.getVisibility());
        } finally {
            server.stop();
        }
    }

    /** The premium panel in place of the draw: no numbers, no table. */
    static void onlyThePremiumPanel(ResultActivity results) {
        assertEquals(View.VISIBLE, results.loadingPanel.getVisibility());
        assertEquals(View.GONE, results.rootTable.getVisibility());
        // All seven result cells stay blank while the premium panel is shown.
        assertEquals("  |  |  |  |  |  |  |", LiveResultsTest.cells());
    }

    @Test
    public void expiryCheckShowsThePremiumPanelUntilPaid() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = AppRun.start(server);
            AppRun.acceptDisclaimer();
            ResultActivity results = TotoData.resultActivity;
            onlyThePremiumPanel(results);
            main.historyTabButton.performClick();
            AppRun.pass(1);
            // History row 1 opens the earlier draw, 10 Dec, which is also hidden behind the panel.
            TotoData.historyActivity.getListView().performItemClick(null, 1, 1);
            AppRun.pass(1);
            assertEquals("Thursday, 10 Dec 26", results.dateText.getText().toString());
            onlyThePremiumPanel(results);
            results.loadingPanel.performClick();
            AppRun.pass(1);
            assertEquals(4, main.tabHost.getCurrentTab()); // More, where the user subscribes

            MoreTabTest.payAndStart(server);
            assertEquals(View.VISIBLE, TotoData.resultActivity.rootTable.getVisibility());
            // After paying, the 14 Dec draw shows with its additional number last.
            assertEquals("36|30|41|31|40|34|02|", LiveResultsTest.cells());
        } finally {
            server.stop();
        }
    }
}
