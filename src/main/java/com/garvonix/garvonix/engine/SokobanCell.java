/*
 * Stores one board square as an int type code and changes it as boxes and the player move. The box
 * and player setters only act on empty floor and keep the storage flag. Their clear counterparts
 * only undo those states, so a wall or an occupied square is left untouched. toString and the
 * static getType(String) convert the seven playable types to single characters and back. All other
 * codes print "%", and unknown characters parse to TYPE_EMPTY.
 */
package com.garvonix.garvonix.engine;

public class SokobanCell {
	public static final int TYPE_EMPTY = 0;
	public static final int TYPE_WALL = 1;
	public static final int TYPE_TILE = 2;
	public static final int TYPE_TILE_PLAYER = 3;
	public static final int TYPE_TILE_BOX = 4;
	public static final int TYPE_TILE_STORAGE = 5;
	public static final int TYPE_TILE_STORAGE_PLAYER = 6;
	public static final int TYPE_TILE_STORAGE_BOX = 7;
	public static final int TYPE_TILE_FILLER = 8;
	public static final int TYPE_TILE_FILLER_FLOOR = 9;
	public static final int TYPE_TILE_FILLER_WALL = 10;
	public static final int TYPE_TILE_FILLER_BOX = 10;


	private int mType;

	public SokobanCell(int type) {
		mType = type;
	}

	/**
	 * A plain tile becomes a box tile and storage becomes storage with box; a wall, a player or
	 * another box leaves the type unchanged.
	 */
	public void setBox() {
		switch (mType) {
		case TYPE_TILE:
			mType = TYPE_TILE_BOX;
			break;

		case TYPE_TILE_STORAGE:
			mType = TYPE_TILE_STORAGE_BOX;
			break;

		default:
			break;
		}
	}

	public void clearBox() {
		switch (mType) {
		case TYPE_TILE_BOX:
			mType = TYPE_TILE;
			break;

		case TYPE_TILE_STORAGE_BOX:
			mType = TYPE_TILE_STORAGE;
			break;
		}

	}

	/**
	 * True only for floor with neither box nor player; isFreeFloor and isValidForPlayer also
	 * accept the player's own square.
	 */
	public boolean isFree() {
		return (mType == TYPE_TILE || mType == TYPE_TILE_STORAGE);
	}

	public boolean isFreeFloor() {
		return (mType == TYPE_TILE || mType == TYPE_TILE_STORAGE ||
				mType == TYPE_TILE_PLAYER || mType == TYPE_TILE_STORAGE_PLAYER);
	}

	public boolean hasBox() {
		return (mType == TYPE_TILE_BOX || mType == TYPE_TILE_STORAGE_BOX);
	}


	public void setPlayer() {
		switch (mType) {
		case TYPE_TILE:
			mType = TYPE_TILE_PLAYER;
			break;
		case TYPE_TILE_STORAGE:
			mType = TYPE_TILE_STORAGE_PLAYER;
			break;
		default:
			break;
		}
	}

	public void clearPlayer() {
		switch (mType) {
		case TYPE_TILE_PLAYER:
			mType = TYPE_TILE;
			break;
		case TYPE_TILE_STORAGE_PLAYER:
			mType = TYPE_TILE_STORAGE;
			break;
		}
	}

	public int getType() {
		return mType;
	}

	/**
	 * Sets any code directly, bypassing the box and player transition rules.
	 */
	public void setType(int type) {
		mType = type;
	}

	@Override
	public String toString() {
		switch (mType) {
		case TYPE_TILE:
			return " ";
		case TYPE_WALL:
			return "#";
		case TYPE_TILE_BOX:
			return "X";
		case TYPE_TILE_STORAGE:
			return "O";
		case TYPE_TILE_PLAYER:
			return "|";
		case TYPE_TILE_STORAGE_PLAYER:
			return "P";
		case TYPE_TILE_STORAGE_BOX:
			return "@";
		default:
			return "%";
		}
	}

	/**
	 * Matches whole strings, so an empty or multi-character argument yields TYPE_EMPTY; a null
	 * argument throws.
	 */
	public static int getType(String cellString) {
		if (cellString.equals("#")) {
			return TYPE_WALL;
		}
		else if (cellString.equals(" ")) {
			return TYPE_TILE;
		}
		else if (cellString.equals("|")) {
			return TYPE_TILE_PLAYER;
		}
		else if (cellString.equals("X")) {
			return TYPE_TILE_BOX;
		}
		else if (cellString.equals("O")) {
			return TYPE_TILE_STORAGE;
		}
		else if (cellString.equals("P")) {
			return TYPE_TILE_STORAGE_PLAYER;
		}
		else if (cellString.equals("@")) {
			return TYPE_TILE_STORAGE_BOX;
		}
		else {
			return TYPE_EMPTY;
		}
	}

	public boolean isWall() {
		return mType == TYPE_WALL;
	}

	public boolean isStorage() {
		return (mType == TYPE_TILE_STORAGE || mType == TYPE_TILE_STORAGE_BOX || mType == TYPE_TILE_STORAGE_PLAYER);
	}

	public boolean isValidForExpend() {
		return mType == TYPE_WALL;
	}

	public boolean isValidForPlayer() {
		return (mType == TYPE_TILE || mType == TYPE_TILE_PLAYER || mType == TYPE_TILE_STORAGE || mType == TYPE_TILE_STORAGE_PLAYER);
	}
}
