/*
 * Home screen that copies the bundled database file from the assets on every create and opens the
 * alpha screen from the bt_az button. Its banner area cycles ads the same way as the detail
 * screen: a background looper thread requests MobFox ads on REFRESH_AD messages. MobFox failures
 * fall back to the Mobclix banner, and load callbacks requeue the request every three minutes.
 * Pause clears queued requests, resume sends one at once, and destroy quits the looper.
 */
package com.elmeren.lithotherapy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;

/**
 * Serves as the listener for both ad SDKs. Its callbacks switch the ViewFlipper between child 0
 * (MobFox) and child 1 (Mobclix) and keep the refresh chain alive.
 */
public class litho extends Activity implements BannerListener, MobclixAdViewListener {

	private static final String TAG = "litho";
	MobclixMMABannerXLAdView mobclix_view_banner;
	private static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";
	/**
	 * 180000 ms, so a new ad round starts 3 minutes after each load result.
	 */
	private static final long REFRESH_INTERVAL = 180000;
	/**
	 * This is a fixed path inside this package's private data folder. copyDataBase writes
	 * base_litho to getDatabasePath(DB_NAME) instead, the file that openOrCreateDatabase opens.
	 */
	public static String DB_PATH = "/data/data/com.elmeren.lithotherapy/databases/";
	/**
	 * Used both as the asset file name and as the database file name passed to getDatabasePath.
	 */
	public static String DB_NAME = "base_litho";
	public static String DB_TABLE = "table_litho";
	
	private static final int REFRESH_AD = 101;

	private LinearLayout layout;

	private ViewFlipper viewFlipper;

	private MobFoxView mobfoxView;
	
	Button bt_az;
	Button bt_couleur;
	
	
	private volatile Looper refreshLooper;
	private volatile Handler refreshHandler;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// background looper that asks MobFox for a new ad on each REFRESH_AD message
		 final CountDownLatch refreshReady = new CountDownLatch(1);
		 Thread refreshThread = new Thread() {
		  @Override
		  public void run() {
		   Log.v(TAG, "Refresh Thread started");
		   Looper.prepare();
		   refreshLooper = Looper.myLooper();
		   refreshHandler = new Handler(refreshLooper) {
		    @Override
		    public void handleMessage(Message msg) {
		     switch (msg.what) {
		     case REFRESH_AD:
		      Log.v(TAG, "Refresh Ad message received. Requesting ad from MobFox");
		      mobfoxView.loadNextAd();
		      break;
		     }
		    }
		   };
		   refreshReady.countDown();
		   Looper.loop();
		   Log.i(TAG, "Refresh Thread stopped");
		  }
		 };
		 refreshThread.start();
		 // Waits for refreshHandler, so that onResume sends the first REFRESH_AD.
		 try {
		  refreshReady.await();
		 } catch (InterruptedException e) {
		  // If interrupted, refreshHandler may still be null; onResume and the callbacks then skip
		  // scheduling.
		  Thread.currentThread().interrupt();
		 }
		     layout = (LinearLayout)findViewById(R.id.main_layout);
		     boolean showAnimations = true;
		     boolean showLocation = true;
			 mobfoxView = new MobFoxView(this, MOBFOX_PUBLISHER_ID, Mode.LIVE, showLocation, showAnimations);
			 mobfoxView.setBannerListener(this);
			 mobclix_view_banner = new MobclixMMABannerXLAdView(this);
		     mobclix_view_banner.addMobclixAdViewListener(this);
			
