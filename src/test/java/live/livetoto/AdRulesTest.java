/*
 * Checks how parseSettings turns the server's percentage shares into a chosen ad network for
 * banners and interstitials, together with that network's ad id. It also checks the mediation
 * adapter. settings builds a minimal answer, and each row of cases feeds it in and checks the
 * indices and ids that result.
 */
package live.livetoto;

import static org.junit.Assert.*;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server's ad split as parseSettings reads it at a start, and the legacy mediation adapter. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    /**
     * The arguments are the banner percentages for AdMob, dbl and Facebook, in that order.
     */
    static String settings(int admob, int dbl, int fb) {
        String ids = "\"adsAndroid\":\"a\",\"adsdblAndroid\":\"d\",\"adsfbAndroid\":\"f\",\"adsInterstitialAndroid\":\"ia\","
                + "\"adsdblInterstitialAndroid\":\"id\",\"adsfbInterstitialAndroid\":\"if\"";
        // the interstitial split is given the other way round, so each is seen to be read on its own
        return "{\"set\":{\"regTodate\":\"20261217\",\"adsPercentAndroid\":\"" + admob + "\",\"adsDblPercentAndroid\":\"" + dbl
                + "\",\"adsFbPercentAndroid\":\"" + fb + "\",\"adsInterstitialPercentAndroid\":\"" + fb
                + "\",\"adsDblInterstitialPercentAndroid\":\"" + dbl + "\",\"adsFbInterstitialPercentAndroid\":\"" + admob + "\"," + ids + "}}";
    }

    @Test
    public void splitPicksTheNetworkAndItsAdIds() {
        String[] banner = {"a", "d", "f"}, interstitial = {"ia", "id", "if"};
        // Each row reads {admob%, dbl%, fb%, expected banner index, expected interstitial index}.
        // In the row {100,0,0,0,2}, the banner goes to index 0 ("a"), and the reversed
        // interstitial split puts 100 on Facebook, which is index 2 ("if"). In the all-zero row,
        // both fall back to index 0.
        int[][] cases = {{100, 0, 0, 0, 2}, {0, 100, 0, 1, 1}, {0, 0, 100, 2, 0}, {0, 0, 0, 0, 0}};
        for (int[] c : cases) {
            TotoData.parseSettings(settings(c[0], c[1], c[2]));
            assertEquals(c[3], TotoData.adsTypeIndex);
            assertEquals(banner[c[3]], TotoData.bannerAdId);
            assertEquals(c[4], TotoData.interstitialAdsIndex);
            assertEquals(interstitial[c[4]], TotoData.interstitialAdId);
        }
    }

    @Test
    public void mediationAdapterReportsEachRequestItCannotServe() {
        AdMobMediationAdapter adapter = new AdMobMediationAdapter();
        // A one-element array lets the lambda count failures, because the lambda cannot reassign a
        // local variable.
        int[] failed = {0};
        CustomEventBannerListener listener = () -> failed[0]++;
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).get();
        // A null parameter and an adspace value with trailing text are both malformed, so each
        // should report one failure.
        for (String param : new String[] {null, "publisher=12&adspace=34x"}) {
            adapter.requestBannerAd(listener, activity, "label", param, new AdSize(), new MediationAdRequest(), null);
        }
        assertEquals(2, failed[0]);
        adapter.requestBannerAd(listener, activity, "label", "publisher=12&adspace=34", new AdSize(), new MediationAdRequest(), null);
        assertEquals(2, failed[0]); // a well-formed request goes on quietly
        adapter.destroy();
    }
}
