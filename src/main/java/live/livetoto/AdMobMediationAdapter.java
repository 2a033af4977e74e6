/*
 * Acts as an AdMob mediation custom banner event that checks its server parameter, host activity
 * and ad size, and reports onFailedToReceiveAd through the listener when a check fails.
 */
package live.livetoto;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

public class AdMobMediationAdapter implements CustomEventBanner {

    private String tag = "AdMobMediationAdapter";

    @Override
    public void requestBannerAd(CustomEventBannerListener callback, Activity rootActivity, String label, String serverParameter, AdSize size, MediationAdRequest request, Object customEventExtra) {
        // serverParameter is expected as "publisher=<digits>&adspace=<digits>"
        if( serverParameter == null || !serverParameter.matches("publisher=\\d*&adspace=\\d*")) {
            String message = "Wrong Format publisher=yourPublisherID&adspace=yourAdSpaceID parameter recieved [ "+serverParameter+" ]";
            // A null or non-matching parameter ends the request here as failed, before the activity
            // and size checks.
            callback.onFailedToReceiveAd();
            return;
        }

        // The size is checked only when the activity is non-null, so a failing call reports
        // failure just once.
        if(rootActivity != null) {
            if(size == null) {
                String message = "NullPointerException AdSize="+size;
                callback.onFailedToReceiveAd();
            }
        }else{
            String message = "NullPointerException RootActivity="+rootActivity;
            callback.onFailedToReceiveAd();
        }

    }

    @Override
    public void destroy() {

    }



}
