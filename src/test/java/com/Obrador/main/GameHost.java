package com.Obrador.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.FarmkilleMainLoop;
import com.GalvaFen.OpenGL.GLSurfaceView;
import com.GalvaFen.Utilities.GLView;
import com.GalvaFen.Utilities.GameBodies.GrenadeBody;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import servers.TwitterServer;

/**
 * Does the host's part for a game activity under Robolectric: starts it with window focus and a
 * 1024x768 GL surface, then steps the clock in time with the GL thread's frames, runs the main
 * looper, and turns taps in the game's screen coordinates (centre origin, y up) into touches.
 */
public class GameHost {
	static final long FRAME_MS = 33;
	
	public final ActivityController<? extends Activity> controller;
	public final Activity activity;
	public final GLSurfaceView view;
	public boolean print;
	/**
	 * The Twitter API's stand-in, started before the first activity reads its settings
	 * (TwitterConstants keeps them once read).
	 */
	public static TwitterServer twitter;
	int dialogsSeen;
	
	public GameHost(Class<? extends Activity> type) {
		// a new activity in a new process: the game's singletons start afresh
		FarmkilleData.releaseSingleton();
		try {
			twitter = twitter == null ? new TwitterServer() : twitter;
		} catch(IOException e) {
			throw new AssertionError(e);
		}
		// Sounds last an hour: Robolectric's MediaPlayer doubles its pending events at each end of a
		// looped track (the music), which would halt a run within a minute of game time.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		controller = Robolectric.buildActivity(type).setup();
		activity = controller.get();
		view = find(activity.getWindow().getDecorView(), GLSurfaceView.class);
		controller.windowFocusChanged(true);
		view.onWindowFocusChanged(true);
		view.surfaceCreated(view.getHolder());
		view.surfaceChanged(view.getHolder(), PixelFormat.RGB_565, 1024, 768);
	}
	
	static <T extends View> T find(View v, Class<T> type) {
		if(type.isInstance(v)) {
			return type.cast(v);
		}
		if(v instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}
	
	/** Runs the game for this many seconds of its clock. */
	public void run(float seconds) {
		for(int i = 0; i < Math.max(1, Math.round(seconds * 1000 / FRAME_MS)); i++) {
			frame();
		}
	}
	
	/** Advances the clock a frame, waits for the GL thread to draw at that time, then runs the main looper. */
	public void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
		long end = System.currentTimeMillis() + 2000;
		try {
			Field lastTime = GLView.class.getDeclaredField("lastTime");
			lastTime.setAccessible(true);
			while(lastTime.getLong(renderer()) != SystemClock.uptimeMillis() && System.currentTimeMillis() < end) {
				Thread.yield();
			}
		} catch(ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
		report();
	}

	
	public GLView renderer() throws ReflectiveOperationException {
		Field field = view.getClass().getDeclaredField("mRenderer");
		field.setAccessible(true);
		return (GLView) field.get(view);
	}
	
	void report() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for(; dialogsSeen < shown.size(); dialogsSeen++) {
			if(print && shown.get(dialogsSeen) instanceof AlertDialog) {
				ShadowAlertDialog d = shadowOf((AlertDialog) shown.get(dialogsSeen));
				System.out.println("dialog: " + d.getTitle() + " / " + d.getMessage());
			}
		}
		Intent intent;
		while(print && (intent = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println("intent: " + intent + " " + intent.getExtras());
		}
	}
	
	public void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		run(0.2f);
		touch(MotionEvent.ACTION_UP, x, y);
		run(0.5f);
	}
	
	/** Two quick taps at one place. */
	public void doubleTap(float x, float y) {
		for(int i = 0; i < 2; i++) {
			touch(MotionEvent.ACTION_DOWN, x, y);
			frame();
			touch(MotionEvent.ACTION_UP, x, y);
			frame();
		}
		run(0.5f);
	}
	
	public void drag(float x1, float y1, float x2, float y2) {
		touch(MotionEvent.ACTION_DOWN, x1, y1);
		frame();
		for(int i = 1; i <= 10; i++) {
			touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10);
			frame();
		}
		touch(MotionEvent.ACTION_UP, x2, y2);
		run(0.5f);
	}
	
	void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x + 512, 384 - y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
	}
	
	/** Types into the EditText that has focus, or else the one that shows. */
	public void type(String text) {
		View focus = activity.getCurrentFocus();
		EditText field = focus instanceof EditText ? (EditText) focus : shownEditText(activity.getWindow().getDecorView());
		field.setText(text);
		run(0.2f);
	}
	
	static EditText shownEditText(View v) {
		if(v instanceof EditText && v.isShown()) {
			return (EditText) v;
		}
		for(int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText found = shownEditText(((ViewGroup) v).getChildAt(i));
			if(found != null) {
				return found;
			}
		}
		return null;
	}
	
	/** Presses OK or Cancel on the alert that shows. */
	public void dialog(boolean ok) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(ok ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		run(0.5f);
	}
	
	/**
	 * The user approves the Twitter sign-in the game shows in its WebView: the sign-in page answers
	 * with the redirect to the callback URL and a verifier, which goes to the WebView's client.
	 */
	public void approve() throws IOException {
		WebView web = null;
		for(long end = System.currentTimeMillis() + 10000; (web == null || shadowOf(web).getLastLoadedUrl() == null) && System.currentTimeMillis() < end;) {
			frame();
			web = find(activity.getWindow().getDecorView(), WebView.class);
		}
		HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		page.setInstanceFollowRedirects(false);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));
		run(0.5f);
	}
	
	public FarmkilleMainLoop mainLoop() {
		return view instanceof ObradorSurfaceView ? ((ObradorSurfaceView) view).mRenderer.mainLoop : null;
	}
	
	/** The main loop's screen and, once there is one, the player's name, money and highest day; on the test bench, its grenade. */
	public String status() throws ReflectiveOperationException {
		FarmkilleMainLoop loop = mainLoop();
		if(loop == null && view instanceof ObradorSurfaceView) {
			return "screen: loading";
		}
		if(loop == null) {
			GrenadeBody grenade = ((PhysicsTesterRenderer) renderer()).grenade;
			return "screen: test bench | grenade: " + (grenade == null ? "not loaded" : grenade.isActive() ? "in flight" : "ready");
		}
		String line = "screen: " + loop.current().getClass().getSimpleName();
		FarmkilleData data = FarmkilleData.Singleton();
		if(data != null && data.player != null) {
			line += String.format(" | player: %s, money %d, highest day %d", data.playerName(), data.player.money, data.player.highestLevel());
		}
		return line;
	}
	
	/** Pauses and closes the activity; its GL thread ends with the view. */
	public void finish() {
		controller.pause().stop();
		((ViewGroup) view.getParent()).removeView(view);
		controller.destroy();
	}
}
