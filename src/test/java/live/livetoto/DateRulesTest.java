/*
 * Checks how parseDateList merges the draw-date lists, including the trailing "x" entry that
 * stands for See More, and checks both output modes of formatDate. One app start against the stub
 * server sets nextDate; the server is then stopped, because the parsing runs offline.
 */
package live.livetoto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import totoserver.TotoServer;

@RunWith(RobolectricTestRunner.class)
public class DateRulesTest {

    /**
     * Wraps the given dates in the same result and datelist JSON that the app reads.
     */
    static void parse(String... dates) {
        String s = "";
        for (String d : dates) s += (s.isEmpty() ? "" : ",") + "{\"date\":\"" + d + "\"}";
        TotoData.parseDateList("{\"result\":{\"datelist\":[" + s + "]}}");
    }

    @Test
    public void parseDateListMergesOlderDatesAndFormatDateNamesTheDay() throws Exception {
        TotoServer server = TotoServer.start(0);
        AppRun.start(server); // next draw 17 Dec 26, no dates asked for yet
        server.stop();
        // An empty list leaves only the "x" entry, which carries the next draw date.
        parse();
        assertArrayEquals(new String[] {"x20261217"}, TotoData.dateList);
        // The "x" entry moves along to the oldest date received.
        parse("20261214", "20261210");
        assertArrayEquals(new String[] {"20261214", "20261210", "x20261210"}, TotoData.dateList);
        // The three new dates are merged into the list newest first, the repeated 20261210 appears
        // only once, and "x" moves to the new oldest date.
        parse("20261203", "20261210", "20261207");
        assertArrayEquals(new String[] {"20261214", "20261210", "20261207", "20261203", "x20261203"}, TotoData.dateList);
        assertEquals("03 Dec 26 (Thursday)|See More...", TotoData.dateLabels[3] + "|" + TotoData.dateLabels[4]);
        // The failure marker is rejected and leaves the five entries as they were.
        assertFalse(TotoData.parseDateList("<getfromurlerror/>"));
        assertEquals(5, TotoData.dateList.length);
        // formatDate: mode 1 for the list, 0 for the results
        assertEquals("Monday, 14 Dec 26", TotoData.formatDate("20261214", 0));
        assertEquals("13 Dec 26 (Sunday)", TotoData.formatDate("20261213", 1));
        assertEquals("Saturday, 19 Dec 26", TotoData.formatDate("20261219", 0));
        assertEquals("01 Jan 27 (Friday)", TotoData.formatDate("20270101", 1));
        // A date not written as yyyyMMdd gives an empty string.
        assertEquals("", TotoData.formatDate("2026-12-14", 0));
    }
}
