/*
 * Shows the game's GL surface and lays a loading screen and a saving animation over it, which
 * other threads can show or hide. onCreate sets shared globals, builds the dialogs and billing,
 * installs the GL view as content, and then adds the overlays above it with addContentView. The
 * toggle and dialog methods store their arguments in fields and apply them on the UI thread
 * through runOnUiThread. The renderer calls setDelegates after its delayed init, so the main loop
 * and the data singleton report back to this activity. The lifecycle callbacks pass pause and
 * resume on to the GL view, billing and the other wrappers.
 */
package com.Obrador.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.GalvaFen.Obrador.ObradorActivityProtocol;
import com.GalvaFen.Obrador.ObradorDataSavingDelegate;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.FarmkilleMainLoopDelegate;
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

public class ObradorActivity extends Activity implements ObradorActivityProtocol, FarmkilleMainLoopDelegate, ObradorDataSavingDelegate
{
	/**
	 * The content view; setDelegates reaches its renderer's main loop through it.
	 */
	private ObradorSurfaceView mGLView;
	
	static final String AppID = "YOUR_FACEBOOK_APP_ID";
	
	// this is the key and secret for stuff 
	public static final String TwitterConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TwitterSecret = "YOUR_TWITTER_CONSUMER_SECRET";
    
    public ObradorActivity()
    {
    	Log.e("tag", "DroidActivity2 init");
    }
    
