/*
 * Opens the local SQLite database named arbook and creates its four tables the first time it is
 * opened. They hold channels, downloaded books, shelf entries and the online search history. Each
 * table keys rows by a local autoincrement id and stores server and user ids as short text.
 */
package com.fennotix.arbook.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ARDBHelper extends SQLiteOpenHelper {
	/**
	 * When this rises above the installed value, SQLiteOpenHelper calls onUpgrade instead of
	 * onCreate, so a table added to onCreate reaches only fresh installs unless onUpgrade also
	 * creates it.
	 */
	private static final int version=1;
	private static final String name="arbook";

	public ARDBHelper(Context context){
		super(context,name,null, version);
	}

	/**
	 * Runs only when the database file does not exist yet, and "if not exists" keeps each
	 * statement harmless if a table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		//新建各种表
		String create_book_tb="create table if not exists book_tb(client_id integer primary key autoincrement," +
				"server_id varchar(10),user_id varchar(10),book_name varchar(50)," +
				"face_url varchar(255),down_url varchar(255),state varchar(2),sdcard_path varchar(255),parent_path varchar(255))";

		// sort_id is varchar, so sorting on it orders text rather than numbers; for example, "10"
		// comes before "9".
		String create_channel_tb="create table if not exists channel_tb(client_id integer primary key autoincrement," +
				"server_id varchar(10),user_id varchar(10),channel_name varchar(50)," +
				"call_name varchar(50),sort_id varchar(10))";

		// channel_id holds a channel's id as text, and no foreign key ties it to channel_tb.
		String create_sc_tb="create table if not exists sc_tb(client_id integer primary key autoincrement," +
				"server_id varchar(10),user_id varchar(10),channel_id varchar(10)," +
				"face_url varchar(255),price varchar(10),name varchar(50))";

		//在线阅读的搜索历史
		String create_search_tb="create table if not exists search_tb(id integer primary key autoincrement," +
				"user_id varchar(10),search_key varchar(50),date varchar(50))";

		//执行语句
		db.execSQL(create_channel_tb);//频道
		// None of the tables references another, so the order of these statements has no effect on
		// whether they succeed.
		db.execSQL(create_book_tb);//图书
		db.execSQL(create_sc_tb);//书架
		db.execSQL(create_search_tb);//在线阅读搜索记录
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
