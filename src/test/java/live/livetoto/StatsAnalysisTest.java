/*
 * Checks the statistics grid and the analysis search on an unpaid device opened by
 * MoreScreensTest.open. It reuses that class's choose, pick and shown helpers for dialogs, the
 * number picker and list rendering. The grid tests add up the counts in itemValues to tell which
 * unit and period the grid uses. The search tests read the shown rows and count starred numbers
 * under each hits header.
 */
package live.livetoto;

import static org.junit.Assert.*;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import totoserver.TotoServer;

/** The statistics and analysis tabs. */
@RunWith(RobolectricTestRunner.class)
public class StatsAnalysisTest {
    TotoServer server;
    MainActivity main;

    @Before
    public void open() throws Exception {
        server = TotoServer.start(0);
        main = MoreScreensTest.open(server);
    }

    @After
    public void stop() {
        server.stop();
    }

    StatActivity stat() {
        main.statTabButton.performClick();
        AppRun.pass(2);
        return TotoData.statActivity;
    }

    /**
     * Each value must parse as an int, or parseInt throws and the test fails.
     */
    static int total(StatActivity s) {
        int t = 0;
        for (TextView v : s.itemValues) t += Integer.parseInt(v.getText().toString());
        return t;
    }

    @Test
    public void gridFollowsUnitsPeriodAndMode() {
        StatActivity s = stat();
        assertEquals(36, total(s));
        s.oneUnitButton.performClick();
        AppRun.settle();
        assertEquals(6, total(s));
        s.periodButton.performClick();
        MoreScreensTest.choose(3);
        // Period row 3 labels the unit button "Last 120" and changes the total to 720.
        assertEquals("Last 120 720", s.defaultUnitButton.getText() + " " + total(s));
        s.modeLayout.performClick();
        MoreScreensTest.choose(0);
        assertEquals("Most frequent", s.modeLabel.getText().toString());
        assertEquals(0xFFF00000, s.itemValues[0].getCurrentTextColor());
        // In the most frequent mode the first item is coloured 0xFFF00000 and item 48 is
        // 0xFF707070.
        assertEquals(0xFF707070, s.itemValues[48].getCurrentTextColor());
    }

    @Test
    public void coloursByStrictMaxAndMinAndPlayedMark() {
        StatActivity s = stat();
        // max 10 and min 3 are exclusive bounds. 11 is above max and gets 0xFFF00000; 10 and 3 sit
        // on the bounds and share 0xFFD09000; 2 is below min and turns grey.
        s.applyResult("{\"result\":{\"max\":\"10\",\"min\":\"3\",\"n\":[{\"i\":\"07\",\"c\":\"11\",\"p\":\"1\"},"
                + "{\"i\":\"08\",\"c\":\"10\",\"p\":\"0\"},{\"i\":\"09\",\"c\":\"3\",\"p\":\"2\"},{\"i\":\"10\",\"c\":\"2\",\"p\":\"0\"}]}}");
        int[] colours = {0xFFF00000, 0xFFD09000, 0xFFD09000, 0xFF707070};
        for (int i = 0; i < 4; i++) {
            assertEquals(colours[i], s.itemValues[i].getCurrentTextColor());
            // Only the item with p "1" gets a label background; p "0" and p "2" get none.
            assertEquals(i == 0, s.itemLabels[i].getBackground() != null);
        }
        assertEquals(0xFF970909, ((ColorDrawable) s.itemLabels[0].getBackground()).getColor());
    }

    SearchActivity search(int... numbers) {
        main.analysisTabButton.performClick();
        AppRun.pass(2);
        TotoData.searchActivity.queryField.performClick();
        // The query field opens the shared number picker, which is cleared and refilled.
        MoreScreensTest.pick(numbers);
        return TotoData.searchActivity;
    }

    @Test
    public void pickedNumbersListDrawsUnderHitHeaders() {
        SearchActivity se = search(2, 30, 31, 36);
        assertEquals("2, 30, 31, 36", se.queryField.getText().toString());
        String rows = MoreScreensTest.shown(se);
        // The first header is four hits. Its 14 Dec row stars 36, 30, 31 and 02, the four picked
        // numbers found in that draw.
        assertTrue(rows, rows.startsWith("| Draws with 4 hits| 14 Dec 26 (Monday) 36* 30* 41 31* 40 34 02*| Draws with 3 hits|"));
    }

    @Test
    public void everyOptionSendsItsCodeAndHeadsItsRows() {
        SearchActivity se = search(2, 30, 31, 34, 36, 40, 41);
        // Options 0 to 3 each give one header, their own option text, and i starred numbers per
        // row. Later options group rows under "Draws with n hit(s)".
        for (int i = 0; i < 11; i++) {
            se.optionView.performClick();
            MoreScreensTest.choose(i);
            int n = -1, headers = 0;
            for (String row : MoreScreensTest.shown(se).substring(1).split("\\|")) {
                if (row.contains("hit")) {
                    headers++;
                    // " Draws with " is twelve characters long, so the hit count is the digit at
                    // index 12.
                    n = i < 4 ? i : row.charAt(12) - '0';
                    assertEquals(i < 4 ? " " + se.options[i] : " Draws with " + n + (n > 1 ? " hits" : " hit"), row);
                    // Option i, from 4 up, shows only draws with at least i-3 hits; for example
                    // option 6 shows 3 hits or more.
                    assertTrue(n >= i - 3);
                } else assertEquals(row, n, row.length() - row.replace("*", "").length());
            }
            // At least one header must appear, and exactly one for options 0 to 3.
            assertTrue(headers > 0 && (i > 3 || headers == 1));
        }
    }
}
