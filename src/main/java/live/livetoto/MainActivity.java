/*
 * Runs the main screen: a tab host with eight embedded activities, five custom tab buttons, the
 * slide animations between tabs, and the ads, dialogs and server calls around them. Startup is a
 * chain. onCreate fills TotoData and the views, and checkPhonePermission reaches initDeviceId
 * either directly or through onRequestPermissionsResult. initDeviceId then calls initApp, which
 * loads saved state, wires the tabs in setupTabs and sends the first request. Nearly all state is
 * held in static TotoData fields shared with the tab activities. Favourites are kept as one
 * delimited string in SharedPreferences, and three number-grid dialogs edit TotoData lists, one of
 * them also working out prize shares for a bet against the shown draw.
 */
package live.livetoto;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Extends TabActivity so that each tab's content is a whole activity started from an Intent. Tabs
 * are switched by the LinearLayout buttons wired in setupTabs, which change the current tab only
 * when the slide-out animation ends.
 */
public class MainActivity extends TabActivity {
	
    Random random = new Random();

	/**
	 * Obtained with getTabHost in onCreate; setupTabs and every animation listener rely on it
	 * being set before they run.
	 */
	TabHost tabHost;
	Resources resources;

	FrameLayout contentFrame, secondaryFrame;
	LinearLayout resultsTabButton, historyTabButton, statTabButton, analysisTabButton, moreTabButton;
	ImageView resultsIcon, historyIcon, statIcon, analysisIcon, moreIcon;
	TextView resultsLabel, historyLabel, statLabel, analysisLabel, moreLabel;
	
	/**
	 * Index of the tab to show, 0 to 4, in the order the tabs are added in onCreate. Buttons set
	 * it before starting the slide, and the slide-out listener applies it with setCurrentTab once
	 * the content is off screen.
	 */
	int currentTab;
	/**
	 * True while the results tab is chosen. The slide-out listener reads it to decide which
	 * ResultActivity panels to show, and the results button animates only when it was false before
	 * the click.
	 */
	boolean resultsSelected = true;
	/**
	 * Built in setupTabs once screenWidth is known. The tab slide pairs out-left with
	 * in-from-right. History paging uses out-left-page then in-from-right-page, or out-right then
	 * in-from-left, and each out animation starts its partner when it ends.
	 */
	Animation slideOutLeftAnimation, slideInFromRightAnimation;
	Animation slideOutLeftPageAnimation, slideOutRightAnimation;
	Animation slideInFromRightPageAnimation, slideInFromLeftAnimation;
	
	/**
	 * Kept as a field, but showAlert builds a new one on every call, so only the latest builder is
	 * held.
	 */
	AlertDialog.Builder dialogBuilder;
	
	/**
	 * The loaded Ad Manager interstitial, or null. It is set by the load callback, shown and
	 * consumed by resetAndAnimate, and cleared to null when the ad is dismissed or fails to show.
	 */
	public AdManagerInterstitialAd interstitialAd;
	/**
	 * Built in initAds on the Ad Manager path and reused for both the banner load and the
	 * interstitial loads in the slide-out listener.
	 */
	public AdManagerAdRequest adRequest;
	public AdManagerAdView bannerAd;
    public NativeAdLayout nativeAdLayout;
    public NativeAd nativeAd;
	public com.facebook.ads.InterstitialAd facebookInterstitial;	
	/**
	 * Set true when an interstitial finishes loading and back to false once resetAndAnimate shows
	 * it. While it is true, the slide-out listener starts no new interstitial load.
	 */
	public boolean interstitialReady = false;
	/**
	 * Starts true and is cleared by initAds for interstitial provider indexes 0, 1 and 2. Until
	 * then the slide-out listener starts no interstitial load.
	 */
	boolean firstInterstitialPending = true;
	/**
	 * Holds the Ad Manager banner view; initAds hides it when no ad is requested.
	 */
	public FrameLayout bannerContainer;
	
	/**
	 * Converts the HTML with Html.fromHtml so the share target receives styled text, then wraps
	 * the intent in a chooser. FLAG_ACTIVITY_NEW_TASK lets callers pass a non-activity context.
	 * The chooser title is read through TotoData.context, which onCreate sets, so this must not
	 * run before onCreate.
	 */
	public static void shareHtml(Context context, String htmlText) {
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/html");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(htmlText));
	    
	    Intent startIntent = Intent.createChooser(sendIntent, TotoData.context.getString(R.string.select_share));
	    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(startIntent);
	}
	
	/**
	 * When emailAddress is empty, the caller's emailText is sent as it is, with no recipient.
	 * Otherwise the recipient is set and emailText is replaced by a summary: app version, model
	 * and release, renew date, mobile number and device id, ending with a dashed line.
	 */
	public static void emailFeedback(Context context, String emailAddress, String emailText) {
	    Intent emailIntent = new Intent(Intent.ACTION_SEND);
	    emailIntent.setType("plain/text");
		if ( emailAddress.length() > 0 ) {
		    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailAddress });	

		    String mobileNo = TotoData.mobile;
			// Numbers of 3 to 8 characters get the 65 prefix. An empty or very short number is
			// left as it is, so a missing number shows as empty rather than as the bare prefix.
			if ( mobileNo.length() <= 8 && mobileNo.length() > 2 ) {
				mobileNo = "65" + mobileNo;
			}

			String deviceInfo = "";
			try {
				deviceInfo = "Android model: " + Build.MODEL + "\n" + "Android version: " + Build.VERSION.RELEASE + "\n";				
			} catch (Exception ex) {				
			}
			
