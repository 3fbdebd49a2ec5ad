/*
 * Describes one purchasable store entry and keeps whether it is owned as a boolean in the shared
 * preferences, under a key built from its id. buy() charges the current player's coins, saves the
 * outcome under that key, sends an analytics event and runs an achievement check. isOwned() reads
 * the same flag back.
 */
package com.garvonix.store;

import android.content.SharedPreferences;

import com.tordevia.braingames.GameApplication;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanEventsHandler;
import com.garvonix.garvonix.model.SokobanPlayer;

public class StoreItem {

	private final int mUnlockReward;
	private final StoreManager.StoreId mId;
	private final String mKey;
	private final int mPrice;
	private final String mName;
	private final int mImage;

	public StoreItem(StoreManager.StoreId id, int price, String name, int image, int unlockReward){
		this.mId = id;
		// The key is the enum constant's name with a prefix, e.g. HERO_BULK gives
		// store_key_HERO_BULK, so renaming a constant makes earlier saved ownership unreachable.
		this.mKey = "store_key_" + id.name();
		this.mPrice = price;
		this.mName = name;
		this.mImage = image;
		this.mUnlockReward = unlockReward;
	}

	public StoreManager.StoreId getId() {
		return mId;
	}

	public String getKey() {
		return mKey;
	}

	public int getPrice() {
		return mPrice;
	}

	public String getName() {
		return mName;
	}

	public int getImage() {
		return mImage;
	}

	public boolean isOwned(){
		boolean purchased = SharedObjects.getSharedPreference().getBoolean(mKey, false);
		return purchased;
	}

	public boolean buy() {
		boolean paid = false;
		// An item already owned returns true and charges nothing.
		if(isOwned()){
			paid = true;
		}
		else{
			SharedPreferences sp = SharedObjects.getSharedPreference();
			SokobanPlayer player = SharedObjects.getSokobanPlayerFactory().getCurrentPlayer(sp);
			paid = player.payCoins(mPrice);
			// The flag saved is the payment outcome, so a failed payment stores false and the item
			// stays unowned.
			sp.edit().putBoolean(mKey,paid).apply();
			GameApplication.GameAnalytics.sendEvent("Store","buy",getName());
			SokobanEventsHandler.checkCompletedAchievement();
		}
		return paid;
	}

	public int getUnlockReward() {
		return mUnlockReward;
	}
}
