/*
 * Hosts the app's two-tab screen: a ViewPager fed by the inner FragmentPagerAdapter holds the
 * about page at index 0 and the sound grid at index 1, and a TabPageIndicator shows their titles
 * from CONTENT. A banner ad and an interstitial ad both start loading when the activity is
 * created. The menu and the back key both lead to one exit confirmation dialog; confirming
 * schedules the interstitial and finishes the activity. The adapter keeps sndFrg pointing at the
 * live sound page, so the back key can first step that page up out of a track list.
 */
package com.zenbeza.storyofend;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TabPageIndicator;

public class MainActivity extends FragmentActivity {
  /**
   * Tab titles, one per page; the array's length sets the page count, and index 0 pairs with the
   * about page, index 1 with the sound page.
   */
  public static final String[] CONTENT = new String[] { 
    "  \u062d\u0648\u0644 \u0627\u0644\u062a\u0637\u0628\u064a\u0640\u0640\u0642  ", 
    "  \u0627\u0644\u0640\u062a\u0635\u0646\u064a\u0641\u0627\u062a \u0627\u0644\u0639\u0627\u0645\u0640\u0640\u0629  " 
  };

		ViewPager mPager;
		InterstitialAd interstitial;
		/**
		 * Set by the adapter when page 1 is created or restored; onKeyDown calls upLevel on it.
		 */
		SoundFragment sndFrg;
		AboutFragment aboutFrg;
		private AdView adView;
  
    PageIndicator mIndicator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.simple_tabs);
        
        TestFragmentAdapter mAdapter = new TestFragmentAdapter(getSupportFragmentManager());

        mPager = (ViewPager)findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.indicator);
        mIndicator = indicator;
        indicator.setViewPager(mPager);
        // Opens on the last page; with two titles that is index 1, the sound grid.
        mPager.setCurrentItem(mAdapter.getCount() - 1);
        
        // Look up the AdView as a resource and load a request.
		adView = (AdView) this.findViewById(R.id.adView);
		// Every callback is empty, so ad events change nothing on this screen.
		adView.setAdListener(new  AdListener() {
			@Override
		    public void	onAdClosed(){
				
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
			}

			@Override
			public void onAdLeftApplication() {
			}

			@Override
			public void onAdOpened() {
			}

			@Override
			public void onAdLoaded() {
			}
			
		});
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		
		//this is full screen ad at the end of using software
		interstitial = new InterstitialAd(this);
	    // The unit id comes from a string resource, and loading starts here so the ad can be ready
	    // by the time the user exits.
	    interstitial.setAdUnitId(getResources().getString(R.string.adUnitId));
	    
		AdRequest adRequest1 = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequest1);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
       super.onCreateOptionsMenu(menu);

       MenuInflater inflater = getMenuInflater();
       inflater.inflate(R.menu.menu, menu);

       // Returning true lets the inflated menu be shown.
       return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
       // Stays true for the two handled items; any other id takes the superclass result.
       boolean result = true;

       switch (item.getItemId())
       {
         case R.id.aboutus:
       	  AlertDialog.Builder helpBuilder=new AlertDialog.Builder(MainActivity.this);
       	  helpBuilder.setIcon(android.R.drawable.ic_dialog_info)
        	 .setTitle("حول الشركة")
        	 .setMessage("\u0644\u0645\u0639\u0631\u0641\u0640\u0640\u0629 \u0627\u0644\u0645\u0632\u064a\u062f \u0632\u0648\u0631\u0648\u0627 \u0645\u0648\u0642\u0639\u0646\u0627 \u0639\u0644\u0640\u0640\u0649 \u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a \n"
        			 +" www.app-maker.example \n"
        			 +"\u0623\u0648 \u0631\u0627\u0633\u0640\u0644\u0648\u0646\u0627 \u0639\u0644\u0640\u0649 \n"
        			 +" info@app-maker.example")       	
			.setNegativeButton("موافق", null).show();
         	 break;
         case R.id.exit:
        	 
        	confirmExit();
             break;
         default:
             result = super.onOptionsItemSelected(item);
             break;
       }

       return result;
    }
    
    private void confirmExit(){
    	
	    // Confirming runs showInterstitial and then finish; the negative button has no listener,
	    // so it only closes the dialog.
	    new AlertDialog.Builder(MainActivity.this)
	    .setIcon(android.R.drawable.ic_dialog_alert)
	    .setTitle("تأكيد الخروج")
	    .setMessage("هل تريد بالتأكيد الخروج من البرنامج")
	    .setPositiveButton("نعم", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showInterstitial();
				MainActivity.this.finish();
			}
	    }).setNegativeButton("لا", null).show();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	
    	
       boolean result = true;

       // The back key is always consumed here (result stays true), so it never takes the default
       // finish path.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
	       // The default case is written first but matches every index except 1, so page 0 goes
	       // straight to the exit dialog; on page 1, upLevel returns true when it stepped back
	       // from a track list, and only a false (already at categories) opens the exit dialog.
	       switch (mPager.getCurrentItem()) {
	       default: 
	    	   confirmExit();
	    	   break;
	       case 1:
	    	   if(!sndFrg.upLevel()){
	    		   confirmExit();
	    	   }
	    	   break;
	          
	         }
       }
       else {
          result = super.onKeyDown(keyCode, event);
       }

       return result;
    }
    
    
	void showInterstitial(){
		 // Waits 5000 ms before trying to show, with the 5 ms ticks doing nothing; if the
		 // interstitial has not finished loading by then, it is not shown.
		 CountDownTimer countDown =  new CountDownTimer(5000, 5){
			
			public void onTick(long millisUntilFinished) {
				
			}

			public void onFinish() {
                if (interstitial.isLoaded()) {
        		    interstitial.show();
        		  }
			}
		};   
		countDown.start();
	}
    
    
    class TestFragmentAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        /**
         * Starts at 2 from CONTENT; only setCount changes it.
         */
        private int mCount = CONTENT.length;

        public TestFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions map to pages as CONTENT does, 0 about and 1 sound; each new instance is
            // also stored in the activity field so the activity can reach it.
            if(position==0){
            	aboutFrg=new AboutFragment();
            	return aboutFrg;
            }
            else if(position==1){
            		sndFrg = new SoundFragment();
            		return sndFrg;	
            }
			else {
		      	Fragment fragment = new Fragment();
		        return fragment;
			}
        }

        // A fragment that the manager restores, as after a rotation, comes back here without getItem.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (position == 1) {
                sndFrg = (SoundFragment) fragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside CONTENT: with two titles, position 3 would read
            // CONTENT[1].
            return CONTENT[position % CONTENT.length].toUpperCase();
        }

        @Override
        public int getIconResId(int index) {
          // Every tab gets 0 as its icon id.
          return 0;
        }

        @Override
        public int getCount() {
            // The page count comes from CONTENT's length, which is two.
            return CONTENT.length;
        }

        public void setCount(int count) {
            // Accepts only 1 to 10: setCount(3) stores 3 and notifies observers, while 0 or 11 is
            // ignored with no notification.
            if (count > 0 && count <= 10) {
                mCount = count;
                notifyDataSetChanged();
            }
        }
    }
}
