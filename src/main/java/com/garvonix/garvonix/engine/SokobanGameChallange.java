/*
 * Abstract daily challenge mode built on SokobanGame. It adds board-generator seeds, wall-clock
 * timing from a GameTime source, running totals across boards, a publish state and Parcel support.
 * setStartSeedToday bases the seed on the start of the current day. Each finalizeLevel clears the
 * board and times and advances the seed for the next board. Subclasses supply the seed scramble,
 * time limit handling, scores and texts, and the parcel constructor they call must mirror
 * writeToParcel field by field.
 */
package com.garvonix.garvonix.engine;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import com.garvonix.server.OrderBy;
import com.garvonix.server.ScoreOrderBy;
import com.garvonix.garvonix.R;
import com.garvonix.garvonix.SharedObjects;
import com.garvonix.garvonix.SokobanGameSettings;
import com.garvonix.garvonix.utils.DateUtils;
import com.garvonix.utils.GameTime;

public abstract class SokobanGameChallange extends SokobanGame implements Parcelable {

	/**
	 * May be null after a parcel restore; getGameTimeObject fetches the server's GameTime on first
	 * use.
	 */
	private GameTime mGameTime;

	// game state constants
	public static final int GAME_STATE_NEW = 0;
	public static final int GAME_STATE_STARTED = 1;
	public static final int GAME_STATE_COMPLETED = 2;
	public static final int GAME_STATE_PUBLISH_FAILED = 3;
	/**
	 * publishGame compares states with <, so PUBLISH_DONE must keep the highest value.
	 */
	public static final int GAME_STATE_PUBLISH_DONE = 4;

	// day members
	private long mStartSeed = 1;
	/**
	 * This is the seed the factory passes to the automatic builder, and updateCurrentSeed sets it
	 * to scramble plus a base. With start seed S and scramble k, setStartSeedToday gives S+k. Each
	 * finalizeLevel then adds k again: S+2k, S+3k.
	 */
	private long mCurrentSeed = 1;

	// board properties
	private AutoSokobanBoardBuilder.Properties mProperties = AutoSokobanBoardBuilder.Properties.TWO;

	// game timings
	private Long mStartTime;
	/**
	 * Millisecond values from GameTime; null means unset. Null is written to the parcel as -1, and
	 * any negative value is read back as null.
	 */
	private Long mEndTime;
	private Long mTimeLimit;

	/**
	 * Unboxed by getTotalTime, so it must hold a value when read; a negative parcel value restores
	 * it as null.
	 */
	private Long mTotalTime = 0L;

	// last game data
	private int mTotalMoveCount = 0;
	/**
	 * Running totals that replace the per-board counts in the result getters; subclasses fill them
	 * through the protected setters.
	 */
	private int mTotalBoxCount = 0;
	private int mTotalGoodBoxCount = 0;

	// game state
	private int mGameState = GAME_STATE_NEW;

	// result data - for quick result screen
	private Integer mResultRank;
	/**
	 * Both stay null until the matching setter runs.
	 */
	private Integer mResultGems;



	// ======================================================================
	// Constructor & Parcelable implementation
	// ======================================================================

	public SokobanGameChallange(GameTime gameTime) {
		mGameTime = gameTime;
	}

	/**
	 * Reads the type int that writeToParcel puts first and hands the rest of the parcel to the
	 * matching subclass with a null GameTime; any other type yields null.
	 */
	public static final Parcelable.Creator<SokobanGameChallange> CREATOR = new Parcelable.Creator<SokobanGameChallange>() {
		public SokobanGameChallange createFromParcel(Parcel in) {
			SokobanGameChallange game = null;
			int gameType = in.readInt();
			switch (gameType) {
			case SokobanGame.TYPE_SPRINT:
				game = new SokobanGameSprint(null, in);
				break;
			case SokobanGame.TYPE_TIME_RACE:
				game = new SokobanGameTimeRace(null, in);
				break;
			}

			return game;
		}

		public SokobanGameChallange[] newArray(int size) {
			return new SokobanGameChallange[size];
		}
	};

