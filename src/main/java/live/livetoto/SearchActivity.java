/*
 * Runs the number search screen: the user enters numbers and picks one of eleven search options,
 * and requestSearch turns both into query parameters on TotoData.analyzeUrl and starts
 * RequestTask(4). parseResponse turns the returned JSON into a flat list of AnalysisRow objects,
 * where header rows mark each drop in hit count, and RowAdapter draws header and draw rows
 * differently. selectedIndex is shared state: it picks both the option code sent to the server and
 * the header labels used when parsing. onCreate must run first because it sets the views, the
 * options and TotoData.searchActivity, which every other path relies on.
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
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends ListActivity {
	/**
	 * Assigned in onCreate; every other method reads these views without a null check.
	 */
	public TextView queryField, optionView, searchButton;
	
	/**
	 * Ranges over 0..10 to match the options array; onCreate sets it to 6.
	 */
	public int selectedIndex;					// index of search option
	/**
	 * Set by the search button when no option is shown yet, and consumed once by selectOption.
	 */
	public boolean awaitingOption = false;		// search as soon as an option is selected
	/**
	 * Filled in onCreate; the position of each entry is the value stored in selectedIndex when it
	 * is picked.
	 */
	public String[] options = new String[11];	// search option descriptions
	
	/**
	 * Raw list of AnalysisRow objects with header rows and draw rows interleaved; parseResponse
	 * replaces it on every call.
	 */
	ArrayList results = new ArrayList();		// search results
		
	// send request to search API
	public void requestSearch(){
		String queryText = "";
		String numberParam = "";
		
		// get the number query and convert to API format
		queryText = queryField.getText().toString().replace(" ","");

		// Spaces were stripped just above, so "3, 15,22" becomes "3,15,22" and then "3.15.22" as
		// the n parameter.
		numberParam = queryText.replace(",",".");
		
		// get the search option
		int queryOption = selectedIndex;
		String optionParam;
		// Indexes 4..10 map to "1".."7" (index minus 3), and indexes 0..3 map to "11".."14" (index
		// plus 11); any other value sends "0". The default index 6 sends "3".
		if (queryOption == 4) optionParam = "1";
		else if (queryOption == 5) optionParam = "2";
		else if (queryOption == 6) optionParam = "3";
		else if (queryOption == 7) optionParam = "4";
		else if (queryOption == 8) optionParam = "5";
		else if (queryOption == 9) optionParam = "6";
		else if (queryOption == 10) optionParam = "7";		
		else if (queryOption == 0) optionParam = "11";
		else if (queryOption == 1) optionParam = "12";
		else if (queryOption == 2) optionParam = "13";
		else if (queryOption == 3) optionParam = "14";
		else optionParam = "0";
		
		// add resulting param string to analyze URL
		String queryParams = "";
		// The parameters are joined with "&" if analyzeUrl already has a query string, otherwise
		// with "?"; both branches append the same parameters.
		if (TotoData.analyzeUrl.contains("?")) queryParams = "&" + TotoData.buildQueryString() + "&n=" + numberParam + "&b=" + optionParam;
		else queryParams = "?" + TotoData.buildQueryString() + "&n=" + numberParam + "&b=" + optionParam;

		// send query to server		
		new RequestTask(4).execute(TotoData.analyzeUrl + queryParams);		
	}
	
	/**
	 * Records the chosen option, then searches at once if the search button was waiting for an
	 * option or if numbers are already entered; otherwise it only updates the label.
	 */
	public void selectOption(int index){
		// caller upon selecting an option
		optionView.setText(options[index]);
		selectedIndex = index;
		
		if (awaitingOption){
			// The flag is cleared before the request so that later picks fall through to the
			// non-empty-query check.
			awaitingOption = false;
			requestSearch();
		}
		else if (! queryField.getText().toString().isEmpty()){
			requestSearch();
		}
	}
	
	public void showOptionDialog(){
		// pop up search option dialog box
		try {
			String[] numberArray = queryField.getText().toString().split(",");
			int numberCount = numberArray.length;
		    AlertDialog.Builder builder = new AlertDialog.Builder(TotoData.mainActivity);
		    
			builder.setItems(options, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	String selectedOption = options[which];
			    	// The click goes through TotoData.searchActivity, which onCreate sets to this
			    	// activity.
			    	TotoData.searchActivity.selectOption(which);
			    }
			});			

			// Any exception while building the dialog is printed, and no dialog appears.
			builder.create().show();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Expects {"result":{"analyze":[{"d":..,"i":..,"c":..},..]}}. A header row is inserted
	 * whenever a row's c is lower than every c seen before. For c values 3,3,2 the list becomes
	 * header(3), row, row, header(2), row; if c rises again, no header is added.
	 */
	public void parseResponse(String jsonString){
		// parse resulting JSON and display results
		
		String drawDate = "";
		String numbers = "";
		int htCount = 0;
		
		// The list is replaced before parsing, so a failure partway leaves only the rows built
		// before the exception.
		results = new ArrayList();
		// Starts above any expected count so that the first row always gets a header.
		int maxCount = 99;
		
		try {
			// reset grid data arrays
			TotoData.gridLabels = new String[49];
			// Both shared grid arrays restart as 49 null entries on every parse.
			TotoData.gridValues = new String[49];
			
			// get query numbers
			String[] queryNumbers = queryField.getText().toString().split(",");

			// get response object
			JSONObject responseObject = new JSONObject(jsonString);
			// If "result" or "analyze" is missing, nothing is added and the adapter still shows an
			// empty list.
			if (responseObject.optJSONObject("result") != null){
				if (responseObject.getJSONObject("result").optJSONArray("analyze") != null)
				{
					JSONArray responseArray = responseObject.getJSONObject("result").getJSONArray("analyze");

					// process each result row
					for (int i=0; i<responseArray.length(); i++){
						// Entries that are not JSON objects are skipped.
						if (responseArray.optJSONObject(i) != null){
							JSONObject resultObject = responseArray.getJSONObject(i);
						
							// get values
							drawDate = TotoData.getJsonString(resultObject, "d");
							numbers = TotoData.getJsonString(resultObject, "i");
							// A non-numeric c throws NumberFormatException, which is caught below
							// and ends the parse.
							htCount = Integer.parseInt(TotoData.getJsonString(resultObject, "c"));
														
							if (maxCount > htCount){
								// insert header row
								AnalysisRow newRow = new AnalysisRow();
								
								// Options 4 and up label counts 1..7 with the at-least strings.
								// Option 0 labels only count 1. Options 1..3 label counts 2..4.
								// Any other count keeps the empty label, which gives a header with
								// blank text.
								if (selectedIndex >= 4) {
									if (htCount == 1) newRow.label = getString(R.string.query_atleast1ht);
									else if (htCount == 2) newRow.label = getString(R.string.query_atleast2ht);
									else if (htCount == 3) newRow.label = getString(R.string.query_atleast3ht);
									else if (htCount == 4) newRow.label = getString(R.string.query_atleast4ht);
									else if (htCount == 5) newRow.label = getString(R.string.query_atleast5ht);
									else if (htCount == 6) newRow.label = getString(R.string.query_atleast6ht);
									else if (htCount == 7) newRow.label = getString(R.string.query_atleast7ht);
								}
								else if (selectedIndex == 0) {
									if (htCount == 1) newRow.label = getString(R.string.with_no_draw);
								}
								else {
									if (htCount == 2) newRow.label = getString(R.string.with_1ht);
									else if (htCount == 3) newRow.label = getString(R.string.with_2ht);
									else if (htCount == 4) newRow.label = getString(R.string.with_3ht);
								}
								
								// mark as header row
								newRow.drawNumbers[0] = "99";
								
								// The "99" in drawNumbers[0] is the marker getView checks to draw
								// this row as a header.
								results.add(newRow);
								// Lowering maxCount stops further rows with the same count from
								// adding another header.
								maxCount = htCount;
							}
							
							// get array of numbers
							String[] numberList = numbers.split(",");
																					
							// create new row class
							AnalysisRow newRow = new AnalysisRow();
							
							// populate class
							newRow.label = TotoData.formatDate(drawDate,1);
							
							// Assumes at least seven numbers in "i"; fewer throws
							// ArrayIndexOutOfBoundsException, which is caught and stops the parse.
							// Each number is checked against every query number.
							for (int j=0; j<7; j++){
								// determine if the current number is part of the query
								for (int k=0; k<queryNumbers.length; k++){
									String tempNumber = queryNumbers[k].replace(" ","");
									// Query numbers are padded to two digits so that "7" matches a
									// draw value of "07".
									if (tempNumber.length() == 1) tempNumber = "0" + tempNumber;
									
									if (tempNumber.equals(numberList[j])) {
										newRow.matched[j] = true;
										break;
									}
								}
								// Stored whether or not it matched; matched[6] flags the seventh
								// number, which getView colors apart from the first six.
								newRow.drawNumbers[j] = numberList[j];
							}
							
							// add row to array of rows
							results.add(newRow);
						};
					}
				}
			}
		}
		catch (Exception e){ e.printStackTrace(); }
		
		// assign to list adapter class
		setListAdapter(new RowAdapter(this, R.layout.list_row, results));
		
		// enable filtering of list items
		getListView().setTextFilterEnabled(true);
	}
	
	/**
	 * Back closes the screen only while the results tab is selected; otherwise it returns to the
	 * results tab.
	 */
	@Override
	public void onBackPressed() {
		// Back button pressed
		if (TotoData.mainActivity.resultsSelected) {
			this.finish();
		}
		else {
			// switch back to the results tab
			TotoData.mainActivity.resultsTabButton.performClick();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme);
		
		LayoutInflater inflater = this.getLayoutInflater();
		View rootView = inflater.inflate(R.layout.search_tab, null);
		
		setContentView(rootView);
		
		getWindow().setNavigationBarContrastEnforced(false);
		
		// Must be set before any dialog opens, because the option dialog's listener reaches this
		// instance through it.
		TotoData.searchActivity = this;
		
		// prepare search options
		options[0] = getString(R.string.with_no_draw);
		options[1] = getString(R.string.with_1ht);
	    options[2] = getString(R.string.with_2ht);
		options[3] = getString(R.string.with_3ht);
		options[4] = getString(R.string.with_atleast1);
		options[5] = getString(R.string.with_atleast2);
		options[6] = getString(R.string.with_atleast3);
		options[7] = getString(R.string.with_atleast4);
		options[8] = getString(R.string.with_atleast5);
		options[9] = getString(R.string.with_atleast6);
		options[10] = getString(R.string.with_atleast7);
			
		queryField = (TextView) this.findViewById(R.id.queryField);
		optionView = (TextView) this.findViewById(R.id.optionView);
		searchButton = (TextView) this.findViewById(R.id.searchButton);

		queryField.setText("");
		// The label and index start in step: options[6] is with_atleast3, and index 6 sends option
		// code "3".
		optionView.setText(getString(R.string.with_atleast3));

		selectedIndex = 6;
		
		queryField.setOnClickListener (new View.OnClickListener(){
	 		public void onClick(View v) {
	 			TotoData.mainActivity.showNumberSelector();
	 		}
		});
	
		optionView.setOnClickListener (new View.OnClickListener(){
	 		public void onClick(View v) {
	 			showOptionDialog();
	 		}
		});
		
		searchButton.setOnClickListener (new View.OnClickListener(){
	 		public void onClick(View v) {
	 			// An empty query opens the number selector. Option text of one character or less
	 			// opens the dialog and sets the flag to search once an option is picked. Otherwise
	 			// it searches directly.
	 			if (queryField.getText().toString().length() > 0){
	 				if (optionView.getText().toString().length() > 1){
	 					requestSearch();
	 				}
	 				else {
	 					awaitingOption = true;
	 					showOptionDialog();
	 				}
	 			}
	 			else TotoData.mainActivity.showNumberSelector();
	 		}
		});
		
		// Density converts dp to pixels: at 2.0 the divider is 10 px and the footer 200 px.
		final float scale = TotoData.context.getResources().getDisplayMetrics().density;

		// style result list	
		getListView().setDivider(getResources().getDrawable(R.drawable.disc_whitefade));
		getListView().setDividerHeight((int) (5 * scale));
		
		// add extra empty row at the end of the list
		TextView extraRow = new TextView(this);
		// An empty footer 100 dp tall follows the last result row.
		extraRow.setHeight((int) (100*scale));
		extraRow.setOnClickListener(null);
		getListView().addFooterView(extraRow);
	}	
	
	// private classes
	private class RowAdapter extends ArrayAdapter {
		/**
		 * Holds the same list passed to super, so positions match the adapter's count.
		 */
		private ArrayList rows;

		public RowAdapter(Context context, int textViewResourceId, ArrayList array) {
			super(context, textViewResourceId, array);
			this.rows = array;
		}
		
		/**
		 * Reuses convertView when it is given. Because a recycled view may last have shown the
		 * other kind of row, both branches set background, visibility and colors explicitly.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.list_row, null);
			}

			// display a list row
			AnalysisRow rowData = (AnalysisRow) rows.get(position);
			if (rowData != null) {
				TextView dateView = (TextView) view.findViewById(R.id.dateField);
				TextView draw1View = (TextView) view.findViewById(R.id.draw1Field);
				TextView draw2View = (TextView) view.findViewById(R.id.draw2Field);
				TextView draw3View = (TextView) view.findViewById(R.id.draw3Field);
				TextView draw4View = (TextView) view.findViewById(R.id.draw4Field);
				TextView draw5View = (TextView) view.findViewById(R.id.draw5Field);
				TextView draw6View = (TextView) view.findViewById(R.id.draw6Field);
				TextView draw7View = (TextView) view.findViewById(R.id.draw7Field);
				
				// set row font to bold always
				dateView.setTypeface(dateView.getTypeface(), Typeface.BOLD);
				draw1View.setTypeface(draw1View.getTypeface(), Typeface.BOLD);
				draw2View.setTypeface(draw2View.getTypeface(), Typeface.BOLD);
				draw3View.setTypeface(draw3View.getTypeface(), Typeface.BOLD);
				draw4View.setTypeface(draw4View.getTypeface(), Typeface.BOLD);
				draw5View.setTypeface(draw5View.getTypeface(), Typeface.BOLD);
				draw6View.setTypeface(draw6View.getTypeface(), Typeface.BOLD);
				draw7View.setTypeface(draw7View.getTypeface(), Typeface.BOLD);
				
				LinearLayout bgArea = (LinearLayout) view.findViewById(R.id.backgroundArea);
				// Header rows are recognised only by the "99" marker set in parseResponse.
				if (rowData.drawNumbers[0].equals("99")){
					// header row
					bgArea.setBackgroundResource(0);
					
					dateView.setText(rowData.label);
					
					dateView.setTextColor(Color.parseColor("#FFFFFFFF"));
					
					draw1View.setVisibility(View.GONE);
					draw2View.setVisibility(View.GONE);
					draw3View.setVisibility(View.GONE);
					draw4View.setVisibility(View.GONE);
					draw5View.setVisibility(View.GONE);
					draw6View.setVisibility(View.GONE);
					draw7View.setVisibility(View.GONE);
				}
				else {
					// Restores the background that the header branch cleared with resource 0.
					bgArea.setBackgroundResource(R.drawable.ingame_button_bg);
						
					dateView.setText(rowData.label);
					
					dateView.setTextColor(Color.parseColor("#FF2020C0"));
					dateView.setTypeface(dateView.getTypeface(), Typeface.BOLD);
					
					draw1View.setVisibility(View.VISIBLE);
					draw2View.setVisibility(View.VISIBLE);
					draw3View.setVisibility(View.VISIBLE);
					draw4View.setVisibility(View.VISIBLE);
					draw5View.setVisibility(View.VISIBLE);
					draw6View.setVisibility(View.VISIBLE);
					draw7View.setVisibility(View.VISIBLE);
					
					draw1View.setText(rowData.drawNumbers[0]);
					draw2View.setText(rowData.drawNumbers[1]);
					draw3View.setText(rowData.drawNumbers[2]);
					draw4View.setText(rowData.drawNumbers[3]);
					draw5View.setText(rowData.drawNumbers[4]);
					draw6View.setText(rowData.drawNumbers[5]);
					draw7View.setText(rowData.drawNumbers[6]);
					
					// highlight query numbers in red
					if (rowData.matched[0]) draw1View.setTextColor(Color.parseColor("#FFE02020"));
					else draw1View.setTextColor(Color.parseColor("#FF808080"));
					if (rowData.matched[1]) draw2View.setTextColor(Color.parseColor("#FFE02020"));
					else draw2View.setTextColor(Color.parseColor("#FF808080"));
					if (rowData.matched[2]) draw3View.setTextColor(Color.parseColor("#FFE02020"));
					else draw3View.setTextColor(Color.parseColor("#FF808080"));
					if (rowData.matched[3]) draw4View.setTextColor(Color.parseColor("#FFE02020"));
					else draw4View.setTextColor(Color.parseColor("#FF808080"));
					if (rowData.matched[4]) draw5View.setTextColor(Color.parseColor("#FFE02020"));
					else draw5View.setTextColor(Color.parseColor("#FF808080"));
					if (rowData.matched[5]) draw6View.setTextColor(Color.parseColor("#FFE02020"));
					else draw6View.setTextColor(Color.parseColor("#FF808080"));
				
					// highlight additional number in blue
					if (rowData.matched[6]) draw7View.setTextColor(Color.parseColor("#FF2020E0"));
					else draw7View.setTextColor(Color.parseColor("#FF808080"));
				}
			};
			return view;
		}
	}
	
	/**
	 * A header row uses only label and the marker in drawNumbers[0]; a draw row holds the
	 * formatted date, seven number strings and seven match flags.
	 */
	private class AnalysisRow {
		String label;
		String[] drawNumbers;
		boolean[] matched;
		
		AnalysisRow(){
			label = "";
			drawNumbers = new String[7];
			matched = new boolean[7];
		}
	}	
}
