/*
 * Holds one action as a mutable record: an integer action type, a Direction, a start and end grid
 * cell, and a start and end cell for a box. Three chained constructors fill in more of these
 * fields in turn, and each field has a plain getter and setter.
 */
package com.garvonix.garvonix.engine;

import com.tordevia.braingames.physics.Direction;

public class ActionData {
    private int mActionType;
    /**
     * May be null, since the constructors and the setter store whatever is passed without a check.
     */
    private Direction mDirection;
    private int mStartRow;
    private int mStartCol;
    private int mEndRow;
    private int mEndCol;
    /**
     * The box cells are set only by the ten-argument constructor or by their setters. Otherwise
     * they keep Java's default of 0, so a read cannot tell an unset box from one at row 0, column
     * 0.
     */
    private int mBoxStartRow;
    private int mBoxStartCol;
    private int mBoxEndRow;
    private int mBoxEndCol;

    public ActionData(int actionType, Direction direction, int startRow, int startCol, int endRow, int endCol, int boxStartRow, int boxStartCol, int boxEndRow, int boxEndCol) {
        // Delegates to the six-argument constructor first, so the type, direction and start/end
        // cells are filled before the box cells.
        this(actionType, direction, startRow, startCol, endRow, endCol);
        this.mBoxStartRow = boxStartRow;
        this.mBoxStartCol = boxStartCol;
        this.mBoxEndRow = boxEndRow;
        this.mBoxEndCol = boxEndCol;
    }

    public ActionData(int actionType, Direction direction, int startRow, int startCol, int endRow, int endCol) {
        // Chains to the two-argument constructor, and the box fields stay 0 on this path.
        this(actionType, direction);
        this.mStartRow = startRow;
        this.mStartCol = startCol;
        this.mEndRow = endRow;
        this.mEndCol = endCol;
    }

    /**
     * Sets only the type and direction, so new ActionData(t, d).getEndCol() returns 0.
     */
    public ActionData(int actionType, Direction direction) {
        this.mActionType = actionType;
        this.mDirection = direction;
    }

    public int getActionType() {
        return mActionType;
    }

    /**
     * Each setter changes this instance in place, and any holder of the reference sees the change.
     */
    public void setActionType(int actionType) {
        this.mActionType = actionType;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public void setDirection(Direction direction) {
        this.mDirection = direction;
    }

    public int getStartRow() {
        return mStartRow;
    }

    public void setStartRow(int startRow) {
        this.mStartRow = startRow;
    }

    public int getStartCol() {
        return mStartCol;
    }

    public void setStartCol(int startCol) {
        this.mStartCol = startCol;
    }

    public int getEndRow() {
        return mEndRow;
    }

    public void setEndRow(int endRow) {
        this.mEndRow = endRow;
    }

    public int getEndCol() {
        return mEndCol;
    }

    public void setEndCol(int endCol) {
        this.mEndCol = endCol;
    }

    public int getBoxStartRow() {
        return mBoxStartRow;
    }

    public void setBoxStartRow(int boxStartRow) {
        this.mBoxStartRow = boxStartRow;
    }

    public int getBoxStartCol() {
        return mBoxStartCol;
    }

    public void setBoxStartCol(int boxStartCol) {
        this.mBoxStartCol = boxStartCol;
    }

    public int getBoxEndRow() {
        return mBoxEndRow;
    }

    public void setBoxEndRow(int boxEndRow) {
        this.mBoxEndRow = boxEndRow;
    }

    public int getBoxEndCol() {
        return mBoxEndCol;
    }

    public void setBoxEndCol(int boxEndCol) {
        this.mBoxEndCol = boxEndCol;
    }
}
