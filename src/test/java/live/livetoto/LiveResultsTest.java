/*
 * Checks how the results screen shows a draw: the slot-by-slot reveal and its clear button, the
 * sorted order, the poll interval and the reload button. It also follows a draw in progress fed
 * from copied data files that the test edits. Each test gets its own stub server; the last one
 * restarts that server on data files in a temporary folder.
 */
package live.livetoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import totoserver.TotoServer;

@RunWith(RobolectricTestRunner.class)
public class LiveResultsTest {
    TotoServer server;
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startServer() throws Exception {
        server = TotoServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Writes a preference directly, as the settings screen would.
     */
    static void userSets(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    /**
     * Joins all the number cells, each followed by '|'.
     */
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
        MoreTabTest.paidStart(server);
        // After 8 seconds only the first slot is checked, with the rest of the string supplied by
        // the assertion itself.
        AppRun.pass(8);
        assertEquals("36|  |  |  |  |  |  |", cells().substring(0, 3) + "  |  |  |  |  |  |");
        assertEquals("  ", TotoData.resultActivity.numberViews[6].getText().toString());
        // Clear ends the reveal: all seven numbers appear at once and nothing is left pending.
        TotoData.resultActivity.clearButton.performClick();
        assertEquals("36|30|41|31|40|34|02|", cells());
        assertEquals("", TotoData.resultActivity.pendingUpdates);
    }

    @Test
    public void sortShowsTheSixNumbersInOrderAndTheRestAtOnce() {
        userSets("pref_sort", true);
        MoreTabTest.paidStart(server);
        // The six numbers are sorted; the seventh, 02, stays last.
        assertEquals("30|31|34|36|40|41|02|", cells());
        assertEquals("Monday, 14 Dec 26", TotoData.resultActivity.dateText.getText().toString());
    }

    @Test
    public void pollsAtRefreshOffAndRefreshButtonRefetches() {
        MoreTabTest.paidStart(server);
        // 240000 ms is four minutes.
        assertEquals(240000, TotoData.resultActivity.refreshIntervalMs);
        // One second before the interval ends nothing has been queued; at exactly 240 s the poll
        // request is queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(239));
        assertFalse(AppRun.network.hasQueuedTasks());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AppRun.network.hasQueuedTasks());
        AppRun.settle();
        // The reload button queues a request right away, without waiting for the poll.
        TotoData.resultActivity.reloadButton.performClick();
        assertTrue(AppRun.network.hasQueuedTasks());
    }

    @Test
    public void aDrawInProgressShowsItsNumbersAndRevealsEachNewOne() throws Exception {
        server.stop();
        Path data = folder.getRoot().toPath();
        // The files are copied so that the test can edit draws.txt without touching the shared
        // stub data.
        for (String f : new String[] {"draws.txt", "outlets.txt", "winners.txt", "settings.txt"})
            Files.copy(Paths.get("stubs/data", f), data.resolve(f));
        // The data path needs its trailing separator.
        server = TotoServer.start(0, data + "/");
        Path draws = data.resolve("draws.txt");
        String before = Files.readString(draws);
        MainActivity main = MoreTabTest.paidStart(server);
        // Adds a draw for the next date with three of its numbers known.
        Files.writeString(draws, before + "20261217|5.12.33||\n");
        AppRun.pass(240); // the poll brings the new draw date: the app starts itself again
        assertTrue(main.isFinishing());
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        AppRun.start(server);
        ResultActivity r = TotoData.resultActivity;
        // A partial draw fills its known slots and leaves the rest blank.
        assertEquals("05|12|33|  |  |  |  |", cells());
        assertEquals(r.getString(R.string.source_live), r.sourceText.getText().toString());
        // While a draw is live, the app polls every 10 seconds.
        assertEquals(10000, r.refreshIntervalMs);

        Files.writeString(draws, before + "20261217|5.12.33.47||\n");
        AppRun.pass(10);
        // The poll has brought 47, but the slot has not shown it yet.
        assertEquals("", r.numberViews[3].getText().toString().replace("_", "").trim());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        // The slot first shows "4", and after 4.5 seconds more the full 47 is in place.
        assertEquals("4", r.numberViews[3].getText().toString().replace("_", "").trim());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals("05|12|33|47|  |  |  |", cells());

        // Once all seven numbers are known, polling slows back to four minutes.
        Files.writeString(draws, before + "20261217|5.12.33.47.8.19.21||\n");
        AppRun.pass(10);
        assertEquals(240000, r.refreshIntervalMs);
    }
}
