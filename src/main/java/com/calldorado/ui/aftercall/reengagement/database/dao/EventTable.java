/*
 * Creates the SQLite table named event and rebuilds it when the schema changes. Its columns line
 * up with the fields of EventModel, with the flag columns typed integer and screen and action
 * typed text.
 */
package com.calldorado.ui.aftercall.reengagement.database.dao;

import android.database.sqlite.SQLiteDatabase;

public abstract class EventTable {

	public static void createTable(SQLiteDatabase database) {
		StringBuilder createSQL = new StringBuilder();
		createSQL.append("create table event(");
		// SQLite assigns _id on insert, so inserted rows need not supply it.
		createSQL.append("_id integer primary key autoincrement not null, ");
		createSQL.append("screen text, ");
		createSQL.append("type integer, ");
		createSQL.append("phonebook integer, ");
		createSQL.append("incoming integer, ");
		createSQL.append("action text, ");
		createSQL.append("date text, ");
		createSQL.append("datasource_id text, ");
		createSQL.append("phone text, ");
		createSQL.append("rating integer, ");
		createSQL.append("review text ");
		createSQL.append(");");
		database.execSQL(createSQL.toString());
	}

	//For changes inbetween versions
	public static void upgrade(SQLiteDatabase database, int from, int to) {
		// Both upgrade paths ignore from and to: every upgrade drops the table with all stored
		// events and then recreates it empty.
		database.execSQL("drop table if exists event");
		createTable(database);
	}

	public static void upgradeTable(SQLiteDatabase database, int from, int to) {
		database.execSQL("drop table if exists event");
		createTable(database);
	}
}
