/*
 * Runs a full-screen slide show of bundled drawable images, one at a time, drawn from rows that
 * DataHelper stores. onCreate seeds the database with InsertRowToDB, then addImageRows fills
 * imageIndex with the row IDs that match the current like and tag filters. screenIndex points into
 * that list, and SetImage maps the current row ID to a drawable through dh. Taps, horizontal
 * flings and a Handler-driven runnable firing every 8000 ms move screenIndex forward or back,
 * wrapping at both ends. Filter strings come back from the settings and vacation screens through
 * onActivityResult, which reloads the list and resets the index when it falls out of range.
 */
package com.minonix.baau;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class BAAU extends Activity {
	
	// view, etc. declarations.
	private ViewFlipper vf = null;
	/**
	 * The one view every image is drawn into; SetImage writes to it and the gesture listener
	 * receives it.
	 */
	private ImageView iv = null;
	/**
	 * Built in onCreate once iv exists; onTouchEvent hands every activity touch to it.
	 */
	private GestureDetector gestureDetector; 
	/**
	 * Kept open from onCreate until onDestroy closes it, while InsertRowToDB opens and closes a
	 * separate DataHelper per row.
	 */
	private DataHelper dh = null;
	/**
	 * Position in imageIndex of the image on screen, valid from 0 to imageIndex.size()-1;
	 * nextImage, prevImage and the runnable wrap it, and refreshFlipper resets it to 0 when the
	 * list shrinks below it.
	 */
	private int screenIndex = 0;
	/**
	 * Row IDs as strings, in the order selectAllRows returns them for "DESC".
	 */
	private List<String> imageIndex = new ArrayList<String>();
	/**
	 * Passed to selectAllRows with likefilter; IfNoImagesResetFilter sets both back to empty with
	 * a message that all images are shown.
	 */
	private String tagfilter = "";
	private String likefilter = "";
	/**
	 * True while the slide show plays; pausePlay flips it along with the button icon. While the
	 * activity is paused, mPlaySlideShow is taken off mHandler and onResume queues it again.
	 */
	private boolean isPlaying = false;
	
	// animation declarations
	private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut, slideHyperSpace;
	
	// handler and runnable for slide show
	private Handler mHandler = new Handler();
	/**
	 * Advances one step with the same wrap as nextImage, for example from index 4 of 5 rows back
	 * to 0, then queues itself again, so it keeps repeating until removeCallbacks takes it off
	 * mHandler.
	 */
	private Runnable mPlaySlideShow = new Runnable() {
		public void run() {
			if (screenIndex == (imageIndex.size()-1)) {
				SetScreenIndex(0);
			} else {
				screenIndex++;
			}
			SetImage();
			// Re-posting from inside run is what makes the show continue; pausePlay and onPause
			// stop it by removing this runnable.
			mHandler.postDelayed(this, 8000);
		}
	};
	
	
	/**
	 * Both sub-activities use this one code, so onActivityResult cannot tell which screen returned
	 * and treats them the same.
	 */
	protected static final int SUB_ACTIVITY_REQUEST_CODE = 99;
	public static final int mSETTINGS = Menu.FIRST; 
    public static final int mGOVACAY = Menu.FIRST + 1;
	
	
	/** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeBug.DBug
        ("Bay Area Artists Unite!\n"+
    	"http://artists.example\n\n"+
        
        "BAAU is a group of artists who collaborate online and in real life to draw and create art!\n\n"+
        "The group covers many genres from anime to fashion, photography to wildlife, and collectively reflects the character of the San Francisco CA Bay Area scene!\n\n"+
        "v2: Settings link added to BAAU homepage.", this);

		// Start DataHelper
    	dh = new DataHelper(this);
    	
    	// Each call stores one drawable resource ID with an artist name through its own
    	// DataHelper; whether repeated launches add duplicate rows depends on DataHelper.insert.
    	InsertRowToDB(R.drawable.alexahad7,"Jordan_Vale");
		InsertRowToDB(R.drawable.pocky5,"Mango_Sprite");
		InsertRowToDB(R.drawable.karenluk2,"Dana_Moss");
		InsertRowToDB(R.drawable.pocky4,"Mango_Sprite");
		InsertRowToDB(R.drawable.evon9,"Lena_Hart");
		InsertRowToDB(R.drawable.jacilyn6,"Mara_Quinn");
		InsertRowToDB(R.drawable.evon7,"Lena_Hart");
		InsertRowToDB(R.drawable.pocky9,"Mango_Sprite");
		InsertRowToDB(R.drawable.jacilyn2,"Mara_Quinn");
		InsertRowToDB(R.drawable.jacilyn4,"Mara_Quinn");
		InsertRowToDB(R.drawable.pocky7,"Mango_Sprite");
		InsertRowToDB(R.drawable.pocky2,"Mango_Sprite");
		InsertRowToDB(R.drawable.evon4,"Lena_Hart");
		InsertRowToDB(R.drawable.alexahad3,"Jordan_Vale");
		InsertRowToDB(R.drawable.karenluk1,"Dana_Moss");
		InsertRowToDB(R.drawable.evon2,"Lena_Hart");
		InsertRowToDB(R.drawable.evon6,"Lena_Hart");
		InsertRowToDB(R.drawable.karenluk3,"Dana_Moss");
		InsertRowToDB(R.drawable.naomi4,"Tessa_Reed");
		InsertRowToDB(R.drawable.pocky8,"Mango_Sprite");
		InsertRowToDB(R.drawable.jacilyn7,"Mara_Quinn");
		InsertRowToDB(R.drawable.jacilyn5,"Mara_Quinn");
		InsertRowToDB(R.drawable.pocky1,"Mango_Sprite");
		InsertRowToDB(R.drawable.naomi2,"Tessa_Reed");
		InsertRowToDB(R.drawable.alexahad5,"Jordan_Vale");
		InsertRowToDB(R.drawable.ianoji4,"RikuSketch");
		InsertRowToDB(R.drawable.alexahad4,"Jordan_Vale");
		InsertRowToDB(R.drawable.alexahad8,"Jordan_Vale");
		InsertRowToDB(R.drawable.naomi3,"Tessa_Reed");
		InsertRowToDB(R.drawable.evon3,"Lena_Hart");
		InsertRowToDB(R.drawable.pocky10,"Mango_Sprite");
		InsertRowToDB(R.drawable.naomi5,"Tessa_Reed");
		InsertRowToDB(R.drawable.evon10,"Lena_Hart");
		InsertRowToDB(R.drawable.pocky6,"Mango_Sprite");
		InsertRowToDB(R.drawable.ianoji1,"RikuSketch");
		InsertRowToDB(R.drawable.evon1,"Lena_Hart");
		InsertRowToDB(R.drawable.jacilyn1,"Mara_Quinn");
		InsertRowToDB(R.drawable.jacilyn3,"Mara_Quinn");
		InsertRowToDB(R.drawable.evon8,"Lena_Hart");
		InsertRowToDB(R.drawable.alexahad6,"Jordan_Vale");
		InsertRowToDB(R.drawable.ianoji3,"RikuSketch");
		InsertRowToDB(R.drawable.alexahad2,"Jordan_Vale");
		InsertRowToDB(R.drawable.alexahad10,"Jordan_Vale");
		InsertRowToDB(R.drawable.naomi1,"Tessa_Reed");
		InsertRowToDB(R.drawable.alexahad1,"Jordan_Vale");
		InsertRowToDB(R.drawable.alexahad9,"Jordan_Vale");
		InsertRowToDB(R.drawable.pocky3,"Mango_Sprite");
		InsertRowToDB(R.drawable.ianoji2,"RikuSketch");
		InsertRowToDB(R.drawable.evon5,"Lena_Hart");
		InsertRowToDB(R.drawable.karenluk4,"Dana_Moss");
		
		// Drops any queued slide-show step before the screen and image list are built.
		mHandler.removeCallbacks(mPlaySlideShow);
        // The layout must be set before findViewById, and addImageRows must fill imageIndex
        // before SetImage reads it.
        setContentView(R.layout.main);
        // With no matching rows imageIndex stays empty, and SetImage below would then fail in
        // GetRowID because List.get(0) throws on an empty list.
        addImageRows();
		
		// instantiate animations
		slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
        slideHyperSpace = AnimationUtils.loadAnimation(this, R.anim.hyperspace_jump);
        
        // register image view
        iv = findViewById(R.id.image);
        
        // Attaches the slide-in animation to iv before the first image is set.
        iv.setAnimation(slideLeftIn);
        SetImage(); 
      
        // The listener keeps its own reference to iv, so this must run after findViewById has
        // assigned it.
        gestureDetector = new GestureDetector(new MyGestureDetector(iv));

    	Button dislike = findViewById(R.id.dislike);
        dislike.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            // Records a dislike against the row on screen, found through screenIndex and
            // imageIndex.
            dh.setDisLike(GetRowID());
            }
        });
    
        Button like = findViewById(R.id.like);
        like.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            // Records a like against the row on screen in the same way.
            dh.setLike(GetRowID());
            }
        });
        
        ImageButton setting = findViewById(R.id.setting);
        setting.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            // Shows the same menu that onCreateOptionsMenu inflates.
            openOptionsMenu();
            }
        });
        
        ImageButton pauseplay = findViewById(R.id.pauseplay);
        pauseplay.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
            pausePlay();
        	}
        });
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Returning true lets the platform display the inflated menu.
        inflater.inflate(R.menu.menu, menu);
        return true;
    }
	
    /**
     * Both known items launch a sub-activity with SUB_ACTIVITY_REQUEST_CODE and return false; any
     * other item is passed to the superclass.
     */
    public boolean onOptionsItemSelected (MenuItem item) {
    
    	boolean bReturn = false;
    
    	switch (item.getItemId()) {
    		case R.id.vacaysettings:
    			Intent goToSettings = new Intent(BAAU.this, SettingScreen.class);
    			startActivityForResult(goToSettings, SUB_ACTIVITY_REQUEST_CODE);
    			bReturn = false;
    			break;
        
    		case R.id.takeavacay:
    			Intent goVacay = new Intent(BAAU.this, GoVacay.class);
    			startActivityForResult(goVacay, SUB_ACTIVITY_REQUEST_CODE);
    			bReturn = false;
    			break;
        
    		default:
    			bReturn = super.onOptionsItemSelected(item);
    			break;
    	}
        
    	return bReturn;
    }
	
    /**
     * The three checks run in order: "TEXT" alone sets tagfilter and reloads, "LIKE" alone sets
     * likefilter and reloads, and when both are present the third block sets both and reloads
     * again. In every other case, including a null data or a result with just one extra, it runs
     * IfNoImagesResetFilter and reloads. For example, a result holding only "LIKE" applies that
     * filter, then clears both filters if the reloaded list came back empty, then reloads once
     * more.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  
    	super.onActivityResult(requestCode, resultCode, data);
    
    	if ((requestCode == SUB_ACTIVITY_REQUEST_CODE) && (data != null) && (data.hasExtra("TEXT"))) {
    		tagfilter = data.getExtras().getString("TEXT");
    		refreshFlipper();
    	}
        
    	if ((requestCode == SUB_ACTIVITY_REQUEST_CODE) && (data != null) && (data.hasExtra("LIKE"))) {
    		likefilter = data.getExtras().getString("LIKE");
    		refreshFlipper();
    	}
    	 
    	if ((requestCode == SUB_ACTIVITY_REQUEST_CODE) && (data != null) && (data.hasExtra("LIKE")) && (data.hasExtra("TEXT"))) {
    		Bundle b = data.getExtras();
    		tagfilter = b.getString("TEXT");
    		likefilter = b.getString("LIKE");
    		refreshFlipper();
    	} else {
    		IfNoImagesResetFilter();
    		refreshFlipper();
    	}
    
    }
	
    /**
     * The URLConnection is used only to check that the URL is HTTP, throwing IOException
     * otherwise; the request itself goes through Apache DefaultHttpClient. BufferedHttpEntity
     * holds the body in memory, so the returned stream stays readable after the connection manager
     * shuts down, and a URISyntaxException is rethrown as IOException.
     */
    InputStream OpenHttpConnection(String urlString) throws IOException {
        InputStream in = null;
        
        URL url = new URL(urlString); 
        URLConnection conn = url.openConnection();
        HttpGet httpRequest = null;
                
        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");
        
        try {
            httpRequest = new HttpGet(url.toURI());
        } catch (URISyntaxException e) {
            throw new IOException(e);
        } 
        
        HttpClient httpClient = new DefaultHttpClient();        
        HttpResponse httpResponse = httpClient.execute(httpRequest);
        HttpEntity httpEntity = httpResponse.getEntity();
        BufferedHttpEntity buf = new BufferedHttpEntity(httpEntity);
        in = buf.getContent();       
        httpClient.getConnectionManager().shutdown();
        
        if (in == null) {
           DeBug.DBug("dern it, the connect returns null", this);
        }

        return in;
    }
    
    /**
     * Opens a fresh DataHelper, inserts one row and closes it again, so onCreate's field dh is not
     * involved.
     */
    void InsertRowToDB(int resId, String artist){
    	
        DataHelper dh = new DataHelper(this);
        dh.insert(resId,artist);
        dh.insertclose();
        dh.close();
        
    }
    
    /**
     * Returns the downloaded image re-encoded as JPEG bytes, or null when DownloadImage returns
     * null; nothing is written to the database here.
     */
    byte[] InsertImageToDB(String imageurl) {
    	
    	Bitmap bm = DownloadImage(imageurl);
    	byte[] blob;
    	
    	if (bm != null) {
    		blob = GetBitmapAsByteArray(bm);
    	} else {
    		blob = null;
    	}
        
        return blob;
        
    }
    
    /**
     * Returns null when OpenHttpConnection or reading throws IOException, and
     * BitmapFactory.decodeStream also returns null for data it cannot decode.
     */
    Bitmap DownloadImage(String urlString)
    {
        Bitmap bitmap = null;
        InputStream in = null;        
        
        try {
            in = OpenHttpConnection(urlString);
            BufferedInputStream bis = new BufferedInputStream(in);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            in.close();
        }catch (IOException e1) {
            e1.printStackTrace();
            bitmap = null;
        }
        return bitmap;                
    }
    
    byte[] GetBitmapAsByteArray(Bitmap dlbitmap) {
   		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		// Quality 100 is the highest JPEG setting, so the bytes are as large as this format gets
		// for the bitmap.
		dlbitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		return outputStream.toByteArray();
    }

    
    /**
     * Rebuilds imageIndex from scratch with the current likefilter and tagfilter, newest first per
     * the "DESC" ordering argument.
     */
    private void addImageRows() {
    	
    	imageIndex.clear();
    	List<String> strings = dh.selectAllRows(likefilter, tagfilter, "DESC");
		Iterator<String> stringIterator = strings.iterator();
    	
    	while(stringIterator.hasNext()) {
    		
    		imageIndex.add(stringIterator.next());
    		
    	}
    	
    
    }

    @Override
    public boolean onTouchEvent(MotionEvent me) {
      // Every touch the activity receives goes to gestureDetector, which calls MyGestureDetector
      // for taps and flings.
      return gestureDetector.onTouchEvent(me);
    }

    
    /**
     * Turns a confirmed single tap or a right-to-left fling into nextImage and a left-to-right
     * fling into prevImage.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        private ViewFlipper vf = null;
        private ImageView iv = null;
        /**
         * Distances are in pixels from MotionEvent coordinates, and the velocity limit is in
         * pixels per second as GestureDetector reports it.
         */
        private final int SWIPE_MIN_DISTANCE = 120;
        private final int SWIPE_MAX_OFF_PATH = 250;
        private final int SWIPE_THRESHOLD_VELOCITY = 200;

        public MyGestureDetector(ImageView iv) {
        	this.iv = iv;
        }
        	
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
        	nextImage();
            return false;      	
        }
        
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            
            try { 

                // More than 250 px of vertical travel means the gesture is not a horizontal swipe,
                // so it is ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                	return false;
                }
            
            // right to left swipe
            if (((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                	
                	// For example, a fling from x=500 to x=300 moves 200 px left, over the 120 px
                	// minimum, and with a speed above 200 px/s shows the next image.
                	nextImage();
                	
            } else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	
            	// The mirror case: ending at least 120 px right of the start, fast enough, steps
            	// back one image.
            	prevImage();
            }
            
            } catch (Exception e) {
                // ignore gesture errors
            }
            // Both handlers of this listener return false on every path, including after an
            // exception is caught.
            return false;
        }
    }

    /**
     * Moves forward one image, wrapping from the last index to 0, and redraws.
     */
    public void nextImage() {
    	
    	if (screenIndex == (imageIndex.size()-1)) {
    		SetScreenIndex(0);
    	} else {
    		screenIndex++;
    	}
    	
    	SetImage();
    }
    
    /**
     * Moves back one image, wrapping from 0 to the last index, and redraws.
     */
    public void prevImage() {
    	
    	if (screenIndex == 0) {
    		SetScreenIndex(imageIndex.size()-1);
    	} else {
    		screenIndex--;
    	}
    	
    	SetImage();
    }
    
    public void SetScreenIndex(int si) {
    	screenIndex = si;
    }
    
    public void SetImage() {
    	// Asks dh for the drawable resource ID stored with the current row and shows it.
    	iv.setImageResource(dh.getResIdString(GetRowID()));
    }
    
    public String GetRowID() {
    	// Throws IndexOutOfBoundsException if imageIndex is empty or screenIndex is past its end.
    	return imageIndex.get(screenIndex);
    }
   
    /**
     * Only clears the filters; callers must still run refreshFlipper to reload the list.
     */
    public void IfNoImagesResetFilter() {
    	  
    	if (imageIndex.size() == 0) {
    		Toast("No results. Showing all images.");
    		tagfilter = "";
    		likefilter = "";
    	}
    
    }
    
    public void Toast(String message) {
    	Toast.makeText(BAAU.this,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads the list and keeps screenIndex in range: with 3 rows and screenIndex 5, 3 < 6, so it
     * resets to 0. It does not redraw; onResume and onRestart call SetImage afterwards.
     */
    public void refreshFlipper() {
    	
    	imageIndex.clear();
    	addImageRows();
    	
    	if (imageIndex.size() < screenIndex+1) {
    		SetScreenIndex(0);
    	}
    	
    }
    
    /**
     * Toggles the show and swaps the button icon to match the new isPlaying state.
     */
    public void pausePlay() {
    	
    	if (isPlaying == true) {

    		mHandler.removeCallbacks(mPlaySlideShow);
    		ImageButton pp = findViewById(R.id.pauseplay);
    		pp.setImageResource(R.drawable.aaapauseplay0);
    		isPlaying = false;
    	
    	} else {
       
    		// A 1 ms delay makes the first step run almost at once, so pressing play advances
    		// straight away.
    		mHandler.postDelayed(mPlaySlideShow, 1);
    		ImageButton pp = findViewById(R.id.pauseplay);
    		pp.setImageResource(R.drawable.aaapauseplay1);
    		isPlaying = true;
    	
    	}
    	
    }

    @Override
    public void onPause() {
    
    	// Removing the pending step stops SetImage from running while the activity is not in the
    	// foreground.
    	mHandler.removeCallbacks(mPlaySlideShow);
    	super.onPause();

    }
    
    @Override
    public void onResume() {
     
    	// Resets filters that match nothing, reloads and redraws, then restarts the show with a
    	// full 8000 ms wait if it was playing.
    	IfNoImagesResetFilter();
		refreshFlipper();
    	SetImage();
    	if (isPlaying == true) {
    		mHandler.postDelayed(mPlaySlideShow, 8000);
    	}
    	super.onResume();
    	
    }
    
    @Override
    public void onStop() {
    	
    	super.onStop();
    	
	}
    
    @Override
    public void onDestroy() {
    	
    	// Closes the long-lived DataHelper opened in onCreate.
    	dh.insertclose();
    	dh.close();
    	super.onDestroy();
    	
	}
    
	@Override
	public void onRestart() {
		
		// Runs the same reset, reload and redraw as onResume, which the platform calls after
		// onRestart and onStart.
		IfNoImagesResetFilter();
		refreshFlipper();
    	SetImage();
    	super.onRestart();
    	
	}
    
}
