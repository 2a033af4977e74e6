package live.livetoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        MainActivity main = AppRun.start("http://127.0.0.1:" + port + "/jlive_hide/cache", false);
        assertEquals(main.getString(R.string.url_error), AppRun.latestAlertMessage());
        assertEquals(1, ShadowAlertDialog.getShownDialogs().size());
        assertEquals(AppRun.DEVICE_ID, TotoData.machineUid);
    }

    @Test
    public void startSetsUrlsSettingsAndShowsResultsAfterDisclaimer() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            AppRun.start(server);
            assertTrue(TotoData.liveUrl.contains("jlive_hide"));
            assertEquals("20261217", TotoData.nextDate);
            assertTrue(TotoData.resultActivity.disclaimerPending);
            AppRun.acceptDisclaimer();
            AppRun.pass(60);
            System.out.println(TotoData.resultActivity.dateText.getText());
            for (android.widget.TextView v : TotoData.resultActivity.numberViews) System.out.println(v.getText());
        } finally {
            server.stop();
        }
    }
}
