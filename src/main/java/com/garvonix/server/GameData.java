/*
 * Version pair filled by GameServer.getGameData: required minimum and installed code.
 */
package com.garvonix.server;

public class GameData {
	public int minVersion;
	public int currentVersion;
}
