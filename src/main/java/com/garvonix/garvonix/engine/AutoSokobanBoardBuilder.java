/*
 * Generates a random Sokoban puzzle by building a solved layout and then searching backwards from
 * it with box pulls. generateBoardAux draws the board size and floor count from a Properties
 * preset, grows a connected floor by a biased random walk, walls off dead-end cells and places
 * every box already on storage. findBoardStartState then runs a breadth-first search over pull
 * moves and keeps the state reached through the most pull runs. The working board, the target box,
 * the best board and state, and the counters are shared fields, so the helpers only work in the
 * order generateBoardAux calls them. The best result and the counters carry over between boards
 * and between calls on the same instance.
 */
package com.garvonix.garvonix.engine;

import com.tordevia.braingames.physics.Direction;
import com.garvonix.garvonix.utils.ArraySet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;

public class AutoSokobanBoardBuilder implements SokobanBoardBuilder {
    /**
     * Board size, floor cell count and box count. A null value is drawn from mProperties by
     * initializeProperties, so a value set through a setter holds only until a draw fails.
     */
    public Integer mBoardRows = null;
    public Integer mBoardColumns = null;
    public Integer mFloorCount = null;
    public Integer mStorageCount = null;
    /**
     * Number of pulls after which the search stops. It is taken from the preset on first use and
     * never redrawn, so a later setGame does not change it.
     */
    private Integer mGoalLoop = null;
    private Properties mProperties = Properties.TWO;
    private SokobanBoard mBoard;
    /**
     * Cell of the box being pulled. pull reads it and moves it to the player's previous cell after
     * each successful pull.
     */
    private int mTargetBoxLocation;
    /**
     * Best board and state found so far, compared by StateData.steps. mMaxBoard is the board
     * object that mBoard referred to when that state was recorded, which may be an earlier board
     * than the current one.
     */
    private SokobanBoard mMaxBoard;
    private StateData mMaxState;
    private Random mRand;
    SokobanBoardBuilderListener mListener;

    /**
     * Boards created and single pulls made. Neither count is reset, so the goal check in
     * expendBoardState compares a running total across all boards.
     */
    public int mNewBoardCount = 0;
    public int mLoopCount = 0;

    /**
     * Milliseconds spent building end states and searching start states, summed across boards,
     * plus the duration of the last generateBoardAux call.
     */
    private long mEndStateTimer = 0;
    private long mStartStateTimer = 0;
    private long mTotalTimer = 0;

    /**
     * Cap on boards created. Once the counter passes 40000, the best board so far is returned even
     * if the pull goal was not reached.
     */
    private int mNewBoardLimit = 40000;
    private int mNewBoardCounter = 0;

    /**
     * Presets for one box count: the pulls to search, inclusive row and column ranges, and floor
     * count limits given both as absolute numbers and as fractions of rows times columns.
     */
    public enum Properties {
        TWO(2, 20000, 4, 8, 4, 8, 14, 75, 0.23, 0.88),
        THREE(3, 20000, 4, 8, 4, 8, 14, 49, 0.25, 0.78),
        FOUR(4, 20000, 4, 8, 4, 8, 14, 60, 0.26, 0.77),
        FIVE(5, 20000, 4, 9, 4, 9, 16, 40, 0.24, 0.78),
        SIX(6, 20000, 4, 10, 4, 10, 17, 40, 0.36, 0.78);

        public final int storage;
        public final int goalLoop;
        public final int minRows;
        public final int maxRows;
        public final int minCols;
        public final int maxCols;
        public final int minFloor;
        public final int maxFloor;
        public final double minFloorSize;
        public final double maxFloorSize;

        Properties(int storage, int goalLoop, int minRows, int maxRows, int minColumns, int maxColumns, int minFloor, int maxFloor, double minFloorSize, double maxFloorSize) {
            this.storage = storage;
            this.goalLoop = goalLoop;
            this.minRows = minRows;
            this.maxRows = maxRows;
            this.minCols = minColumns;
            this.maxCols = maxColumns;
            this.minFloor = minFloor;
            this.maxFloor = maxFloor;
            this.minFloorSize = minFloorSize;
            this.maxFloorSize = maxFloorSize;
        }

