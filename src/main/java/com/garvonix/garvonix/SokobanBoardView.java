/*
 * Draws a Sokoban board and turns touches into game input. setGameModel builds floors, walls,
 * storage, boxes and one player from the board's cells and registers the view as a board listener.
 * Board actions then queue objects in a pending set, which update() drains and steps on each tick,
 * reporting when all animation has ended. Single touches go to a swipe gesture detector or to a
 * box drag-move flow that hands a direction path to the view listener; two touches pan and
 * pinch-zoom. Zoom and offsets live in static SokobanGameSettings fields, and setGameModel must
 * run before any drawing or touch handling.
 */
package com.garvonix.garvonix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.tordevia.braingames.GameView;
import com.tordevia.braingames.physics.Direction;
import com.garvonix.garvonix.engine.ActionData;
import com.garvonix.garvonix.engine.SokobanBoard;
import com.garvonix.garvonix.engine.SokobanCell;
import com.garvonix.garvonix.engine.SokobanGame;
import com.garvonix.garvonix.graphics.Box;
import com.garvonix.garvonix.graphics.Floor;
import com.garvonix.garvonix.graphics.GameObject;
import com.garvonix.garvonix.graphics.Player;
import com.garvonix.garvonix.graphics.Storage;
import com.garvonix.garvonix.graphics.Wall;
import com.garvonix.garvonix.model.SokobanSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

public class SokobanBoardView extends GameView<SokobanGame> implements SokobanBoard.SokobanBoardListener {

    private SokobanGame mGame;
    private SokobanBoard mGameBoard;
    /**
     * Number of decorative tiles drawn beyond the board on each vertical side, set by
     * updateSizeBuffers and used both to size the background grid and to clamp panning in
     * onDragEvent.
     */
    private int mHeightBuffer;
    /**
     * Horizontal counterpart of mHeightBuffer, computed the same way from the view width and board
     * columns.
     */
    private int mWidthBuffer;
    private final float scaleFactor = 8.0f;
    private GestureDetector mGestureDetector;
    /**
     * Set by updateHighlight; while it is true, onDrawFrame repaints floors and storage every
     * frame, and it is cleared only once mDragMoveFloors has been emptied.
     */
    private boolean mNeedFloorRebuild = false;
    /**
     * Last offsets and zoom computed by centerLocation, stored whether or not the values were
     * applied at once.
     */
    private int mTargetYOffset = 0;
    private int mTargetXOffset = 0;
    private double mTargetZoom = 1;
    /**
     * Finger distance and zoom recorded by twoPointersLocationSample; each pinch scales mStartZoom
     * by the ratio of the current distance to this one.
     */
    private float mStartDist;
    private float mStartZoom;
    /**
     * Pointer positions from the previous two-finger move event, so each move pans by the change
     * since the last event, not since the gesture began.
     */
    private int mStartX0;
    private int mStartY0;
    private int mStartX1;
    private int mStartY1;
    /**
     * Set whenever a pointer goes down or up, so the next move re-records the baselines instead of
     * jumping by a stale distance.
     */
    private boolean mNeedSampling;
    /**
     * Where the current single touch began; moving more than 50 pixels from here on either axis
     * counts as a drag.
     */
    private float mDragMoveStartX;
    private float mDragMoveStartY;
    /**
     * Highlighted floor under the finger when the box was picked (null if none), used as the push
     * start in createPath.
     */
    private Floor mDragMoveSource;
    private Floor mDragMoveTarget;
    /**
     * True once the touch counts as a drag or a target tap; on release it decides between issuing
     * a path and waiting for a second tap.
     */
    private boolean mDragMoveMoved;
    /**
     * True after a box was tapped without dragging, so the next touch-down chooses a target floor.
     */
    private boolean mWaitingForTarget;
    /**
     * Floors the selected box may be pushed to; hit tests for source and target only look in this
     * list.
     */
    private ArrayList<Floor> mDragMoveFloors;


    private Player mPlayer;
    private ArrayList<Box> mBoxs;
    private ArrayList<Wall> mWalls;
    private ArrayList<Floor> mFloors;
    private ArrayList<Storage> mStorage;
    private Box mDragMoveBox;

