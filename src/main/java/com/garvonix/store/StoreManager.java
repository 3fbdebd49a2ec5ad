/*
 * Builds a fixed catalogue of store items in the constructor and looks them up by id. Each item
 * carries a coin price, display name, drawable and unlock reward.
 */
package com.garvonix.store;

import com.garvonix.garvonix.R;

import java.util.HashMap;

public class StoreManager {

	public enum StoreId {
		GAME_CONTROLS_SWIPE,
		GAME_CONTROLS_BOX_MOVE,
		GAME_CAMPAIGN_SPEED,
		HERO_BULK,
		HERO_MYSTIC
	}

	/**
	 * Keyed by StoreId, so addItem replaces any earlier item with the same id, and getItem returns
	 * null for an id that was never added.
	 */
	private HashMap<StoreId,StoreItem> mItems = new HashMap<StoreId, StoreItem>();

	public StoreManager() {
		// Arguments are id, price in coins, display name, image resource and unlock reward, in
		// that order.
		addItem(new StoreItem(StoreId.GAME_CONTROLS_SWIPE, 500,     "Swipe Controls",         R.drawable.controls_swipe,                   1));
		addItem(new StoreItem(StoreId.GAME_CONTROLS_BOX_MOVE, 800,  "Move Box Controls",      R.drawable.controls_auto3,                   1));
		addItem(new StoreItem(StoreId.GAME_CAMPAIGN_SPEED, 1000,     "Speed Up Campaign",       R.drawable.speed_boost_6,                    2));
		addItem(new StoreItem(StoreId.HERO_BULK, 3000,              "Hero: Bulk the Strong",  R.drawable.bulk_profile_image,               2));
		addItem(new StoreItem(StoreId.HERO_MYSTIC, 10000,           "Hero: Mystic the Witch", R.drawable.mystic_profile_image,             2));
	}

	private void addItem(StoreItem storeItem) {
		mItems.put(storeItem.getId(),storeItem);
	}

	public StoreItem getItem(StoreId storeId) {
		return mItems.get(storeId);
	}
}
