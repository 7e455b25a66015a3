package com.zenbeza.storyofend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Reads and writes the sound table. Results land in static parallel arrays, where media[i],
 * urls[i] and parentCategoryID[i] describe one row.
 */
public class TracksDataSource {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	public static String[] media=new String[]{};
	public static String[] urls=new String[]{};
	public static String[] parentCategoryID=new String[]{};

	public TracksDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}

	/**
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// calls the system method
		database = dbHelper.getWritableDatabase();
	}

	public void close() {
		dbHelper.close();
	}
	//we add the records here
	public long insertTrack(String title,String url,Integer cat,String parentID) {
		// open() must run first. Returns the new row id, or -1 on failure.
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.SOUND_COLUMN_TITLE, title);
		values.put(MySQLiteHelper.SOUND_COLUMN_URL, url);
		values.put(MySQLiteHelper.SOUND_COLUMN_CATEGORY, cat);
		values.put(MySQLiteHelper.SOUND_COLUMN_TRACKPARENTCATEGORYID,parentID);
		
		//database api passes in the table name and values and basically runs the query...
		long insertId = database.insert(MySQLiteHelper.TABLE_SOUND, null,
				values);
		return insertId;
	}
	//we drop the table and create it again empty
	public void truncateTracks() {
		// Opens and closes by itself, so call open() again before any later query.
		open();
		database.execSQL("DROP TABLE "+MySQLiteHelper.TABLE_SOUND);
		database.execSQL(MySQLiteHelper.SOUND_TABLE_CREATE);
		close();
	}
	/**
	 * The projection is title, url, category, parentcat, so index 3 is parentcat and category at
	 * index 2 is not kept. Returns the same array object held in media.
	 */
	public String[] getAllTracks() {
		Cursor cursor = database.query(MySQLiteHelper.TABLE_SOUND,
				new String[]{MySQLiteHelper.SOUND_COLUMN_TITLE
				,MySQLiteHelper.SOUND_COLUMN_URL
				,MySQLiteHelper.SOUND_COLUMN_CATEGORY
				,MySQLiteHelper.SOUND_COLUMN_TRACKPARENTCATEGORYID
				},null,null, null, null, null);
		//object.query(string table, string[] which columns,string where(cond), string args, string groupby, string having, string  orderby);
		
		//fill the static arrays with the titles, urls and parent ids of the rows
		media=new String[cursor.getCount()];
		urls=new String[cursor.getCount()];
		parentCategoryID=new String[cursor.getCount()];
		cursor.moveToFirst();
		int i=0;
		while (!cursor.isAfterLast()) {
			media[i] = cursor.getString(0);
			urls[i] = cursor.getString(1);
			parentCategoryID[i]= cursor.getString(3);
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		return media;
	}
	/**
	 * Filters on the category column, not parentcat. In this three-column projection parentcat
	 * sits at index 2.
	 */
	public String[] getAllTracks(int parentCategory) {
		Cursor cursor = database.query(MySQLiteHelper.TABLE_SOUND,
				new String[]{MySQLiteHelper.SOUND_COLUMN_TITLE,
				MySQLiteHelper.SOUND_COLUMN_URL,
				MySQLiteHelper.SOUND_COLUMN_TRACKPARENTCATEGORYID
				}
				, MySQLiteHelper.SOUND_COLUMN_CATEGORY +"="+parentCategory, null,null, null, null);
		media=new String[cursor.getCount()];
		urls=new String[cursor.getCount()];
		parentCategoryID=new String[cursor.getCount()];
		// With no rows the loop is skipped and all three arrays stay empty.
		cursor.moveToFirst();
		int i=0;
		while (!cursor.isAfterLast()) {
			media[i]= cursor.getString(0);
			urls[i] = cursor.getString(1);
			parentCategoryID[i] = cursor.getString(2);
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		return media;
	}
	
}
