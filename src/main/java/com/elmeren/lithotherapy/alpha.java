/*
 * Lists stones read from a SQLite database shipped as an asset, and rotates a banner between two
 * ad views. onCreate starts a looper thread for refresh messages, puts the MobFox and Mobclix
 * banners in a ViewFlipper, copies the asset database to the app's database path, then reads every
 * table row into six parallel arrays indexed by row position. IconicAdapter draws each list row
 * from those arrays, and a tap sends that position's six values to the fiche activity. Ad
 * callbacks show the flipper, switch to the banner that loaded, fall back from MobFox to Mobclix
 * on failure and schedule the next REFRESH_AD; onPause drops pending ones and onDestroy stops the
 * thread.
 */
package com.elmeren.lithotherapy;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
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

public class alpha extends ListActivity implements BannerListener, MobclixAdViewListener{
public static String DB_PATH = "/data/data/com.elmeren.lithotherapy/databases/";
/**
 * Serves both as the asset file name read by copyDataBase and as the database name passed to
 * getDatabasePath and openOrCreateDatabase, so the copied file is the one later opened.
 */
public static String DB_NAME = "base_litho"; // nom de la base
public static String DB_TABLE = "table_litho"; // nom de la table
public SQLiteDatabase myDataBase; // variable pour la base
/**
 * These six arrays are parallel: index i holds the columns of the i-th row returned by the query,
 * which is also list position i.
 */
String[] stone_name;
String[] stone_image;
String[] stone_symbolique;
String[] stone_signe;
String[] stone_purification;
String[] stone_propriete;
	
    /**
     * Volatile because the refresh thread assigns these and the UI thread and ad callbacks read
     * them.
     */
    private volatile Handler refreshHandler;
    private volatile Looper refreshLooper;
    private ViewFlipper viewFlipper;
    
    //Whether the location is included in MobFox ad requests
    private static final boolean INCLUDE_LOCATION = true;
    
    //Whether the MobFox banner and the ViewFlipper are animated
    private static final boolean SHOW_ANIMATIONS = true;
    
    private static final String MOBFOX_PUBLISHER_ID = "YOUR_MOBFOX_PUBLISHER_ID";
    /**
     * 3 * 60 * 1000 = 180000 ms between one ad result and the next MobFox request.
     */
    private static final long REFRESH_INTERVAL = 3 * 60 * 1000; // 3 minutes  
    private static final String TAG = "litho alpha"; //TAG is used for logging
    
    private static final int REFRESH_AD = 101; //Message paramenter
    private MobFoxView mobfoxView; //MobFox Ad View     
    
    //Mobclix Ad view
    MobclixMMABannerXLAdView mobclix_view_banner;
    
