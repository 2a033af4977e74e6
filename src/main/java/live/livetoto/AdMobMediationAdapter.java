package live.livetoto;

import android.app.Activity;

import com.google.ads.mediation.customevent.CustomEventBanner;

public class AdMobMediationAdapter implements CustomEventBanner {

    private String tag = "AdMobMediationAdapter";

    /**
     * Needs a whole-string match, so extra text before or after the two fields is rejected; either
     * digit group may be empty.
     */
    @Override
    public void requestBannerAd(com.google.ads.mediation.customevent.a_2 callback, Activity rootActivity, String label, String serverParameter, c.a.a.c_2 size, com.google.ads.mediation.a_2 request, Object o) {
        // serverParameter is expected as "publisher=<digits>&adspace=<digits>"
        if( serverParameter == null || !serverParameter.matches("publisher=\\d*&adspace=\\d*")) {
            String message = "Wrong Format publisher=yourPublisherID&adspace=yourAdSpaceID parameter recieved [ "+serverParameter+" ]";
            // A null or non-matching parameter ends the request here, before the activity and size
            // checks.
            return;
        }

        if(rootActivity != null) {
            // Size is checked only when an activity is present.
            if(size == null) {
                String message = "NullPointerException AdSize="+size;
            }
        }else{
            String message = "NullPointerException RootActivity="+rootActivity;
        }

    }

    @Override
    public void destroy() {

    }



}