	/**
	 * Reads fields in exactly the order writeToParcel writes them, after the CREATOR has consumed
	 * the leading type.
	 */
	protected SokobanGameChallange(GameTime gameTime, Parcel in) {
		mGameTime = gameTime;
		// base class fields:
		mStartSeed = in.readLong();
		mCurrentSeed = in.readLong();
		mTotalMoveCount = in.readInt();
		mTotalBoxCount = in.readInt();
		mTotalGoodBoxCount = in.readInt();
		int propertiesOrdinal = in.readInt();
		if (propertiesOrdinal < 0) {
			mProperties = null;
		}
		else {
			// The ordinal is only valid while the enum order matches the one used when writing.
			mProperties = AutoSokobanBoardBuilder.Properties.values()[propertiesOrdinal];
		}
		mStartTime = in.readLong();
		if (mStartTime < 0) {
			mStartTime = null;
		}
		mEndTime = in.readLong();
		if (mEndTime < 0) {
			mEndTime = null;
		}
		mTimeLimit = in.readLong();
		if (mTimeLimit < 0) {
			mTimeLimit = null;
		}
		mTotalTime = in.readLong();
		if (mTotalTime < 0) {
			mTotalTime = null;
		}
		mGameState = in.readInt();
		String state = in.readString();
		// The board comes back from the string produced by SokobanBoard.format, or from the null
		// written when there was no board.
		SokobanBoard board = SokobanBoard.parse(state);
		setBoard(board);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(getGameType());
		out.writeLong(mStartSeed);
		out.writeLong(mCurrentSeed);
		out.writeInt(mTotalMoveCount);
		out.writeInt(mTotalBoxCount);
		out.writeInt(mTotalGoodBoxCount);
		// -1 marks a missing value for the enum and the nullable times, and the reader turns it
		// back into null.
		if (mProperties != null) {
			out.writeInt(mProperties.ordinal());
		}
		else {
			out.writeInt(-1);
		}
		if (mStartTime != null) {
			out.writeLong(mStartTime);
		}
		else {
			out.writeLong(-1);
		}
		if (mEndTime != null) {
			out.writeLong(mEndTime);
		}
		else {
			out.writeLong(-1);
		}
		if (mTimeLimit != null) {
			out.writeLong(mTimeLimit);
		}
		else {
			out.writeLong(-1);
		}
		if (mTotalTime != null) {
			out.writeLong(mTotalTime);
		}
		else {
			out.writeLong(-1);
		}
		out.writeInt(mGameState);
		SokobanBoard sokobanBoard = getBoard();
		if (sokobanBoard != null) {
			String state = sokobanBoard.format();
			out.writeString(state);
		}
		else {
			out.writeString(null);
		}
	}

	// ======================================================================
	// Accessors
	// ======================================================================

	private GameTime getGameTimeObject() {
		if (mGameTime == null) {
			mGameTime = SharedObjects.getGameServer().getGameTime();
		}
		return mGameTime;
	}

	public void setGameTime(GameTime gameTime) {
		mGameTime = gameTime;
	}

	public void setResultRank(int rank) {
		mResultRank = rank;
	}

	public Integer getResultRank() {
		return mResultRank;
	}

	public void setResultGems(int gems) {
		mResultGems = gems;
	}

	public Integer getResultGems() {
		return mResultGems;
	}

	// ======================================================================
	// Board properties
	// ======================================================================

	public AutoSokobanBoardBuilder.Properties getGameProperties() {
		return mProperties;
	}

	public void setGameProperties(AutoSokobanBoardBuilder.Properties properties) {
		mProperties = properties;
	}

	public abstract String getGamePropertiesString(Resources resources);

	// ======================================================================
	// subtitle functions
	// ======================================================================

	private int getGameDay() {
		// Adds 1 to the DateUtils day difference between the fixed first day and the start seed,
		// so a difference of 0 shows as day 1.
		return DateUtils.getDaysSince(SokobanGameSettings.FIRST_DAY, getStartSeed()) + 1;
	}

	public String getGameDayString(Resources res) {
		return res.getString(R.string.game_day, getGameDay());
	}

	@Override
	public String getSubTitle1(Resources resources) {
		int typeRes = getGameTypeString();
		return resources.getString(typeRes);
	}

