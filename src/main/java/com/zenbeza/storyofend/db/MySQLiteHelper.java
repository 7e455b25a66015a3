/*
 * Defines a local SQLite database with four tables (articles, sound, category, meta) as name
 * constants and create statements. onCreate builds those tables on first open and seeds a single
 * 'last_update' meta row holding a seconds-of-year stamp. onUpgrade drops all four tables and
 * rebuilds them through onCreate. isUpdateRequired and isUpdateRequiredforEStory read that meta
 * value to decide whether a refresh is due, and changeLastUpdate overwrites it with -55, the
 * marker isUpdateRequiredforEStory checks for. Each of these three methods opens the writable
 * database itself and closes it before returning.
 */
package com.zenbeza.storyofend.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Calendar;

public class MySQLiteHelper extends SQLiteOpenHelper {
	public static final String TABLE_ARTICLES = "articles";
	public static final String ARTICLES_COLUMN_ID = "_id";
	public static final String ARTICLES_COLUMN_TITLE = "title";
	public static final String ARTICLES_COLUMN_CATEGORY = "category";
	public static final String ARTICLES_COLUMN_DESCRIPTION = "description";
	public static final String ARTICLES_COLUMN_STAMP = "datetime_stamp";

	public static final String TABLE_SOUND = "sound";
	public static final String SOUND_COLUMN_ID = "_id";
	public static final String SOUND_COLUMN_TITLE = "title";
	public static final String SOUND_COLUMN_URL = "url";
	public static final String SOUND_COLUMN_CATEGORY = "category";
	public static final String SOUND_COLUMN_TRACKPARENTCATEGORYID = "parentcat";

	
	public static final String TABLE_CATEGORIES = "category";
	public static final String CATEGORIES_COLUMN_ID = "_id";
	public static final String CATEGORIES_COLUMN_TITLE = "title";
	public static final String CATEGORIES_COLUMN_TYPE = "type";


	public static final String TABLE_META = "meta";
	public static final String META_COLUMN_ID = "_id";
	public static final String META_COLUMN_NAME = "item_name";
	public static final String META_COLUMN_VALUE = "item_value";

	private static final String DATABASE_NAME = "storyofend.db";
	private static final int DATABASE_VERSION = 1;

	public static final String CATEGORY_TABLE_CREATE = "create table "
			+TABLE_CATEGORIES + "(" 
			+CATEGORIES_COLUMN_ID
			+ " integer primary key autoincrement, " 
			+CATEGORIES_COLUMN_TITLE+ " text not null, " 
			+MySQLiteHelper.CATEGORIES_COLUMN_TYPE+ " integer not null);";
	
	/**
	 * This is an instance field, so the stamp is taken when the helper object is constructed, not
	 * when onCreate later runs the insert.
	 */
	public final String META_DEFAULT_RECORD = "insert into "+TABLE_META +" ("+META_COLUMN_NAME+","+META_COLUMN_VALUE+") " +
								"VALUES ('last_update','"+String.valueOf(MySQLiteHelper.currentTimeStamp())+"');";
	
	
	public static final String ARTICLE_TABLE_CREATE = "create table " + TABLE_ARTICLES + "("
	+ ARTICLES_COLUMN_ID+ " integer primary key autoincrement, " + ARTICLES_COLUMN_TITLE
	 + " text not null, " + ARTICLES_COLUMN_DESCRIPTION + " text not null, "
	 + ARTICLES_COLUMN_STAMP+ " text not null, " +ARTICLES_COLUMN_CATEGORY + " integer not null);";
	
	public static final String SOUND_TABLE_CREATE = "create table " 
	+ TABLE_SOUND + "("
	+ SOUND_COLUMN_ID+ " integer primary key autoincrement, " 
	+ SOUND_COLUMN_TITLE + " text null, "
	 + SOUND_COLUMN_URL + " text not null, " 
	 + SOUND_COLUMN_CATEGORY+ " integer not null, " 
	 + SOUND_COLUMN_TRACKPARENTCATEGORYID+" text not null);";
	
	public static final String META_TABLE_CREATE = "create table " 
		+ TABLE_META + "("
		+ META_COLUMN_ID+ " integer primary key autoincrement, " 
		+ META_COLUMN_NAME + " text null, "
		 + META_COLUMN_VALUE + " text not null);";

