/*
 * Sells coin packs through the in-app billing service and credits them to the current player.
 * onCreate binds the service, and onStart runs QueryForItems, which waits for the binding, fetches
 * prices for three product ids and shows them. Tapping a priced pack launches its buy intent with
 * request code 1001, whose result onActivityResult passes to startConsumeItem; that parses the
 * purchase JSON and runs ConsumingItem to consume it, add coins and save. When no buy intent comes
 * back, FetchingItem looks up an owned purchase and consumes it the same way. setNeedCoins, called
 * before the screen opens, sets the shortfall text and the screen to return to on back.
 */
package com.garvonix.ui.controllers;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.tordevia.braingames.android.utils.AnimationUtils;
import com.garvonix.savegame.SaveGameManager;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.model.SokobanPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCoinsScreen extends WindowController {
	private static final String SCREEN_NAME = "GetCoinsScreen";

	/**
	 * -1 means the screen was opened with no shortfall; 0 means the player now has enough.
	 */
	protected static int NO_COINS_NEEDED = -1;
	private int mNeededCoins = NO_COINS_NEEDED;
	private ScreenController mScreenSource;
	private TextView mTitle;
	private TextView mNeedCoinsText;
	private TextView mItem1Cost;
	private TextView mItem2Cost;
	private TextView mItem3Cost;
	private View mItem1;
	private View mItem2;
	private View mItem3;
	private TextView mMsg;

	private QueryForItems mQueryForItems = null;
	private ConsumingItem mConsumingItem = null;
	private SokobanPlayer mPlayer;
	
	/**
	 * Created lazily by getServiceConnection and cleared in onDestroy; mService stays null until
	 * onServiceConnected runs.
	 */
	private ServiceConnection mServiceConn = null;
	private IInAppBillingService mService;
	/**
	 * Price strings from the SKU details; a null pack gets no price and no click handler.
	 */
	private String mCoins1 = null;
	private String mCoins2 = null;
	private String mCoins3 = null;
	
	
	@Override
	protected View createWindow(FrameLayout frame, LayoutInflater layoutInflater) {
		mPlayer = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(SharedObjects.getSharedPreference());

		ViewGroup viewContainer = (ViewGroup)layoutInflater.inflate(R.layout.get_coins_screen, frame, false);
		mTitle = (TextView) viewContainer.findViewById(R.id.screen_title);
		mNeedCoinsText = (TextView) viewContainer.findViewById(R.id.needed_coins_text);
		
		mItem1 = viewContainer.findViewById(R.id.item1);
		mItem1Cost = (TextView) viewContainer.findViewById(R.id.item1_cost);
		
		mItem2 = viewContainer.findViewById(R.id.item2);
		mItem2Cost = (TextView) viewContainer.findViewById(R.id.item2_cost);
		
		mItem3 = viewContainer.findViewById(R.id.item3);
		mItem3Cost = (TextView) viewContainer.findViewById(R.id.item3_cost);
		
		mMsg =(TextView) viewContainer.findViewById(R.id.msg);
		mMsg.setVisibility(View.VISIBLE);
		// This message stays until QueryForItems finishes and showPrice replaces it.
		mMsg.setText("Connecting ...");

		return viewContainer;
	}

	@Override
	protected void refreshScreen() {
		// Any value from 0 up uses the need-more title; for the body, 180 shows the formatted
		// shortfall, 0 shows the enough-coins text and -1 hides it.
		if(mNeededCoins >= 0){
			mTitle.setText(R.string.get_coins_screen_need_more_title);
		}else{
			mTitle.setText(R.string.get_coins_screen_title);
		}
		if(mNeededCoins > 0){
			String needMoreCoinsString = String.format(mNeedCoinsText.getContext().getString(R.string.get_coins_screen_coins_needed), mNeededCoins);
			mNeedCoinsText.setVisibility(View.VISIBLE);
			mNeedCoinsText.setText(needMoreCoinsString);
		} else if(mNeededCoins == 0){
			mNeedCoinsText.setVisibility(View.VISIBLE);
			mNeedCoinsText.setText(R.string.get_coins_screen_enough_coins);
		} else {
			mNeedCoinsText.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected String getScreenName() {
		// The screen name gains " NeedMore" whenever a shortfall of 0 or more is set.
		return SCREEN_NAME + (mNeededCoins >= 0 ? " NeedMore" : "");
	}
	
	/* Billing */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);	
    	Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	serviceIntent.setPackage("com.android.vending");
    	// Binding is asynchronous, so mService is set later in the callback and the background
    	// tasks poll for it.
    	getActivity().bindService(serviceIntent, getServiceConnection(), Context.BIND_AUTO_CREATE);
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// 1001 matches the request code used in showPrice; cancelled results and results without
    	// data are ignored.
    	if (requestCode == 1001) {
    		if (data != null && resultCode == Activity.RESULT_OK) {
    			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

    			startConsumeItem(purchaseData);

    		}
    	}   
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	
    	// The query is skipped once all three prices are known; onDestroy nulls them, so a
    	// recreated screen queries again.
    	if(mCoins1 == null || mCoins2 == null || mCoins3 == null) {
	    	mQueryForItems = new QueryForItems();
	    	mQueryForItems.execute();
	    }
    }

   


	@Override
    public void onDestroy() {
    	super.onDestroy();
    	// Unbinding is attempted only while connected, and any exception it throws is swallowed.
    	if (mService != null) {
    		try{
    			getActivity().unbindService(mServiceConn);
    		} catch(Exception ex){ /* Ignore unbinding service */ }
    		mService = null;
    	}
    	
    	mServiceConn = null;
    	mCoins1 = null;
    	mCoins2 = null;
    	mCoins3 = null;
    }
    
  
    
    private ServiceConnection getServiceConnection() {

    	// The same connection instance is reused, so onDestroy unbinds the one that was bound.
    	if(mServiceConn == null) {
    		mServiceConn = new ServiceConnection() {
    			@Override
    			public void onServiceDisconnected(ComponentName name) {
    				mService = null;
    			}

    			@Override
    			public void onServiceConnected(ComponentName name, 
    					IBinder service) {
    				mService = IInAppBillingService.Stub.asInterface(service);
    			}
    		};

    	}
    	return mServiceConn;
    }

	/**
	 * Example: the speed window passes itself and 180, so this screen shows a shortfall of 180 and
	 * returns there on back.
	 */
	public void setNeedCoins(ScreenController source, int coins) {
		// Saving the source so we can navigate back to it once we're done
		mScreenSource = source;
		
		mNeededCoins = coins;
	}
	
	private void showPrice() {
		if(mCoins1 != null) showPrice("coins1", mCoins1, mItem1, mItem1Cost);
		if(mCoins2 != null) showPrice("coins2", mCoins2, mItem2, mItem2Cost);
		if(mCoins3 != null) showPrice("coins3", mCoins3, mItem3, mItem3Cost);
		
		// The message is cleared if at least one price arrived; all three null means the query
		// failed or timed out.
		if(mCoins1 == null && mCoins2 == null && mCoins3 == null) {
			mMsg.setText("Unable to connect to Play Store.");
		} else {
			mMsg.setText("");
		}
	}
	
	private void showPrice(final String item, String priceString, View itemContainer, TextView itemCost) {
		itemCost.setText(priceString);
		
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(itemCost, "alpha", 0, 1);
		fadeIn.start();
		itemCost.setVisibility(View.VISIBLE);
		
		AnimationUtils.setupOnClickAnimation(itemContainer, 1.1f);
		itemContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Uses billing API version 3 and type "inapp" with an empty payload; a null
					// bundle or a missing BUY_INTENT falls back to FetchingItem, which searches
					// for an owned purchase to consume.
					Bundle buyIntentBundle = mService.getBuyIntent(3, getActivity().getPackageName(), 
							item, "inapp", "");
					
							
					if(buyIntentBundle == null){
						startFetchItemTask();
					} else {
										
						PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						
						if (pendingIntent == null) {
							startFetchItemTask();
						} else {				
						
							// Restrict the result intent to the Play Store package
							Intent brdIntent = new Intent();
							brdIntent.setPackage("com.android.vending");
							
							// The result comes back to onActivityResult with code 1001; the three
							// trailing zeros pass no extra flags.
							getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(),
									1001, brdIntent, 0, 0, 0);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (IntentSender.SendIntentException e) {
					e.printStackTrace();
				}
			}

			private void startFetchItemTask() {
				mMsg.setText("Searching for purchased items...");
				FetchingItem fetchingItemTask = new FetchingItem();
				fetchingItemTask.execute();
			}
		});
		
        ObjectAnimator blinking = ObjectAnimator.ofFloat(itemContainer, "alpha", 0.1f, 1f);
        blinking.start();

		
	}
	
	
	private void startConsumeItem(String purchaseData) {
		
		try {
			JSONObject jo = new JSONObject(purchaseData);
			// getString throws JSONException for a missing key, which is reported as a parse
			// failure.
			String productId = jo.getString("productId");
			
			String token = jo.getString("purchaseToken");
			
			// An unknown product id yields 0 coins, but consumption still goes ahead.
			int coins = getCoinsForProductId(productId);	
			mMsg.setText("Success! Collecting " + coins + " coins ... ");

			
			mConsumingItem = new ConsumingItem(token, coins);
			mConsumingItem.execute();
		} catch (JSONException e) {
			mMsg.setText("Failed to parse purchase data.");

			e.printStackTrace();
		}
	}
	
	private int getCoinsForProductId(String productId) {
		int coins = 0;
		
		if(productId != null) {
			// Fixed coin amounts per pack: coins1 gives 10000, coins2 gives 22000, coins3 gives
			// 65000; a null or other id gives 0.
			if(productId.equals("coins1")){coins = 10000;}
			else if(productId.equals("coins2")){coins = 22000;}
			else if(productId.equals("coins3")){coins = 65000;}
		}
		return coins;
	}
	
	@Override
	public boolean onBackPressed() {
		boolean handled = false;
		// With a source set, back returns to it and clears both the source and the shortfall, so a
		// later opening without setNeedCoins shows neither; otherwise the default handling
		// applies.
		if(mScreenSource != null){
			LayoutController layoutController = SharedObjects.getLayoutController();
			layoutController.openWindow(mScreenSource);
			mScreenSource = null;
			mNeededCoins = NO_COINS_NEEDED;
			
			handled = true;
		}else{
			handled = super.onBackPressed();
		}
		return handled;
	}
	
	private class QueryForItems extends AsyncTask<Void, Void, Void>{
		
		@Override
		protected void onPreExecute() {
    		mMsg.setText("Connecting ...");
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			int retry = 6;
			
			// retry-- > 0 allows six sleeps of 500 ms, up to 3 s of waiting for the binding;
			// interrupts are ignored.
			while(mService == null && retry-- > 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			
			if(mService != null) {
		    	ArrayList<String> skuList = new ArrayList<String>();
				skuList.add("coins1");
				skuList.add("coins2");
				skuList.add("coins3");
	    		Bundle querySkus = new Bundle();
	    		querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
	    		Bundle skuDetails;
	    		
	    		try {
	    			// A RemoteException returns early with the prices still null, so showPrice
	    			// reports the failure.
	    			skuDetails = mService.getSkuDetails(3, getActivity().getPackageName(), "inapp", querySkus);
	    		} catch (RemoteException e) {
					return null;
				}
	    		
				int response = skuDetails.getInt("RESPONSE_CODE");
				// Response 0 means success; entries that fail to parse or carry another id are
				// skipped silently.
				if (response == 0) {
				   ArrayList<String> responseList
				      = skuDetails.getStringArrayList("DETAILS_LIST");
				   
				   for ( String thisResponse : responseList ) {
					   try {
						JSONObject object = new JSONObject(thisResponse);
						String sku = object.getString("productId");
						String price = object.getString("price");
						
						if (sku.equals("coins1")){mCoins1 = price;}
						else if (sku.equals("coins2")){mCoins2 = price;}
						else if (sku.equals("coins3")){mCoins3 = price;}
					   } catch(Exception ex) {}
				   }
				}
			}
			
			return null;
		}
			

		@Override
		protected void onPostExecute(Void result) {

			// Runs on the UI thread, so it can update the views.
			showPrice();
		}
	}
	
	private class ConsumingItem extends AsyncTask<Void, Void, Void>{

		/**
		 * Stays null when consumption never ran because the service was unbound or the call
		 * failed; the error text then shows code=null.
		 */
		private Integer mResult = null;
		private String mToken;
		private Integer mCoins;
		
		public ConsumingItem(String token, Integer coins) {
			mToken = token;
			mCoins = coins;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			
			int retry = 6;
			while(mService == null && retry-- > 0) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			if(mService != null) {
				try {
					mResult = mService.consumePurchase(3, getActivity().getPackageName(), mToken);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Coins are credited only when consumption returns 0, and save failures are ignored.
			if(mResult != null && mResult == 0) {
				mPlayer.addCoins(mCoins);
				try {
					SaveGameManager saveGameManager = SharedObjects.getSaveGameManager();
					saveGameManager.saveGame(SharedObjects.getSharedPreference(), SharedObjects.getLayoutController().getFrame(), null);
				} catch (Exception e) {}

				mMsg.setText("Success! " + mCoins + " coins added!");
				SharedObjects.getLayoutController().getTopBar().refreshScreen();

				// Example: a shortfall of 180 minus 10000 gives -9820, clamped to 0, so the next
				// refresh shows the enough-coins text; a shortfall of -1 also ends at 0.
				int coins = mNeededCoins - mCoins;
				if(coins < 0) {coins = 0;}
				mNeededCoins = coins;
			} else {
				mMsg.setText("Error while trying to verify purchase (code=" + mResult + ").");
			}
		}
	}
	
	private class FetchingItem extends AsyncTask<Void, Void, Boolean>{

		private String mPurchaseData = null;
		public FetchingItem() {
			
		}
		
		@Override
		protected Boolean doInBackground(Void... params) {
			// Null means an error (no service, remote failure or a non-zero response); false means
			// nothing is owned; true means a purchase was found.
			Boolean purchased = null;
			if(mService != null) {
				Bundle ownedItems;
				try {
					// A null continuation token asks for the first page of owned purchases.
					ownedItems = mService.getPurchases(3,  getActivity().getPackageName(), "inapp", null);
				} catch (RemoteException e) {
					return purchased;
				}

	            int responseCode = ownedItems.getInt("RESPONSE_CODE");
	            if (responseCode == 0) {
	               ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

	               if(purchaseDataList != null && purchaseDataList.size() > 0) {
	            	   // Only the first owned purchase is taken on each run.
	            	   String purchaseData = purchaseDataList.iterator().next();
	            	   mPurchaseData = purchaseData;
	            	   purchased = true;
	               } else {
	            	   purchased = false;
	               }     
	            }

			}

			return purchased;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(result == null) {
				mMsg.setText("Error while trying to verify purchase.");
			} else if(!result){
				mMsg.setText("All Coins were collected!");
			} else{
				// Reuses the same consume path as a fresh purchase result.
				startConsumeItem(mPurchaseData);
			}
		}
	}

	
		
}
