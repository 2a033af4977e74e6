/*
 * Shows a 49-cell statistics grid and lets the user pick how many samples to count and which
 * ordering mode to request. Every control path builds the same request: TotoData.statUrl, then
 * TotoData.buildQueryString(), then the sample count as n and the mode as e, passed to
 * RequestTask(3). applyResult fills the grid cells and the shared TotoData grid arrays from a JSON
 * reply. The dialog callbacks reach this activity through TotoData.statActivity, which onCreate
 * sets, so onCreate must run before either dialog is used. The fields sampleCount, defaultCount
 * and mode carry the state shared between the buttons, the dialogs and the grid update.
 */
package live.livetoto;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatActivity extends Activity {
	/**
	 * Each click on a unit button repaints the backgrounds of all six of these views, so only the
	 * chosen one shows its pressed drawable.
	 */
	public TextView oneUnitButton, threeUnitButton, sixUnitButton, nineUnitButton, defaultUnitButton, periodButton;
	public ImageView expandIcon;
	public TextView modeLabel;
	public LinearLayout modeLayout;	
	/**
	 * Filled in onCreate from ids item00 to item49 and value00 to value49. The ids skip 09, so
	 * index 8 is item08 and index 9 is item10.
	 */
	public TextView itemLabels[] = new TextView[49];
	public TextView itemValues[] = new TextView[49];
	/**
	 * Sent as n in every request; it starts at 6, which matches the six-unit button that onCreate
	 * shows pressed.
	 */
	public int sampleCount = 6;
	/**
	 * The count that defaultUnitButton reapplies; it starts at 12 and setPeriod replaces it with
	 * the period picked in the dialog.
	 */
	public int defaultCount = 12;
	/**
	 * Sent as e; values 0, 1 and 2 match the positions in the mode dialog and the labels chosen in
	 * applyResult.
	 */
	public int mode = 1;
	
	/**
	 * Maps dialog position r to 12, 36, 60 or 120 samples and relabels the default button to
	 * match, marks that button pressed, then refetches; for example, r=2 sends n=60. Any other r
	 * keeps the current sampleCount but still copies it, repaints and refetches.
	 */
	public void setPeriod(int r) {
		// Muestras
		if (r == 0) {
			sampleCount = 12;
			defaultUnitButton.setText(getString(R.string.str_last12));
		}
		else if (r == 1) {
			sampleCount = 36;
			defaultUnitButton.setText(getString(R.string.str_last36));
		}
		else if (r == 2) {
			sampleCount = 60;
			defaultUnitButton.setText(getString(R.string.str_last60));
		}
		else if (r == 3) {
			sampleCount = 120;
			defaultUnitButton.setText(getString(R.string.str_last120));			
		}
		// Saving the count here lets a later tap on defaultUnitButton return to this period after
		// the user has tried 1, 3, 6 or 9.
		defaultCount = sampleCount;
		oneUnitButton.setBackgroundResource(R.drawable.button_normal);
		threeUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
		sixUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
		nineUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
		defaultUnitButton.setBackgroundResource(R.drawable.button_right_pressed);
		periodButton.setBackgroundResource(R.drawable.button_pressed_stat);

		String statData = "";
		// If statUrl already holds a query, the parameters are appended with "&", otherwise "?"
		// starts the query; with a base ending in "?x=1", the request ends in "?x=1&" plus the
		// built query, then "&n=60&e=1".
		if (TotoData.statUrl.contains("?"))
			statData = "&" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
		else statData = "?" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
		(new RequestTask(3)).execute(TotoData.statUrl + statData);
	}
	
	/**
	 * Stores the new mode and refetches with the current sampleCount. The buttons are left as they
	 * are, and the mode label changes only when applyResult handles the reply.
	 */
	public void setMode(int r) {
		mode = r;
		String statData = "";
		if (TotoData.statUrl.contains("?"))
			statData = "&" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
		else statData = "?" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
		(new RequestTask(3)).execute(TotoData.statUrl + statData);
	}
		
    /**
     * The four entries are in the same order setPeriod decodes, so the tapped position passes
     * straight through. The builder uses TotoData.mainActivity as its context, and any exception
     * while building or showing the dialog is printed and no dialog appears.
     */
    public void showPeriodDialog() {
    	try {
			final String[] items = {
					getString(R.string.str_last12), 
					getString(R.string.str_last36), 
					getString(R.string.str_last60),
					getString(R.string.str_last120)};

			AlertDialog.Builder builder = new AlertDialog.Builder(TotoData.mainActivity);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String selected = items[item];
			    	// The callback goes through TotoData.statActivity, the instance that onCreate
			    	// registered.
			    	TotoData.statActivity.setPeriod(item);
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Positions 0, 1 and 2 become the mode value handed to setMode; they match the labels that
     * applyResult writes for each mode.
     */
    public void showModeDialog() {
    	try {
			final String[] items = {
					getString(R.string.string_most_frequent), 
					getString(R.string.string_less_frequent), 
					getString(R.string.string_ordered)};

			AlertDialog.Builder builder = new AlertDialog.Builder(TotoData.mainActivity);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int item) {
			    	String selected = items[item];
			    	TotoData.statActivity.setMode(item);
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
    	}
    	catch (Exception e) {
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Fills the grid from a JSON response shaped like
	 * {"result":{"max","min","n":[{"i","c","p"}...]}}. Any exception ends the update and prints its
	 * trace, and cells already set keep their new text.
	 */
	public void applyResult(String response) {
    	try {
    		// New arrays on each call drop labels and values from earlier replies. gridCounts is
    		// not reallocated, so slots beyond the length of the new reply keep their older
    		// counts.
    		TotoData.gridLabels = new String[49];
    		TotoData.gridValues = new String[49];
    		JSONObject json = new JSONObject(response);
    		// Without a "result" object only the two cleared arrays change; the cells and the mode
    		// label stay as they were.
    		if (json.optJSONObject("result") != null) {
    			double max = 0;
    			// Both bounds default to 0 when the field comes back empty; a non-numeric string
    			// throws here, before any cell is touched.
    			String sMax = TotoData.getJsonString(json.getJSONObject("result"), "max");
    			if (sMax.length() > 0)
    				max = Double.parseDouble(sMax);
    			double min = 0;
    			String sMin = TotoData.getJsonString(json.getJSONObject("result"), "min");
    			if (sMin.length() > 0)
    				min = Double.parseDouble(sMin);
    			if (json.getJSONObject("result").optJSONArray("n") != null) {
    				JSONArray stats = json.getJSONObject("result").getJSONArray("n");
    				// Entry i fills cell i. A non-object entry is skipped and its cell keeps its
    				// previous text, and a 50th entry throws once the first 49 cells are set.
    				for (int i = 0; i < stats.length(); i++) {
    		    		if (stats.optJSONObject(i) != null) {
    		        		JSONObject stat = stats.getJSONObject(i);
    		        		TotoData.gridLabels[i] = TotoData.getJsonString(stat, "i");
    		        		TotoData.gridValues[i] = TotoData.getJsonString(stat, "c");
    		        		// "p" must parse as an integer; a value of 1 selects the played
    		        		// background for the label cell below.
    		        		TotoData.gridCounts[i] = Integer.parseInt(TotoData.getJsonString(stat, "p"));
							itemLabels[i].setText(TotoData.gridLabels[i]);
							itemLabels[i].setTextColor(Color.parseColor("#FFFFFFFF"));
							itemValues[i].setText(TotoData.gridValues[i]);
							// The text is already set at this point, so a non-integer "c" leaves
							// the new text with its old colour and stops the loop.
							double value = Integer.parseInt(TotoData.gridValues[i]);
							// With max=10 and min=4, c=12 takes the first colour and c=3 the
							// second; c=4 and c=10 take the third, because both bounds fall in the
							// last branch.
							if (value > max)
								itemValues[i].setTextColor(Color.parseColor("#FFF00000"));
							else if (value < min)
								itemValues[i].setTextColor(Color.parseColor("#FF707070"));
							else itemValues[i].setTextColor(Color.parseColor("#FFD09000"));
							if (TotoData.gridCounts[i] == 1)
								itemLabels[i].setBackgroundResource(R.drawable.cell_layout_played);
							else itemLabels[i].setBackgroundResource(0);
    		    		}
    				}
    			}
    			// The label follows mode at the moment the reply is handled, which can differ from
    			// the mode sent if the user switched in between.
    			if (mode == 0)
    				modeLabel.setText(getString(R.string.string_most_frequent));
    			else if (mode == 1)
    				modeLabel.setText(getString(R.string.string_less_frequent));
    			else if (mode == 2)
    				modeLabel.setText(getString(R.string.string_ordered));
    		}
    	}
    	catch (Exception ex) {
    		ex.printStackTrace();
    	}
	}
	
	@Override
	public void onBackPressed() {
		// When the main activity has its results tab selected, this activity closes; otherwise
		// back clicks the results tab button and this activity stays open.
		if (TotoData.mainActivity.resultsSelected)
			finish();
		else TotoData.mainActivity.resultsTabButton.performClick();
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before inflation so the inflated views pick it up.
        setTheme(R.style.Theme_Comp_Holo);
        ViewGroup contentView = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_std_stat, null);
        setContentView(contentView);
		// Turns off the contrast scrim that the system may draw behind the navigation bar.
		getWindow().setNavigationBarContrastEnforced(false);
        // Registered before any listener exists, because both dialog callbacks call back through
        // this reference.
        TotoData.statActivity = this;
        oneUnitButton = (TextView)findViewById(R.id.oneUnitButton);
        threeUnitButton = (TextView)findViewById(R.id.threeUnitButton);
        sixUnitButton = (TextView)findViewById(R.id.sixUnitButton);
        nineUnitButton = (TextView)findViewById(R.id.nineUnitButton);
        defaultUnitButton = (TextView)findViewById(R.id.defaultUnitButton);
        periodButton = (TextView)findViewById(R.id.periodButton);
        expandIcon = (ImageView)findViewById(R.id.expandIcon);
        modeLabel = (TextView)findViewById(R.id.modeLabel);
        modeLayout = (LinearLayout)findViewById(R.id.modeLayout);
        modeLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	showModeDialog();
            }
		});
        // The icon forwards its tap to modeLayout, so both open the mode dialog.
        expandIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
            	modeLayout.performClick();
            }
		});        
        // Each unit button marks itself pressed and the others normal, sets sampleCount to its own
        // count and refetches with the current mode; defaultCount is left alone.
        oneUnitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				oneUnitButton.setBackgroundResource(R.drawable.button_pressed);
				threeUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				sixUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				nineUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				defaultUnitButton.setBackgroundResource(R.drawable.button_right_normal);
				periodButton.setBackgroundResource(R.drawable.button_pressed_stat);
				sampleCount = 1;
				String statData = "";
				if (TotoData.statUrl.contains("?"))
					statData = "&" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				else statData = "?" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				(new RequestTask(3)).execute(TotoData.statUrl + statData);
            }
		});
        threeUnitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				oneUnitButton.setBackgroundResource(R.drawable.button_normal);
				threeUnitButton.setBackgroundResource(R.drawable.button_thin_pressed);
				sixUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				nineUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				defaultUnitButton.setBackgroundResource(R.drawable.button_right_normal);
				periodButton.setBackgroundResource(R.drawable.button_pressed_stat);
				sampleCount = 3;
				String statData = "";
				if (TotoData.statUrl.contains("?"))
					statData = "&" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				else statData = "?" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				(new RequestTask(3)).execute(TotoData.statUrl + statData);
            }
		});
        sixUnitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				oneUnitButton.setBackgroundResource(R.drawable.button_normal);
				threeUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				sixUnitButton.setBackgroundResource(R.drawable.button_thin_pressed);
				nineUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				defaultUnitButton.setBackgroundResource(R.drawable.button_right_normal);
				periodButton.setBackgroundResource(R.drawable.button_pressed_stat);
				sampleCount = 6;
				String statData = "";
				if (TotoData.statUrl.contains("?"))
					statData = "&" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				else statData = "?" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				(new RequestTask(3)).execute(TotoData.statUrl + statData);
            }
		});
        nineUnitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				oneUnitButton.setBackgroundResource(R.drawable.button_normal);
				threeUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				sixUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				nineUnitButton.setBackgroundResource(R.drawable.button_thin_pressed);
				defaultUnitButton.setBackgroundResource(R.drawable.button_right_normal);
				periodButton.setBackgroundResource(R.drawable.button_pressed_stat);
				sampleCount = 9;
				String statData = "";
				if (TotoData.statUrl.contains("?"))
					statData = "&" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				else statData = "?" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				(new RequestTask(3)).execute(TotoData.statUrl + statData);
            }
		});
        // Restores defaultCount, which is 12 until the period dialog picks another value.
        defaultUnitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				oneUnitButton.setBackgroundResource(R.drawable.button_normal);
				threeUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				sixUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				nineUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
				defaultUnitButton.setBackgroundResource(R.drawable.button_right_pressed);
				periodButton.setBackgroundResource(R.drawable.button_pressed_stat);
				sampleCount = defaultCount;
				String statData = "";
				if (TotoData.statUrl.contains("?"))
					statData = "&" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				else statData = "?" + TotoData.buildQueryString() + "&n=" + sampleCount + "&e=" + mode;
				(new RequestTask(3)).execute(TotoData.statUrl + statData);
            }
		});
        periodButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
				showPeriodDialog();
            }
		});
		itemLabels[0] = (TextView)findViewById(R.id.item00);
		itemLabels[1] = (TextView)findViewById(R.id.item01);
		itemLabels[2] = (TextView)findViewById(R.id.item02);
		itemLabels[3] = (TextView)findViewById(R.id.item03);
		itemLabels[4] = (TextView)findViewById(R.id.item04);
		itemLabels[5] = (TextView)findViewById(R.id.item05);
		itemLabels[6] = (TextView)findViewById(R.id.item06);
		itemLabels[7] = (TextView)findViewById(R.id.item07);
		itemLabels[8] = (TextView)findViewById(R.id.item08);
		itemLabels[9] = (TextView)findViewById(R.id.item10);
		itemLabels[10] = (TextView)findViewById(R.id.item11);
		itemLabels[11] = (TextView)findViewById(R.id.item12);
		itemLabels[12] = (TextView)findViewById(R.id.item13);
		itemLabels[13] = (TextView)findViewById(R.id.item14);
		itemLabels[14] = (TextView)findViewById(R.id.item15);
		itemLabels[15] = (TextView)findViewById(R.id.item16);
		itemLabels[16] = (TextView)findViewById(R.id.item17);
		itemLabels[17] = (TextView)findViewById(R.id.item18);
		itemLabels[18] = (TextView)findViewById(R.id.item19);
		itemLabels[19] = (TextView)findViewById(R.id.item20);
		itemLabels[20] = (TextView)findViewById(R.id.item21);
		itemLabels[21] = (TextView)findViewById(R.id.item22);
		itemLabels[22] = (TextView)findViewById(R.id.item23);
		itemLabels[23] = (TextView)findViewById(R.id.item24);
		itemLabels[24] = (TextView)findViewById(R.id.item25);
		itemLabels[25] = (TextView)findViewById(R.id.item26);
		itemLabels[26] = (TextView)findViewById(R.id.item27);
		itemLabels[27] = (TextView)findViewById(R.id.item28);
		itemLabels[28] = (TextView)findViewById(R.id.item29);
		itemLabels[29] = (TextView)findViewById(R.id.item30);
		itemLabels[30] = (TextView)findViewById(R.id.item31);
		itemLabels[31] = (TextView)findViewById(R.id.item32);
		itemLabels[32] = (TextView)findViewById(R.id.item33);
		itemLabels[33] = (TextView)findViewById(R.id.item34);
		itemLabels[34] = (TextView)findViewById(R.id.item35);
		itemLabels[35] = (TextView)findViewById(R.id.item36);
		itemLabels[36] = (TextView)findViewById(R.id.item37);
		itemLabels[37] = (TextView)findViewById(R.id.item38);
		itemLabels[38] = (TextView)findViewById(R.id.item39);
		itemLabels[39] = (TextView)findViewById(R.id.item40);
		itemLabels[40] = (TextView)findViewById(R.id.item41);
		itemLabels[41] = (TextView)findViewById(R.id.item42);
		itemLabels[42] = (TextView)findViewById(R.id.item43);
		itemLabels[43] = (TextView)findViewById(R.id.item44);
		itemLabels[44] = (TextView)findViewById(R.id.item45);
		itemLabels[45] = (TextView)findViewById(R.id.item46);
		itemLabels[46] = (TextView)findViewById(R.id.item47);
		itemLabels[47] = (TextView)findViewById(R.id.item48);
		itemLabels[48] = (TextView)findViewById(R.id.item49);
		itemValues[0] = (TextView)findViewById(R.id.value00);
		itemValues[1] = (TextView)findViewById(R.id.value01);
		itemValues[2] = (TextView)findViewById(R.id.value02);
		itemValues[3] = (TextView)findViewById(R.id.value03);
		itemValues[4] = (TextView)findViewById(R.id.value04);
		itemValues[5] = (TextView)findViewById(R.id.value05);
		itemValues[6] = (TextView)findViewById(R.id.value06);
		itemValues[7] = (TextView)findViewById(R.id.value07);
		itemValues[8] = (TextView)findViewById(R.id.value08);
		itemValues[9] = (TextView)findViewById(R.id.value10);
		itemValues[10] = (TextView)findViewById(R.id.value11);
		itemValues[11] = (TextView)findViewById(R.id.value12);
		itemValues[12] = (TextView)findViewById(R.id.value13);
		itemValues[13] = (TextView)findViewById(R.id.value14);
		itemValues[14] = (TextView)findViewById(R.id.value15);
		itemValues[15] = (TextView)findViewById(R.id.value16);
		itemValues[16] = (TextView)findViewById(R.id.value17);
		itemValues[17] = (TextView)findViewById(R.id.value18);
		itemValues[18] = (TextView)findViewById(R.id.value19);
		itemValues[19] = (TextView)findViewById(R.id.value20);
		itemValues[20] = (TextView)findViewById(R.id.value21);
		itemValues[21] = (TextView)findViewById(R.id.value22);
		itemValues[22] = (TextView)findViewById(R.id.value23);
		itemValues[23] = (TextView)findViewById(R.id.value24);
		itemValues[24] = (TextView)findViewById(R.id.value25);
		itemValues[25] = (TextView)findViewById(R.id.value26);
		itemValues[26] = (TextView)findViewById(R.id.value27);
		itemValues[27] = (TextView)findViewById(R.id.value28);
		itemValues[28] = (TextView)findViewById(R.id.value29);
		itemValues[29] = (TextView)findViewById(R.id.value30);
		itemValues[30] = (TextView)findViewById(R.id.value31);
		itemValues[31] = (TextView)findViewById(R.id.value32);
		itemValues[32] = (TextView)findViewById(R.id.value33);
		itemValues[33] = (TextView)findViewById(R.id.value34);
		itemValues[34] = (TextView)findViewById(R.id.value35);
		itemValues[35] = (TextView)findViewById(R.id.value36);
		itemValues[36] = (TextView)findViewById(R.id.value37);
		itemValues[37] = (TextView)findViewById(R.id.value38);
		itemValues[38] = (TextView)findViewById(R.id.value39);
		itemValues[39] = (TextView)findViewById(R.id.value40);
		itemValues[40] = (TextView)findViewById(R.id.value41);
		itemValues[41] = (TextView)findViewById(R.id.value42);
		itemValues[42] = (TextView)findViewById(R.id.value43);
		itemValues[43] = (TextView)findViewById(R.id.value44);
		itemValues[44] = (TextView)findViewById(R.id.value45);
		itemValues[45] = (TextView)findViewById(R.id.value46);
		itemValues[46] = (TextView)findViewById(R.id.value47);
		itemValues[47] = (TextView)findViewById(R.id.value48);
		itemValues[48] = (TextView)findViewById(R.id.value49);
		// Only the value cells get the base cell background here; applyResult sets the label cell
		// backgrounds on each reply.
		for (int i = 0; i < 49; i++) {
			itemValues[i].setBackgroundResource(R.drawable.cell_layout);
		}
		oneUnitButton.setTextColor(Color.parseColor("#FFFFFF"));
		threeUnitButton.setTextColor(Color.parseColor("#FFFFFF"));
		sixUnitButton.setTextColor(Color.parseColor("#FFFFFF"));
		nineUnitButton.setTextColor(Color.parseColor("#FFFFFF"));
		defaultUnitButton.setTextColor(Color.parseColor("#FFFFFF"));
		periodButton.setTextColor(Color.parseColor("#FFFFFF"));
		// Initial state: the six-unit button is shown pressed, matching sampleCount=6.
		oneUnitButton.setBackgroundResource(R.drawable.button_normal);
		threeUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
		sixUnitButton.setBackgroundResource(R.drawable.button_thin_pressed);
		nineUnitButton.setBackgroundResource(R.drawable.button_thin_normal);
		defaultUnitButton.setBackgroundResource(R.drawable.button_right_normal);
		periodButton.setBackgroundResource(R.drawable.button_pressed_stat);
		// The first request writes n=6 as a literal rather than reading sampleCount, so changing
		// the starting sampleCount also needs this value changed.
		String statData = "";
		if (TotoData.statUrl.contains("?"))
			statData = "&" + TotoData.buildQueryString() + "&n=6&e=" + mode;
		else statData = "?" + TotoData.buildQueryString() + "&n=6&e=" + mode;
		(new RequestTask(3)).execute(TotoData.statUrl + statData);
    }

}
