/*
 * Hosts the app's single screen and keeps the current encounter alive between launches. onCreate
 * starts a background loader, and setLoadedBundle then fills dataControl's creature maps from the
 * database, rebuilds the Encounter from several SharedPreferences files, and creates the tabs,
 * dice roller, adverts and billing client. Summons and players are each stored as one JSON entry
 * keyed by their id, written with a Gson that only handles @Expose fields, while initiative order,
 * encounter name and database id share the general preferences file. The remove_ads in-app
 * purchase turns adverts off and sets dataControl.fullAppEnabled through setAppAccess and
 * handlePurchase, with a purchase-history check that grants seven days when the cached query
 * misses it. dataControl, encounter, tabControl and gsonActiveDetails stay null until
 * setLoadedBundle has run, so the save, load and encounter methods depend on it having run first.
 */
package com.belsatro.dungeonfodder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.belsatro.dungeonfodder.data.DataControl;
import com.belsatro.dungeonfodder.data.Encounter;
import com.belsatro.dungeonfodder.data.holders.ActiveDetails;
import com.belsatro.dungeonfodder.data.holders.CreatureInformation;
import com.belsatro.dungeonfodder.data.holders.PlayerDetails;
import com.belsatro.dungeonfodder.dice.DiceRoller;
import com.belsatro.dungeonfodder.filemanagement.CombinedHelper;
import com.belsatro.dungeonfodder.filemanagement.EncounterFile;
import com.belsatro.dungeonfodder.navigation.FragmentActive;
import com.belsatro.dungeonfodder.navigation.FragmentOptions;
import com.belsatro.dungeonfodder.navigation.FragmentSummon;
import com.belsatro.dungeonfodder.navigation.TabControl;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogAdditionalInfo;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogAdditionalInfoNumeric;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogProgress;
import com.belsatro.dungeonfodder.navigation.dialogs.DialogUpgrade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered as the billing client's listener in setUpBillingClient, so results of a launched
 * purchase flow arrive in onPurchasesUpdated.
 */
public class MainActivity extends FragmentActivity implements PurchasesUpdatedListener {

	private static final String TAG = "mainactivity";

	public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 0b1;
	/**
	 * Request code passed back to onActivityResult when the user picks a database file to import.
	 */
	public static final int ACTIVITY_RESULT_PICK_FILE = 26;

	/**
	 * Separate preferences file holding the cached remove-ads flag and the date string stored when
	 * the purchase-history check first found the purchase.
	 */
	private static final String SHARED_PREFERENCES_PURCHASES = "sharedPreferencesPurchases";
	private static final String PURCHASE_REMOVE_ADS = "purchaseRemoveAds";
    private static final String PURCHASE_REMOVE_ADS_ASYNC_CHECK_DATE = "purchaseRemoveAdsAsyncCheckDate";

	private static final String PREF_FAVOURITES = "prefFavourites";

	/**
	 * Read from the PREFERENCE_GENERAL file into encounter.currentInitReference during
	 * setLoadedBundle; null when nothing has been stored.
	 */
	public static final String PREF_CURRENT_INIT_REF = "prefCurrentInit";
	public static final String PREF_HASHMAP_INITS = "prefHashMapInits";
	public static final String PREF_ENCOUNTER_NAME = "prefEncounterName";
	public static final String PREF_ENCOUNTER_ID = "prefEncounterID";

	static final String ITEM_SKU_ADREMOVAL = "remove_ads";
	/**
	 * Set when the SKU details query returns the remove_ads item; removeAds cannot start a
	 * purchase flow while this is null.
	 */
	private SkuDetails skuDetailsRemoveAds;
	/**
	 * Localised price string from the same SKU details query; stays null until that query
	 * succeeds.
	 */
	public String upgradePrice;

	public DataControl dataControl;
	public DiceRoller diceRoller;
	public TabControl tabControl;
	public CombinedHelper combinedHelper;
	public Encounter encounter;
	/**
	 * Holds the callback of the most recent getAdditionalInfo or getAdditionalInfoNumeric call;
	 * each call overwrites it, so only one pending result target exists at a time.
	 */
	public AdditionalInfoReturn additionalInfoReturn;

	private BillingClient billingClient;

	private Gson gsonActiveDetails;

