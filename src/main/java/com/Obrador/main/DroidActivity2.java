/*
 * Hosts the game in an OpenGL surface view and covers it with a full-screen loading background and
 * a looping 16-frame spinner until LoadingDone hides them. onCreate puts this activity and new
 * billing, Facebook and Twitter wrappers into static singleton fields that other code reads, so
 * those fields are only filled once the activity is created. The lifecycle callbacks pass pause
 * and resume on to the GL view, and resume and start on to the billing and Facebook wrappers. The
 * Show*Dialog methods can be called from any thread: they store a reflective callback and post the
 * dialog to the UI thread, and its OK or Cancel button invokes that callback with true or false.
 */
package com.Obrador.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.GalvaFen.Obrador.ObradorActivityProtocol;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.OpenGL.GLSurfaceView;
import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.Facebook.FacebookWrapper;
import com.GalvaFen.Utilities.Facebook.FbDialog;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GlobalPrefs;
import com.GalvaFen.Utilities.Twitter.TwitterWrapper;
import com.GalvaFen.Utilities.Utilities;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Method;

public class DroidActivity2 extends Activity implements ObradorActivityProtocol {
	
	static final String AppID = "YOUR_FACEBOOK_APP_ID";
	
	private GLSurfaceView mGLView;
	private AlertDialog earlyUnlockDialog;
	/**
	 * Target and method for the two-button dialog. ShowEarlyUnlockDialog or ShowNeedCashDialog
	 * sets them, and a button press reads them, so the most recent caller's callback is the one
	 * invoked.
	 */
	private Object    earlyUnlockTarget;
	private Method    earlyUnlockMethod;
	private AlertDialog notifyDialog;

	public DroidActivity2 ()
	{
		Log.e ("tag", "DroidActivity2 init");
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		Log.e ("tag", "DroidActivity2 blotto");
		super.finalize();
	}
	
