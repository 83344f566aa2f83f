/*
 * Shows one stone's detail page built from intent extras, under a banner that rotates between two
 * ad SDKs. onCreate starts a background looper thread and blocks until its handler exists. It then
 * builds a ViewFlipper holding the MobFox view at index 0 and the Mobclix banner at index 1,
 * hidden until an ad arrives. The image and each text section are shown only when their extra is
 * non-empty. Ad requests run as a cycle: onResume sends REFRESH_AD, the looper asks MobFox, MobFox
 * failure falls back to Mobclix, and load results queue the next REFRESH_AD three minutes later;
 * onPause drops pending requests and onDestroy stops the looper.
 */
package com.elmeren.lithotherapy;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobclix.android.sdk.MobclixAdView;
import com.mobclix.android.sdk.MobclixAdViewListener;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.Mode;
import com.mobfox.sdk.RequestException;

import java.util.concurrent.CountDownLatch;

/**
 * Listens to both SDKs; its load callbacks are the only places that queue a delayed REFRESH_AD, so
 * the refresh chain continues only while one of them fires.
 */
public class fiche extends Activity implements BannerListener, MobclixAdViewListener {

	private static final String TAG = "litho fiche";
	MobclixMMABannerXLAdView mobclix_view_banner;
	private static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";
	/**
	 * Delay in milliseconds between ad rounds: 180000 ms = 180 s = 3 minutes.
	 */
	private static final long REFRESH_INTERVAL = 180000;

	/**
	 * The Message.what value the refresh handler acts on; any other value falls through the switch
	 * and is ignored.
	 */
	private static final int REFRESH_AD = 101;

	private LinearLayout layout;

	private ViewFlipper viewFlipper;

	private MobFoxView mobfoxView;
	
	
	TextView tv_nom;
	ImageView tv_image;
	TextView tv_signe;
	TextView tv_symbolique;
	TextView tv_purification;
	TextView tv_propriete;
	
	TextView titre_symbolique;
	TextView titre_signe;
	TextView titre_purification;
	TextView titre_propriete;
	
	/**
	 * Raw extras as received; Bundle.getString gives null for any key the caller did not put.
	 */
	String nom;
	String image;
	String symbolique;
	String signe;
	String purification;
	String propriete;
	
