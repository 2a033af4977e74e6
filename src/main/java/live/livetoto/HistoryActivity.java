/*
 * Lists draw dates from TotoData.dateLabels, with the same positions in TotoData.dateList holding
 * the codes sent to the server. A normal code requests that date's results from historyUrl, clears
 * the result screen and shows its loading state, then records the tab and TotoData.historyIndex. A
 * code starting with 'x' instead requests more of the date list from dateListUrl, with an earlier
 * date as d and the entry's own date as t. selectDate does the same work as a row tap.
 */
package live.livetoto;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

public class HistoryActivity extends ListActivity {

    @Override
    public void onBackPressed() {
        // Back closes this screen only when the results tab is already selected; otherwise it
        // switches to that tab.
        if(TotoData.mainActivity.resultsSelected) {
            finish();
        }
        else {
            TotoData.mainActivity.resultsTabButton.performClick();
        }
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.CustomTheme);
        ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(R.layout.history, null);
        setContentView(contentView);

        getWindow().setNavigationBarContrastEnforced(false);
        // Lets other code reach this instance through TotoData.
        TotoData.historyActivity = this;

        // Fills the list without scrolling, if dateLabels already holds dates.
        populateList(false);

        float density = TotoData.context.getResources().getDisplayMetrics().density;

        // A 5 dp divider; at a density of 3.0 this is 15 px.
        int dividerHeight = (int) (5 * density);

        getListView().setDivider(getResources().getDrawable(R.drawable.doted_line));
        getListView().setDividerHeight(dividerHeight);

        ListView lv = getListView();
        // The footer is empty and 100 dp tall (200 px at a density of 2.0), adding blank space
        // below the last date.
        TextView footer = new TextView(this);

