/*
 * Snapshot of player and box positions, converted to and from a semicolon-separated string.
 */
package com.garvonix.garvonix.engine;

import java.util.ArrayList;

public class SokobanBoardState {
	public ArrayList<Integer> boxsLocations;
	public int playerLocation;

	private static final String SEPERATOR = ";";

	public SokobanBoardState(ArrayList<Integer> _boxsLocations, int _playerLocation) {
		// Copies the list, so later changes to the caller's list leave this state alone.
		boxsLocations = new ArrayList<Integer>(_boxsLocations);
		playerLocation = _playerLocation;
	}

	/**
	 * The player comes first, then the boxes in list order: player 12 with boxes 5 and 7 gives
	 * "12;5;7".
	 */
	public String format() {
		StringBuilder format = new StringBuilder();
		format.append(playerLocation);
		for (Integer boxLocation : boxsLocations) {
			format.append(SEPERATOR).append(boxLocation);
		}
		return format.toString();
	}

	/**
	 * Null gives null; an empty or non-numeric field throws NumberFormatException.
	 */
	public static SokobanBoardState parse(String state) {
		if (state == null) {
			return null;
		}

		String[] split = state.split(SEPERATOR);
		int index = 0;
		int playerLocation = Integer.valueOf(split[index++]);

		ArrayList<Integer> boxsLocations = new ArrayList<Integer>();
		while (index < split.length) {
			boxsLocations.add(Integer.valueOf(split[index++]));
		}
		return new SokobanBoardState(boxsLocations, playerLocation);
	}


}