	/**
	 * Both are assigned on the refresh thread, not the UI thread, and onCreate waits for them.
	 * onDestroy sets them back to null, so every use checks refreshHandler for null first.
	 */
	private volatile Looper refreshLooper;
	private volatile Handler refreshHandler;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fiche);
		
		// background looper that asks MobFox for a new ad on each REFRESH_AD message
		 final CountDownLatch refreshReady = new CountDownLatch(1);
		 // Looper.prepare must run on this thread before the Handler is bound to its looper.
		 // countDown comes only after refreshHandler is assigned, so the UI thread sees it set
		 // once await returns. Looper.loop then blocks here until onDestroy calls quit.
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
		  // On interrupt the flag is restored and onCreate carries on; refreshHandler may still be
		  // null then, which the null checks in the other methods tolerate.
		  Thread.currentThread().interrupt();
		 }
		     layout = (LinearLayout)findViewById(R.id.main_layout3);
		     boolean showAnimations = true;
		     boolean showLocation = true;
			 mobfoxView = new MobFoxView(this, MOBFOX_PUBLISHER_ID, Mode.LIVE, showLocation, showAnimations);
			 mobfoxView.setBannerListener(this);
			 mobclix_view_banner = new MobclixMMABannerXLAdView(this);
		     mobclix_view_banner.addMobclixAdViewListener(this);
			
			   viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipper_pub);
			   // Add order fixes the child indices, 0 for MobFox and 1 for Mobclix, which the load
			   // callbacks use to pick the shown banner.
			   viewFlipper.addView(mobfoxView);
			   viewFlipper.addView(mobclix_view_banner);
			   if (showAnimations) {
			       // The incoming banner slides from one own height below (Y 1.0) up to rest
			       // (0.0), and the outgoing one from rest up by one height (-1.0), each over 1000
			       // ms.
			       Animation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			       in.setDuration(1000);
			       Animation out = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f , Animation.RELATIVE_TO_SELF, -1.0f);
			       out.setDuration(1000);
			       viewFlipper.setInAnimation(in);
			       viewFlipper.setOutAnimation(out);
			          
			       viewFlipper.setAnimateFirstView(true);
			   }
			   viewFlipper.setDisplayedChild(0);
			   
			   // Kept GONE until a load callback sets it VISIBLE, so no empty ad slot takes space
			   // before the first ad.
			   viewFlipper.setVisibility(View.GONE);
	  
		
		
		tv_nom=(TextView)findViewById(R.id.tv_nom); 
		tv_image=(ImageView)findViewById(R.id.tv_image);
		tv_symbolique=(TextView)findViewById(R.id.tv_symbolique);
		tv_signe=(TextView)findViewById(R.id.tv_signe);
		tv_purification=(TextView)findViewById(R.id.tv_purification);
		tv_propriete=(TextView)findViewById(R.id.tv_propriete);
		
		
		
		titre_symbolique=(TextView)findViewById(R.id.titre_symbolique);
		titre_signe=(TextView)findViewById(R.id.titre_signe);
		titre_purification=(TextView)findViewById(R.id.titre_purification);
		titre_propriete=(TextView)findViewById(R.id.titre_propriete);
		
		
		Bundle extras = getIntent().getExtras(); 
		nom = extras.getString("nom"); 
		image = extras.getString("image");
		symbolique = extras.getString("symbolique");
		signe = extras.getString("signe");
		purification = extras.getString("purification");
		propriete = extras.getString("propriete");
		
		Log.d(TAG, "recu nom="+nom); 
		Log.d(TAG, "image:"+image); 
		Log.d(TAG, "symbolique:"+symbolique); 
		Log.d(TAG, "signe:"+signe); 
		Log.d(TAG, "purification:"+purification); 
		Log.d(TAG, "propriete:"+propriete); 
		
		tv_nom.setText(nom);
		
		
		// A null or empty name hides the ImageView. Otherwise the name is resolved at run time
		// against this package: an extra "x" becomes "drawable/x".
		if(image==null){
			Log.d(TAG, "image null");
			tv_image.setVisibility(View.GONE);
		}else if( image.equals("") ){
			Log.d(TAG, "image absente");
			tv_image.setVisibility(View.GONE);
		}else{
			Log.d(TAG, "image presente");
			tv_image.setVisibility(View.VISIBLE);
			tv_image.setImageResource(getResources().getIdentifier("drawable/"+image, null, getPackageName())  );
		}
			
		
		// A section's title is hidden together with its body when the text is null or empty, so no
		// heading shows without content; signe, purification and propriete below follow the same
		// pattern.
		if(symbolique==null){
			Log.d(TAG, "symbolique absente");
			titre_symbolique.setVisibility(View.GONE);
			tv_symbolique.setVisibility(View.GONE);
		}else if( symbolique.equals("") ){
			Log.d(TAG, "symbolique absente");
			titre_symbolique.setVisibility(View.GONE);
			tv_symbolique.setVisibility(View.GONE);
		}else{
			Log.d(TAG, "symbolique presente");
			titre_symbolique.setVisibility(View.VISIBLE);
			tv_symbolique.setVisibility(View.VISIBLE);
			tv_symbolique.setText(symbolique);
		}
		
		if(signe==null){
			Log.d(TAG, "signe absente");
			titre_signe.setVisibility(View.GONE);
			tv_signe.setVisibility(View.GONE);
		}else if( signe.equals("") ){
			Log.d(TAG, "signe absente");
			titre_signe.setVisibility(View.GONE);
			tv_signe.setVisibility(View.GONE);
		}else{
			Log.d(TAG, "signe presente");
			titre_signe.setVisibility(View.VISIBLE);
			tv_signe.setVisibility(View.VISIBLE);
			tv_signe.setText(signe);
		}
		if(purification==null){
			Log.d(TAG, "purification absente");
			titre_purification.setVisibility(View.GONE);
			tv_purification.setVisibility(View.GONE);
		}else if( purification.equals("") ){
			Log.d(TAG, "purification absente");
			titre_purification.setVisibility(View.GONE);
			tv_purification.setVisibility(View.GONE);
		}else{
			Log.d(TAG, "purification presente");
			titre_purification.setVisibility(View.VISIBLE);
			tv_purification.setVisibility(View.VISIBLE);
			tv_purification.setText(purification);
		}
		if(propriete==null){
			Log.d(TAG, "propriete absente");
			titre_propriete.setVisibility(View.GONE);
			tv_propriete.setVisibility(View.GONE);
		}else if( propriete.equals("") ){
			Log.d(TAG, "propriete absente");
			titre_propriete.setVisibility(View.GONE);
			tv_propriete.setVisibility(View.GONE);
		}else{
			Log.d(TAG, "propriete presente");
			titre_propriete.setVisibility(View.VISIBLE);
			tv_propriete.setVisibility(View.VISIBLE);
			tv_propriete.setText(propriete);
		}
	}
	
	@Override
	 public void onResume() {
	  super.onResume();
	  // Removing first leaves exactly one REFRESH_AD queued, sent at once, including the first
	  // resume after onCreate; any delayed one still pending is dropped too.
	  if (refreshHandler != null) {
	   refreshHandler.removeMessages(REFRESH_AD);
	   refreshHandler.sendEmptyMessage(REFRESH_AD);
	  }
	 }

	public void onSuccessfulLoad(MobclixAdView view) {
		Log.v("MobclixAdvertisingView", "The ad request was successful!");  
		
		
		view.setVisibility(View.VISIBLE);
		viewFlipper.setVisibility(View.VISIBLE);
		
		// The child switch is posted to the UI thread and skipped when the Mobclix banner is
		// already current.
		runOnUiThread(new Runnable() {
			public void run() {
			if (viewFlipper.getCurrentView() != mobclix_view_banner) {
					viewFlipper.setDisplayedChild(1);
					}
			}
		});

	   // Queues the next round 3 minutes later; that round starts again with MobFox, since the
	   // handler only calls loadNextAd.
	   if (refreshHandler != null) {
	   refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);
	  }
	}
	  /**
	   * A failed Mobclix request still queues the next round, so a failure does not end the cycle.
	   */
	  public void onFailedLoad(MobclixAdView view, int errorCode) {
	   Log.v("MobclixAdvertisingView", "The ad request failed with error code: " + errorCode);  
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
	   // Mobclix is tried as a fallback. Only if getAd throws is the retry queued here; otherwise
	   // onSuccessfulLoad or onFailedLoad queues it.
	   Log.v(TAG, "No ad Found from MobFox. Falling back to mobclix");  
	    try {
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
	   
	    // Shows the flipper and switches to child 0 unless MobFox is already current, then queues
	    // the next round.
	    viewFlipper.setVisibility(View.VISIBLE);
		
		runOnUiThread(new Runnable() {
			public void run() {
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
		// quit makes Looper.loop return, so the refresh thread logs and ends. Nulling both fields
		// makes later callbacks skip scheduling.
		if (refreshLooper != null) {
			refreshLooper.quit();
			refreshLooper = null;
			refreshHandler = null;
		}
		Log.i(TAG, "Activity destroyed");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Drops every pending or delayed REFRESH_AD so no request fires while paused; onResume
		// sends a fresh one.
		if (refreshHandler != null) {
            refreshHandler.removeMessages(REFRESH_AD);
           }
		mobfoxView.pause();
		Log.i(TAG, "OnPause");
		
	}

}
