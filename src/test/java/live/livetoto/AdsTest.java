package live.livetoto;

import static org.junit.Assert.*;
import static live.livetoto.MoreTabTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import totoserver.TotoServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Each call alternates between the More and stats tabs, so every click is a real tab change;
     * the second of waiting lets any ad request that was started complete.
     */
    static void changeTab(MainActivity main, int times) {
        for (int i = 0; i < times; i++) {
            (main.tabHost.getCurrentTab() == 2 ? main.moreTabButton : main.statTabButton).performClick();
            AppRun.pass(1);
        }
    }

    /**
     * Runs the whole app against the stub server, checking which banner the start picks and how
     * many interstitials are left after four tab changes.
     */
    @Test
    public void bannerByServerSplitAndInterstitialOnTabChanges() throws Exception {
        // Port 0 lets the server take any free port.
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = AppRun.start(server);
            AppRun.acceptDisclaimer();
            // The split is rolled at start-up, so each branch checks the network that was actually
            // picked: index 2 shows a native ad, and any other index places the banner view in its
            // container.
            if (TotoData.adsTypeIndex == 2) {
                assertNotNull(main.nativeAd);
                assertEquals(View.VISIBLE, main.findViewById(R.id.native_ad_container).getVisibility());
                assertEquals("IMG_16_9_APP_INSTALL#000000000000000_000000000000000", TotoData.bannerAdId);
            } else {
                assertSame(main.findViewById(R.id.ad_view_container), main.bannerAd.getParent());
                assertEquals(View.VISIBLE, main.findViewById(R.id.ad_view_container).getVisibility());
                assertEquals("ca-app-pub-3940256099942544/6300978111", TotoData.bannerAdId);
            }
            changeTab(main, 4);
            // adsInterstitial=3: a Facebook pass spends one each time; an AdMob one only when an ad loads
            assertEquals(TotoData.interstitialAdsIndex == 2 ? 0 : 3, TotoData.interstitialCount);
        } finally {
            server.stop();
        }
    }

    @Test
    public void interstitialByPercentageWhileTheCountLasts() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = AppRun.start(server);
            // Restarts the app up to 40 times until the Facebook interstitial is picked; each
            // start loads the server's settings again.
            for (int i = 0; i < 40 && TotoData.interstitialAdsIndex != 2; i++) {
                main = AppRun.start(server); // each start rolls the server's split anew
            }
            AppRun.acceptDisclaimer();
            // A poll answer for the same draw date that changes only the interstitial percentage.
            String poll = "{\"set\":{\"regTodate\":\"" + TotoData.nextDate + "\",\"adsInterstitialPercent\":\"";
            // At 0 percent no interstitial is requested, but the two tab changes still use up two
            // of the three, which leaves 1.
            TotoData.parseSettings(poll + "0\"}}");
            changeTab(main, 2);
            assertNull(main.facebookInterstitial);
            assertEquals(1, TotoData.interstitialCount);
            TotoData.parseSettings(poll + "100\"}}");
            changeTab(main, 1);
            Object requested = main.facebookInterstitial;
            assertNotNull(requested);
            // The count is already 0, so this tab change requests nothing new and the same
            // interstitial object stays in place.
            changeTab(main, 1);
            assertSame(requested, main.facebookInterstitial);
            assertEquals(0, TotoData.interstitialCount);
        } finally {
            server.stop();
        }
    }

    @Test
    public void noAdsInTheValidRange() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = AppRun.start(server);
            AppRun.acceptDisclaimer();
            main.moreTabButton.performClick();
            AppRun.pass(1);
            // The pending purchase makes the store report a successful purchase for the one-month
            // product.
            BillingClient.setPendingPurchase("1mnew", "purchase-1");
            tap("pref_subscribe");
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            AppRun.settle();
            tap("pref_checkmember");
            // The membership check stored a renew date, so this start treats the device as paid:
            // no banner or native ad is shown, and the interstitial count stays at its starting
            // value of 3.
            main = AppRun.start(server); // the next start finds the renew date past the next draw
            AppRun.acceptDisclaimer();
            assertNull(main.bannerAd);
            assertNull(main.nativeAd);
            assertEquals(View.GONE, main.findViewById(R.id.ad_view_container).getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.native_ad_container).getVisibility());
            changeTab(main, 4);
            assertNull(main.facebookInterstitial);
            assertEquals(3, TotoData.interstitialCount);
        } finally {
            server.stop();
        }
    }
}
