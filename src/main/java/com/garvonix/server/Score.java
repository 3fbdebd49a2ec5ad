/*
 * One leaderboard row from getScores; gems is boxed and may be null.
 */
package com.garvonix.server;

public class Score {
	public String playerUserId;
	public String playerName;
	public String playerFacebookId;
	public int heroId;
	public long score;
	public Integer gems;
}
