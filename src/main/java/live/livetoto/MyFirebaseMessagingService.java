/*
 * Turns incoming push data into a notification and keeps the push token current. onMessageReceived
 * reads "title" and "message" from the data payload and shows them, and tapping the notification
 * opens MainActivity. onNewToken compares the new token with the one stored under "token" in
 * preferences. When they differ, it stores the new token in TotoData.pushToken and posts it unless
 * a post is pending.
 */
package live.livetoto;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final Random random = new Random();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        super.onMessageReceived(message);

        // A missing key gives null, which is passed to the builder as is.
        String notTitle = message.getData().get("title");
        String notMessage = message.getData().get("message");

        Intent intent = new Intent(this, MainActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity is brought forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        String channelId = "noti_chn_01";
        // Created on every message; creating a channel that already exists keeps the user's
        // settings for it.
        NotificationChannel channel = new NotificationChannel(channelId,
                "notification channel 01",
                NotificationManager.IMPORTANCE_DEFAULT);

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContentTitle(notTitle)
                .setContentText(notMessage)
                .setPriority(0)
                .setSmallIcon(R.drawable.logo_white)
                .setChannelId(channelId)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        // The fixed id 0 makes each new message replace the previous notification.
        mgr.notify(0, builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        try{

            String prefToken = "";
            // Preferences are created from mainActivity if not yet loaded.
            if ( TotoData.prefs == null){
                TotoData.prefs = PreferenceManager.getDefaultSharedPreferences(TotoData.mainActivity);
            }
            // "0" is the fallback when nothing is stored, so a real token counts as new.
            prefToken = TotoData.prefs.getString("token", "0");

            TotoData.pushToken = prefToken;

            if(TotoData.pushToken != null && TotoData.pushToken.equals(token) ) {
                return;
            }

            TotoData.pushToken = token;

            // The token is posted only while tokenPending is false.
            if(TotoData.tokenPending == false ){
                MainActivity.postToken();
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
