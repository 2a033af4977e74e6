/*
 * Shows a draw's seven numbers, its prize breakdown and its winner lists, and refreshes them from
 * the network on a timer, revealing changed numbers one slot at a time. onCreate binds the views,
 * registers this instance in TotoData.resultActivity, and blanks the shared resultNumbers and
 * tempNumbers arrays and the ticker state. showResult and showWinners each take a JSON response
 * string and rebuild their panels from it. pollRunnable reposts itself every refreshIntervalMs,
 * but it sends no request until the disclaimer is accepted or while a detail panel is open.
 * showResult queues changed slot indexes in pendingUpdates, and tickRunnable plays each queued
 * slot through a 50-tick countdown before dropping it from the queue.
 */
package live.livetoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most fields are public because other screens, and the prize tab listener, reach them through
 * TotoData.resultActivity, which onCreate sets to this instance.
 */
public class ResultActivity  extends Activity {

    /**
     * All of these are bound in onCreate, and several field names differ from their layout ids:
     * checkBetButton is R.id.historyButton, winnersButton is R.id.statsButton, closeTimeText is
     * R.id.totalText and betNumbersText is R.id.refreshText.
     */
    public TextView subtitleText, betNumbersText, betTitleText, dateLabel, prizeTabButton, winnersButton, checkBetButton, disclaimerText, dateText, headerText, detailLink, infoText, closeTimeText, footerText, drawInfoText, tabTwoButton, tabThreeButton, tabOneButton, modeButtonA, modeButtonB, sourceText, detailBackButton;
    /**
     * shareButton starts hidden and showResult shows it only for a source it treats as official;
     * reload and clear stay visible.
     */
    ImageButton shareButton, reloadButton, clearButton;
    public TableRow tableRow;
    /**
     * A click on this box counts as acceptance whatever its checked state, then disables the box
     * so it cannot be clicked again.
     */
    public CheckBox disclaimerCheck;
    // true until the disclaimer has been accepted; polling is skipped meanwhile
    public boolean disclaimerPending=true, inDetailView=false;
    /**
     * The visibility of these panels, together with rootTable, sets which screen shows; every path
     * that opens a detail panel also sets inDetailView, and onBackPressed or the end of showResult
     * clears it.
     */
    public LinearLayout loadingPanel, resultPanel, numberPanel, historyPanel, winnersPanel, emptyPanel, prizeList, winnersList;
    /**
     * rootTable is the summary table; it stays GONE until showResult renders a response that has a
     * "result" object.
     */
    public TableLayout rootTable;

    /**
     * numberViews are the animated cells, indexed by slot 0 to 6; that same single digit is what
     * pendingUpdates stores for each queued slot.
     */
    public TextView[] numberViews = new TextView[7];
    /**
     * The prize tab listener makes all seven ball panels visible.
     */
    public LinearLayout[] ballPanels = new LinearLayout[7];

    /**
     * prizeAmounts and prizeShares are indexed by prize rank minus one; they keep the last
     * non-empty value per rank so that the prize tab click can write them back into the views.
     */
    public String[] prizeAmounts = new String[7];
    public String[] prizeShares = new String[7];
    public TextView[] prizeAmountViews = new TextView[7];
    public TextView[] prizeShareViews = new TextView[7];
    /**
     * These ball views take each number as soon as it is parsed, with no animation, unlike
     * numberViews.
     */
    public TextView[] resultNumberViews = new TextView[7];


    ViewGroup rootView;

    // pendingUpdates holds the slots still to animate, as "slot=" entries
    public String displayValue, currentValue, pendingUpdates, sourceName;
    /**
     * tickCountdown runs from 50 down to 1 for the slot in currentSlot; 0 or -1 means idle, which
     * resumeTicker reads as ready to take the next queued slot.
     */
    public int tickCountdown, currentSlot;
    /**
     * periodIndex is 1 or 2, set by the two mode buttons and sent as the "t" value by requestDraw.
     */
    public int periodIndex=1;
    /**
     * drawSelector is sent as the "d" value; period 1 tabs use 1, 3 and 5, and period 2 tabs use
     * 1, 5 and 10.
     */
    public int drawSelector=3;
    /**
     * hasEmptySlots is recomputed by showResult; it chooses between the live and the off refresh
     * interval and blocks padNumbers while any slot is blank.
     */
    public boolean hasEmptySlots=false, blinkPhase=false;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
     * the main thread, so tick callbacks touch views on the UI thread.
     */
    public Handler tickHandler = new Handler();
    /**
     * At 150 ms per tick, the 50-tick countdown for one slot takes 50 × 150 = 7500 ms, so three
     * queued slots take about 22.5 s to reveal.
     */
    public long tickIntervalMs = 150;

