/*
 * Startup screen that fills the local sound catalogue before opening the main screen. If
 * MySQLiteHelper says an update is needed, DownloadTask fetches a JSON category list in the
 * background, replaces the stored categories and tracks, reloads them and calls finishLoading;
 * otherwise init reloads the stored data and calls finishLoading after a 2-second delay. A status
 * line shows progress through the static currentStatus and loadStatus, redrawn by a UI-thread
 * Handler. The back key offers to skip loading and go straight to the main screen.
 */
package com.zenbeza.storyofend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.zenbeza.storyofend.db.CategoriesDataSource;
import com.zenbeza.storyofend.db.MySQLiteHelper;
import com.zenbeza.storyofend.db.SoundsDataSource;
import com.zenbeza.storyofend.db.TracksDataSource;
import com.zenbeza.storyofend.helperclasses.TextViewPlus;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Splash extends Activity{

	/**
	 * Milliseconds that init waits before finishLoading: 2000, that is 2 seconds.
	 */
	private static final long SPLASH_DISPLAY_LENGTH = 2000;
	public static String[] articles;
	Activity activity;
	public static Integer currentStatus=0;
	/**
	 * When true, finishLoading closes this screen without opening MainActivity; update sets it.
	 */
	public static boolean isFromUpdate = false;
	/**
	 * Static so that the static changeStatus can reach the view set in onCreate.
	 */
	private static TextViewPlus loadStatus;
	int myProgress = 0;	
	MySQLiteHelper helper;

	private CategoriesDataSource categoriesDataSource ;
	private static TracksDataSource tracksDataSource ;
	private SoundsDataSource soundsDataSource ;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		loadStatus=(TextViewPlus)findViewById(R.id.load_status); 

		categoriesDataSource = new CategoriesDataSource(this);
		soundsDataSource = new SoundsDataSource(this);
		tracksDataSource = new TracksDataSource(this);
		helper = new MySQLiteHelper(this);

  		if (helper.isUpdateRequiredforEStory()) {
  			new DownloadTask().execute();
		}
		else {
  			init();
		}
	}

	public void update(Context context) {
		isFromUpdate = true;
		this.categoriesDataSource = new CategoriesDataSource(context);
		this.soundsDataSource = new SoundsDataSource(context);
		// tracksDataSource is a static field, so this replaces the instance shared by every
		// Splash.
		this.tracksDataSource = new TracksDataSource(context);
		new DownloadTask().execute();
	}

	public static void changeStatus() {
		// Only status 3, which SyncSounds sets, shows text; any other value clears the line.
		switch (currentStatus) {
		case 3:
			loadStatus.setText("جاري تحميل الصوتيات");
			break;
		default:
			loadStatus.setText("");
			break;
		}
	}

	private void init(){
		categoriesDataSource.open();
		categoriesDataSource.getAllCategories((1+2));
		categoriesDataSource.close();

		soundsDataSource.open();
		// Uses the same value, 5, that SyncSounds passes to insertCategory for each downloaded
		// category.
		soundsDataSource.getAllCategories(1+2+2);
		soundsDataSource.close();
  	
    /* New Handler to start MainActivity 
     * and close this Splash-Screen after some seconds.*/
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				// After "cancel loading" the main screen is already open, and finishLoading opens none.
				finishLoading();
			}
		}, SPLASH_DISPLAY_LENGTH);
	}
	
	public class DownloadTask extends AsyncTask<Void, Void, Boolean>{
		ProgressDialog progress=null;
		Handler myHandle;

		protected void onPostExecute(Boolean result){
				
			finishLoading();
		}

		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);
		}

		protected void onPreExecute(){
			// Created in onPreExecute, which runs on the UI thread, so handleMessage and its
			// changeStatus call run there while doInBackground only posts messages.
			myHandle = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					changeStatus();
				}
			};
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The messages sent around SyncSounds make the UI thread redraw the status line
				// from currentStatus.
				myHandle.sendMessage(myHandle.obtainMessage());
				SyncSounds();
				myHandle.sendMessage(myHandle.obtainMessage());

				categoriesDataSource.open();
				categoriesDataSource.getAllCategories(1+2);
				categoriesDataSource.close();

				soundsDataSource.open();
				soundsDataSource.getAllCategories(1+2+2);
				soundsDataSource.close();
				
				
			} catch (Exception e) {
				// Any failure is only printed and true is still returned, so onPostExecute always
				// reaches finishLoading.
				e.printStackTrace();
			}
			return true;
		}
	}

	private void finishLoading(){
		// The isFinishing check stops a second main screen from opening when the back-key dialog
		// has already opened one and finished this activity.
		if (!isFromUpdate && !isFinishing()){
			Intent mainIntent = new Intent(this, MainActivity.class);
			this.startActivity(mainIntent); 
		}
		finish();
	}
	
	private void SyncSounds() {
		try {
			currentStatus = 3;
			URL address = new URL("http://apps.app-maker.example/files/getCategory.php?ins=2&type=audio");
			RestJsonClient client = new RestJsonClient();
			JSONArray rootJsonArray = client.connect(address.toString());

			// Stored categories and tracks are wiped only when the reply has items, so an empty
			// reply keeps the old data.
			if(rootJsonArray.length()>0){
				soundsDataSource.truncateCategories();
				tracksDataSource.truncateTracks();
			}
			
			soundsDataSource.open();
			tracksDataSource.open();

			if (rootJsonArray != null && rootJsonArray.length() > 0) {
				for (int i = 0; i < rootJsonArray.length(); i++) {
					JSONObject objectItem = rootJsonArray.getJSONObject(i);
					String currentCategoryID = objectItem.getString("id");
					// The local row id returned here links each track to its category, alongside
					// the category id from the server.
					long insertId = soundsDataSource.insertCategory(objectItem.getString("name"), 1+2+2);
					// A null or empty files array leaves the category with no tracks.
					if (!objectItem.isNull("files")) {
						if (objectItem.getJSONArray("files").length() > 0) {
							JSONArray subItem = objectItem.getJSONArray("files");
							for (int j = 0; j < subItem.length(); j++) {
								JSONObject subItemObject = subItem.getJSONObject(j);
								tracksDataSource.insertTrack(subItemObject.getString("name"), subItemObject.getString("path"), (int)insertId, currentCategoryID);
							}
						}
					}
				}
				// The last-update mark moves only after a non-empty reply has been stored.
				helper.changeLastUpdate();
			}
		} catch (JSONException e) {
			// SyncSounds runs in the download task's background thread; a dialog is shown on the UI thread.
			runOnUiThread(new Runnable(){
				@Override
				public void run() {
					new AlertDialog.Builder(Splash.this).setTitle("خطأ أثناء تحميل المعلومات").
					setMessage("الرجاء التاكد من اتصالك بالانترنت").setNeutralButton("موافق", null).show();
				}
			});
			e.printStackTrace();
		}
		catch (MalformedURLException e) {
			e.printStackTrace();
		} finally {
			// Both sources are closed whatever happened, including after a JSON error.
			soundsDataSource.close();
			tracksDataSource.close();
		}
	}
	
	private void confirmExit(){
	    new AlertDialog.Builder(this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle("إلغاء التحميل")
	    .setMessage("ايقاف تحميل التصنيفات والانتقال للواجهة الرئيسية")
	    .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The download task may have opened the main screen before this answer came.
				if (Splash.this.isFinishing()) {
					return;
				}
				init();
				Intent mainIntent = new Intent(Splash.this, MainActivity.class);
				Splash.this.startActivity(mainIntent);            	
				Splash.this.finish();
			}
	    }).setNegativeButton("لا", null).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key never closes this screen directly; it always opens the cancel dialog and
		// returns true.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			confirmExit();
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

}