        /**
         * Returns every integer from min to max inclusive; for example min 4 and max 8 give
         * {4,5,6,7,8}.
         */
        static int[] getRange(int min, int max) {
            int size = (max - min) + 1;
            int[] range = new int[size];
            for (int i = 0; i < size; i++) {
                range[i] = min + i;
            }
            return range;
        }

        /**
         * Steps to the next preset in declaration order, wrapping from SIX back to TWO.
         */
        public Properties getNext() {
            return Properties.values()[(this.ordinal() + 1) % Properties.values().length];
        }
    }

    public AutoSokobanBoardBuilder(long seed) {
        mRand = new Random(seed);
        new Random();
    }

    public AutoSokobanBoardBuilder setRows(int rows) {
        mBoardRows = rows;
        return this;
    }

    public AutoSokobanBoardBuilder setColumns(int columns) {
        mBoardColumns = columns;
        return this;
    }

    public AutoSokobanBoardBuilder setFloorCount(int floorCount) {
        mFloorCount = floorCount;
        return this;
    }

    public AutoSokobanBoardBuilder setStorageCount(int storageCount) {
        mStorageCount = storageCount;
        return this;
    }

    /**
     * The game must be a SokobanGameChallange, or the cast throws ClassCastException. A null
     * preset keeps the current one, which is TWO by default.
     */
    @Override
    public void setGame(SokobanGame game) {
        SokobanGameChallange challange = (SokobanGameChallange) game;
        Properties properties = challange.getGameProperties();
        if (properties != null) {
            mProperties = properties;
        }
    }

    @Override
    public void setListener(SokobanBoardBuilderListener listener) {
        mListener = listener;
    }

    private void notifyProgress(int current, int target) {
        if (mListener != null) {
            mListener.onProgress(current, target);
        }
    }

    /**
     * Without a listener, generation cannot be cancelled.
     */
    private boolean checkIsCancelled() {
        boolean result = false;
        if (mListener != null) {
            result = mListener.isCancelled();
        }
        return result;
    }

    @Override
    public SokobanBoard generateBoard() {
        SokobanBoard board = generateBoardAux();
        if (checkIsCancelled()) {
            board = null;
        } else {
            randomizePlayerStartPosition(board);
            board.normalize();
            board.saveStartState();
        }
        return board;
    }

    /**
     * The flood fill always contains the start cell, so the random index range is never empty.
     */
    private void randomizePlayerStartPosition(SokobanBoard board) {
        HashSet<Integer> reachableLocations = findPlayerValidReachableLocations(board);
        Integer[] locations = reachableLocations.toArray(new Integer[reachableLocations.size()]);
        
        int index = mRand.nextInt(locations.length);
        board.setPlayer(locations[index]);
    }

    /**
     * Retries the property draw until the floor range is non-empty. A failure clears all four
     * fields, including values passed to the setters, so every one is redrawn. Each loop pass then
     * builds a fresh board. An end state that cannot hold every box is dropped, and a search that
     * ends without reaching the pull goal may still have updated mMaxBoard before the next board
     * is tried.
     */
    public SokobanBoard generateBoardAux() {
        while (!initializeProperties()) {
            mBoardRows = null;
            mBoardColumns = null;
            mFloorCount = null;
            mStorageCount = null;
        }

        long saveTimer = System.currentTimeMillis();

        while (true) {
            mNewBoardCount++;
            mBoard = new SokobanBoard(mBoardRows, mBoardColumns);
            mNewBoardCounter++;
            // Past the board limit, the best board so far is returned with its recorded start
            // state. If no search has recorded a state yet, the fresh, unbuilt board is returned.
            if (mNewBoardCounter > mNewBoardLimit) {
                notifyProgress(mNewBoardCounter, mNewBoardLimit);
                if (mMaxBoard != null) {
                    mMaxBoard.saveStartState(mMaxState.boxsLocation, mMaxState.playerLocation);
                    mMaxBoard.restart();
                    mTotalTimer = System.currentTimeMillis() - saveTimer;
                    return mMaxBoard;
                }
                return mBoard;
            }

            long saveTime = System.currentTimeMillis();
            boolean validBoard = generateEndState();
            mEndStateTimer += System.currentTimeMillis() - saveTime;
            if (!validBoard) {
                continue;
            }

            saveTime = System.currentTimeMillis();
            boolean reachedLoopGoal = findBoardStartState();
            mStartStateTimer += System.currentTimeMillis() - saveTime;
            if (reachedLoopGoal) {
                break;
            }
        }
        // Only reaching the pull goal or a cancellation breaks out of the loop. The best state
        // across every board tried, not necessarily the last one, becomes the start.
        mMaxBoard.saveStartState(mMaxState.boxsLocation, mMaxState.playerLocation);
        mMaxBoard.restart();

        mTotalTimer = System.currentTimeMillis() - saveTimer;

        return mMaxBoard;
    }

