/*
 * Fetches one URL in the background with an HTTP GET and passes the body to a handler chosen by
 * requestCode on the main thread. Any failure is turned into the single marker string, so each
 * handler gets either a body or that marker. The handlers do their work through the shared static
 * TotoData state and the activities it holds. Request 98 starts the app's data and can queue one
 * retry at the fallback zone before parsing.
 */
package live.livetoto;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's network task: a GET of the url in the background, then the body is handed on by the
 * request code on the main thread. A failed request hands on "<getfromurlerror/>".
 */
public class RequestTask extends AsyncTask<String, Void, String> {

	/**
	 * Chooses both the pre-step and the branch in onPostExecute; a code with no case gets its
	 * answer dropped.
	 */
	int requestCode;

	public RequestTask(int requestCode) {
		this.requestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {
		// Only request 21 raises the loading flag; the shared branch for 2 and 21 in onPostExecute
		// lowers it again.
		if ( requestCode == 21 ) {
			TotoData.loading = true;
		}
	}

	@Override
	protected String doInBackground(String... urls) {
		HttpURLConnection conn = null;
		try {
			// Only the first URL passed to execute is fetched.
			conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			// Any status other than 200 is reported the same way as a network error, so callers
			// never see an error page's body.
			if ( conn.getResponseCode() != 200 ) {
				return "<getfromurlerror/>";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Bytes are collected until read reports the end with -1, and the body is decoded only
			// once it is complete, so a multi-byte UTF-8 character split across two reads still
			// decodes correctly.
			for ( int n; (n = in.read(buffer)) > 0; ) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch ( Exception e ) {
			return "<getfromurlerror/>";
		} finally {
			// Runs on every return path, including the early returns with the marker.
			if ( conn != null ) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		switch ( requestCode ) {
			case 98: {
				// the first answer failed at the zone initApp picked: try the other zone once
				if ( result.equals("<getfromurlerror/>") && TotoData.fallbackZone.length() > 0 ) {
					String url = "http://" + TotoData.fallbackZone + TotoData.hookUrl + "?" + TotoData.buildQueryString() + "&typ=jLive&p=1";
					// Clearing the zone before the retry means that a second failure finds the
					// zone empty and falls through to the parsing below, so there is at most one
					// retry.
					TotoData.fallbackZone = "";
					new RequestTask(98).execute(url);
					return;
				}
				TotoData.parseUrls(result);
				// When parseInfo rejects the answer, the rest of the start sequence is skipped,
				// including the purchase reload and the results display.
				if ( !TotoData.parseInfo(result) ) {
					return;
				}
				TotoData.parseSettings(result);
				TotoData.generateAuthToken();
				TotoData.checkRange();
				TotoData.parsePopup(result);
				TotoData.mainActivity.loadBuyRequest();
				// Kept so the results can be shown later, once the disclaimer is accepted.
				TotoData.startResult = result;
				if ( TotoData.prefs.getString("pref_disclaimerok", "0").equals("1") ) {
					showResult(result);
				}
			} break;
			case 96:
				showResult(result);
				break;
			case 1:
				TotoData.parseInfo(result);
				TotoData.parseSettings(result);
				TotoData.resultActivity.showResult(result);
				break;
			case 2:
			// Both codes parse dates in the same way; populateList gets true only for request 2.
			case 21:
				TotoData.parseDateList(result);
				TotoData.loading = false;
				if ( TotoData.historyActivity != null ) {
					TotoData.historyActivity.populateList(requestCode == 2);
				}
				break;
			case 3:
				TotoData.statActivity.applyResult(result);
				break;
			case 4:
				TotoData.searchActivity.parseResponse(result);
				break;
			case 5:
				TotoData.parseInfo(result);
				TotoData.parseNotice(result);
				TotoData.parsePayPopup(result);
				break;
			case 6:
				TotoData.parseInfo(result);
				TotoData.parsePopup(result);
				break;
			case 8:
				TotoData.gMapActivity.addMarkers(result);
				break;
			case 9:
			case 10:
			case 11:
				if ( TotoData.favNumActivity != null ) {
					TotoData.favNumActivity.parseFavNums(result);
					TotoData.favNumActivity.populateList(result);
				}
				break;
			case 12:
				TotoData.resultActivity.showWinners(result);
				break;
			case 50:
				TotoData.mainActivity.handlePurchaseResponse(result);
				break;
		}
	}

	// as the disclaimer text does when the app holds a regDate
	private static void showResult(String result) {
		// Fills the results, moves to tab 0 and only then starts polling.
		TotoData.resultActivity.showResult(result);
		TotoData.mainActivity.tabHost.setCurrentTab(0);
		TotoData.resultActivity.startPolling();
	}
}
