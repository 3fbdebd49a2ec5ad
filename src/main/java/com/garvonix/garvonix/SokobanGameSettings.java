package com.garvonix.garvonix;

import android.graphics.Canvas;
import android.view.View;

import com.tordevia.braingames.GameSettings;
import com.garvonix.utils.SoundManager;

/**
 * The main settings class
 */

public class SokobanGameSettings extends GameSettings {

	/**
	 * This names the file SharedObjects opens for all stored data. Renaming it leaves existing
	 * data in the old file.
	 */
	public static final String SHARED_PREFERENCES = "default";

	public static final boolean DEBUG_UNLINITED_COINS = false;
	public static final boolean DEBUG_OPEN_ALL_LEVELS = false;
	public static final boolean DEBUG_SKIP_LEVELS = false;

	public static final int MOVE_FRAME_DURATION = 13;
	/**
	 * Pushing uses the same frame duration as walking.
	 */
	public static final int PUSH_FRAME_DURATION = MOVE_FRAME_DURATION;

	public static final int COINS_INITIAL_VALUE = 500;
    public static final int COINS_LEVEL_DONE_BONUS = 200;
    public static final int COINS_UNDO_COST = 50;
	/**
	 * 30 * 1000 = 30000, held as a long.
	 */
	public static final long TIME_RESTART_COST = 30 * 1000;

	/**
	 * These are not final, so any code can change them at runtime for all readers.
	 */
	public static float MOVE_FRAME_DURATION_BOOST = 1;
	public static float PUSH_FRAME_DURATION_BOOST = 1;
	public static final long FIRST_DAY = 1415404800000l;

	/**
	 * This is the active theme. It is mutable, and it is read wherever the UI settings are used.
	 */
	public static SokobanGameSettings.UI UI_SETTINGS = SokobanGameSettings.UI.SuperBen;

	/**
	 * The constructor arguments must follow the field order below. Each constant passes its own
	 * copy of the frame sequence arrays.
	 */
	public enum UI
	{
		/**
		 * Each sheet is 2 rows by 4 columns, which gives 8 cells. Each 14-entry sequence uses
		 * values 1 to 8: it plays 1 to 4 and back to 1, then 5 to 8 and back to 5.
		 */
		SuperBen (R.drawable.wooden_box,
				R.drawable.wooden_box_good,
				R.drawable.wall,
				R.drawable.floor,
				R.drawable.storage,
				R.drawable.player,
				R.drawable.player_walking,
				2,4,new int[]{1,2,3,4,3,2,1,5,6,7,8,7,6,5},
				R.drawable.player_pushing,
				2,4,new int[]{1,2,3,4,3,2,1,5,6,7,8,7,6,5},
				R.drawable.ben_profile_image,
				SoundManager.SOUND_STEPS1),

		Bulk    (R.drawable.bulk_box,
				R.drawable.bulk_box_good,
				R.drawable.bulk_wall,
				R.drawable.bulk_floor,
				R.drawable.storage,
				R.drawable.bulk_standing,
				R.drawable.bulk_walking,
				2,4,new int[]{1,2,3,4,3,2,1,5,6,7,8,7,6,5},
				R.drawable.bulk_pushing,
				2,4,new int[]{1,2,3,4,3,2,1,5,6,7,8,7,6,5},
				R.drawable.bulk_profile_image,
				SoundManager.SOUND_STEPS1),

		Mystic  (R.drawable.mystic_box,
				R.drawable.mystic_box_good,
				R.drawable.mystic_wall,
				R.drawable.mystic_floor,
				R.drawable.storage,
				R.drawable.mystic_standing,
				R.drawable.mystic_walking,
				2,4,new int[]{1,2,3,4,3,2,1,5,6,7,8,7,6,5},
				R.drawable.mystic_pushing,
				2,4,new int[]{1,2,3,4,3,2,1,5,6,7,8,7,6,5},
				R.drawable.mystic_profile_image,
				SoundManager.SOUND_STEPS_MAGIC)
			;

		public int box;
		public int box_good;
		public int wall;
		public int floor;
		public int storage;
		public int player;
		public int player_walking;
		/**
		 * The product of rows and columns bounds the values allowed in player_walking_seq_list.
		 * The pushing fields follow the same rule.
		 */
		public int player_walking_count_rows;
		public int player_walking_count_Columns;
		public int[] player_walking_seq_list;
		public int player_pushing;
		public int player_pushing_count_rows;
		public int player_pushing_count_Columns;
		public int[] player_pushing_seq_list;
		public int hero_profile_image;
		public int player_walking_sound;

		/**
		 * Constructor
		 *
		 * @param box - Integer. picture resource of the box on the board
		 * @param box_good - Integer. picture resource of the box on the board when the box is on top of a storage
		 * @param wall - Integer. picture resource of the wall spot on the board
		 * @param floor - Integer. picture resource of the floor spot on the board
		 * @param storage - Integer. picture resource of the storage point on the board
		 * @param player - Integer. picture resource of the player standing, not moving or pushing
		 * @param player_walking - Integer. picture resource of the player while walking
		 * @param player_walking_seq_list - frame sequence of the walking animation
		 * @param player_pushing - Integer. picture resource of the player while pushing
		 */
		UI (int box,
				int box_good,
				int wall,
				int floor,
				int storage,
				int player,
				int player_walking,
				int player_walking_count_rows,
				int player_walking_count_Columns,
				int[] player_walking_seq_list,
				int player_pushing,
				int player_pushing_count_rows,
				int player_pushing_count_Columns,
				int[] player_pushing_seq_list,
				int hero_profile_image,
				int player_walking_sound)
		{
			this.box = box;
			this.box_good = box_good;
			this.wall = wall;
			this.floor = floor;
			this.storage = storage;
			this.player = player;
			this.player_walking = player_walking;
			this.player_walking_count_rows = player_walking_count_rows;
			this.player_walking_count_Columns = player_walking_count_Columns;
			this.player_walking_seq_list = player_walking_seq_list;
			this.player_pushing = player_pushing;
			this.player_pushing_count_rows = player_pushing_count_rows;
			this.player_pushing_count_Columns = player_pushing_count_Columns;
			this.player_pushing_seq_list = player_pushing_seq_list;
			this.hero_profile_image = hero_profile_image;
			this.player_walking_sound = player_walking_sound;
		}
	}

	public static View mView = null;
    public static Canvas mCanvas = null;
}
