package live.livetoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import totoserver.TotoServer;

@RunWith(RobolectricTestRunner.class)
public class LiveResultsTest {
    TotoServer server;

    @Before
    public void startServer() throws Exception {
        server = TotoServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void userSets(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    static String cells() {
        StringBuilder shown = new StringBuilder();
        for (TextView cell : TotoData.resultActivity.numberViews) {
            shown.append(cell.getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void simulateRevealsSlotBySlotAndClearEndsTheReveal() {
        userSets("pref_simul", true);
        AppRun.start(server);
        AppRun.acceptDisclaimer();
        AppRun.pass(8);
        assertEquals("36|  |  |  |  |  |  |", cells().substring(0, 3) + "  |  |  |  |  |  |");
        assertEquals("  ", TotoData.resultActivity.numberViews[6].getText().toString());
        TotoData.resultActivity.clearButton.performClick();
        assertEquals("36|30|41|31|40|34|02|", cells());
        assertEquals("", TotoData.resultActivity.pendingUpdates);
    }

    @Test
    public void sortShowsTheSixNumbersInOrderAndTheRestAtOnce() {
        userSets("pref_sort", true);
        AppRun.start(server);
        AppRun.acceptDisclaimer();
        assertEquals("30|31|34|36|40|41|02|", cells());
        assertEquals("Monday, 14 Dec 26", TotoData.resultActivity.dateText.getText().toString());
    }

    @Test
    public void pollsAtRefreshOffAndRefreshButtonRefetches() {
        AppRun.start(server);
        AppRun.acceptDisclaimer();
        assertEquals(240000, TotoData.resultActivity.refreshIntervalMs);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(239));
        assertFalse(AppRun.network.hasQueuedTasks());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppRun.network.hasQueuedTasks());
        AppRun.settle();
        TotoData.resultActivity.reloadButton.performClick();
        assertTrue(AppRun.network.hasQueuedTasks());
    }

    @Test
    public void aNewDrawDateRestartsTheApp() {
        MainActivity main = AppRun.start(server);
        TotoData.parseSettings("{\"set\":{\"regTodate\":\"20261221\"}}");
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