    /**
     * Fills each null field from the preset. With TWO on a 6 by 6 board the size is 36, minFloor
     * is max(14, (int)(0.23*36)=8)=14 and maxFloor is min(75, (int)(0.88*36)=31)=31, so the floor
     * count is drawn from 14 to 31. With SIX on 4 by 4, minFloor is max(17, 5)=17 and maxFloor is
     * min(40, 12)=12, so the draw fails and returns false.
     */
    private boolean initializeProperties() {
        if (mBoardRows == null) {
            int minRows = mProperties.minRows;
            int maxRows = mProperties.maxRows;
            mBoardRows = getRandomInRange(minRows, maxRows);
        }
        if (mBoardColumns == null) {
            int minCols = mProperties.minCols;
            int maxCols = mProperties.maxCols;
            mBoardColumns = getRandomInRange(minCols, maxCols);
        }

        if (mFloorCount == null) {
            int size = mBoardRows * mBoardColumns;
            int minFloor = Math.max(mProperties.minFloor, (int) (mProperties.minFloorSize * size));
            int maxFloor = Math.min(mProperties.maxFloor, (int) (mProperties.maxFloorSize * size));
            if (minFloor > maxFloor) {
                return false;
            }
            mFloorCount = getRandomInRange(minFloor, maxFloor);
        }

        if (mStorageCount == null) {
            mStorageCount = mProperties.storage;
        }

        if (mGoalLoop == null) {
            mGoalLoop = mProperties.goalLoop;
        }
        return true;
    }

    /**
     * Uniform draw over min to max inclusive.
     */
    private Integer getRandomInRange(int min, int max) {
        int[] range = Properties.getRange(min, max);
        int index = mRand.nextInt(range.length);
        return range[index];
    }

    /**
     * Builds the solved layout in place on mBoard. After dead ends are walled, at least
     * mStorageCount + 2 free tiles must remain (4 for two boxes), otherwise the board is dropped
     * before storage is placed.
     */
    private boolean generateEndState() {
        initializeConnectedFloor();

        fixHoles();

        if (mBoard.getFreeTiles().size() < mStorageCount + 2) {
            return false;
        }
        return initializeStorageLocations();
    }

    /**
     * Carves mFloorCount tiles starting from a random cell; the do-while runs exactly that many
     * times, and at least once. The frontier grows at its end. When the last carved cell added new
     * neighbours, the next pick is one of them: with 5 entries of which 2 are new, the index is 3
     * or 4. Only when it added none is the pick made from the whole frontier. Every carved cell
     * after the first is a neighbour of an earlier one, so the floor stays connected.
     */
    private void initializeConnectedFloor() {
        int floorCount = mFloorCount;
        // expendLocation counts a neighbour only when add on this list returns true.
        ArrayList<Integer> locations = new ArraySet<>();

        int location = mRand.nextInt(mBoard.getSize());
        locations.add(location);
        int newLocationsCount = 1;

        do {
            int nextIndex = newLocationsCount > 0 ?
                    (locations.size() - mRand.nextInt(newLocationsCount) - 1) :
                    mRand.nextInt(locations.size());
            location = locations.remove(nextIndex);
            mBoard.setType(location, SokobanCell.TYPE_TILE);

            newLocationsCount = expendLocation(location, locations);
        } while (--floorCount > 0);
    }

