/*
 * Base for backend access: subclasses supply server time, the minimum version, and the player,
 * score and save-game calls, while the base caches the server time. getGameTimeAsync answers at
 * once from the cache; otherwise it queues the receiver, and only the first queued caller starts a
 * background fetch, whose result is stored and sent to every queued receiver on the main thread. A
 * failed fetch leaves the cache empty, so the next request tries again. getGameData joins the
 * server's minimum version with the installed version code, which stays 0 if the package lookup
 * fails.
 */
package com.garvonix.server;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.garvonix.utils.GameTime;

import java.util.ArrayList;
import java.util.List;

public abstract class GameServer {

	public interface IGameTimeReceiver {
		void onGotTime(GameTime time);
		void onGotTimeFailed();
	}

	private final Context mContext;
	private final List<IGameTimeReceiver> mReceivers = new ArrayList<IGameTimeReceiver>();
	/**
	 * volatile so a thread calling getGameTime sees the value stored in onPostExecute.
	 */
	private volatile GameTime mGameTime;

	protected GameServer(Context context) {
		mContext = context;
	}

	public static GameServer createParseServer(Context context) {
		return new ParseGameServer(context);
	}

	public GameTime getGameTime() {
		return mGameTime;
	}

	public boolean isGameTimeInitialized() {
		return mGameTime != null;
	}

	public void getGameTimeAsync(IGameTimeReceiver receiver) {
		if (mGameTime != null) {
			receiver.onGotTime(mGameTime);
			return;
		}
		mReceivers.add(receiver);
		if (mReceivers.size() > 1) {
			return;
		}
		new AsyncTask<Void, Void, GameTime>() {
			@Override
			protected GameTime doInBackground(Void... params) {
				try {
					return new GameTime(getServerTime());
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(GameTime time) {
				mGameTime = time;
				// Copying and clearing before the callbacks lets a receiver that calls
				// getGameTimeAsync again, for example after a failure, start a new fetch instead
				// of being dropped when the list is cleared.
				List<IGameTimeReceiver> receivers = new ArrayList<IGameTimeReceiver>(mReceivers);
				mReceivers.clear();
				for (IGameTimeReceiver r : receivers) {
					if (time != null) {
						r.onGotTime(time);
					} else {
						r.onGotTimeFailed();
					}
				}
			}
		}.execute();
	}

	public GameData getGameData() {
		GameData data = new GameData();
		data.minVersion = getMinVersion();
		try {
			data.currentVersion = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return data;
	}

	protected abstract long getServerTime();
	protected abstract int getMinVersion();
	public abstract Boolean isPlayerExists(String userId);
	public abstract String createNewPlayer();
	public abstract boolean setPlayerName(String userId, String name);
	public abstract void savePlayerFacebookId(String userId, String facebookId);
	public abstract boolean publishScore(String userId, int heroId, String gameType, int day, long score, int gems);
	public abstract int getRank(String userId, String gameType, int day, long score, ScoreOrderBy scoreOrderBy, OrderBy orderBy);
	public abstract List<Score> getScores(String gameType, int day, ScoreOrderBy scoreOrderBy, OrderBy orderBy, int start, int count);
	public abstract String saveGame(String data);
	public abstract String loadGame(String code);
}
