/*
 * Loads a fixed Sokoban board from a bundled text asset for level-mode games. setGame must run
 * first: it copies the box count, stage and level from the game. generateBoard then opens the file
 * chosen by box count and stage, and scans it for the board at the level's position. The board
 * text goes to BoardData.parse and is wrapped in a SokobanBoard; any failure, such as a missing
 * asset, is logged and yields null.
 */
package com.garvonix.garvonix.engine;

import android.content.res.AssetManager;
import android.util.Log;

import com.garvonix.garvonix.SharedObjects;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DiskSokobanBoardBuilder implements SokobanBoardBuilder {

	int mBoxCount = 0;
	int mStage = 0;
	int mLevel = 0;

	@Override
	public void setGame(SokobanGame game) {
		// Throws ClassCastException unless the game is a SokobanGameLevel.
		SokobanGameLevel gameLevel = (SokobanGameLevel) game;
		mBoxCount = game.getBoxCount();
		mStage = gameLevel.getStage();
		mLevel = gameLevel.getLevel();
	}

	@Override
	public SokobanBoard generateBoard() {
		AssetManager am = SharedObjects.getAssetManager();
		String assetPath = getAssetForGame(mBoxCount, mLevel);
		SokobanBoard board = null;
		try {
			BoardData boardData = loadBoard(assetPath, am, mLevel);
			board = new SokobanBoard(boardData);
		} catch (Exception e) {
			Log.e("TEST", "Error: " + e.getMessage());
		}

		return board;
	}

	private String getAssetForGame(int boxesCount, int level) {
		// Only box count and stage pick the file: 3 boxes in stage 2 read boards/boards-3-2.txt,
		// and the level then selects a board inside that file.
		return "boards/boards-" + boxesCount + "-" + mStage + ".txt";
	}

	// each board is enclosed between two lines starting with "::"
	private BoardData loadBoard(String assetPath, AssetManager am, int level) throws IOException {

		InputStream is = am.open(assetPath);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder dataBuilder = new StringBuilder();
		BoardData data = null;
		int mark = 0;
		int currentLevel = 0;
		// Levels count from 0 in file order, and lines before an opening "::" are skipped. A board
		// that is not wanted has its closing "::" reset mark and advance currentLevel. For the
		// wanted board, every line including both markers is collected and parsed at the closing
		// marker. For level 1, board 0 is skipped and board 1 is collected. If the file has fewer
		// boards, null is returned.
		while ((line = br.readLine()) != null) {
			if (line.startsWith("::")) {
				mark++;
			}
			if (mark <= 0) {
				continue;
			}
			if (level == currentLevel) {
				dataBuilder.append(line).append("\n");
				if (mark >= 2) {
					data = new BoardData();
					data.parse(dataBuilder.toString());
					break;
				}
			}
			else if (mark >= 2) {
				mark = 0;
				currentLevel++;
			}
		}
		br.close();
		return data;
	}

	private ArrayList<BoardData> loadBoardlist(String assetPath, AssetManager am) throws IOException {
		ArrayList<BoardData> boards = new ArrayList<BoardData>();
		InputStream is = am.open(assetPath);
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder dataBuilder = new StringBuilder();

		int mark = 0;
		while ((line = br.readLine()) != null) {
			// Every line, including text between boards, accumulates until a closing marker, so
			// each parsed text holds both markers and whatever came before its opening one.
			dataBuilder.append(line).append("\n");
			if (line.startsWith("::")) {
				mark++;
				if (mark >=2) {
					mark = 0;
					BoardData data = new BoardData();
					data.parse(dataBuilder.toString());
					boards.add(data);
					dataBuilder.setLength(0);
				}
			}
		}
		br.close();
		return boards;
	}

	@Override
	public void setListener(SokobanBoardBuilderListener listener) {
	}
}