	private static final String PREF_ACTIVE_DETAILS = "prefActiveDetails";
	private static final String PREF_PLAYER_DETAILS = "prefPlayerDetails";
	public static final String PREFERENCE_GENERAL = "prefGeneral";

	/**
	 * Lets showProgressLayout update the message of an existing progress dialog instead of adding
	 * a second one; cleared by hideProgressLayout.
	 */
	private boolean showingProgress = false;

	@Override
	protected void onResume() {
        // Any progress dialog is dismissed on every resume. On the first resume the loader has
        // usually not finished, so billingClient is still null and a client is built here;
        // setLoadedBundle builds another and replaces the field.
        hideProgressLayout();
		if(billingClient == null) {
			setUpBillingClient();
		}
		super.onResume();
	}

    @Override
    protected void onDestroy() {
        billingClient.endConnection();
		// Database close failures are only logged so that super.onDestroy still runs.
		try{
			combinedHelper.closeDB();
		}catch (Exception e){
			e.printStackTrace();
		}
        super.onDestroy();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_main);

		// load the data in the background
        new AsyncDataControlLoader(this, savedInstanceState).execute();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "ON ACTIVITY RESULT reqcode " + requestCode + " resultcode: " + resultCode);
		// Only a successful file pick is handled; other request codes and cancelled picks fall
		// through with nothing done.
		if (requestCode == ACTIVITY_RESULT_PICK_FILE && resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			if (uri != null) {
				// copy database using uri here
				int creaturesAdded = 0;
				try {

					// The picked content overwrites the app's database file in 4096-byte chunks
					// until read returns -1, replacing the whole database rather than merging into
					// it.
					InputStream iStream = getContentResolver().openInputStream(uri);
					OutputStream oStream = null;
					try {
						File databaseFile = new File(getDatabasePath(CombinedHelper.DATABASE_NAME).getAbsolutePath());
						oStream = new FileOutputStream(databaseFile);

						byte[] buffer = new byte[4096];
						int byteCount;
						while ((byteCount = iStream.read(buffer)) != -1) {
							oStream.write(buffer, 0, byteCount);
						}

						oStream.flush();

					} catch (Exception e) {
						e.printStackTrace();
						// Rethrown so the outer catch shows the error toast instead of the success
						// dialog.
						throw e;
					} finally {
						try {
							if (oStream != null) {
								oStream.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					iStream.close();

					// A new helper opens the replaced file and each creature is added to its type
					// list and to hashMapCreaturesByName under its uniqueID. creaturesAdded counts
					// only creatures that did not throw; for example a creature whose type has no
					// list in hashMapCreatureNamesByType hits a NullPointerException, is logged
					// and is left out of the count.
					combinedHelper = new CombinedHelper(this);
					List<CreatureInformation> list = combinedHelper.getAllCreatureInformations();
					for(CreatureInformation creatureInformation : list){
						try {
							Log.e(TAG, "LOADING CREATURE " + creatureInformation.name);
							dataControl.hashMapCreatureNamesByType.get(creatureInformation.type).add(creatureInformation.uniqueID);
							dataControl.hashMapCreaturesByName.put(creatureInformation.uniqueID, creatureInformation);
							creaturesAdded++;
						}catch (Exception e){
							e.printStackTrace();
						}
					}

					new AlertDialog.Builder(this)
							.setTitle("Successful Import")
							.setMessage("Successfully imported database containing " + creaturesAdded + " custom creature(s)!")
							.setIcon(android.R.drawable.ic_dialog_info)
							.setPositiveButton("OK", null)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "Error importing database file.", Toast.LENGTH_LONG).show();
				}

				// Runs whether the import succeeded or failed, so the summon list always reflects
				// the current maps.
				FragmentSummon fragmentSummon = tabControl.getFragmentSummon();
				if(fragmentSummon != null){
					fragmentSummon.setListView();
				}
			}
		}
	}

	/**
	 * Stores the callback before adding the numeric dialog, with the title and current value
	 * passed as fragment arguments under the dialog's own keys.
	 */
	public void getAdditionalInfoNumeric(String title, String existingInfo, AdditionalInfoReturn functionInterface){
		additionalInfoReturn = functionInterface;
		DialogFragment dialogAdditionalInfoNumeric = new DialogAdditionalInfoNumeric();
		Bundle bundle = new Bundle();
		bundle.putString(DialogAdditionalInfoNumeric.ARGUMENT_ADDTIONAL_INFO, title);
		bundle.putString(DialogAdditionalInfoNumeric.ARGUMENT_ADDTIONAL_INFO_EXISTING, existingInfo);
		dialogAdditionalInfoNumeric.setArguments(bundle);
		openDialogFragment(dialogAdditionalInfoNumeric, "dialogAdditionalInfo");
	}

	/**
	 * Same flow as getAdditionalInfoNumeric with the free-text dialog; both use the tag
	 * "dialogAdditionalInfo".
	 */
	public void getAdditionalInfo(String title, String existingInfo, AdditionalInfoReturn functionInterface){
		additionalInfoReturn = functionInterface;
		DialogFragment dialogAdditionalInfo = new DialogAdditionalInfo();
		Bundle bundle = new Bundle();
		bundle.putString(DialogAdditionalInfo.ARGUMENT_ADDTIONAL_INFO, title);
		bundle.putString(DialogAdditionalInfo.ARGUMENT_ADDTIONAL_INFO_EXISTING, existingInfo);
		dialogAdditionalInfo.setArguments(bundle);
		openDialogFragment(dialogAdditionalInfo, "dialogAdditionalInfo");
	}

	/**
	 * commitAllowingStateLoss lets the dialog be added even after the activity state has been
	 * saved, at the cost that the transaction can be dropped if the activity is later recreated.
	 */
	public void openDialogFragment(DialogFragment dialogFragment, String tag){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(dialogFragment, tag);
		ft.commitAllowingStateLoss();
	}

	/**
	 * Favourites go to the default shared preferences as one JSON array, unlike the encounter
	 * data, which uses named files.
	 */
	public void saveFavourites() {
		SharedPreferences.Editor sharedPreferenceEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		Gson gson = new Gson();
		String json = gson.toJson(dataControl.listFavourites);
		sharedPreferenceEditor.putString(PREF_FAVOURITES, json);
		sharedPreferenceEditor.apply();
	}

	/**
	 * Returns a new empty list when nothing was saved. Parsing with the raw List type means JSON
	 * strings come back as String elements.
	 */
	public List<String> loadFavourites() {
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Gson gson = new Gson();
		String json = sharedPreferences.getString(PREF_FAVOURITES, null);
		if (json == null) {
			return new ArrayList<>();
		}
		return gson.fromJson(json, List.class);
	}

	/**
	 * Each summon is its own entry keyed by its id, so saving the same id again overwrites it and
	 * removeSummonSave deletes only that summon.
	 */
	public void saveActiveDetails(ActiveDetails activeDetails) {
		SharedPreferences savedData = this.getSharedPreferences(PREF_ACTIVE_DETAILS, 0);
		SharedPreferences.Editor editor = savedData.edit();
		String json = gsonActiveDetails.toJson(activeDetails);
		editor.putString(activeDetails.id, json);   // key should be a unique value per active summon
		editor.apply();
	}

	/**
	 * Needs gsonActiveDetails, dataControl and encounter to be set. A summon whose creature is not
	 * found is still initialised and still gets its initiative entry, but is left out of
	 * hashMapSummons.
	 */
	public void loadAllActiveDetails() {
		SharedPreferences savedData = this.getSharedPreferences(PREF_ACTIVE_DETAILS, 0);
		Map<String, ?> allEntries = savedData.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			String id = entry.getKey();
			String json = entry.getValue().toString();
			ActiveDetails activeDetails = gsonActiveDetails.fromJson(json, ActiveDetails.class);
			activeDetails.creatureInformation = dataControl.hashMapCreaturesByName.get(activeDetails.creatureName); // creatureInformation is looked up by creature name
			activeDetails.initialise();
			if (activeDetails.creatureInformation != null) {
				encounter.hashMapSummons.put(id, activeDetails);   // key should be a unique value per active summon
			}
			// loadInits has usually restored this reference already; the check keeps the same id
			// from being listed twice under one initiative value.
			if (!encounter.hasInitReference(activeDetails.init, activeDetails.id)) {
				encounter.addToInit(activeDetails.init, activeDetails.id);
			}
		}
	}

	public void saveEncounterName() {
		SharedPreferences savedData = this.getSharedPreferences(PREFERENCE_GENERAL, 0);
		SharedPreferences.Editor editor = savedData.edit();
		editor.putString(PREF_ENCOUNTER_NAME, encounter.encounterName);
		editor.apply();
	}

	public void loadEncounterName() {
		SharedPreferences savedData = this.getSharedPreferences(PREFERENCE_GENERAL, 0);
		// Falls back to "Unnamed Encounter" when no name has been stored.
		String name = savedData.getString(PREF_ENCOUNTER_NAME, "Unnamed Encounter");
		encounter.encounterName = name;
	}

	public void saveEncounterID() {
		SharedPreferences savedData = this.getSharedPreferences(PREFERENCE_GENERAL, 0);
		SharedPreferences.Editor editor = savedData.edit();
		editor.putInt(PREF_ENCOUNTER_ID, encounter.databaseID);
		editor.apply();
	}

	public void loadEncounterID() {
		SharedPreferences savedData = this.getSharedPreferences(PREFERENCE_GENERAL, 0);
		// Falls back to -1 when no id has been stored.
		int id = savedData.getInt(PREF_ENCOUNTER_ID, -1);
		encounter.databaseID = id;
	}

	public void saveInits(){
		SharedPreferences savedData = this.getSharedPreferences(PREFERENCE_GENERAL, 0);
		SharedPreferences.Editor editor = savedData.edit();
		// JSON object keys are strings, so integer initiative values are written as text such as
		// "12".
		String json = gsonActiveDetails.toJson(encounter.hashMapInitiatives);
		editor.putString(PREF_HASHMAP_INITS, json);
		editor.apply();
	}

	public void loadInits(){
		SharedPreferences savedData = this.getSharedPreferences(PREFERENCE_GENERAL, 0);
		String json = savedData.getString(PREF_HASHMAP_INITS,null);
		if(json != null){
			try{
				Gson gson = new Gson();
				// The TypeToken makes Gson turn keys such as "12" back into Integer 12 and values
				// into lists of ids. On a parse error the exception is logged and the encounter
				// keeps its existing map.
				Type type = new TypeToken<HashMap<Integer, List<String>>>(){}.getType();
				HashMap<Integer, List<String>> hashMapInitiatives = gson.fromJson(json, type);
				encounter.hashMapInitiatives = hashMapInitiatives;
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Players use the same one-entry-per-id scheme as summons, in their own preferences file.
	 */
	public void savePlayerDetails(PlayerDetails playerDetails) {
		SharedPreferences savedData = this.getSharedPreferences(PREF_PLAYER_DETAILS, 0);
		SharedPreferences.Editor editor = savedData.edit();
		String json = gsonActiveDetails.toJson(playerDetails);
		editor.putString(playerDetails.id, json);   // key should be a unique value per player
		editor.apply();
	}

	public void loadAllPlayerDetails() {
		SharedPreferences savedData = this.getSharedPreferences(PREF_PLAYER_DETAILS, 0);
		Map<String, ?> allEntries = savedData.getAll();
		for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
			String id = entry.getKey();
			String json = entry.getValue().toString();
			PlayerDetails playerDetails = gsonActiveDetails.fromJson(json, PlayerDetails.class);
			// Unlike summons, every player is added whether or not anything else resolves.
			encounter.hashMapPlayers.put(playerDetails.id, playerDetails);   // key should be a unique value per Player
			if (!encounter.hasInitReference(playerDetails.init, playerDetails.id)) {
				encounter.addToInit(playerDetails.init, playerDetails.id);
			}
		}
	}

	public void removeSummonSave(String id) {
		SharedPreferences savedData = this.getSharedPreferences(PREF_ACTIVE_DETAILS, 0);
		SharedPreferences.Editor editor = savedData.edit();
		editor.remove(id);
		editor.apply();
	}

	public void removePlayerSave(String id) {
		SharedPreferences savedData = this.getSharedPreferences(PREF_PLAYER_DETAILS, 0);
		SharedPreferences.Editor editor = savedData.edit();
		editor.remove(id);
		editor.apply();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Clearing after super discards everything the framework just wrote, including saved
		// fragment state, so a recreated activity rebuilds from the preferences read in
		// setLoadedBundle.
		savedInstanceState.clear();
	}

	public void showProgressLayout(String message) {
		// If a dialog is already recorded as showing, the existing one found by tag only has its
		// message replaced.
		if(!showingProgress){
			DialogFragment dialogProgress = new DialogProgress();
			Bundle bundle = new Bundle();
            bundle.putString(DialogProgress.ARGUMENT_MESSAGE, message);
			dialogProgress.setArguments(bundle);
			openDialogFragment(dialogProgress, "dialogProgress");
			Log.w(TAG, "SHOWING PROGRESS BAR");
			showingProgress = true;
		}else {
            DialogProgress dialogProgress = (DialogProgress)getSupportFragmentManager().findFragmentByTag("dialogProgress");
            if(dialogProgress != null){
				dialogProgress.setMessage(message);
			}
        }
	}

    /**
     * dismiss can throw IllegalStateException, for example after state has been saved. In that
     * case the exception is logged and showingProgress stays true.
     */
    public void hideProgressLayout() {
        try {
            DialogProgress dialogProgress = (DialogProgress)getSupportFragmentManager().findFragmentByTag("dialogProgress");
            if(dialogProgress != null){
                dialogProgress.dismiss();
            }
            showingProgress = false;
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
	}

	/**
	 * The order matters here. Creatures must be in the maps before loadAllActiveDetails looks them
	 * up. loadInits must run before the summon and player loads so their duplicate check sees the
	 * restored initiative lists. gsonActiveDetails must exist before any of the JSON loads that
	 * use it.
	 */
	public void setLoadedBundle(AsyncDataControlLoader.LoadedBundle loadedBundle) {
		combinedHelper = loadedBundle.combinedHelper;
		dataControl = loadedBundle.dataControl;

		// Same merge as the database import: each creature goes into its type list and is keyed by
		// uniqueID, and failures are logged per creature.
		List<CreatureInformation> list = combinedHelper.getAllCreatureInformations();
		for(CreatureInformation creatureInformation : list){
			try {
				Log.e(TAG, "LOADING CREATURE " + creatureInformation.name);
				dataControl.hashMapCreatureNamesByType.get(creatureInformation.type).add(creatureInformation.uniqueID);
				dataControl.hashMapCreaturesByName.put(creatureInformation.uniqueID, creatureInformation);
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		encounter = new Encounter();
		SharedPreferences savedData = this.getSharedPreferences(PREFERENCE_GENERAL, 0);
		encounter.currentInitReference = savedData.getString(PREF_CURRENT_INIT_REF, null);
		loadInits();
		loadEncounterName();
		loadEncounterID();
		gsonActiveDetails = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		loadAllActiveDetails();
		loadAllPlayerDetails();

		tabControl = new TabControl(this);
		tabControl.initialiseControl();
		diceRoller = new DiceRoller(this);

		// Runs after initialiseControl because switching pages needs the tabs to exist.
		if (!encounter.hashMapSummons.isEmpty()) {  // If any summons exist then switch to the summons tab
			tabControl.setActivePage(1);
		}

		// The cached flag is applied at once, so ads stay hidden while billing connects;
		// queryPurchases later overwrites the flag with what it finds.
		SharedPreferences purchases = getSharedPreferences(SHARED_PREFERENCES_PURCHASES, 0);
		setAdverts(purchases.getBoolean(PURCHASE_REMOVE_ADS, false));
		// purchases are queried once billing setup has finished
		setUpBillingClient();

		// The fragment can be null if the tab has not been created yet, in which case no refresh
		// happens.
		FragmentActive fragmentActive = tabControl.getFragmentActive();
		if(fragmentActive != null){
			fragmentActive.updateSummons();
		}

        hideProgressLayout();
	}

	/**
	 * The cast of the layout params assumes the AdView sits in a LinearLayout.
	 */
	public void setAdverts(boolean hideAds) {
		AdView mAdView = findViewById(R.id.adView);
		// Hiding destroys the AdView and collapses it to zero height and margins; the view itself
		// stays in the layout.
		if (hideAds) {  // don't load ads if purchased ad-free
			mAdView.destroy();
			Log.w(TAG, "HIDING ADVIEW");
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAdView.getLayoutParams();
			params.height = 0;
			params.setMargins(0, 0, 0, 0);
			mAdView.setLayoutParams(params);
		} else {
			Log.w(TAG, "INITIALISING ADS");
			// Each call with ads allowed initialises the Mobile Ads SDK and sends a new banner
			// request.
			MobileAds.initialize(this, new OnInitializationCompleteListener() {
				@Override
				public void onInitializationComplete(InitializationStatus initializationStatus) {
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);
		}

	}

	public void showInformationAlert(String message) {
		new androidx.appcompat.app.AlertDialog.Builder(this)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

    /**
     * Reads the billing library's cached in-app purchases synchronously. A remove_ads purchase
     * counts as found and is acknowledged if it has not been already. If the client is null, a new
     * one is set up instead, and its setup callback calls this method again.
     */
    public void queryPurchases(){
	    if(billingClient != null) {
            Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> purchaseList = queryPurchases.getPurchasesList();
			boolean removedAds = false;
			if(purchaseList != null){
				for (Purchase pp : purchaseList) {
					if(pp.getSku().equals("remove_ads")){
						Log.e(TAG, "FOUND HIDE ADS IN NON ASYNC CHECK");
						if (!pp.isAcknowledged()) {
							AcknowledgePurchaseParams acknowledgePurchaseParams =
									AcknowledgePurchaseParams.newBuilder()
											.setPurchaseToken(pp.getPurchaseToken())
											.build();
							billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
						}
						removedAds = true;
					}
				}
			}

			// if purchases are not found by non async query - keep access for one week after the purchase history check found it
			if(!removedAds) {
				SharedPreferences purchases = getSharedPreferences(SHARED_PREFERENCES_PURCHASES, 0);
				String asyncCheckDate = purchases.getString(PURCHASE_REMOVE_ADS_ASYNC_CHECK_DATE, null);
				if(asyncCheckDate != null) {
					try {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

						Date current = sdf.parse(Utils.getDateTime());
						Date previous = sdf.parse(asyncCheckDate);

						long diff = current.getTime() - previous.getTime();

						// Milliseconds are divided by 86,400,000 and truncated. A check 6 days and
						// 23 hours old gives 6 and keeps access; exactly 7 days gives 7 and does
						// not.
						int days = (int) (diff / (1000 * 60 * 60 * 24));

						if (days < 7) {
							removedAds = true;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			// Runs with false as well, which writes false to the cached flag and loads ads again.
			setAppAccess(removedAds);
		}else{
	        setUpBillingClient();
        }
    }

    /**
     * Shows the thank-you toast for any acknowledgement result, whatever its response code.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
            try {
                Toast.makeText(MainActivity.this, "Thank you for your purchase", Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Queries the full purchase history for in-app items. A date is stored and access granted only
     * when no date exists yet, so the seven-day window in queryPurchases counts from the first
     * successful history check, and later checks never extend it.
     */
    public void checkAsyncPurchase(){
	    if(billingClient != null){

            Toast.makeText(this, "Checking Purchase History", Toast.LENGTH_LONG).show();
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, new PurchaseHistoryResponseListener() {
                @Override
                public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> purchaseList) {
                    Log.e(TAG, "GOT PURCHASES ASYNC " + "RESULT IS " + billingResult.getResponseCode() + " purchase list is " + purchaseList);
                    if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchaseList != null) {
                        Log.e(TAG, "GOT PURCHASE HISTORY RECORD");
                        for (PurchaseHistoryRecord mPurchaseHistoryRecord : purchaseList) {
                            if (mPurchaseHistoryRecord.getSku().equals(ITEM_SKU_ADREMOVAL)) {
                                SharedPreferences purchases = getSharedPreferences(SHARED_PREFERENCES_PURCHASES, 0);
                                String asyncCheckDate = purchases.getString(PURCHASE_REMOVE_ADS_ASYNC_CHECK_DATE, null);
                                if (asyncCheckDate == null) {
                                	// if no record set, set the date and unlock app
	                                asyncCheckDate = Utils.getDateTime();
	                                SharedPreferences.Editor editor = purchases.edit();
	                                editor.putString(PURCHASE_REMOVE_ADS_ASYNC_CHECK_DATE, asyncCheckDate);
	                                editor.apply();

	                                setAppAccess(true);

	                                // Closes the upgrade dialog by tag if it is open; failures are
	                                // only logged.
	                                try{ // If the upgrade dialog is showing on screen - make sure its removed
		                                DialogUpgrade dialogUpgrade = (DialogUpgrade) MainActivity.this.getSupportFragmentManager().findFragmentByTag("dialogUpgrade");
		                                if (dialogUpgrade != null) {
			                                dialogUpgrade.dismiss();
		                                }
	                                } catch (Exception e) {
		                                e.printStackTrace();
	                                }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Single place where the purchase result is applied. It caches the flag, toggles adverts, sets
     * fullAppEnabled and tells the options tab. The null checks matter because billing setup from
     * onResume can finish before setLoadedBundle has run.
     */
    private void setAppAccess(boolean removeAds){
		SharedPreferences purchases = getSharedPreferences(SHARED_PREFERENCES_PURCHASES, 0);
		SharedPreferences.Editor editor = purchases.edit();
		editor.putBoolean(PURCHASE_REMOVE_ADS, removeAds);
		editor.apply();
		Log.e(TAG, "SETTING HIDE ADVERTS " + removeAds);
		setAdverts(removeAds);  // ad free purchase
		if(dataControl != null){
			dataControl.fullAppEnabled = removeAds;
		}
		if(tabControl != null) {
			FragmentOptions fragmentOptions = tabControl.getFragmentOptions();
			if (fragmentOptions != null) {
				fragmentOptions.onAppUpgrade();
			}
		}
	}

	/**
	 * Each call builds a new client and connection. enablePendingPurchases lets purchases that are
	 * not yet completed be delivered as pending.
	 */
	private void setUpBillingClient(){
		billingClient = BillingClient.newBuilder(this)
				.setListener(this)
				.enablePendingPurchases()
				.build();

		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				Log.e(TAG, "BILLING SETUP FINISHED RESPONSE CODE: " + billingResult.getResponseCode() + " : " + billingResult.getDebugMessage());
				// On a successful connection, the SKU details query runs in the background, and
				// queryPurchases runs straight away without waiting for it.
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

					List<String> skuList = new ArrayList<>();
					skuList.add(ITEM_SKU_ADREMOVAL);
					SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
					params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
					// query details in background thread
					billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
								if (skuDetailsList != null) {
									for (SkuDetails details : skuDetailsList) {
										String sku = details.getSku();
										String price = details.getPrice();
										// Only the remove_ads item is kept; its details are what
										// removeAds passes to the purchase flow.
										if (ITEM_SKU_ADREMOVAL.equals(sku)) {
											skuDetailsRemoveAds = details;
											Log.e(TAG, "upgrade price: " + price);
											upgradePrice = price;
                                        }
									}
								}
							}
                        }
					});
                    queryPurchases();
                }
			}

			// A lost connection is not handled here; queryPurchases builds a new client only when
			// the field is null.
			@Override
			public void onBillingServiceDisconnected() {

			}
        });
    }

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// Cancelled or failed purchase flows, and OK results with a null list, are ignored.
		int responseCode = billingResult.getResponseCode();
		if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				handlePurchase(purchase);
			}
		}
	}

	private void handlePurchase(Purchase purchase){
		String sku = purchase.getSku();
		if (sku.equals(ITEM_SKU_ADREMOVAL)) {
			// Only completed purchases grant access; pending ones do nothing until a later update
			// reports them as purchased.
			if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
				// grant entitlement to the user
				if(!purchase.isAcknowledged()){
					AcknowledgePurchaseParams acknowledgePurchaseParams =
							AcknowledgePurchaseParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();
					billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

				}
				// Same effects as setAppAccess(true), written inline.
				SharedPreferences purchases = getSharedPreferences(SHARED_PREFERENCES_PURCHASES,0);
				SharedPreferences.Editor editor = purchases.edit();
				editor.putBoolean(PURCHASE_REMOVE_ADS,true);
				editor.apply();
				setAdverts(true);
				if(dataControl != null){
					dataControl.fullAppEnabled = true;
				}
                FragmentOptions fragmentOptions = tabControl.getFragmentOptions();
                if(fragmentOptions != null) {
                    fragmentOptions.onAppUpgrade();
                }
            }
		}
	}

	/**
	 * Launches the purchase flow for the remove_ads item. A normal result then arrives
	 * asynchronously in onPurchasesUpdated. The else branch covers both a missing client and SKU
	 * details that have not arrived yet.
	 */
	public void removeAds(){
	    if(billingClient != null && skuDetailsRemoveAds != null) {
	        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setSkuDetails(skuDetailsRemoveAds)
                    .build();
	        BillingResult billingResult = billingClient.launchBillingFlow(MainActivity.this, billingFlowParams);
	        Log.e(TAG, "REMOVE ADS RESPONSE CODE WAS " + billingResult.getResponseCode());
            // The store says the item is already owned although the cached query missed it, so
            // access is granted locally and the user is told why.
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED){
				showInformationAlert("Google have not yet updated the local cache on this device with your purchase. It usually updates within a day or so.");
				SharedPreferences purchases = getSharedPreferences(SHARED_PREFERENCES_PURCHASES, 0);
				SharedPreferences.Editor editor = purchases.edit();
				editor.putBoolean(PURCHASE_REMOVE_ADS, true);
				editor.apply();
				Log.e(TAG, "SETTING HIDE ADVERTS " + true);
				setAdverts(true);  // ad free purchase

				if (dataControl != null) {
					dataControl.fullAppEnabled = true;
				}
            }
        }else{
            Toast.makeText(this, "Unable to reach googe purchasing services. Please try later", Toast.LENGTH_LONG).show();
        }
    }

	/**
	 * Replaces the current encounter with one read from an encounterFile. Saved summons are
	 * deleted first, and saved players too when loadPlayers is true. Everything runs inside one
	 * catch, so a failure part way through leaves the deletions already made and keeps the old
	 * encounter.
	 */
	public void loadEncounter(EncounterFile encounterFile, boolean loadPlayers){
		try {
			for(ActiveDetails summon : encounter.hashMapSummons.values()){
				removeSummonSave(summon.id);
			}

			if(loadPlayers) {
				for (PlayerDetails player : encounter.hashMapPlayers.values()) {
					removePlayerSave(player.id);
				}
			}

			String encounterData = encounterFile.getEncounterData();
			Encounter loadedEncounter = gsonActiveDetails.fromJson(encounterData, Encounter.class);

			// Keeping the current players means the file's players must leave the loaded
			// initiative map and the current players must be added to it, so initiative order
			// matches the players actually kept.
			if(!loadPlayers) {
				// Remove references from initiative HashMap
				for (ActiveDetails player : loadedEncounter.hashMapPlayers.values()) {
					loadedEncounter.removeFromInit(player.init, player.id);
				}

				loadedEncounter.hashMapPlayers = encounter.hashMapPlayers;

				// Add new references to initiative HashMap
				for (ActiveDetails player : loadedEncounter.hashMapPlayers.values()) {
					loadedEncounter.addToInit(player.init, player.id);
				}
			}else{
				for (PlayerDetails player : loadedEncounter.hashMapPlayers.values()) {
					savePlayerDetails(player);
				}
			}

			// The loaded summons are saved before the unknown-creature check below, so ones
			// removed from memory there keep their saved entries.
			for(ActiveDetails summon : loadedEncounter.hashMapSummons.values()){
				saveActiveDetails(summon);
			}

			encounter = loadedEncounter;
			// The id comes from the file record, overriding whatever databaseID the parsed JSON
			// held.
			encounter.databaseID = encounterFile.getId();
			saveInits();
			saveEncounterName();
			saveEncounterID();

			// Summons whose creature name is not in hashMapCreaturesByName are collected first and
			// removed afterwards, because removing entries while looping over values() would throw
			// ConcurrentModificationException.
			List<ActiveDetails> removeSummons = new ArrayList<>();
			for(ActiveDetails summon : encounter.hashMapSummons.values()){
				Log.e(TAG, "creature name is " + summon.creatureName);
				if(dataControl.hashMapCreaturesByName.containsKey(summon.creatureName)){
					summon.initialiseAfterEncounterLoad(dataControl.hashMapCreaturesByName.get(summon.creatureName));

				}else{
					removeSummons.add(summon);
				}
            }

            for(ActiveDetails summon : removeSummons){
				encounter.hashMapSummons.remove(summon.id);

			}

			tabControl.getFragmentActive().updateSummons();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveEncounter() {
		String encounterJSON = gsonActiveDetails.toJson(encounter);
		combinedHelper.saveEncounter(encounter, encounterJSON);
		saveEncounterID();
	}
}