    @Override
    protected void finalize () throws Throwable
    {
    	android.util.Log.e("tag", "DroidActivity2 blotto");
    	super.finalize();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {    	
    	android.util.Log.e("tag", "DroidActivity2 creato");
    	super.onCreate(savedInstanceState);
    	
        //=============================================================================
    	///////////////////////////////////////////////////////////////////////////////
    	
    	//AssetManager is a property of the main activity. 
    	// my mad assets has its own as a static as well as well.
    	GLSingleton.assets = getAssets();
    	
    	/////////////////////////////////////////////////////////////////////////////
    	//==================================================================
    	
    	GlobalPrefs.ParentActivity = this;
    	// The dialogs are built here, before the GL view exists, so the renderer's main loop can
    	// already call the Show methods.
    	createDialogs();
    	FarmkilleData.ObradorActivity = this;
    	
    	// this singleton can be initialized immediately. It is used for in app purchases
    	// for the obrador stuff.
    	BillingWrapper.Singleton = new  BillingWrapper(this);
    	
    	
        // setContentView must come before createLoadingImageView, because setContentView replaces
        // every child of the content frame and would remove the overlays added with
        // addContentView.
        mGLView = new ObradorSurfaceView(this, this);
        
        // setup the content view!
        setContentView(mGLView);
        
        createLoadingImageView();
        
        // init the facebook wrapper
        FbDialog.closeImageID = R.drawable.close;
        // closeImageID is set before the wrapper is built, in case the wrapper's dialogs need it.
        FacebookWrapper.Singleton = new FacebookWrapper(this, AppID);
        // do the same for twitter
        TwitterWrapper.Singleton = new TwitterWrapper(this, TwitterConsumerKey, TwitterSecret);
        
        TapjoyConnect.requestTapjoyConnect(this, "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
        
        // we really shouldn't have to do this here.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);

		// Just forward the result to Facebook to handle.
    	FacebookWrapper.Singleton.onActivityResult(
    			requestCode,
    			resultCode,
    			data);
    }
	ImageView loadingView;
	ImageView loadingBGView;
	ImageView tipBGView;
	TextView tipView;
	RelativeLayout layoutWrapper;
	/**
	 * Stacks the overlays over the GL view: first a full-screen background, then a RelativeLayout
	 * holding the tip bar, the tip text, the spinner and the saving view. Each image is read
	 * through ContentManager into a BinaryUtilities buffer and then decoded. The background is
	 * never hidden here, so it covers the GL view from launch until toggleProgressIndicator turns
	 * it off.
	 */
	private void createLoadingImageView()
    {
    	//===========================BGImage===========================
        // load in the loading background!
        BinaryUtilities utes = new BinaryUtilities();				
		ContentManager.Singleton().loadFileintoFileType("Loading\\Default.png", utes, "Image");
		Bitmap bitmap = BitmapFactory.decodeByteArray(utes.data(), 0, utes.dataLength());    	
		loadingBGView = new ImageView(this);
		loadingBGView.setImageBitmap(bitmap);
		loadingBGView.setAdjustViewBounds(false);
		// we want it to take up the whole screen so we don't do the maintain aspect thing.
		loadingBGView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The red only shows where no bitmap covers the view, for example if decodeByteArray
		// returned null or the image is transparent.
		loadingBGView.setBackgroundColor(Color.RED);
		FrameLayout.LayoutParams loadingViewParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		loadingViewParams.setMargins(0, 0, 0, 0);
		this.addContentView(loadingBGView, loadingViewParams);
		Display display = getWindowManager().getDefaultDisplay();
		//============================Loading View===================================
		layoutWrapper = new RelativeLayout(this);
		FrameLayout.LayoutParams layoutWrapperParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		this.addContentView(layoutWrapper, layoutWrapperParams);
		utes = new BinaryUtilities();				
		ContentManager.Singleton().loadFileintoFileType("Loading\\HelpBG.png", utes, "Image");
		bitmap = BitmapFactory.decodeByteArray(utes.data(), 0, utes.dataLength());
		tipBGView = new ImageView(this);
		tipBGView.setImageBitmap(bitmap);
		tipBGView.setAdjustViewBounds(false);		
		tipBGView.setScaleType(ImageView.ScaleType.FIT_XY);
		tipBGView.setBackgroundColor(Color.TRANSPARENT);
		// The tip bar is 90% of the screen width, centred with 5% margins, has the 829:124 aspect
		// ratio and sits on the bottom edge. On an 800x480 display the width is 720, the left
		// margin 40, the height 720*124/829 = 107.69, truncated to 107, and the top margin 480-107
		// = 373.
		int tipBGWidth = (int)((float)display.getWidth() * 0.9f);
		int tipBGLeftMargin = (int)((float)display.getWidth() * 0.05f);
		int tipBGHeight = (int)(tipBGWidth * 124 / 829.0f);		
		int tipBGTopMargin = display.getHeight() - tipBGHeight;
		// create the lyout params and attach it to the text
		RelativeLayout.LayoutParams helpBGParams = new RelativeLayout.LayoutParams(
				tipBGWidth,
				tipBGHeight);
		helpBGParams.setMargins(tipBGLeftMargin, tipBGTopMargin, 0, 0);
		// add the loading view to the layout wrapper
		layoutWrapper.addView(tipBGView, helpBGParams);
		// The text view uses the same rectangle as the bar, so with centre gravity the text is
		// centred on the bar.
		tipView = new TextView(this);
		tipView.setGravity(Gravity.CENTER);
		tipView.setText("to do add here boyo!");
		tipView.setTextColor(Color.WHITE);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		RelativeLayout.LayoutParams helpTextParams = new RelativeLayout.LayoutParams(
				tipBGWidth,
				tipBGHeight);
		helpTextParams.setMargins(tipBGLeftMargin, tipBGTopMargin, 0, 0);
		// add the loading view to the layout wrapper
		layoutWrapper.addView(tipView, helpTextParams);
		// Both stay hidden until toggleProgressIndicator is called with a non-null help text.
		tipView.setVisibility(View.GONE);
		tipBGView.setVisibility(View.GONE);
		//===========================AnimStuff===========================
		
		
		loadingView = new ImageView(this);		
		// 16 frames of 250 ms each give a 4-second loop that repeats because one-shot is off.
		AnimationDrawable animation = new AnimationDrawable();
		animation.setCallback(loadingView);	    
	    animation.setVisible(true, true);
	    loadingView.setBackgroundDrawable(animation);
	    animation.setOneShot(false);
	    String imgString;
	    Bitmap frameBMP;
	    int delay = 250;
        for (int i = 1; i <= 16; i++)
        { 
        	// Pads the index to three digits, so 7 gives loading_007 and 12 gives loading_012.
        	if (i < 10) {
                imgString = String.format("Loading\\loading_00%d.png", i);
        	}
        	else {
        		imgString = String.format("Loading\\loading_0%d.png", i);	
        	}
        	utes = new BinaryUtilities();				
    		ContentManager.Singleton().loadFileintoFileType(imgString, utes, "Image");
    		frameBMP = BitmapFactory.decodeByteArray(utes.data(), 0, utes.dataLength());           
    		
            animation.addFrame(new BitmapDrawable(frameBMP), delay);
        }

        // start() is posted rather than called here because an AnimationDrawable started before
        // its view is attached to a window does not run.
        loadingView.post(new Runnable() {
            public void run() {
                ((AnimationDrawable)loadingView.getBackground()).start();
            }
        });
        // The spinner is 128x128 px, 10 px from the left at the top of the wrapper.
        int loadingX = 10;
        // create the lyout params and attach it to the text
		RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(
				128,
				128);
		loadingParams.setMargins(loadingX, 0, 0, 0);
		// add the loading view to the layout wrapper
		layoutWrapper.addView(loadingView, loadingParams);
				
		// set it so that initially we're dont
		loadingView.setVisibility(View.GONE);
		
		// Called last, because the saving view needs layoutWrapper to exist.
		initSavingView();
    }
	
	public int getDisplayWidth () {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
	public int getDisplayHeight () {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getHeight();
	}
	/**
	 * Works only after createLoadingImageView has created layoutWrapper; views added later draw
	 * above the overlays.
	 */
	public void addRelativeView (View view, RelativeLayout.LayoutParams params) {
		layoutWrapper.addView(view, params);
	}
	
	ImageView savingView;
	/**
	 * 8 frames named SaveAni_0000 to SaveAni_0007, at 100 ms each, give a 0.8-second loop. The
	 * view sits in the top-right corner: on an 800-px-wide screen its left margin is 800-128 =
	 * 672.
	 */
	private void initSavingView ()
	{	
		savingView = new ImageView(this);		
		AnimationDrawable animation = new AnimationDrawable();
		animation.setCallback(savingView);	    
	    animation.setVisible(true, true);
	    savingView.setBackgroundDrawable(animation);
	    animation.setOneShot(false);
	    String imgString;
	    int delay = 100;
        for (int i = 0; i <= 7; i++)
        { 
    	    imgString = String.format("SaveAni\\SaveAni_000%d.png", i);
	        BinaryUtilities utes = new BinaryUtilities();				
			ContentManager.Singleton().loadFileintoFileType(imgString, utes, "Image");
			Bitmap bitmap = BitmapFactory.decodeByteArray(utes.data(), 0, utes.dataLength());    	
            
            animation.addFrame(new BitmapDrawable(bitmap), delay);
        }
        savingView.post(new Runnable() {
            public void run() {
                ((AnimationDrawable)savingView.getBackground()).start();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        int sLeftMargin = display.getWidth() - 128;
        // create the lyout params and attach it to the text
		RelativeLayout.LayoutParams sParams = new RelativeLayout.LayoutParams(
				128,
				128);
		sParams.setMargins(sLeftMargin, 0, 0, 0);
		// add the loading view to the layout wrapper
		layoutWrapper.addView(savingView, sParams);
				
		// set it so that initially we're dont
		savingView.setVisibility(View.GONE);
	}

	/**
	 * These hold the arguments for the posted runnable. If a second call comes before the runnable
	 * runs, it overwrites them, and the runnable then uses the latest values.
	 */
	boolean on;
	String bgTex;
	String helpText;
	/**
	 * When turned on with a null bgTex, it only makes the spinner and background visible and keeps
	 * the earlier bitmap and tip state. Because turning off clears the bitmap, a later on with a
	 * null bgTex shows the bare red background. A non-null bgTex loads a new background, and the
	 * tip bar shows only if helpText is non-null.
	 */
	public void toggleProgressIndicator (boolean onIn, String bgTexIn, String helpTextIn)
	{
		on = onIn;		
		bgTex = bgTexIn;
		helpText = helpTextIn;
		runOnUiThread(new Runnable() {
			public void run() {
				
				if (on) {
					loadingView.setVisibility(View.VISIBLE);
					loadingBGView.setVisibility(View.VISIBLE);
					if (bgTex != null) {
						BinaryUtilities utes = new BinaryUtilities();				
						ContentManager.Singleton().loadFileintoFileType(bgTex, utes, "Image");
						Bitmap bitmap = BitmapFactory.decodeByteArray(utes.data(), 0, utes.dataLength());					
						loadingBGView.setImageBitmap(bitmap);
						
						if (helpText != null) {
							tipView.setText(helpText);
							tipView.setVisibility(View.VISIBLE);
							tipBGView.setVisibility(View.VISIBLE);
						}
						else {
							tipView.setVisibility(View.GONE);
							tipBGView.setVisibility(View.GONE);
						}
					}
				} else if (!on) {
					loadingView.setVisibility(View.GONE);
					loadingBGView.setVisibility(View.GONE);
					// Dropping the bitmap lets the decoded image be freed while the loading screen
					// is hidden.
					loadingBGView.setImageBitmap(null);
					tipView.setVisibility(View.GONE);
					tipBGView.setVisibility(View.GONE);
				}
			}			 
		}); 					
	}  
	
	boolean save_on;
	/**
	 * Shows or hides the top-right saving animation. It keeps the value in save_on for the
	 * UI-thread runnable, the same way toggleProgressIndicator does.
	 */
	public void toggleSavingIndicator (boolean onIn) 
	{		
		save_on = onIn;
		runOnUiThread(new Runnable() {
			public void run() {
				
				if (save_on) {
					savingView.setVisibility(View.VISIBLE);
				} else if (!save_on) {
					savingView.setVisibility(View.GONE);
				}
			}			 
		}); 		
	}


	
	/**
	 * Must run after the renderer has created mainLoop and FarmkilleData.initSingleton has run;
	 * ObradorRenderer.init calls it at the end of its delayed setup.
	 */
	public void setDelegates() {
		mGLView.mRenderer.mainLoop.setDelegate(this);
		FarmkilleData.Singleton().delegate = this;
    }

	@Override
	protected void onPause()
	{
		super.onPause();
		android.util.Log.e("tag", "DroidActivity2 pause");
		// Pauses the GL view's render thread along with the activity.
		mGLView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();				
		
		android.util.Log.e("tag", "DroidActivity2 resume");
		mGLView.onResume();
		
		// we may need this to resume random stuff from the tasks.
		FacebookWrapper.Singleton.onResume();
		
		// The data singleton exists only after the renderer's delayed init, so a resume before
		// that finds it null.
		if (FarmkilleData.Singleton() != null) {
			FarmkilleData.Singleton().onResume();
		}
	
		// Not null here, because onCreate always creates it before the first resume.
		BillingWrapper.Singleton.onResume();
	}

	// this happens when the object part of the activity becomes visible on the screen!
	@Override
	protected void onStart() {
		super.onStart();
		BillingWrapper.Singleton.onStart();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// Closes the analytics session that onCreate opened.
		FlurryAgent.onEndSession(this);		
		
		android.util.Log.e("tag", "DroidActivity2 destruct");

		super.onDestroy();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{ 
		super.onStop();       
	}

	//---------------Dialog Junk--------------
	private AlertDialog earlyUnlockDialog;
	/**
	 * The target and method shared by both Show methods and the single earlyUnlockDialog; the
	 * latest call decides what the buttons invoke.
	 */
	private Method earlyUnlockMethod;
	private Object earlyUnlockTarget;
	private AlertDialog notifyDialog;
	
	
	/**
	 * OK invokes the stored method with true and Cancel with false, so it must take one boolean
	 * parameter. Any failure is caught and logged: a null method throws NullPointerException, and
	 * a wrong signature or a throwing callee ends up in the same catch.
	 */
	private void createDialogs ()
	{
	    earlyUnlockDialog = new AlertDialog.Builder(this).create();	    	    
	    earlyUnlockDialog.setButton("OK", new DialogInterface.OnClickListener() {
             @Override            	
             public void onClick(DialogInterface dialog, int which) {             	
             	try {             		
             		earlyUnlockMethod.invoke(earlyUnlockTarget, true);
				} catch (Exception e) {
					Utilities.LogException(e);
				}				
             }
        });	    
	    earlyUnlockDialog.setButton2("Cancel", new DialogInterface.OnClickListener() {
            @Override            	
            public void onClick(DialogInterface dialog, int which) {             	
            	try {             		
            		earlyUnlockMethod.invoke(earlyUnlockTarget, false);
				} catch (Exception e) {
					Utilities.LogException(e);
				}				
            }
       });	      
	    
	    // Its OK button does nothing more than the dialog's own dismiss.
	    notifyDialog = new AlertDialog.Builder(this).create();	    
	    notifyDialog.setButton("OK", new DialogInterface.OnClickListener() {
             @Override            	
             public void onClick(DialogInterface dialog, int which) {             	
            	              	
             }
        });	    
	}
	//FarmkilleMainLoopDelegate
	public void ShowEarlyUnlockDialog(final String title, final String msg, Object target, Method method) {
		// The title and message are set, and the dialog shown, on the UI thread.
		earlyUnlockTarget = target;
		// The target and method are stored on the calling thread before the UI-thread runnable is
		// posted, so a button pressed after show() sees them.
		earlyUnlockMethod = method;
		runOnUiThread(new Runnable() {
			public void run() {
				earlyUnlockDialog.setTitle(title);
				earlyUnlockDialog.setMessage(msg);
				earlyUnlockDialog.show();		
			}			 
		});
	}
	
	/**
	 * Does the same as ShowEarlyUnlockDialog and reuses the same dialog and fields. A call from
	 * either method replaces the other's target and method.
	 */
	public void ShowNeedCashDialog(final String title, final String msg, Object target, Method method) {
		earlyUnlockTarget = target;
		earlyUnlockMethod = method;
		runOnUiThread(new Runnable() {
			public void run() {
				earlyUnlockDialog.setTitle(title);
				earlyUnlockDialog.setMessage(msg);
				earlyUnlockDialog.show();		
			}			 
		});
	}

	/**
	 * Sets the title and message on the UI thread and shows a dialog that only needs dismissing.
	 */
	public void ShowNotifyDialog(final String title, final String msg) {
		runOnUiThread(new Runnable() {
			public void run() {
				notifyDialog.setTitle(title);
				notifyDialog.setMessage(msg);
				notifyDialog.show();		
			}			 
		});
	}
	
		
	
}