	public String getSubTitle2(Resources resources) {
		return getGamePropertiesString(resources);
	}

	@Override
	public String getSubTitle3(Resources resources) {
		return getGameDayString(resources);
	}

	/**
	 * 
	 * @return return string resource with game type
	 */
	public abstract int getGameTypeString();

	// ======================================================================
	// random seed functions
	// ======================================================================

	public void setStartSeed(long startSeed) {
		mStartSeed = startSeed;
	}

	public long getStartSeed() {
		return mStartSeed;
	}

	public void setCurrentSeed(long seed) {
		mCurrentSeed = seed;
	}

	public long getCurrentSeed() {
		return mCurrentSeed;
	}

	/**
	 * Per-mode offset added to every base seed in updateCurrentSeed.
	 */
	protected abstract long getSeedScramble();

	// ======================================================================
	// game time functions
	// ======================================================================

	public void startGame() {
		// Only the first call records a time, so resuming does not restart the clock;
		// finalizeLevel clears it for the next board.
		if (mStartTime == null) {
			mStartTime = getGameTimeObject().currentTimeMillis();
		}
	}

	@Override
	public void endGame() {
		// Likewise fixed at the first call.
		if (mEndTime == null) {
			mEndTime = getGameTimeObject().currentTimeMillis();
		}
	}

	@Override
	public void finalizeLevel() {
		// Clears per-board state, then advances the seed by the scramble from its current value
		// rather than from the start seed.
		setBoard(null);
		mStartTime = null;
		mEndTime = null;
		updateCurrentSeed(mCurrentSeed);
	}

	/**
	 * Zero before startGame; while running it measures up to now, and after endGame up to the end
	 * time. Start 1000 and end 4500 give 3500.
	 */
	public long getDuration() {
		long duration = 0;
		if (mStartTime != null) {
			long currTime = (mEndTime != null) ? mEndTime : getGameTimeObject().currentTimeMillis();
			duration = currTime - mStartTime;
		}
		return duration;
	}

	public void setTimeLimit(long timeLimit) {
		mTimeLimit = timeLimit;
	}

	/**
	 * Moves the start earlier so the duration grows by the penalty: start 10000 with penalty 2000
	 * becomes 8000. Requires startGame to have run, since a null start cannot be unboxed.
	 */
	public long timePenalty(long penalty) {
		mStartTime -= penalty;
		return mStartTime;
	}

	protected long getTimeLimit() {
		return mTimeLimit;
	}

	public abstract long getGameClock();

	public boolean isGameClockTimeLimit() {
		return false;
	}

	protected long getTotalTime() {
		return mTotalTime;
	}

	protected void setTotalTime(long totalTime) {
		mTotalTime = totalTime;
	}

	// ======================================================================
	// game results functions
	// ======================================================================

	public boolean isGameOver() {
		return true;
	}

	@Override
	public int getGameMoveCount() {
		return getTotalMoveCount();
	}

	public long getGameTotalTime() {
		return getTotalTime();
	}

	@Override
	public int getGameTotalBoxCount() {
		return getTotalBoxCount();
	}

	@Override
	public int getGameGoodBoxCount() {
		return getTotalGoodBoxCount();
	}

	protected int getTotalMoveCount() {
		return mTotalMoveCount;
	}

	protected void setTotalMoveCount(int totalMoveCount) {
		mTotalMoveCount = totalMoveCount;
	}

	protected int getTotalBoxCount() {
		return mTotalBoxCount;
	}

	protected void setTotalBoxCount(int totalBoxCount) {
		mTotalBoxCount = totalBoxCount;
	}

	protected int getTotalGoodBoxCount() {
		return mTotalGoodBoxCount;
	}

	protected void setTotalGoodBoxCount(int totalGoodBoxCount) {
		mTotalGoodBoxCount = totalGoodBoxCount;
	}

	// ======================================================================
	// scores ordering
	// ======================================================================

	public abstract OrderBy getScoresOrder();
	public abstract ScoreOrderBy getScoresOrderBy();
	public abstract int getScoreIcon();

	// ======================================================================
	// game state functions
	// ======================================================================

	public boolean isChallengeCompleted() {
		return true;
	}

