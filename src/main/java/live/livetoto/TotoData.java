/*
 * Holds the app's state in static fields shared by every screen and fills it from the server's
 * JSON replies. Each parse method handles one part of a response: parseUrls sets the endpoint
 * addresses, parseSettings the feature switches, ad choice and announcements, parseInfo the device
 * registration values also saved to prefs, parseSetResult the draw code, and parseDateList the
 * list of draw dates. buildQueryString and generateAuthToken turn the same fields back into
 * request parameters, and validateCheckNumber needs the values parseSetResult derives. Several
 * methods call mainActivity and context, so those must be assigned before any response is parsed;
 * the initialized flag, set by checkRange, limits ad network choice to settings parsed before it.
 * The nested SoundPlayer loads and plays digit sounds.
 */
package live.livetoto;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.media.SoundPool;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TotoData {
    
    /**
     * Set by parseUrls to the rewritten live-cache address and saved under "init_cloudurl" in
     * prefs.
     */
    public static String cloudUrl = "";
    
    public static String gameUrl = "";
	
	public static String hookUrl = "";

	public static String startUrl = "";
    
    /**
     * Rebuilt from scratch by buildQueryString on each call, so it holds only the last result.
     */
    public static String queryString = "";
        
    public static String liveUrl = "";
    
    public static String liveCacheUrl = "";
    
    public static String dateListUrl = "";
    
    public static String historyUrl = "";
    
    public static String paymentUrl = "";
    
    public static String statUrl = "";
    
    public static String analyzeUrl = "";
    
    public static String notiUrl = "";
    
    public static String outletUrl = "";
    
    public static String favUrl = "";
    
    public static String outletHitUrl = "";

	public static com.android.billingclient.api.BillingClient billingHelper;

	public static boolean promoShown = false;
	public static boolean adsEnabled = false;
	public static boolean updateRequired = false;
	/**
	 * Set by checkRange: true when nextDate is not after regDate; isLargeGap below only changes
	 * while this is being set true.
	 */
	public static boolean isValidRange = false;
	public static boolean isLargeGap = false;

	// replaces "jlive" in the live urls with "jlive_hide"
	public static boolean hideLiveUrls = true;
	
	public static String mobile = "";
	public static String platform = "android";
	public static String deviceId;
	public static String regDate;
	public static String createDate;
	/**
	 * Highest announcement number already shown, kept as a numeric string; parseSettings compares
	 * it with announceKeyAndroid and saves it under "pref_i_ann".
	 */
	public static String announceKey = "0";
	public static String appVersion;
	public static Context context;
	public static ResultActivity resultActivity;
	public static MainActivity mainActivity;
	public static GMapActivity gMapActivity;
	public static HistoryActivity historyActivity;
	public static FavNumActivity favNumActivity;
	public static SearchActivity searchActivity;
	public static SettingsActivity settingsActivity;
	public static StatActivity statActivity;
	public static ShakeActivity shakeActivity;
	public static boolean isBusy = false;
	public static String favEntries = "";
	public static String cachedNumbers = "";
	public static String resultDate = "";
	public static String popupMessage;
	/**
	 * Limits parseInfo's url-error alert to one showing per process.
	 */
	public static boolean urlErrorShown = false;
    
    public static ArrayList<String> recentNumbers = new ArrayList<>();
    
    public static ArrayList<String> searchResults = new ArrayList<>();
    
    public static ArrayList<String> statItems = new ArrayList<>();
    
    public static ArrayList<Integer> favList = new ArrayList<>();
    
    public static ArrayList<Integer> historyList = new ArrayList<>();
    
    public static String[] tempNumbers = new String[7];
    
    public static String[] soundLabels;
    
    public static String[] soundValues;
    
    /**
     * Six main numbers at indexes 0 to 5 and the extra number at index 6; padNumbers sorts only
     * the first six.
     */
    public static String[] resultNumbers = new String[7];

    /**
     * Draw dates, newest first, followed by one "x"-prefixed sentinel entry; dateLabels is
     * parallel and its last entry is "See More...". parseDateList rebuilds both.
     */
    public static String[] dateList;

    public static String[] dateLabels;
    
	public static String versionCode;
	public static String userId;
	public static String machineUid;
	public static String sessionKey;
	public static String hashKey;
	public static String securityToken;
    
    public static Bitmap icon;
	
	/**
	 * Last nextDate seen by parseSettings; a later change to it restarts the app.
	 */
	public static String lastDrawDate = "";
	public static String announceMsg = "";
	public static String announceUrl = "";
	public static String adsPremium = "";
    public static String nextDrawLabel = "";
	public static String adsType = ""; 

    public static SharedPreferences prefs;
    
	/**
	 * One shared player; its initPool must run before loadSounds or playSound.
	 */
	public static SoundPlayer soundPlayer = new SoundPlayer();

    public static String[] gridLabels = new String[49];

    public static String[] gridValues = new String[49];
    
    public static int[] gridCounts = new int[49];
	
  /**
   * Filled from the "regTodate" setting; checkRange, generateAuthToken and parseDateList read it
   * as an eight-digit string.
   */
  public static String nextDate = "";
    
    public static String[] monthLabels = new String[12];

    public static int refreshCount = 0;

	public static String cacheKey = "";

	/**
	 * Set by parseSetResult to 2 for an even dayValue and 3 for an odd one; the number of rounds
	 * validateCheckNumber runs.
	 */
	public static Integer roundCount;

	public static String nextRefreshTime;

	public static boolean isNumberSelected;

	/**
	 * These switches and refresh values start with the defaults shown and are replaced by
	 * parseSettings whenever the server sends a non-empty value.
	 */
	public static int liveOn = 1;

	public static int voucherOn = 1;

	public static int statOn = 0;

	public static int analyzeOn = 0;

	public static int favOn = -3;

	public static int refreshLive = 10;

	public static int refreshOff = 240;

	public static int historyIndex;

	public static boolean isDirectOpen;

    public static boolean hasResult;

	public static boolean soundOn = true;

	public static String visitUrl = "";

	public static String downloadUrl = "";

	public static String emailUrl = "";

	public static String reviewUrl = "";

	public static String analyticId = "";

	public static String jackpotPrize = "";

	public static String jackpotCloseTime = "";

	public static String jackpotCloseDate = "";

	public static String closeMonthYear = "";

	public static String closeDay = "";

	/**
	 * Space-separated tokens from the "set" code; parseSetResult picks one as drawNumber, whose
	 * first four characters validateCheckNumber reads as digits.
	 */
	public static String drawCode;

	public static String announceKeyAndroid = "";

	public static Integer dayValue;
	public static Integer yearValue;
    public static Integer drawIndex;
    public static String drawNumber;
    public static String[] drawNumberTokens;

	public static boolean codeLoaded;
	/**
	 * False until the first checkRange call; while false, parseSettings also picks the ad networks
	 * and ad ids.
	 */
	public static boolean initialized = false;
	public static boolean loading;
	public static int interstitialCount;
	public static int interstitialPercent;
	/**
	 * Lets parseSettings take interstitialCount only from the first response that carries one.
	 */
	public static boolean firstAdsRun = true;
	public static String bannerAdId;
	public static String interstitialAdId;
	/**
	 * 0, 1 or 2, choosing which of three banner id keys parseSettings reads; interstitialAdsIndex
	 * does the same for interstitial ids.
	 */
	public static int adsTypeIndex;
	public static int interstitialAdsIndex;

	public static String digitMap = "0987654321";

    public static boolean soundsLoaded = false;

    public static String pushToken = "";

    public static String[] pairLabels = new String[2];

    public static String[] pairValues = new String[2];

    public static Location location;

    public static boolean tokenPending;

    static String keyPart1 = "YOUR_LICENSE_KEY_PART_1";
    static String keyPart2 = "YOUR_LICENSE_KEY_PART_2";
    static String keyPart3 = "YOUR_LICENSE_KEY_PART_3";
    static String keyPart4 = "YOUR_LICENSE_KEY_PART_4";
    static String keyPart5 = "YOUR_LICENSE_KEY_PART_5";
    static String keyPart6 = "YOUR_LICENSE_KEY_PART_6";
    static String licenseKey;

    public static float scale;

    public static boolean enabled = true;

    public static boolean dateChanged = false;

    public static List itemList;

    public static int soundPack = 0;

    public static int appOpenCount;

    public static boolean paused = false;

    public static int imageSize;

    // screen size in pixels, and the content width in dp (MainActivity.onCreate)
    public static int screenWidth, screenHeight, contentWidth;
    // the server zone initApp did not pick, tried once when the first request fails
    public static String fallbackZone = "";
    public static boolean hasMobile, sortNumbers, replayDraw;
    // the start answer, shown once the disclaimer is accepted
    public static String startResult = "";
    // base url of the winning outlets ("jStore")
    public static String storeUrl = "";

	public static void checkRange() {

		// Nothing changes here when either date is null or empty.
		if (nextDate!=null && regDate!=null && nextDate.length()>0 && regDate.length()>0) {
			try {
				int ndt = Integer.parseInt(nextDate);
				int rdt = Integer.parseInt(regDate);
				if (ndt <= rdt) {
					isValidRange = true;
					// For yyyyMMdd values a difference of 20000 is two steps in the year digits,
					// e.g. 20260315 - 20240315 = 20000 sets isLargeGap.
					if ((rdt - ndt) >= 20000) {
						isLargeGap = true;
					} else {
						isLargeGap = false;
					}
				} else {
					isValidRange = false;
				}
			} catch (Exception e) {
				e.getLocalizedMessage();
				isValidRange = false;
			}
		}

		// Runs whether or not the dates were present, so ads start once per process; mainActivity
		// must already be set. Once initialized is true, parseSettings stops choosing ad ids.
		if (!initialized) {
			mainActivity.initAds();
			initialized = true;
		}
	}


	/**
	 * Runs current through roundCount rounds of subtract-and-permute, then checks the last two
	 * digits of the result against imported with a checksum mixed with yearValue + dayValue;
	 * returns those two digits on a match and "" otherwise. parseSetResult must have filled
	 * roundCount, dayValue, yearValue and drawNumber first, and a non-numeric current or imported
	 * throws NumberFormatException to the caller.
	 */
	public static String validateCheckNumber (String current, String imported) {
		for (int i=0; i<roundCount; i++) {
			// Each round subtracts a smaller multiple of dayValue: with dayValue 5 and three
			// rounds the amounts are 15, 10, then 5. Adding 10000 keeps small results at five
			// digits, and dropping the first character leaves the last four, e.g. 1234 + 10000 -
			// 15 = 11219 becomes "1219".
			Integer addMult = dayValue*(roundCount-i);
			String newString = Integer.valueOf(Integer.parseInt(current)+10000-addMult).toString();
			if (newString.length() > 4 ) {
				newString = newString.substring(1);
			}
			if (newString.length() < 1) {
				newString = "0"+newString;
			}
			if (newString.length() < 2) {
				newString = "0"+newString;
			}
			if (newString.length() < 3) {
				newString = "0"+newString;
			}
			// Left-pads to four digits so the loop below can read charAt(0) to charAt(3), e.g. 45
			// becomes "0045".
			if (newString.length() < 4) {
				newString = "0"+newString;
			}
			int added = 0;
			// Moves each digit to the place named by the drawNumber digit at the same index, 1
			// being the leftmost place: with drawNumber "2143", "1219" becomes 100 + 2000 + 1 + 90
			// = 2191.
			for (int j=0; j<4; j++) {
				int multi = 3-(Character.getNumericValue(drawNumber.charAt(j))-1);
				int a = Character.getNumericValue(newString.charAt(j));
				int b = (int) Math.pow(10,multi);
				added += a*b;
			}
			// Padded like newString so the next round and substring(2) below always see four
			// characters.
			current = Integer.valueOf(added).toString();
			if (current.length() > 4 ) {
				current = current.substring(1);
			}
			if (current.length() < 1) {
				current = "0"+current;
			}
			if (current.length() < 2) {
				current = "0"+current;
			}
			if (current.length() < 3) {
				current = "0"+current;
			}
			if (current.length() < 4) {
				current = "0"+current;
			}
		}
		// Continuing the example with current "1234", the three rounds give 2191, 1218 and 2131,
		// so lastTwo is "31" and swapped is 3131; with yearValue 2024, dateSum is 2029.
		int calculated = 0;
		int dateSum = yearValue+dayValue;
		String lastTwo = current.substring(2);
		String swapped = lastTwo+lastTwo;
		int curEnd = Integer.parseInt(lastTwo);
		int swapEnd = Integer.parseInt(swapped);

		// multiply corresponding digits of the doubled pair and the date sum, then add the pair itself
		calculated += (swapEnd%10)*(dateSum%10);
		calculated += (swapEnd%100/10)*(dateSum%100/10);
		calculated += (swapEnd%1000/100)*(dateSum%1000/100);
		calculated += (swapEnd/1000)*(dateSum/1000);
		calculated += curEnd;

		// In the example 1*9 + 3*2 + 1*0 + 3*2 = 21, plus 31 gives 52, so imported "52" returns
		// "31".
		if (calculated == Integer.parseInt(imported)) {
			return lastTwo;
		} else {
			return "";
		}
	}

    
    /**
     * Fields are joined in a fixed key order as they are, so a null field appears as the text
     * "null"; call generateAuthToken beforehand if sec should carry a new token.
     */
    public static String buildQueryString() {
        queryString = "";
        queryString += "ver=" + appVersion;
        queryString += "&muid=" + machineUid;
        queryString += "&did=" + deviceId;
        queryString += "&ide=" + platform;
        queryString += "&cdt=" + createDate;
        queryString += "&rdt=" + regDate;
        queryString += "&ann=" + announceKey;
        queryString += "&sec=" + securityToken;
        return queryString;
    }
    
    /**
     * Fixed parameters for the payment endpoint: version, platform and the typ value naming the
     * payment url key that parseUrls reads.
     */
    public static String buildPaymentParams() {
        String params = "";
        params += "ver=" + appVersion;
        params += "&ide=" + platform;
        params += "&typ=jPaymentAndroid";
        return params;
    }
    
    /**
     * Plain-text summary of the current result: the long form of resultDate, the six main numbers
     * each followed by a space, then the extra number. formatDate gives "" for a date that is not
     * eight characters long, leaving that line blank, and a null number prints as "null".
     */
    public static String buildShareText() {
        String olExtraText = "";
        olExtraText += "";
        
        olExtraText += "Toto Results\n";
        
        if (resultDate.length() > -1) {
            olExtraText += formatDate(resultDate, 0) + "\n";
        }
        olExtraText += "\n";

		olExtraText += "Numbers:\n";
		for (int i=0; i<6; i++) {
			olExtraText += resultNumbers[i] + " ";
		}
		olExtraText += "\n";

        olExtraText += "Extra: " + resultNumbers[6] + "\n";

        olExtraText += "\n";
        return olExtraText;
    }
	
	/**
	 * Returns "" for a null object, a missing key or a getString failure, so callers treat an
	 * empty string as "not sent" and keep their current value.
	 */
	public static String getJsonString(JSONObject json, String name) {
		String value = "";
		if (json != null && json.has(name)) {
			try {
				value = json.getString(name);
			} catch (JSONException e) {
				e.getLocalizedMessage();
			}
		}
		return value;
	}

	/**
	 * Renders drawable into a new w by h bitmap; setBounds changes the drawable's own bounds,
	 * which stay at 0, 0, w, h afterwards.
	 */
	public static Bitmap drawableToBitmap(int w, int h, Drawable drawable, Bitmap.Config config) {
		Bitmap bitmap = Bitmap.createBitmap(w, h, config);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}


	/**
	 * Needs both "set" and "result"; an empty code leaves every draw field untouched.
	 */
	public static void parseSetResult(String response) {
		try {
			JSONObject json = new JSONObject(response);
			if (json.has("set") && json.has("result")) {
				JSONObject jset = json.getJSONObject("set");
				String code = getJsonString(jset, "code");
				JSONObject jres = json.getJSONObject("result");
				String drawDate = getJsonString(jres, "date");

				if (code.length() > 0) {
					drawCode = code;
					codeLoaded = true;
					// dayValue is the date text after its first four characters and yearValue the
					// first four: "20240315" gives 315 and 2024, so roundCount is 3 because 315 is
					// odd, and with three tokens drawIndex is 315 % 3 = 0.
					dayValue = Integer.parseInt(drawDate.substring(4));
					yearValue = Integer.parseInt(drawDate.substring(0, 4));
					Integer product = (dayValue%2) + 2;
					roundCount = product;
					drawNumberTokens = drawCode.split(" ");
					Integer index = dayValue % drawNumberTokens.length;
					drawIndex = index;
					drawNumber = drawNumberTokens[drawIndex];
				}
			}
		} catch (Exception e) {
			// A short or non-numeric date stops here after drawCode and codeLoaded are already
			// set, so codeLoaded can be true while dayValue and drawNumber keep older values.
			e.printStackTrace();
		}
	}

	/**
	 * Merges the server's dates with those already held, sorts them newest first without
	 * duplicates and rebuilds dateList and dateLabels with a trailing sentinel. Returns true also
	 * when "result" or "datelist" is absent, leaving both arrays as they were, and false only on
	 * an exception.
	 */
	public static boolean parseDateList(String response) {
		try {
			JSONObject json = new JSONObject(response);

			if (json.optJSONObject("result") != null) {
				JSONObject jres = json.getJSONObject("result");

				if (jres.optJSONArray("datelist") != null) {
					JSONArray datelist = jres.getJSONArray("datelist");

					// An entry that is not an object leaves a null here; TreeSet rejects null, so
					// the merge throws and the method returns false before dateList changes.
					String[] tArray = new String[datelist.length()];
					for (int j=0; j<datelist.length(); j++) {
						if (datelist.optJSONObject(j) != null) {
							JSONObject jdate = datelist.getJSONObject(j);
							tArray[j] = getJsonString(jdate, "date");
						}
					}

					//////// MERGE THE DATES

					String[] pDateList;
					if (dateList != null) {
						// Drops the last element, the sentinel added by the previous call, so it
						// is not merged as a date.
						pDateList = new String[dateList.length - 1];
						for (int k = 0; k < (dateList.length - 1); k++) {
							pDateList[k] = dateList[k];
						}
					} else {
						// Without earlier dates only the server's list is used.
						pDateList = new String[0];
					}

					String[] mergeArray = new String[datelist.length()+pDateList.length];

					int l = 0;
					for (int m=0; m<datelist.length(); m++) {
						mergeArray[l] = tArray[m];
						l++;
					}
					int n =0;

					for (int q=l; q<pDateList.length+datelist.length(); q++) {
						mergeArray[q] = pDateList[n];
						n++;
					}

					// TreeSet sorts the yyyyMMdd strings ascending and removes duplicates; the
					// loop below reverses them. Existing 20240310, 20240307 plus new 20240314,
					// 20240310 give 20240314, 20240310, 20240307, then "x20240307".
					Set < String > masterJulianDateSet = new TreeSet < String > (Arrays.asList(mergeArray));

					String[] dummyDateList = masterJulianDateSet.toArray(new String[masterJulianDateSet.size()]);

					// Each array gets one extra slot for the sentinel.
					dateList = new String[dummyDateList.length + 1];
					dateLabels = new String[dummyDateList.length + 1];

					for (int j = 0; j < dummyDateList.length; j++) {
						dateList[j] = dummyDateList[(dummyDateList.length - j) - 1];
						dateLabels[j] = formatDate(dateList[j], 1);
					}

					// The sentinel holds the oldest date behind an "x"; with one or no dates it
					// uses nextDate instead.
					if (dummyDateList.length > 1) {
						dateList[dummyDateList.length] = "x" + dateList[dummyDateList.length - 1];
					} else {
						dateList[dummyDateList.length] = "x" + nextDate;
					}

					dateLabels[dummyDateList.length] = "See More...";
				}
			}
			return true;
		} catch (Exception e) {
			e.toString();
			e.getMessage();
			return false;
		}
	}

	/**
	 * Stores the device id, registration date, creation date and mobile number from "info" into
	 * fields and prefs, each only when non-empty. Returns false for the fetch-error marker or
	 * unparseable JSON and true otherwise, including when "info" is missing.
	 */
	public static boolean parseInfo(String response) {
		
		if (response.equals("<getfromurlerror/>")) {
			// The alert appears at most once per process; later error responses just return false.
			if (!urlErrorShown) {
				mainActivity.showAlert(context.getString(R.string.url_error), "", "");
				urlErrorShown = true;
			}
			return false; 
		}
		
		try {
			JSONObject json = new JSONObject(response);

			if (json.has("info")) {
				JSONObject jinfo = json.getJSONObject("info");

				String d = getJsonString(jinfo, "did");
				String r = getJsonString(jinfo, "prd");
				String c = getJsonString(jinfo, "icd");
				String m = getJsonString(jinfo, "mob");
				
				try {
					// Each value is assigned before it is saved, so a failure while saving, such
					// as prefs still being null, keeps that field but skips the ones after it, and
					// the method still returns true.
					if (d.length()>0) {
						deviceId = d;
						prefs.edit().putString("pref_i_did", deviceId).apply();
					}
					if (r.length()>0) {
						regDate = r;
						prefs.edit().putString("pref_i_rdt", regDate).apply();
					}
					if (c.length()>0) {
						createDate = c;
						prefs.edit().putString("pref_i_cdt", createDate).apply();
					}
					if (m.length()>0) {
						mobile = m;
						prefs.edit().putString("pref_i_mob", mobile).apply();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Shows an alert when popStr is set at the top level, otherwise when info.popStr is; the
	 * top-level text wins when both exist. Returns false only when the response is not JSON or the
	 * alert call throws.
	 */
	public static boolean parsePopup(String response) {

		try {
			JSONObject json = new JSONObject(response);
			
			String p = getJsonString(json, "popStr");
			
			boolean hasPopup = false;
			
			if (p.length() > 0) {
				hasPopup = true;
			} else {
				if (json.has("info")) {
					JSONObject jinfo = json.getJSONObject("info");
					String m = getJsonString(jinfo, "popStr");
					if (m.length()> 0) { 
						hasPopup = true; 
						p = m;
					}
				}				
			}
			if (hasPopup) {
				mainActivity.showAlert(p, "", "");
			}
		} catch (Exception JSONException) {
			return false;
		}
		return true;
	}

	/**
	 * Same lookup as parsePopup, but stores the text in popupMessage for showInfoDialog instead of
	 * showing an alert.
	 */
	public static boolean parseNotice(String response) {
				
		try {
			// Cleared first so an unparseable response leaves no stale text; then the dialog is
			// not shown and false is returned. On success the dialog opens even when no popStr was
			// found.
			popupMessage = "";
			JSONObject json = new JSONObject(response);
			
			String p = getJsonString(json, "popStr");
			
			boolean hasPopup = false;
			
			if (p.length() > 0) {
				hasPopup = true;
			} else {
				if (json.has("info")) {
					JSONObject jinfo = json.getJSONObject("info");
					String m = getJsonString(jinfo, "popStr");
					if (m.length()>0) { 
						hasPopup = true; 
						p = m;
					}
				}				
			}
			if (hasPopup) {
				popupMessage = p;
			}
		} catch (Exception JSONException) {
			return false;
		}
		
		mainActivity.showInfoDialog(context);
		
		return true;
	}

	/**
	 * Same lookup as parsePopup, keyed on popStrPay.
	 */
	public static boolean parsePayPopup(String response) {

		try {
			JSONObject json = new JSONObject(response);

			String p = getJsonString(json, "popStrPay");

			boolean hasPopup = false;

			if (p.length() > 0) {
				hasPopup = true;
			} else {
				if (json.has("info")) {
					JSONObject jinfo = json.getJSONObject("info");
					String m = getJsonString(jinfo, "popStrPay");
					if (m.length()>0) {
						hasPopup = true;
						p = m;
					}
				}
			}
			if (hasPopup) {
				mainActivity.showAlert(p, "", "");
			}
		} catch (Exception JSONException) {
			return false;
		}
		return true;
	}

	// token: "1", a character of the machine id, the two-digit random number and two mirrored characters
	public static void generateAuthToken() {
		try {
			// random is 1 to 99. With machineUid "abcdef", random 7 and nextDate ending "0315":
			// randomPos 1 gives "b" and its mirror index 4 gives "e"; dateRand 315 % 7 = 0 gives
			// dateRandPos 0 and mirror "f", so securityToken becomes "1b07fe".
			int random = new Random().nextInt(99) + 1;

			int randomPos = random % machineUid.length();
			int dateNum = Integer.parseInt(nextDate.substring(4, 8));
            int dateRand = dateNum % random;
			int dateRandPos = dateRand % machineUid.length();

			String randomDigits = machineUid.substring(randomPos, randomPos + 1);
			String leftPart = machineUid.substring(machineUid.length() - (randomPos + 1), machineUid.length() - randomPos);
			String rightPart = machineUid.substring(machineUid.length() - (dateRandPos + 1), machineUid.length() - dateRandPos);

			String randomStr = String.valueOf(random);
			if (randomStr.length() < 2) {
				randomStr = "0" + randomStr;
			}
			securityToken = "1" + randomDigits + randomStr + rightPart + leftPart;

		} catch (Exception e) {
			e.toString();
		}
	}
	
	/**
	 * Applies the "set" object: each key with a non-empty value overrides its field, ad networks
	 * are chosen before initialization, a newer announcement is shown, and a changed draw date
	 * restarts the app. Returns false when the response is not JSON or a numeric setting fails to
	 * parse.
	 */
	public static boolean parseSettings(String response) {

		try {
			JSONObject json = new JSONObject(response);
			
			if (json.has("set")) {
				JSONObject jset = json.getJSONObject("set");
				
				String l = getJsonString(jset, "liveOn");
				String vo = getJsonString(jset, "voucherOn");
				String ss = getJsonString(jset, "statOn");
				String an = getJsonString(jset, "analyzeOn");
				String fv = getJsonString(jset, "favOn");
				String rlv = getJsonString(jset, "refreshLive");
				String rof = getJsonString(jset, "refreshOff");
				String rtd = getJsonString(jset, "regTodate");
				String uvi = getJsonString(jset, "urlVisit");
				String udl = getJsonString(jset, "urlDownload");
				String uem = getJsonString(jset, "urlEmail");
				String url = getJsonString(jset, "urlReview");
				String ani = getJsonString(jset, "analyticId");
				String jpr = getJsonString(jset, "jackpot_prize");
				String jpct = getJsonString(jset, "jackpot_close_time");
				String jpcd = getJsonString(jset, "jackpot_close_date");
				String akd = getJsonString(jset, "annouceKeyAndroid");
				String amg = getJsonString(jset, "annouceMsgAndroid");
				String aul = getJsonString(jset, "annouceUrlAndroid");
				String ant = getJsonString(jset, "adsType");
				String apr = getJsonString(jset, "adsPremium");
				String aip = getJsonString(jset, "adsInterstitialPercent");
				String aic = getJsonString(jset, "adsInterstitial");
				String ndr = getJsonString(jset, "nextDrawDateStr");

				// Integer.parseInt throws on a non-numeric value, ending the whole method with
				// false and skipping every setting after it.
				if (l.length()>0) { liveOn = Integer.parseInt(l); }
				if (vo.length()>0) { voucherOn = Integer.parseInt(vo); }
				if (ss.length()>0) { statOn = Integer.parseInt(ss); }
				if (an.length()>0) { analyzeOn = Integer.parseInt(an); }
				if (fv.length()>0) { favOn = Integer.parseInt(fv); }
				if (rlv.length()>0) { refreshLive = Integer.parseInt(rlv); }
				if (rof.length()>0) { refreshOff = Integer.parseInt(rof); }
				if (rtd.length()>0) { nextDate = rtd; }
				if (uvi.length()>0) { visitUrl = uvi; }
				if (udl.length()>0) { downloadUrl = udl; }
				if (uem.length()>0) { emailUrl = uem; }
				if (url.length()>0) { reviewUrl = url; }
				if (ani.length()>0) { analyticId = ani; }
				if (jpr.length()>0) { jackpotPrize = jpr; }
				if (jpct.length()>0) { jackpotCloseTime = jpct; }
				if (jpcd.length()>0) { jackpotCloseDate = jpcd; }
				if (ndr.length()>0) { nextDrawLabel = ndr; }
				try {
					// jackpotCloseDate is split on single spaces as day, month, year: "15 Mar
					// 2024" gives closeDay "15" and closeMonthYear "Mar 2024". Fewer than three
					// parts throws inside this try and leaves both fields as they were.
					String[] sp = jackpotCloseDate.split(" ");
					if (!sp[1].equalsIgnoreCase("jan") && !sp[1].equalsIgnoreCase("feb")
							&& !sp[1].equalsIgnoreCase("mar") && !sp[1].equalsIgnoreCase("apr")
							&& !sp[1].equalsIgnoreCase("may") && !sp[1].equalsIgnoreCase("jun")
							&& !sp[1].equalsIgnoreCase("jul") && !sp[1].equalsIgnoreCase("aug")
							&& !sp[1].equalsIgnoreCase("sep") && !sp[1].equalsIgnoreCase("oct")
							&& !sp[1].equalsIgnoreCase("nov")) {
						sp[1].equalsIgnoreCase("dec");
					}
					closeMonthYear = sp[1] + " " + sp[2];
					closeDay = sp[0];
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (akd.length()>0) { announceKeyAndroid = akd; }
				if (amg.length()>0) { announceMsg = amg; }
				if (aul.length()>0) { announceUrl = aul; }
				if (ant.length()>0) { adsType = ant; }

				if (apr.length()>0) { adsPremium = apr; }

				// interstitialPercent follows every response, interstitialCount only the first one
				// that sends adsInterstitial.
				if (aip.length()>0) {
					interstitialPercent = Integer.parseInt(aip);
				}
				if (firstAdsRun) {
					if (aic.length() > 0) {
						interstitialCount = Integer.parseInt(aic);
						firstAdsRun = false;
					}
				}
				// Picks a banner network and an interstitial network by weighted random draw, only
				// until checkRange sets initialized.
				if (!initialized) {
					adsTypeIndex = 0;
					interstitialAdsIndex = 0;
					try {
						String aps = getJsonString(jset, "adsPercentAndroid");
						String dps = getJsonString(jset, "adsDblPercentAndroid");
						String fbps = getJsonString(jset, "adsFbPercentAndroid");
						if (aps.length() <= 0) { aps = "0"; }
						if (dps.length() <= 0) { dps = "0"; }
						if (fbps.length() <= 0) { fbps= "0"; }
						int adsPerc = Integer.parseInt(aps);
						int adsdblPerc = Integer.parseInt(dps);
						int adsfbPerc = Integer.parseInt(fbps);
						int adsTotal = adsPerc + adsdblPerc + adsfbPerc;

						// The draw in 0 to total-1 falls into ranges sized by each percent: 50, 30
						// and 20 give index 0 for 0-49, 1 for 50-79 and 2 for 80-99. When all
						// three are zero the draw is 0, no range holds it and the index stays 0.
						int adsDice = adsTotal > 0 ? new Random().nextInt(adsTotal) : 0;
						if (adsDice < adsPerc) {
							adsTypeIndex = 0;
						} else if (adsDice < (adsPerc + adsdblPerc)) {
							adsTypeIndex = 1;
						} else if (adsDice < adsTotal) {
							adsTypeIndex = 2;
						}

						String iap = getJsonString(jset, "adsInterstitialPercentAndroid");
						String dii = getJsonString(jset, "adsDblInterstitialPercentAndroid");
						String iai = getJsonString(jset, "adsFbInterstitialPercentAndroid");
						if (iap.length() <= 0) { iap = "0"; }
						if (dii.length() <= 0) { dii = "0"; }
						if (iai.length() <= 0) { iai = "0"; }

						int iapPerc = Integer.parseInt(iap);
						int diiPerc = Integer.parseInt(dii);
						int iaiPerc = Integer.parseInt(iai);
                        int intTotal = iapPerc + diiPerc + iaiPerc;

						// When all three interstitial percents are zero, nextInt(0) throws
						// IllegalArgumentException and the empty catch keeps interstitialAdsIndex
						// at 0, while the banner choice above stands.
						int intDice = new Random().nextInt(intTotal);
						if (intDice < iapPerc) {
							interstitialAdsIndex = 0;
						} else if (intDice < (iapPerc + diiPerc)) {
							interstitialAdsIndex = 1;
						} else if (intDice < intTotal) {
							interstitialAdsIndex = 2;
						}
					} catch (Exception e) {

					}
					// The chosen index selects the key the ad id is read from; an absent key gives
					// an empty id.
					if (adsTypeIndex == 0) {
						bannerAdId = getJsonString(jset, "adsAndroid");
					} else if (adsTypeIndex == 1) {
						bannerAdId = getJsonString(jset, "adsdblAndroid");
					} else if (adsTypeIndex == 2) {
						bannerAdId = getJsonString(jset, "adsfbAndroid");
					}
					if (interstitialAdsIndex == 0) {
						interstitialAdId = getJsonString(jset, "adsInterstitialAndroid");
					} else if (interstitialAdsIndex == 1) {
						interstitialAdId = getJsonString(jset, "adsdblInterstitialAndroid");
					} else if (interstitialAdsIndex == 2) {
						interstitialAdId = getJsonString(jset, "adsfbInterstitialAndroid");
					}
				}
				// announceMsg and announceUrl were updated above, so the alert shows this
				// response's text. The stored key rises to the new number, so each announcement is
				// shown once; non-numeric keys are ignored by the catch.
				if (announceKeyAndroid.length()>0) {
					try {
						if (announceKey.length() <= 0) {
							announceKey = "0";
						}
						if (Integer.parseInt(announceKey) < Integer.parseInt(announceKeyAndroid)) {
							announceKey = announceKeyAndroid;
							try { prefs.edit().putString("pref_i_ann", announceKey).apply(); } catch (Exception e) { e.toString(); }
							mainActivity.showAlert(announceMsg, announceUrl, "");
						}
					} catch (Exception j) {
						j.toString();
					}
				}
				// The first settings response only records nextDate; a later one with a different
				// nextDate restarts the app through mainActivity.
				if (lastDrawDate.equals("")) {
					lastDrawDate = nextDate;
				} else if (!lastDrawDate.equals(nextDate)) {
					lastDrawDate = nextDate;
					mainActivity.restartApp();
				}
			}
		} catch (Exception JSONException) {
			return false;
		}
		return true;
	}

	

	/**
	 * Copies each non-empty endpoint under "url" into its field; missing keys keep earlier values.
	 * Returns false only when the response is not JSON or saving to prefs throws.
	 */
	public static boolean parseUrls(String response) {
		
		try {
			JSONObject json = new JSONObject(response);
			
			if (json.has("url")) {
				JSONObject jurl = json.getJSONObject("url");
				
				String jl = getJsonString(jurl, "jLive");
				String jdl = getJsonString(jurl, "jDateList");
				String jh = getJsonString(jurl, "jHistory");
				String jp = getJsonString(jurl, "jPaymentAndroid");
				String js = getJsonString(jurl, "jStat");
				String ja = getJsonString(jurl, "jAnalyze");
				String jn = getJsonString(jurl, "jNoti");
				String jst = getJsonString(jurl, "jStore");
				String jo = getJsonString(jurl, "jOutlet");
				String jf = getJsonString(jurl, "jFav");
				getJsonString(jurl, "jVoucher");
				String ljl = getJsonString(jurl, "jLiveCache");
				String jos = getJsonString(jurl, "jOutletHit");
				
				if (jl.length()>0) { 
					liveUrl = jl;
					if (hideLiveUrls) {
						liveUrl = liveUrl.replace("jlive", "jlive_hide");
					}
				}
				
				// The live cache address also becomes cloudUrl, after the same jlive rewrite as
				// liveUrl, and is persisted under "init_cloudurl".
				if (ljl.length()>0) { 
					liveCacheUrl = ljl;
					if (hideLiveUrls) {
						liveCacheUrl = liveCacheUrl.replace("jlive", "jlive_hide");
					}
					cloudUrl = liveCacheUrl; 
					prefs.edit().putString("init_cloudurl", cloudUrl).apply();
				}
				
				if (jdl.length()>0) { dateListUrl = jdl; }
				if (jh.length()>0) { historyUrl = jh; }
				if (jp.length()>0) { paymentUrl = jp; }
				if (js.length()>0) { statUrl = js; }
				if (ja.length()>0) { analyzeUrl = ja; }
				if (jn.length()>0) { notiUrl = jn; }
				if (jo.length()>0) { outletUrl = jo; }
				if (jf.length()>0) { favUrl = jf; }
				if (jos.length()>0) { outletHitUrl = jos; }
				if (jst.length()>0) { storeUrl = jst; }
				
			}
		} catch (Exception JSONException) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Sorts the six main numbers ascending and zero-pads them to two characters; index 6, the
	 * extra number, is not touched.
	 */
	public static void padNumbers() {
		
		int[] orderedValues = new int[6];
		
		for (int i=0; i < 6; i++) {
			try {
				orderedValues[i] = Integer.parseInt(resultNumbers[i]);
			} catch (NumberFormatException e) {
				// Null or non-numeric entries become 999, so they sort last and are written back
				// as two spaces: "12", "5", "" sort to 5, 12, 999 and are written as "05", "12", "
				// ".
				orderedValues[i] = 999;
			}
		}
		
		Arrays.sort(orderedValues);
		
		for (int i=0; i < 6; i++) {
			if (orderedValues[i] < 999) {
				if (orderedValues[i] < 10) {
					resultNumbers[i] = "0" + String.valueOf(orderedValues[i]);
				} else {
					resultNumbers[i] = String.valueOf(orderedValues[i]);
				}
			} else { 
				resultNumbers[i] = "  ";
			}
		}
	}
	
	/**
	 * Turns a yyyyMMdd string into a label: mode 1 gives "dd MMM yy (day)", any other mode "day,
	 * dd MMM yy", with the day name from string resources. Returns "" unless the string has
	 * exactly eight characters; non-numeric parts throw NumberFormatException, and context must be
	 * set.
	 */
	public static String formatDate(String date, int mode) {

		if (date.length() == 8) {

			int month, dom, year;

			// Index 0 is unused so the array lines up with Calendar.DAY_OF_WEEK, which runs from 1
			// for Sunday to 7 for Saturday.
			String[] dayNames = new String[]{"", context.getString(R.string.sunday), context.getString(R.string.monday), context.getString(R.string.tuesday), context.getString(R.string.wednesday), context.getString(R.string.thursday), context.getString(R.string.friday), context.getString(R.string.sat)};

			month = Integer.parseInt(date.substring(4, 6)) - 1;
			dom = Integer.parseInt(date.substring(6, 8));
			year = Integer.parseInt(date.substring(0, 4));

			Calendar calendar = Calendar.getInstance();
			String language = Locale.getDefault().toString();
			DateFormat formatter = new SimpleDateFormat("dd MMM yy");
			// Locales whose name contains "zh" get day and year suffix characters in the pattern;
			// month names follow the default locale in both patterns.
			if (language.indexOf("zh") > -1) {
				formatter = new SimpleDateFormat("dd日 MMM yy年");
			}
			// clear() drops the current time so only the given date is set; the month was made
			// zero-based above because Calendar counts January as 0.
			calendar.clear();
			calendar.set(year, month, dom);
			int dow = calendar.get(Calendar.DAY_OF_WEEK);
			String dayName = dayNames[dow];
			if (mode == 1) {
				return formatter.format(calendar.getTime())+" ("+dayName+")";
			} else {
				return dayName + ", " + formatter.format(calendar.getTime());
			}
		} else return "";
	}

    /**
     * Wraps a SoundPool playing up to four streams at once. Keys 0-9, 20-29 and 40-49 hold the
     * digit sounds of packs 0, 1 and 2, and keys 60 and 61 are shared by all packs.
     */
    public static class SoundPlayer {
	private Context context;
	private SoundPool pool;
	/**
	 * Maps a sound key to the sample id returned by SoundPool.load.
	 */
	private HashMap soundIds;
	private AudioManager audioManager;
	
	/**
	 * Must run before loadSound, loadSounds or playSound, which use pool, soundIds and
	 * audioManager.
	 */
	public void initPool(Context context) {
		this.context = context;
		pool = new SoundPool(4,AudioManager.STREAM_MUSIC,0);
		
		soundIds = new HashMap();

		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}
	
	public void loadSound(int id, int resourceId) {
		soundIds.put(id, pool.load(context, resourceId, 1));
	}
	
	/**
	 * Plays at the music stream's current volume as a fraction of its maximum, e.g. 6 of 15 gives
	 * 0.4 on both channels; soundPack 3 plays nothing. Keys 60 and above play as given, lower keys
	 * are offset by 20 per pack, so digit 3 with pack 2 plays key 43. The current pack must have
	 * been loaded by loadSounds.
	 */
	public void playSound(int id) {
		if (TotoData.soundPack != 3) {
			float volumeCurrent = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float volumeMax = (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			float volume = volumeCurrent / volumeMax;
			if (id >= 60) {
				pool.play((Integer)soundIds.get(id), volume, volume, 1, 0, 1);
			} else if (TotoData.soundPack ==  0) {
				pool.play((Integer)soundIds.get(id), volume, volume, 1, 0, 1);
			} else if (TotoData.soundPack ==  1) {
				pool.play((Integer)soundIds.get(id+20), volume, volume, 1, 0, 1);
			} else if (TotoData.soundPack ==  2) {
				pool.play((Integer)soundIds.get(id+40), volume, volume, 1, 0, 1);
			}
		}
	}	
	
	/**
	 * Loads only the current pack's ten digits plus keys 60 and 61 on a new thread, then sets
	 * soundsLoaded; after soundPack changes this must run again before playSound can find the new
	 * pack's keys.
	 */
	public void loadSounds() {
		new Thread() {
			@Override
			public void run() {
				if (TotoData.soundPack ==  0) {
					loadSound(0, R.raw.loteria_digit0);
					loadSound(1, R.raw.loteria_digit1);
					loadSound(2, R.raw.loteria_digit2);
					loadSound(3, R.raw.loteria_digit3);
					loadSound(4, R.raw.loteria_digit4);
					loadSound(5, R.raw.loteria_digit5);
					loadSound(6, R.raw.loteria_digit6);
					loadSound(7, R.raw.loteria_digit7);
					loadSound(8, R.raw.loteria_digit8);
					loadSound(9, R.raw.loteria_digit9);
				} else if (TotoData.soundPack ==  1) {
					loadSound(20, R.raw.click_digit0);
					loadSound(21, R.raw.click_digit1);
					loadSound(22, R.raw.click_digit2);
					loadSound(23, R.raw.click_digit3);
					loadSound(24, R.raw.click_digit4);
					loadSound(25, R.raw.click_digit5);
					loadSound(26, R.raw.click_digit6);
					loadSound(27, R.raw.click_digit7);
					loadSound(28, R.raw.click_digit8);
					loadSound(29, R.raw.click_digit9);
				} else if (TotoData.soundPack ==  2) {
					loadSound(40, R.raw.classic_digit0);
					loadSound(41, R.raw.classic_digit1);
					loadSound(42, R.raw.classic_digit2);
					loadSound(43, R.raw.classic_digit3);
					loadSound(44, R.raw.classic_digit4);
					loadSound(45, R.raw.classic_digit5);
					loadSound(46, R.raw.classic_digit6);
					loadSound(47, R.raw.classic_digit7);
					loadSound(48, R.raw.classic_digit8);
					loadSound(49, R.raw.classic_digit9);
				}
				loadSound(60, R.raw.advise_4digit);
				loadSound(61, R.raw.advise_6digit);	
				soundsLoaded = true;
				System.gc();
			}
		}.start();
	}
}
}
