/*
 * Opens the SQLite file through OrmLite at version 1 and creates the ReadRecord table the first
 * time it is opened.
 */
package com.google.lzl.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.lzl.data.readrecord.ReadRecord;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The app's local database; it holds the read records.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "freight.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, ReadRecord.class);
		} catch (SQLException e) {
			// A failure to create the table is rethrown as an unchecked exception, so opening the
			// database fails rather than going on without the table.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// An upgrade only creates the table if it is missing, so existing rows are kept and a
		// changed ReadRecord layout is not applied to a table that already exists.
		onCreate(database, connectionSource);
	}
}
