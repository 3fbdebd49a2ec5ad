/*
 * Four grid directions, each with a rotation angle in degrees and the row and column step for
 * moving one cell, with rows increasing downward.
 */
package com.tordevia.braingames.physics;

public enum Direction {
    /**
     * For example, from row 3, column 5, UP leads to row 2 and RIGHT to column 6.
     */
    UP(0, -1, 0),
    RIGHT(90, 0, +1),
    DOWN(180, +1, 0),
    LEFT(270, 0, -1);
    private final int mDegree;
    private final int mRowChange;
    private final int mColChange;

    Direction(int degree, int rowChange, int colChange) {
        mDegree = degree;
        mRowChange = rowChange;
        mColChange = colChange;
    }
    public int getDegree(){
        return mDegree;
    }
    public int getRowChange(){
        return mRowChange;
    }
    public int getColChange() {
        return mColChange;
    }
}