    /**
     * Held weakly so the view does not keep its listener alive; each notify method skips the call
     * once the referent is gone.
     */
    private WeakReference<SokobanBoardViewListener> mListener = null;
    /**
     * With the default key control, onTouch ignores single touches and only pinch and pan are
     * handled.
     */
    private int mControlType = SokobanSettings.CONTROL_KEYS;
    public SokobanBoardView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        mNeedSampling = false;
        mDragMoveSource = null;
        mDragMoveTarget = null;
        mDragMoveMoved = false;
        mWaitingForTarget = false;


        // mUpdateList is used only by update() and loadBoard; board callbacks add to
        // mNewUpdateList instead, a synchronized wrapper whose own monitor update() also locks
        // while draining it.
        mUpdateList = new HashSet<GameObject>();
        mNewUpdateList = Collections.synchronizedSet(new HashSet<GameObject>());
    }

    private HashSet<GameObject> mUpdateList;
    private Set<GameObject> mNewUpdateList;

    @Override
    public void setGameModel(SokobanGame model){
        // Detach from the previous board before switching, so its actions no longer reach this
        // view.
        super.setGameModel(model);
        if (mGameBoard != null){
            mGameBoard.removeListener(this);
        }
        mGame  = model;
        mGameBoard = mGame.getBoard();
        // The object lists and player are only recreated when the new model has a board; loadBoard
        // and centerLocation both read mGameBoard.
        if (mGameBoard != null){
            mGameBoard.addListener(this);
            mBoxs  = new ArrayList<Box>();
            mWalls = new ArrayList<Wall>();
            mFloors = new ArrayList<Floor>();
            mStorage  = new ArrayList<Storage>();
            mPlayer = new Player(getContext() , 0 , 0);
            loadBoard();
            centerLocation(true , false);
        }
    }

    @Override
    protected void onSizeChanged(int xNew, int yNew, int xOld, int yOld) {
        super.onSizeChanged(xNew, yNew, xOld, yOld);
        centerLocation(true, false);
    }

    private void loadBoard(){
        // Holding the holder lock keeps the lists from being rebuilt halfway through a frame;
        // clearing mUpdateList drops animations that refer to the objects being discarded.
        synchronized (getHolder()) {
            forceFullDraw();
            mUpdateList.clear();

            mBoxs.clear();
            mWalls.clear();
            mFloors.clear();
            mStorage.clear();

            // Row-major scan; null cells and cell types not listed produce nothing. Wall cells get
            // no floor under them, while every other listed type adds a floor plus its overlay.
            for (int row = 0; row < mGameBoard.getRows(); row++) {
                for (int col = 0; col < mGameBoard.getColumns(); col++) {
                    SokobanCell cell = mGameBoard.get(row, col);
                    if (cell != null) {
                        switch (cell.getType()) {
                            case SokobanCell.TYPE_WALL: {
                                Wall wall = new Wall(getContext(), row, col);
                                mWalls.add(wall);
                                break;
                            }
                            case SokobanCell.TYPE_TILE_PLAYER: {
                                mFloors.add(new Floor(getContext(), row, col));
                                // TYPE_TILE_PLAYER and TYPE_TILE_STORAGE_PLAYER both place the
                                // single player; if several appear, the last one in row-major
                                // order wins.
                                mPlayer.setLocation(row, col);
                                break;
                            }
                            case SokobanCell.TYPE_TILE_BOX: {
                                mFloors.add(new Floor(getContext(), row, col));
                                mBoxs.add(new Box(getContext(), row, col));
                                break;
                            }
                            case SokobanCell.TYPE_TILE_STORAGE: {
                                mFloors.add(new Floor(getContext(), row, col));
                                mStorage.add(new Storage(getContext(), row, col));
                                break;
                            }
                            case SokobanCell.TYPE_TILE: {
                                mFloors.add(new Floor(getContext(), row, col));
                                break;
                            }
                            // A box already on storage starts out marked good.
                            case SokobanCell.TYPE_TILE_STORAGE_BOX: {
                                mFloors.add(new Floor(getContext(), row, col));
                                mStorage.add(new Storage(getContext(), row, col));
                                Box box = new Box(getContext(), row, col);
                                box.setGood(true);
                                mBoxs.add(box);
                                break;
                            }
                            // The player is not reset before the scan, so a board with no player
                            // cell leaves it where it was.
                            case SokobanCell.TYPE_TILE_STORAGE_PLAYER: {
                                mFloors.add(new Floor(getContext(), row, col));
                                mStorage.add(new Storage(getContext(), row, col));
                                mPlayer.setLocation(row, col);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Fits the board in the view when zoom is true, then centers it. For example, with SIZE 64, a
     * 10 by 8 board and a 1080 by 1920 view, the width ratio 1.6875 is smaller than 3.75, so
     * 1.5875 goes to getZoom; if returned unchanged, the board is 1016 pixels wide and the X
     * offset is 540 - 508 = 32. Without animate, the offsets and zoom are applied at once under
     * the holder lock; with animate, only the target fields are written.
     */
    public void centerLocation(boolean zoom, boolean animate) {
        int boardBaseWidth = mGameBoard.getColumns() * SokobanGameSettings.SIZE;
        int boardBaseHeight = mGameBoard.getRows() * SokobanGameSettings.SIZE;
        float targetZoom = SokobanGameSettings.getZoom();

        if (zoom) {
            float targetZoomWidth = ((float) mViewWidth) / boardBaseWidth;
            float targetZoomHeight = ((float) mViewHeight) / boardBaseHeight;

            // Taking the smaller ratio makes both dimensions fit, and subtracting 0.1 leaves a
            // margin around the board.
            targetZoom = SokobanGameSettings.getZoom((Math.min(targetZoomWidth, targetZoomHeight)) - 0.1f);
        }
        int boardWidth = (int) (boardBaseWidth * targetZoom);
        int targetXOffset = mViewWidth / 2 - boardWidth / 2;

        int boardHeight = (int) (boardBaseHeight * targetZoom);
        int targetYOffset = mViewHeight / 2 - boardHeight / 2;

        mTargetXOffset = targetXOffset;
        mTargetYOffset = targetYOffset;
        mTargetZoom = targetZoom;

        if (!animate) {
            synchronized (getHolder()) {
                SokobanGameSettings.X_OFFSET = targetXOffset;
                SokobanGameSettings.Y_OFFSET = targetYOffset;
                SokobanGameSettings.setZoom(targetZoom);

                forceFullDraw();
            }
        }
    }

    /**
     * Lowest zoom at which the board plus one tile on every side still covers the view; the
     * smaller ratio is kept, so the other dimension shows extra space. For a 10-column board at
     * SIZE 64, the extended width is 768, so a 1080-pixel view gives 1.40625 for the width.
     */
    private void updateMinZoom() {
        int boardExtendedWidth = getExtendedBoardWidth();
        int boardExtendedHeight = getExtendedBoardHeight();

        float minZoomWidth = ((float) mViewWidth) / boardExtendedWidth;
        float minZoomHeight = ((float) mViewHeight) / boardExtendedHeight;

        SokobanGameSettings.ZOOM_MIN_VALUE = Math.min(minZoomHeight, minZoomWidth);
    }

    private int getExtendedBoardHeight() {
        return ((mGameBoard.getRows() + 2) * SokobanGameSettings.SIZE);
    }

    private int getExtendedBoardWidth() {
        return ((mGameBoard.getColumns() + 2) * SokobanGameSettings.SIZE);
    }

    /**
     * Reports only the player's motion; boxes are not checked.
     */
    public boolean isMoving() {
        return mPlayer.isMoving();
    }

    private <T extends GameObject> boolean isMoving(ArrayList<T> objects) {
        for (GameObject gameObject : objects) {
            if (gameObject.isMoving()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search returning the first object on the given cell, or null when none matches.
     */
    private <T extends GameObject> T getGameObject(ArrayList<T> objects,int row, int col) {
        for (T gameObject : objects) {
            if (gameObject.getRow() == row && gameObject.getColumn() == col) {
                return gameObject;
            }
        }
        return null;
    }

    @Override
    public void onDrawFrame(Canvas canvas) {
        // Floors and storage are repainted beneath the foreground so highlight changes show; the
        // flag stays set until resetHighlight empties mDragMoveFloors, giving one more repaint
        // that clears the highlight.
        if (mNeedFloorRebuild) {
            // 1st iteration will rebuild the back ground again to restore it to
            // origin
            for (Floor floor : mFloors) {
                floor.draw(canvas);
            }
            for (Storage storage : mStorage) {
                storage.draw(canvas);
            }
            // 2nd iteration we rebuild the back ground with highlight
            if (mDragMoveFloors.size() == 0)
                mNeedFloorRebuild = false;
        }

        // Drawn last so boxes and the player sit on top of any repainted floor.
        drawForeground(canvas);
    }

    @Override
    protected void onDrawBackground(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        // ZOOM_MIN_VALUE must be updated first, because updateSizeBuffers divides by it.
        updateMinZoom();
        updateSizeBuffers();

        // Grid covering the board plus the buffer tiles on each side; cells are shifted by the
        // buffers so negative board coordinates map to index zero.
        boolean[][] taken = new boolean[mGameBoard.getRows() + mHeightBuffer * 2][mGameBoard.getColumns() + mWidthBuffer * 2];

        int gridColumns = mGameBoard.getColumns() + mWidthBuffer * 2;
        int gridRows = mGameBoard.getRows() + mHeightBuffer * 2;
        for (Floor floor : mFloors) {
            floor.draw(canvas);
            taken[floor.getRow() + mHeightBuffer][floor.getColumn() + mWidthBuffer] = true;
        }

        for (Wall wall : mWalls) {
            wall.draw(canvas);
            taken[wall.getRow() + mHeightBuffer][wall.getColumn() + mWidthBuffer] = true;
        }

        for (Storage storage : mStorage) {
            storage.draw(canvas);
            taken[storage.getRow() + mHeightBuffer][storage.getColumn() + mWidthBuffer] = true;
        }

        // Translucent paints make the filler tiles around the board look faded compared with real
        // cells.
        Paint paintFloor = new Paint();
        paintFloor.setAlpha(140);
        Paint paintWall = new Paint();
        paintWall.setAlpha(100);
        Paint paintBox = new Paint();
        paintBox.setAlpha(60);

        // Seeding with the box count makes the filler pattern repeat exactly on every background
        // redraw of the same board.
        Random rand = new Random(mGame.getBoxCount());
        Floor tempFloor = new Floor(getContext(), 0, 0);
        Wall tempWall = new Wall(getContext(), 0, 0);
        Box tempBox = new Box(getContext(), 0, 0);

        for (int r = 0; r < gridRows; r++) {
            for (int c = 0; c < gridColumns; c++) {
                if (!taken[r][c]) {
                    // Rolls above 69 (30 of the 100 values) draw a faded wall; every other roll
                    // draws a faded floor.
                    int roll = rand.nextInt(100);
                    if (roll > 69) {
                        tempWall.setLocation(r - mHeightBuffer, c - mWidthBuffer);
                        tempWall.draw(canvas, paintWall);
                    } else if (roll > 65) {
                        tempFloor.setLocation(r - mHeightBuffer, c - mWidthBuffer);
                        tempFloor.draw(canvas, paintFloor);
                    } else {
                        tempFloor.setLocation(r - mHeightBuffer, c - mWidthBuffer);
                        tempFloor.draw(canvas, paintFloor);
                    }
                }
            }
        }
    }

    /**
     * Works out how many tiles fill the view at minimum zoom and splits the surplus over both
     * sides. For a 1080-pixel width, ZOOM_MIN_VALUE 1.5 and SIZE 64, 1080 / 96 = 11.25 rounds up
     * to 12; with 10 columns, (12 - 10) / 2 gives a buffer of 1.
     */
    private void updateSizeBuffers() {
        float neededTilesForRow = (float) Math.ceil(mViewHeight / (SokobanGameSettings.ZOOM_MIN_VALUE * SokobanGameSettings.SIZE));
        float neededTilesForCol = (float) Math.ceil(mViewWidth / (SokobanGameSettings.ZOOM_MIN_VALUE * SokobanGameSettings.SIZE));

        mWidthBuffer = (int) Math.ceil((neededTilesForCol - mGameBoard.getColumns()) / 2);
        mHeightBuffer = (int) Math.ceil((neededTilesForRow - mGameBoard.getRows()) / 2);

    }

    private void drawForeground(Canvas canvas) {
        // Boxes are drawn before the player, so the player covers a box when both overlap.
        for (Box box : mBoxs) {
            box.draw(canvas);
        }

        mPlayer.draw(canvas);
    }

    public void setGestureDetectorListener(GestureDetector.OnGestureListener listener) {

        // Passing null turns swipe forwarding off; onSwipeEvent then drops events.
        if (listener == null)
            mGestureDetector = null;
        else
            mGestureDetector = new GestureDetector(getContext(), listener);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While blurred the event is not consumed.
        if (mIsBlurred)
            return false;
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int numOfTouchPointer = event.getPointerCount();

        // On ACTION_POINTER_UP the lifting pointer is still counted, so it is removed here.
        // Lifting one of two fingers therefore routes the event to the single-touch handler.
        if (action == MotionEvent.ACTION_POINTER_UP)
            numOfTouchPointer--;

        switch (numOfTouchPointer) {

            // Swipe controls forward to the swipe gesture detector and box-move controls to box
            // drag-move; any other value ignores single touches.
            case 1: {
                // if single touch point is a swipe event
                if (mControlType == SokobanSettings.CONTROL_SWIPE)
                    onSwipeEvent(v, event);
                else if (mControlType == SokobanSettings.CONTROL_BOX_MOVE) {
                    onDragMoveEvent(v, event);
                }
                break;
            }

            case 2: {
                // A second finger cancels floor highlighting before pan or zoom starts.
                resetHighlight();
                // if two touch points are one of the zooming events (
                // hold(pan), pinch)
                onDragEvent(v, event);
                break;
            }

            default:
                break;
        }

        return true;
    }

    /**
     * Supports two flows. In the drag flow, press on a box, drag to a highlighted floor and
     * release. In the tap flow, tap a box, then tap a highlighted floor. Both end in createPath
     * and notifyPlayerPathSet.
     */
    private boolean onDragMoveEvent(View v, MotionEvent event) {

        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mDragMoveMoved = false;
                mDragMoveStartX = x;
                mDragMoveStartY = y;

                // Complete box selection & target selection - drop the box on
                // targets
                if (mWaitingForTarget) {
                    // A second tap outside the highlighted floors drops the selection.
                    mDragMoveTarget = getDragMoveFloorAt(x, y);
                    if (mDragMoveTarget != null) {
                        updateNewDragMoveTargetHighlight();
                        mDragMoveMoved = true;
                    } else {
                        mDragMoveBox = null;
                        resetHighlight();
                    }
                }

                // Box selection
                else {
                    // The floor list is computed for the picked box before the source lookup,
                    // because getDragMoveFloorAt searches only that list.
                    mDragMoveBox = getBoxAt(x, y);
                    mDragMoveTarget = null;
                    if (mDragMoveBox != null) {
                        mDragMoveFloors = getPossibleFloorsForBox(mDragMoveBox);

                        updateHighlight();

                        mDragMoveSource = getDragMoveFloorAt(x, y);
                    }
                }
                // Cleared on every touch-down, so the waiting state lasts for exactly one
                // following touch.
                mWaitingForTarget = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {

                // Once a drag passes 50 pixels it stays a drag, even if the finger comes back.
                mDragMoveMoved = mDragMoveMoved
                        || Math.abs(mDragMoveStartX - x) > 50 || Math.abs(mDragMoveStartY - y) > 50;
                if (mDragMoveBox != null) {
                    Floor floor = getDragMoveFloorAt(x, y);

                    // Only one floor keeps the hover highlight: the old target loses it before the
                    // floor under the finger replaces it.
                    if (mDragMoveTarget != null) {
                        mDragMoveTarget.setShouldHighlightOver(false);
                    }
                    mDragMoveTarget = floor;
                    updateNewDragMoveTargetHighlight();
                }

                break;
            }

            case MotionEvent.ACTION_UP: {
                if (mDragMoveMoved) {
                    resetHighlight();
                    if (mDragMoveBox != null) {
                        mDragMoveBox.setAlpha(1f);
                        // When either end is null, createPath returns an empty path, which is
                        // still passed to the listener.
                        ArrayList<Direction> path = createPath(mPlayer,
                                mDragMoveSource, mDragMoveTarget);
                        notifyPlayerPathSet(path);
                    }
                } else {
                    // if box is selected waiting for target
                    if (mDragMoveBox != null)
                        mWaitingForTarget = true;
                }
                break;
            }
        }
        return true;
    }

    private void updateNewDragMoveTargetHighlight() {
        // Dropping back on the source floor keeps the box opaque and does not mark a move.
        if (mDragMoveTarget != null && mDragMoveTarget != mDragMoveSource) {
            // If dragged from grey square, then drop in other grey
            // square
            mDragMoveTarget.setShouldHighlightOver(true);
            mDragMoveBox.setAlpha(0.6f);
            mDragMoveMoved = true;
        } else {
            // If dragged from grey square, then dropped in the same
            // grey square
            mDragMoveBox.setAlpha(1f);
        }
    }

    /**
     * Builds the steps that walk the player to the cell behind the box, then push it to the
     * target. The row difference is checked before the column difference, and the push loop ends
     * only when the source reaches the target along pushDirection, so both must share a row or
     * column. For example, a push from (3,4) to (3,7) needs the player to reach (3,3), then three
     * RIGHT steps follow.
     */
    private ArrayList<Direction> createPath(GameObject player, GameObject source, GameObject target) {
        ArrayList<Direction> path = new ArrayList<Direction>();
        if (source == null || target == null)
            return path;

        Direction pushDirection;

        if (source.getRow() < target.getRow()) {
            pushDirection = Direction.DOWN;
        } else if (source.getRow() > target.getRow()) {
            pushDirection = Direction.UP;
        } else if (source.getColumn() < target.getColumn()) {
            pushDirection = Direction.RIGHT;
        } else if (source.getColumn() > target.getColumn()) {
            pushDirection = Direction.LEFT;
        } else {
            // Source equal to target yields an empty path.
            return path;
        }

        // The player must stand one step behind the box, opposite the push direction.
        int playerStartRow = source.getRow() - pushDirection.getRowChange();
        int playerStartCol = source.getColumn() - pushDirection.getColChange();

        // The board fills path with the walk to the push position before the push steps are
        // appended.
        mGameBoard.findPath(path, player.getRow(), player.getColumn(), playerStartRow, playerStartCol);

        int sourceRow = source.getRow();
        int sourceCol = source.getColumn();
        int targetRow = target.getRow();
        int targetCol = target.getColumn();

        while (sourceRow != targetRow || sourceCol != targetCol) {
            path.add(pushDirection);
            sourceRow += pushDirection.getRowChange();
            sourceCol += pushDirection.getColChange();
        }

        return path;
    }

    private void updateHighlight() {
        if (mDragMoveFloors != null) {
            for (Floor floor : mDragMoveFloors) {
                floor.setShouldHighlight(true);
            }
            // The flag tells onDrawFrame to repaint floors with the new highlight.
            mNeedFloorRebuild = true;
        }
    }

    private void resetHighlight() {
        if (mDragMoveFloors != null) {
            for (Floor floor : mDragMoveFloors) {
                floor.setShouldHighlight(false);
                floor.setShouldHighlightOver(false);
            }
            // Emptying the list, which is the one getPossibleFloorsForBox returned, lets
            // onDrawFrame clear mNeedFloorRebuild after one final repaint.
            mDragMoveFloors.clear();
        }
    }

    private ArrayList<Floor> getPossibleFloorsForBox(Box box) {
        ArrayList<Floor> list = new ArrayList<Floor>();
        // Returns an empty list while the player is moving, so no box can be selected
        // mid-animation.
        if (mGame == null || isMoving())
            return list;
        SokobanBoard board = mGame.getBoard();
        if (board == null)
            return list;

        // Locations are encoded as row * columns + col; with 10 columns, 37 maps to row 3, column
        // 7. Each is matched to a Floor object so its highlight can be toggled.
        ArrayList<Integer> locations = board.getPossibleLocationsForBox(box);
        int boardColumns = mGameBoard.getColumns();
        for (Integer location : locations) {
            for (Floor floor : mFloors) {
                int col = location % boardColumns;
                int row = location / boardColumns;

                if (floor.getRow() == row && floor.getColumn() == col) {
                    list.add(floor);
                }
            }
        }
        return list;
    }

    /**
     * Hit test on the rectangle the box was last drawn at; right and bottom edges are excluded,
     * and objects not yet drawn (null rectangle) are skipped.
     */
    private Box getBoxAt(float x, float y) {
        for (Box box : mBoxs) {
            RectF dstRect = box.getDstRect();
            if (dstRect == null)
                continue;
            if (dstRect.left <= x && dstRect.top <= y && dstRect.right > x
                    && dstRect.bottom > y) {
                return box;
            }
        }
        return null;
    }

    /**
     * Same hit test as getBoxAt, limited to the highlighted floors.
     */
    private Floor getDragMoveFloorAt(float x, float y) {
        for (Floor floor : mDragMoveFloors) {
            RectF dstRect = floor.getDstRect();
            if (dstRect == null)
                continue;
            if (dstRect.left <= x && dstRect.top <= y && dstRect.right > x
                    && dstRect.bottom > y) {
                return floor;
            }
        }
        return null;
    }

    private void onSwipeEvent(View v, MotionEvent event) {
        if (mGestureDetector != null)
            mGestureDetector.onTouchEvent(event);
    }

    /**
     * Any pointer going down or up only requests a new sample; the next move then records
     * baselines instead of changing the view.
     */
    public boolean onDragEvent(View v, MotionEvent event) {
        int event_type = event.getAction() & MotionEvent.ACTION_MASK;
        switch (event_type) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP: {
                mNeedSampling = true;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mNeedSampling) {
                    twoPointersLocationSample(event);
                    mNeedSampling = false;
                    break;
                }

                int x0 = (int) event.getX(0);
                int y0 = (int) event.getY(0);
                int x1 = (int) event.getX(1);
                int y1 = (int) event.getY(1);
                float dist = distance(x0, y0, x1, y1);
                // Zoom is scaled from the sampled start: fingers moving from 200 to 300 pixels
                // apart at start zoom 1.0 ask getZoom for 1.5.
                float newZoom = SokobanGameSettings.getZoom(mStartZoom * (dist / mStartDist));

                int newXOffSet0 = x0 - mStartX0;
                int newYOffSet0 = y0 - mStartY0;
                int newXOffSet1 = x1 - mStartX1;
                int newYOffSet1 = y1 - mStartY1;
                mStartX0 = x0;
                mStartY0 = y0;
                mStartX1 = x1;
                mStartY1 = y1;

                // Pan is the average movement of the two fingers since the previous move event.
                int newXOffSet = (newXOffSet0 + newXOffSet1) / 2;
                int newYOffSet = (newYOffSet0 + newYOffSet1) / 2;

                synchronized (getHolder()) {
                    double oldZoom = SokobanGameSettings.getZoom();
                    // setZoom returns the zoom it actually applied, and the offset correction uses
                    // that value.
                    newZoom = SokobanGameSettings.setZoom(newZoom);
                    updateOffsetAfterZoom(oldZoom, newZoom);
                    SokobanGameSettings.X_OFFSET = SokobanGameSettings.X_OFFSET + newXOffSet;
                    SokobanGameSettings.Y_OFFSET = SokobanGameSettings.Y_OFFSET + newYOffSet;

                    // Bounds that keep the view covered by the board plus its buffer tiles; the
                    // upper limit is checked first, so it wins if the two bounds cross.
                    int topLeftX = (int) (mWidthBuffer * SokobanGameSettings.SIZE * SokobanGameSettings.getZoom());
                    int topLeftY = (int) (mHeightBuffer * SokobanGameSettings.SIZE * SokobanGameSettings.getZoom());
                    int bottomRightXOffSet = mViewWidth - (int) ((mGameBoard.getColumns() + mWidthBuffer) * SokobanGameSettings.SIZE * SokobanGameSettings.getZoom());
                    int bottomRightYOffSet = mViewHeight - (int) ((mGameBoard.getRows() + mHeightBuffer) * SokobanGameSettings.SIZE * SokobanGameSettings.getZoom());

                    // limit the x offset
                    if (SokobanGameSettings.X_OFFSET > topLeftX) {
                        SokobanGameSettings.X_OFFSET = topLeftX;
                    }
                    else if (SokobanGameSettings.X_OFFSET < bottomRightXOffSet) {
                        SokobanGameSettings.X_OFFSET = bottomRightXOffSet;
                    }

                    // limit the y offset
                    if (SokobanGameSettings.Y_OFFSET > topLeftY) {
                        SokobanGameSettings.Y_OFFSET = topLeftY;
                    }
                    else if (SokobanGameSettings.Y_OFFSET < bottomRightYOffSet) {
                        SokobanGameSettings.Y_OFFSET = bottomRightYOffSet;
                    }

                    forceFullDraw();
                }
                break;

            }
            default:
                break;
        }
        return true;
    }


    /**
     * Baselines for a pinch; called on the first move after any pointer change.
     */
    private void twoPointersLocationSample(MotionEvent event) {
        mStartX0 = (int) event.getX(0);
        mStartY0 = (int) event.getY(0);
        mStartX1 = (int) event.getX(1);
        mStartY1 = (int) event.getY(1);
        mStartDist = distance(mStartX0, mStartY0, mStartX1, mStartY1);
        mStartZoom = SokobanGameSettings.getZoom();
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return FloatMath.sqrt(x * x + y * y);
    }


    /**
     * Shifts the offset by half the change in board size, so zooming keeps the board centered. A
     * 640-pixel-wide board going from zoom 1.0 to 1.5 grows by 320 pixels, and X_OFFSET drops by
     * 160.
     */
    private void updateOffsetAfterZoom(double oldZoom, double newZoom) {
        int boardBaseWidth = mGameBoard.getColumns() * SokobanGameSettings.SIZE;
        int boardBaseHeight = mGameBoard.getRows() * SokobanGameSettings.SIZE;
        double changeRatio = (newZoom - oldZoom) / 2;
        int xDelta = (int) (boardBaseWidth * changeRatio);
        int yDelta = (int) (boardBaseHeight * changeRatio);

        SokobanGameSettings.X_OFFSET = SokobanGameSettings.X_OFFSET - xDelta;
        SokobanGameSettings.Y_OFFSET = SokobanGameSettings.Y_OFFSET - yDelta;
    }

    public interface SokobanBoardViewListener {
        void onPlayerMoveDone();

        void onPlayerMoveUnable();

        void onPlayerPathSet(ArrayList<Direction> path);
    }

    /**
     * Replacing the listener clears the old weak reference; null leaves no listener.
     */
    public void setSokobanBoardViewListener(SokobanBoardViewListener listener) {
        if (mListener != null) {
            mListener.clear();
            mListener = null;
        }
        if (listener != null) {
            mListener = new WeakReference<SokobanBoardViewListener>(listener);
        }

    }

    private void notifyPlayerMoveDone() {
        if (mListener != null) {
            SokobanBoardViewListener listener = mListener.get();
            if (listener != null) {
                listener.onPlayerMoveDone();
            }
        }
    }

    private void notifyPlayerPathSet(ArrayList<Direction> path) {
        if (mListener != null) {
            SokobanBoardViewListener listener = mListener.get();
            if (listener != null) {
                listener.onPlayerPathSet(path);
            }
        }
    }

    private void notifyPlayerMoveUnable() {
        if (mListener != null) {
            SokobanBoardViewListener listener = mListener.get();
            if (listener != null) {
                listener.onPlayerMoveUnable();
            }
        }
    }

    @Override
    public void onSokobanBoardAction(ActionData data) {

        // Board actions only queue animations here; update() advances them on later ticks.
        switch (data.getActionType()) {
            case SokobanBoard.ACTION_PUSH: {
                Box box = null;
                int retryCount = 10;
                // Boxes are looked up by the push's start cell.
                while (box == null && retryCount-- > 0) {
                    box = getGameObject(mBoxs, data.getBoxStartRow(),
                            data.getBoxStartCol());
                }
                if (box != null) {
                    box.moveToLocation(data.getBoxEndRow(),
                            data.getBoxEndCol(),
                            mGameBoard.get(data.getBoxEndRow(), data.getBoxEndCol()).isStorage());

                    mPlayer.setDirection(data.getDirection());
                    mPlayer.pushToLocation(data.getEndRow(), data.getEndCol());
                    mNewUpdateList.add(box);
                    mNewUpdateList.add(mPlayer);
                    break;

                }
            }

            case SokobanBoard.ACTION_MOVE: {

                mPlayer.setDirection(data.getDirection());
                mPlayer.moveToLocation(data.getEndRow(), data.getEndCol());
                mNewUpdateList.add(mPlayer);
                break;

            }

            default:
                // Any other action type is reported to the listener as a move that could not be
                // made.
                notifyPlayerMoveUnable();
                break;

        }
    }

    @Override
    public void onSokobanBoardStateChange() {
        // A state change rebuilds every object from the board and drops running animations.
        loadBoard();
    }

    @Override
    public boolean update() {
        // Locking the synchronized set's own monitor keeps board callbacks from adding entries
        // while it is copied and cleared.
        synchronized (mNewUpdateList) {
            mUpdateList.addAll(mNewUpdateList);
            mNewUpdateList.clear();
        }
        boolean change = false;
        if (!mUpdateList.isEmpty()){
            Iterator<GameObject> itr = mUpdateList.iterator();
            while (itr.hasNext()){
                GameObject gameObject = itr.next();
                // Objects whose update returns false have finished and leave the set; the rest
                // stay for the next tick.
                if (gameObject.update()){
                    change = true;
                } else {
                    itr.remove();
                }
            }
            // Move-done is reported on the first tick where no queued object changed, which
            // happens once per batch because the set is then empty.
            if (!change){
                notifyPlayerMoveDone();
            }
        }
        return change;
    }




    /**
     * The value is compared with SokobanSettings control constants in onTouch.
     */
    public void setControls(int controlType) {
        mControlType = controlType;
    }

    /**
     * Only the highlights are cleared; the selected box and the waiting-for-target flag are kept.
     */
    public void resetBoxMove() {
        resetHighlight();
    }
}
