package live.livetoto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import totoserver.TotoServer;

/** The host's part of a run: what a device and its user do, and nothing the app should hold. */
class AppRun {
    static final String DEVICE_ID = "a1b2c3d4e5f60718";
    static PausedExecutorService network;
    static ActivityController<MainActivity> running;

    /** Saves the server setting, starts MainActivity as the launcher does and answers the phone-state request. */
    static MainActivity start(String cloudUrl, boolean grantPhoneState) {
        Application app = RuntimeEnvironment.getApplication();
        if (running != null && running.get().getApplication() == app) {
            running.pause().stop(); // the user left the earlier run
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("init_cloudurl", cloudUrl).commit();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
        if (grantPhoneState) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        }
        network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        running = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = running.get();
        if (!grantPhoneState) {
            main.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                    new int[] {PackageManager.PERMISSION_DENIED});
        }
        settle();
        return main;
    }

    static MainActivity start(TotoServer server) {
        return start(server.startUrl(), true);
    }

    /** Runs the pending requests and what their answers start, until nothing is left to run now. */
    static void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (network.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given time pass on the device, answering requests as they come. */
    static void pass(long seconds) {
        for (long s = 0; s < seconds; s++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            settle();
        }
    }

    /** Ticks the disclaimer box and taps its text, as a user accepts it. */
    static void acceptDisclaimer() {
        TotoData.resultActivity.disclaimerCheck.performClick();
        TotoData.resultActivity.disclaimerText.performClick();
        settle();
    }

    static String latestAlertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }
}
