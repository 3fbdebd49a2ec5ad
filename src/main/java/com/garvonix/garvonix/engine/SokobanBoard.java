/*
 * Holds the state and rules of a Sokoban puzzle on a grid of SokobanCell objects, addressing each
 * cell by a row-major integer location (row * columns + column). setType keeps three location
 * lists (non-storage floor, storage, boxes) and the player location in step with each cell's type,
 * while the move, push and pull methods change cells and those lists together. Each successful
 * push records a before/after SokobanBoardState pair in a move list that undo, redo, restart and
 * getMoveCount read, and format and parse write and read the grid, start state and applied moves
 * as one comma-separated string. Weakly held listeners hear successful pushes, every move attempt
 * and whole-state changes; findPath and getPossibleLocationsForBox search the grid for player
 * routes and box destinations.
 */
package com.garvonix.garvonix.engine;

import com.tordevia.braingames.physics.Direction;
import com.garvonix.garvonix.graphics.Box;
import com.garvonix.garvonix.utils.ArraySet;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SokobanBoard {

    /**
     * Action codes placed in the ActionData sent to listeners by the move and push methods: a
     * successful push sends ACTION_PUSH, a plain step sends ACTION_MOVE, and a blocked move sends
     * NO_ACTION.
     */
    public static final int NO_ACTION = 0;
    public static final int ACTION_PUSH = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ERROR = -1;

    // each tile identified by a number representing it's location on the board
    // keep reference to all free tiles
    private ArrayList<Integer> mFreeTiles;

    // keep reference to all storages tiles (static)
    // used to know when level is completed (win)
    private ArrayList<Integer> mStorageTiles;

    // keep reference to all tiles which contain boxes (dynamic)
    private ArrayList<Integer> mBoxTiles;

    // save where player is located
    // avoid the need to seek it every time player pulls/push
    private Integer mPlayerTile;

    // tile types the player is allowed to stand on
    private static final ArrayList<Integer> RULE_FREE_TILES_FOR_PLAYER = new ArrayList<Integer>(Arrays.asList(SokobanCell.TYPE_TILE, SokobanCell.TYPE_TILE_PLAYER, SokobanCell.TYPE_TILE_STORAGE, SokobanCell.TYPE_TILE_STORAGE_PLAYER));

    /**
     * Indexed [row][column]. A null cell lies outside the playable area (an unknown BoardData
     * character or a wall trimmed by normalize); isFloorTile, isFreeTile and toString allow for
     * null, while most other methods dereference cells directly.
     */
    private SokobanCell mBoard[][];

    /**
     * Keyed by the listener's hashCode, so two listeners with equal hash codes share one slot;
     * weak references let a listener be collected while still registered, and the notify methods
     * drop such entries.
     */
    private HashMap<Integer, WeakReference<SokobanBoardListener>> mListeners;

    // save int board size m * n
    private int mRows;
    private int mColumns;
    /**
     * Number of locations, so valid locations run from 0 to mSize - 1.
     */
    private int mSize;

    /**
     * Shared by format, formatState and parse, so any token written by format must not itself
     * contain this separator.
     */
    private static final String SEPERATOR = ",";
    /**
     * State that restart returns to; format requires it to be set.
     */
    private SokobanBoardState mStartState = null;

    /**
     * Two entries per recorded push: entry 2k is the state before push k and entry 2k + 1 the
     * state after it.
     */
    private ArrayList<SokobanBoardState> mMoveList = new ArrayList<SokobanBoardState>();
    /**
     * Count of move-list entries currently applied, kept even; entries at or beyond it are redo
     * history.
     */
    private int mMoveListIndex = 0;

    /**
     * Set only by the BoardData constructor; boards from the rows/columns constructor or parse
     * return null from getData.
     */
    private BoardData mBoardData = null;

    /**
     *
     * each row and column (x,y) is defined with int index 0..n
     *
     * creates a new board
     *
     * @param rows
     * @param columns
     */
    public SokobanBoard(int rows, int columns) {
        // No start state is saved and mPlayerTile stays null here; parse fills the cells through
        // setType and then saves a start state itself.
        mListeners = new HashMap<Integer, WeakReference<SokobanBoardListener>>();

        mRows = rows;
        mColumns = columns;
        mSize = mRows * mColumns;

        mFreeTiles = new ArraySet<Integer>();
        mStorageTiles = new ArraySet<Integer>();
        mBoxTiles = new ArraySet<Integer>();

        // setup board, all walls
        mBoard = new SokobanCell[mRows][mColumns];
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                mBoard[i][j] = new SokobanCell(SokobanCell.TYPE_WALL);
            }
        }
    }

    /**
     * Builds the board from a character grid, registering each recognised cell in the location
     * lists as it goes.
     */
    public SokobanBoard(BoardData boardData) {
        mListeners = new HashMap<Integer, WeakReference<SokobanBoardListener>>();

        mBoardData = boardData;
        mRows = boardData.rows;
        mColumns = boardData.columns;
        mSize = mRows * mColumns;

        mFreeTiles = new ArraySet<Integer>();
        mStorageTiles = new ArraySet<Integer>();
        mBoxTiles = new ArraySet<Integer>();

        // setup board
        mBoard = new SokobanCell[mRows][mColumns];

        char[][] board = boardData.board;
        // populate all board tiles
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                // Every cell is still null here, so setType takes its cell-creating branch and
                // registers the location in the lists for that type.
                switch (board[i][j]) {
                    case BoardData.TYPE_TILE:
                        setType(i, j, SokobanCell.TYPE_TILE);
                        break;
                    case BoardData.TYPE_WALL:
                        setType(i, j, SokobanCell.TYPE_WALL);
                        break;
                    case BoardData.TYPE_TILE_STORAGE_BOX:
                        setType(i, j, SokobanCell.TYPE_TILE_STORAGE_BOX);
                        break;
                    case BoardData.TYPE_TILE_STORAGE:
                        setType(i, j, SokobanCell.TYPE_TILE_STORAGE);
                        break;
                    case BoardData.TYPE_TILE_STORAGE_PLAYER:
                        setType(i, j, SokobanCell.TYPE_TILE_STORAGE_PLAYER);
                        break;
                    case BoardData.TYPE_TILE_BOX:
                        setType(i, j, SokobanCell.TYPE_TILE_BOX);
                        break;
                    case BoardData.TYPE_TILE_PLAYER:
                        setType(i, j, SokobanCell.TYPE_TILE_PLAYER);
                        break;
                    default:
                        // Unrecognised characters leave no cell, marking ground outside the level;
                        // toString prints these as spaces.
                        mBoard[i][j] = null;
                        break;
                }
            }
        }

        // The start state is the board as loaded. The overload takes an int, so a level with no
        // player cell leaves mPlayerTile null and unboxing it throws NullPointerException.
        saveStartState(mBoxTiles, mPlayerTile);
    }

    public BoardData getData() {
        return mBoardData;
    }

    /**
     * Shrinks the grid to the bounding box of non-wall cells plus a one-cell wall border, moves
     * every stored location into the new coordinates, rebuilds the cells from those lists, then
     * nulls border walls that touch no floor.
     */
    public void normalize() {

        int prevRows = mRows;
        int prevColumns = mColumns;

        // Each bound starts at the opposite extreme so the max/min scans below can only move it
        // outward toward the floor area.
        int right = 0;
        int left = mColumns - 1;
        int top = 0;
        int bottom = mRows - 1;

        for (int i = 0; i < mRows; i++) {
            int j = mColumns - 1;
            // Scanning from the right edge stops at the first non-wall or once j passes the
            // current bound, since columns at or left of it cannot raise the maximum; an all-wall
            // row leaves the bound unchanged.
            while (j >= right && mBoard[i][j].isWall()) {
                j--;
            }
            right = Math.max(right, j);
        }

        for (int i = 0; i < mRows; i++) {
            int j = 0;
            while (j <= left && mBoard[i][j].isWall()) {
                j++;
            }
            left = Math.min(left, j);
        }

        // Despite the names, top ends as the largest row index holding a non-wall cell and bottom
        // as the smallest, found by the same pruned scans down each column.
        for (int j = 0; j < mColumns; j++) {
            int i = mRows - 1;
            while (i >= top && mBoard[i][j].isWall()) {
                i--;
            }
            top = Math.max(top, i);
        }

        for (int j = 0; j < mColumns; j++) {
            int i = 0;
            while (i <= bottom && mBoard[i][j].isWall()) {
                i++;
            }
            bottom = Math.min(bottom, i);
        }

        // keep one wall tile around the floor area
        mRows = top - (bottom - 1) + 1 + 1;
        mColumns = right - (left - 1) + 1 + 1;
        mSize = mRows * mColumns;
        mBoard = new SokobanCell[mRows][mColumns];

        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                mBoard[i][j] = new SokobanCell(SokobanCell.TYPE_WALL);
            }
        }

        // Shifting by bottom - 1 and left - 1 puts the first floor row and column at index 1. This
        // must follow the dimension update above because normalizeLocation builds new locations
        // with the new mColumns and bounds.
        mFreeTiles = normalizeLocations(mFreeTiles, prevRows, prevColumns, bottom - 1, left - 1);
        mStorageTiles = normalizeLocations(mStorageTiles, prevRows, prevColumns, bottom - 1, left - 1);
        mBoxTiles = normalizeLocations(mBoxTiles, prevRows, prevColumns, bottom - 1, left - 1);
        mPlayerTile = normalizeLocation(mPlayerTile, prevRows, prevColumns, bottom - 1, left - 1);

        // Cell types are written first and boxes and player are layered on afterwards, so the
        // overlays are not overwritten by a later type change.
        updateBoardLocations(mFreeTiles, SokobanCell.TYPE_TILE);
        updateBoardLocations(mStorageTiles, SokobanCell.TYPE_TILE_STORAGE);
        updateBoardLocationsBoxs(mBoxTiles);
        updateBoardLocationPlayer(mPlayerTile);

        // Cells with no floor among their eight neighbours are removed. Nulling walls in place
        // does not change later checks, as isFloorTile treats null and wall cells alike as
        // non-floor.
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                if(isEdgeWall(i, j)) {
                    mBoard[i][j] = null;
                }
            }
        }
    }

    /**
     * Checks only the eight neighbours, not the cell itself; neighbours off the board count as
     * non-floor through isFloorTile's bounds check, so border cells need no special case.
     */
    private boolean isEdgeWall(int row, int column) {
        return !isFloorTile(row - 1, column - 1)
            && !isFloorTile(row - 1, column)
            && !isFloorTile(row - 1, column + 1)
            && !isFloorTile(row, column - 1)
            && !isFloorTile(row, column + 1)
            && !isFloorTile(row + 1, column - 1)
            && !isFloorTile(row + 1, column)
            && !isFloorTile(row + 1, column + 1);
    }

    /**
     * Locations are split with the current mColumns, so these helpers must run after normalize has
     * switched to the new dimensions.
     */
    private void updateBoardLocations(ArrayList<Integer> locations, int type) {
        for (Integer location : locations) {
            int i = location / mColumns;
            int j = location % mColumns;
            SokobanCell cell = mBoard[i][j];
            cell.setType(type);
        }
    }

    private void updateBoardLocationsBoxs(ArrayList<Integer> locations) {
        for (Integer location : locations) {
            int i = location / mColumns;
            int j = location % mColumns;
            SokobanCell cell = mBoard[i][j];
            cell.setBox();
        }
    }

    private void updateBoardLocationPlayer(Integer location) {
        int i = location / mColumns;
        int j = location % mColumns;
        SokobanCell cell = mBoard[i][j];
        cell.setPlayer();
    }

    /**
     * Returns a fresh list so the old-coordinate list is never mixed with converted values.
     */
    private ArrayList<Integer> normalizeLocations(ArrayList<Integer> locations, int oldRows, int oldColumns, int top, int left) {
        ArrayList<Integer> newLocations = new ArraySet<>();
        for (Integer location : locations) {
            newLocations.add(normalizeLocation(location, oldRows, oldColumns, top, left));
        }
        return newLocations;
    }

    /**
     * Example: with 10 old columns, location 34 is (3, 4); with top = 1 and left = 2 it becomes
     * (2, 2), which is 14 on a 6-column board.
     */
    private int normalizeLocation(int location, int oldRows, int oldColumns, int top, int left) {
        int i = location / oldColumns;
        int j = location % oldColumns;

        int normalizedI = i - top;
        int normalizedJ = j - left;

        return getLocation(normalizedI, normalizedJ);
    }

    /**
     *
     * @return number of rows
     */
    public int getRows() {
        return mRows;
    }

    /**
     *
     * @return number of columns
     */
    public int getColumns() {
        return mColumns;
    }

    /**
     *
     * @param rowIndex
     * @param columnIdex
     * @return objects which at index [row, column]
     */
    public SokobanCell get(int rowIndex, int columnIdex) {
        // Throws ArrayIndexOutOfBoundsException for indices off the board and may return null for
        // cells outside the level.
        return mBoard[rowIndex][columnIdex];
    }

    /**
     * sets new_type for a given tile
     * number of free tiles incremented/decremented accordingly
     *
     * @param row - int tile row location
     * @param column - int tile column location
     * @param new_type - new type
     */
    public boolean setType(int row, int column, int new_type) {
        // getLocation returns null for off-board indices, and the array access in the
        // four-argument overload then throws.
        int location = getLocation(row, column);
        return setType(row, column, location, new_type);
    }

    /**
     * sets new_type for a given tile
     * number of free tiles incremented/decremented accordingly
     *
     * @param location - int tile location
     * @param new_type - new type
     */
    public boolean setType(Integer location, int new_type) {
        // Example: with 4 columns, location 6 is row 1, column 2.
        int row = location / mColumns;
        int column = location % mColumns;
        return setType(row, column, location, new_type);
    }

    /**
     * Keeps the lists consistent with cell types: non-storage floor (with or without player or
     * box) is in mFreeTiles, every storage variant is in mStorageTiles, and any box type is also
     * in mBoxTiles. Walls belong to none. Returns false only when the cell already has new_type.
     */
    public boolean setType(int row, int column, Integer location, int new_type) {

        SokobanCell cell = mBoard[row][column];

        // remove current type if any
        if (cell != null) {
            // Nothing is touched in this case, so re-setting a type never adds a duplicate
            // location.
            if (cell.getType() == new_type) {
                // type already similar to new type
                return false;
            }

            // The old type's memberships are removed before the new type's are added, so changing
            // for example TYPE_TILE_BOX to TYPE_TILE_STORAGE moves the location from mFreeTiles
            // and mBoxTiles into mStorageTiles.
            switch (cell.getType()) {
                case SokobanCell.TYPE_TILE:
                case SokobanCell.TYPE_TILE_PLAYER:
                    mFreeTiles.remove(location);
                    break;
                case SokobanCell.TYPE_TILE_BOX:
                    mFreeTiles.remove(location);
                    mBoxTiles.remove(location);
                    break;
                case SokobanCell.TYPE_TILE_STORAGE:
                case SokobanCell.TYPE_TILE_STORAGE_PLAYER:
                    mStorageTiles.remove(location);
                    break;
                case SokobanCell.TYPE_TILE_STORAGE_BOX:
                    mStorageTiles.remove(location);
                    mBoxTiles.remove(location);
                    break;
                default:
                    break;
            }
        } else {
            // A missing cell has no list memberships to remove, so it is created directly with the
            // new type.
            cell = new SokobanCell(new_type);
            mBoard[row][column] = cell;
        }

        // add new type if any
        switch (new_type) {
            case SokobanCell.TYPE_TILE:
                mFreeTiles.add(location);
                break;
            case SokobanCell.TYPE_TILE_PLAYER:
                mFreeTiles.add(location);
                mPlayerTile = location;
                break;
            case SokobanCell.TYPE_TILE_BOX:
                mFreeTiles.add(location);
                mBoxTiles.add(location);
                break;
            case SokobanCell.TYPE_TILE_STORAGE:
                mStorageTiles.add(location);
                break;
            case SokobanCell.TYPE_TILE_STORAGE_PLAYER:
                mStorageTiles.add(location);
                mPlayerTile = location;
                break;
            case SokobanCell.TYPE_TILE_STORAGE_BOX:
                mStorageTiles.add(location);
                mBoxTiles.add(location);
                break;
            default:
                break;
        }

        cell.setType(new_type);
        return true;
    }

    /**
     * Lists the box locations in ascending order, so equal box sets give equal strings whatever
     * order the boxes were added in; boxes at 17, 5 and 9 give "5,9,17". The player location is
     * not included.
     */
    public String formatState() {
        Integer[] boxs = mBoxTiles.toArray(new Integer[mBoxTiles.size()]);
        Arrays.sort(boxs);

        StringBuilder sb = new StringBuilder();
        for (int i=0; i<boxs.length; i++){
            sb.append(boxs[i]);
            if(i<boxs.length-1) {
                sb.append(SEPERATOR);
            }
        }

        return sb.toString();
    }

    /**
     * Layout: rows, columns, one token per cell in row-major order (a null cell appends "null"),
     * the start state, mMoveListIndex, then the applied move-list entries. parse reads each state
     * back from exactly one token.
     */
    public String format() {
        StringBuilder sb = new StringBuilder();
        sb.append(mRows).append(SEPERATOR).append(mColumns);
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                sb.append(SEPERATOR).append(mBoard[i][j]);
            }
        }

        // Requires a saved start state; a board built from rows and columns has none until
        // saveStartState or parse sets it.
        sb.append(SEPERATOR).append(mStartState.format());

        // Only applied entries are written, so redo history is not saved. Example: three pushes
        // with one undone gives index 4 followed by four state tokens.
        sb.append(SEPERATOR).append(mMoveListIndex);
        for(int i=0; i<mMoveListIndex; i++) {
            sb.append(SEPERATOR).append(mMoveList.get(i).format());
        }

        String res = sb.toString();
        return res;
    }

    /**
     * Inverse of format. Returns null for null input; malformed input throws from Integer.valueOf
     * or from indexing past the token array.
     */
    public static SokobanBoard parse(String s) {
        SokobanBoard result =  null;
        if(s == null) {
            return result;
        }

        String[] blocks = s.split(SEPERATOR);
        int index = 0;
        int rows = Integer.valueOf(blocks[index++]);
        int columns = Integer.valueOf(blocks[index++]);
        result = new SokobanBoard(rows, columns);
        int size = rows * columns;
        for(int i=0; i<size; i++) {
            // Cell i goes to location i of a board that starts as all walls; wall tokens make
            // setType return false with no change, and other types register their location and,
            // for player types, mPlayerTile.
            result.setType(i, SokobanCell.getType(blocks[index++]));
        }

        result.saveStartState(SokobanBoardState.parse(blocks[index++]));

        int moveListIndex = Integer.valueOf(blocks[index++]);
        // The stored count is entries, so half of it is the number of before/after pairs replayed
        // into the move list.
        for(int i=0; i<(moveListIndex / 2); i++) {
            SokobanBoardState before = SokobanBoardState.parse(blocks[index++]);
            SokobanBoardState after = SokobanBoardState.parse(blocks[index++]);
            result.updateMoveList(before, after);
        }

        return  result;
    }

    /**
     * checks if moving player to new location valid
     * moves player
     */
    public boolean setPlayer(int location) {

        // The target's type must be one of the player-allowed types. These include the player
        // types themselves, so re-placing the player on its current cell is valid. No location
        // list changes because the player is not tracked by type lists.
        SokobanCell cell = getCell(location);

        // make sure player moving to available tile
        boolean valid = RULE_FREE_TILES_FOR_PLAYER.contains(cell.getType());
        if (valid) {
            // update player new location
            if(mPlayerTile != null) {
                // The old cell is cleared first so the board never shows two players; after
                // clearPlayer, mPlayerTile is null and this step is skipped.
                cell = getCell(mPlayerTile);
                cell.clearPlayer();
            }

            cell = getCell(location);
            cell.setPlayer();
            mPlayerTile = location;

            // Unlike move, this notifies a whole-state change rather than an action.
            notifyStateChange();
        }

        return valid;
    }

    private SokobanCell getCell(int location) {
        int currRow = location / mColumns;
        int currColumn = location % mColumns;
        return mBoard[currRow][currColumn];
    }

    /**
     *
     * @return string representation of whole board
     * iterates each tile, adds tile's string representation
     * each line represents row
     */
    @Override
    public String toString() {
        // Null cells print as a space, and rows are joined by newlines with none after the last
        // row.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mRows; i++) {
            for (int j = 0; j < mColumns; j++) {
                SokobanCell cell = mBoard[i][j];
                if(cell != null) {
                    sb.append(cell.toString());
                } else {
                    sb.append(" ");
                }
            }
            if (i < mRows - 1) {
                sb.append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * return array list of free tiles
     * @return
     */
    public ArrayList<Integer> getFreeTiles() {
        // Returns the board's own list, so changes made by the caller alter the board's
        // bookkeeping. The same holds for getBoxTiles and getStorageLocation.
        return mFreeTiles;
    }

    /**
     * return all box tiles
     * @return
     */
    public ArrayList<Integer> getBoxTiles() {
        return mBoxTiles;
    }

    /**
     * return current player location
     * @return
     */
    public Integer getPlayerLocation() {
        return mPlayerTile;
    }

    /**
     * The player steps up into row - 1 while a box directly below (row + 1) follows into the
     * player's old cell. Example: player at (3, 2), box at (4, 2) and (2, 2) free leaves the
     * player at (2, 2) and the box at (3, 2).
     */
    public boolean pullUp() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // location in front of player and behind player in rows and columns
        int frontRow = playerRow + 1;
        int frontColumn = playerColumn;
        int backRow = playerRow - 1;
        int backColumn = playerColumn;

        return pull(playerRow, playerColumn, frontRow, frontColumn, backRow, backColumn);
    }

    /**
     * The player steps right into column + 1 while a box at column - 1 follows into the player's
     * old cell.
     */
    public boolean pullRight() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // location in front of player and behind player in rows and columns
        int frontRow = playerRow;
        int frontColumn = playerColumn - 1;
        int backRow = playerRow;
        int backColumn = playerColumn + 1;

        return pull(playerRow, playerColumn, frontRow, frontColumn, backRow, backColumn);
    }

    /**
     * The player steps down into row + 1 while a box at row - 1 follows into the player's old
     * cell.
     */
    public boolean pullDown() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // location in front of player and behind player in rows and columns
        int frontRow = playerRow - 1;
        int frontColumn = playerColumn;
        int backRow = playerRow + 1;
        int backColumn = playerColumn;

        return pull(playerRow, playerColumn, frontRow, frontColumn, backRow, backColumn);
    }

    /**
     * The player steps left into column - 1 while a box at column + 1 follows into the player's
     * old cell.
     */
    public boolean pullLeft() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // location in front of player and behind player in rows and columns
        int frontRow = playerRow;
        int frontColumn = playerColumn + 1;
        int backRow = playerRow;
        int backColumn = playerColumn - 1;

        return pull(playerRow, playerColumn, frontRow, frontColumn, backRow, backColumn);
    }

    /**
     * Needs a box in front and a free cell behind, both on the board. Unlike push, a pull adds no
     * move-list entry and notifies no listener, so it cannot be undone and the move count does not
     * change.
     */
    private boolean pull(int playerRow, int playerColumn, int frontRow, int frontColumn, int backRow, int backColumn) {
        boolean result = false;

        // move player/box if rules
        boolean valid = isValid(frontRow,frontColumn) && isValid(backRow, backColumn) &&
                mBoard[frontRow][frontColumn].hasBox() && mBoard[backRow][backColumn].isFree();
        if(valid) {
            // The front box is cleared before the player's cell takes a box, and the player is
            // cleared before moving, so no cell holds both at once.
            mBoard[frontRow][frontColumn].clearBox();
            mBoard[playerRow][playerColumn].clearPlayer();
            mBoard[playerRow][playerColumn].setBox();
            mBoard[backRow][backColumn].setPlayer();
            // update boxs and player locations
            mBoxTiles.remove(getLocation(frontRow, frontColumn));
            mBoxTiles.add(getLocation(playerRow, playerColumn));
            mPlayerTile = getLocation(backRow, backColumn);
            result = true;
        }

        return result;
    }

    public boolean moveUp() {
        boolean result;
        // A push is tried first; only if it fails is a plain step attempted. A successful push has
        // already recorded itself and sent ACTION_PUSH, so no second notification is sent here.
        boolean push = pushUp();
        if (push) {
            // push already updated the move list and notified listeners
            result = true;
        } else {
            // player location in rows and columns
            int playerRow = mPlayerTile / mColumns;
            int playerColumn = mPlayerTile % mColumns;

            // location in front of player in rows and columns
            int frontRow = playerRow - 1;
            int frontColumn = playerColumn;

            // move player to new location
            result = move(playerRow, playerColumn, frontRow, frontColumn);
            if (result) {
                notifyAction(new ActionData(ACTION_MOVE, Direction.UP, playerRow, playerColumn, frontRow, frontColumn));
            } else {
                notifyAction(new ActionData(NO_ACTION, Direction.UP));
            }
        }
        return result;
    }

    public boolean moveDown() {
        boolean result;
        boolean push = pushDown();
        if (push) {
            result = true;
        } else {
            // player location in rows and columns
            int playerRow = mPlayerTile / mColumns;
            int playerColumn = mPlayerTile % mColumns;

            // location in front of player in rows and columns
            int frontRow = playerRow + 1;
            int frontColumn = playerColumn;

            // move player to new location
            result = move(playerRow, playerColumn, frontRow, frontColumn);
            if (result) {
                notifyAction(new ActionData(ACTION_MOVE, Direction.DOWN, playerRow, playerColumn, frontRow, frontColumn));
            } else {
                notifyAction(new ActionData(NO_ACTION, Direction.DOWN));
            }
        }
        return result;
    }

    public boolean moveRight() {
        boolean result;
        boolean push = pushRight();
        if (push) {
            result = true;
        } else {
            // player location in rows and columns
            int playerRow = mPlayerTile / mColumns;
            int playerColumn = mPlayerTile % mColumns;

            // location in front of player in rows and columns
            int frontRow = playerRow;
            int frontColumn = playerColumn + 1;

            // move player to new location
            result = move(playerRow, playerColumn, frontRow, frontColumn);

            if (result) {
                notifyAction(new ActionData(ACTION_MOVE, Direction.RIGHT, playerRow, playerColumn, frontRow, frontColumn));
            } else {
                notifyAction(new ActionData(NO_ACTION, Direction.RIGHT));
            }
        }
        return result;
    }

    public boolean moveLeft() {
        boolean result;
        boolean push = pushLeft();
        if (push) {
            result = true;
        } else {
            // player location in rows and columns
            int playerRow = mPlayerTile / mColumns;
            int playerColumn = mPlayerTile % mColumns;

            // location in front of player in rows and columns
            int frontRow = playerRow;
            int frontColumn = playerColumn - 1;

            // move player to new location
            result = move(playerRow, playerColumn, frontRow, frontColumn);

            if (result) {
                notifyAction(new ActionData(ACTION_MOVE, Direction.LEFT, playerRow, playerColumn, frontRow, frontColumn));
            } else {
                notifyAction(new ActionData(NO_ACTION, Direction.LEFT));
            }
        }
        return result;
    }

    /**
     * Checks only the destination (on the board and free), not the given player cell. It neither
     * notifies nor records, which the moveX callers add themselves.
     */
    public boolean move(int playerRow, int playerColumn, int frontRow, int frontColumn) {
        boolean result;
        // make sure forward location is inside the board and free
        if (isValid(frontRow,frontColumn) && mBoard[frontRow][frontColumn].isFree()) {
            // player moves 1 tile to new location with same direction
            mBoard[playerRow][playerColumn].clearPlayer();
            mBoard[frontRow][frontColumn].setPlayer();
            mPlayerTile = getLocation(frontRow, frontColumn);
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The adjacent cell below must hold the box and the cell two rows down must be free. The
     * adjacent cell is passed twice to ActionData because the player steps into the cell the box
     * leaves.
     */
    public boolean pushDown() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // locations in front of player (firstRow amd lastRow)
        int firstRow = playerRow + 1;
        int firstColumn = playerColumn;
        int lastRow = playerRow + 2;
        int lastColumn = playerColumn;

        boolean result = push(playerRow, playerColumn, firstRow, firstColumn, lastRow, lastColumn);
        if (result) {
            notifyAction(new ActionData(ACTION_PUSH, Direction.DOWN, playerRow, playerColumn, firstRow, firstColumn, firstRow, firstColumn, lastRow, lastColumn));
        }
        return result;
    }

    /**
     * Same as pushDown, toward column - 1 and column - 2.
     */
    public boolean pushLeft() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // locations in front of player (firstRow amd lastRow)
        int firstRow = playerRow;
        int firstColumn = playerColumn - 1;
        int lastRow = playerRow;
        int lastColumn = playerColumn - 2;

        boolean result = push(playerRow, playerColumn, firstRow, firstColumn, lastRow, lastColumn);

        if (result) {
            notifyAction(new ActionData(ACTION_PUSH, Direction.LEFT, playerRow, playerColumn, firstRow, firstColumn, firstRow, firstColumn, lastRow, lastColumn));
        }
        return result;
    }

    /**
     * Same as pushDown, toward row - 1 and row - 2.
     */
    public boolean pushUp() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // locations in front of player (firstRow amd lastRow)
        int firstRow = playerRow - 1;
        int firstColumn = playerColumn;
        int lastRow = playerRow - 2;
        int lastColumn = playerColumn;

        boolean result = push(playerRow, playerColumn, firstRow, firstColumn, lastRow, lastColumn);

        if (result) {
            notifyAction(new ActionData(ACTION_PUSH, Direction.UP, playerRow, playerColumn, firstRow, firstColumn, firstRow, firstColumn, lastRow, lastColumn));
        }
        return result;
    }

    /**
     * Same as pushDown, toward column + 1 and column + 2.
     */
    public boolean pushRight() {
        // player location in rows and columns
        int playerRow = mPlayerTile / mColumns;
        int playerColumn = mPlayerTile % mColumns;

        // locations in front of player (firstRow amd lastRow)
        int firstRow = playerRow;
        int firstColumn = playerColumn + 1;
        int lastRow = playerRow;
        int lastColumn = playerColumn + 2;

        boolean result = push(playerRow, playerColumn, firstRow, firstColumn, lastRow, lastColumn);

        if (result) {
            notifyAction(new ActionData(ACTION_PUSH, Direction.RIGHT, playerRow, playerColumn, firstRow, firstColumn, firstRow, firstColumn, lastRow, lastColumn));
        }
        return result;
    }

    /**
     * @param playerRow - player location row
     * @param playerColumn - player location column
     * @param boxRow - box location row
     * @param boxColumn - box location column
     * @param newRow - new location row
     * @param newColumn - new location column
     * @return
     */
    private boolean push(int playerRow, int playerColumn, int boxRow, int boxColumn, int newRow, int newColumn) {
        boolean result;

        // if valid - then perform pushing
        boolean valid = canPush(playerRow, playerColumn, boxRow, boxColumn, newRow, newColumn);
        if (valid) {
            SokobanBoardState stateBefore = new SokobanBoardState(mBoxTiles, mPlayerTile);
            // The player and the box are both cleared from their cells before the player takes the
            // box's cell, so that cell never holds both.
            mBoard[playerRow][playerColumn].clearPlayer();
            mBoard[boxRow][boxColumn].clearBox();

            // slide player to box space
            mBoard[boxRow][boxColumn].setPlayer();
            // move box to its new location
            mBoard[newRow][newColumn].setBox();

            // update boxs and player locations
            mBoxTiles.remove(getLocation(boxRow, boxColumn));
            mBoxTiles.add(getLocation(newRow, newColumn));
            mPlayerTile = getLocation(boxRow, boxColumn);
            SokobanBoardState stateAfter = new SokobanBoardState(mBoxTiles, mPlayerTile);

            // update move list
            updateMoveList(stateBefore, stateAfter);

            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * @param playerRow - player location row
     * @param playerColumn - player location column
     * @param boxRow - box location row
     * @param boxColumn - box location column
     * @param newRow - new location row
     * @param newColumn - new location column
     * @return
     */
    private boolean canPush(int playerRow, int playerColumn, int boxRow, int boxColumn, int newRow, int newColumn) {
        // Does not look at the player's cell; bounds are checked first so the array reads never go
        // off the board.
        return isValid(boxRow,boxColumn) && isValid(newRow, newColumn) && mBoard[boxRow][boxColumn].hasBox() && mBoard[newRow][newColumn].isFree();
    }

    public Integer getLocation(int row, int column) {
        // Row-major: with 5 columns, (2, 3) is 13. Off-board indices return null, which throws
        // NullPointerException if a caller unboxes it to int.
        return isValid(row,column) ? mColumns * row + column : null;
    }

    public boolean isFloorTile(int row, int column) {
        if(isValid(row,column)) {
            SokobanCell cell = get(row, column);
            // Any non-null non-wall cell is floor, whether or not it holds a box or the player.
            return (cell != null && cell.getType() != SokobanCell.TYPE_WALL);
        }
        return false;
    }

    public boolean isFreeTile(int row, int column) {
        if(isValid(row,column)) {
            SokobanCell cell = get(row, column);
            return (cell != null && cell.isFreeFloor());
        }
        return false;
    }

    public boolean isValid(int row, int column) {
        return isValidRow(row) && isValidColumn(column);
    }

    public boolean isValidColumn(int column) {
        return column >= 0 && column < mColumns;
    }

    public boolean isValidRow(int row) {
        return row >= 0 && row < mRows;
    }

    /**
     * Captures the current boxes and player as the state restart returns to.
     */
    public void saveStartState() {
        saveStartState(mBoxTiles, mPlayerTile);
    }

    public void saveStartState(SokobanBoardState state) {
        mStartState = state;
    }

    /**
     * The int parameter unboxes its argument, so passing a null player location throws
     * NullPointerException.
     */
    public void saveStartState(ArrayList<Integer> boxsLocations, int playerLocation) {
        saveStartState(new SokobanBoardState(boxsLocations, playerLocation));
    }

    public void setState(SokobanBoardState state) {
        setState(state.boxsLocations, state.playerLocation);
    }

    /**
     * Boxes are cleared and the player removed before anything is placed, so stale overlays cannot
     * block the new ones. The player is placed last through setPlayer; if the target's type is not
     * allowed, the board is left with no player and mPlayerTile stays null.
     */
    public void setState(ArrayList<Integer> boxsLocations, int playerLocation) {
        clearBoxs();
        clearPlayer();
        setBoxs(boxsLocations);
        setPlayer(playerLocation);
    }

    /**
     * Clears only the overlay and reference and sends no notification.
     */
    public void clearPlayer() {
        if(mPlayerTile != null) {
            int currRow = mPlayerTile / mColumns;
            int currColumn = mPlayerTile % mColumns;
            mBoard[currRow][currColumn].clearPlayer();
            mPlayerTile = null;
        }
    }

    /**
     * Adds a box overlay without changing mFreeTiles or mStorageTiles.
     */
    public void setBox(Integer box) {
        int currRow = box / mColumns;
        int currColumn = box % mColumns;
        mBoard[currRow][currColumn].setBox();
        mBoxTiles.add(box);
    }

    public void setBoxs(ArrayList<Integer> boxsLocations) {
        for(int i=0; i < boxsLocations.size(); i++) {
            setBox(boxsLocations.get(i));
        }
    }

    /**
     * The list is cleared after the loop rather than during it, because removing from a list while
     * iterating over it with for-each would throw.
     */
    public void clearBoxs() {
        for(Integer currBox: mBoxTiles) {
            int currRow = currBox / mColumns;
            int currColumn = currBox % mColumns;
            mBoard[currRow][currColumn].clearBox();
        }
        mBoxTiles.clear();
    }

    /**
     * Reads index 0 each time because each setType call removes that location from mStorageTiles,
     * which ends the loop. A storage cell holding a box becomes a plain tile and its location also
     * leaves mBoxTiles.
     */
    public void clearStorage() {
        while (!mStorageTiles.isEmpty()) {
            int storage = mStorageTiles.get(0);
            setType(storage, SokobanCell.TYPE_TILE);
        }
    }

    public ArrayList<Integer> getStorageLocation() {
        return mStorageTiles;
    }

    public int getSize() {
        return mSize;
    }

    /**
     * Drops the whole move list, including redo entries, before restoring the start state.
     */
    public void restart() {
        mMoveList.clear();
        mMoveListIndex = 0;
        setState(mStartState);
        notifyStateChange();
    }

    /**
     * Entries are removed from the end down to the current index so the indices still to be
     * removed stay valid. Example: size 6 and index 2 removes entries 5, 4, 3 and 2, then appends
     * the pair, giving size 4 and index 4.
     */
    private void updateMoveList(SokobanBoardState before, SokobanBoardState after) {
        for(int i=mMoveList.size()-1; i>=mMoveListIndex; i--) {
            mMoveList.remove(i);
        }
        mMoveList.add(before);
        mMoveList.add(after);
        mMoveListIndex += 2;
    }

    public int getMoveCount() {
        // Counts applied pushes only: plain steps and pulls add no entries, and undone pushes are
        // excluded.
        return mMoveListIndex / 2;
    }

    public int getBoxCount() {
        return mBoxTiles.size();
    }

    /**
     * Counts storage locations that currently hold a box.
     */
    public int getGoodBoxCount() {
        int count = 0;
        for(Integer storage : mStorageTiles) {
            count += mBoxTiles.contains(storage) ? 1 : 0;
        }
        return count;
    }

    public boolean canRedo() {
        // True when entries beyond the applied ones remain after undo.
        return mMoveList.size() > mMoveListIndex;
    }

    public void redo() {
        if(canRedo()) {
            // Entry index + 1 is the after state of the next undone push. Example: index 2 on a
            // 4-entry list restores entry 3 and sets index to 4.
            setState(mMoveList.get(mMoveListIndex + 1));
            mMoveListIndex += 2;
            notifyStateChange();
        }
    }

    public boolean canUndo() {
        return mMoveListIndex > 0;
    }

    public void undo() {
        if(canUndo()) {
            // The index steps back first so the before state of the last applied push is restored.
            // Example: index 4 becomes 2 and entry 2 is restored.
            mMoveListIndex -= 2;
            setState(mMoveList.get(mMoveListIndex));
            notifyStateChange();
        }
    }

    public void addListener(SokobanBoardListener listener) {
        // A listener whose hash code is already registered is ignored, even if it is a different
        // object.
        if(!mListeners.containsKey(listener.hashCode())) {
            mListeners.put(listener.hashCode(), new WeakReference<SokobanBoardListener>(listener));
        }
    }

    public void removeListener(SokobanBoardListener listener) {
        // Removes whatever listener is stored under this hash code and clears its reference.
        WeakReference<SokobanBoardListener> wr_listener = mListeners.remove(listener.hashCode());
        if(wr_listener != null) {
            wr_listener.clear();
        }
    }

    /**
     * Listeners whose referents have been collected are removed through the iterator, which
     * deletes their map entries while iterating without a ConcurrentModificationException.
     */
    private void notifyAction(ActionData action) {
        Collection<WeakReference<SokobanBoardListener>> listeners = mListeners.values();
        Iterator<WeakReference<SokobanBoardListener>> itr = listeners.iterator();

        while(itr.hasNext()) {
            WeakReference<SokobanBoardListener> wr_listener = itr.next();
            SokobanBoardListener listener = wr_listener.get();
            if(listener != null) {
                listener.onSokobanBoardAction(action);
            } else {
                itr.remove();
            }
        }
    }

    /**
     * Called by setPlayer, restart, undo and redo. The last three also reach setPlayer through
     * setState, so listeners hear a state change from each.
     */
    private void notifyStateChange() {
        Collection<WeakReference<SokobanBoardListener>> listeners = mListeners.values();
        Iterator<WeakReference<SokobanBoardListener>> itr = listeners.iterator();

        while(itr.hasNext()) {
            WeakReference<SokobanBoardListener> wr_listener = itr.next();
            SokobanBoardListener listener = wr_listener.get();
            if(listener != null) {
                listener.onSokobanBoardStateChange();
            } else {
                itr.remove();
            }
        }

    }

    public SokobanCell get(Integer location) {
        int column = location % mColumns;
        int row = location / mColumns;
        return get(row, column);
    }

    /**
     * Returns the neighbouring cell in the given direction; a neighbour off the board throws
     * ArrayIndexOutOfBoundsException from the array access.
     */
    public SokobanCell get(Integer location, Direction direction) {
        int column = location % mColumns;
        int row = location / mColumns;
        return get(row, column, direction);
    }

    public SokobanCell get(int row, int column, Direction direction) {
        return get(direction.getRowChange() + row, direction.getColChange() + column);
    }

    /**
     * Unlike the cell getter, an off-board neighbour returns null here, which the path searches
     * use to skip edges.
     */
    public Integer getLocation(Integer location, Direction direction) {
        int column = location % mColumns;
        int row = location / mColumns;
        return getLocation(direction.getRowChange() + row, direction.getColChange() + column);
    }

    public boolean isWin() {
        // Win means every box location is also a storage location.
        return mStorageTiles.containsAll(mBoxTiles);
    }

    /**
     * One list is reused for every call, so the list returned by getPossibleLocationsForBox is
     * cleared and refilled by the next call.
     */
    private ArrayList<Integer> mPossibleLocationsForBox = new ArrayList<>();
    private HashSet<Integer> mPossibleLocationsForPlayer;

    /**
     * Lists the box's own location plus, for each of the four straight lines through it, the run
     * of free tiles the box could slide along. A direction counts only if the player can reach the
     * cell on the opposite side. Example: box at (3, 3), player reaching (4, 3), (2, 3) and (1, 3)
     * free and (0, 3) a wall adds (2, 3) and (1, 3).
     */
    public ArrayList<Integer> getPossibleLocationsForBox(Box box) {
        mPossibleLocationsForBox.clear();
        boolean status;

        int row = box.getRow();
        int column = box.getColumn();

        mPossibleLocationsForBox.add(getLocation(row, column));

        mPossibleLocationsForPlayer = findPlayerValidReachableLocations();

        // in each direction, the player must reach the opposite side of the box to push it
        int delta = -1;
        // An off-board opposite cell gives a null location, which is not in the reachable set, so
        // that direction is skipped.
        if(mPossibleLocationsForPlayer.contains(getLocation(row - delta, column))) {
            do {
                // The do-while stops at the first tile that is not free floor, so walls and other
                // boxes end the run.
                status = isFreeTile(row + delta, column);
                if(status) {
                    mPossibleLocationsForBox.add(getLocation(row + delta, column));
                }
                delta--;
            } while(status);
        }

        delta = 1;
        if(mPossibleLocationsForPlayer.contains(getLocation(row - delta, column))) {
            do{
                status = isFreeTile(row + delta, column);
                if(status) {
                    mPossibleLocationsForBox.add(getLocation(row + delta, column));
                }
                delta++;
            } while(status);
        }

        delta = -1;
        if(mPossibleLocationsForPlayer.contains(getLocation(row, column - delta))) {
            do{

                status = isFreeTile(row, column + delta);
                if(status) {
                    mPossibleLocationsForBox.add(getLocation(row, column + delta));
                }
                delta--;
            } while(status);
        }

        delta = 1;
        if(mPossibleLocationsForPlayer.contains(getLocation(row, column - delta))) {
            do{
                status = isFreeTile(row, column + delta);
                if(status) {
                    mPossibleLocationsForBox.add(getLocation(row, column + delta));
                }
                delta++;
            } while(status);
        }

        return mPossibleLocationsForBox;
    }

    /**
     * Flood fill from the player: each expansion moves one location from opened into locations.
     * Neighbours already in locations are never reopened, so the loop ends once every reachable
     * location has been visited. The order of visits does not matter for this set.
     */
    private HashSet<Integer> findPlayerValidReachableLocations() {
        HashSet<Integer> locations = new HashSet<>();
        HashSet<Integer> opened = new HashSet<>();
        opened.add(getPlayerLocation());

        while(!opened.isEmpty()) {
            Iterator<Integer> itr = opened.iterator();
            Integer current = itr.next();
            expendPlayerValidReachableLocation(current, opened, locations);
        }

        return locations;
    }

    private void expendPlayerValidReachableLocation(Integer current, HashSet<Integer> opened
            , HashSet<Integer> locations) {
        opened.remove(current);
        locations.add(current);

        for(Direction direction : Direction.values()) {
            Integer location = getLocation(current, direction);
            // Only cells reporting isValidForPlayer are added, so the result is the region the
            // player can walk to without pushing anything.
            if(location != null && get(location).isValidForPlayer() && !locations.contains(location)) {
                opened.add(location);
            }
        }
    }

    /**
     * Appends the directions of a shortest route from start to end to the end of path. Path is
     * left unchanged if either end is off the board or the target cannot be reached.
     */
    public void findPath(ArrayList<Direction> path, int startRow, int startColumn, int endRow, int endColumn) {
        Integer startLocation = getLocation(startRow, startColumn);
        Integer targetLocation = getLocation(endRow, endColumn);

        if(startLocation == null || targetLocation == null) {
            return;
        }

        // breadth-first search, each reached location maps to the location it was reached from
        HashMap<Integer, Integer> locations = new HashMap<>();
        ArrayList<Integer> opened = new ArrayList<>();

        opened.add(startLocation);
        // Stops as soon as the target has a recorded predecessor rather than exploring the whole
        // region.
        while(!opened.isEmpty() && !locations.containsKey(targetLocation)) {
            expendPlayerValidReachableLocationPath(opened, locations);
        }

        // An unreachable target leaves path untouched.
        if(!locations.containsKey(targetLocation)) {
            return;
        }

        // Walking back from the target yields steps in reverse, so each is inserted at the same
        // index to end up in start-to-target order after any existing entries. Example: path
        // [LEFT] with route start, a, target becomes [LEFT, start→a, a→target].
        int insertLocation = path.size();

        Integer tmpLocation;
        while(!targetLocation.equals(startLocation)) {
            tmpLocation = locations.get(targetLocation);
            Direction direction = getDirection(tmpLocation, targetLocation);
            path.add(insertLocation, direction);
            targetLocation = tmpLocation;
        }
    }

    /**
     * Meant for adjacent locations. Rows are compared before columns, and equal locations return
     * null. Example with 5 columns: 7 (1, 2) to 12 (2, 2) gives DOWN.
     */
    private Direction getDirection(Integer start, Integer end) {
        Direction direction = null;
        if(start == null || end == null) {
            return  direction;
        }

        int startColumn = start % mColumns;
        int startRow = start / mColumns;
        int endColumn = end % mColumns;
        int endRow = end / mColumns;

        if(startRow < endRow) {
            direction = Direction.DOWN;
        } else if(startRow > endRow) {
            direction = Direction.UP;
        } else if(startColumn < endColumn) {
            direction = Direction.RIGHT;
        } else if(startColumn > endColumn) {
            direction = Direction.LEFT;
        }

        return direction;
    }

    private void expendPlayerValidReachableLocationPath(ArrayList<Integer> opened
            , HashMap<Integer, Integer> locations) {
        // Taking from the front makes this a first-in first-out queue, so locations are reached in
        // order of step count and recorded predecessors give shortest routes.
        Integer current = opened.remove(0);
        if(current == null) {
            return;
        }

        for(Direction direction : Direction.values()) {
            Integer location = getLocation(current, direction);
            // A predecessor is recorded when a location is first queued and never overwritten, so
            // each location keeps the neighbour it was first reached from.
            if(location != null && !locations.containsKey(location) && get(location).isValidForPlayer()) {
                opened.add(location);
                locations.put(location, current);
            }
        }
    }

    /**
     * onSokobanBoardAction receives the ActionData from the move and push methods;
     * onSokobanBoardStateChange follows setPlayer, restart, undo and redo.
     */
    public interface SokobanBoardListener {
        void onSokobanBoardAction(ActionData actionData);
        void onSokobanBoardStateChange();
    }

}
