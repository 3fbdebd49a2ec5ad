/*
 * Builds boards through the builder that SokobanBoardBuilderFactory picks for a SokobanGameLevel
 * given its box count, stage and level. The readable case checks the board's size, player cell,
 * box cells, an empty cell and the stored solution data. Levels that cannot be read give null
 * instead of a board.
 */
package com.garvonix.garvonix.engine;

import static org.junit.Assert.*;

import com.tordevia.braingames.physics.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Reading a level's block from assets/boards, and levels that fail to read. */
@RunWith(RobolectricTestRunner.class)
public class DiskSokobanBoardBuilderTest {

    private static SokobanBoard read(int boxes, int stage, int level) {
        SokobanGameLevel game = new SokobanGameLevel();
        game.setBoxCount(boxes);
        game.setStage(stage);
        game.setLevel(level);
        return SokobanBoardBuilderFactory.getSokobanBoardBuilder(game).generateBoard();
    }

    @Test
    public void readsTheLevelsBlock() {
        // Cells are numbered row by row, so with 5 columns the player at 13 is row 2, column 3,
        // and the box at 17 is row 3, column 2.
        SokobanBoard board = read(2, 1, 0);
        assertEquals(6, board.getRows());
        assertEquals(5, board.getColumns());
        assertEquals(13, (int) board.getPlayerLocation());
        assertEquals("12,17", board.formatState());
        assertNull(board.get(0, 4));
        BoardData data = board.getData();
        assertEquals(4, data.moves);
        assertEquals(List.of(Direction.LEFT, Direction.DOWN, Direction.DOWN, Direction.DOWN), data.directions);
        assertEquals(List.of(13, 12, 6, 11), data.playerLocationList);
        // Level 99 of the 7-box set still reads, and the board reports those 7 boxes.
        assertEquals(7, read(7, 1, 99).getBoxCount());
    }

    @Test
    public void levelThatFailsToReadGivesNoBoard() {
        // Level 100 and a box count of 8 both make generateBoard return null rather than throw.
        assertNull(read(2, 1, 100));
        assertNull(read(8, 1, 0));
    }
}