    private LinearLayout layout;

Cursor cursor;
SQLiteDatabase myDB = null;

@Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);  
    setContentView(R.layout.alpha);
    
    // This background thread owns a Looper, so REFRESH_AD messages, including the delayed ones,
    // are handled off the UI thread. onCreate waits until the thread has set refreshHandler;
    // onDestroy sets it back to null, which is why every caller checks it for null first.
    final CountDownLatch refreshReady = new CountDownLatch(1);
    new Thread() {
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
                            // Runs on the refresh thread; no timer repeats it, so the next
                            // REFRESH_AD only comes from a delayed send in one of the ad callbacks
                            // below or from onResume.
                            mobfoxView.loadNextAd();                        
                        break;
                    default:
                        break;
                    }
                }
            };
            // Counted down only after refreshHandler is assigned, so the await in onCreate returns
            // with the handler ready.
            refreshReady.countDown();
            Looper.loop();
            Log.i(TAG, "Refresh Thread stopped");
        }
    }.start();
    try {
        // If the wait is interrupted, the flag is restored and onCreate carries on, and
        // refreshHandler may still be null, which every sender tolerates by checking.
        refreshReady.await();
    } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
    }
    
    layout = (LinearLayout)findViewById(R.id.main_layout2);
    
    //Creating the MobFox Banner with INCLUDE_LOCATION as variable 
    mobfoxView = new MobFoxView(this, MOBFOX_PUBLISHER_ID, Mode.LIVE, INCLUDE_LOCATION, SHOW_ANIMATIONS);
    mobfoxView.setBannerListener(this);
    
    //Creating the Mobclix Banner
    mobclix_view_banner = new MobclixMMABannerXLAdView(this);
    mobclix_view_banner.addMobclixAdViewListener(this);
    
    //Add the Mobfox and Mobclix views to ViewFlipper 
    viewFlipper=(ViewFlipper)findViewById(R.id.viewFlipper_pub);
    viewFlipper.addView(mobfoxView);
    viewFlipper.addView(mobclix_view_banner);
    
    if(SHOW_ANIMATIONS){
        //Declaring the animaiton parameters and setting the animaion of Viewflipper
        Animation in = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f
        );
        in.setDuration(1000);
        Animation out = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f
        );
        out.setDuration(1000);
        viewFlipper.setInAnimation(in);
        viewFlipper.setOutAnimation(out);
        viewFlipper.setAnimateFirstView(true);
    }//if
    //Show the MobFox view first; the flipper stays hidden until an ad is loaded
    viewFlipper.setDisplayedChild(0);
	viewFlipper.setVisibility(View.GONE);				
    
    try {
        // Runs on every creation, rewriting the database file from the asset; an IOException is
        // only printed and reading goes on with whatever file is there.
        copyDataBase(); //copie de la base dans le telephone
    	} catch (IOException e) {
    	e.printStackTrace();
        }
    try {
                   myDB = openOrCreateDatabase(DB_NAME, MODE_PRIVATE, null);
                   Log.d(TAG, "base ouverte");
                   
                  
         		// Every column is selected and then located by name below, so the table's column
         		// order does not matter.
         		cursor = myDB.rawQuery("SELECT * FROM " + DB_TABLE, null); // affectation des donnees de la base a cursor
                  cursor.moveToPosition(0); //deplacement a la position 0
             
                  int i = 0;
                  // The do-while reads the current row before moving, so it relies on this check
                  // and on moveToPosition(0) having placed the cursor on the first row; with no
                  // rows the arrays stay null.
                  if (cursor.getCount() > 0) { // si il y a plus de 0 lignes
                    Log.d(TAG, "c pas null=" + cursor);
                    stone_name = new String[cursor.getCount() ];
                    stone_image = new String[cursor.getCount() ];
                    stone_symbolique = new String[cursor.getCount() ];
                    stone_signe = new String[cursor.getCount() ];
                    stone_purification = new String[cursor.getCount() ];
                    stone_propriete = new String[cursor.getCount() ];
                    
                  
                    int iid = cursor.getColumnIndex("id");
                    int istone = cursor.getColumnIndex("stone");
                    int iimage = cursor.getColumnIndex("image");
                    int isymbolique = cursor.getColumnIndex("symbolique");
                    int isigne = cursor.getColumnIndex("signe");
                    int ipurification = cursor.getColumnIndex("purification");
                    int ipropriete = cursor.getColumnIndex("propriete");
                    
                 do { // boucle
                   cursor.getString(iid);
                   String stone = cursor.getString(istone);
                   String image = cursor.getString(iimage);
                   String symbolique = cursor.getString(isymbolique);
                   String signe = cursor.getString(isigne);
                   String purification = cursor.getString(ipurification);
                   String propriete = cursor.getString(ipropriete);
                 

                   stone_name[i] = stone;
                   stone_image[i] = image;
                   stone_symbolique[i] = symbolique;
                   stone_signe[i] = signe;
                   stone_purification[i] = purification;
                   stone_propriete[i] = propriete;
                  
                   // i tracks the row position, so the third row lands at index 2, the same
                   // position the adapter shows it at and onListItemClick receives.
                   i++;
                 } while (cursor.moveToNext());
               }
             } finally {
               // Closing here is possible because the arrays already hold the row strings; nothing
               // later reads the cursor.
               if (cursor != null) {
                 cursor.close();
               }
               if (myDB != null) {
                 myDB.close(); // fermeture de la base
                 Log.d(TAG, "base ferme");
                
               }
             }  
           
         }

  
  @Override	
  public void onResume() {

		 super.onResume();
		 
		 // Removing before sending leaves a single pending REFRESH_AD and requests a MobFox ad at
		 // once instead of waiting out the interval.
		 if ( refreshHandler != null ) {
             refreshHandler.removeMessages(REFRESH_AD);
             refreshHandler.sendEmptyMessage(REFRESH_AD);

         } 
			 
  // A new adapter is built on each resume over stone_name, keeping list order equal to array
  // order.
  setListAdapter(new IconicAdapter());
     
  }
	
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
          super.onListItemClick(l, v, position, id);
          

          // The clicked position indexes all six arrays directly because the adapter lists
          // stone_name in row order.
          String nom = stone_name[position];
          String image = stone_image[position];
          String symbolique = stone_symbolique[position];
          String signe = stone_signe[position];
          String purification = stone_purification[position];
          String propriete = stone_propriete[position];
          
          Intent i = new Intent(this, fiche.class);
          
          // The six strings travel as extras under these keys, which are what the fiche activity
          // has to read them by.
          i.putExtra("nom", nom);
          i.putExtra("image", image);
          i.putExtra("symbolique", symbolique);
          i.putExtra("signe", signe);
          i.putExtra("purification", purification);
          i.putExtra("propriete", propriete);
          
          
          startActivity(i);
    }
    
 /**
  * Creates the databases directory if needed, then streams the asset into the file at
  * getDatabasePath(DB_NAME) in 1024-byte chunks.
  */
 public void copyDataBase() throws IOException{	// creation de la base dans le telephone
    	
    	// ouvrir la base venant d'asset en tant que InputStream
    	Log.d(TAG, "debut de la copy");
    	File dir = getDatabasePath(DB_NAME).getParentFile();
		dir.mkdirs();
		
		
		InputStream myInput = getAssets().open(DB_NAME); 
		// chemin vers la base de donnees
		String outFileName = getDatabasePath(DB_NAME).getPath();
		
		// ouvrir la base vide en tant que OutputStream
		OutputStream myOutput = new FileOutputStream(outFileName);
		
		// transfert bytes venant de la base d'entree vers la base de sortie
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; a 2500-byte asset is written as
		// 1024, 1024 and 452 bytes.
		while ((length = myInput.read(buffer))>0){
			myOutput.write(buffer, 0, length);
		}			
		
		// fermeture des flux
		myOutput.flush();
		myOutput.close();
		myInput.close();
		Log.d(TAG, "fin de la copy");
    	
    }
    /**
     * Backed by stone_name, so the row count is that array's length; getView fills each row from
     * the parallel arrays at the same position.
     */
    class IconicAdapter extends ArrayAdapter {
        IconicAdapter() {
          super(alpha.this, R.layout.rowalpha, stone_name);
        }
  
        public View getView(int position, View convertView,
                            ViewGroup parent) {   // redefinition de la fonction des lignes
          View row=convertView;
          

          // Inflates only when no recycled row is offered; a reused row has all three views
          // overwritten below.
          if (row==null) {
            LayoutInflater inflater=getLayoutInflater();
  
            row=inflater.inflate(R.layout.rowalpha, parent, false);
          }
          
          TextView row_titre=(TextView)row.findViewById(R.id.rowalpha_titre);
          TextView row_symbolique=(TextView)row.findViewById(R.id.rowalpha_symbolique);
          ImageView row_image=(ImageView)row.findViewById(R.id.rowalpha_image);

	      
          row_titre.setText(stone_name[position]);
          row_symbolique.setText(stone_symbolique[position]);
          // The image column holds a drawable name, looked up at run time as drawable/<name> in
          // this package; getIdentifier returns 0 when no such drawable exists.
          row_image.setImageResource(getResources().getIdentifier("drawable/"+stone_image[position], null, getPackageName()));
          
  
          return(row);
        }
      }
    // End of class IconicAdapter


	@Override
	public void onSuccessfulLoad(MobclixAdView view) {
        // Called when the Mobclix banner loaded: shows the flipper, switches to child 1, the
        // Mobclix view added second, then schedules the next MobFox request.
        Log.v("MobclixAdvertisingView", "The ad request was successful!");
        view.setVisibility(View.VISIBLE);
        viewFlipper.setVisibility(View.VISIBLE);        
        runOnUiThread(new Runnable() { 
            public void run() {
            // Skips the switch when the Mobclix banner is already displayed.
            if(viewFlipper.getCurrentView() != mobclix_view_banner)
                viewFlipper.setDisplayedChild(1);
             } 
   });
    	if(refreshHandler != null) {
    		refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL); 
    	    }
      }

    @Override
    public void onFailedLoad(MobclixAdView view, int errorCode) {
            // On failure the flipper is left as it is and only the next MobFox request is
            // scheduled, so the cycle keeps running.
            Log.v("MobclixAdvertisingView", "The ad request failed with error code: " + errorCode);
            if(refreshHandler != null)
                refreshHandler.sendEmptyMessageDelayed(REFRESH_AD, REFRESH_INTERVAL);

    }

	@Override
	public void onAdClick(MobclixAdView adView) {
        Log.v("MobclixAdvertisingView", "Ad clicked!");
        
	}

	 @Override
	    public void onCustomAdTouchThrough(MobclixAdView adView, String customResponse) {
	        Log.v("MobclixAdvertisingView", 
	            "The custom ad responded with '" + customResponse + "' when touched!");
	    }

	 @Override
	    public boolean onOpenAllocationLoad(MobclixAdView adView, int openAllocationCode) {
	        Log.v("MobclixAdvertisingView", 
	            "The ad request returned open allocation code: " + openAllocationCode);
		return false;
	    }
	 
	 @Override
		public String keywords() {
			// Fixed strings handed to Mobclix through its listener.
			return "mobclix,android,news,music,sport";
		}
		
		@Override
		public String query() {
			return "query";
		}

		@Override
		public void noAdFound() {
			// MobFox had no ad, so a Mobclix ad is requested; if that call throws, the MobFox
			// retry is scheduled here instead, since no Mobclix callback will do it.
			Log.v(TAG, "No ad Found from MobFox. Falling back to mobclix");
			try{

			mobclix_view_banner.getAd();
		
			}
			catch(Exception e)
			{
				if(refreshHandler != null)
	    			refreshHandler.sendEmptyMessageDelayed(REFRESH_AD,REFRESH_INTERVAL);
			}
		}

		@Override
		public void bannerLoadFailed(RequestException e) {
			// Same fallback as noAdFound, for a failed MobFox request.
			Log.v(TAG, "Error loading MobFox ad. Falling back to Mobclix");
			try{
				mobclix_view_banner.getAd();
			}
			catch(Exception ee)
			{
				if(refreshHandler != null)
	    			refreshHandler.sendEmptyMessageDelayed(REFRESH_AD,REFRESH_INTERVAL);
			}
		}

		@Override
		public void bannerLoadSucceeded() {
			Log.v(TAG, "New ad loaded from MobFox");
			// As on the Mobclix path, the next MobFox request is scheduled after REFRESH_INTERVAL.
			viewFlipper.setVisibility(View.VISIBLE);			
	        runOnUiThread(new Runnable() { 
	            public void run() {
	            // Child 0 is the MobFox banner, added first to the flipper.
	            if(viewFlipper.getCurrentView() != mobfoxView)
	                viewFlipper.setDisplayedChild(0);
	             } 
			});
			if(refreshHandler != null)
    			refreshHandler.sendEmptyMessageDelayed(REFRESH_AD,REFRESH_INTERVAL);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();        
			// Quitting the looper lets Looper.loop return so the refresh thread ends; nulling the
			// handler makes later ad callbacks skip scheduling.
			if(refreshLooper != null) {
				refreshLooper.quit();
				refreshLooper = null;
				refreshHandler = null;
			}
			Log.i(TAG, "Activity destroyed");
		}
		
		@Override
		protected void onPause() {
			super.onPause();
			// Drops pending refreshes so no ad is requested while paused; onResume sends a fresh
			// one.
			if(refreshHandler != null) 
				refreshHandler.removeMessages(REFRESH_AD);        
			mobfoxView.pause();
			Log.i(TAG, "OnPause");
		}
        
}