			emailText = "App version: " + TotoData.appVersion + "\n" + deviceInfo + "Renew Date: " + TotoData.regDate +
					"\nMobile Number: " + mobileNo +
					"\nDevice ID: " + TotoData.machineUid +
					"\n(Device ID will be needed for inquiries)" +
					"\n-----------------------\n";
		}
		emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
	    
	    Intent startIntent = Intent.createChooser(emailIntent, TotoData.context.getString(R.string.select_share));
	    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(startIntent);
	}
	
	/**
	 * Same chooser pattern as shareHtml, but it sends plain text and uses the select_menu title.
	 */
	public static void shareText(Context context, String shareText) {
	    Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("plain/text");
	    sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
	    
	    Intent startIntent = Intent.createChooser(sendIntent, TotoData.context.getString(R.string.select_menu));
	    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    context.startActivity(startIntent);
	}
	 
    /**
     * Opens an SMS composer through ACTION_VIEW on the bare sms: scheme, with the body prefilled
     * and an empty address, so the user picks the recipient. If no app handles the intent, the
     * exception from startActivity is swallowed and nothing is shown.
     */
    public static void sendSms(Context context, String smsBody) {
    	Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
    	smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	smsIntent.setData(Uri.parse("sms:"));
    	
        smsIntent.putExtra("sms_body", smsBody);
        smsIntent.putExtra("address", "");
        
    	try {
    		context.startActivity(smsIntent);
    	} catch (Exception ex) {        			
    	}	    	
    }
    
    /**
     * Stores TotoData.mobile under pref_i_mob, the key loadSavedState reads at startup.
     */
    public void saveMobileNumber() {
		TotoData.prefs.edit().putString("pref_i_mob", TotoData.mobile).apply();
    }
    
    /**
     * Doubles as a getter: the argument get returns the stored list untouched. Any other argument
     * is a dot-separated bet such as 3.15.42. It is prepended to pref_i_favnum and sent to favUrl
     * as an add request through RequestTask code 11, and the new full list is returned.
     */
    public static String saveFavorite(String betNumbers) {
		String favList = TotoData.prefs.getString("pref_i_favnum", "");
		if ( betNumbers.equals("get") ) {
			return favList;
		}
		// Each entry is laid out as label|id|numbers, and entries are joined by @@ with the newest
		// first. setupTabs splits on these same separators into statItems, searchResults and
		// recentNumbers, so changing one side means changing both. Entries added here all carry
		// the fixed middle field 123456.
		favList = TotoData.nextDrawLabel + "|123456|" + betNumbers + "@@" + favList;
		TotoData.prefs.edit().putString("pref_i_favnum", favList).apply();
		

		String urlSuffix, paramText;
		// Appends with & when favUrl already has a query string and with ? otherwise. Both
		// branches send the same parameters: fac=add, with the bet in fdt and the draw label in
		// fdd.
		if ( TotoData.favUrl.contains("?") ) {
			paramText = "&" + TotoData.buildQueryString() + 
					"&fac=add" + 
					"&fli=" + "1" +
					"&fdt=" + betNumbers +
					"&fdd=" + TotoData.nextDrawLabel +
					"&lid=" + "1";
			urlSuffix = paramText;
		} else {
			paramText = "?" + TotoData.buildQueryString() + 
					"&fac=add" + 
					"&fli=" + "1" +
					"&fdt=" + betNumbers +
					"&fdd=" + TotoData.nextDrawLabel +
					"&lid=" + "1";
			urlSuffix = paramText;
		}
		new RequestTask(11).execute(TotoData.favUrl + urlSuffix );
		return favList;
    }
	
	/**
	 * Flattens the favorite numbers whose label matches resultDate into monthLabels, one two-digit
	 * string per number.
	 */
	public static void buildSplitNumbers() {
		try {
		// The first pass only counts parts so the array can be sized. The second pass fills it, so
		// both passes must apply the same resultDate filter. recentNumbers and statItems are
		// parallel lists read at the same index.
		if ( TotoData.recentNumbers != null && TotoData.recentNumbers.size() > 0 ) {
			int counter = 0; 
			for ( int x=0; x<TotoData.recentNumbers.size(); x++ ) {
				if ( TotoData.statItems.get(x).equals(TotoData.resultDate) ) {
					counter += TotoData.recentNumbers.get(x).split("\\.").length; 
				}
			}
			TotoData.monthLabels = new String[counter];
			
			counter = 0;
			for (int x = 0; x < TotoData.recentNumbers.size(); x++) {
					if (TotoData.statItems.get(x).equals(TotoData.resultDate)) {
						String[] parts = TotoData.recentNumbers.get(x).split("\\.");
						for (int y = 0; y < parts.length; y++) {
							// Single-digit parts are zero-padded, so a matching entry 3.15.42
							// fills three consecutive slots with 03, 15 and 42.
							TotoData.monthLabels[counter] = parts[y];

							if (TotoData.monthLabels[counter].length() < 2) {
								TotoData.monthLabels[counter] = "0" + TotoData.monthLabels[counter];
							}
							counter++;
						}
					}
			}
		}
		} catch (Exception e) {
    		// Any exception is printed and ends the work; monthLabels keeps whatever was assigned
    		// before it.
    		e.printStackTrace();
		}
	}
	
	/**
	 * Reads the renew date, creation date, device id and announcement key from prefs, each
	 * defaulting to the string 0 when absent, then applies the mobile number rule below. Called
	 * from initApp.
	 */
	public static void loadSavedState() {
		TotoData.regDate = TotoData.prefs.getString("pref_i_rdt", "0");
		TotoData.createDate = TotoData.prefs.getString("pref_i_cdt", "0");
		TotoData.deviceId = TotoData.prefs.getString("pref_i_did", "0");
		TotoData.announceKey = TotoData.prefs.getString("pref_i_ann", "0");

		// The default "0" has one character, so with no stored number mobile becomes "" and
		// hasMobile false. Only numbers longer than seven characters are kept. A
		// stored empty string skips the block and leaves mobile as it was.
		String tempMobile = TotoData.prefs.getString("pref_i_mob", "0");
		if ( tempMobile.length() > 0 ) {
			TotoData.mobile = tempMobile;
			if ( TotoData.mobile.length() > 7 ) {
				TotoData.hasMobile = true;
			} else {
				TotoData.mobile = "";
				TotoData.hasMobile = false;
			}
		}		
	}
	
	/**
	 * Sends params as an application/x-www-form-urlencoded POST and returns true only for HTTP
	 * 200. Keys and values are joined as key=value pairs with & between them and are not encoded
	 * here, so callers must pass values that are already form-encoded. A malformed URL or any
	 * exception while connecting returns false after printing the trace. The call blocks until the
	 * response code arrives, so it must run off the UI thread.
	 */
	public static boolean postForm( String urlString, Map params ) throws IOException {		
		URL url;
		try {
			url = new URL(urlString);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		}
		StringBuilder bodyBuilder = new StringBuilder();
		Iterator iterator = params.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry param = (Map.Entry) iterator.next();
			bodyBuilder.append( (String) param.getKey()).append('=')
					.append((String) param.getValue());
			if (iterator.hasNext()) {
				bodyBuilder.append('&');
			}
		}
		String body = bodyBuilder.toString();
		url.toString();
		// Android's default charset is UTF-8, which matches the Content-Type header.
		// setFixedLengthStreamingMode is given exactly this array's length, so the body written
		// must be this same array.
		byte[] bytes = body.getBytes();
		HttpURLConnection conn = null;
		int respCode;

		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setFixedLengthStreamingMode(bytes.length);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			conn.setRequestProperty( "User-Agent", "LiveToto Android " + System.getProperty("http.agent") );
			// post the request
			OutputStream out = conn.getOutputStream();
			out.write(bytes);
			out.close();

			// handle the response
			respCode = conn.getResponseCode();
			// Only a 200 answer records the token in prefs and clears tokenPending.
			if (respCode == 200) {
				TotoData.prefs.edit().putString("token", TotoData.pushToken).apply();
				TotoData.tokenPending = false;
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// disconnect runs on every path out of the try, including the early return true.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return false;
	}
	
	/**
	 * Marks the token as pending. If notiUrl is set, it then posts pushToken as the tok form field
	 * to notiUrl plus the common query string. postForm clears tokenPending only on a 200 answer,
	 * so after any failure the flag stays true. With no notiUrl, the method only sets the flag.
	 */
	public static void postToken() {
		TotoData.tokenPending = true;		
		if ( TotoData.notiUrl != null && TotoData.notiUrl.length() > 0 ) {
	    	String paramText = TotoData.buildQueryString();
	    	String suffix;
			if ( TotoData.notiUrl.contains("?") )
				suffix = "&" + paramText;
			else
				suffix = "?" + paramText;
			
	  	  	paramText = TotoData.notiUrl + suffix;
	  	  	
	  	  	Map params = new HashMap();
			params.put("tok", TotoData.pushToken);
			// A random pause of 2000 to 2999 ms, used only when postForm throws IOException; the
			// method then returns without another attempt.
			long sleepTime = 2000 + new Random().nextInt(1000);
			
			try {
				MainActivity.postForm(paramText, params);
			} catch (IOException ex) {
				try {
					Thread.sleep(sleepTime);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Puts the UI and shared state into the starting position and wires every tab button and
	 * animation listener. It reads screenWidth, so onCreate must have run first. It also reads the
	 * disclaimer, sound, sort and replay prefs. At the end it rebuilds the favourites lists from
	 * pref_i_favnum.
	 */
	public void setupTabs() {
    	tabHost.setCurrentTab(0);
    	Drawable d = getResources().getDrawable(R.drawable.separator);
		TotoData.icon = TotoData.drawableToBitmap(1, 1, d, Bitmap.Config.ARGB_4444);

    	TotoData.soundsLoaded = false;
    	// The sound pack index is stored as a string and parsed here. soundsLoaded is cleared
    	// before the pool is rebuilt and the sounds are loaded.
    	TotoData.soundPack = Integer.parseInt(TotoData.prefs.getString("pref_sound", "0"));
    	TotoData.soundPlayer.initPool(this);
    	TotoData.soundPlayer.loadSounds();    	

    	TotoData.sortNumbers = TotoData.prefs.getBoolean("pref_sort", false);
    	TotoData.replayDraw = TotoData.prefs.getBoolean("pref_simul", false);    	    	    	    	
    	
    	TotoData.isBusy = false;
    	
    	// The disclaimer counts as accepted only when pref_disclaimerok is exactly 1. While
    	// disclaimerPending is true, every tab button click is ignored.
    	String disclaimerOk = TotoData.prefs.getString("pref_disclaimerok", "0");
    	if ( disclaimerOk.equals("1") ) {	    		
    		TotoData.resultActivity.disclaimerPending = false;
    	} else {
    		TotoData.resultActivity.disclaimerPending = true;
    	}    	
    	
    	// Resets to the results tab. historyIndex 0 is the base for the paging offsets in the
    	// slide-in listeners.
    	currentTab = 0;
    	TotoData.historyIndex = 0;
    	resultsSelected = true;

    	// Slides use screenWidth, the screen width in pixels set in onCreate, so each slide moves
    	// the content one full screen.
    	slideOutLeftAnimation = new TranslateAnimation( 0.0f, -TotoData.screenWidth, 0.0f, 0.0f );
    	slideOutLeftAnimation.setDuration(400);
    	slideOutLeftAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    	
    	slideInFromRightAnimation = new TranslateAnimation( TotoData.screenWidth, 0.0f, 0.0f, 0.0f);
    	slideInFromRightAnimation.setDuration(400);
    	slideInFromRightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    	
	    // Runs when the content has slid fully off to the left. The tab is switched while nothing
	    // is visible, the ResultActivity panels are set, an interstitial may be requested, and
	    // only then does the new content slide in from the right. On a tab other than results,
	    // only the history panel stays visible.
	    slideOutLeftAnimation.setAnimationListener(new AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	tabHost.setCurrentTab(currentTab);
	        	
	        	if ( resultsSelected ) {
	        		TotoData.resultActivity.historyPanel.setVisibility(View.VISIBLE);
	        		TotoData.resultActivity.resultPanel.setVisibility(View.VISIBLE);
	        		TotoData.resultActivity.numberPanel.setVisibility(View.VISIBLE);
	        	} else {
	        		TotoData.resultActivity.historyPanel.setVisibility(View.VISIBLE);
	        		TotoData.resultActivity.resultPanel.setVisibility(View.GONE);
	        		TotoData.resultActivity.numberPanel.setVisibility(View.GONE);
	        	}
	        	
	        	try {
	    	       	// An interstitial load is tried only when all of these hold: interstitialCount
	    	       	// is above zero, no ad is already waiting, the user is outside the valid range
	    	       	// or has adsPremium set to 1, and initAds has cleared
	    	       	// firstInterstitialPending.
	    	       	if ( TotoData.interstitialCount > 0 &&
	    	       			interstitialReady == false && (TotoData.isValidRange == false || TotoData.adsPremium.equals("1") ) ){
	    	       		if ( firstInterstitialPending == false ) {			 
	    					// Provider indexes 0 and 1 both use Ad Manager and 2 uses Audience
	    					// Network; any other index loads nothing.
	    					switch ( TotoData.interstitialAdsIndex ) {
	    						case 0:
	    						case 1: {
	    							
	    							/** AdMob **/
	    							int nRandom = new Random().nextInt(100);
	    							if ( nRandom < TotoData.interstitialPercent ) {
	    									
	    			    				AdManagerInterstitialAd.load(
	    			    						TotoData.mainActivity,
	    			    						TotoData.interstitialAdId,
	    			        					adRequest,
	    			        					new AdManagerInterstitialAdLoadCallback() {
	    			        						@Override
	    			        						public void onAdFailedToLoad( LoadAdError loadAdError) {
	    			        							// A failed load only drops any previous ad.
	    			        							// interstitialReady stays false, so a later tab
	    			        							// change can try again.
	    			        							loadAdError.toString();
	    			        							interstitialAd = null;
	    			        						}
	
	    			        						@Override
		    			        					public void onAdLoaded( AdManagerInterstitialAd loadedAd ) {
	    			        							onInterstitialLoaded( loadedAd );
	    			        						}

	    			        						public void onInterstitialLoaded( AdManagerInterstitialAd loadedAd) {
	    			        							interstitialAd = loadedAd;
	    			        						    
	    			        						    // Immersive mode hides the system bars while the
	    			        						    // interstitial is full screen.
	    			        						    interstitialAd.setImmersiveMode(true);
	    			        						    interstitialReady = true;
	    			        						    // In this branch the count drops only when an ad
	    			        						    // actually loads. The same callback sets
	    			        						    // interstitialReady so that resetAndAnimate uses the
	    			        						    // ad on the next tab change.
	    			        						    TotoData.interstitialCount--;
	    			        						}
	    			        					}
	    			        			);
		    			        		
		    			        		// Clearing interstitialAd on dismissal or on a failure to
		    			        		// show means a shown ad is not kept for reuse.
		    			        		interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
		    			        		    @Override
		    			        		    public void onAdDismissedFullScreenContent() {
		    			        		        interstitialAd = null;
		    			        		    }
	
		    			        				@Override
		    			        				public void onAdShowedFullScreenContent() {
		    			        				}

		    			        		    @Override
		    			        		    public void onAdFailedToShowFullScreenContent(com.google.android.gms.ads.AdError adError) {
		    			        		        interstitialAd = null;
		    			        		    }

		    			        		    @Override
		    			        		    public void onAdImpression() {
		    			        		    }

		    			        		    @Override
		    			        		    public void onAdClicked() {
		    			        		    }						    
		    			        		});

	    							}
	    							
	    						} break;

	    						case 2: {
	    							
	    							/** Facebook **/
	    							
	    							int nRandom = new Random().nextInt(100);
	    							if ( nRandom < TotoData.interstitialPercent ) {
	    								
	    								// The Audience Network ad is created and loaded here with
	    								// a listener whose callbacks do nothing.
	    								facebookInterstitial = new com.facebook.ads.InterstitialAd( TotoData.context, TotoData.interstitialAdId );
	    						    	InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
	    						            @Override
	    						            public void onInterstitialDisplayed(Ad ad) {
	    						            }
	
	    						            @Override
	    						            public void onInterstitialDismissed(Ad ad) {
	    						            }
	
	    						            @Override
	    						            public void onError(Ad ad, AdError adError) {
	    						            	adError.getErrorMessage();
	    						            }
	
		    						        @Override
		    						        public void onAdLoaded(Ad ad) {
		    						        }
	
		    						        @Override
		    						        public void onAdClicked(Ad ad) {
		    						        }
	
		    						        @Override
		    						        public void onLoggingImpression(Ad ad) {
		    						        }
	    						        };
	    						        facebookInterstitial.loadAd( facebookInterstitial.buildLoadAdConfig().withAdListener(interstitialAdListener).build() );
	    							}
	    							// Unlike the Ad Manager branch, the count drops on every pass
	    							// through this case, whether or not the random check let a
	    							// load start.
	    							TotoData.interstitialCount--;
	    						} break;
	    					}
	    				}
	       			}
	       	    } catch ( Exception ex ) {
	       	    	ex.printStackTrace();
	       	    }	        		        	
	        	 
	        	// Started last, so the in-slide begins from the newly selected tab.
	        	contentFrame.startAnimation(slideInFromRightAnimation);
	        }

	        @Override public void onAnimationRepeat(Animation animation) {
	        }

	        @Override public void onAnimationStart(Animation animation) {
	        }
	    });
	    
    	// Paging animations use the same full-screen distance and 400 ms duration as the tab
    	// slides.
    	slideOutLeftPageAnimation = new TranslateAnimation( 0.0f, -TotoData.screenWidth, 0.0f, 0.0f );
    	slideOutLeftPageAnimation.setDuration(400);
    	slideOutLeftPageAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    	slideOutRightAnimation = new TranslateAnimation( 0.0f, TotoData.screenWidth, 0.0f, 0.0f );
    	slideOutRightAnimation.setDuration(400);
    	slideOutRightAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    	slideInFromRightPageAnimation = new TranslateAnimation( TotoData.screenWidth, 0.0f, 0.0f, 0.0f);
    	slideInFromRightPageAnimation.setDuration(400);
    	slideInFromRightPageAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    	
    	slideInFromLeftAnimation = new TranslateAnimation( -TotoData.screenWidth, 0.0f, 0.0f, 0.0f);
    	slideInFromLeftAnimation.setDuration(400);
    	slideInFromLeftAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
    	
    	// Each page out-slide hands over to its matching in-slide. The in-slide's onAnimationStart
    	// selects the new history item, so the data changes as the content comes into view.
    	slideOutLeftPageAnimation.setAnimationListener(new AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	contentFrame.startAnimation( slideInFromRightPageAnimation );
	        }

	        @Override public void onAnimationRepeat(Animation animation) {
	        }

	        @Override public void onAnimationStart(Animation animation) {
	        }
	    });

    	slideOutRightAnimation.setAnimationListener(new AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {
	        	contentFrame.startAnimation( slideInFromLeftAnimation );
	        }

	        @Override public void onAnimationRepeat(Animation animation) {
	        }

	        @Override public void onAnimationStart(Animation animation) {
	        }
	    });
    	
    	slideInFromRightPageAnimation.setAnimationListener(new AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) {       	        		        	
	       }
	        
	        @Override public void onAnimationRepeat(Animation animation) {
	        }

	        @Override public void onAnimationStart(Animation animation) {        
	        	// Coming in from the right opens the item at historyIndex - 1; coming in from the
	        	// left opens historyIndex + 1. setupTabs resets historyIndex to 0.
	        	TotoData.historyActivity.selectDate( TotoData.historyIndex - 1 );
        		// Each visibility change requests a new layout, so the seven number views are laid
        		// out again for the newly selected date.
        		for ( int x=0; x<7; x++ ) {
    				TotoData.resultActivity.numberViews[x].setVisibility(View.GONE);
    				TotoData.resultActivity.numberViews[x].setVisibility(View.VISIBLE);
        		}
	        }
	    });

    	slideInFromLeftAnimation.setAnimationListener(new AnimationListener() {
	        @Override
	        public void onAnimationEnd(Animation animation) { 	        		        	
	       }
	        
	        @Override public void onAnimationRepeat(Animation animation) {
	        }

	        @Override public void onAnimationStart(Animation animation) {        
	        	TotoData.historyActivity.selectDate( TotoData.historyIndex + 1 );
        		for ( int x=0; x<7; x++ ) {
    				TotoData.resultActivity.numberViews[x].setVisibility(View.GONE);
    				TotoData.resultActivity.numberViews[x].setVisibility(View.VISIBLE);
        		}
	        }
	    });

    	// The tab-change listener is empty; all work on a switch happens in the slide-out
    	// listener.
    	tabHost.setOnTabChangedListener(new OnTabChangeListener() {
    		@Override
    		public void onTabChanged(String tabId) {
    		}
    	});

    	// Like every tab button, highlights its own icon and label and greys the rest. It animates
    	// only when coming from another tab, clearing the numbers first, but it fetches fresh
    	// results on every click, even when results were already shown.
    	resultsTabButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
	        	if ( TotoData.resultActivity.disclaimerPending == false ) {

	    			resultsIcon.setImageResource(R.drawable.ic_ball_red);
	    			historyIcon.setImageResource(R.drawable.ic_notif_loc);
	    			statIcon.setImageResource(R.drawable.ic_notif_stat);
	    			analysisIcon.setImageResource(R.drawable.ic_notif_sort);
	    			moreIcon.setImageResource(R.drawable.ic_notif_set);
	
	    			resultsLabel.setTextColor( Color.parseColor("#970909") );
	    			historyLabel.setTextColor( Color.parseColor("#929292") );
	        		statLabel.setTextColor( Color.parseColor("#929292") );
	        		analysisLabel.setTextColor( Color.parseColor("#929292") );
	        		moreLabel.setTextColor( Color.parseColor("#929292") );
	        		
	        		currentTab = 0;
	        		boolean isOtherTab = !resultsSelected;
	        		resultsSelected = true;
	        		
	        		if ( isOtherTab ) {
	        			TotoData.resultActivity.clearNumbers();
	        			resetAndAnimate();
	        		}
	        		
	        		String urlSuffix, paramText;			
	        		if ( TotoData.liveUrl.contains("?") ) {
	        			paramText = "&" + TotoData.buildQueryString();
	        			urlSuffix = paramText;
	        		}
	        		else {
	        			paramText = "?" + TotoData.buildQueryString();
	        			urlSuffix = paramText;
	        		}
	
	        		// loadSavedState defaults regDate to the string 0, which is non-empty, so
	        		// liveUrl is used only when regDate is null or an empty string. Both targets
	        		// use RequestTask code 1.
	        		if ( TotoData.regDate != null && TotoData.regDate.length() > 0 ) {
	        			new RequestTask(1).execute(TotoData.cloudUrl + urlSuffix);    			
	        		} else {
	        			new RequestTask(1).execute(TotoData.liveUrl + urlSuffix);
	        		}
	        	}
    		}
    	});
    	
	    // Animates only when moving from another tab. It requests the date list on every click
	    // unless a load is already in progress, as shown by TotoData.loading.
	    historyTabButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
	        	if ( TotoData.resultActivity.disclaimerPending == false ) {
	    			resultsIcon.setImageResource(R.drawable.ic_ball_white);
	    			historyIcon.setImageResource(R.drawable.ic_notif_loc_sel);
	    			statIcon.setImageResource(R.drawable.ic_notif_stat);
	    			analysisIcon.setImageResource(R.drawable.ic_notif_sort);    			
	    			moreIcon.setImageResource(R.drawable.ic_notif_set);
	
	    			resultsLabel.setTextColor( Color.parseColor("#929292") );
	    			historyLabel.setTextColor( Color.parseColor("#970909") );
	        		statLabel.setTextColor( Color.parseColor("#929292") );
	        		analysisLabel.setTextColor( Color.parseColor("#929292") );
	        		moreLabel.setTextColor( Color.parseColor("#929292") );

	        		resultsSelected = false;
	        		if ( currentTab != 1 ) {
		        		currentTab = 1;        		
		        		resetAndAnimate();
	        		}
	        		if (!TotoData.loading) {
	        			requestHistory();
	        		}
	        	}
    		}
    	});

    	// Stat, analysis and more follow the same pattern: clear resultsSelected and animate only
    	// if currentTab changes. They send no request here.
    	statTabButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
	        	if ( TotoData.resultActivity.disclaimerPending == false ) {

	    			resultsIcon.setImageResource(R.drawable.ic_ball_white);
	    			historyIcon.setImageResource(R.drawable.ic_notif_loc);
	    			statIcon.setImageResource(R.drawable.ic_notif_stat_sel);
	    			analysisIcon.setImageResource(R.drawable.ic_notif_sort);    			
	    			moreIcon.setImageResource(R.drawable.ic_notif_set);
	
	    			resultsLabel.setTextColor( Color.parseColor("#929292") );
	    			historyLabel.setTextColor( Color.parseColor("#929292") );
	        		statLabel.setTextColor( Color.parseColor("#970909") );
	        		analysisLabel.setTextColor( Color.parseColor("#929292") );
	        		moreLabel.setTextColor( Color.parseColor("#929292") );

	    			resultsSelected = false;
	        		if ( currentTab != 2 ) {
		        		currentTab = 2;        		
		        		resetAndAnimate();
	        		}
	        	}
    		}
    	});

    	analysisTabButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
	        	if ( TotoData.resultActivity.disclaimerPending == false ) {

	    			resultsIcon.setImageResource(R.drawable.ic_ball_white);
	    			historyIcon.setImageResource(R.drawable.ic_notif_loc);    			
	    			statIcon.setImageResource(R.drawable.ic_notif_stat);    			
	    			analysisIcon.setImageResource(R.drawable.ic_notif_sort_sel);
	    			moreIcon.setImageResource(R.drawable.ic_notif_set);
	
	    			resultsLabel.setTextColor( Color.parseColor("#929292") );
	    			historyLabel.setTextColor( Color.parseColor("#929292") );
	        		statLabel.setTextColor( Color.parseColor("#929292") );    			
	        		analysisLabel.setTextColor( Color.parseColor("#970909") );
	        		moreLabel.setTextColor( Color.parseColor("#929292") );

	        		resultsSelected = false;
	        		if ( currentTab != 3 ) {
		        		currentTab = 3;        		
		        		resetAndAnimate();
	        		}
	        	}
    		}
    	});
    	moreTabButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
	        	if ( TotoData.resultActivity.disclaimerPending == false ) {

	    			resultsIcon.setImageResource(R.drawable.ic_ball_white);
	    			historyIcon.setImageResource(R.drawable.ic_notif_loc);
	    			statIcon.setImageResource(R.drawable.ic_notif_stat);    			
	    			analysisIcon.setImageResource(R.drawable.ic_notif_sort);
	    			moreIcon.setImageResource(R.drawable.ic_notif_set_sel);
	
	    			resultsLabel.setTextColor( Color.parseColor("#929292") );
	    			historyLabel.setTextColor( Color.parseColor("#929292") );
	        		statLabel.setTextColor( Color.parseColor("#929292") );    			
	        		analysisLabel.setTextColor( Color.parseColor("#929292") );
	        		moreLabel.setTextColor( Color.parseColor("#970909") );

	        		resultsSelected = false;
	        		if ( currentTab != 4 ) {
		        		currentTab = 4;        		
		        		resetAndAnimate();
	        		}
	        	}
    		}
    	});
    	
		// Retrieve from cache
		try {
			// Reads the favourites through the get form of saveFavorite and rebuilds the three
			// parallel lists. For each entry, statItems gets the label, searchResults the id and
			// recentNumbers the numbers. Anything from %% onward in an entry is dropped before
			// splitting.
			String favList = saveFavorite("get");
			TotoData.favEntries = favList;
			TotoData.recentNumbers.clear();
			TotoData.searchResults.clear();
			TotoData.statItems.clear();

			if ( favList.length() > 0 ) {
				String[] temp = favList.split("@@");
		    	if ( temp.length > 0 ) {
		    		for ( int x=0; x<temp.length; x++ ) {
		    			String element = temp[x];
						if (element.contains("%%")) {            			
							element = element.substring(0, element.indexOf("%%"));
		    			}

						String[] parts = element.split("\\|");
						TotoData.recentNumbers.add(parts[2]);
						TotoData.searchResults.add(parts[1]);
						TotoData.statItems.add(parts[0]);
		    		}
		    	}
			}
			
			// A none row is appended after the entries. removeFavorite treats it as the add-new
			// slot and opens the number picker instead of deleting. An entry with fewer than three
			// fields throws, the catch prints it, and this row is then not added.
			TotoData.recentNumbers.add( getString( R.string.none ) );
			TotoData.searchResults.add(getString( R.string.none ));
			TotoData.statItems.add(getString( R.string.none ));
		} catch ( Exception e ) {
			e.printStackTrace();
		}			
    }

	/**
	 * Shows a waiting interstitial before the tab slide begins and consumes it by clearing
	 * interstitialReady, which lets the slide-out listener load the next one. Every tab button
	 * that changes tabs goes through here.
	 */
	public void resetAndAnimate() {
		if ( interstitialReady == true && interstitialAd != null ) {
			interstitialAd.show( TotoData.mainActivity );
			interstitialReady = false;
		}		
		contentFrame.startAnimation(slideOutLeftAnimation);		
	}	

	public void pageHistory( int direction ) {
		// History paging works only off the results tab. Direction 0 slides right and opens the
		// next item, direction 1 slides left and opens the previous one, and other values do nothing.
		if ( resultsSelected == false ) {
			if ( direction == 0 ) {
				contentFrame.startAnimation(slideOutRightAnimation);
			} else if ( direction == 1 ) {
				contentFrame.startAnimation(slideOutLeftPageAnimation);
			}
		}
	}
	
	/**
	 * Chooses the ad network by adsTypeIndex: 2 shows an Audience Network native ad container, and
	 * any other value an Ad Manager adaptive banner. In both cases an ad is requested only when
	 * isValidRange is false or adsPremium is 1; otherwise the container is hidden. Exceptions
	 * anywhere in the method are swallowed.
	 */
	public void initAds() {		
		try {
			// Clearing firstInterstitialPending is what lets the slide-out listener begin loading
			// interstitials. Provider indexes outside 0 to 2 leave it set.
			if ( firstInterstitialPending ) {
				switch ( TotoData.interstitialAdsIndex ) {
					case 0:
					case 1:					
						firstInterstitialPending = false;
						break;
					case 2:
						firstInterstitialPending = false;
						break;						
				}
			}
    		if ( TotoData.adsTypeIndex == 2 ) {
				/** Facebook **/
				
		    	AudienceNetworkAds.initialize( TotoData.context );
		    	
				// The native ad is created and loaded below; its listener callbacks do nothing.
				nativeAdLayout = findViewById(R.id.native_ad_container);
				nativeAdLayout.setVisibility( View.VISIBLE );

				// Request an ad
				if ( TotoData.isValidRange == false || TotoData.adsPremium.equals("1") ) {					
					nativeAd = new NativeAd( this, TotoData.bannerAdId );
					NativeAdListener nativeAdListener = new NativeAdListener() {
	
						@Override
						public void onMediaDownloaded(Ad ad) {
						}
						
			            @Override
			            public void onError(Ad ad, AdError adError) {
			            	adError.getErrorMessage();
			            }
	
			            @Override
			            public void onAdLoaded(Ad ad) {
			            }
	
			            @Override
			            public void onAdClicked(Ad ad) {
			            }
	
			            @Override
			            public void onLoggingImpression(Ad ad) {
			            }
					};
					
					nativeAd.loadAd(
							nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
				} else {
			    	nativeAdLayout.setVisibility( View.GONE );					
				}
	    	} else {
				// adRequest is created only on this path, and the interstitial loads in setupTabs
				// reuse it.
				adRequest = new AdManagerAdRequest.Builder().build();
		    	
				/** AdMob **/
				MobileAds.initialize(TotoData.context);

				bannerContainer = (FrameLayout) findViewById(R.id.ad_view_container);
				bannerContainer.setVisibility( View.VISIBLE );
				if ( TotoData.isValidRange == false || TotoData.adsPremium.equals("1") ) {
	        		bannerContainer.setVisibility( View.VISIBLE );
	    	    	
					// Banner width comes from contentWidth, the snapped content width in dp computed
					// in onCreate.
					AdSize size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize( this, TotoData.contentWidth );
					AdSize[] sizes = {size};
	                
		            // The view is added to the container before its ad unit and listener are set,
		            // and the load is started last.
		            bannerAd = new AdManagerAdView( TotoData.mainActivity );
		            bannerAd.setAdSizes(sizes);
		            bannerContainer.addView(bannerAd);
		            
		            bannerAd.setAdUnitId(TotoData.bannerAdId);
		
		            AdListener adListener =
		                new AdListener() {
			                @Override
			                public void onAdLoaded() {
			                    super.onAdLoaded();
			                }
			
			                @Override
			                public void onAdFailedToLoad(LoadAdError adError) {
			                	super.onAdFailedToLoad( adError );
			                }
		                };
		            bannerAd.setAdListener(adListener);
	
		            bannerAd.loadAd( adRequest );
				} else {
	            	bannerContainer.setVisibility( View.GONE );	            	
				}
	    	}
		} catch ( Exception e ) {
	    	e.toString();
		}
	}

	/**
	 * Request code 1 is the phone state request from checkPhonePermission. initDeviceId runs
	 * whether the permission is granted or refused, so startup continues. An empty result array,
	 * as on a cancelled request, takes the refused branch, where the id falls back to the secure
	 * Android id.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions,
										   int[] grantResults) {
		switch (requestCode) {
			case 1:
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					initDeviceId();
					
				} else {
					// Continue without the phone state permission
					initDeviceId();
				}
				break;

			case 2:
				break;
		}
	}

	/**
	 * Starts initialisation at once when READ_PHONE_STATE is granted. Otherwise it asks for the
	 * permission and returns, and initDeviceId then runs from onRequestPermissionsResult with code
	 * 1.
	 */
	public void checkPhonePermission() {
        if ( androidx.core.content.ContextCompat.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE ) != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions( TotoData.mainActivity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    1 );
        	return;
        }
        initDeviceId();
	}

	/**
	 * Pins fontScale to 1.0, so text sizes in this activity ignore the user's system font size
	 * setting.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
	    super.attachBaseContext(newBase);
	    final Configuration override = new Configuration(newBase.getResources().getConfiguration());
	    override.fontScale = 1.0f;
	    applyOverrideConfiguration(override);
	}	
	
	/**
	 * A stored key other than 0 means a purchase request was created and not yet confirmed by
	 * handlePurchaseResponse, so it is sent again with the same key.
	 */
	public void loadBuyRequest() {		
		TotoData.sessionKey = TotoData.prefs.getString("pref_i_buyreq", "0");
		if ( TotoData.sessionKey.equals("0") == false ) {
			sendBuyRequest( false );
		}
	}
	
	/**
	 * With newRequest true, builds a fresh session key, stores it in pref_i_buyreq and sends it;
	 * with false, resends TotoData.sessionKey. Either way the request goes to paymentUrl with prc,
	 * muid and the payment params, through RequestTask code 50.
	 */
	public void sendBuyRequest( boolean newRequest ) {
		String sessionKey, buyMucid;
		if ( newRequest ) {
			// The key is the Base64 encoding, with the URL_SAFE, NO_WRAP and NO_PADDING flags, of
			// machineUid, nextDate, hashKey and userId joined by ||. One random character is then
			// inserted after the fifth encoded character.
			String base = TotoData.machineUid + "||" + TotoData.nextDate + "||" + TotoData.hashKey + "||" + TotoData.userId; 
			byte[] encodeValue = Base64.encode(base.getBytes(), Base64.URL_SAFE|Base64.NO_WRAP|Base64.NO_PADDING);
			String encodeString = new String(encodeValue);
			String charactere = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
			// nextInt(61) gives indexes 0 to 60 of the 62-character alphabet. For example, an
			// encoded string ABCDEFGH with point 10 picks A and gives ABCDEAFGH. The three ||
			// separators alone make six bytes, which encode to eight characters, so the substrings
			// cannot run past the end.
			int point = new Random().nextInt(61);
			String frontPart = encodeString.substring(0, 5);
			String lastPart = encodeString.substring(5);
			sessionKey = frontPart;
			sessionKey += charactere.charAt( point );
			sessionKey += lastPart;
	
	    	buyMucid = TotoData.machineUid;

			TotoData.prefs.edit().putString("pref_i_buyreq", sessionKey).apply();
    	} else {
    		sessionKey = TotoData.sessionKey;
    		buyMucid = TotoData.machineUid;
    	}

    	String paramText = TotoData.buildPaymentParams();
    	new RequestTask(50).execute(TotoData.paymentUrl + "?prc=" + sessionKey + "&muid=" + buyMucid + "&" + paramText);
	}

	/**
	 * Asks for the draw dates from two months before nextDate up to nextDate, sending the window
	 * as d and t through RequestTask code 21. nextDate must be a yyyyMMdd string; anything shorter
	 * or non-numeric leaves d empty.
	 */
	public void requestHistory() {
		String startDate = "";

		try {
			int day   = Integer.parseInt( TotoData.nextDate.substring(6) );
			int month = Integer.parseInt( TotoData.nextDate.substring(4, 6) );
			int year  = Integer.parseInt( TotoData.nextDate.substring(0, 4) );

			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence month - 1 here and + 1 when reading back.
			// add(MONTH, -2) also rolls the year back when needed. It keeps the day when that day
			// exists and otherwise clamps to the month's last day, so day 31 gives day 30 when the
			// month two back has 30 days.
			cal.set(year, month - 1, day);
			cal.add(Calendar.MONTH, -2);

			String syear = String.valueOf(cal.get(Calendar.YEAR));
			String sMonth, sDay;
			sMonth = String.valueOf(cal.get(Calendar.MONTH) + 1);
			// Month and day are padded to two digits so startDate has the same yyyyMMdd form as
			// nextDate. If parsing failed it stays "" and is sent empty.
			if (sMonth.length() < 2) {
				sMonth = "0" + sMonth;
			}
			sDay = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
			if (sDay.length() < 2) {
				sDay = "0" + sDay;
			}

			startDate = syear + sMonth + sDay;

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		String thisUrl;
		String paramText, urlSuffix;
		if ( TotoData.dateListUrl.contains("?") ) {
			paramText = "&" + TotoData.buildQueryString() +
					"&d=" + startDate +
					"&t=" + TotoData.nextDate;
			urlSuffix = paramText;
			thisUrl = TotoData.dateListUrl + urlSuffix;
		} else {
			paramText = "?" + TotoData.buildQueryString() +
					"&d=" + startDate +
					"&t=" + TotoData.nextDate;
			urlSuffix = paramText;
			thisUrl = TotoData.dateListUrl + urlSuffix;
		}

		new RequestTask(21).execute(thisUrl);
	}
	
	/**
	 * Acts on the row at selectedIndex, clamped to the last row. A real entry is sent to favUrl as
	 * a fac=del request with its id, then removed from all three parallel lists at the same index,
	 * which keeps them aligned. The none row instead opens the number picker. With empty lists
	 * nothing happens.
	 */
	public void removeFavorite(int selectedIndex) {
		if ( TotoData.searchResults.size() > 0 ) {	
			if ( selectedIndex >= TotoData.searchResults.size() ) {
				selectedIndex = TotoData.searchResults.size() - 1;
			}
			String favId = TotoData.searchResults.get(selectedIndex);
			if ( favId.equals( getString( R.string.none ) ) == false ) {

		    	String urlSuffix, paramText;				
				if ( TotoData.favUrl.contains("?") ) {
					paramText = "&" + TotoData.buildQueryString() + 
							"&fac=del" + 
							"&fli=" + favId;
					urlSuffix = paramText;			
				} else {
					paramText = "?" + TotoData.buildQueryString() + 
							"&fac=del" + 
							"&fli=" + favId;
					urlSuffix = paramText;				
				}	
				new RequestTask( 9 ).execute(TotoData.favUrl + urlSuffix );
				
				TotoData.recentNumbers.remove(selectedIndex);
				TotoData.searchResults.remove(selectedIndex);
				TotoData.statItems.remove(selectedIndex);
			} else {
				// The count includes the none row, so four rows, meaning three saved favourites,
				// is where the no-slot alert starts for users outside the valid range.
				if ( TotoData.isValidRange == false && TotoData.recentNumbers.size() > 3 ) {
					showAlert(getString(R.string.no_slot), "", "");
					return;
				}
		    	showNumberPicker();
			}
		}			
	}
	
	/**
	 * Settles TotoData.machineUid and the version code and name, records them in prefs, then calls
	 * initApp. The id comes from TelephonyManager.getDeviceId, then the secure Android id, then a
	 * fixed placeholder that also sets updateRequired. At each step, a value shorter than three
	 * characters counts as missing.
	 */
	public void initDeviceId() {
		TelephonyManager tManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		String savedId = TotoData.prefs.getString("pref_i_muid", "0");
		try {		    		
    		// getDeviceId throws without READ_PHONE_STATE; the catch keeps the fallback chain
    		// going.
    		TotoData.machineUid = tManager.getDeviceId();
    	} catch ( Exception ex ) {
    		ex.printStackTrace();
    	}
		
		if ( TotoData.machineUid == null || TotoData.machineUid.length() < 3 ) {
    		try {
        		TotoData.machineUid = Settings.Secure.getString( getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);    	    	    		    		
	    	} catch ( Exception ex ) {
	    		ex.printStackTrace();
	    	}			
		}

		if ( TotoData.machineUid == null || TotoData.machineUid.length() < 3 ) {
			TotoData.machineUid = "00000000";
			TotoData.updateRequired = true;
		}
	 	
		// Get versionCode and versionName
	 	try {
	 		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
	 		TotoData.versionCode = String.valueOf(pInfo.versionCode);
            TotoData.appVersion = pInfo.versionName;
        } catch ( Exception ex ) {
            ex.printStackTrace();
    	}

		final String appVersionKey = "appver";
	 	String tempVersion = TotoData.prefs.getString(appVersionKey, "0");
		if ( ! TotoData.appVersion.equals( tempVersion ) ) {
			TotoData.prefs.edit().putString(appVersionKey, TotoData.appVersion).apply();
		}

		if ( savedId.equals("0") ) {
			TotoData.prefs.edit().putString("pref_i_muid", TotoData.machineUid).apply();
		}

		// On first run savedId is the default 0, so this reset happens then too, unless the id
		// itself is 0.
		if ( savedId.equals( TotoData.machineUid ) == false ) {
			// Ensure that raw deviceId is reset 
			TotoData.prefs.edit().putString("pref_i_did", "0").apply();
		}    	
		TotoData.prefs.edit().putString("pref_i_muid", TotoData.machineUid).apply();
		
		initApp();
	}

	/**
	 * Clears the popup message and resets the initialized, firstAdsRun and adsEnabled flags before
	 * sending the first request through RequestTask code 98. Last, it cancels the processing
	 * notification.
	 */
	public void initApp() {
		String serverZone = "";
		TotoData.popupMessage = "";

		// Order matters: saved state first, then tabs and animations are built. A pending purchase
		// request is resent once the first answer has given the payment url.
		loadSavedState();
		setupTabs();
    	
    	TotoData.initialized = false;
    	TotoData.firstAdsRun = true;
    	TotoData.adsEnabled = false;
    	
    	// A cached cloud URL is used as it is. Otherwise one of two zones is picked at random for
    	// this start and the other is kept in fallbackZone. startUrl is set only in that branch.
    	String url = TotoData.prefs.getString( "init_cloudurl", "" );
    	if ( url != null && url.length() >= 1 ) {
			TotoData.cloudUrl = url;
    	} else {					
	    	// nextInt(2) returns only 0 or 1, so one branch below always runs and serverZone is
	    	// never left empty.
	    	int nRandom = new Random().nextInt(2);

	    	// Pick one server zone at random and keep the other as fallback
	    	if ( nRandom == 0 ) {
	    		TotoData.fallbackZone = "alpha2.";
	    		serverZone = "alpha1.";
	    	} else if ( nRandom == 1 ) {
	    		TotoData.fallbackZone = "alpha1.";
	    		serverZone = "alpha2.";
	    	}
	    	
	    	// startUrl is plain http built from the chosen zone and gameUrl. The first request
	    	// adds the common query string plus typ=jLive and p=1.
	    	TotoData.startUrl = ( "http://" + serverZone + TotoData.gameUrl );
	    	url = TotoData.startUrl
	    	 + "?" + TotoData.buildQueryString()
	    	 + "&typ=jLive" +
	    	 	"&p=1";
    	}
		new RequestTask( 98 ).execute(url);

		// Remove previous processing notifications
		cancelNotification();    
	}
	
	/**
	 * True only when the whole string parses as a base-10 int: 12 passes, while 12.5, an empty
	 * string or a value beyond int range return false. showResultDialog uses it to test prize
	 * share counts.
	 */
	public boolean isNumeric(String str) {
		try {
			int d = Integer.parseInt(str);
		} catch (Exception ex ) {
			return false;
		}
		return true;
	}
	
    /**
     * Sets up shared TotoData values, finds the tab bar views, sizes and fills the tab host, and
     * ends by starting the permission and initialisation chain. TotoData.context, mainActivity and
     * prefs are set here, and the static helpers and setupTabs depend on them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        try {        
        	// getActionBar returns null when the theme has no action bar; the catch lets that
        	// pass.
        	getActionBar().hide();
        } catch ( Exception ex ) {
        	ex.printStackTrace();
        } 
        TotoData.platform = "android";
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        setContentView( R.layout.activity_main );

    	setTheme(R.style.DarkActionBar);
        
    	resources = getResources();
    	
        TotoData.promoShown = false;
    	TotoData.context = this;

    	boolean locationFound = false;
        // Takes the last known fix from the best enabled provider. A missing permission makes
        // getLastKnownLocation throw, which the catch absorbs, and a null fix also counts as not
        // found.
        try {
        	int permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(
            		this, 
            		Manifest.permission.ACCESS_FINE_LOCATION);
        	permissionCheck = androidx.core.content.ContextCompat.checkSelfPermission(
            		this, 
            		Manifest.permission.ACCESS_COARSE_LOCATION);

	 		LocationManager lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	 		Criteria crit = new Criteria();
	 		String best = lm.getBestProvider(crit, true);
	 		TotoData.location = lm.getLastKnownLocation(best);
	 		locationFound = TotoData.location != null;
       	} catch ( Exception ex ) {
       		ex.printStackTrace();
       	}
        // Any failure leaves a fixed default position, so TotoData.location is not null after this
        // block.
        if ( !locationFound ) {
        	// Fall back to a fixed default position
 			TotoData.location = new Location("defaultLocation");
 			TotoData.location.setLatitude(1.301068);
 			TotoData.location.setLongitude(103.85096088);
        }
		
		// cloudUrl starts empty here; initApp replaces it with the cached init_cloudurl when one
		// is stored.
		TotoData.cloudUrl = "";
		TotoData.gameUrl = ( "lottery.example" + "/api/" + "sgToto" + "/first" );
		TotoData.hookUrl = ( "lottery.example" + "/api/" + "sgToto" + "/retry" );
		// soundLabels and soundValues are parallel arrays: the label at each index belongs to the
		// value string at the same index.
		TotoData.soundLabels = new String[] {
				getString( R.string.close_proof ),
				getString( R.string.start_proof ), 
				getString( R.string.current_draw_no ), 
				getString( R.string.group_str ) };
		TotoData.soundValues = new String[] { "0", "1", "2", "3" };	
		
		TotoData.mainActivity = this;	        		
    	TotoData.prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// licenseKey is assembled from six TotoData parts, skipping the first six characters of
    	// the second part.
    	TotoData.licenseKey = TotoData.keyPart1 + TotoData.keyPart2.substring(6) + TotoData.keyPart3 + TotoData.keyPart4 + TotoData.keyPart5 + TotoData.keyPart6;

    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);            	
		int height = metrics.heightPixels;
		int width = metrics.widthPixels;

		// screenWidth is the slide distance of the tab animations.
		TotoData.screenHeight = height;
		TotoData.screenWidth = width;
		TotoData.scale = metrics.density;

		contentFrame = (FrameLayout) findViewById(R.id.fragment_frame); 
		secondaryFrame = (FrameLayout) findViewById(R.id.secondary_frame);
		resultsTabButton = (LinearLayout) findViewById(R.id.results_tab_button);
		historyTabButton = (LinearLayout) findViewById(R.id.history_tab_button);
		statTabButton = (LinearLayout) findViewById(R.id.stat_tab_button);
		analysisTabButton = (LinearLayout) findViewById(R.id.analysis_tab_button);
		moreTabButton = (LinearLayout) findViewById(R.id.more_tab_button);		
	
		resultsIcon = (ImageView) findViewById(R.id.results_icon);
		historyIcon = (ImageView) findViewById(R.id.history_icon);
		statIcon = (ImageView) findViewById(R.id.stat_icon);
		analysisIcon = (ImageView) findViewById(R.id.analysis_icon);
		moreIcon = (ImageView) findViewById(R.id.more_icon);
		resultsLabel = (TextView) findViewById(R.id.results_label);
		historyLabel = (TextView) findViewById(R.id.history_label);
		statLabel = (TextView) findViewById(R.id.stat_label);
		analysisLabel = (TextView) findViewById(R.id.analysis_label);
		moreLabel = (TextView) findViewById(R.id.more_label);
	
		resultsIcon.setImageResource(R.drawable.ic_ball_red);
		historyIcon.setImageResource(R.drawable.ic_notif_loc);
		statIcon.setImageResource(R.drawable.ic_notif_stat);
		analysisIcon.setImageResource(R.drawable.ic_notif_sort);
		moreIcon.setImageResource(R.drawable.ic_notif_set);
	
		resultsLabel.setTextColor( Color.parseColor("#970909") );
		historyLabel.setTextColor( Color.parseColor("#929292") );
		statLabel.setTextColor( Color.parseColor("#929292") );
		analysisLabel.setTextColor( Color.parseColor("#929292") );
		moreLabel.setTextColor( Color.parseColor("#929292") );
	        	
		tabHost = getTabHost();
		
		// Converts the width to dp and snaps it: widths over 720 and under 1040 become 720, widths
		// over 480 and under 600 become 480, and others stay. For example, 1080 px at density 2.0
		// is 540 dp, which becomes 480, or 960 px when converted back. The tab host is then
		// centred at that width.
		TotoData.contentWidth = (int) (TotoData.screenWidth / TotoData.scale);
		if (TotoData.contentWidth > 720 && TotoData.contentWidth < 1040 ) {
			TotoData.contentWidth = 720;
		} else if (TotoData.contentWidth > 480 && TotoData.contentWidth < 600) {
			TotoData.contentWidth = 480;
		}
		int newWidth = (int) (TotoData.contentWidth * TotoData.scale);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(newWidth, FrameLayout.LayoutParams.MATCH_PARENT);						
		params.gravity = Gravity.CENTER;
		tabHost.setLayoutParams(params);

        // Eight tabs are added, but this class only switches among indexes 0 to 4, the ones with
        // bar buttons.
        tabHost.addTab(tabHost.newTabSpec("results").setIndicator("Results").setContent(new Intent(this, ResultActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("history").setIndicator("History").setContent(new Intent(this, HistoryActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("stat").setIndicator("Statistic").setContent(new Intent(this, StatActivity.class)));                          
        tabHost.addTab(tabHost.newTabSpec("analysis").setIndicator("Analysis").setContent(new Intent(this, SearchActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("more").setIndicator("More").setContent(new Intent(this, SettingsActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("outlets").setIndicator("Outlets").setContent(new Intent(this, GMapActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("shake").setIndicator("LuckyNumber").setContent(new Intent(this, ShakeActivity.class)));
        tabHost.addTab(tabHost.newTabSpec("favnum").setIndicator("FavoriteNumber").setContent(new Intent(this, FavNumActivity.class)));
        
        tabHost.setVerticalScrollBarEnabled(false);
        
    	// Starts the initialisation chain. setupTabs and the first request run only after it
    	// reaches initApp, so the view references above must be set first.
    	checkPhonePermission();

		View rootView = findViewById(android.R.id.content);
		// Pads the root view by the status bar height on top and the navigation bar height below,
		// with the active label colour behind them, and returns the insets unconsumed.
		rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
			@Override
			public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
				Insets statusBars = insets.getInsets(WindowInsets.Type.statusBars());
				Insets navBars = insets.getInsets(WindowInsets.Type.navigationBars());
				v.setBackgroundColor(Color.parseColor("#970909"));
				v.setPadding(0, statusBars.top, 0, navBars.bottom);
				return insets;
			}
		});
    }
    
    /**
     * Lets the user pick 6 to 12 numbers from a 7 by 7 grid of 1 to 49 and saves them as a
     * favourite through saveFavorite. Selections live in TotoData.historyList as zero-based
     * indexes and survive between dialogs, so a reopened dialog shows the earlier picks
     * highlighted. The dialog is shown before its views are filled.
     */
    public void showNumberPicker() {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.gen_number_picker, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.show();
		
        TextView titleText = (TextView)dialogView.findViewById(R.id.title_text);
        titleText.setText( "" );
        TextView selectedBalls = (TextView)dialogView.findViewById(R.id.picked_balls);
        String textString = "";		                
    	if ( TotoData.historyList.size() > 0 ) {
    		for ( int x=0; x<TotoData.historyList.size(); x++ ) {
    			// historyList holds 0 to 48, so 1 is added for display: stored values 0 and 14
    			// read as 1, 15.
    			textString += TotoData.historyList.get(x) + 1;
    			if ( x != TotoData.historyList.size() - 1 )
    				textString += ", ";
    		}
    		selectedBalls.setText( textString );
    	} else {
    		selectedBalls.setText( "Select your numbers from 1 to 49" );
    	}		                
        
        LinearLayout ballPanel = (LinearLayout)dialogView.findViewById(R.id.ball_panel);
    	int counter = 0;
    	final TextView[] numberButtons = new TextView[49];
		final float scale = TotoData.context.getResources().getDisplayMetrics().density;
		final int dpAsPixels1 = (int)(1*scale);
		final int dpAsPixels4 = (int)(4*scale);
		// Each row stretches across the dialog, and each button takes weight 1 with zero width, so
		// the seven buttons share the row equally. One params object is reused for all 49 buttons.
		LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		MarginLayoutParams buttonParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f );
		buttonParams.setMargins(dpAsPixels1, dpAsPixels1, dpAsPixels1, dpAsPixels1);

		for ( int x=0; x<7; x++ ) {
			LinearLayout rowPanel = new LinearLayout(this);
			rowPanel.setLayoutParams(rowParams1);
			rowPanel.setOrientation(LinearLayout.HORIZONTAL);			
			for ( int y=0; y<7; y++ ) {
				numberButtons[counter] = new TextView(this);		
				numberButtons[counter].setLayoutParams( buttonParams );
				numberButtons[counter].setText( String.valueOf( counter + 1 ) );
				numberButtons[counter].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20 );				
				// counter is both the array index and the stored value, so the highlighting
				// matches historyList directly.
				if ( TotoData.historyList.contains( counter ) ) {
					numberButtons[counter].setBackgroundColor( Color.parseColor("#FFE7E700") );					
				} else {
					numberButtons[counter].setBackgroundColor( Color.parseColor("#FFE7E7E7") );
				}
				numberButtons[counter].setTextColor( Color.parseColor("#FF000000") );
				numberButtons[counter].setGravity(Gravity.CENTER);
				numberButtons[counter].setPadding (0, dpAsPixels4, 0, dpAsPixels4);				
				rowPanel.addView( numberButtons[counter] );
				
				numberButtons[counter].setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {												
						final TextView temp = (TextView)v;
						// The index comes back from the button text, number minus one, so the
						// handler needs no captured loop variable.
						int id = Integer.parseInt( temp.getText().toString() ) - 1;
						if ( TotoData.historyList.contains(id) ) {
							numberButtons[id].setBackgroundColor( Color.parseColor("#FFE7E7E7") );						
							// Integer.valueOf makes this call List.remove(Object), which removes
							// the value; a plain int would remove by position.
							TotoData.historyList.remove(Integer.valueOf(id));
						} else {
							// New picks are refused once 12 are chosen. The list is kept sorted,
							// so the display and the saved bet are in ascending order.
							if ( TotoData.historyList.size() < 12 ) {
								numberButtons[id].setBackgroundColor( Color.parseColor("#FFE7E700") );						
								TotoData.historyList.add(id);
								Collections.sort( TotoData.historyList );
							}
						}

						String textString = "";		                
				    	if ( TotoData.historyList.size() > 0 ) {
				    		for ( int x=0; x<TotoData.historyList.size(); x++ ) {
				    			textString += TotoData.historyList.get(x) + 1;
				    			if ( x != TotoData.historyList.size() - 1 )
				    				textString += ", ";
				    		}
				    	}
				    	selectedBalls.setText( textString );
					}
				});
				counter++;
			}			
			ballPanel.addView( rowPanel );
		}
		
    	TextView cancelButton = (TextView)dialogView.findViewById(R.id.cancel_button);
    	cancelButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
    	TextView clearButton = (TextView)dialogView.findViewById(R.id.clear_button);
    	clearButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			TotoData.historyList.clear();
    			for ( int x=0; x<49; x++ ) {
    				numberButtons[x].setBackgroundColor( Color.parseColor("#FFE7E7E7") );    							
    			}
    			selectedBalls.setText( "" );
    		}
    	});
    	TextView okButton = (TextView)dialogView.findViewById(R.id.ok_button);
    	okButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			// Fewer than 6 picks shows the choose_numbers toast and keeps the dialog open. The
    			// bet is joined with dots, so picks 3, 15, 22, 30, 41 and 42 become
    			// 3.15.22.30.41.42, the form buildSplitNumbers later splits.
    			if ( TotoData.historyList.size() >= 6 ) {
    				String betNumbers = "";
    				for ( int x=0; x<TotoData.historyList.size(); x++ ) {
    					betNumbers += TotoData.historyList.get(x) + 1;
    	    			if ( x != TotoData.historyList.size() - 1 ) {
    	    				betNumbers += ", ";
    	    			}
    				}    				
    				betNumbers = betNumbers.replace(", ", ".");
    				try {
    					saveFavorite( betNumbers );
    				} catch ( Exception ex ) {
    					ex.printStackTrace();
    				}
    				dialog.dismiss();
    			} else {
    		        Toast.makeText( getApplicationContext(), getString( R.string.choose_numbers ), Toast.LENGTH_SHORT ).show();
    			}
    		}
    	});
    }
    
    /**
     * Uses the same grid and historyList as showNumberPicker, but OK checks the picks against the
     * seven numbers in TotoData.resultNumbers. It then writes the bet title, matched balls, prize
     * breakdown and hit count into ResultActivity's views. Index 6 of resultNumbers is the bonus
     * number.
     */
    public void showResultDialog() {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.gen_number_picker, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.show();
		
        TextView titleText = (TextView)dialogView.findViewById(R.id.title_text);
        titleText.setText( "Bet date: " + TotoData.resultActivity.dateText.getText() );

        TextView subtitleText = (TextView)dialogView.findViewById(R.id.subtitle_text);
        subtitleText.setText( getString( R.string.bet_hint ) );
        TextView selectedBalls = (TextView)dialogView.findViewById(R.id.picked_balls);
        String textString = "";		                
    	if ( TotoData.historyList.size() > 0 ) {
    		for ( int x=0; x<TotoData.historyList.size(); x++ ) {
    			textString += TotoData.historyList.get(x) + 1;
    			if ( x != TotoData.historyList.size() - 1 )
    				textString += ", ";
    		}
    		selectedBalls.setText( textString );
    	} else {
    		selectedBalls.setText( getString( R.string.select_nums ) );
    	}		                
        
        LinearLayout ballPanel = (LinearLayout)dialogView.findViewById(R.id.ball_panel);
    	int counter = 0;
    	final TextView[] numberButtons = new TextView[49];
		final float scale = TotoData.context.getResources().getDisplayMetrics().density;
		final int dpAsPixels1 = (int)(1*scale);
		final int dpAsPixels4 = (int)(4*scale);
		LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		MarginLayoutParams buttonParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f );
		buttonParams.setMargins(dpAsPixels1, dpAsPixels1, dpAsPixels1, dpAsPixels1);

		for ( int x=0; x<7; x++ ) {
			LinearLayout rowPanel = new LinearLayout(this);
			rowPanel.setLayoutParams(rowParams1);
			rowPanel.setOrientation(LinearLayout.HORIZONTAL);			
			for ( int y=0; y<7; y++ ) {
				numberButtons[counter] = new TextView(this);		
				numberButtons[counter].setLayoutParams( buttonParams );
				numberButtons[counter].setText( String.valueOf( counter + 1 ) );
				numberButtons[counter].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20 );				
				if ( TotoData.historyList.contains( counter ) ) {
					numberButtons[counter].setBackgroundColor( Color.parseColor("#FFE7E700") );					
				} else {
					numberButtons[counter].setBackgroundColor( Color.parseColor("#FFE7E7E7") );
				}
				numberButtons[counter].setTextColor( Color.parseColor("#FF000000") );
				numberButtons[counter].setGravity(Gravity.CENTER);
				numberButtons[counter].setPadding (0, dpAsPixels4, 0, dpAsPixels4);				
				rowPanel.addView( numberButtons[counter] );
				
				numberButtons[counter].setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {												
						final TextView temp = (TextView)v;
						int id = Integer.parseInt( temp.getText().toString() ) - 1;
						if ( TotoData.historyList.contains(id) ) {
							numberButtons[id].setBackgroundColor( Color.parseColor("#FFE7E7E7") );						
							TotoData.historyList.remove(Integer.valueOf(id));
						} else {
							if ( TotoData.historyList.size() < 12 ) {
								numberButtons[id].setBackgroundColor( Color.parseColor("#FFE7E700") );						
								TotoData.historyList.add(id);
								Collections.sort( TotoData.historyList );
							}
						}

						String textString = "";		                
				    	if ( TotoData.historyList.size() > 0 ) {
				    		for ( int x=0; x<TotoData.historyList.size(); x++ ) {
				    			textString += TotoData.historyList.get(x) + 1;
				    			if ( x != TotoData.historyList.size() - 1 )
				    				textString += ", ";
				    		}
				    	}
				    	selectedBalls.setText( textString );
					}
				});
				counter++;
			}			
			ballPanel.addView( rowPanel );
		}
		
    	TextView cancelButton = (TextView)dialogView.findViewById(R.id.cancel_button);
    	cancelButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
    	TextView clearButton = (TextView)dialogView.findViewById(R.id.clear_button);
    	clearButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			TotoData.historyList.clear();
    			for ( int x=0; x<49; x++ ) {
    				numberButtons[x].setBackgroundColor( Color.parseColor("#FFE7E7E7") );    							
    			}
    			selectedBalls.setText( "" );
    		}
    	});
    	TextView okButton = (TextView)dialogView.findViewById(R.id.ok_button);
    	okButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			if ( TotoData.historyList.size() >= 6 ) {
    				String str = "";
    				// str starts as the label for the number of picks. It is later replaced by a
    				// prize message when a needed share count is missing.
    				switch ( TotoData.historyList.size() ) {
    					case 5: {
    						str = getString( R.string.generate_5_numbers_1 );
    					} break;
    					case 6: {
    						str = getString( R.string.generate_6_numbers_1 );
    					} break;
    					case 7: {
    						str = getString( R.string.generate_7_numbers_1 );
    					} break;
    					case 8: {
    						str = getString( R.string.generate_8_numbers_1 );
    					} break;
    					case 9: {
    						str = getString( R.string.generate_9_numbers_1 );
    					} break;
    					case 10: {
    						str = getString( R.string.generate_10_numbers_1 );
    					} break;
    					case 11: {
    						str = getString( R.string.generate_11_numbers_1 );
    					} break;
    					case 12: {
    						str = getString( R.string.generate_12_numbers_1 );
    					} break;
    				}
					String title = getString( R.string.my_bet ) + " " + str + " " + getString( R.string.numbers_g );
					TotoData.resultActivity.betTitleText.setText( title );    					

					String betNumbers = "";
    				for ( int x=0; x<TotoData.historyList.size(); x++ ) {
    					betNumbers += TotoData.historyList.get(x) + 1;
    	    			if ( x != TotoData.historyList.size() - 1 ) {
    	    				betNumbers += ", ";
    	    			}
    				}
					TotoData.resultActivity.betNumbersText.setText( betNumbers );
					
					int[] prizeShareCount = new int[7];
					int[] prizeValue = new int[7];
					int[] prizeMultiplier = new int[7];
					
					boolean allNumbersParsed = true;
					boolean missingPrizeShares = false;
					boolean ok = false, bonus = false;
					
					int hits = 0;
					 
					// Each result number is compared with every pick, and matches turn red in
					// ResultActivity. A match at index 6 sets bonus, and a match at indexes 0 to 5
					// adds to hits. A result that does not parse makes allNumbersParsed false and
					// skips the prize breakdown.
					for ( int x=0; x<7; x++ ) {
						try {
							int winningNumber = Integer.parseInt( TotoData.resultNumbers[x] );
							TotoData.resultActivity.resultNumberViews[x].setTextColor( Color.parseColor("#FF000000") );
			    			for ( int y=0; y<TotoData.historyList.size(); y++ ) {
			    				if ( winningNumber == TotoData.historyList.get(y) + 1 ) {
			    					TotoData.resultActivity.resultNumberViews[x].setTextColor( Color.parseColor("#FFFF0000") );
			    					if ( x == 6 )
			    						bonus = true;
			    					else
			    						hits++;
		    					}
		    				}
						} catch ( Exception ex ) {
							allNumbersParsed = false;
						}
					}
					
					if ( !allNumbersParsed ) {
						TotoData.resultActivity.footerText.setText( getString( R.string.beyond_one_jackpot ) );
						TotoData.resultActivity.ballPanels[0].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[1].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[2].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[3].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[4].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[5].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[6].setVisibility( View.GONE );
					} else {
					// Fewer than three main-number hits counts as no prize whatever the bonus, and
					// all seven prize panels are hidden.
					if ( hits < 3 ) {
						TotoData.resultActivity.footerText.setText( getString( R.string.no_prize ) );
						TotoData.resultActivity.ballPanels[0].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[1].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[2].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[3].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[4].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[5].setVisibility( View.GONE );
						TotoData.resultActivity.ballPanels[6].setVisibility( View.GONE );
					} else {
						// Slots 0 to 3 read the prize amount and share count from ResultActivity
						// after stripping everything but digits and dots, so 3 shares becomes 3
						// and 1,234 becomes 1234. A share text that still does not parse as an int
						// zeroes the slot. A missing share text also sets missingPrizeShares.
						for ( int x=0; x<4; x++ ) {
							if ( TotoData.resultActivity.prizeShares[x] != null && TotoData.resultActivity.prizeShares[x].length() > 0 ) {
								String prizeString = TotoData.resultActivity.prizeShares[x].replaceAll("[^\\d.]+", "");
								if ( isNumeric(prizeString) ) {
									int amount = Integer.parseInt( TotoData.resultActivity.prizeAmounts[x].replaceAll("[^\\d.]+", "") );
									int shareCount = Integer.parseInt( prizeString );
									prizeValue[x] = amount;
									prizeShareCount[x] = shareCount;
								} else {
									prizeValue[x] = 0;
									prizeShareCount[x] = 0;
								}
							} else {
								prizeValue[x] = 0;
								prizeShareCount[x] = 0;
								missingPrizeShares = true;
							}
						}
						
						
						// Slots 4 to 6 use fixed amounts of 50, 25 and 10, whatever the result
						// data says.
						prizeValue[4] = 50;
						prizeValue[5] = 25;
						prizeValue[6] = 10;
						
						
						// New int arrays hold zeros, so any multiplier a branch below does not set
						// counts for nothing.
						int[] totalAmount = new int[7];
						
						// Each branch sets how many times each prize slot is won for this hit
						// pattern and pick count, and whether amounts can be shown (ok). Patterns
						// down to four hits with the bonus need a positive share count in their
						// group's slot: 0 for six hits, then 1, 2 and 3. Lower patterns set ok
						// directly. With exactly six picks, six hits plus the bonus cannot happen,
						// so that row is all zeros.
						if ( hits == 6 && bonus == true ) {
							// 6 winning numbers with bonus
							if ( prizeShareCount[0] > 0 ) {
								ok = true;
							} else {
								str = getString( R.string.outlet_unavailable );
							}
							
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[0] = 0;
								prizeMultiplier[1] = 0;
								prizeMultiplier[2] = 0;
								prizeMultiplier[3] = 0;
								prizeMultiplier[4] = 0;
								prizeMultiplier[5] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[1] = 6;
								prizeMultiplier[2] = 0;
								prizeMultiplier[3] = 0;
								prizeMultiplier[4] = 0;
								prizeMultiplier[5] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[1] = 6;
								prizeMultiplier[2] = 6;
								prizeMultiplier[3] = 15;
								prizeMultiplier[4] = 0;
								prizeMultiplier[5] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[1] = 6;
								prizeMultiplier[2] = 12;
								prizeMultiplier[3] = 30;
								prizeMultiplier[4] = 15;
								prizeMultiplier[5] = 20;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[1] = 6;
								prizeMultiplier[2] = 18;
								prizeMultiplier[3] = 45;
								prizeMultiplier[4] = 45;
								prizeMultiplier[5] = 60;
								prizeMultiplier[6] = 20;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[1] = 6;
								prizeMultiplier[2] = 24;
								prizeMultiplier[3] = 60;
								prizeMultiplier[4] = 90;
								prizeMultiplier[5] = 120;
								prizeMultiplier[6] = 80;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[1] = 6;
								prizeMultiplier[2] = 30;
								prizeMultiplier[3] = 75;
								prizeMultiplier[4] = 150;
								prizeMultiplier[5] = 200;
								prizeMultiplier[6] = 200;
							}
						} else if ( hits == 6 ) {
							// 6 winning numbers 
							if ( prizeShareCount[0] > 0 ) {
								ok = true;
							} else {
								str = getString( R.string.outlet_unavailable );
							}

							prizeMultiplier[1] = 0;
							prizeMultiplier[3] = 0;
							prizeMultiplier[5] = 0;
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[2] = 0;
								prizeMultiplier[4] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[2] = 6;
								prizeMultiplier[4] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[2] = 12;
								prizeMultiplier[4] = 15;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[2] = 18;
								prizeMultiplier[4] = 45;
								prizeMultiplier[6] = 20;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[2] = 24;
								prizeMultiplier[4] = 90;
								prizeMultiplier[6] = 80;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[2] = 30;
								prizeMultiplier[4] = 150;
								prizeMultiplier[6] = 200;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[0] = 1;
								prizeMultiplier[2] = 36;
								prizeMultiplier[4] = 225;
								prizeMultiplier[6] = 400;
							}

						} else if ( hits == 5 && bonus == true ) {
							// 5 matching numbers, with bonus
							if ( prizeShareCount[1] > 0 ) {
								ok = true;
							} else {
								str = getString( R.string.this_prize );
							}
							
							prizeMultiplier[0] = 0;
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[1] = 1;
								prizeMultiplier[2] = 0;
								prizeMultiplier[3] = 0;
								prizeMultiplier[4] = 0;
								prizeMultiplier[5] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[1] = 1;
								prizeMultiplier[2] = 1;
								prizeMultiplier[3] = 5;
								prizeMultiplier[4] = 0;
								prizeMultiplier[5] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[1] = 1;
								prizeMultiplier[2] = 2;
								prizeMultiplier[3] = 10;
								prizeMultiplier[4] = 5;
								prizeMultiplier[5] = 10;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[1] = 1;
								prizeMultiplier[2] = 3;
								prizeMultiplier[3] = 15;
								prizeMultiplier[4] = 15;
								prizeMultiplier[5] = 30;
								prizeMultiplier[6] = 10;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[1] = 1;
								prizeMultiplier[2] = 4;
								prizeMultiplier[3] = 20;
								prizeMultiplier[4] = 30;
								prizeMultiplier[5] = 60;
								prizeMultiplier[6] = 40;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[1] = 1;
								prizeMultiplier[2] = 5;
								prizeMultiplier[3] = 25;
								prizeMultiplier[4] = 50;
								prizeMultiplier[5] = 100;
								prizeMultiplier[6] = 100;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[1] = 1;
								prizeMultiplier[2] = 6;
								prizeMultiplier[3] = 30;
								prizeMultiplier[4] = 75;
								prizeMultiplier[5] = 150;
								prizeMultiplier[6] = 200;
							}
						} else if ( hits == 5 ) {
							// 5 matching numbers, without bonus
							if ( prizeShareCount[2] > 0 ) {
								ok = true;
							} else {
								str = getString( R.string.group_3 );
							}

							prizeMultiplier[0] = 0;
							prizeMultiplier[1] = 0;							
							prizeMultiplier[3] = 0;
							prizeMultiplier[5] = 0;
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[2] = 1;
								prizeMultiplier[4] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[2] = 2;
								prizeMultiplier[4] = 5;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[2] = 3;
								prizeMultiplier[4] = 15;
								prizeMultiplier[6] = 10;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[2] = 4;
								prizeMultiplier[4] = 30;
								prizeMultiplier[6] = 40;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[2] = 5;
								prizeMultiplier[4] = 50;
								prizeMultiplier[6] = 100;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[2] = 6;
								prizeMultiplier[4] = 75;
								prizeMultiplier[6] = 200;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[2] = 7;
								prizeMultiplier[4] = 105;
								prizeMultiplier[6] = 350;
							}

						} else if ( hits == 4 && bonus == true ) {
							// 4 matching numbers, with bonus
							if ( prizeShareCount[3] > 0 ) {
								ok = true;
							} else {
								str = getString( R.string.group_4 );
							}

							prizeMultiplier[0] = 0;
							prizeMultiplier[1] = 0;							
							prizeMultiplier[2] = 0;
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[3] = 1;
								prizeMultiplier[4] = 0;
								prizeMultiplier[5] = 0;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[3] = 2;
								prizeMultiplier[4] = 1;
								prizeMultiplier[5] = 4;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[3] = 3;
								prizeMultiplier[4] = 3;
								prizeMultiplier[5] = 12;
								prizeMultiplier[6] = 4;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[3] = 4;
								prizeMultiplier[4] = 6;
								prizeMultiplier[5] = 24;
								prizeMultiplier[6] = 16;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[3] = 5;
								prizeMultiplier[4] = 10;
								prizeMultiplier[5] = 40;
								prizeMultiplier[6] = 40;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[3] = 6;
								prizeMultiplier[4] = 15;
								prizeMultiplier[5] = 60;
								prizeMultiplier[6] = 80;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[3] = 7;
								prizeMultiplier[4] = 21;
								prizeMultiplier[5] = 84;
								prizeMultiplier[6] = 140;
							}
						} else if ( hits == 4 ) {
							// 4 matching numbers, without bonus
							ok = true;
							
							// For example, 7 picks with 4 hits and no bonus win slot 4 three times
							// and slot 6 four times: 3 x 50 + 4 x 10 = 190.
							prizeMultiplier[0] = 0;
							prizeMultiplier[1] = 0;							
							prizeMultiplier[2] = 0;
							prizeMultiplier[3] = 0;
							prizeMultiplier[5] = 0;
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[4] = 1;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[4] = 3;
								prizeMultiplier[6] = 4;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[4] = 6;
								prizeMultiplier[6] = 16;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[4] = 10;
								prizeMultiplier[6] = 40;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[4] = 15;
								prizeMultiplier[6] = 80;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[4] = 21;
								prizeMultiplier[6] = 140;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[4] = 28;
								prizeMultiplier[6] = 224;
							}
						} else if ( hits == 3 && bonus == true ) {
							// 3 matching numbers, with bonus 
							
							prizeMultiplier[0] = 0;
							prizeMultiplier[1] = 0;							
							prizeMultiplier[2] = 0;
							prizeMultiplier[3] = 0;
							prizeMultiplier[4] = 0;
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[5] = 1;
								prizeMultiplier[6] = 0;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[5] = 3;
								prizeMultiplier[6] = 1;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[5] = 6;
								prizeMultiplier[6] = 4;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[5] = 10;
								prizeMultiplier[6] = 10;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[5] = 15;
								prizeMultiplier[6] = 20;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[5] = 21;
								prizeMultiplier[6] = 35;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[5] = 28;
								prizeMultiplier[6] = 56;
							}
							ok = true;
						} else if ( hits == 3 ) {
							// 3 matching numbers, without bonus

							prizeMultiplier[0] = 0;
							prizeMultiplier[1] = 0;							
							prizeMultiplier[2] = 0;
							prizeMultiplier[3] = 0;
							prizeMultiplier[4] = 0;
							prizeMultiplier[5] = 0;
							if ( TotoData.historyList.size() == 6 ) {
								prizeMultiplier[6] = 1;
							} else if ( TotoData.historyList.size() == 7 ) {
								prizeMultiplier[6] = 4;
							} else if ( TotoData.historyList.size() == 8 ) {
								prizeMultiplier[6] = 10;
							} else if ( TotoData.historyList.size() == 9 ) {
								prizeMultiplier[6] = 20;
							} else if ( TotoData.historyList.size() == 10 ) {
								prizeMultiplier[6] = 35;
							} else if ( TotoData.historyList.size() == 11 ) {
								prizeMultiplier[6] = 56;
							} else if ( TotoData.historyList.size() == 12 ) {
								prizeMultiplier[6] = 84;
							}
							ok = true;
						}
						
						// Amounts are formatted as en-SG currency with no decimals.
						NumberFormat dollarFormat = NumberFormat.getCurrencyInstance( new Locale("en", "SG") );
						dollarFormat.setMaximumFractionDigits( 0 );
						// The footer is rewritten on each pass, so after the seventh slot it shows
						// the sum of all totalAmount entries. Slots with a zero multiplier are
						// hidden.
						if ( ok ) {
							int prizeSum = 0;
							for ( int x=0; x<7; x++ ) {
								totalAmount[x] = prizeMultiplier[x] * prizeValue[x];
								String displayValue = dollarFormat.format( prizeValue[x] );
								TotoData.resultActivity.prizeAmountViews[x].setText( displayValue);
								// The share view shows the multiplier, how many times the slot is
								// won, not the parsed share count.
								TotoData.resultActivity.prizeShareViews[x].setText( String.valueOf( prizeMultiplier[x] ) );
								if ( prizeMultiplier[x] == 0 ) {
									TotoData.resultActivity.ballPanels[x].setVisibility( View.GONE );
								} else {
									TotoData.resultActivity.ballPanels[x].setVisibility( View.VISIBLE );
								}
								prizeSum += totalAmount[x]; 

								String totalPrize = dollarFormat.format( prizeSum );						
								String str2 = getString( R.string.prize_total ) + "\n" + totalPrize;
								TotoData.resultActivity.footerText.setText( str2 );								
							}
						} else {
							// Without ok, slots 0 to 3 with a zero amount show a fixed percentage
							// label instead of an amount. The footer gives beyond_one_jackpot when
							// any share text was missing, and otherwise the message built from
							// str.
							for ( int x=0; x<7; x++ ) {
								if ( prizeValue[x] == 0 ) {
									String str2 = "";
									if ( x == 0 ) {
										str2 = "38%";
									} else if ( x == 1 ) {
										str2 = "8%";
									} else if ( x == 2 ) {
										str2 = "5.5%";
									} else if ( x == 3 ) {
										str2 = "3%";
									}
									TotoData.resultActivity.prizeAmountViews[x].setText( str2);									
								} else {
									totalAmount[x] = prizeMultiplier[x] * prizeValue[x];
									String displayValue = dollarFormat.format( prizeValue[x] );
									TotoData.resultActivity.prizeAmountViews[x].setText( displayValue);
								}
								TotoData.resultActivity.prizeShareViews[x].setText( String.valueOf( prizeMultiplier[x] ) );
								if ( prizeMultiplier[x] == 0 ) {
									TotoData.resultActivity.ballPanels[x].setVisibility( View.GONE );
								} else {
									TotoData.resultActivity.ballPanels[x].setVisibility( View.VISIBLE );
								}
							}
							
							if ( missingPrizeShares ) {
								String str2 = getString( R.string.beyond_one_jackpot );
								TotoData.resultActivity.footerText.setText( str2 );
							} else {
								str = getString( R.string.my_own_label_1 ) + " " + str + " " + getString( R.string.my_own_label_2 );
								TotoData.resultActivity.footerText.setText( str );
							}
						} 
					}
					
					// The hit count shown in the subtitle includes the bonus match, so 3 hits plus
					// the bonus reads as 4.
					if ( bonus ) {
						hits++;
					}
					
					String hitString = getString( R.string.get_string ) + " " + hits + " " + getString( R.string.full_json_hits );
					TotoData.resultActivity.subtitleText.setText( hitString );
					}
					
					dialog.dismiss();
				} else {
			        Toast.makeText( getApplicationContext(), getString( R.string.choose_numbers ), Toast.LENGTH_SHORT ).show();
				}
    		}
    	});
    	    	
    }
    
    /**
     * Same grid as showNumberPicker but on TotoData.favList, and its OK button runs a search. The
     * shown text, for example 3, 15, 42, is cached and copied into SearchActivity's query field.
     * The search runs only when optionView holds more than one character. There is no minimum pick
     * count here.
     */
    public void showNumberSelector() {
    	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View dialogView = getLayoutInflater().inflate(R.layout.gen_number_picker, null);
		builder.setView(dialogView);
		final AlertDialog dialog = builder.show();
		
        TextView titleText = (TextView)dialogView.findViewById(R.id.title_text);
        titleText.setText( "" );
        TextView subtitleText = (TextView)dialogView.findViewById(R.id.subtitle_text);
        subtitleText.setText( "" );
        TextView selectedBalls = (TextView)dialogView.findViewById(R.id.picked_balls);
        String textString = "";		                
    	if ( TotoData.favList.size() > 0 ) {
    		for ( int x=0; x<TotoData.favList.size(); x++ ) {
    			textString += TotoData.favList.get(x) + 1;
    			if ( x != TotoData.favList.size() - 1 )
    				textString += ", ";
    		}
    		selectedBalls.setText( textString );
    	} else {
    		selectedBalls.setText( getString( R.string.select_nums ) );
    	}
    	
        LinearLayout ballPanel = (LinearLayout)dialogView.findViewById(R.id.ball_panel);
    	int counter = 0;
    	final TextView[] numberButtons = new TextView[49];
		final float scale = TotoData.context.getResources().getDisplayMetrics().density;
		final int dpAsPixels1 = (int)(1*scale);
		final int dpAsPixels4 = (int)(4*scale);
		LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		MarginLayoutParams buttonParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f );
		buttonParams.setMargins(dpAsPixels1, dpAsPixels1, dpAsPixels1, dpAsPixels1);
		for ( int x=0; x<7; x++ ) {
			LinearLayout rowPanel = new LinearLayout(this);
			rowPanel.setLayoutParams(rowParams1);
			rowPanel.setOrientation(LinearLayout.HORIZONTAL);			
			for ( int y=0; y<7; y++ ) {
				numberButtons[counter] = new TextView(this);		
				numberButtons[counter].setLayoutParams( buttonParams );
				numberButtons[counter].setText( String.valueOf( counter + 1 ) );
				numberButtons[counter].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20 );				
				if ( TotoData.favList.contains( counter ) ) {
					numberButtons[counter].setBackgroundColor( Color.parseColor("#FFE7E700") );					
				} else {
					numberButtons[counter].setBackgroundColor( Color.parseColor("#FFE7E7E7") );
				}
				numberButtons[counter].setTextColor( Color.parseColor("#FF000000") );
				numberButtons[counter].setGravity(Gravity.CENTER);
				numberButtons[counter].setPadding (0, dpAsPixels4, 0, dpAsPixels4);				
				rowPanel.addView( numberButtons[counter] );
				
				numberButtons[counter].setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {												
						final TextView temp = (TextView)v;
						int id = Integer.parseInt( temp.getText().toString() ) - 1;
						if ( TotoData.favList.contains(id) ) {
							numberButtons[id].setBackgroundColor( Color.parseColor("#FFE7E7E7") );						
							TotoData.favList.remove(Integer.valueOf(id));
						} else {
							if ( TotoData.favList.size() < 12 ) {
								numberButtons[id].setBackgroundColor( Color.parseColor("#FFE7E700") );						
								TotoData.favList.add(id);
								Collections.sort( TotoData.favList );
							}
						}

						String textString = "";		                
				    	if ( TotoData.favList.size() > 0 ) {
				    		for ( int x=0; x<TotoData.favList.size(); x++ ) {
				    			textString += TotoData.favList.get(x) + 1;
				    			if ( x != TotoData.favList.size() - 1 )
				    				textString += ", ";
				    		}
				    	}
				    	selectedBalls.setText( textString );
					}
				});
				counter++;
			}			
			ballPanel.addView( rowPanel );
		}
		
    	TextView cancelButton = (TextView)dialogView.findViewById(R.id.cancel_button);
    	cancelButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			dialog.dismiss();
    		}
    	});
    	TextView clearButton = (TextView)dialogView.findViewById(R.id.clear_button);
    	clearButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			TotoData.favList.clear();
    			for ( int x=0; x<49; x++ ) {
    				numberButtons[x].setBackgroundColor( Color.parseColor("#FFE7E7E7") );    							
    			}
    			selectedBalls.setText( "" );
    		}
    	});
    	TextView searchButton = (TextView)dialogView.findViewById(R.id.ok_button);
    	searchButton.setOnClickListener(new OnClickListener(){
    		@Override
    		public void onClick(View v) {
    			TotoData.cachedNumbers = selectedBalls.getText().toString();    			
    			TotoData.searchActivity.queryField.setText( TotoData.cachedNumbers );
    			if ( TotoData.searchActivity.optionView.getText().toString().length() > 1 ) {
    				TotoData.searchActivity.requestSearch();
    			}
    			dialog.dismiss();
    		}
    	});    	
    }
    
    /**
     * Shows subscription status, renew date, notification mobile number and device id, with a
     * button toward the premium picker. regDate and nextDate are compared as yyyyMMdd integers,
     * which sort in the same order as the dates. If either fails to parse, the catch skips the
     * whole dialog.
     */
    public void showInfoDialog(Context context) {
    	try {    
    		boolean expired = false;
			int regDate = Integer.parseInt( TotoData.regDate );
			int nextDate = Integer.parseInt( TotoData.nextDate );
   			if ( regDate < nextDate )
   				expired = true;

    		String message;    		
        	message = getString(R.string.sub_yrstatus) + " : ";
        	if ( expired )
    	    	message += getString(R.string.sub_expired);	    		
    		else
    			message += getString(R.string.sub_active);

        	message += "\n";

        	message += getString(R.string.sub_rdate);
			message += " : ";
			if ( TotoData.regDate.length() > 0 )
				message += TotoData.formatDate(TotoData.regDate, 1);
			else
				message += "-";        					
    		
    		message += "\n\n";
    		message += getString(R.string.sub_yrmsg) + "\n\n";
		
	       	String mobileNumber = TotoData.mobile;
        	// Numbers of up to 8 characters get the 65 prefix, and the line is added only when the
        	// result is longer than two characters. An empty number, which becomes just the
        	// prefix, is therefore left out.
        	if ( mobileNumber.length() <= 8 )
        		mobileNumber = "65" + mobileNumber;
			if ( mobileNumber.length() > 2 )
				message += getString(R.string.sub_notimobile) + ": " + mobileNumber + "\n";

        	message += getString(R.string.sub_machine) + ": " + TotoData.machineUid;
    		
    		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
     
    		alertDialog.setTitle( getString(R.string.select_share) );
    		alertDialog.setIcon( R.drawable.ic_action_info );   
    		alertDialog.setMessage( message );

			alertDialog.setPositiveButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
           });
    		    		    		
            alertDialog.setNegativeButton( getString(R.string.premium_version), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
					// The premium button works only when adsEnabled is set. With isLargeGap set,
					// it reports premium status instead of opening the subscription picker in
					// SettingsActivity.
					if ( TotoData.adsEnabled ) {
						if ( TotoData.isLargeGap ) {
							TotoData.mainActivity.showAlert( getString( R.string.yes_premium_status ), "", "" );
						} else {
					        TotoData.settingsActivity.subscribePref.showPicker();
						}
					} else {
						TotoData.mainActivity.showAlert( getString( R.string.sub_nosupport ), "", "" );
					}
                }
           });
    		     		 
            if ( TotoData.mainActivity != null && !TotoData.mainActivity.isFinishing() ) {           	
               alertDialog.show();         
            }            		
    	} catch ( Exception ex ) {			
    	}
    }
	
    // Custom Alert Dialog
    public void showAlert( String errorText, final String errorUrl, final String tabName ) {
    	dialogBuilder = new AlertDialog.Builder(this);
    	dialogBuilder.setTitle( getString(R.string.select_share) );
    	dialogBuilder.setIcon( R.drawable.ic_action_warning );
        dialogBuilder.setMessage( errorText.replace("\\n", "\n") );
		dialogBuilder.setPositiveButton( getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	TotoData.urlErrorShown = false;
           }
       });
		
		if ( tabName != null && tabName.equals("") == false ) {
	        dialogBuilder.setNegativeButton( getString(R.string.see_tab), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	if ( tabName.equals("1") ) {
		           		resultsTabButton.performClick();        	
	            	} else if ( tabName.equals("2") ) {
		        		historyTabButton.performClick();        		    		
	            	} else if ( tabName.equals("3") ) {
		        		moreTabButton.performClick();        		    		
	            	} else if ( tabName.equals("4") ) {
		        		statTabButton.performClick();        		    		
	            	} else if ( tabName.equals("5") ) {
		        		analysisTabButton.performClick();        		    		
	            	}
	           }
	       });
		} else if ( errorUrl != null && errorUrl.equals("") == false ) {
	        dialogBuilder.setNegativeButton( getString(R.string.visit_web), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	String srcUrl = errorUrl;
	                if(!(srcUrl.startsWith("http://") || srcUrl.startsWith("https://")))
	                	srcUrl =  "http://" + srcUrl ;

	            	// open in a browser
	                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse( srcUrl ));
	                startActivity(browserIntent);            	   
	           }
	       });
		}
        // The dialog is shown only while the main activity exists and is not finishing, because
        // showing a dialog for a finishing activity can throw.
        if ( TotoData.mainActivity != null && !TotoData.mainActivity.isFinishing() ) {           	
           dialogBuilder.show();         
       }            
    }
    
    /**
     * Offers two ways to send shareText: any share target through shareText, or the SMS composer
     * through sendSms. The third button just closes the dialog.
     */
    public void showShareDialog(final Context context, final String shareText) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 
		alertDialog.setTitle( getString(R.string.select_share) );
		alertDialog.setIcon( R.drawable.ic_action_info );   
		alertDialog.setMessage( getString(R.string.select_share_desr) );

		alertDialog.setPositiveButton( getString(R.string.share_by_other), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	MainActivity.shareText( context, shareText );
            }
       });
		    		    		
        // Setting Neutral Button
		alertDialog.setNeutralButton( getString(R.string.share_by_sms), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            	MainActivity.sendSms(context, shareText);
           }
       });
		
        // Setting Negative Button
        alertDialog.setNegativeButton( getString( R.string.share_cancel ), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
           }
       });
		     		 
        if ( TotoData.mainActivity != null && !TotoData.mainActivity.isFinishing() ) {           	
           alertDialog.show();         
        }            		
    }
    
	/**
	 * Reads result.payment.status from the JSON reply. Status 1 clears the stored purchase
	 * request, so loadBuyRequest stops resending it. Any other status opens an email chooser
	 * prefilled with version, purchase identifier, renew date and device id. That includes an
	 * unparsable reply or missing objects, which leave status at 0.
	 */
	public void handlePurchaseResponse(String result) {
		String status = "0";
		try {
	        JSONObject jResult = new JSONObject(result);
	        
			if ( jResult.optJSONObject("result") != null ) {
				JSONObject jRoot = jResult.getJSONObject("result");
				
				if ( jRoot.optJSONObject("payment") != null ) {
					JSONObject private_data = jRoot.getJSONObject("payment");
			        status = TotoData.getJsonString(private_data, "status");
				}
			}
        } catch( Exception ex ) {
        	ex.printStackTrace();
        }
	
        try {
	        if ( status.equals("1") ) {
	   			TotoData.prefs.edit().putString("pref_i_buyreq", "0").apply();
	   		} else {
				final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND );
	            emailIntent.setType("plain/text");
	            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
	            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Purchase failed to process" );
	
				String str = "App version: " + TotoData.appVersion + "\n" +
						"Purchase identifier: " + TotoData.hashKey + "\n" +															 
						"Renew Date: " + TotoData.regDate + "\n"
							 + "Device ID: " + TotoData.machineUid
							 + "\n(Device ID will be needed for inquiries)"
							 	+ "\n-----------------------\n";				
				
	            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, str );
	            TotoData.mainActivity.startActivity( Intent.createChooser(emailIntent, "Send mail...") );
	   		}            	
        } catch ( Exception ex ) {
        	ex.toString();
        }        			        			
	}
	
    /**
     * Cancels the notification posted under id 10000, which initApp clears on each start.
     */
    public void cancelNotification() {
    	NotificationManager nMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
    	nMgr.cancel(10000);
    }
    
	/**
	 * Starts the package's launch activity with CLEAR_TOP and NEW_TASK, then finishes this one.
	 */
	public void restartApp() {
        Intent intent = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage( getBaseContext().getPackageName() );
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
	    finish();					
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();    
    } 

    @Override public void onResume() {
    	super.onResume();
    }

    /**
     * Reports start and stop of this activity to the Google Analytics tracker, so its sessions
     * follow the activity's visible lifetime.
     */
    @Override
    public void onStart() {
      super.onStart();
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
