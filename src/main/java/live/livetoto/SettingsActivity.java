/*
 * Runs the settings screen and the in-app purchase flow, keeping its state in TotoData statics.
 * onCreate binds preferences and wires click actions that switch tabs in the main activity, open
 * intents or send server requests. onResume copies current values into the preferences and, when
 * billing is not ready and no update is required, builds a billing client. It then queries two
 * products and fills TotoData.pairLabels, pairValues and itemList before calling
 * refreshSubscriptions. onSharedPreferenceChanged writes edits back to TotoData and starts
 * checkout for a chosen product, and completed purchases reach handlePurchase through
 * purchaseListener. The change listener is registered at the end of onResume and removed in
 * onPause.
 */
package live.livetoto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryProductDetailsResult;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {	
	/**
	 * Looked up in onCreate and again lazily in refreshSubscriptions.
	 */
	Preference memberPref;
	
	EditTextPreference mobilePref;
	Preference emailPref;
	Preference reviewPref;
	Preference websitePref;
	Preference emailUsPref;
	Preference disclaimerPref;
	
	CheckBoxPreference sortPref;
	CheckBoxPreference simulPref;
	Preference favNumPref;
	Preference outletsPref;
	Preference shakePref;
	ListPreference soundPref;
	
	/**
	 * Its entries and values come from TotoData.pairLabels and pairValues; its value is reset to
	 * empty after each selection.
	 */
	SubsPreference subscribePref;
	
	/**
	 * Only response code 0 (OK in the billing library) with a non-null list leads to any action;
	 * each purchase is passed to handlePurchase. The other codes do nothing.
	 */
	private PurchasesUpdatedListener purchaseListener = new PurchasesUpdatedListener(){
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases){
			if (billingResult.getResponseCode() == 0 && purchases != null) {
				for (Purchase purchase : (List<Purchase>) purchases) {
					handlePurchase(purchase);
				}
			}
			else if (billingResult.getResponseCode() == 1) {
			}
			else if (billingResult.getResponseCode() == 7) {
			}
			else {
				billingResult.getDebugMessage();
			}
		}
	};
	
	/**
	 * Called from the product-details callback. When TotoData.adsEnabled is true, which in this
	 * file happens once billing setup succeeds, it loads the product choices and enables both
	 * preferences. Otherwise it disables them and removes the member preference from prefcat_tab1.
	 */
	public void refreshSubscriptions(){
		if (subscribePref == null) subscribePref = (SubsPreference) findPreference("pref_subscribe");
		if (memberPref == null) memberPref = findPreference("pref_checkmember");
		
		if (subscribePref != null && memberPref != null) {
			if (TotoData.adsEnabled){
				subscribePref.setEntries(TotoData.pairLabels);
				subscribePref.setEntryValues(TotoData.pairValues);
				subscribePref.setEnabled(true);
				memberPref.setEnabled(true);
			}
			else {
				subscribePref.setEnabled(false);
				memberPref.setEnabled(false);
				PreferenceGroup pCat = (PreferenceGroup) findPreference("prefcat_tab1");
				pCat.removePreference(memberPref);
			}
		}
	}
	
	/**
	 * Only the first product ID is read. For the two known IDs it sets hashKey to that ID, userId
	 * to the current time in milliseconds and refreshCount to 1 or 0. Any other ID leaves these
	 * unchanged but still sends the buy request and consumes the purchase.
	 */
	public void handlePurchase(Purchase purchase) {
		String sku = (String) purchase.getProducts().get(0);
		
		// set account parameters
		Calendar c = Calendar.getInstance();
			
		if ("12mnew2".equals(sku)) {
			TotoData.hashKey = "12mnew2";
			TotoData.userId = String.valueOf(c.getTimeInMillis());
			TotoData.refreshCount = 1;
		}
		else if ("1mnew".equals(sku)) {
			TotoData.hashKey = "1mnew";
			TotoData.userId = String.valueOf(c.getTimeInMillis());
			TotoData.refreshCount = 0;
		}
		
		// update refresh count
		TotoData.mainActivity.sendBuyRequest(true);
		
		// acknowledge purchase
		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		
		ConsumeResponseListener purchaseAck = new ConsumeResponseListener(){
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken){
			}
		};
		
        // Consuming lets the billing library sell the same one-time product again; the callback
        // ignores the result.
        TotoData.billingHelper.consumeAsync(params, purchaseAck);	
	}
	
	/**
	 * Same back behaviour as the search screen: close only while the results tab is selected.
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
	
    @SuppressWarnings("deprecation")
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	// load preferences
        addPreferencesFromResource(R.layout.settings);
        getWindow().setNavigationBarContrastEnforced(false);
        
        // Gives other code a reference to this screen through TotoData.
        TotoData.settingsActivity = this;
        
        // set current values
        sortPref = (CheckBoxPreference) findPreference("pref_sort");
        simulPref = (CheckBoxPreference) findPreference("pref_simul");
        favNumPref = findPreference("pref_favnum");
        outletsPref = findPreference("pref_outlets");
        shakePref = findPreference("pref_shake");
        soundPref = (ListPreference) findPreference("pref_sound");
        
        subscribePref = (SubsPreference) findPreference("pref_subscribe");
        memberPref = findPreference("pref_checkmember");
        
        mobilePref = (EditTextPreference) findPreference("pref_mob");
        emailPref = findPreference("pref_email");
        reviewPref = findPreference("pref_review");
        websitePref = findPreference("pref_website");
        emailUsPref = findPreference("pref_emailus");
        disclaimerPref = findPreference("pref_disclaimer");
        
        // style preference list
        getListView().setDividerHeight(0);
        
        // set actions
        emailUsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	// Each click listener returns true to mark the click as handled.
        	public boolean onPreferenceClick(Preference preference) {
        		MainActivity.emailFeedback(TotoData.context, TotoData.emailUrl, "");
				return true;
            }
        });
        
        emailPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
				// get promo message from resource and share it
				String promoText = getString(R.string.promo_mail);
				MainActivity.shareHtml(TotoData.context, promoText);
				return true;
            }
        });
        
        disclaimerPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
        		// show disclaimer notice
				TotoData.mainActivity.showAlert(getString(R.string.legal_notice), "", "");
				return true;
            }
        });
        
        websitePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
        		// launch browser and send to our website
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TotoData.visitUrl));
				startActivity(intent);
				return true;
            }
        });
        
        reviewPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
        		// launch browser and send to play store link
        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=live.livetoto"));
				startActivity(intent);
				return true;
            }
        });
        
        favNumPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
        		// select favorite numbers tab
				TotoData.mainActivity.tabHost.setCurrentTab(7);
				// tabHost and currentTab are set together so the main activity's tab index stays
				// in step; this listener uses tab 7, shake uses 6 and outlets 5.
				TotoData.mainActivity.currentTab = 7;
				return true;
            }
        });
        
        // When an update is required, the favourite-numbers entry is disabled and removed from
        // prefcat_tab1.
        if (TotoData.updateRequired) {
        	if (favNumPref != null) {
        		favNumPref.setEnabled(false);
        	}
        	PreferenceGroup pCat = (PreferenceGroup) findPreference("prefcat_tab1");
        	pCat.removePreference(favNumPref);
        }
        
        shakePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
        		// select shake to buy tab
        		TotoData.mainActivity.tabHost.setCurrentTab(6);
        		TotoData.mainActivity.currentTab = 6;
				return true;
            }
        });
                
        // The outlets entry opens its tab only while TotoData.soundOn is true; otherwise it is
        // disabled and removed.
        if (TotoData.soundOn){
	        outletsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
	        	public boolean onPreferenceClick(Preference preference) {
	        		// select preferred outlets tab
					TotoData.mainActivity.tabHost.setCurrentTab(5);
					TotoData.mainActivity.currentTab = 5;
					return true;
	            }
	        });
        }
        else {
        	if (outletsPref != null) {
        		outletsPref.setEnabled(false);
        	}
        	PreferenceGroup pCat = (PreferenceGroup) findPreference("prefcat_tab1");
        	pCat.removePreference(outletsPref);
        }
        
        // Asks the server for purchases by adding p=1 to liveUrl, joined with "&" or "?" as the
        // URL needs, then calls loadBuyRequest.
        memberPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        	public boolean onPreferenceClick(Preference preference) {
	        	// request purchases from server
	            String queryParams = "";
	    		if (TotoData.liveUrl.contains("?")) queryParams = "&" + TotoData.buildQueryString() + "&p=1";
	    		else queryParams = "?" + TotoData.buildQueryString() + "&p=1";

	            new RequestTask(5).execute(TotoData.liveUrl + queryParams);
	            
	            TotoData.mainActivity.loadBuyRequest();
	            
				return true;
            }
        });

        // The sound list is enabled only when both the label and value arrays are non-empty.
        if (soundPref != null) {
	        if (TotoData.soundLabels.length > 0 && TotoData.soundValues.length > 0) {
		        soundPref.setEntries(TotoData.soundLabels);
		        soundPref.setEntryValues(TotoData.soundValues);
		        soundPref.setEnabled(true);
	        }
	        else soundPref.setEnabled(false);
        }        
    }
    
    @Override
    protected void onPause() {
       super.onPause();
       // Paired with the registration at the end of onResume, so changes are handled only while
       // the screen is in the foreground.
       TotoData.prefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
       super.onResume();
       
       // The stored sound pack number becomes the list value, and the summary shows its matching
       // label.
       soundPref.setValue(String.valueOf(TotoData.soundPack));
       soundPref.setSummary(soundPref.getEntry());
       
       String mobile = TotoData.mobile;
       // A null, "0" or under-5-character mobile shows as "-". Lengths 6..8 get "65" in front, so
       // "91234567" becomes "6591234567"; a 5-character value is left as is.
       if (mobile == null || mobile.equals("0") || mobile.length() < 5) mobile = "-";
       if (mobile.length() > 5 && mobile.length() <= 8) mobile = "65" + mobile;
       
       if (mobilePref != null){
	       if (mobile.length() < 5) mobilePref.setText("");
	       else {
	    	   mobilePref.setText(mobile);
	    	   // Once a number of at least five characters is shown, the field is locked against
	    	   // editing.
	    	   mobilePref.setEnabled(false);
	    	   mobilePref.setSelectable(false);
	       }
	       mobilePref.setSummary(mobile);
       }

	   Context appContext = TotoData.context;
	   
	   // Keeps TotoData.replayDraw in step with the checkbox each time the screen resumes.
	   TotoData.replayDraw = simulPref.isChecked();
	   
 	   // The billing client is built only while adsEnabled is false and no update is required. A
 	   // successful setup sets adsEnabled true, so later resumes skip rebuilding it.
 	   if (! TotoData.adsEnabled && ! TotoData.updateRequired){
 		   // initialize billing
		   TotoData.billingHelper = com.android.billingclient.api.BillingClient.newBuilder(TotoData.context)
		   .setListener(purchaseListener)
		   .enablePendingPurchases(com.android.billingclient.api.PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
		   .build();
 	           
           // establish a connection to Google Play
           TotoData.billingHelper.startConnection(new BillingClientStateListener() {
		       @Override
		       public void onBillingSetupFinished(BillingResult billingResult) {
		           // Code 0 is OK in the billing library; failed setups and disconnects are not
		           // acted on.
		           if (billingResult.getResponseCode() == 0) {
		        	   TotoData.adsEnabled = true;
		        	   
		        	   // get item list from google play
		        	   ArrayList<String> skuList = new ArrayList<> ();
		               // Both product IDs are queried as one-time "inapp" products.
		               skuList.add("1mnew");
		               skuList.add("12mnew2");
		               
		               // generate query products
		               ArrayList<QueryProductDetailsParams.Product> products = new ArrayList<>();
		               for (String productId : skuList) {
			               	products.add(QueryProductDetailsParams.Product.newBuilder()
			               			.setProductId(productId)
			               			.setProductType("inapp")
			               			.build());
		               }
		               
		               // get product details
		               QueryProductDetailsParams pdParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
		               TotoData.billingHelper.queryProductDetailsAsync(pdParams, new ProductDetailsResponseListener() {
		            	   @Override
		            	   public void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult data){
		            		   List skuItems = data.getProductDetailsList();
		            		   // Kept so onSharedPreferenceChanged can find the ProductDetails it
		            		   // needs to launch checkout.
		            		   TotoData.itemList = skuItems;
				        	   String sku = "";
				        	   String title = "";
				        	   String price = "";
		            		   
		            		   try {
		               		   	// Each title is cut before its first "(": "Plan (App)" with price
		               		   	// "1.00" gives the label "Plan , 1.00". A title without "(" or a
		               		   	// product without a one-time offer throws; the empty catch then
		               		   	// skips the remaining products.
		               		   	for (int i=0; i<skuItems.size(); i++){
			            			   sku = ((ProductDetails) skuItems.get(i)).getProductId();
			            			   title = ((ProductDetails) skuItems.get(i)).getTitle();
			            			   price = ((ProductDetails) skuItems.get(i)).getOneTimePurchaseOfferDetails().getFormattedPrice();
			            			   title = title.substring(0, title.indexOf("("));
			            			   
			            			   // store sku values and labels
			            			   TotoData.pairLabels[i] = title + ", " + price;
			            			   // Labels and values share index i, so each entry lines up
			            			   // with its product ID.
			            			   TotoData.pairValues[i] = sku;
		               		   	}
		            		   }
		            		   catch (Exception e){
		            			   
		            		   }

		            		   // update subscribe list preferences
		            		   refreshSubscriptions();
		            	   }
		               });
		           }
		       }
		       @Override
		       public void onBillingServiceDisconnected() {
		       }
           });
	   }

 	   // When an update is required, the purchase and member preferences are disabled, and the
 	   // member entry is removed.
 	   if (TotoData.updateRequired){
 		  if (subscribePref != null && memberPref != null) {
 			  subscribePref.setEnabled(false);
 			  memberPref.setEnabled(false);
 	       }
	       PreferenceGroup pCat = (PreferenceGroup) findPreference("prefcat_tab1");
	       pCat.removePreference(memberPref);
       }
 	   
       // Registered last, so setting values earlier in onResume does not reach
       // onSharedPreferenceChanged.
       TotoData.prefs.registerOnSharedPreferenceChangeListener(this);
    }    

    /**
     * Dispatches on the changed key and reads the new value from the bound preference, not from
     * prefs.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    	if (key.equals("pref_sort")){
    		TotoData.sortNumbers = sortPref.isChecked();
    		
    		Context appContext = TotoData.context;
    	}
    	
    	// Turning replay on resets the result screen's state: numbers cleared, countdown and slot
    	// set to -1, current value set to two spaces, pending updates emptied and the busy flag
    	// cleared.
    	if (key.equals("pref_simul")){
    		TotoData.replayDraw = simulPref.isChecked();
    		
    		if (TotoData.replayDraw) {
	    		// reset result array
	    		TotoData.resultActivity.clearNumbers();
	    		TotoData.resultActivity.tickCountdown = -1;
	    		TotoData.resultActivity.pendingUpdates = "";

	    		TotoData.resultActivity.currentSlot = -1;
	    		TotoData.resultActivity.currentValue = "  ";
	    		TotoData.isBusy = false;
    		}
    		
    		Context appContext = TotoData.context;
    	}
    	
    	// soundsLoaded is cleared before the new pack number is parsed and loadSounds runs.
    	if (key.equals("pref_sound")){
    		TotoData.soundsLoaded = false;
    		TotoData.soundPack = Integer.parseInt(soundPref.getValue());
    		soundPref.setSummary(soundPref.getEntry());
    		
    		// reset sound player
    		TotoData.soundPlayer.loadSounds();
    	}
      
       	if (key.equals("pref_mob")) {
    		String mobile = mobilePref.getText();
    		// A value of "0" is ignored. Other values get the same "65" rule as onResume, are
    		// stored in TotoData.mobile and are sent to the server as cmo through RequestTask(6).
    		if (! mobile.equals("0")){
                if (mobile.length() > 5 && mobile.length() <= 8) mobile = "65" + mobile;
	       		mobilePref.setSummary(mobile);

	    		TotoData.mobile = mobile;
	       
	       		// send mobile number to server
	       		String queryParams = "";
	       		if (TotoData.liveUrl.contains("?")) queryParams = "&" + TotoData.buildQueryString() + "&cmo=" + TotoData.mobile;
	       		else queryParams = "?" + TotoData.buildQueryString() + "&cmo=" + TotoData.mobile;

	       		Context appContext = TotoData.context;
	       		new RequestTask(6).execute(TotoData.liveUrl + queryParams);
    		}
    	}
       
       	// If billing is ready, sets refreshCount for the chosen product and launches checkout for
       	// the matching ProductDetails on the main activity. If not, it shows the limited-functions
       	// notice.
       	if (key.equals("pref_subscribe")) {
    		if (TotoData.adsEnabled){
	    		if (subscribePref.getValue().equals("1mnew")){
	    			// update refresh count
	    			TotoData.refreshCount = 0;

	           		// launch Google Play checkout for the selected product
	           		for (int i=0; i<TotoData.itemList.size(); i++){
	           			// If itemList has no entry with this ID, no checkout starts.
	           			if (((ProductDetails) TotoData.itemList.get(i)).getProductId().equals("1mnew")){
				           	ImmutableList prodDetails = ImmutableList.of(
				           			com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails((ProductDetails) TotoData.itemList.get(i)).build()
				           	);

				           	com.android.billingclient.api.BillingFlowParams purchaseParams = com.android.billingclient.api.BillingFlowParams.newBuilder().setProductDetailsParamsList(prodDetails).build();
					        TotoData.billingHelper.launchBillingFlow(TotoData.mainActivity, purchaseParams);
	           			}
	           		}
	    		}
	    		else if (subscribePref.getValue().equals("12mnew2")){
	    			// update refresh count
	    			TotoData.refreshCount = 1;
	    			
	           		// launch Google Play checkout for the selected product
	           		for (int i=0; i<TotoData.itemList.size(); i++){
	           			if (((ProductDetails) TotoData.itemList.get(i)).getProductId().equals("12mnew2")){
				           	ImmutableList prodDetails = ImmutableList.of(
				           			com.android.billingclient.api.BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails((ProductDetails) TotoData.itemList.get(i)).build()
				           	);

				           	com.android.billingclient.api.BillingFlowParams purchaseParams = com.android.billingclient.api.BillingFlowParams.newBuilder().setProductDetailsParamsList(prodDetails).build();
					        TotoData.billingHelper.launchBillingFlow(TotoData.mainActivity, purchaseParams);
	           			}
	           		}
	    		}
    		}
    		else {
	    		// disclose limited functionality mode
    			TotoData.mainActivity.showAlert(getString(R.string.limited_functions), "", "");
    		}
    		
    		// clear flag
    		subscribePref.setValue("");
    	}
    }
}