    /**
     * Checks the four neighbours in the order up, right, down, left, each only inside the board
     * and only if the cell reports isValidForExpend. The result is how many were appended, which
     * initializeConnectedFloor uses to pick among the newest entries.
     */
    private int expendLocation(int location, ArrayList<Integer> locations) {
        int newCount = 0;

        int currRow = location / mBoard.getColumns();
        int currColumn = location % mBoard.getColumns();

        if (currRow > 0 && mBoard.get(currRow - 1, currColumn).isValidForExpend() &&
                locations.add(mBoard.getLocation(currRow - 1, currColumn))) {
            newCount++;
        }
        if (currColumn < mBoard.getColumns() - 1 && mBoard.get(currRow, currColumn + 1).isValidForExpend() &&
                locations.add(mBoard.getLocation(currRow, currColumn + 1))) {
            newCount++;
        }
        if (currRow < mBoard.getRows() - 1 && mBoard.get(currRow + 1, currColumn).isValidForExpend() &&
                locations.add(mBoard.getLocation(currRow + 1, currColumn))) {
            newCount++;
        }
        if (currColumn > 0 && mBoard.get(currRow, currColumn - 1).isValidForExpend() &&
                locations.add(mBoard.getLocation(currRow, currColumn - 1))) {
            newCount++;
        }

        return newCount;
    }

    /**
     * Repeats whole passes until a pass changes nothing, because walling a dead end can turn its
     * only floor neighbour into a new one. A straight corridor with no loop is therefore worn away
     * from its ends until nothing is left. Walling a cell with at most one floor neighbour cannot
     * split the floor, so connectivity survives.
     */
    private void fixHoles() {
        boolean change;
        do {
            change = false;
            ArrayList<Integer> freeTiles = new ArrayList<>(mBoard.getFreeTiles());
            for (Integer location : freeTiles) {
                if (isHole(location)) {
                    mBoard.setType(location, SokobanCell.TYPE_WALL);
                    change = true;
                }
            }
        } while (change);
    }

    /**
     * Off-board neighbours count as walls. A tile with three or four wall sides is a hole; for
     * example, a board-corner tile with one wall and one floor neighbour scores 2 off-board plus 1
     * wall, which is 3.
     */
    private boolean isHole(Integer location) {
        boolean result = true;
        int adjacentWallCount = 0;
        int row = location / mBoard.getColumns();
        int col = location % mBoard.getColumns();

        if (!mBoard.isValid(row - 1, col) || (mBoard.get(row - 1, col).getType() == SokobanCell.TYPE_WALL)) {
            adjacentWallCount++;
        }
        if (!mBoard.isValid(row, col + 1) || (mBoard.get(row, col + 1).getType() == SokobanCell.TYPE_WALL)) {
            adjacentWallCount++;
        }
        if (!mBoard.isValid(row + 1, col) || (mBoard.get(row + 1, col).getType() == SokobanCell.TYPE_WALL)) {
            adjacentWallCount++;
        }
        if (!mBoard.isValid(row, col - 1) || (mBoard.get(row, col - 1).getType() == SokobanCell.TYPE_WALL)) {
            adjacentWallCount++;
        }
        if (adjacentWallCount <= 2) {
            result = false;
        }
        return result;
    }

    /**
     * Samples free tiles without replacement and turns each acceptable one into a box on storage,
     * which is the solved state the pull search starts from. Accepted and rejected candidates both
     * leave the list, so the loop makes at most one pass. It succeeds only when every box was
     * placed.
     */
    private boolean initializeStorageLocations() {
        int storageCount = mStorageCount;
        ArrayList<Integer> validTiles = new ArrayList<>(mBoard.getFreeTiles());

        while (storageCount > 0 && validTiles.size() > 0) {
            int location = validTiles.get(mRand.nextInt(validTiles.size()));
            if (isValidStorageLocation(location)) {
                mBoard.setType(location, SokobanCell.TYPE_TILE_STORAGE_BOX);
                storageCount--;
            }
            validTiles.remove((Integer) location);
        }

        return storageCount <= 0;
    }

    /**
     * A box here can be pulled at least once: two floor cells in a line on one side give the
     * player a cell beside the box and a cell to step back into.
     */
    private boolean isValidStorageLocation(int location) {
        int row = location / mBoard.getColumns();
        int col = location % mBoard.getColumns();

        return (mBoard.isFloorTile(row - 1, col) && mBoard.isFloorTile(row - 2, col)) ||
                (mBoard.isFloorTile(row + 1, col) && mBoard.isFloorTile(row + 2, col)) ||
                (mBoard.isFloorTile(row, col - 1) && mBoard.isFloorTile(row, col - 2)) ||
                (mBoard.isFloorTile(row, col + 1) && mBoard.isFloorTile(row, col + 2));
    }

