/*
 * Checks the result tab's panels on a paid device: prize amounts and winner counts, winning
 * outlets and their map link, the bet checker with its prize tables, and sharing. Before each test
 * a server starts and MoreTabTest.paidStart subscribes and restarts the app. r is then the
 * ResultActivity showing the latest draw, and each test clicks its buttons and reads the views
 * directly.
 */
package live.livetoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import totoserver.TotoServer;

/** Jobs 4 to 7 on the latest draw, 14 Dec 26: 36 30 41 31 40 34, additional 02. */
@RunWith(RobolectricTestRunner.class)
public class ResultsPanelsTest {
    TotoServer server;
    ResultActivity r;

    @Before
    public void startApp() throws Exception {
        server = TotoServer.start(0);
        MoreTabTest.paidStart(server);
        r = TotoData.resultActivity;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Unlike MoreTabTest.started this does not unwrap a chooser, so the share test takes
     * EXTRA_INTENT itself.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String t(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Clicks the opener, then fills the picker with the same seven-per-row ball layout as
     * MoreScreensTest.pick. It does not settle after OK.
     */
    static void bet(View opener, int... picks) {
        opener.performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.findViewById(R.id.clear_button).performClick();
        ViewGroup balls = d.findViewById(R.id.ball_panel);
        for (int n : picks) ((ViewGroup) balls.getChildAt((n - 1) / 7)).getChildAt((n - 1) % 7).performClick();
        d.findViewById(R.id.ok_button).performClick();
    }

    /** Each prize group's count, "-" where hidden. */
    String groups() {
        String s = "";
        // Counts are joined with no separator, so multi-digit counts run together; a hidden group
        // adds "-".
        for (int x = 0; x < 7; x++) s += r.ballPanels[x].getVisibility() == View.VISIBLE ? t(r.prizeShareViews[x]) : "-";
        return s;
    }

    @Test
    public void prizePanelShowsAmountsAndShares() {
        r.prizeTabButton.performClick();
        assertEquals(View.VISIBLE, r.resultPanel.getVisibility());
        assertEquals("$1,964,096 1", t(r.prizeAmountViews[0]) + " " + t(r.prizeShareViews[0]));
        assertEquals("$10 115170", t(r.prizeAmountViews[6]) + " " + t(r.prizeShareViews[6]));
        // The back button returns from the prize panel to the draw table.
        r.detailBackButton.performClick();
        assertEquals(View.VISIBLE, r.rootTable.getVisibility());
        assertEquals(View.GONE, r.resultPanel.getVisibility());
    }

    @Test
    public void winnersPanelByPeriodAndDrawsOpensTheMap() {
        r.winnersButton.performClick();
        AppRun.settle();
        assertEquals(View.VISIBLE, r.winnersPanel.getVisibility());
        assertEquals("Fortune Corner Provision", t(r.winnersList.getChildAt(0).findViewById(R.id.outletHeader)));
        r.modeButtonA.performClick();
        r.tabOneButton.performClick(); // biggest wins of the last draw
        AppRun.settle();
        assertEquals(4, r.winnersList.getChildCount()); // three tickets and the spacer
        View row = r.winnersList.getChildAt(0);
        assertEquals("$1,964,096", t(row.findViewById(R.id.rankTotal)));
        row.findViewById(R.id.mapTable).performClick();
        // The outlet's address reaches the map app as the q parameter of the started intent's
        // data.
        assertEquals("88 Bukit Timah Road #01-02", started().getData().getQueryParameter("q"));
    }

    @Test
    public void checkMyBetCountsHitsAndShowsTheTotal() {
        // Hits 36, 30, 41 and 31 from the draw, plus the additional 02, which makes the five
        // matched numbers below.
        bet(r.checkBetButton, 36, 30, 41, 31, 1, 2, 3);
        assertEquals("My bet: 7 numbers", t(r.betTitleText));
        // The picks are listed in ascending numeric order, whatever order they were tapped in.
        assertEquals("1, 2, 3, 30, 31, 36, 41", t(r.betNumbersText));
        assertEquals("You matched 5 numbers", t(r.subtitleText));
        assertEquals("Your total prize:\n$622", t(r.footerText));
    }

    @Test
    public void prizeTablesByHitsBonusAndPickCount() {
        bet(r.betNumbersText, 30, 31, 34, 36, 40, 41, 2, 5); // 6 hits and the additional of 8
        assertEquals("16615---", groups());
        assertEquals("Your total prize:\n$2,115,116", t(r.footerText));
        bet(r.betNumbersText, 30, 31, 34, 36, 40, 1, 3, 4, 5); // 5 hits of 9
        assertEquals("--4-30-40", groups());
        assertEquals("Your total prize:\n$4,368", t(r.footerText));
        bet(r.betNumbersText, 30, 31, 34, 2, 1, 3, 4, 5, 6, 7, 8, 9); // 3 hits and the additional of 12
        assertEquals("-----2856", groups());
        bet(r.betNumbersText, 30, 31, 1, 3, 4, 5); // 2 hits
        // With two hits no prize group is visible.
        assertEquals("-------", groups());
        bet(r.betNumbersText, 30, 31, 1, 3, 4);
        // Five numbers are too few. A toast asks for numbers and the picker stays open.
        assertEquals(r.getString(R.string.choose_numbers), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void shareSendsTheDrawByOtherAppsOrSms() {
        String text = "Toto Results\nMonday, 14 Dec 26\n\nNumbers:\n36 30 41 31 40 34 \nExtra: 02\n\n";
        r.shareButton.performClick();
        // The positive button shares through a chooser of other apps.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.settle();
        Intent chooser = started();
        assertEquals(text, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        r.shareButton.performClick();
        // The neutral button starts an sms: intent with the same text in sms_body.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppRun.settle();
        Intent sms = started();
        assertEquals("sms:", sms.getDataString());
        assertEquals(text, sms.getStringExtra("sms_body"));
    }
}
