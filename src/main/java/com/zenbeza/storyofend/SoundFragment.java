/*
 * Shows a two-level grid of sounds: at the top level each cell is a category name from
 * SoundsDataSource.categories, and tapping one loads that category's tracks through
 * TracksDataSource and switches to a track level read from TracksDataSource.media. The inDepth
 * flag is the shared state: the adapter's getCount and getView, the click listener and upLevel all
 * branch on it, and each switch sets the adapter again so the grid rebuilds. Tapping a track runs
 * MyTask, which shows a progress dialog, stores the position in MediaPlayerActivity.currentTrack
 * and starts that activity.
 */
package com.zenbeza.storyofend;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenbeza.storyofend.db.SoundsDataSource;
import com.zenbeza.storyofend.db.TracksDataSource;

public final class SoundFragment extends Fragment {


	Activity activity;
	ViewGroup container;
	LayoutInflater inflater;
	ListView list;
	private GridView categoriesGrid;
	private SoundAdapter soundAdapter=null;
	private View fragView = null;
    private int generalPos = 1;
    private String[] ids =new String[0];
    private boolean firstTime=true;
    private ImageView imageView=null;
    private TextView textView=null; 
    public static String[] tracks=new String[0];
    public static String[] urls=new String[0];
    private MyTask task=null;
    
	public static SoundFragment newInstance(String content) {
		SoundFragment fragment = new SoundFragment();
        return fragment;
	}
	
	
	@Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	    }
 
	
	/**
	 * False shows categories; true shows the tracks of the last tapped category, plus a back cell
	 * at position 0.
	 */
	private boolean inDepth=false;
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        fragView = inflater.inflate(R.layout.sound, container, false);

		activity=this.getActivity();
		soundAdapter=new SoundAdapter(activity);
        categoriesGrid = (GridView)fragView.findViewById(R.id.sounds_gridview);
        categoriesGrid.setEmptyView(fragView.findViewById(R.id.empty));
        imageView=(ImageView)categoriesGrid.findViewById(R.id.grid_sound_image);
        textView=(TextView)categoriesGrid.findViewById(R.id.grid_sound_text);
		categoriesGrid.setAdapter(soundAdapter);
        
        return fragView;
    }
	
	
	
	/**
	 * Returns the level as it was before the call, so the caller learns whether a step back
	 * happened; at category level it changes nothing and returns false.
	 */
	public boolean upLevel(){
		boolean back=inDepth;
		if(inDepth){
			inDepth=false;
			soundAdapter.notifyDataSetChanged();
			// Setting the same adapter again makes the grid drop its cells and call getCount again
			// for the new level.
			categoriesGrid.setAdapter(soundAdapter);
			categoriesGrid.invalidateViews();
		}
        return back;
	}

	public void onBackPressed() {
		task.cancel(true);
	}	    

		public class MyTask extends AsyncTask<Void, Void, Boolean>{
	    	ProgressDialog progress;
	    	int pos=1;

	    	/**
	    	 * pos is the grid position of the tapped cell, which is 1 for the first track because
	    	 * the back cell takes 0.
	    	 */
	    	public MyTask(int position){
		    	this.pos=position;
	    	}

	    	protected void onPostExecute(Boolean result){
	    		progress.dismiss();
	    	}

	    	protected void onPreExecute(){
	    		// Indeterminate and cancelable, shown before the background work starts;
	    		// onPostExecute dismisses it.
	    		progress=ProgressDialog.show(activity, "",  " جاري تجهيز الملف الرجاء الانتظار ", true, true);

			   };

	    	@Override
	    	protected Boolean doInBackground(Void... params) {
		        try{
			        MediaPlayerActivity.currentTrack=this.pos;
			        Intent intent;
			        intent = new Intent(getActivity(), MediaPlayerActivity.class);
		            startActivity(intent);
		        }
		        catch(Exception e){
		        	Log.e("ERROR: ", e.getMessage());
		        }
	    		// Returns true even when starting the player fails; the error is only logged.
	    		return true;
	    	}
	        
	    	/**
	    	 * True only when an active network exists and reports itself connected; any exception
	    	 * is logged and gives false.
	    	 */
	    	boolean isOnline(){
	    		boolean result=false;
	    		try{
	    	        ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    	        NetworkInfo ni = cm.getActiveNetworkInfo();
	    	        if (ni != null && ni.isConnected()) {
	            		result=true;
	    	        }
	    		}
		        catch(Exception e){
		        	Log.e("ERROR: ", e.getMessage());
		        }
	    		return result;
	    	}
			
		}
	    
		public class SoundAdapter extends BaseAdapter {
			
			private Context context;
			private LayoutInflater layoutInflater;
			ProgressBar myProgressBar;
			int myProgress = 0;
			
			public SoundAdapter(Context c) {
				context = c;
		        layoutInflater = LayoutInflater.from(context);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				generalPos=position;
				View grid;  
				if (convertView == null) {  
					// A new cell is inflated only when the grid has no view to recycle; a recycled
					// cell keeps its old image and text until they are set below.
					grid = layoutInflater.inflate(R.layout.custom_library_grid_item, null);
					
				} else { 
					grid = convertView;
				}
				
				ImageView imageView = (ImageView)grid.findViewById(R.id.grid_lib_image);
				TextView textView = (TextView)grid.findViewById(R.id.grid_lib_text);
				// At track level, cell p shows media[p-1]: with three tracks getCount is 4,
				// position 0 is the back cell and position 3 shows media[2].
				if(inDepth){
					if(position==0){
						imageView.setImageResource(R.drawable.back);
						textView.setText("للخلف");	
					}
					else{
						imageView.setImageResource(R.drawable.track);
						textView.setText(TracksDataSource.media[position-1]);
					}
				}
				else{
					imageView.setImageResource(R.drawable.sound);
					textView.setText(SoundsDataSource.categories[position]);
				}
		        
				// The listener is set on the whole grid from each getView call, and each new one
				// replaces the last; the listener's own position argument, not getView's, decides
				// which cell was tapped.
				categoriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> av, View v, int position,
							long id) {
						if(inDepth){
							if(position==0){
							inDepth=false;
							soundAdapter.notifyDataSetChanged();
							categoriesGrid.setAdapter(soundAdapter);
							categoriesGrid.invalidateViews();
							}
							else{
								generalPos=position;
								task=new MyTask(position);
								task.execute();								
							}
						}
						else{
							// Tracks are fetched with the id from SoundsDataSource.ids at the same
							// index as the tapped name, and the source is closed before the level
							// switch redraws the grid.
							TracksDataSource tracksDataSource = new TracksDataSource(getActivity());
							tracksDataSource.open();
							tracksDataSource.getAllTracks(SoundsDataSource.ids[position]);
							tracksDataSource.close();
							inDepth=true;
							soundAdapter.notifyDataSetChanged();
						     categoriesGrid.setAdapter(soundAdapter);
					         categoriesGrid.invalidateViews();
						}
					}
					
				});
				return grid;
			}

			public int getCount() {
		        if(inDepth){
		    		// One extra cell for the back item at position 0.
		    		return TracksDataSource.media.length+1;
		        }
		        else{
		    		return SoundsDataSource.categories.length;
		        }
				
			}

			public Object getItem(int position) {
				return null;
			}

			public long getItemId(int position) {
				return 0;
			}
			
			}

		static class ViewHolder {
			TextView text;
		}
		
}