    /**
     * Seeds the search with one state per player region around the boxes. Removing the seed
     * state's pull positions drops the chosen candidate, since its two-cell test matches canPull,
     * along with any other candidate among them, so a region already seeded is not seeded again.
     * Afterwards every visited state is compared with the best so far, and the strict comparison
     * keeps the earlier state on ties.
     */
    private boolean findBoardStartState() {
        HashMap<String, StateData> visited = new HashMap<>();
        HashMap<String, StateData> opened = new HashMap<>();

        HashSet<Integer> validPlayerLocations = findValidPlayerAdjacentBoxLocations();

        while (validPlayerLocations.size() > 0) {
            mBoard.setPlayer(validPlayerLocations.iterator().next());
            StateData newState = new StateData(0);

            for (Integer[] option : newState.reachablePullOptions) {
                validPlayerLocations.remove(option[0]);
            }
            visited.put(newState.state, newState);
            opened.put(newState.state, newState);
        }

        boolean loopGoleReached = findBoardStates(opened, visited);
        for (StateData state : visited.values()) {
            if (mMaxState == null || state.steps > mMaxState.steps) {
                mMaxState = state;
                mMaxBoard = mBoard;
            }
        }

        return loopGoleReached;
    }

    /**
     * Breadth-first search level by level. steps is the depth being generated, so seeds at 0
     * produce states at 1. The two maps are swapped after each level so the cleared one collects
     * the next frontier. Returns true as soon as the pull goal is passed or the listener cancels,
     * leaving the rest unexpanded, and false when no new states remain.
     */
    private boolean findBoardStates(HashMap<String, StateData> opened, HashMap<String, StateData> visited) {
        int steps = 0;
        HashMap<String, StateData> newOpened = new HashMap<>();

        while (!opened.isEmpty()) {
            steps++;
            for (StateData openedState : opened.values()) {
                if (expendBoardState(openedState, steps, newOpened, visited)) {
                    return true;
                }
            }
            opened.clear();
            HashMap<String, StateData> temp = opened;
            opened = newOpened;
            newOpened = temp;
        }
        return false;
    }

    /**
     * For each option, the board is reset to this state's boxes with the player on the option's
     * cell, then the same box is pulled again and again in one line until the board refuses. Every
     * intermediate position becomes a state with the same steps, so steps counts pull runs
     * (choices of box and direction), not single pulls. A state already visited is not queued
     * again, so it keeps its first, shallowest steps.
     */
    private boolean expendBoardState(StateData state, int steps, HashMap<String, StateData> opened, HashMap<String, StateData> visited) {
        ArrayList<Integer[]> pullOptions = state.reachablePullOptions;
        for (Integer[] option : pullOptions) {
            mBoard.setState(state.boxsLocation, option[0]);
            mTargetBoxLocation = option[1];

            while (pull()) {
                notifyProgress(mLoopCount, mGoalLoop);
                if (mLoopCount > mGoalLoop || checkIsCancelled()) {
                    return true;
                }
                mLoopCount++;
                StateData newState = new StateData(steps);

                if (!visited.containsKey(newState.state)) {
                    opened.put(newState.state, newState);
                    visited.put(newState.state, newState);
                }
            }
        }
        return false;
    }

    /**
     * Builds the key suffix from the distinct pullable box cells, sorted so the key does not
     * depend on flood-fill order. Options {5,6}, {7,6} and {12,13} give "6:13:".
     */
    private String formatStateTargetBoxs(ArrayList<Integer[]> targetBoxs) {
        HashSet<Integer> boxes = new HashSet<>();
        for (Integer[] option : targetBoxs) {
            boxes.add(option[1]);
        }
        Integer[] boxTiles = boxes.toArray(new Integer[boxes.size()]);
        Arrays.sort(boxTiles);
        StringBuilder sb = new StringBuilder();
        for (Integer boxLocation : boxTiles) {
            sb.append(boxLocation);
            sb.append(":");
        }
        return sb.toString();
    }

    /**
     * Snapshot of mBoard at construction: a copy of the box cells, the player cell, the pull
     * options reachable from it, and a lookup key made of formatState, "#" and the pullable boxes.
     * Create it only after mBoard holds the position it should record.
     */
    private class StateData {
        public String state;
        public int steps;
        public ArrayList<Integer> boxsLocation;
        public int playerLocation;
        public ArrayList<Integer[]> reachablePullOptions;