	/**
	 * Completed covers COMPLETED and both publish outcomes. isGameNeedPublish narrows this to
	 * states still awaiting a successful publish, and isGameNotPublish holds only for NEW. STARTED
	 * therefore satisfies none of the four checks.
	 */
	public boolean isGameCompleted() {
		return (mGameState == GAME_STATE_PUBLISH_DONE || 
				mGameState == GAME_STATE_PUBLISH_FAILED || 
				mGameState == GAME_STATE_COMPLETED);
	}

	public boolean isGameNeedPublish() {
		return (mGameState == GAME_STATE_PUBLISH_FAILED || 
				mGameState == GAME_STATE_COMPLETED);
	}

	public boolean isGamePublished() {
		return (mGameState == GAME_STATE_PUBLISH_DONE);
	}

	public boolean isGameNotPublish() {
		return (mGameState == GAME_STATE_NEW);
	}

	public void publishGame() {
		// Every state below PUBLISH_DONE jumps straight to it and notifies statistics; a repeat
		// call while already published does nothing.
		if (mGameState < GAME_STATE_PUBLISH_DONE) {
			setGameState(GAME_STATE_PUBLISH_DONE);

			SharedObjects.getStatisticsManager().onGamePublish(this);
		}
	}

	public void setGameState(int gameState) {
		mGameState = gameState;
	}

	public int getGameState() {
		return mGameState;
	}

	public boolean shouldSaveGame() {
		return true;
	}

	public void saveGame(SharedPreferences sp) {
		// Compares against the game SokobanGameFactory returns for this one. A completed game of
		// the same day is kept as it is. Otherwise this game is saved with its state set to
		// STARTED, whatever it was before.
		SokobanGameChallange lastGame = SokobanGameFactory.getGame(this, sp);
		int lastGameDay = lastGame.getGameDayForPublish();
		int curGameDay = this.getGameDayForPublish();
		if (lastGameDay == curGameDay) {
			// a game of the same day that was already completed is not overwritten
			if (lastGame.isGameCompleted() == true) {
				return;
			}
		}
		setGameState(SokobanGameChallange.GAME_STATE_STARTED);
		SokobanGameFactory.saveGame(this, sp);
	}

	public int getGameDayForPublish() {
		return getGameDay();
	}

	public String getExitAlertTitle(Resources res) {
		// A completed challenge gets the free-play exit wording.
		if (isGameCompleted()) {
			return res.getString(R.string.game_exit_free_play_alert_title);
		}
		else {
			return res.getString(R.string.game_exit_alert_title);
		}
	}

	public String getExitAlertContent(Resources res) {
		if (isGameCompleted()) {
			return res.getString(R.string.game_exit_free_play_alert_content);
		}
		else {
			return res.getString(R.string.game_exit_alert_content);
		}
	}

	@Override
	public boolean isUndoFree() {
		return false;
	}

	@Override
	public String getResultContentNote(Resources resources) {
		return resources.getString(R.string.game_result_content_note_challenge_completed);
	}

	// ======================================================================
	// abstract results functions
	// ======================================================================

	public abstract long getGameScoreForPublish();
	public abstract String getGameTypeForPublish();
	public abstract String formatScoreToDisplay(Long score);

	public void setStartSeedToday() {
		// The start seed becomes the start-of-day millis from GameTime, and the current seed is
		// rebuilt from it, discarding any advance from earlier levels.
		setStartSeed(getCurrentChallengeDay(getGameTimeObject()));
		updateCurrentSeed(mStartSeed);
	}

	public static long getCurrentChallengeDay(GameTime gameTime) {
		return DateUtils.getStartOfDayMillis(gameTime);
	}

	private void updateCurrentSeed(long baseSeed) {
		mCurrentSeed = getSeedScramble() + baseSeed;
	}

	public static Long getNewChallengesCountdown(GameTime gameTime) {
		// Milliseconds until the next day's challenge: start of today plus one day, minus now.
		// With today starting at 0, a day of 86400000 and now at 86000000, 400000 remain.
		return (getCurrentChallengeDay(gameTime) + DateUtils.getDayInMilliseconds()) - gameTime.currentTimeMillis();
	}

}
