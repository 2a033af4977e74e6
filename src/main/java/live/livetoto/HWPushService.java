/*
 * Stores each push token that HMS hands over in the shared TotoData.pushToken field.
 */
package live.livetoto;

import com.huawei.hms.push.HmsMessageService;

public class HWPushService extends HmsMessageService {
    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        String msg = "get token:" + token;

        String current = TotoData.pushToken;
        // The null test comes first, since no token may be stored yet.
        if (current == null || !current.equals(token)) {
            TotoData.pushToken = token;
        }
    }
}
