/*
 * Tracks which home-screen cells are taken while shortcuts are placed. cells is indexed
 * [screen][x][y] and holds the occupying row, or null while the cell is free. isRoom checks that a
 * spanX×spanY block is in bounds and empty, findRoom scans for the first such block, and fillCells
 * marks a block as taken. fillCells does not check vacancy, so callers find room before filling or
 * an earlier occupant is overwritten.
 */
package jp.co.milarix.backup.process.restorer.impl;

import android.content.ContentValues;

/**
 * ホーム画面のセル配置(画面数×列数×行数)を表します。
 * Each cell holds the row of the shortcut placed on it, or null while it is free.
 */
public class CellSpace {

	/**
	 * 画面とセルの位置です。
	 */
	public static class Point {
		public final int screen;
		public final int cellX;
		public final int cellY;

		public Point(int screen, int cellX, int cellY) {
			this.screen = screen;
			this.cellX = cellX;
			this.cellY = cellY;
		}
	}

	private final int numberOfScreen;
	private final int numberOfColumn;
	private final int numberOfRow;
	/**
	 * Every cell starts null, so a new space is entirely free.
	 */
	private final ContentValues[][][] cells;

	public CellSpace(int numberOfScreen, int numberOfColumn, int numberOfRow) {
		this.numberOfScreen = numberOfScreen;
		this.numberOfColumn = numberOfColumn;
		this.numberOfRow = numberOfRow;
		// A negative count throws NegativeArraySizeException here. With zero screens, isRoom is
		// always false and findRoom always returns null.
		this.cells = new ContentValues[numberOfScreen][numberOfColumn][numberOfRow];
	}

	/**
	 * 指定の位置から spanX×spanY のセルがすべて画面内にあり、空いている場合にtrueを返します。
	 */
	public boolean isRoom(int screen, int cellX, int cellY, int spanX, int spanY) {
		// Example: with 4 columns, cellX 3 and spanX 2 give 5 > 4, so the block is out of bounds.
		// The spans themselves are not checked, so a span of 0 skips the loops below and returns
		// true.
		if (screen < 0 || screen >= numberOfScreen || cellX < 0 || cellY < 0
				|| cellX + spanX > numberOfColumn || cellY + spanY > numberOfRow) {
			return false;
		}
		for (int x = cellX; x < cellX + spanX; ++x) {
			for (int y = cellY; y < cellY + spanY; ++y) {
				// Any single occupied cell inside the block ends the check at once.
				if (cells[screen][x][y] != null) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 先頭の画面から空いている場所を探します。見つからない場合はnullを返します。
	 */
	public Point findRoom(int spanX, int spanY) {
		return findRoom(0, spanX, spanY);
	}

	/**
	 * startScreen以降の画面を、行ごとに左上から探します。見つからない場合はnullを返します。
	 */
	public Point findRoom(int startScreen, int spanX, int spanY) {
		// A negative startScreen is clamped to 0. The scan goes by screen, then by row top to
		// bottom, then by column left to right. Example: on a 4×4 screen with only (0,0) taken,
		// findRoom(1, 1) returns screen 0, x 1, y 0.
		for (int screen = Math.max(startScreen, 0); screen < numberOfScreen; ++screen) {
			// These bounds keep every tried block inside the grid. A span larger than the grid
			// tries nothing and ends with null.
			for (int y = 0; y + spanY <= numberOfRow; ++y) {
				for (int x = 0; x + spanX <= numberOfColumn; ++x) {
					if (isRoom(screen, x, y, spanX, spanY)) {
						return new Point(screen, x, y);
					}
				}
			}
		}
		return null;
	}

	/**
	 * point must not be null; passing a null result of findRoom straight in throws
	 * NullPointerException.
	 */
	public void fillCells(Point point, int spanX, int spanY, ContentValues row) {
		fillCells(point.screen, point.cellX, point.cellY, spanX, spanY, row);
	}

	/**
	 * spanX×spanY のセルを使用中にします。画面外にはみ出した部分は無視します。
	 */
	public void fillCells(int screen, int cellX, int cellY, int spanX, int spanY, ContentValues row) {
		// A screen out of range fills nothing and gives no signal.
		if (screen < 0 || screen >= numberOfScreen) {
			return;
		}
		// One copy of row is shared by every cell of the block, so later edits to the caller's row
		// do not reach the grid.
		ContentValues occupant = new ContentValues(row);
		// Parts outside the grid are clipped: with 4 columns, cellX 3 and spanX 2 fill only x 3.
		for (int x = Math.max(cellX, 0); x < Math.min(cellX + spanX, numberOfColumn); ++x) {
			for (int y = Math.max(cellY, 0); y < Math.min(cellY + spanY, numberOfRow); ++y) {
				cells[screen][x][y] = occupant;
			}
		}
	}
}
