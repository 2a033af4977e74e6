/*
 * Drives the history tab: the first page of the list, opening a draw from it, stepping between
 * neighbouring draws by swiping on the results table, and loading older dates with See More. fling
 * builds a synthetic gesture, and shown reads back what the results screen displays.
 */
package live.livetoto;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import totoserver.TotoServer;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** A finger flings across the results table. */
    static void fling(float fromX, float toX) {
        // Three events, 20 ms apart, at a fixed y. For fling(600, 100) the x values are 600, 350
        // and 100, so dx = -500 and the swipe goes left.
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++)
            TotoData.resultActivity.rootTable.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], fromX + (toX - fromX) * i / 2, 40, 0));
        // Gives the draw that the swipe requested time to load.
        AppRun.pass(2);
    }

    /**
     * Returns the date plus the first and seventh numbers, enough to tell draws apart.
     */
    static String shown() {
        ResultActivity r = TotoData.resultActivity;
        return r.dateText.getText() + " " + r.numberViews[0].getText() + " " + r.numberViews[6].getText();
    }

    @Test
    public void datesPastDrawSeeMoreAndSwipes() throws Exception {
        TotoServer server = TotoServer.start(0);
        try {
            MainActivity main = MoreTabTest.paidStart(server);
            main.historyTabButton.performClick();
            AppRun.pass(1);
            ListView list = TotoData.historyActivity.getListView();
            assertEquals("14 Dec 26 (Monday)", list.getItemAtPosition(0));
            assertEquals("19 Oct 26 (Monday)", list.getItemAtPosition(16)); // two months before 17 Dec
            assertEquals("See More...", list.getItemAtPosition(17));

            // Position 1 is 10 Dec; opening it switches to the results tab, tab 0.
            list.performItemClick(null, 1, 1);
            AppRun.pass(1);
            assertEquals(0, main.tabHost.getCurrentTab());
            assertEquals("Thursday, 10 Dec 26 02 05", shown());
            assertEquals("Jackpot snowballed", ((TextView) TotoData.resultActivity.prizeList.getChildAt(1)).getText().toString());
            fling(600, 100); // left: the draw above in the list
            assertEquals("Monday, 14 Dec 26 36 02", shown());
            // Two right swipes step from 14 Dec down through 10 Dec to 07 Dec.
            fling(100, 600); // right: the draw below
            fling(100, 600);
            assertEquals("Monday, 07 Dec 26 19 18", shown());

            main.historyTabButton.performClick();
            AppRun.pass(1);
            // Position 17 is the See More row, which requests the next older block of dates.
            list.performItemClick(null, 17, 17); // See More...
            AppRun.pass(1);
            assertEquals("15 Oct 26 (Thursday)", list.getItemAtPosition(17));
            assertEquals("See More...", list.getItemAtPosition(list.getCount() - 2)); // the footer last
        } finally {
            server.stop();
        }
    }
}
