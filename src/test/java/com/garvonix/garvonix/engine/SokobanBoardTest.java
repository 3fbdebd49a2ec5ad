/*
 * Parses hand-drawn boards through BoardData.parse and drives SokobanBoard's moves, undo, restart,
 * cell retyping and path search. A listener appends each reported action's type as a digit, so the
 * sequence of blocked moves, steps and pushes can be checked as one string. Cells are numbered row
 * by row, so on a 6-column board row 2, column 4 is cell 16.
 */
package com.garvonix.garvonix.engine;

import static org.junit.Assert.*;

import com.tordevia.braingames.physics.Direction;

import org.junit.Test;

import java.util.ArrayList;

/** Steps, pushes, blocked moves, undo, restart and winning on a board read from board text. */
public class SokobanBoardTest {
    /**
     * JUnit makes a new test instance per test method, so each test starts with an empty record.
     */
    private final StringBuilder actions = new StringBuilder();
    private final SokobanBoard.SokobanBoardListener listener = new SokobanBoard.SokobanBoardListener() {
        @Override
        public void onSokobanBoardAction(ActionData actionData) {
            actions.append(actionData.getActionType());
        }

        @Override
        public void onSokobanBoardStateChange() {
        }
    };

    private SokobanBoard board(String... rows) {
        BoardData data = new BoardData();
        // The header takes rows and columns from the strings given, so every row must be as wide
        // as the first.
        data.parse("::\nr=" + rows.length + "&c=" + rows[0].length() + "&b=2&t=0&s=0&m=1&d=UP&l=0\n" + String.join("\n", rows) + "\n::\n");
        SokobanBoard board = new SokobanBoard(data);
        board.addListener(listener);
        return board;
    }

    private static void moves(SokobanBoard board, String moves) {
        for (char move : moves.toCharArray()) {
            // Any character other than U, D or L is taken as a right move.
            if (move == 'U') board.moveUp(); else if (move == 'D') board.moveDown(); else if (move == 'L') board.moveLeft(); else board.moveRight();
        }
    }

    @Test
    public void stepsPushesAndBlockedMoves() {
        SokobanBoard board = board("######", "#O  |#", "# XX #", "#   O#", "######");
        // The player starts at 10 with a wall above it. Down reaches 16, and the left push is
        // refused because box 15 would run into box 14.
        assertFalse(board.moveUp());
        assertTrue(board.moveDown());
        assertFalse(board.moveLeft());
        assertEquals(16, (int) board.getPlayerLocation());
        assertEquals("14,15", board.formatState());
        // Only pushes count as moves, so the successful step down left the count at 0 and gave
        // nothing to undo.
        assertEquals(0, board.getMoveCount());
        assertFalse(board.canUndo());
        // Down to 22 and left to 21 are plain steps, then up pushes the box at 15 to 9, the first
        // counted move.
        moves(board, "DLU");
        assertEquals(15, (int) board.getPlayerLocation());
        assertEquals("9,14", board.formatState());
        assertEquals(1, board.getMoveCount());
        // The box at 9 would go to 3, a wall, so the push is refused and the state is unchanged.
        assertFalse(board.moveUp());
        assertEquals("9,14", board.formatState());
        // Each call logs one type: blocked moves give 0, plain steps give 2 and the push gives 1.
        assertEquals("0202210", actions.toString());
    }

    @Test
    public void undoRestartAndWin() {
        SokobanBoard board = board("######", "#|X O#", "# X O#", "#    #", "######");
        moves(board, "RR");
        // The two pushes move the box from 8 to 9 and then onto storage at 10, counting two moves.
        assertEquals("10,14", board.formatState());
        assertEquals(2, board.getMoveCount());
        // undo reverses one push, so the box returns to 9 and the player to 8.
        board.undo();
        assertEquals("9,14", board.formatState());
        assertEquals(8, (int) board.getPlayerLocation());
        assertEquals(1, board.getMoveCount());
        // restart goes back to the parsed start and clears the undo history.
        board.restart();
        assertEquals("8,14", board.formatState());
        assertEquals(7, (int) board.getPlayerLocation());
        assertFalse(board.canUndo());
        moves(board, "RR");
        assertFalse(board.isWin());
        assertEquals(1, board.getGoodBoxCount());
        // The walk down and around to 13 adds no moves. The two pushes that follow take the second
        // box from 14 to 15 and onto storage at 16, making 4 moves in all.
        moves(board, "DDLLURR");
        assertTrue(board.isWin());
        assertEquals(2, board.getGoodBoxCount());
        assertEquals(4, board.getMoveCount());
    }

    /**
     * The timeout fails the test instead of hanging if the search for an unreachable cell never
     * ends.
     */
    @Test(timeout = 10000)
    public void retypedCellsLeaveTheirListsAndAnUnreachableTargetGivesNoPath() {
        SokobanBoard board = board("#######", "#PX @ #", "#######");
        // Retyping box cell 9 with type 2 drops it from the boxes, so only 11 is left, and adds it
        // to the free tiles.
        board.setType(9, 2);
        assertEquals("11", board.formatState());
        assertTrue(board.getFreeTiles().contains(9));
        board.clearStorage();
        assertTrue(board.getStorageLocation().isEmpty());
        ArrayList<Direction> path = new ArrayList<>();
        // Row 0, column 0 is a wall, so no path is found and the list stays empty. The same list
        // is then reused for the reachable search.
        board.findPath(path, 1, 1, 0, 0);
        assertTrue(path.isEmpty());
        // Row 1, column 3 is cell 10, two steps right through the retyped cell 9, which no longer
        // blocks.
        board.findPath(path, 1, 1, 1, 3);
        assertEquals("[RIGHT, RIGHT]", path.toString());
    }
}