        public StateData(int steps) {
            this.steps = steps;
            boxsLocation = new ArrayList<>(mBoard.getBoxTiles());
            playerLocation = mBoard.getPlayerLocation();
            reachablePullOptions = findReachablePullLocations();
            state = mBoard.formatState() + "#" + formatStateTargetBoxs(reachablePullOptions);
        }
    }

    /**
     * Flood fill over player-valid cells from the current player cell, collecting each pull
     * possible from every reached cell as {player cell, box cell}. A cell moves to closed once it
     * is processed, and addReachable skips closed cells, so each cell is processed once.
     */
    private ArrayList<Integer[]> findReachablePullLocations() {
        ArrayList<Integer[]> locations = new ArrayList<>();
        HashSet<Integer> closed = new HashSet<>();
        HashSet<Integer> opened = new HashSet<>();

        opened.add(mBoard.getPlayerLocation());

        while (!opened.isEmpty()) {
            Integer currSpot = opened.iterator().next();
            addPullOptionsForLocation(currSpot, locations);

            {
                opened.remove(currSpot);
                closed.add(currSpot);
            }
            expendReachable(currSpot, opened, closed);
        }

        return locations;
    }

    /**
     * For each side a box may sit on, the opposite side must be free for the player to step back
     * into: a box below (row + 1) needs the cell above (row - 1).
     */
    private void addPullOptionsForLocation(Integer location, ArrayList<Integer[]> locations) {
        int currRow = location / mBoard.getColumns();
        int currCol = location % mBoard.getColumns();
        if (canPull(currRow, currCol, currRow + 1, currCol, currRow - 1, currCol)) {
            Integer[] currOption = {location, mBoard.getLocation(currRow + 1, currCol)};
            locations.add(currOption);
        }
        if (canPull(currRow, currCol, currRow, currCol - 1, currRow, currCol + 1)) {
            Integer[] currOption = {location, mBoard.getLocation(currRow, currCol - 1)};
            locations.add(currOption);
        }
        if (canPull(currRow, currCol, currRow - 1, currCol, currRow + 1, currCol)) {
            Integer[] currOption = {location, mBoard.getLocation(currRow - 1, currCol)};
            locations.add(currOption);
        }
        if (canPull(currRow, currCol, currRow, currCol + 1, currRow, currCol - 1)) {
            Integer[] currOption = {location, mBoard.getLocation(currRow, currCol + 1)};
            locations.add(currOption);
        }
    }

    /**
     * Both cells are bounds-checked before they are read.
     */
    private boolean canPull(int playerRow, int playerCol, int boxRow, int boxCol, int newRow, int newCol) {
        return mBoard.isValid(boxRow, boxCol) && mBoard.isValid(newRow, newCol) && mBoard.get(boxRow, boxCol).hasBox() && mBoard.get(newRow, newCol).isValidForPlayer();
    }

    private void expendReachable(Integer currSpot, HashSet<Integer> opened, HashSet<Integer> closed) {
        int currRow = currSpot / mBoard.getColumns();
        int currCol = currSpot % mBoard.getColumns();

        addReachable(currRow - 1, currCol, opened, closed);
        addReachable(currRow, currCol + 1, opened, closed);
        addReachable(currRow + 1, currCol, opened, closed);
        addReachable(currRow, currCol - 1, opened, closed);
    }

    /**
     * A null location from getLocation is skipped before the cell is read.
     */
    private void addReachable(int row, int col, HashSet<Integer> opened, HashSet<Integer> closed) {
        Integer location = mBoard.getLocation(row, col);
        if (location != null && mBoard.get(row, col).isValidForPlayer() && !closed.contains(location)) {
            opened.add(location);
        }
    }

