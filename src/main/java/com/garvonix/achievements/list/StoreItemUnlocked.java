/*
 * Achievement met by owning a store item. The item's unlock reward is the achievement reward, and
 * progress is 1 when the item is owned and 0 otherwise.
 */
package com.garvonix.achievements.list;

import com.garvonix.achievements.AchievementBase;
import com.garvonix.store.StoreItem;

public class StoreItemUnlocked extends AchievementBase {

	private StoreItem mItem;

	public StoreItemUnlocked(StoreItem item) {
		super(item.getName(), "Unlock " + item.getName(), 1, item.getUnlockReward(), StoreItemUnlocked.class.toString() + item.getKey());
		mItem = item;
	}

	@Override
	protected int getCurrentValue() {
		boolean owned = mItem.isOwned();
		return owned ? 1 : 0;
	}

}