	@Override protected void onCreate (Bundle savedInstanceState) {
		
		Log.e ("tag", "DroidActivity2 creato");
		
		super.onCreate(savedInstanceState);
		
		GLSingleton.assets = getAssets();

		GlobalPrefs.ParentActivity = this;
		BillingWrapper.Singleton = new BillingWrapper(this);
		
		createDialogs();
		
		// Put in the static field after createDialogs, so a dialog request arriving through it
		// finds both dialogs already built.
		FarmkilleData.ObradorActivity = this;
		
		/*
		 * Create a new GLSurfaceView
		 */
		mGLView = new HelloOpenGLES10SurfaceView(this, this);
		// The GL view becomes the base content; views added later with addContentView stack above
		// it, which is how the loading screen covers it.
		setContentView(mGLView);
		
		createLoadingImageView ();
		
		FbDialog.closeImageID = R.drawable.close;
        
        FacebookWrapper.Singleton = new FacebookWrapper(this, AppID);
        
        TwitterWrapper.Singleton = new TwitterWrapper(this, TwitterConsumerKey, TwitterSecret);
        
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
        
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to the Facebook wrapper; requestCode is not filtered
		// here.
		FacebookWrapper.Singleton.onActivityResult (requestCode, resultCode, data);
    }

	 
	ImageView  loadingBGView;
	ImageView loadingView;
	 
	 
	/**
	 * Builds the loading overlay: a stretched background image, then a 128x128 animated spinner
	 * centred horizontally at the top. Both go in through addContentView, so they sit over the GL
	 * view until LoadingDone hides them.
	 */
	private void createLoadingImageView ()
	{
		Bitmap bm;
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType("Loading\\MainLoadingBG.jpg",breader, "Image");
		bm = BitmapFactory.decodeByteArray(breader.data(), 0, breader.dataLength());
		this.loadingBGView = new ImageView(this);            
		loadingBGView.setImageBitmap(bm);
		loadingBGView.setAdjustViewBounds(false);
	    loadingBGView.setScaleType( ImageView.ScaleType.FIT_XY );
	    // -65536 is the ARGB int 0xFFFF0000, opaque red, which shows wherever the bitmap does not
	    // cover the view.
	    loadingBGView.setBackgroundColor(-65536);
	    
	    FrameLayout.LayoutParams relP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	    relP.setMargins(0, 0, 0, 0);
	    this.addContentView(loadingBGView,relP);
		
        loadingView = new ImageView(this);          
        
        AnimationDrawable frameAnimation = new AnimationDrawable();
        frameAnimation.setCallback (loadingView);
        frameAnimation.setVisible (true, true);
        loadingView.setBackgroundDrawable(frameAnimation);
        frameAnimation.setOneShot(false);
        
        for (int i=1; i<=16; i++)
        {
        	String filename;
        	// Zero-pads the frame number to three digits: i=7 gives loading_007.png and i=12 gives
        	// loading_012.png.
        	if (i < 10)
        		filename = String.format("Loading\\loading_00%d.png", i);
        	else
        		filename = String.format("Loading\\loading_0%d.png", i);
        	
        	BinaryUtilities reader = new BinaryUtilities();
    		ContentManager.Singleton().loadFileintoFileType(filename,reader, "Image");
    		bm = BitmapFactory.decodeByteArray(reader.data(), 0, reader.dataLength());
    		// Sixteen frames at 250 ms each make a 4-second cycle, which repeats because
    		// setOneShot is false.
    		frameAnimation.addFrame(new BitmapDrawable(bm), 250);
        }

                    
        Runnable doStopLoading = new Runnable () {
    		   public void run() {
    		      //Start the animation (looped playback by default).
    			   ((AnimationDrawable)loadingView.getBackground()).start();
    		   }
    		};
        
    	// The runnable starts the animation. Posting it to the view's queue defers the start until
    	// the view has been attached, because an AnimationDrawable started during onCreate does
    	// not run.
    	loadingView.post(doStopLoading);
    	
    	Display d = getWindowManager().getDefaultDisplay();
    	
        RelativeLayout relL = new RelativeLayout(this);          
        this.addContentView(relL,new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(128, 128);
	    // The left margin centres the 128-pixel spinner: on a 480-pixel-wide display, 480/2 - 64 =
	    // 176, so it spans 176 to 304.
	    rlp.setMargins(d.getWidth()/2 - 64, 0, 0, 0);
	    relL.addView(loadingView, rlp); 
        
	}
	 
	/**
	 * Width and height of the default display in pixels, read fresh on each call.
	 */
	public int getDisplayWidth ()
	{
		return this.getWindowManager().getDefaultDisplay().getWidth();
	}
	public int getDisplayHeight ()
	{
		return this.getWindowManager().getDefaultDisplay().getHeight();
	}
	public void addRelativeView (View view, RelativeLayout.LayoutParams relP)
	{}
	
	/**
	 * The visibility changes are posted to the UI thread, so callers on other threads can use this
	 * method. INVISIBLE keeps both views in the layout but stops them from drawing.
	 */
	public void LoadingDone ()
	{
		runOnUiThread(new Runnable () {
			public void run ()
			{
				loadingView.setVisibility(View.INVISIBLE);
				loadingBGView.setVisibility(View.INVISIBLE);
			}
		});
		
	}
	
	@Override protected void onPause() {
		super.onPause();
		Log.e ("tag", "DroidActivity2 pause");
		/*
		 * Ask the SurfaceView to suspend its rendering thread and release
		 * the OpenGL context.
		 */
		mGLView.onPause();
	}
	
	@Override protected void onResume() {
		super.onResume();
		Log.e ("tag", "DroidActivity2 resume");
		/*
		 * Ask the SurfaceView to recreate the OpenGL context and restart its
		 * rendering thread.
		 */
		mGLView.onResume();
		
		// The Facebook and billing wrappers get resume calls here but nothing in onPause; billing
		// also gets onStart.
		FacebookWrapper.Singleton.onResume ();
		
		BillingWrapper.Singleton.onResume ();
	}

	@Override
	protected void onStart ()
	{
		super.onStart();
		BillingWrapper.Singleton.onStart ();
	}

	@Override
	protected void onDestroy() {
		
		
		// Ends the analytics session started in onCreate.
		FlurryAgent.onEndSession(this);
		Log.e ("tag", "DroidActivity2 destruct");
		
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Both dialogs are built once and reused; each Show call only changes the title and message
	 * before showing.
	 */
	private void createDialogs ()
	{
		earlyUnlockDialog = new AlertDialog.Builder(this).create();
		earlyUnlockDialog.setButton("OK", new AlertDialog.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) { 
				try {
					// OK passes true and Cancel passes false as the single argument of the stored
					// method, so that method must take one boolean. If invoke throws, the
					// exception is only logged and the dialog still closes.
					earlyUnlockMethod.invoke(earlyUnlockTarget, true);
				} catch (Exception ex)
				{
					Utilities.LogException(ex);
				}
				
			}
		});
		earlyUnlockDialog.setButton2 ("Cancel", new DialogInterface.OnClickListener ()
		{
	        public void onClick(DialogInterface dialog, int whichButton)   {
	        	try {
					earlyUnlockMethod.invoke(earlyUnlockTarget, false);
				} catch (Exception ex)
				{
					Utilities.LogException(ex);
				}
				
	        }
	    });
		
		notifyDialog = new AlertDialog.Builder(this).create();
		notifyDialog.setButton("OK", new AlertDialog.OnClickListener () {
			// The empty listener leaves the button's default behaviour, closing the dialog, with
			// no callback.
			public void onClick(DialogInterface dialog, int which) { 
			}
		});
		
	}
	/**
	 * The fields are assigned on the caller's thread before the show is posted. A second call made
	 * before the user answers replaces the callback of the dialog already open.
	 */
	public void ShowEarlyUnlockDialog (final String title, final String text, Object target, Method method)
	{
		this.earlyUnlockTarget = target;
		this.earlyUnlockMethod = method;
		
		runOnUiThread(new Runnable () {
			public void run ()
			{
				earlyUnlockDialog.setTitle(title);
				earlyUnlockDialog.setMessage(text);
				earlyUnlockDialog.show();
			}
		});
	}  
	
	/**
	 * Uses the same dialog and callback fields as ShowEarlyUnlockDialog; only the title and text
	 * tell the two apart.
	 */
	public void ShowNeedCashDialog (final String title, final String text, Object target, Method method)
	{
		this.earlyUnlockTarget = target;
		this.earlyUnlockMethod = method;
		
		runOnUiThread(new Runnable () {
			public void run ()
			{
				earlyUnlockDialog.setTitle(title);
				earlyUnlockDialog.setMessage(text);
				earlyUnlockDialog.show();
			}
		});
	}  
	
	public void ShowNotifyDialog (final String title, final String text)
	{
		
		runOnUiThread(new Runnable () {
			public void run ()
			{
				notifyDialog.setTitle(title);
				notifyDialog.setMessage(text);
				notifyDialog.show();
			}
		});
	}  
	/**
	 * Passed to TwitterWrapper in onCreate together with TwitterSecret.
	 */
	public static final String TwitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TwitterSecret = "YOUR_TWITTER_CONSUMER_SECRET";
}
