/*
 * Shows the user's saved number sets, grouped under date headers, and keeps shared TotoData lists
 * in step with them. fetchFavNums starts a RequestTask for the favourites URL. parseFavNums and
 * populateList each take the response text in the same '@@'-separated format. parseFavNums fills
 * TotoData.recentNumbers, searchResults and statItems as parallel lists, and populateList builds
 * FavNumEntry rows for FavNumEntryAdapter. Picking a row, or an item in the filter dialog, is
 * mapped to an index in those parallel lists, and that index is passed to
 * MainActivity.removeFavorite.
 */
package live.livetoto;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavNumActivity extends ListActivity {

    String query;
    /**
     * Rows currently shown. populateList replaces this list, and the click listener reads it by
     * position at click time.
     */
    ArrayList entries;
    public TextView filterView;

    /**
     * One list row, which takes one of two forms. A date header has cells[0] set to "99" and the
     * formatted date in title. A number row has up to 12 numbers in cells, a highlight flag at the
     * same index in highlighted, and the favId used to find the row in TotoData.searchResults.
     */
    private class FavNumEntry {
        String title;
        String favId;
        String[] cells;
        boolean[] highlighted;

        FavNumEntry() {
            title = "";
            favId = "";
            // Slots that are never assigned stay null; headers set only cells[0].
            cells = new String[12];
            highlighted = new boolean[12];
        }

    }

    /**
     * Renders both row kinds from one layout by switching which views are visible.
     */
    private class FavNumEntryAdapter extends ArrayAdapter<FavNumEntry> {

        /**
         * Holds the same list passed to super, so get(position) lines up with the adapter's
         * positions.
         */
        private ArrayList<FavNumEntry> entries;

        public FavNumEntryAdapter(Context context, int textViewResourceId, ArrayList<FavNumEntry> entries) {
            super(context, textViewResourceId, entries);
            this.entries = entries;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view may come from either row kind, so each branch below resets the
            // background and the visibility of every view it uses.
            View v = convertView;

            if (v == null) {
                // getSystemService here resolves to the enclosing activity's method.
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.fav_number_item, null);
            }

            FavNumEntry o = entries.get(position);
            if (o != null) {
                LinearLayout container = (LinearLayout) v.findViewById(R.id.container);
                TextView label = (TextView) v.findViewById(R.id.label);
                TextView textView0 = (TextView) v.findViewById(R.id.textView0);
                TextView textView1 = (TextView) v.findViewById(R.id.textView1);
                TextView textView2 = (TextView) v.findViewById(R.id.textView2);
                TextView textView3 = (TextView) v.findViewById(R.id.textView3);
                TextView textView4 = (TextView) v.findViewById(R.id.textView4);
                TextView textView5 = (TextView) v.findViewById(R.id.textView5);
                TextView textView6 = (TextView) v.findViewById(R.id.textView6);
                TextView textView7 = (TextView) v.findViewById(R.id.textView7);
                TextView textView8 = (TextView) v.findViewById(R.id.textView8);
                TextView textView9 = (TextView) v.findViewById(R.id.textView9);
                TextView textView10 = (TextView) v.findViewById(R.id.textView10);
                TextView textView11 = (TextView) v.findViewById(R.id.textView11);
                LinearLayout row = (LinearLayout) v.findViewById(R.id.row0);

                if (o.cells[0].equals("99")) {
                    //row color
                    row.setBackgroundResource(0);
                    //date row
                    label.setText(o.title);
                    label.setTextColor(Color.parseColor("#FFFFFFFF"));
                    label.setTypeface(null, Typeface.BOLD);
                    label.setVisibility(View.VISIBLE);
                    //hide number cells
                    textView0.setVisibility(View.GONE);
                    textView1.setVisibility(View.GONE);
                    textView2.setVisibility(View.GONE);
                    textView3.setVisibility(View.GONE);
                    textView4.setVisibility(View.GONE);
                    textView5.setVisibility(View.GONE);
                    textView6.setVisibility(View.GONE);
                    textView7.setVisibility(View.GONE);
                    textView8.setVisibility(View.GONE);
                    textView9.setVisibility(View.GONE);
                    textView10.setVisibility(View.GONE);
                    textView11.setVisibility(View.GONE);
                    container.setVisibility(View.GONE);

                    // Returns early, so a header's hidden cells keep whatever text and colour a
                    // recycled view had.
                    return v;
                }
                else {
                    //show number cells
                    row.setBackgroundResource(R.drawable.rowwhite);
                    label.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    textView0.setVisibility(View.VISIBLE);
                    textView1.setVisibility(View.VISIBLE);
                    textView2.setVisibility(View.VISIBLE);
                    textView3.setVisibility(View.VISIBLE);
                    textView4.setVisibility(View.VISIBLE);
                    textView5.setVisibility(View.VISIBLE);
                    textView6.setVisibility(View.VISIBLE);
                    textView7.setVisibility(View.VISIBLE);
                    textView8.setVisibility(View.VISIBLE);
                    textView9.setVisibility(View.VISIBLE);
                    textView10.setVisibility(View.VISIBLE);
                    textView11.setVisibility(View.VISIBLE);
                }

                // A row with fewer than 12 numbers passes null for the unfilled cells straight to
                // setText.
                textView0.setText(o.cells[0]);
                textView1.setText(o.cells[1]);
                textView2.setText(o.cells[2]);
                textView3.setText(o.cells[3]);
                textView4.setText(o.cells[4]);
                textView5.setText(o.cells[5]);
                textView6.setText(o.cells[6]);
                textView7.setText(o.cells[7]);
                textView8.setText(o.cells[8]);
                textView9.setText(o.cells[9]);
                textView10.setText(o.cells[10]);
                textView11.setText(o.cells[11]);


                // Cells flagged in populateList as matching a won number get the highlight colour.
                // Every other cell is set back to the normal colour, so a recycled view never
                // keeps a stale highlight.
                if (o.highlighted[0]) {
                    textView0.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView0.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[1]) {
                    textView1.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView1.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[2]) {
                    textView2.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView2.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[3]) {
                    textView3.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView3.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[4]) {
                    textView4.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView4.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[5]) {
                    textView5.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView5.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[6]) {
                    textView6.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView6.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[7]) {
                    textView7.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView7.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[8]) {
                    textView8.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView8.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[9]) {
                    textView9.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView9.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[10]) {
                    textView10.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView10.setTextColor(Color.parseColor("#FF202020"));
                }

                if (o.highlighted[11]) {
                    textView11.setTextColor(Color.parseColor("#FFE02020"));
                } else {
                    textView11.setTextColor(Color.parseColor("#FF202020"));
                }
            }
            return v;
        }
    }

    public FavNumActivity() {
        super();

        query = "";
        entries = new ArrayList();
    }

    @Override
    public void onBackPressed() {
        // Back closes this screen only when the results tab is already selected; otherwise it
        // switches to that tab and stays open.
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
        ViewGroup contentView = (ViewGroup) getLayoutInflater().inflate(R.layout.fav_number, null);
        setContentView(contentView);

        getWindow().setNavigationBarContrastEnforced(false);
        // Lets other code reach this instance through TotoData.
        TotoData.favNumActivity = this;

        filterView = (TextView) findViewById(R.id.filterView);
        filterView.setBackgroundResource(R.drawable.calendar);
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterDialog();
            }
        });

        // Converts the 3 dp divider height to pixels. A density of 2.0 gives 6 px, and 1.5 gives 4
        // px because the cast truncates 4.5.
        float density = TotoData.context.getResources().getDisplayMetrics().density;

        int dividerHeight = (int) (3 * density);

        getListView().setDivider(getResources().getDrawable(R.drawable.doted_line));
        getListView().setDividerHeight(dividerHeight);

        //get fav num
        fetchFavNums();
    }
    public void fetchFavNums(){
        String params = "";
        // Uses '&' when favUrl already carries a query string and '?' otherwise, so fac and lid
        // always follow buildQueryString's output.
        if (TotoData.favUrl.contains("?")) {
            params =  "&" + TotoData.buildQueryString()+ "&fac=&lid=1";
        } else {
            params =  "?" + TotoData.buildQueryString() + "&fac=&lid=1";
        }

        Context context = TotoData.context;
        // The request runs asynchronously, so this method returns at once and does not see the
        // result.
        new RequestTask(10).execute(TotoData.favUrl + params);
    }

    public void showFilterDialog(){

        try{
            // Nothing is shown when the list is null or empty.
            if (TotoData.recentNumbers != null && TotoData.recentNumbers.size() > 0) {

                final String[] items = new String[TotoData.recentNumbers.size()];

                for (int i = 0; i < TotoData.recentNumbers.size(); i++) {
                    items[i] = TotoData.recentNumbers.get(i);

                }

                // The dialog is built on mainActivity rather than on this activity.
                AlertDialog.Builder builder = new AlertDialog.Builder(TotoData.mainActivity);
                builder.setTitle(getString(R.string.filter_number));
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String numbers = items[which];

                        // The tapped index goes straight to removeFavorite. It lines up with
                        // searchResults and statItems because parseFavNums fills all three lists
                        // together, and the last index is the 'none' item it appends.
                        TotoData.mainActivity.removeFavorite(which);

                    }
                });
                AlertDialog alert = builder.create();

                alert.show();

            }
        }catch( Exception e ){
            e.printStackTrace();
        }

    }
    public void parseFavNums(String response){
        try {
            // Parsing happens before clearing, so a response that is not JSON leaves the three
            // lists untouched.
            JSONObject jObj = new JSONObject(response);

            TotoData.recentNumbers.clear();
            TotoData.searchResults.clear();
            TotoData.statItems.clear();

            if (jObj.has("result")) {
                JSONObject resultObj = jObj.getJSONObject("result");

                // If the response has no "result", favEntries is not reassigned, and the value it
                // already held is written to preferences below.
                TotoData.favEntries = TotoData.getJsonString(resultObj, "n");
                if (TotoData.favEntries.length() > 0) {
                    String[] favs = TotoData.favEntries.split("@@");
                    if (favs.length > 0) {
                        for (int i = 0; i < favs.length; i++) {
                            String element = favs[i];
                            // Everything from '%%' on is dropped here; only the part before it is
                            // split.
                            if (element.contains("%%")) {
                                int j = element.indexOf("%%");
                                element = element.substring(0, j);
                            }


                            // For example, 'D|7|1.2.3' gives items ['D','7','1.2.3'].
                            // recentNumbers then gets '1.2.3', searchResults gets '7' and
                            // statItems gets 'D'. An element with fewer than three fields throws,
                            // and the catch leaves the lists partly filled, without the 'none'
                            // item.
                            String[] items = element.split("\\|");
                            TotoData.recentNumbers.add(items[2]);
                            TotoData.searchResults.add(items[1]);
                            TotoData.statItems.add(items[0]);

                        }

                    }
                }
            }


            // Appending the 'none' label to all three lists keeps them the same length, and it
            // becomes the last choice in the filter dialog.
            TotoData.recentNumbers.add(getString(R.string.filter_number_none));
            TotoData.searchResults.add(getString(R.string.filter_number_none));
            TotoData.statItems.add(getString(R.string.filter_number_none));

            // Stores the raw favourites string; apply writes it asynchronously.
            TotoData.prefs.edit().putString("pref_i_favnum", TotoData.favEntries).apply();


            // Called only after the lists and the preference are updated.
            MainActivity.buildSplitNumbers();
        } catch( Exception e ){
            e.printStackTrace();
        }
    }
    public void populateList(String response)
    {
        // Each call starts a fresh list, which the new adapter and the click listener below both
        // use.
        entries = new ArrayList();

        try {
            JSONObject jObj = new JSONObject(response);

            if (jObj.has("result")) {
                JSONObject resultObj = jObj.getJSONObject("result");
                String favList = TotoData.getJsonString(resultObj, "n");
                if (favList.length() > 0) {
                    String[] favs = favList.split("@@");
                    if (favs.length > 0) {
                        String lastDate = "";
                        for (int i = 0; i < favs.length; i++) {
                            String rest = "";
                            String[] wonNumbers;
                            String element = favs[i];
                            if (element.contains("%%")) {
                                int j = element.indexOf("%%");
                                // Keeps the text after '%%' for the won-number check below.
                                rest = element.substring(j + 2);
                                element = element.substring(0, j);
                            }

                            // Example: 'D|7|1.2.3%%x|2.9' gives items ['D','7','1.2.3'] and rest
                            // 'x|2.9'. The rest is trimmed to '2.9', so wonNumbers is ['2','9'].
                            // The row's cells become 1, 2, 3, with only highlighted[1] set,
                            // because '2' matches.
                            String[] items = element.split("\\|");
                            // A header is inserted whenever the first field differs from the
                            // previous element's. Elements with the same date must therefore
                            // arrive next to each other to share one header.
                            if (!lastDate.equals(items[0])) {
                                lastDate = items[0];
                                FavNumEntry o = new FavNumEntry();
                                o.favId = "";
                                o.title = TotoData.formatDate(items[0], 1);
                                //sentinel value
                                o.cells[0] = "99";
                                entries.add(o);
                            }
                            // Reset for each element, so an element without '%%' highlights
                            // nothing.
                            wonNumbers = new String[0];
                            if (rest.length() > 0) {
                                // Skips the text up to the first '|' after '%%'. If there is no
                                // '|', indexOf gives -1 and substring(0) keeps the whole rest.
                                int j = rest.indexOf("|");
                                rest = rest.substring(j + 1);
                                wonNumbers = rest.split("\\.");
                            }

                            FavNumEntry fav =new FavNumEntry();
                            fav.favId = items[1];
                            // fav.cells has 12 slots. An element with more numbers throws here,
                            // and the catch ends parsing while keeping the rows already added.
                            String[] cells = items[2].split("\\.");
                            for (int j = 0; j < cells.length; j++) {
                                fav.cells[j] = cells[j];
                                for (int k = 0; k < wonNumbers.length; k++){
                                    // Compares plain strings, so '07' and '7' do not match.
                                    if(wonNumbers[k].equals(cells[j])){
                                        fav.highlighted[j]=true;
                                    }
                                }
                            }

                            entries.add(fav);
                        }
                    }
                }
            }
        } catch(Exception ex) {
            // Any parse failure is swallowed, and the list below is still built from the rows
            // added so far.
            String s = ex.toString();
            String msg = ex.getMessage();
        }

        setListAdapter(new FavNumEntryAdapter(this, R.layout.fav_number_item, entries));
        final ListView lv = getListView();
        lv.setTextFilterEnabled(true);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapter, View v, int position, long id) {
                // position also counts header rows; a header's favId is "", so it only matches a
                // searchResults value that is itself "".
                FavNumEntry o = (FavNumEntry) entries.get(position);
                String favId = o.favId;

                // Every index whose searchResults value equals this favId gets its own
                // removeFavorite call.
                for (int i = 0; i < TotoData.searchResults.size(); i++) {
                    if( TotoData.searchResults.get(i).equals(favId)){
                        TotoData.mainActivity.removeFavorite(i);
                    }
                }
            }
        });
    }
}
