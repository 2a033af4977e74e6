/*
 * Calls the push services directly, without an activity in front. A received message must become a
 * notification that opens MainActivity. A new token must reach the server, and it is saved in the
 * default SharedPreferences only once a server has answered. The second test reuses one port for
 * two TotoServer instances, so the notification URL the app learned at its first start points at a
 * server that holds no token yet.
 */
package live.livetoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import totoserver.TotoServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushMessageBecomesNotificationThatOpensTheApp() {
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The message data carries the title and body under the keys "title" and "message".
        push.onMessageReceived(new RemoteMessage(Map.of("title", "Draw 17 Dec", "message", "Results are out")));
        NotificationManager mgr = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is read back by id 0.
        Notification n = shadowOf(mgr).getNotification(0);
        assertEquals("Draw 17 Dec", shadowOf(n).getContentTitle());
        assertEquals("Results are out", shadowOf(n).getContentText());
        assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void newTokenIsPostedAndKeptOnceTheServerAnswers() throws Exception {
        TotoServer server = TotoServer.start(0);
        int port = Integer.parseInt(server.startUrl().replaceAll(".*:(\\d+)/.*", "$1"));
        MyFirebaseMessagingService push;
        try {
            // The app must start first so the service knows the server it posts tokens to.
            AppRun.start(server);
            push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
            push.onNewToken("tokA");
            assertEquals("tokA", server.deviceState(AppRun.DEVICE_ID, "tok"));
        } finally {
            server.stop();
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertEquals("tokA", prefs.getString("token", null));
        TotoServer again = TotoServer.start(port); // the same notification url, knowing no token yet
        try {
            push.onNewToken("tokA");
            // tokA is already saved, so it is not sent again and the new server still has no
            // token.
            assertNull(again.deviceState(AppRun.DEVICE_ID, "tok"));
            push.onNewToken("tokB");
            // A different token is posted even though the previous one was saved.
            assertEquals("tokB", again.deviceState(AppRun.DEVICE_ID, "tok"));
        } finally {
            again.stop();
        }
        push.onNewToken("tokC"); // no answer: not kept
        assertEquals("tokB", prefs.getString("token", null));

        Robolectric.buildService(HWPushService.class).create().get().onNewToken("hw1");
        // The HWPushService token is kept only in TotoData.pushToken; nothing here checks the
        // server.
        assertEquals("hw1", TotoData.pushToken);
    }
}
