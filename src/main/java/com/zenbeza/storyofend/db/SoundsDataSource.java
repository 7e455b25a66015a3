package com.zenbeza.storyofend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Same body as CategoriesDataSource. It reads and writes the categories table, not the sound
 * table, and fills its own static arrays.
 */
public class SoundsDataSource {
	private SQLiteDatabase database;
	private MySQLiteHelper dbHelper;

	/**
	 * Parallel with categories. Each query call replaces both arrays.
	 */
	public  static Integer[] ids=new Integer[]{};
	public static String[] categories=new String[]{};
	
	
	private String[] allColumns = { MySQLiteHelper.CATEGORIES_COLUMN_ID,
			MySQLiteHelper.ARTICLES_COLUMN_TITLE,MySQLiteHelper.CATEGORIES_COLUMN_TYPE };

	public SoundsDataSource(Context context) {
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
	public long insertCategory(String title,Integer type) {
		// open() must run first. Returns the new row id, or -1 on failure.
		ContentValues values = new ContentValues();
		values.put(MySQLiteHelper.ARTICLES_COLUMN_TITLE, title);
		values.put(MySQLiteHelper.CATEGORIES_COLUMN_TYPE, type);
		//database api passes in the table name and values and basically runs the query...
		long insertId = database.insert(MySQLiteHelper.TABLE_CATEGORIES, null,
				values);
		return insertId;
	}
	//we drop the table and create it again empty
	public void truncateCategories() {
		// Opens and closes by itself, so call open() again before a later query.
		open();
		database.execSQL("DROP TABLE "+MySQLiteHelper.TABLE_CATEGORIES);
		database.execSQL(MySQLiteHelper.CATEGORY_TABLE_CREATE);
		close();
	}
	public void getAllCategories() {
		Cursor cursor = database.query(MySQLiteHelper.TABLE_CATEGORIES,
				new String[]{MySQLiteHelper.CATEGORIES_COLUMN_ID,MySQLiteHelper.CATEGORIES_COLUMN_TITLE}
				, null, null, null, null, null);
		//object.query(string table, string[] which columns,string where(cond), string args, string groupby, string having, string  orderby);
		
		//fill the static arrays with the ids and titles of the rows
		ids=new Integer[cursor.getCount()];
		categories=new String[cursor.getCount()];
		// With no rows the loop is skipped and both arrays stay empty.
		cursor.moveToFirst();
		int i=0;
		while (!cursor.isAfterLast()) {
			ids[i] = cursor.getInt(0);
			categories[i] = cursor.getString(1);
			
			cursor.moveToNext();
			i++;
		}
		cursor.close();
	}
	/**
	 * A null type gives "type=null", which matches no rows.
	 */
	public void getAllCategories(Integer ofwhatType) {
		Cursor cursor = database.query(MySQLiteHelper.TABLE_CATEGORIES,
				new String[]{MySQLiteHelper.CATEGORIES_COLUMN_ID,MySQLiteHelper.CATEGORIES_COLUMN_TITLE}
				, MySQLiteHelper.CATEGORIES_COLUMN_TYPE+"="+ofwhatType, null, null, null, null);
		//object.query(string table, string[] which columns,string where(cond), string args, string groupby, string having, string  orderby);
		
		//fill the static arrays with the ids and titles of the rows
		ids=new Integer[cursor.getCount()];
		categories=new String[cursor.getCount()];
		cursor.moveToFirst();
		int i=0;
		while (!cursor.isAfterLast()) {
			ids[i] = cursor.getInt(0);
			categories[i] = cursor.getString(1);
			
			cursor.moveToNext();
			i++;
		}
		cursor.close();
	}
	
}