    /**
     * Picks the pull direction from where the box sits relative to the player: a box directly
     * below calls pullUp, above pullDown, to the left pullRight, to the right pullLeft. After a
     * successful pull the target becomes the player's old cell, so the next call continues along
     * the same line. A box that is not orthogonally adjacent, or a pull the board refuses, returns
     * false.
     */
    private boolean pull() {
        boolean pulled = false;
        Integer playerLocation = mBoard.getPlayerLocation();

        if (playerLocation != null) {
            int playerRow = playerLocation / mBoard.getColumns();
            int playerColumn = playerLocation % mBoard.getColumns();

            int boxRow = mTargetBoxLocation / mBoard.getColumns();
            int boxColumn = mTargetBoxLocation % mBoard.getColumns();

            if (playerColumn == boxColumn) {
                if (playerRow + 1 == boxRow) {
                    if (mBoard.pullUp()) {
                        mTargetBoxLocation = playerLocation;
                        pulled = true;
                    }
                } else if (playerRow - 1 == boxRow) {
                    if (mBoard.pullDown()) {
                        mTargetBoxLocation = playerLocation;
                        pulled = true;
                    }
                }

            } else if (playerRow == boxRow) {
                if (playerColumn - 1 == boxColumn) {
                    if (mBoard.pullRight()) {
                        mTargetBoxLocation = playerLocation;
                        pulled = true;
                    }
                } else if (playerColumn + 1 == boxColumn) {
                    if (mBoard.pullLeft()) {
                        mTargetBoxLocation = playerLocation;
                        pulled = true;
                    }
                }
            }
        }
        return pulled;
    }

    /**
     * Collects, for every box, the neighbour cells from which a first pull is possible.
     */
    private HashSet<Integer> findValidPlayerAdjacentBoxLocations() {
        HashSet<Integer> locations = new HashSet<>();

        for (Integer boxLocation : mBoard.getBoxTiles()) {
            addValidPlayerAdjacentBoxLocations(locations, boxLocation);
        }

        return locations;
    }

    /**
     * The bounds tests leave room for the second cell; for example, boxRow > 1 keeps boxRow - 2 at
     * 0 or more. A cell that is already collected is not counted again.
     */
    private int addValidPlayerAdjacentBoxLocations(HashSet<Integer> locations, int boxLocation) {
        int boxRow = boxLocation / mBoard.getColumns();
        int boxColumn = boxLocation % mBoard.getColumns();
        int newCount = 0;

        // Check up
        if (boxRow > 1 && mBoard.get(boxRow - 1, boxColumn).isValidForPlayer() && mBoard.get(boxRow - 2, boxColumn).isValidForPlayer() && locations.add((boxRow - 1) * mBoard.getColumns() + boxColumn)) {
            newCount++;
        }
        // Right
        if (boxColumn < mBoard.getColumns() - 2 && mBoard.get(boxRow, boxColumn + 1).isValidForPlayer() && mBoard.get(boxRow, boxColumn + 2).isValidForPlayer() && locations.add(mBoard.getColumns() * boxRow + boxColumn + 1)) {
            newCount++;
        }
        // Down
        if (boxRow < mBoard.getRows() - 2 && mBoard.get(boxRow + 1, boxColumn).isValidForPlayer() && mBoard.get(boxRow + 2, boxColumn).isValidForPlayer() && locations.add((boxRow + 1) * mBoard.getColumns() + boxColumn)) {
            newCount++;
        }
        // Left
        if (boxColumn > 1 && mBoard.get(boxRow, boxColumn - 1).isValidForPlayer() && mBoard.get(boxRow, boxColumn - 2).isValidForPlayer() && locations.add(mBoard.getColumns() * boxRow + boxColumn - 1)) {
            newCount++;
        }

        return newCount;
    }

    /**
     * Flood fill over player-valid cells using Direction steps. The start cell is always included
     * without its own validity being checked.
     */
    private HashSet<Integer> findPlayerValidReachableLocations(SokobanBoard board) {
        HashSet<Integer> locations = new HashSet<>();
        HashSet<Integer> opened = new HashSet<>();

        opened.add(board.getPlayerLocation());

        while (!opened.isEmpty()) {
            Integer current = opened.iterator().next();
            expendPlayerValidReachableLocation(board, current, opened, locations);
        }

        return locations;
    }

    /**
     * Moving a cell into locations before scanning its neighbours, together with the contains
     * check, stops an expanded cell from being queued again.
     */
    private void expendPlayerValidReachableLocation(SokobanBoard board, Integer current, HashSet<Integer> opened, HashSet<Integer> locations) {
        opened.remove(current);
        locations.add(current);

        Integer location;
        for (Direction direction : Direction.values()) {
            if ((location = board.getLocation(current, direction)) != null && board.get(location).isValidForPlayer() && !locations.contains(location)) {
                opened.add(location);
            }
        }
    }

    /**
     * Pull runs of the best state so far, or 0 before any search has recorded one.
     */
    public int getMaxSteps() {
        return mMaxState != null ? mMaxState.steps : 0;
    }
}