    /**
     * Each run advances the current slot's reveal by one tick: at 50 the cell clears, at 30 the
     * first character appears, at 15 the full value appears, and at 1 the slot leaves the queue
     * and gets its final colour.
     */
    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if (tickCountdown > 0) {
                if (tickCountdown == 50) {
                    currentValue = "";
                } else if (tickCountdown == 30) {
                    // Every slot value has at least two characters, either padded to two by
                    // showResult or blanked to two spaces, so substring(0, 1) and substring(1)
                    // cannot go out of range.
                    currentValue = TotoData.resultNumbers[currentSlot].substring(0, 1);

                    if (TotoData.soundsLoaded) {
                        String digitChar = TotoData.resultNumbers[currentSlot].substring(0, 1);
                        // Only a character found in digitMap reaches parseInt, so a blank slot's
                        // space plays no sound.
                        int digitIndex = TotoData.digitMap.indexOf(digitChar);

                        if (digitIndex > -1) {
                            TotoData.soundPlayer.playSound(Integer.parseInt(digitChar));
                        }
                    }
                } else if (tickCountdown == 15) {
                    currentValue = TotoData.resultNumbers[currentSlot];

                    if (TotoData.soundsLoaded) {
                        // The second sound uses everything after the first character; for "27" it
                        // plays 7 after the 2 played at tick 30.
                        String digitChar = TotoData.resultNumbers[currentSlot].substring(1);
                        int digitIndex = TotoData.digitMap.indexOf(digitChar);
                        if (digitIndex > -1) {
                            TotoData.soundPlayer.playSound(Integer.parseInt(digitChar));
                        }
                    }
                } else if (tickCountdown == 1) {
                    // Drops the head entry of the queue, which resumeTicker took as currentSlot;
                    // "2=5=" becomes "5=", so the next idle tick loads slot 5.
                    pendingUpdates = pendingUpdates.substring(pendingUpdates.indexOf("=") + 1);

                    // Colour rule shared with showResult and the clear button: black by default,
                    // red when the value equals any entry of TotoData.monthLabels.
                    if (TotoData.resultNumbers[currentSlot].length()>0 && !TotoData.resultNumbers[currentSlot].equals("  ")) {
                        // default black color
                        numberViews[currentSlot].setTextColor(Color.parseColor("#040001"));
                        for (int y = 0; y < TotoData.monthLabels.length; y++) {
                            if (TotoData.resultNumbers[currentSlot].equals(TotoData.monthLabels[y])) {
                                // red color
                                numberViews[currentSlot].setTextColor(Color.parseColor("#970909"));
                                break;
                            }
                        }
                    }
                    else {
                        numberViews[currentSlot].setTextColor(Color.parseColor("#040001"));
                    }
                }

                // cursor blink every other frame
                if (tickCountdown % 2 == 0) blinkPhase = !blinkPhase;
                // Above tick 15 an underscore cursor is added on alternate blink phases; the phase
                // flips on even ticks, so the cursor toggles every two ticks, or 300 ms.
                if (tickCountdown > 15) {
                    displayValue = blinkPhase ? currentValue + "_" : currentValue;
                }
                else {
                    displayValue = currentValue;
                }

                // pad single char
                if (displayValue.length() == 1) {
                    // A lone character is padded to two, so the cell shows "2 " rather than "2"
                    // between ticks 30 and 16.
                    displayValue += " ";
                }

                numberViews[currentSlot].setText(displayValue);
                tickCountdown--;

            }
            else {
                // With the countdown spent, resumeTicker loads the next queued slot at countdown
                // 50 if one exists, and stopTicker then cancels the post that call made.
                resumeTicker();
                stopTicker();
            }
            // This repost runs after every branch, so the ticker keeps running every 150 ms while
            // idle and re-checks the queue on each tick; only stopTicker, called from outside
            // run(), ends it.
            tickHandler.postDelayed(this, tickIntervalMs);
        }
    };

    /**
     * When idle, this takes the head entry of pendingUpdates as the next slot, so for "3=6=" it
     * sets currentSlot 3 and countdown 50. If a slot is still mid-countdown, it only reposts the
     * ticker, and the reveal continues where it stopped.
     */
    public void resumeTicker() {
        try {
            if (tickCountdown <= 0) {
                if (pendingUpdates.indexOf("=") > -1) {
                    // Only the first character of the head entry is parsed, which fits because
                    // slot indexes are 0 to 6.
                    currentSlot = Integer.parseInt(pendingUpdates.substring(0, pendingUpdates.indexOf("=") + 1).substring(0, 1));
                    tickCountdown = 50;
                    startTicker();
                }
            }
            else if (tickCountdown > 0) {
                startTicker();
            }
        }
        catch (Exception e) {
            // Any exception, such as a non-digit head entry, ends the call with the ticker state
            // unchanged.
            e.toString();
            e.getMessage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the screen is paused; the ticker is stopped separately in onStop.
        stopPolling();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes only while MainActivity's results tab is selected, and the first poll
        // comes a full refreshIntervalMs after resuming, not at once.
        if (TotoData.mainActivity.resultsSelected) {
            startPolling();
        }
    }

    public void startTicker() {
        // Removing first leaves at most one pending tick, so repeated calls do not speed the
        // animation up.
        tickHandler.removeCallbacks(tickRunnable);
        tickHandler.postDelayed(tickRunnable, tickIntervalMs);
    }

    public void stopTicker() {
        tickHandler.removeCallbacks(tickRunnable);
    }

    /**
     * Blanks every slot with two spaces, the value the rest of the class treats as empty. It also
     * blanks resultDate; showResult stores the new date right after calling this.
     */
    public void clearNumbers() {
        TotoData.resultDate="";
        for (int lnx = 0; lnx < 7; lnx++) {
            TotoData.resultNumbers[lnx] = "  ";
            numberViews[lnx].setText("  ");
            numberViews[lnx].setTextColor(Color.parseColor("#040001"));
        }
    }

    /**
     * Hides the table while a past draw loads; showResult shows it again.
     */
    public void showLoading() {
        rootTable.setVisibility(View.GONE);
        emptyPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Both branches close an open detail view the same way and return to the summary table. With
     * no detail view open, the results tab finishes the activity, while any other tab is sent back
     * to the history tab.
     */
    @Override
    public void onBackPressed()
    {
        if (TotoData.mainActivity.resultsSelected) {
            if (inDetailView) {
                rootTable.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
                resultPanel.setVisibility(View.GONE);
                historyPanel.setVisibility(View.GONE);
                numberPanel.setVisibility(View.GONE);
                winnersPanel.setVisibility(View.GONE);
                detailBackButton.setVisibility(View.GONE);
                inDetailView=false;
            }
            else {
                this.finish();
            }
        }
        else {
            if (inDetailView) {
                rootTable.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);
                resultPanel.setVisibility(View.GONE);
                historyPanel.setVisibility(View.GONE);
                numberPanel.setVisibility(View.GONE);
                winnersPanel.setVisibility(View.GONE);
                detailBackButton.setVisibility(View.GONE);
                inDetailView=false;
            }
            else {
                // performClick runs the history tab button's own listener, so switching tabs
                // follows the same path as a user tap.
                TotoData.mainActivity.historyTabButton.performClick();
            }
        }

    }

    /**
     * Appends the draw and period after the query string; drawID 3 with periodID 1 ends in
     * "&d=3&t=1". TotoData.storeUrl supplies the base address here.
     */
    public void requestDraw(int drawID, int periodID) {
        String dateKey = "&d="+drawID + "&t="+periodID;

        // The query string joins with "&" when storeUrl already has a "?", otherwise with "?", so
        // a base such as "x?a=1" gets "&" and then the built query.
        String queryArgs = TotoData.storeUrl.contains("?") ? "&" + TotoData.buildQueryString() : "?" + TotoData.buildQueryString();
        // The winners button and all six tab listeners reach the network through here, with
        // request code 12.
        new RequestTask(12).execute(TotoData.storeUrl + queryArgs + dateKey);
    }

    /**
     * This handler is bound to the main Looper explicitly, so poll runs and the RequestTask they
     * start begin on the UI thread.
     */
    public Handler pollHandler = new Handler(Looper.getMainLooper());

    Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {

            // Until the disclaimer is accepted no request is sent, but the repost below still
            // runs, so polling starts by itself as soon as disclaimerPending turns false.
            if (!disclaimerPending) {
                try {
                    // Polling is skipped while a detail view is open, because showResult hides
                    // every detail panel and resets inDetailView once it has rendered a response.
                    if (!inDetailView) {

                        String queryArgs = TotoData.liveUrl.contains("?") ? "&" + TotoData.buildQueryString() : "?" + TotoData.buildQueryString();

                        // When regDate is set, the poll uses cloudUrl with no query string;
                        // otherwise it uses liveUrl plus the built query.
                        if (TotoData.regDate != null && TotoData.regDate.length()>0) new RequestTask(1).execute(TotoData.cloudUrl);
                        else  new RequestTask(1).execute(TotoData.liveUrl + queryArgs);
                    }
                } catch (Exception exc) {
                    exc.printStackTrace();
                }
            }
            // The repost reads refreshIntervalMs on each run, so an interval changed by showResult
            // takes effect from the next cycle; an exception inside the request still reaches this
            // line.
            pollHandler.postDelayed(this, refreshIntervalMs);
        }
    };

    /**
     * This 30 s default is replaced by showResult on the results tab, which falls back to 30000
     * whenever the computed value is below 1000.
     */
    public long refreshIntervalMs = 30000;  // current Interval in milliseconds

    /**
     * The first poll runs only after one full interval, not immediately.
     */
    public void startPolling() {
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.postDelayed(pollRunnable, refreshIntervalMs);
    }

    public void stopPolling() {
        pollHandler.removeCallbacks(pollRunnable);
    }

    /**
     * Renders one response in order: date change and reset, source label, prize cards, numbers,
     * the update queue, cell text, the poll interval, button listeners, then the summary panel.
     * Any parse or view exception hides the table and the loading panel and leaves the other
     * panels as they were.
     */
    public void showResult(String result) {

        try {
            JSONObject root = new JSONObject(result);
            // The flag is reset on every response and set again further down only on the results
            // tab.
            hasEmptySlots=false;

            if (root.optJSONObject("result") != null) {
                // Prize cards are rebuilt from scratch on each response with a "result" object, so
                // each response must carry its own "inf" data for the cards to reappear.
                prizeList.removeAllViews();

                if (root.getJSONObject("result").has("date")) {
                    String currentDate = TotoData.getJsonString(root.getJSONObject("result"), "date");

                    // The compare ignores case; a response with the same date keeps the slots,
                    // tempNumbers and any queued animation.
                    if (!currentDate.equalsIgnoreCase(TotoData.resultDate)) {

                        // clearNumbers blanks resultDate, so the new date must be stored after this
                        // call.
                        clearNumbers();

                        // dateChanged makes the queue step copy the freshly parsed numbers into
                        // tempNumbers before comparing, so a new date's numbers appear at once
                        // instead of animating, unless replayDraw forces the replay.
                        TotoData.dateChanged=true;
                        TotoData.resultDate = currentDate;
                        dateText.setText(TotoData.formatDate(currentDate, 0));
                        dateLabel.setText(dateText.getText());
                        MainActivity.buildSplitNumbers();

                        if (TotoData.hideLiveUrls) TotoData.parseSetResult(result);
                    }
                }

                // officialSource decides whether the share button shows and whether the check-bet
                // button opens its panels.
                boolean officialSource = false;

                if (root.getJSONObject("result").has("source")) {
                    sourceName = TotoData.getJsonString(root.getJSONObject("result"), "source");

                    // Only these two source names count as official; with no "source" key at all,
                    // the label keeps its last text and officialSource stays false.
                    if ("SG Pool".equals(sourceName) || "DB".equals(sourceName)) {
                        sourceText.setText(getString(R.string.source_official));
                        shareButton.setVisibility(View.VISIBLE);
                        officialSource = true;
                    }
                    else {
                        sourceText.setText(getString(R.string.source_live));
                        shareButton.setVisibility(View.GONE);
                    }
                }

                JSONArray numberArray=null;
                JSONArray prizeArray=null;
                String number;
                boolean showPrize=false;

                // optJSONArray returns null for a missing key or a key that is not an array, so a
                // scalar "n" or "prize" is ignored rather than thrown on.
                if (root.getJSONObject("result").optJSONArray("n") != null) {
                    numberArray = root.getJSONObject("result").getJSONArray("n");
                }

                if (root.getJSONObject("result").optJSONArray("prize") != null) {
                    prizeArray = root.getJSONObject("result").getJSONArray("prize");
                    showPrize=true;
                }

                // Without an "n" array none of the numbers, prize cards or winners and prize tab
                // listeners are updated, and the previous listeners stay bound.
                if (numberArray != null) {

                    // For each index where "n" holds an object, the prize entry at that same index
                    // supplies rank "i", amount "amt", share "shr" and text "inf".
                    if (showPrize) {
                        // display the extended prize data here
                        for (int sx = 0; sx < numberArray.length(); sx++) {
                            if (numberArray.optJSONObject(sx) != null) {
                                JSONObject innerObject = prizeArray.getJSONObject(sx);

                                    // Rank "i" is 1-based, so rank 1 writes index 0; a missing or
                                    // non-numeric rank throws and ends the whole render in the
                                    // catch.
                                    int lnx = Integer.parseInt(TotoData.getJsonString(innerObject, "i"));

                                    String prizeAmt = TotoData.getJsonString(innerObject, "amt");
                                    String prizeNo = TotoData.getJsonString(innerObject, "shr");

                                    // Empty fields leave the previous value and text in place, so
                                    // a stale amount survives a response that omits it.
                                    if (prizeAmt.length() > 0) {
                                        prizeAmounts[lnx - 1] = prizeAmt;
                                        prizeAmountViews[lnx - 1].setText(prizeAmt);
                                    }

                                    if (prizeNo.length()>0) {
                                        prizeShares[lnx - 1] = prizeNo;
                                        prizeShareViews[lnx - 1].setText(prizeNo);
                                    }


                                    String information = TotoData.getJsonString(innerObject, "inf");
                                    // A card is added when there is text, or when the share is
                                    // "-", which shows "  N/A" instead.
                                    if (information.length() > 0 || prizeNo.equals("-")) {

                                        // The spacing is 10 dp turned into pixels, so a density of
                                        // 3 gives 30 px for margins and padding.
                                        int sideMarginPx = (int) (TotoData.context.getResources().getDisplayMetrics().density * 10);
                                        // The header has a top margin and the text a bottom margin,
                                        // so each pair sits flush, with space before the next pair.
                                        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        headerParams.setMargins(sideMarginPx, sideMarginPx, sideMarginPx, 0);
                                        LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        dataParams.setMargins(sideMarginPx, 0, sideMarginPx, sideMarginPx);
                                        String headerText = "";
                                        // Only ranks 1 to 6 get a title; rank 7 makes a card with
                                        // an empty header.
                                        if (lnx == 1) headerText = "  " + getString(R.string.general_1st_prize);
                                        if (lnx == 2) headerText = "  " + getString(R.string.general_2nd_prize);
                                        if (lnx == 3) headerText = "  " + getString(R.string.general_3rd_prize);
                                        if (lnx == 4) headerText = "  " + getString(R.string.general_4th_prize);
                                        if (lnx == 5) headerText = "  " + getString(R.string.general_5th_prize);
                                        if (lnx == 6) headerText = "  " + getString(R.string.general_6th_prize);

                                        if (prizeNo.equals("-")) information="  N/A";
                                        else information = information.replaceAll("<br>", "\n\n");
                                        information = information.replaceAll("\n\n$", "");

                                        TextView headerTextView = new TextView(ResultActivity.this);
                                        headerTextView.setText(headerText);
                                        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                        headerTextView.setPadding(sideMarginPx, sideMarginPx, sideMarginPx, sideMarginPx);
                                        headerTextView.setBackgroundResource(R.drawable.corner_gray);
                                        headerTextView.setTextColor(Color.parseColor("#FFFFFFFF"));

                                        TextView dataTextView = new TextView(ResultActivity.this);
                                        dataTextView.setText(information);
                                        dataTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                        dataTextView.setPadding(sideMarginPx, sideMarginPx, sideMarginPx, sideMarginPx);
                                        dataTextView.setBackgroundResource(R.color.card_background);
                                        dataTextView.setTextColor(Color.parseColor("#FF000000"));

                                        // The header must be added before its text, because their
                                        // margins only join up in that order.
                                        prizeList.addView(headerTextView, headerParams);
                                        prizeList.addView(dataTextView, dataParams);
                                    }
                            }
                        }
                    }

                    // In each "n" entry, "p" is the 1-based slot and "i" the value; entries with
                    // an empty "p" are skipped.
                    for (int sx = 0; sx < numberArray.length(); sx++) {
                        if (numberArray.optJSONObject(sx) != null) {
                            JSONObject innerObject = numberArray.getJSONObject(sx);

                            if (TotoData.getJsonString(innerObject, "p").length() > 0) {
                                int lnx = Integer.parseInt(TotoData.getJsonString(innerObject, "p"));
                                number = TotoData.getJsonString(innerObject, "i");

                                if (TotoData.hideLiveUrls) {
                                    if (innerObject.has("s")) number=TotoData.validateCheckNumber(number, TotoData.getJsonString(innerObject, "s"));
                                }

                                // Single-character values are zero-padded, so "7" becomes "07" and
                                // an empty value becomes "0".
                                if (number.length()<2) {
                                    number = "0" + number;
                                }

                                // The shared resultNumbers array is what the ticker and the queue
                                // step read, while the ball view below is updated right away.
                                TotoData.resultNumbers[lnx - 1] = number;
                                resultNumberViews[lnx - 1].setText(number);

                                // without a separate prize array, prize details come with each number outside the result tab
                                if (!showPrize && !TotoData.mainActivity.resultsSelected) {
                                    // Same card building as the prize-array branch, but taken from
                                    // the number entry's own "amt", "shr" and "inf" fields.
                                    String prizeAmt = TotoData.getJsonString(innerObject, "amt");
                                    String prizeNo = TotoData.getJsonString(innerObject, "shr");
                                    if (prizeAmt.length()>0) {
                                        prizeAmounts[lnx - 1] = prizeAmt;
                                        prizeAmountViews[lnx - 1].setText(prizeAmt);
                                    }
                                    if (prizeNo.length()>0) {
                                        prizeShares[lnx - 1] = prizeNo;
                                        prizeShareViews[lnx - 1].setText(prizeNo);
                                    }

                                    String information = TotoData.getJsonString(innerObject, "inf");

                                    if (information.length()>0 || prizeNo.equals("-")) {

                                        int sideMarginPx = (int) (TotoData.context.getResources().getDisplayMetrics().density * 10);
                                        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        headerParams.setMargins(sideMarginPx, sideMarginPx, sideMarginPx, 0);
                                        LinearLayout.LayoutParams dataParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        dataParams.setMargins(sideMarginPx, 0, sideMarginPx, sideMarginPx);

                                        String headerText = "";
                                        if (lnx == 1) headerText = "  " + getString(R.string.general_1st_prize);
                                        if (lnx == 2) headerText = "  " + getString(R.string.general_2nd_prize);
                                        if (lnx == 3) headerText = "  " + getString(R.string.general_3rd_prize);
                                        if (lnx == 4) headerText = "  " + getString(R.string.general_4th_prize);
                                        if (lnx == 5) headerText = "  " + getString(R.string.general_5th_prize);
                                        if (lnx == 6) headerText = "  " + getString(R.string.general_6th_prize);

                                        if (prizeNo.equals("-")) information = "  N/A";
                                        else information = information.replaceAll("<br>", "\n\n");
                                        information = information.replaceAll("\n\n$", "");

                                        TextView headerTextView = new TextView(ResultActivity.this);
                                        headerTextView.setText(headerText);
                                        headerTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                                        headerTextView.setPadding(sideMarginPx, sideMarginPx, sideMarginPx, sideMarginPx);
                                        headerTextView.setBackgroundResource(R.drawable.corner_gray);
                                        headerTextView.setTextColor(Color.parseColor("#FFFFFFFF"));

                                        TextView dataTextView = new TextView(ResultActivity.this);
                                        dataTextView.setText(information);
                                        dataTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                                        dataTextView.setPadding(sideMarginPx, sideMarginPx, sideMarginPx, sideMarginPx);
                                        dataTextView.setBackgroundResource(R.color.card_background);
                                        dataTextView.setTextColor(Color.parseColor("#FF000000"));

                                        prizeList.addView(headerTextView, headerParams);
                                        prizeList.addView(dataTextView, dataParams);
                                    }

                                }
                            }
                        }
                    }

                    resultPanel.invalidate();

                    // The winners listener is rebound on each response with numbers and requests
                    // the draw for whichever tab and period are current when tapped.
                    winnersButton.setBackgroundResource(R.drawable.xtab_inactive);
                    winnersButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootTable.setVisibility(View.GONE);
                            loadingPanel.setVisibility(View.GONE);
                            resultPanel.setVisibility(View.GONE);
                            historyPanel.setVisibility(View.GONE);
                            numberPanel.setVisibility(View.GONE);
                            winnersPanel.setVisibility(View.VISIBLE);
                            detailBackButton.setVisibility(View.VISIBLE);
                            inDetailView = true;
                            requestDraw(drawSelector, periodIndex);

                        }
                    });

                    // With no prize array on the results tab, the prize button gets the gray
                    // background and a listener that does nothing; in every other case it opens
                    // the prize and number panels.
                    if (!showPrize && TotoData.mainActivity.resultsSelected) {
                        prizeTabButton.setBackgroundResource(R.drawable.corner_gray);
                        prizeTabButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                    }
                    else {
                        prizeTabButton.setBackgroundResource(R.drawable.xtab_inactive);
                        prizeTabButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The stored per-rank strings are written back first, so the panel
                                // shows the last known amounts and shares.
                                for (int lnx = 0; lnx < 7; lnx++) {
                                    prizeAmountViews[lnx].setText(prizeAmounts[lnx]);
                                    prizeShareViews[lnx].setText(prizeShares[lnx]);
                                }

                                rootTable.setVisibility(View.GONE);
                                loadingPanel.setVisibility(View.GONE);
                                resultPanel.setVisibility(View.VISIBLE);
                                historyPanel.setVisibility(View.GONE);
                                numberPanel.setVisibility(View.VISIBLE);
                                winnersPanel.setVisibility(View.GONE);
                                detailBackButton.setVisibility(View.VISIBLE);
                                // TotoData.resultActivity is this same instance once onCreate has
                                // run, so these calls reach this activity's own ball panels.
                                TotoData.resultActivity.ballPanels[0].setVisibility(View.VISIBLE);
                                TotoData.resultActivity.ballPanels[1].setVisibility(View.VISIBLE);
                                TotoData.resultActivity.ballPanels[2].setVisibility(View.VISIBLE);
                                TotoData.resultActivity.ballPanels[3].setVisibility(View.VISIBLE);
                                TotoData.resultActivity.ballPanels[4].setVisibility(View.VISIBLE);
                                TotoData.resultActivity.ballPanels[5].setVisibility(View.VISIBLE);
                                TotoData.resultActivity.ballPanels[6].setVisibility(View.VISIBLE);
                                inDetailView = true;

                            }
                        });
                    }

                }

                // A slot counts as empty when its value is empty or the two-space blank; off the
                // results tab the flag stays false.
                if (TotoData.mainActivity.resultsSelected) {
                    for (int lnx = 0; lnx < 7; lnx++) {
                        if (TotoData.resultNumbers[lnx].length()<1 || TotoData.resultNumbers[lnx].equals("  ")) hasEmptySlots = true;
                    }
                }

                boolean preMarket = false;
                if (TotoData.liveOn == 1) preMarket = true;

                // Outside the valid range, and unless liveOn is 1, only the loading panel shows,
                // and the method returns before queuing, rendering, changing the interval or
                // rebinding the lower buttons.
                if (!TotoData.isValidRange && !preMarket) {
                    emptyPanel.setVisibility(View.GONE);
                    loadingPanel.setVisibility(View.VISIBLE);
                    rootTable.setVisibility(View.GONE);
                    return;
                }

                if (TotoData.mainActivity.resultsSelected) {
                    // In the partial path only slots whose value differs from tempNumbers are
                    // queued. The forced path runs when replayDraw is set and nothing is
                    // busy yet. It queues every slot once and sets isBusy, so later responses take
                    // the partial path.
                    if (!TotoData.replayDraw || TotoData.isBusy) {
                        // After a date change, tempNumbers takes the numbers just parsed, so the
                        // comparison below finds no difference and nothing is queued for that
                        // response.
                        if (TotoData.dateChanged) {
                            for (int sx = 0; sx < TotoData.resultNumbers.length; sx++) {
                                TotoData.tempNumbers[sx] = TotoData.resultNumbers[sx];
                            }
                            TotoData.dateChanged=false;
                        }

                        // allow partial numbers update
                        for (int sx = 0; sx < TotoData.resultNumbers.length; sx++) {
                            // A changed slot is appended to the queue; for example, slot 4 going
                            // from the blank to "23" turns "" into "4=". A slot changed again
                            // before its turn is queued twice.
                            if (!TotoData.resultNumbers[sx].equals(TotoData.tempNumbers[sx])) {
                                pendingUpdates += sx + "=";
                                TotoData.tempNumbers[sx] = TotoData.resultNumbers[sx];
                            }
                        }
                    }
                    else {
                        // force numbers update
                        for (int sx = 0; sx<TotoData.resultNumbers.length; sx++) {
                            // The forced path appends all seven slots, "0=" through "6=", after
                            // any entries already queued, and it syncs tempNumbers so that later
                            // responses queue only real changes.
                            pendingUpdates += sx + "=";
                            TotoData.tempNumbers[sx] = TotoData.resultNumbers[sx];
                            TotoData.dateChanged=false;
                            TotoData.isBusy=true;
                        }
                    }
                }

                if (TotoData.sortNumbers && !hasEmptySlots) {
                    // Padding runs only with sorting on and every slot filled.
                    TotoData.padNumbers();
                }

                // Each cell is blanked first and filled only if its digit is absent from the
                // queue; with "2=5=" queued, slots 2 and 5 stay blank until the ticker writes
                // them.
                for (int lnx = 0; lnx < 7; lnx++) {
                    numberViews[lnx].setText("  ");
                    // slots still waiting for the animation stay blank
                    if (pendingUpdates.indexOf("" + lnx) < 0) {
                            numberViews[lnx].setText(TotoData.resultNumbers[lnx]);

                            // default black color
                            numberViews[lnx].setTextColor(Color.parseColor("#040001"));

                            if (TotoData.resultNumbers[lnx].length()>0 && !TotoData.resultNumbers[lnx].equals("  ")) {
                                for (int y = 0; y < TotoData.monthLabels.length; y++) {
                                    if (TotoData.resultNumbers[lnx].equals(TotoData.monthLabels[y])) {
                                        // red color
                                        numberViews[lnx].setTextColor(Color.parseColor("#970909"));
                                        break;
                                    }
                                }
                            }
                            else {
                                numberViews[lnx].setTextColor(Color.parseColor("#040001"));
                            }
                    }
                }

                if (TotoData.mainActivity.resultsSelected) {
                    if (hasEmptySlots) {
                        // The interval is in seconds from TotoData: 10 gives 10000 ms, while 0
                        // gives 0, which the next line replaces with 30000.
                        refreshIntervalMs = TotoData.refreshLive * 1000;
                    } else {
                        refreshIntervalMs = TotoData.refreshOff * 1000;
                    }
                    if (refreshIntervalMs < 1000) refreshIntervalMs = 30000;

                    sourceText.setVisibility(View.VISIBLE);
                    // Starts revealing any newly queued slots when the ticker is idle, or restarts
                    // it from the current tick.
                    resumeTicker();
                }
                else {
                    sourceText.setVisibility(View.VISIBLE);
                }

                // Off the results tab, or for an official source, check-bet opens the history and
                // number panels and MainActivity's result dialog; otherwise it gets the gray
                // background and does nothing when tapped.
                if (!officialSource && TotoData.mainActivity.resultsSelected) {
                    checkBetButton.setBackgroundResource(R.drawable.corner_gray);
                    checkBetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                else {
                    checkBetButton.setBackgroundResource(R.drawable.xtab_inactive);
                    checkBetButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            rootTable.setVisibility(View.GONE);
                            loadingPanel.setVisibility(View.GONE);
                            resultPanel.setVisibility(View.GONE);
                            historyPanel.setVisibility(View.VISIBLE);
                            numberPanel.setVisibility(View.VISIBLE);
                            winnersPanel.setVisibility(View.GONE);
                            detailBackButton.setVisibility(View.VISIBLE);
                            inDetailView = true;
                            TotoData.mainActivity.showResultDialog();
                        }
                    });
                }

                headerText.setText(TotoData.jackpotPrize);

                String drawOnDate = getString(R.string.general_draw_on) + "      \u2192";

                detailLink.setText(drawOnDate);

                // The link switches MainActivity to tab 7, highlights only the more tab, and
                // clears resultsSelected, so onResume then skips polling.
                detailLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TotoData.mainActivity.resultsIcon.setImageResource(R.drawable.ic_result_enable);
                        TotoData.mainActivity.historyIcon.setImageResource(R.drawable.ic_history_enable);
                        TotoData.mainActivity.statIcon.setImageResource(R.drawable.ic_stat_enable);
                        TotoData.mainActivity.analysisIcon.setImageResource(R.drawable.ic_analysis_enable);
                        TotoData.mainActivity.moreIcon.setImageResource(R.drawable.ic_more_active);

                        TotoData.mainActivity.resultsLabel.setTextColor(Color.parseColor("#929292"));
                        TotoData.mainActivity.historyLabel.setTextColor(Color.parseColor("#929292"));
                        TotoData.mainActivity.statLabel.setTextColor(Color.parseColor("#929292"));
                        TotoData.mainActivity.analysisLabel.setTextColor(Color.parseColor("#929292"));
                        TotoData.mainActivity.moreLabel.setTextColor(Color.parseColor("#970909"));

                        TotoData.mainActivity.resultsSelected=false;
                        TotoData.mainActivity.tabHost.setCurrentTab(7);
                        TotoData.mainActivity.currentTab =7;
                    }
                });

                infoText.setText(TotoData.closeMonthYear);

                drawInfoText.setText(TotoData.closeDay);
                String upTo = getString(R.string.general_jackpot);

                // The closing time is wrapped as "(" + the jackpot label + " " + time + ")".
                String jackpotValue = "(" + upTo + " " + TotoData.jackpotCloseTime+")";

                closeTimeText.setText(jackpotValue);

                // A successful render always ends on the summary table with every detail panel
                // hidden, so it also closes a detail view opened before the response arrived.
                emptyPanel.setVisibility(View.GONE);
                rootTable.setVisibility(View.VISIBLE);
                loadingPanel.setVisibility(View.GONE);

                resultPanel.setVisibility(View.GONE);
                historyPanel.setVisibility(View.GONE);
                numberPanel.setVisibility(View.GONE);
                winnersPanel.setVisibility(View.GONE);
                detailBackButton.setVisibility(View.GONE);
                inDetailView = false;

            }
            else {
                // A response with no "result" object hides every panel, including the summary
                // table and the empty panel.
                emptyPanel.setVisibility(View.GONE);
                rootTable.setVisibility(View.GONE);
                loadingPanel.setVisibility(View.GONE);

                resultPanel.setVisibility(View.GONE);
                historyPanel.setVisibility(View.GONE);
                numberPanel.setVisibility(View.GONE);
                winnersPanel.setVisibility(View.GONE);
                detailBackButton.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Only the table and the loading panel are hidden here; the empty panel and the detail
            // panels keep their last visibility.
            rootTable.setVisibility(View.GONE);
            loadingPanel.setVisibility(View.GONE);
        }

    }

    /**
     * Fills winnersList from either "mostHit" or "biggestWin", and "mostHit" wins when both are
     * present. The list is cleared before parsing, so a bad response leaves it empty, and a
     * failure mid-way keeps the rows already added.
     */
    public void showWinners(String result) {
        winnersList.removeAllViews();

        try {
            JSONObject root = new JSONObject(result);
            // This resets the same hasEmptySlots flag that showResult uses; showResult sets it
            // again before choosing an interval.
            hasEmptySlots=false;

            int hitOption=0;
            if (root.optJSONObject("result") != null) {

                JSONObject dataObject = root.getJSONObject("result");

                // With neither array present, hitOption stays 0 and the list stays empty.
                if (dataObject.optJSONArray("mostHit") != null) hitOption=1;
                else if (dataObject.optJSONArray("biggestWin") != null) hitOption=2;

                if (hitOption == 2) {
                    JSONArray biggestWinArray = dataObject.getJSONArray("biggestWin");
                    String outletName, branchParty, rankValue, drawDate, amountValue;
                    for (int crx = 0; crx < biggestWinArray.length(); crx++) {
                        JSONObject winnerObject = biggestWinArray.getJSONObject(crx);

                        outletName = TotoData.getJsonString(winnerObject, "comp_name");
                        final String outletAddress = TotoData.getJsonString(winnerObject, "comp_address");
                        rankValue = TotoData.getJsonString(winnerObject, "rank");
                        branchParty = getString(R.string.branch_party_header);
                        drawDate = TotoData.getJsonString(winnerObject, "draw_date");
                        amountValue = TotoData.getJsonString(winnerObject, "amount");

                        // Hyphens are stripped before formatDate, which receives the value without
                        // separators.
                        drawDate = TotoData.formatDate(drawDate.replaceAll("-",""),0);

                        // Inflating with a null parent means the row's root layout attributes from
                        // the XML are not applied, and addView supplies default parameters.
                        LinearLayout listRow = (LinearLayout) getLayoutInflater().inflate(R.layout.list_most_biggest, null);

                        LinearLayout mapButton = (LinearLayout) listRow.findViewById(R.id.mapTable);
                        mapButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The address is URI-encoded into a maps search query and opened
                                // with ACTION_VIEW from MainActivity, so any app that handles the
                                // link can show it.
                                String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(outletAddress);
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                TotoData.mainActivity.startActivity(intent);
                            }
                        });

                        TextView winnerNameView = (TextView) listRow.findViewById(R.id.outletHeader);
                        TextView winnerAddressView = (TextView) listRow.findViewById(R.id.outletName);
                        TextView rankNumberView = (TextView) listRow.findViewById(R.id.rankNumber);
                        TextView rankHeaderView = (TextView) listRow.findViewById(R.id.rankHeader);
                        TextView rankDrawDateView = (TextView) listRow.findViewById(R.id.rankOutletname);
                        TextView rankAmountView = (TextView) listRow.findViewById(R.id.rankTotal);

                        winnerNameView.setText(outletName);
                        winnerAddressView.setText(outletAddress);
                        rankNumberView.setText(rankValue);
                        rankHeaderView.setText(branchParty);
                        rankDrawDateView.setText(drawDate);
                        rankAmountView.setText(amountValue);

                        winnersList.addView(listRow);
                    }

                    // bottom spacer
                    View trText = new TextView(TotoData.mainActivity);
                    // Spacer height scales with TotoData.scale: 60 at scale 3 becomes 180 px of
                    // empty room below the last row.
                    int marginInPx = (int) (60 * TotoData.scale);
                    // The spacer goes after the last row, in both branches.
                    trText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginInPx));

                    winnersList.addView(trText);
                }
                else if (hitOption == 1) {
                    JSONArray mostHitArray = dataObject.getJSONArray("mostHit");
                    String outletName, branchParty, rankValue, groupName, subGroupName, matchingRate, averageAmount;
                    for (int crx = 0; crx < mostHitArray.length(); crx++) {
                        JSONObject winnerObject = mostHitArray.getJSONObject(crx);

                        outletName = TotoData.getJsonString(winnerObject, "comp_name");
                        final String outletAddress = TotoData.getJsonString(winnerObject, "comp_address");
                        rankValue = TotoData.getJsonString(winnerObject, "rank");
                        branchParty = getString(R.string.most_hits_header);
                        groupName = getString(R.string.hits_by_group);

                        // Each entry must have an "items" array with at least one object;
                        // otherwise getJSONArray or getJSONObject(0) throws, and the rows added so
                        // far stay.
                        JSONArray jackpotArray = winnerObject.getJSONArray("items");
                        subGroupName = getString(R.string.group_1);
                        matchingRate = TotoData.getJsonString(jackpotArray.getJSONObject(0),"hit");
                        averageAmount = TotoData.getJsonString(jackpotArray.getJSONObject(0),"average_amount");

                        LinearLayout listRow = (LinearLayout) getLayoutInflater().inflate(R.layout.list_most_hits, null);

                        LinearLayout mapButton = (LinearLayout) listRow.findViewById(R.id.mapTable);
                        mapButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String uri = "http://maps.google.co.in/maps?q=" + Uri.encode(outletAddress);
                                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
                                TotoData.mainActivity.startActivity(intent);
                            }
                        });


                        TextView winnerNameView = (TextView) listRow.findViewById(R.id.outletHeader);
                        TextView winnerAddressView = (TextView) listRow.findViewById(R.id.outletName);
                        TextView rankNumberView = (TextView) listRow.findViewById(R.id.rankNumber);
                        TextView rankHeaderView = (TextView) listRow.findViewById(R.id.rankHeader);
                        TextView rankGroupNameView = (TextView) listRow.findViewById(R.id.rankOutletname);
                        TextView rankSubGroupView = (TextView) listRow.findViewById(R.id.rankTotal);

                        TextView matchingValueView = (TextView) listRow.findViewById(R.id.hitValue1);
                        TextView averageValueView = (TextView) listRow.findViewById(R.id.amountValue1);

                        TextView rowView2 = (TextView) listRow.findViewById(R.id.groupHeader2);
                        TextView matchingValueView2 = (TextView) listRow.findViewById(R.id.hitValue2);
                        TextView averageValueView2 = (TextView) listRow.findViewById(R.id.amountValue2);

                        winnerNameView.setText(outletName);
                        winnerAddressView.setText(outletAddress);
                        rankNumberView.setText(rankValue);
                        rankHeaderView.setText(branchParty);
                        rankGroupNameView.setText(groupName);
                        rankSubGroupView.setText(subGroupName);
                        matchingValueView.setText(matchingRate);
                        averageValueView.setText(averageAmount);
                        // The second group row shows only when there are two or more items, and
                        // items after the second are ignored.
                        if (jackpotArray.length()>1) {
                            String secondHeader = getString(R.string.group_2);
                            matchingRate = TotoData.getJsonString(jackpotArray.getJSONObject(1),"hit");
                            averageAmount = TotoData.getJsonString(jackpotArray.getJSONObject(1),"average_amount");
                            rowView2.setText(secondHeader);
                            matchingValueView2.setText(matchingRate);
                            averageValueView2.setText(averageAmount);
                        }
                        else {
                            rowView2.setVisibility(View.GONE);
                            matchingValueView2.setVisibility(View.GONE);
                            averageValueView2.setVisibility(View.GONE);
                        }

                        winnersList.addView(listRow);
                    }

                    // bottom spacer
                    View trText = new TextView(TotoData.mainActivity);
                    // Same spacer rule as the biggest-win branch: 60 scaled by TotoData.scale.
                    int marginInPx = (int) (60 * TotoData.scale);
                    trText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, marginInPx));

                    winnersList.addView(trText);

                }
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the ticker stops; countdown and queue are kept, so the next resumeTicker call from
        // showResult continues the reveal.
        stopTicker();
    }

    /**
     * Rebuilds the three tab listeners and labels for the current period and highlights the tab
     * matching drawSelector. Period 1 offers 1, 3 and 5, and period 2 offers 1, 5 and 10; a
     * drawSelector outside the current set leaves no tab highlighted.
     */
    public void updateTabs() {
        if (periodIndex==1) {
            modeButtonA.setBackgroundResource(0);
            // Mode button B marks period 1 and mode button A marks period 2.
            modeButtonB.setBackgroundResource(R.drawable.tab_selected);
            tabOneButton.setText(getString(R.string.tab_large_cap));
            tabTwoButton.setText(getString(R.string.tab_two));
            tabThreeButton.setText(getString(R.string.tab_three));
            tabOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawSelector=1;
                    tabOneButton.setBackgroundResource(R.drawable.tab_selected);
                    tabTwoButton.setBackgroundResource(0);
                    tabThreeButton.setBackgroundResource(0);
                    requestDraw(drawSelector, periodIndex);
                }
            });
            tabTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawSelector=3;
                    tabOneButton.setBackgroundResource(0);
                    tabTwoButton.setBackgroundResource(R.drawable.tab_selected);
                    tabThreeButton.setBackgroundResource(0);
                    requestDraw(drawSelector, periodIndex);
                }
            });
            tabThreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawSelector=5;
                    tabOneButton.setBackgroundResource(0);
                    tabTwoButton.setBackgroundResource(0);
                    tabThreeButton.setBackgroundResource(R.drawable.tab_selected);
                    requestDraw(drawSelector, periodIndex);
                }
            });

            // The highlight follows drawSelector, so after a period switch the tab in the same
            // position stays selected.
            if (drawSelector==1) {
                tabOneButton.setBackgroundResource(R.drawable.tab_selected);
                tabTwoButton.setBackgroundResource(0);
                tabThreeButton.setBackgroundResource(0);
            }
            else if (drawSelector==3) {
                tabOneButton.setBackgroundResource(0);
                tabTwoButton.setBackgroundResource(R.drawable.tab_selected);
                tabThreeButton.setBackgroundResource(0);
            }
            else if (drawSelector==5) {
                tabOneButton.setBackgroundResource(0);
                tabTwoButton.setBackgroundResource(0);
                tabThreeButton.setBackgroundResource(R.drawable.tab_selected);
            }
        }
        else {
            // In period 2 the middle tab sends 5 and the third sends 10, matching the selector
            // mapping in the mode button listeners.
            modeButtonA.setBackgroundResource(R.drawable.tab_selected);
            modeButtonB.setBackgroundResource(0);
            tabOneButton.setText(getString(R.string.tab_large_cap));
            tabTwoButton.setText(getString(R.string.tab_three));
            tabThreeButton.setText(getString(R.string.tab_latest));
            tabOneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawSelector=1;
                    tabOneButton.setBackgroundResource(R.drawable.tab_selected);
                    tabTwoButton.setBackgroundResource(0);
                    tabThreeButton.setBackgroundResource(0);
                    requestDraw(drawSelector, periodIndex);
                }
            });
            tabTwoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawSelector=5;
                    tabOneButton.setBackgroundResource(0);
                    tabTwoButton.setBackgroundResource(R.drawable.tab_selected);
                    tabThreeButton.setBackgroundResource(0);
                    requestDraw(drawSelector, periodIndex);
                }
            });
            tabThreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawSelector=10;
                    tabOneButton.setBackgroundResource(0);
                    tabTwoButton.setBackgroundResource(0);
                    tabThreeButton.setBackgroundResource(R.drawable.tab_selected);
                    requestDraw(drawSelector, periodIndex);
                }
            });
            if (drawSelector==1) {
                tabOneButton.setBackgroundResource(R.drawable.tab_selected);
                tabTwoButton.setBackgroundResource(0);
                tabThreeButton.setBackgroundResource(0);
            }
            else if (drawSelector==5) {
                tabOneButton.setBackgroundResource(0);
                tabTwoButton.setBackgroundResource(R.drawable.tab_selected);
                tabThreeButton.setBackgroundResource(0);
            }
            else if (drawSelector==10) {
                tabOneButton.setBackgroundResource(0);
                tabTwoButton.setBackgroundResource(0);
                tabThreeButton.setBackgroundResource(R.drawable.tab_selected);
            }

        }
    }

    /**
     * Order matters: the layout is set before any findViewById call, the instance is registered
     * before listeners that use TotoData.resultActivity can fire, and the shared arrays and ticker
     * state are reset last, before any response can arrive.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        rootView = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_results, null );
        setContentView(rootView);

        Window window = getWindow();
        window.setNavigationBarContrastEnforced(false);

        // Registers this instance so other screens and the prize tab listener reach its views
        // through TotoData.resultActivity.
        TotoData.resultActivity=this;

        shareButton = (ImageButton) findViewById(R.id.shareButton);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
        // The share dialog opens only while MainActivity exists and is not finishing.
        if ((TotoData.mainActivity != null) && !TotoData.mainActivity.isFinishing())
        {
            TotoData.mainActivity.showShareDialog(getApplicationContext(), TotoData.buildShareText());
        }
            };
        });
        shareButton.setVisibility(View.GONE);

        reloadButton = (ImageButton) findViewById(R.id.refreshButton);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same address choice as pollRunnable, but a tap sends the request even while the
                // disclaimer is pending or a detail view is open.
                String queryArgs =  null;
                if (TotoData.regDate != null && TotoData.regDate.length()>0) new RequestTask(1).execute(TotoData.cloudUrl);
                else {
                    queryArgs = TotoData.liveUrl.contains("?") ? "&" + TotoData.buildQueryString() : "?" + TotoData.buildQueryString();
                    new RequestTask(1).execute(TotoData.liveUrl + queryArgs);
                }
            };
        });

        clearButton = (ImageButton) findViewById(R.id.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips the animation: every cell shows its final value and colour, and
                // tempNumbers is synced so that the next response queues only later changes.
                for (int tnx=0; tnx<TotoData.resultNumbers.length; tnx++) {
                    TotoData.tempNumbers[tnx] = TotoData.resultNumbers[tnx];
                    pendingUpdates = "";
                    numberViews[tnx].setText(TotoData.resultNumbers[tnx]);
                    if (TotoData.resultNumbers[tnx].length()>0 && !TotoData.resultNumbers[tnx].equals("  ")) {
                        // default black color
                        numberViews[tnx].setTextColor(Color.parseColor("#040001"));
                        for (int y = 0; y < TotoData.monthLabels.length; y++) {
                            if (TotoData.resultNumbers[tnx].equals(TotoData.monthLabels[y])) {
                                // red color
                                numberViews[tnx].setTextColor(Color.parseColor("#970909"));
                                break;
                            }
                        }
                    }
                    else {
                        numberViews[tnx].setTextColor(Color.parseColor("#040001"));
                    }
                }
                // A countdown of -1 reads as idle in resumeTicker, and the empty queue leaves it
                // nothing to load until showResult queues a slot.
                tickCountdown=-1;
                pendingUpdates = "";
                currentSlot = -1;
                currentValue = "  ";
                stopTicker();
            };
        });

        tableRow = (TableRow) findViewById(R.id.headerView);
        prizeTabButton = (TextView) findViewById(R.id.prizeTabButton);
        winnersButton = (TextView) findViewById(R.id.statsButton);
        checkBetButton = (TextView) findViewById(R.id.historyButton);
        detailBackButton = (TextView) findViewById(R.id.detailBackButton);
        detailBackButton.setVisibility(View.GONE);
        detailBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back link shares onBackPressed, so it closes a detail view or, with none
                // open, leaves the screen as the system back key does.
                onBackPressed();
            }
        });

        tableRow.setVisibility(View.VISIBLE);
        reloadButton.setVisibility(View.VISIBLE);
        clearButton.setVisibility(View.VISIBLE);

        emptyPanel = (LinearLayout) findViewById(R.id.emptyPanel);
        emptyPanel.setVisibility(View.GONE);

        disclaimerText = (TextView) findViewById(R.id.disclaimerText);
        // The disclaimer text stays light until acceptance darkens it and makes it tappable.
        disclaimerText.setTextColor(Color.parseColor("#E0E0E0"));
        disclaimerCheck = (CheckBox) findViewById(R.id.disclaimerCheck);

        disclaimerCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acceptance disables the box, darkens the text, makes the text tappable, saves
                // the choice under "pref_disclaimerok", and clears disclaimerPending, so the next
                // poll sends a request.
                disclaimerCheck.setEnabled(false);
                disclaimerText.setTextColor(Color.parseColor("#000000"));
                disclaimerText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With regDate set, the stored startResult is rendered directly and
                        // polling starts; otherwise the live URL is fetched as request 96.
                        String queryArgs =  null;
                        // With regDate set, the stored startResult is rendered directly and
                        // polling starts. Otherwise the live URL is fetched as request 96.
                        if (TotoData.regDate != null && TotoData.regDate.length()>0) {
                            TotoData.resultActivity.showResult(TotoData.startResult);
                            TotoData.mainActivity.tabHost.setCurrentTab(0);
                            TotoData.resultActivity.startPolling();
                            TotoData.paused = true;
                        }
                        else {
                            queryArgs = TotoData.liveUrl.contains("?") ? "&" + TotoData.buildQueryString() : "?" + TotoData.buildQueryString();
                            new RequestTask(96).execute(TotoData.liveUrl + queryArgs);
                        }

                        // dateChanged is set in both branches; in the regDate branch showResult
                        // has already run by this point.
                        TotoData.dateChanged=true;
                    }
                });

                TotoData.prefs.edit().putString("pref_disclaimerok", "1").apply();

                TotoData.resultActivity.disclaimerPending=false;

            }
        });

        loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
        loadingPanel.setVisibility(View.GONE);
        loadingPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the loading panel, shown when the range check fails, switches to
                // MainActivity's more tab.
                TotoData.mainActivity.moreTabButton.performClick();
            }
        });

        rootTable = (TableLayout) findViewById(R.id.rootTable);
        // The table stays hidden until showResult first renders a result.
        rootTable.setVisibility(View.GONE);

        resultPanel = (LinearLayout) findViewById(R.id.resultPanel);
        resultPanel.setVisibility(View.GONE);
        prizeList = (LinearLayout) findViewById(R.id.prizeList);
        numberPanel = (LinearLayout) findViewById(R.id.numberPanel);
        numberPanel.setVisibility(View.GONE);
        historyPanel = (LinearLayout) findViewById(R.id.historyPanel);
        historyPanel.setVisibility(View.GONE);
        winnersPanel = (LinearLayout) findViewById(R.id.winnersPanel);
        winnersPanel.setVisibility(View.GONE);
        // The winners list uses the layout id historyList.
        winnersList = (LinearLayout) findViewById(R.id.historyList);

        subtitleText = (TextView) findViewById(R.id.subtitleText);
        betNumbersText = (TextView) findViewById(R.id.refreshText);
        betTitleText = (TextView) findViewById(R.id.dateText2);
        dateLabel = (TextView) findViewById(R.id.dateLabel);
        footerText = (TextView) findViewById(R.id.footerText);

        resultNumberViews[0] = (TextView) findViewById(R.id.ball1);
        resultNumberViews[1] = (TextView) findViewById(R.id.ball2);
        resultNumberViews[2] = (TextView) findViewById(R.id.ball3);
        resultNumberViews[3] = (TextView) findViewById(R.id.ball4);
        resultNumberViews[4] = (TextView) findViewById(R.id.ball5);
        resultNumberViews[5] = (TextView) findViewById(R.id.ball6);
        resultNumberViews[6] = (TextView) findViewById(R.id.ball7);

        // Tapping the bet-numbers text opens MainActivity's result dialog, but only while
        // MainActivity exists and is not finishing.
        betNumbersText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if ((TotoData.mainActivity != null) && !TotoData.mainActivity.isFinishing())
                    {
                        TotoData.mainActivity.showResultDialog();
                    }
            };
        });

        tabOneButton = (TextView) findViewById(R.id.tabOneButton);
        tabTwoButton = (TextView) findViewById(R.id.tabTwoButton);
        tabThreeButton = (TextView) findViewById(R.id.tabThreeButton);
        modeButtonA = (TextView) findViewById(R.id.modeButtonA);
        modeButtonB = (TextView) findViewById(R.id.modeButtonB);
        // Called before the mode listeners are set; with the defaults of period 1 and selector 3,
        // it highlights the second tab.
        updateTabs();

        modeButtonA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching to period 2 maps selector 3 to 5 and 5 to 10, while 1 stays; a second
                // tab at 3 becomes the second tab at 5, so the tab position is kept.
                periodIndex=2;
                if (drawSelector==5) drawSelector=10;
                else if (drawSelector==3) drawSelector=5;
                updateTabs();
                requestDraw(drawSelector, periodIndex);
            }
        });

        modeButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reverse mapping for period 1: 5 becomes 3 and 10 becomes 5, while 1 stays.
                periodIndex=1;
                if (drawSelector==5) drawSelector=3;
                else if (drawSelector==10) drawSelector=5;
                updateTabs();
                requestDraw(drawSelector, periodIndex);
            }
        });

        dateText = (TextView) findViewById(R.id.dateText);

        // numberViews, the cells cell1 to cell7, are the ones the ticker animates; the ball views
        // above are set directly.
        numberViews[0] = (TextView) findViewById(R.id.cell1);
        numberViews[1] = (TextView) findViewById(R.id.cell2);
        numberViews[2] = (TextView) findViewById(R.id.cell3);
        numberViews[3] = (TextView) findViewById(R.id.cell4);
        numberViews[4] = (TextView) findViewById(R.id.cell5);
        numberViews[5] = (TextView) findViewById(R.id.cell6);
        numberViews[6] = (TextView) findViewById(R.id.cell7);

        headerText = (TextView) findViewById(R.id.headerText);
        detailLink = (TextView) findViewById(R.id.detailLink);
        drawInfoText = (TextView) findViewById(R.id.drawInfoText);
        infoText = (TextView) findViewById(R.id.infoText);
        closeTimeText = (TextView) findViewById(R.id.totalText);
        sourceText = (TextView) findViewById(R.id.sourceText);

        ballPanels[0] = (LinearLayout) findViewById(R.id.ballPanel1);
        ballPanels[1] = (LinearLayout) findViewById(R.id.ballPanel2);
        ballPanels[2] = (LinearLayout) findViewById(R.id.ballPanel3);
        ballPanels[3] = (LinearLayout) findViewById(R.id.ballPanel4);
        ballPanels[4] = (LinearLayout) findViewById(R.id.ballPanel5);
        ballPanels[5] = (LinearLayout) findViewById(R.id.ballPanel6);
        ballPanels[6] = (LinearLayout) findViewById(R.id.ballPanel7);

        prizeAmountViews[0] = (TextView) findViewById(R.id.prizeValue1);
        prizeAmountViews[1] = (TextView) findViewById(R.id.prizeValue2);
        prizeAmountViews[2] = (TextView) findViewById(R.id.prizeValue3);
        prizeAmountViews[3] = (TextView) findViewById(R.id.prizeValue4);
        prizeAmountViews[4] = (TextView) findViewById(R.id.prizeValue5);
        prizeAmountViews[5] = (TextView) findViewById(R.id.prizeValue6);
        prizeAmountViews[6] = (TextView) findViewById(R.id.prizeValue7);

        prizeShareViews[0] = (TextView) findViewById(R.id.prizeVal1);
        prizeShareViews[1] = (TextView) findViewById(R.id.prizeVal2);
        prizeShareViews[2] = (TextView) findViewById(R.id.prizeVal3);
        prizeShareViews[3] = (TextView) findViewById(R.id.prizeVal4);
        prizeShareViews[4] = (TextView) findViewById(R.id.prizeVal5);
        prizeShareViews[5] = (TextView) findViewById(R.id.prizeVal6);
        prizeShareViews[6] = (TextView) findViewById(R.id.prizeVal7);

        // swipes switch between the result tab and the next tab
        gesture.SwipeTouchListener swipeTouch =new gesture.SwipeTouchListener(TotoData.context) {
            @Override
            public void onSwipeUp() {
            }

            @Override
            public void onSwipeLeft() {
                // Left swipe pages to the previous history item only from tab 0, once the history
                // screen exists and historyIndex is at least 1.
                if (TotoData.mainActivity.currentTab==0 && TotoData.historyActivity != null && TotoData.historyIndex-1>=0) {
                    // pageHistory(1) and pageHistory(0) are MainActivity's paging calls for the
                    // two swipe directions.
                    TotoData.mainActivity.pageHistory(1);
                }
            }

            @Override
            public void onSwipeRight() {
                // Right swipe on tab 0 pages to the next history item.
                if (TotoData.mainActivity.currentTab == 0 && TotoData.historyActivity != null) {
                    TotoData.mainActivity.pageHistory(0);
                }
            }

            @Override
            public void onSwipeDown() {

            }
        };

        // The same swipe listener is set on MainActivity's content frame and on this table, so a
        // swipe on either one pages history.
        TotoData.mainActivity.contentFrame.setOnTouchListener(swipeTouch);
        rootTable.setOnTouchListener(swipeTouch);

        for (int lnx = 0; lnx < 7; lnx++) {
            // Blanking both arrays means the first response's numbers differ from tempNumbers only
            // until the date-change sync copies them across.
            TotoData.resultNumbers[lnx] = "  ";
            TotoData.tempNumbers[lnx] = "  ";
        }
        // nor is a date shown yet, so the first answer's date is shown
        TotoData.resultDate = "";

        // pendingUpdates must be a string before showResult appends to it, because concatenating
        // onto a null field would put the text "null" in front of the first entry.
        tickCountdown=-1;
        pendingUpdates = "";
        currentSlot = -1;
        currentValue = "  ";

    }

}
