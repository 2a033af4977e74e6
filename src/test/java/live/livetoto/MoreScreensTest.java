/*
 * Drives the favourite numbers list, the outlets map and the shake screen through the running app,
 * against a local TotoServer. Each screen is reached by clicking its preference row on the More
 * tab. Before each test a server starts and a fake accelerometer is registered; after each test
 * the server stops. more() opens the app, accepts the disclaimer and opens the chosen screen, and
 * the test then reads that screen's state from TotoData. choose, pick, shown and texts are static
 * so that StatsAnalysisTest can reuse them for its dialogs, its number picker and its list
 * rendering.
 */
package live.livetoto;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.hardware.*;
import android.location.*;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import java.net.URL;
import java.time.Duration;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import totoserver.TotoServer;

/** Favourite numbers, outlets map and shake screens, opened from the More tab. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * The accelerometer is added to this shadow sensor manager in device(), so readings() can send
     * events to any listener the shake screen registers.
     */
    final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    TotoServer server;
    MainActivity main;

    @Before
    public void device() throws Exception {
        shadowOf(sensors).addSensor(accelerometer);
        server = TotoServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Shared with StatsAnalysisTest: starts the app on the given server and accepts the disclaimer
     * before any tab is used.
     */
    static MainActivity open(TotoServer server) {
        MainActivity main = AppRun.start(server);
        AppRun.acceptDisclaimer();
        return main;
    }

    /**
     * Finds the settings row whose adapter item is the very preference object with this key,
     * compared by identity, and clicks it. Every matching row is clicked, and if no row matches
     * nothing is opened.
     */
    void more(String key) {
        main = open(server);
        main.moreTabButton.performClick();
        AppRun.pass(1);
        ListView list = TotoData.settingsActivity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == TotoData.settingsActivity.findPreference(key)) list.performItemClick(null, i, i);
        AppRun.settle(); // the network may answer before a map has loaded
        AppRun.pass(1);
    }

    /**
     * Clicks a row of the newest alert dialog by its position, then lets the app settle so the
     * test reads the result of the choice.
     */
    static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        AppRun.settle();
    }

    /** Clear, the given balls, then OK on the number picker shown last. */
    static void pick(int... numbers) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Clear comes first so the picker starts empty, whatever an earlier pick left selected.
        dialog.findViewById(R.id.clear_button).performClick();
        ViewGroup panel = dialog.findViewById(R.id.ball_panel);
        // The panel holds rows of seven balls, so ball n sits in row (n-1)/7 at column (n-1)%7;
        // for example ball 30 is row 4, column 1.
        for (int n : numbers) ((ViewGroup) panel.getChildAt((n - 1) / 7)).getChildAt((n - 1) % 7).performClick();
        dialog.findViewById(R.id.ok_button).performClick();
        AppRun.settle();
    }

    /** A list as shown: "|" before each row, then its visible texts, "*" after a red or blue one. */
    static String shown(ListActivity screen) {
        StringBuilder b = new StringBuilder();
        // Each row view is built fresh, with no recycled view and no parent. append("|") returns
        // the same builder, so the bar comes before that row's texts.
        for (int r = 0; r < screen.getListAdapter().getCount(); r++) texts(screen.getListAdapter().getView(r, null, null), b.append("|"));
        return b.toString();
    }

    static void texts(View v, StringBuilder b) {
        // A hidden view is skipped together with all its children, so texts the screen hides never
        // reach the string.
        if (v.getVisibility() != View.VISIBLE) return;
        // Any visible view that is not a ViewGroup must be a TextView, because the branch below
        // casts it.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), b);
        else if (((TextView) v).length() > 0) {
            int colour = ((TextView) v).getCurrentTextColor();
            // Each text gets a leading space, so a red 2 is written " 2*".
            b.append(" ").append(((TextView) v).getText()).append(colour == 0xFFE02020 || colour == 0xFF2020E0 ? "*" : "");
        }
    }

    void filterRow(int row) {
        TotoData.favNumActivity.filterView.performClick();
        choose(row);
    }

    @Test
    public void favouritesListAddDeleteSlotLimitAndRedInResults() throws Exception {
        // Saves two favourites on the server by turning the start URL into a fav add request for
        // this device; the part after & carries each entry's draw date.
        for (String saved : new String[] {"2.30.31.44.45.46&fdd=20261214", "36.41.40.1.3.5&fdd=20261210"})
            new URL(server.startUrl().replace("jlive_hide/cache", "fav?fac=add&muid=" + AppRun.DEVICE_ID + "&fdt=" + saved)).openStream().close();
        more("pref_favnum");
        // The stars on the 14 Dec entry mark 2, 30 and 31, which are in that draw's 36 30 41 31 40
        // 34 with additional 02.
        String list = "| 14 Dec 26 (Monday)| 2* 30* 31* 44 45 46| 10 Dec 26 (Thursday)| 36 41 40 1 3* 5*";
        assertEquals(list, shown(TotoData.favNumActivity));
        filterRow(2);
        // Seven picked numbers are shown above the saved entries, under 17 Dec, which is the next
        // draw date that StartTest reads from the server.
        pick(1, 2, 3, 4, 5, 6, 7);
        assertEquals("| 17 Dec 26 (Thursday)| 1 2 3 4 5 6 7" + list, shown(TotoData.favNumActivity));
        filterRow(3);
        // With the picked entry already added, filter row 3 answers with the no_slot message
        // instead of adding another.
        assertEquals(main.getString(R.string.no_slot), AppRun.latestAlertMessage());
        filterRow(0);
        // After row 0 the list is back to the two saved entries, without the 17 Dec one.
        assertEquals(list, shown(TotoData.favNumActivity));
        MoreTabTest.paidStart(server); // the draw shows on a paid device
        assertEquals(View.VISIBLE, TotoData.resultActivity.rootTable.getVisibility());
        String red = "";
        // Collects the draw's numbers coloured 0xFF970909 in display order. The result is "30 31
        // 02", which follows the draw's order 36 30 41 31 40 34 02 and not the favourite's order 2
        // 30 31.
        for (TextView v : TotoData.resultActivity.numberViews) if (v.getCurrentTextColor() == 0xFF970909) red += v.getText() + " ";
        assertEquals("30 31 02 ", red);
    }

    @Test
    public void entriesSplitAtDoublePercentAndHighlightTheWonNumbers() {
        more("pref_favnum");
        // Entries are separated by "@@" and each reads date|count|numbers joined by dots. An
        // optional "%%" adds a won count and the won numbers, so "%%2|5.40" stars 5 and 40, while
        // "%%0|" stars none.
        String answer = "{\"result\":{\"n\":\"20261217|9|1.2.3.4.5.6.7.8.9.10.11.12@@20261214|8|5.9.13.20.30.40%%2|5.40@@20261214|7|1.2.3.4.5.6%%0|\"}}";
        TotoData.favNumActivity.parseFavNums(answer);
        TotoData.favNumActivity.populateList(answer);
        assertEquals("| 17 Dec 26 (Thursday)| 1 2 3 4 5 6 7 8 9 10 11 12| 14 Dec 26 (Monday)| 5* 9 13 20 30 40*| 1 2 3 4 5 6", shown(TotoData.favNumActivity));
        // The middle counts 9, 8, 7 go to searchResults and the dates go to statItems, each list
        // ending in "none"; recentNumbers holds each entry's numbers string, and index 2 is the
        // third entry's.
        assertEquals("[9, 8, 7, none][20261217, 20261214, 20261214, none]1.2.3.4.5.6", TotoData.searchResults + "" + TotoData.statItems + TotoData.recentNumbers.get(2));
    }

    @Test
    public void outletMarkersAroundTheDevicesLocation() {
        // Grants both location permissions and sets a gps last known location. Only its longitude,
        // 103.82, is set, and the camera is later checked against that value.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location("gps");
        here.setLongitude(103.82);
        shadowOf(lm).setProviderEnabled("gps", true);
        shadowOf(lm).setLastKnownLocation("gps", here);
        more("pref_outlets");
        GoogleMap map = TotoData.gMapActivity.map;
        assertEquals(8, map.getMarkers().size());
        // Markers whose title ends in "Branch" have hue 270; all the others have hue 0.
        for (Marker m : map.getMarkers()) assertEquals(m.getTitle().endsWith("Branch") ? 270f : 0f, m.getIcon().getHue(), 0);
        assertEquals(1.3115, map.getMarkers().get(1).getPosition().latitude, 1e-9);
        assertEquals(103.82, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void withoutLocationTheMapShowsTheDefaultPlace() {
        more("pref_outlets");
        // With no permission and no known location, the camera centres on this fixed longitude.
        assertEquals(103.85096088, TotoData.gMapActivity.map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void startRollsTheChosenCountWithOddEvenAndSum() {
        more("pref_shake");
        ShakeActivity shake = TotoData.shakeActivity;
        shake.modeText.performClick();
        // Mode row 2 makes a game roll eight numbers, which is why the ninth number view is gone
        // below.
        choose(2);
        shake.startButton.performClick();
        // pass(8) lets the whole roll finish before the numbers are read.
        AppRun.pass(8);
        int odd = 0, sum = 0;
        for (int i = 0; i < 8; i++) {
            int n = Integer.parseInt(shake.numberViews[i].getText().toString());
            odd += n % 2;
            sum += n;
        }
        assertEquals(View.GONE, shake.numberViews[8].getVisibility());
        // The summary holds odd and even counts, so three odd numbers of eight give "3-5"; sumText
        // holds the total of all eight.
        assertEquals(odd + "-" + (8 - odd) + " " + sum, shake.summaryText.getText() + " " + shake.sumText.getText());
        // performClick returns true only when a click listener ran; here it starts the next game
        // because start is shown again.
        assertTrue(shake.startButton.isShown() && shake.startButton.performClick() && shake.running); // the next game
    }

    /** The accelerometer reports readings of the given x and y (z stays 9.8). */
    void readings(float... xy) {
        // Values are read as x,y pairs; z stays 9.8, and each event's timestamp is its pair's
        // offset, so timestamps rise by 2.
        for (int i = 0; i < xy.length; i += 2)
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {xy[i], xy[i + 1], 9.8f}).setTimestamp(i).build());
    }

    @Test
    public void twoShakyReadingsInARowStartAndNumbersStayIn1To49() {
        more("pref_shake");
        ShakeActivity shake = TotoData.shakeActivity;
        // one moving axis is no shake; a quiet reading after a shaky one disarms
        readings(0, 0, 5, 0, 0, 5, 0, 5, 5, 0, 5, 0);
        assertFalse(shake.running);
        for (int game = 0; game < 10; game++) {
            // Each game is started by two shaky readings in a row.
            readings(0, 5, 5, 0);
            assertTrue(shake.running);
            while (shake.running) {
                // Moves the clock on in 60 ms steps until the roll stops. At every step each
                // number must be "00" or 1 to 49 with no leading zero.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
                for (TextView v : shake.numberViews) assertTrue(v.getText().toString().matches("00|[1-9]|[1-3][0-9]|4[0-9]"));
            }
        }
    }
}
