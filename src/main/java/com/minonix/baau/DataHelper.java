/*
 * Keeps the gallery's images in one SQLite table. The constructor opens or creates the database
 * and precompiles the insert. Callers add rows through insert, rate a row by its id through
 * setLike and setDisLike, list row ids with selectAllRows, and map an id back to its drawable with
 * getResIdString. The compiled insert lives as long as the helper, so insertclose belongs after
 * the last insert and close after all other work on db.
 */
package com.minonix.baau;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite store of the gallery: one row per image with its drawable resource id, its artist
 * tag and its rating (0 none, 1 liked, -1 disliked).
 */
public class DataHelper {

	private static final String DATABASE_NAME = "baau.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "images";

	/**
	 * Writable handle shared by every query and update; it stays open until close.
	 */
	private SQLiteDatabase db;
	/**
	 * Compiled once and reused by every insert; each call rebinds both values before executing.
	 */
	private SQLiteStatement insertStmt;

	public DataHelper(Context context) {
		db = new OpenHelper(context).getWritableDatabase();
		// An image already stored keeps its row and its rating.
		insertStmt = db.compileStatement("INSERT OR IGNORE INTO " + TABLE_NAME + " (resid, artist) VALUES (?, ?)");
	}

	/**
	 * Returns the new row id, or -1 when the resid is already stored and the row is ignored.
	 */
	public long insert(int resId, String artist) {
		insertStmt.bindLong(1, resId);
		// A null artist throws here, since bindString rejects null.
		insertStmt.bindString(2, artist);
		return insertStmt.executeInsert();
	}

	public void insertclose() {
		insertStmt.close();
	}

	public void close() {
		db.close();
	}

	public void setLike(String rowId) {
		setRating(rowId, 1);
	}

	public void setDisLike(String rowId) {
		setRating(rowId, -1);
	}

	/**
	 * An id with no matching row updates nothing and raises no error.
	 */
	private void setRating(String rowId, int rating) {
		ContentValues cv = new ContentValues();
		cv.put("rating", rating);
		db.update(TABLE_NAME, cv, "id = ?", new String[] { rowId });
	}

	/**
	 * Row ids ordered by id in the given direction, limited to the rating `like` and to artists
	 * whose tag contains `tag`; "" means no limit for either.
	 */
	public List<String> selectAllRows(String like, String tag, String order) {
		List<String> list = new ArrayList<String>();
		// The always-true start lets each limit be appended with AND, whichever limits are set.
		String where = "1 = 1";
		List<String> args = new ArrayList<String>();
		if (!like.equals("")) {
			where += " AND rating = ?";
			args.add(like);
		}
		if (!tag.equals("")) {
			where += " AND artist LIKE '%' || ? || '%'";
			args.add(tag);
		}
		// Only "ASC" in any letter case gives ascending order; anything else, null included, gives
		// DESC, so the order clause is always one of two fixed strings.
		String direction = "ASC".equalsIgnoreCase(order) ? "ASC" : "DESC";
		// Ids are read back as strings, the form that setLike, setDisLike and getResIdString take.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "id" }, where, args.toArray(new String[0]), null, null, "id " + direction);
		while (cursor.moveToNext()) {
			list.add(cursor.getString(0));
		}
		cursor.close();
		return list;
	}

	public int getResIdString(String rowId) {
		Cursor cursor = db.query(TABLE_NAME, new String[] { "resid" }, "id = ?", new String[] { rowId }, null, null, null);
		// 0 is returned when no row has that id.
		int resId = 0;
		if (cursor.moveToFirst()) {
			resId = cursor.getInt(0);
		}
		cursor.close();
		return resId;
	}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The UNIQUE resid column is what makes INSERT OR IGNORE skip a repeated image. New
			// rows start at rating 0, and AUTOINCREMENT keeps ids from being reused.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY AUTOINCREMENT, resid INTEGER UNIQUE, artist TEXT, rating INTEGER DEFAULT 0)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Version 1 is the only schema.
		}
	}

}