	// seconds elapsed since the start of the year
	public static int currentTimeStamp ()
	{
		int time=0;
		Calendar c = Calendar.getInstance();
		int day =	c.get(Calendar.DAY_OF_YEAR);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec=c.get(Calendar.SECOND);
		// Example: day 2 of the year at 01:00:30 gives 3600 + 30 + 2*86400 = 176430. DAY_OF_YEAR
		// starts at 1, so midnight on the first day is 86400, not 0. The count restarts at each
		// new year, and its largest value (366*86400 = 31622400) fits in an int.
		time=(((hour*60)*60)+(min*60)+sec)+((day*60)*60)*24;
		
		return time;
	}
	/**
	 * calls base class constructor
	 */
	public MySQLiteHelper(Context context) {
		// Raising DATABASE_VERSION above 1 makes the platform call onUpgrade on the next open.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite
	 * .SQLiteDatabase)
	 */
	// Method is called during creation of the database
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The four tables must exist before the meta insert below runs.
		database.execSQL(ARTICLE_TABLE_CREATE);
		database.execSQL(SOUND_TABLE_CREATE);
		database.execSQL(CATEGORY_TABLE_CREATE);
		database.execSQL(META_TABLE_CREATE);
		
		//insert default meta record
		database.execSQL(META_DEFAULT_RECORD);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.
	 * sqlite.SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every table is dropped, so stored articles, sounds and categories are lost, and onCreate
		// reseeds the meta row with a fresh stamp.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SOUND);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CATEGORIES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_META);
		onCreate(db);
	}
	
	public boolean isUpdateRequired() {
		boolean val=false;
		SQLiteDatabase mDb= this.getWritableDatabase();

		// onCreate inserts one 'last_update' row, so the loop normally runs once, and val reflects
		// the last row read.
		Cursor cursor = mDb.query(MySQLiteHelper.TABLE_META,
				new String[]{MySQLiteHelper.META_COLUMN_VALUE}
				, MySQLiteHelper.META_COLUMN_NAME+"="+"'last_update'", null, null, null, null);
		int last_stamp=0;
		cursor.moveToFirst();
		int i=0;
		while (!cursor.isAfterLast()) {
			
			// The value is stored as text and parsed here, so a non-numeric value throws
			// NumberFormatException.
			last_stamp=Integer.valueOf(cursor.getString(0));
			Log.e("currentTimeStamp()-lastUpdate",String.valueOf(currentTimeStamp()-last_stamp));
			int timedifferane=currentTimeStamp()-last_stamp;
			// Example: stored 176430 and now 262831 gives a difference of 86401, which exceeds
			// 86400, so val is true. A difference below 10 also sets true; this covers a row
			// seeded moments ago and a negative difference after the count restarts at a new year.
			if(timedifferane>86400//this is equal to 24Hours
					|| timedifferane<10 //this is less than 10 seconds
					)
			val=true;
			
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		// Closing the helper closes its open database, so callers must not keep using a database
		// obtained from this same instance.
		this.close();
		return val;
	}
	public boolean isUpdateRequiredforEStory() {
		boolean val=false;
		SQLiteDatabase mDb= this.getWritableDatabase();
		Cursor cursor = mDb.query(MySQLiteHelper.TABLE_META,
				new String[]{MySQLiteHelper.META_COLUMN_VALUE}
				, MySQLiteHelper.META_COLUMN_NAME+"="+"'last_update'", null, null, null, null);
		int last_stamp=0;
		
		cursor.moveToFirst();
		int i=0;
		while (!cursor.isAfterLast()) {
			
			last_stamp=Integer.valueOf(cursor.getString(0));
			// True if any 'last_update' row holds a value other than -55; with no such row, val
			// stays false.
			if(last_stamp!=-55)
			val=true;
			cursor.moveToNext();
			i++;
		}
		cursor.close();
		this.close();
		return val;
	}
	public void changeLastUpdate ()
	{
		SQLiteDatabase mDb= this.getWritableDatabase();
		// After this, isUpdateRequiredforEStory returns false until onCreate reseeds the row, for
		// example after onUpgrade.
		mDb.execSQL("UPDATE "+MySQLiteHelper.TABLE_META + " SET "+MySQLiteHelper.META_COLUMN_VALUE+" = -55 WHERE item_name = 'last_update'");
		mDb.close();
	
	}
	public static boolean successedupdatedatfirsttime=false;
}