        footer.setHeight((int)(100 * density));
        footer.setOnClickListener(null);
        lv.addFooterView(footer);
    }

    /**
     * Acts like a tap on a row, with two differences. An 'x' entry goes back one month instead of
     * two, and a normal entry skips resetAndAnimate. Negative positions do nothing.
     */
    public void selectDate(int position) {
        if (position >= 0) {
            // entries starting with 'x' request the date list up to that date
            if (TotoData.dateList[position].charAt(0) == 'x') {
                // The text after 'x' is read as yyyyMMdd: characters 0 to 3 are the year, 4 to 5
                // the month, and the rest the day.
                String date = TotoData.dateList[position].substring(1);
                String dt = "";
                try{
                    int d = Integer.parseInt(date.substring(6));
                    int m = Integer.parseInt(date.substring(4, 6));
                    int y = Integer.parseInt(date.substring(0, 4));

                    final Calendar cc = Calendar.getInstance();
                    // Calendar months are zero-based, hence m - 1 here and + 1 when reading back.
                    // Calendar.add clamps the day, so going back from a day 31 lands on the last
                    // day of a shorter month. Month 01 becomes month 12 of the previous year.
                    cc.set(y, m - 1, d);
                    cc.add(Calendar.MONTH, -1);

                    String nyear = String.valueOf(cc.get(Calendar.YEAR));
                    String nmonth = String.valueOf(cc.get(Calendar.MONTH) + 1);
                    String nday = String.valueOf(cc.get(Calendar.DAY_OF_MONTH));
                    // Zero-padding keeps dt in the same 8-digit form; month 3 becomes '03'.
                    if (nmonth.length() < 2) {
                        nmonth = "0" + nmonth;
                    }
                    if (nday.length() < 2) {
                        nday = "0" + nday;
                    }
                    dt = nyear + nmonth + nday;
                }catch(Exception e){
                    // On a parse failure dt stays empty, and the request below is still sent with
                    // an empty d.
                    e.printStackTrace();
                }

                String params = "";
                if (TotoData.dateListUrl.contains("?")) {
                    params = "&" + TotoData.buildQueryString()+ "&d=" + dt + "&t=" + date;
                } else {
                    params = "?" + TotoData.buildQueryString()+ "&d=" + dt + "&t=" + date;
                }
                new RequestTask(2).execute(TotoData.dateListUrl + params);
            } else {
                String params = "";
                if (TotoData.historyUrl.contains("?")) {
                    params = "&" + TotoData.buildQueryString()+ "&d=" + TotoData.dateList[position];
                } else {
                    params = "?" + TotoData.buildQueryString()+ "&d=" + TotoData.dateList[position];
                }

                new RequestTask(1).execute(TotoData.historyUrl + params);

                // Clears the result screen and shows its loading state right away, before the
                // request completes.
                TotoData.resultActivity.clearNumbers();
                TotoData.resultActivity.showLoading();

                TotoData.mainActivity.currentTab = 0;

                // Records which date row is being shown.
                TotoData.historyIndex = position;
            }
        }
    }

    /**
     * Rebuilds the adapter from TotoData.dateLabels, and a tapped position indexes
     * TotoData.dateList, so the two arrays must line up. When dateLabels is null or empty, nothing
     * changes and any earlier adapter stays.
     */
    public void populateList(boolean scrollToEnd) {
        if (null != TotoData.dateLabels) {
            final ListView lv;
            if (TotoData.dateLabels.length > 0) {
                ArrayAdapter<String> a = new ArrayAdapter<String>(this,R.layout.history_item, TotoData.dateLabels);
                setListAdapter(a);
                lv = getListView();
                lv.setTextFilterEnabled(true);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView adapter, View v, int position, long id) {
                        // Same 'x' handling as selectDate, but going two months back; it returns
                        // without touching the result screen.
                        if (TotoData.dateList[position].charAt(0) == 'x') {
                            String date = TotoData.dateList[position].substring(1);
                            String dt = "";
                            try{
                                int d = Integer.parseInt(date.substring(6));
                                int m = Integer.parseInt(date.substring(4, 6));
                                int y = Integer.parseInt(date.substring(0, 4));

                                final Calendar cc = Calendar.getInstance();
                                cc.set(y, m - 1, d);
                                cc.add(Calendar.MONTH, -2);

                                String nyear = String.valueOf(cc.get(Calendar.YEAR));
                                String nmonth = String.valueOf(cc.get(Calendar.MONTH) + 1);
                                String nday = String.valueOf(cc.get(Calendar.DAY_OF_MONTH));
                                if (nmonth.length() < 2) {
                                    nmonth = "0" + nmonth;
                                }
                                if (nday.length() < 2) {
                                    nday = "0" + nday;
                                }
                                dt = nyear + nmonth + nday;
                            }catch(Exception e){
                                e.printStackTrace();
                            }

                            String params = "";
                            if (TotoData.dateListUrl.contains("?")) {
                                params = "&" + TotoData.buildQueryString()+ "&d=" + dt + "&t=" + date;
                            } else {
                                params = "?" + TotoData.buildQueryString()+ "&d=" + dt + "&t=" + date;
                            }
                            new RequestTask(2).execute(TotoData.dateListUrl + params);

                            return;
                        }

                        String params = "";
                        if (TotoData.historyUrl.contains("?")) {
                            params = "&" + TotoData.buildQueryString()+ "&d=" + TotoData.dateList[position];
                        } else {
                            params = "?" + TotoData.buildQueryString()+ "&d=" + TotoData.dateList[position];
                        }


                        new RequestTask(1).execute(TotoData.historyUrl + params);

                        TotoData.resultActivity.clearNumbers();
                        TotoData.resultActivity.showLoading();

                        TotoData.mainActivity.currentTab = 0;
                        // Only a real tap calls resetAndAnimate; selectDate does not.
                        TotoData.mainActivity.resetAndAnimate();

                        TotoData.historyIndex = position;
                    }
                });

                if (scrollToEnd) {
                    // getCount includes the footer view, so this selects the spacer after the last
                    // date.
                    lv.setSelection(lv.getCount() - 1);
                }
            }
        }
    }


}
