// Stand-in for the game's online server (players, scores, saved games, time with a settable offset, minimum version, being offline), kept in memory.
package com.garvonix.server;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class ParseGameServer extends GameServer {

	public static volatile int minVersion;
	public static volatile boolean offline;
	public static volatile long clockOffset;
	private static final AtomicInteger sNextId = new AtomicInteger();
	private static final Map<String, String> sNames = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Map<String, String> sFacebookIds = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Map<String, String> sSaves = Collections.synchronizedMap(new HashMap<String, String>());
	private static final Map<String, List<Score>> sBoards = new HashMap<String, List<Score>>();

	ParseGameServer(Context context) {
		super(context);
	}

	public static void reset() {
		minVersion = 0;
		offline = false;
		clockOffset = 0;
		sNames.clear();
		sFacebookIds.clear();
		sSaves.clear();
		synchronized (sBoards) {
			sBoards.clear();
		}
	}

	private static List<Score> board(String gameType, int day) {
		return sBoards.computeIfAbsent(gameType + "/" + day, k -> new ArrayList<Score>());
	}

	private static int sign(OrderBy orderBy) {
		return orderBy.name().startsWith("ASC") ? 1 : -1;
	}

	@Override
	protected long getServerTime() {
		if (offline) {
			throw new IllegalStateException("offline");
		}
		return System.currentTimeMillis() + clockOffset;
	}

	@Override
	protected int getMinVersion() {
		return minVersion;
	}

	@Override
	public Boolean isPlayerExists(String userId) {
		return sNames.containsKey(userId);
	}

	@Override
	public String createNewPlayer() {
		String id = String.valueOf(sNextId.incrementAndGet());
		sNames.put(id, null);
		return id;
	}

	@Override
	public boolean setPlayerName(String userId, String name) {
		if (!sNames.containsKey(userId)) {
			return false;
		}
		sNames.put(userId, name);
		return true;
	}

	@Override
	public void savePlayerFacebookId(String userId, String facebookId) {
		if (sNames.containsKey(userId)) {
			sFacebookIds.put(userId, facebookId);
		}
	}

	@Override
	public boolean publishScore(String userId, int heroId, String gameType, int day, long score, int gems) {
		if (!sNames.containsKey(userId)) {
			return false;
		}
		Score s = new Score();
		s.playerUserId = userId;
		s.heroId = heroId;
		s.score = score;
		s.gems = gems;
		synchronized (sBoards) {
			List<Score> board = board(gameType, day);
			board.removeIf(o -> o.playerUserId.equals(userId));
			board.add(s);
		}
		return true;
	}

	@Override
	public int getRank(String userId, String gameType, int day, long score, ScoreOrderBy scoreOrderBy, OrderBy orderBy) {
		int rank = 1;
		synchronized (sBoards) {
			for (Score s : board(gameType, day)) {
				if (!s.playerUserId.equals(userId) && sign(orderBy) * Long.compare(s.score, score) < 0) {
					rank++;
				}
			}
		}
		return rank;
	}

	@Override
	public List<Score> getScores(String gameType, int day, ScoreOrderBy scoreOrderBy, OrderBy orderBy, int start, int count) {
		if (offline) {
			return null;
		}
		synchronized (sBoards) {
			List<Score> list = new ArrayList<Score>(board(gameType, day));
			if (scoreOrderBy == ScoreOrderBy.SCORE_DATE && orderBy.name().endsWith("_DESC")) {
				Collections.reverse(list);
			}
			list.sort((a, b) -> sign(orderBy) * Long.compare(a.score, b.score));
			list = new ArrayList<Score>(list.subList(Math.min(start - 1, list.size()), Math.min(start - 1 + count, list.size())));
			for (Score s : list) {
				s.playerName = sNames.get(s.playerUserId);
				s.playerFacebookId = sFacebookIds.get(s.playerUserId);
			}
			return list;
		}
	}

	@Override
	public String saveGame(String data) {
		if (offline) {
			return null;
		}
		String code = String.valueOf(sNextId.incrementAndGet());
		sSaves.put(code, data);
		return code;
	}

	@Override
	public String loadGame(String code) {
		return sSaves.get(code);
	}
}