			   viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_pub);
			   viewFlipper.addView(mobfoxView);
			   viewFlipper.addView(mobclix_view_banner);
			   if (showAnimations) {
			       Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			       in.setDuration(1000);
			       Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f , Animation.RELATIVE_TO_SELF, -1.0f);
			       out.setDuration(1000);
			       viewFlipper.setInAnimation(in);
			       viewFlipper.setOutAnimation(out);
			          
			       viewFlipper.setAnimateFirstView(true);
			   }
			   viewFlipper.setDisplayedChild(0);
			   
			   // Hidden until the first successful load from either SDK sets it VISIBLE.
			   viewFlipper.setVisibility(View.GONE);
	  
		bt_az=(Button)findViewById(R.id.bt_az);

		bt_couleur=(Button)findViewById(R.id.bt_couleur);
		
		bt_az.setOnClickListener(click_az);
		
		// The copy runs on every onCreate. An IOException is only printed, and the screen still
		// opens.
		try {
			copyDataBase();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	
	@Override
	 public void onResume() {
	  super.onResume();
	  if (refreshHandler != null) {
	   refreshHandler.removeMessages(REFRESH_AD);
	   refreshHandler.sendEmptyMessage(REFRESH_AD);
	  }
	 }
	
	
	
	
	View.OnClickListener click_az = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "click_commenter");
			// Starts alpha with no extras.
			Intent i = new Intent(litho.this,alpha.class);
		    startActivity(i);
							
		}
	};
	
	// copies the bundled database from the assets into the app's databases folder
	public void copyDataBase() throws IOException{
		Log.d(TAG, "debut de la copy");  
		// getDatabasePath yields the file that openOrCreateDatabase opens; mkdirs creates the
		// databases folder when missing and simply returns false when it already exists.
		File dir = getDatabasePath(DB_NAME).getParentFile();
		dir.mkdirs();
    	InputStream myInput = getAssets().open(DB_NAME);
    	String outFileName = getDatabasePath(DB_NAME).getPath();
    	// FileOutputStream truncates an existing file, so each call replaces the database with the
    	// asset copy.
    	OutputStream myOutput = new FileOutputStream(outFileName);
    	byte[] buffer = new byte[1024];
    	int length;
    	// Copies in chunks of up to 1024 bytes until read returns -1 at end of stream; a 2500-byte
    	// asset is written as 1024, 1024 and 452 bytes.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    		}
    	// The output is flushed and closed before the input is closed.
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
    	Log.d(TAG, "fin de la copy");  
	    	
	} 

	public void onSuccessfulLoad(MobclixAdView view) {
		Log.v("MobclixAdvertisingView", "The ad request was successful!");  
		
		
		view.setVisibility(View.VISIBLE);
		viewFlipper.setVisibility(View.VISIBLE);
		
		// Switches to child 1 on the UI thread unless the Mobclix banner is already shown.
		runOnUiThread(new Runnable() {
			public void run() {
			if (viewFlipper.getCurrentView() != mobclix_view_banner) {
					viewFlipper.setDisplayedChild(1);
					}
			}
		});

	   if (refreshHandler != null) {
	   refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
	  }
	}
	  public void onFailedLoad(MobclixAdView view, int errorCode) {
	   Log.v("MobclixAdvertisingView", "The ad request failed with error code: " + errorCode);  
	    // Even a failed Mobclix load queues the next MobFox round.
	    if (refreshHandler != null) {
	    refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
	       }
	  }
	  @Override
	public void onAdClick(MobclixAdView adView) {
	 Log.v("MobclixAdvertisingView", "Ad clicked!");  
	}
	@Override
	public void onCustomAdTouchThrough(MobclixAdView adView,
	     String customResponse) {
	 Log.v("MobclixAdvertisingView", "The custom ad responded with '" + customResponse + "' when touched!");  
	}
	@Override
	public boolean onOpenAllocationLoad(MobclixAdView adView,
	     int openAllocationCode) {
	 Log.v("MobclixAdvertisingView", "The ad request returned open allocation code: " + openAllocationCode);  
	  return false;
	}

	 @Override
	  public String keywords() {
	      return "mobclix,android,news,music,sport";
	  }
	  @Override
	  public String query() {
	  return "query";
	 }
	   @Override
	  public void noAdFound() {
	   Log.v(TAG, "No ad Found from MobFox. Falling back to mobclix");  
	    try {
	    // Only a thrown exception queues the retry here; a normal getAd call leaves scheduling to
	    // the Mobclix callbacks.
	    mobclix_view_banner.getAd();
	    } catch (Exception e) {
	     if (refreshHandler != null) {
	             refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
	            }
	    }
	  }
	  @Override
	  public void bannerLoadFailed(RequestException e) {
	   Log.v(TAG, "Error loading MobFox ad. Falling back to Mobclix");  
	    try {
	   mobclix_view_banner.getAd();
	    } catch (Exception e2) {
	     if (refreshHandler != null) {
	             refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
	            }
	    }
	  }
	@Override
	  public void bannerLoadSucceeded() {
	   Log.v(TAG, "New ad loaded from MobFox");  
	   
	    viewFlipper.setVisibility(View.VISIBLE);
		
		runOnUiThread(new Runnable() {
			public void run() {
			// Switches back to child 0 so a fresh MobFox ad replaces a Mobclix fallback.
			if (viewFlipper.getCurrentView() != mobfoxView) {
					viewFlipper.setDisplayedChild(0);
					}
			}
		});
	   if (refreshHandler != null) {
	    refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
	   }
	 }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (refreshLooper != null) {
			// Ends the refresh thread's loop; the nulled fields stop later callbacks from
			// scheduling.
			refreshLooper.quit();
			refreshLooper = null;
			refreshHandler = null;
		}
		Log.i(TAG, "Activity destroyed");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (refreshHandler != null) {
            // No ad requests are queued while paused.
            refreshHandler.removeMessages(REFRESH_AD);
           }
		mobfoxView.pause();
		Log.i(TAG, "OnPause");
		
	}

}
