/*
 * Holds one saved puzzle record parsed from text. The first line is not read. The second carries
 * '&'-separated key=value fields for size, counts, a Direction list and player cells, and the
 * following lines are the grid rows. The char constants name the cell symbols a grid uses. getId
 * combines the box and tile counts with position, which parse does not set.
 */
package com.garvonix.garvonix.engine;

import com.tordevia.braingames.physics.Direction;

import java.util.ArrayList;

public class BoardData {
    public static final char TYPE_NONE = '*';
    public static final char TYPE_WALL = '#';
    public static final char TYPE_TILE = ' ';
    public static final char TYPE_TILE_BOX = 'X';
    public static final char TYPE_TILE_STORAGE = 'O';
    public static final char TYPE_TILE_PLAYER = '|';
    public static final char TYPE_TILE_STORAGE_BOX = '@';
    public static final char TYPE_TILE_STORAGE_PLAYER = 'P';

    public int rows;
    public int columns;
    public int boxes;
    public int tiles;
    public int steps;
    public int moves;
    public int position;
    public ArrayList<Direction> directions;
    public ArrayList<Integer> playerLocationList;
    public char[][] board;

    /**
     * Fields are read by position, not by key, and only the text after '=' is used. The order
     * rows, columns, boxes, tiles, steps, moves, directions, player locations must therefore hold.
     * Each grid row must be at least columns long, and a malformed number or direction name makes
     * the valueOf call throw.
     */
    public void parse(String input) {
        String[] inputArray = input.split("\n");

        String[] dataArray = inputArray[1].split("&");

        rows = extractNumber(dataArray[0]);
        columns = extractNumber(dataArray[1]);
        boxes = extractNumber(dataArray[2]);
        tiles = extractNumber(dataArray[3]);
        steps = extractNumber(dataArray[4]);
        moves = extractNumber(dataArray[5]);

        directions = new ArrayList<>();

        String[] directionValues = dataArray[6].split("=")[1].split(",");
        for (String directionName : directionValues) {
            directions.add(Direction.valueOf(directionName));
        }

        playerLocationList = new ArrayList<>();
        String[] locationValues = dataArray[7].split("=")[1].split(",");
        for (String locationValue : locationValues) {
            playerLocationList.add(Integer.valueOf(locationValue));
        }

        board = new char[rows][columns];

        for (int row = 0; row < rows; row++) {
            String boardRow = inputArray[row + 2];
            for (int col = 0; col < columns; col++) {
                board[row][col] = boardRow.charAt(col);
            }
        }
    }

    private int extractNumber(String field) {
        return Integer.valueOf(field.split("=")[1]);
    }

    /**
     * For boxes 3, tiles 20 and position 0, the id is "3-20-0".
     */
    public String getId() {
        return String.valueOf(boxes) + "-" + String.valueOf(tiles) + "-" + String.valueOf(position);
    }

}
