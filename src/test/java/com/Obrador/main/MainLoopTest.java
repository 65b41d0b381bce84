/*
 * Drives the game's menus through a GameHost on ObradorActivity by typing names and tapping fixed
 * points, then checks the main loop's current screen, the FarmkilleData singleton's player, the
 * latest alert and the player files in the activity's files directory. Each test assigns the
 * shared host field, and the @After hook finishes whatever host is there at the end, so a test
 * that starts a second host must finish the first one itself. startAs and dismissHelp cover the
 * first start and the help bubbles that several tests need.
 */
package com.Obrador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.MainLoop.Components.DayLevel;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleDaySelect;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkillePlayerChoose;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleTitleScreen;
import com.GalvaFen.Obrador.MainLoop.Components.MoreGames;
import com.GalvaFen.Utilities.GLView;
import com.GalvaFen.Utilities.Sound.SoundObject;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The menus the main loop runs, driven by taps at the buttons' places (centre origin, y up).
 */
@RunWith(RobolectricTestRunner.class)
public class MainLoopTest {
	/**
	 * The player-choose buttons are a column at x -162, 55 apart: OK at 55 down to DELETE at 55 -
	 * 3 * 55 = -110.
	 */
	static final float[] OK = {-162, 55}, NEW = {-162, 0}, RENAME = {-162, -55}, DELETE = {-162, -110};
	/**
	 * The title buttons are a column at x 0, 88 apart: 32, -56, -144, -232.
	 */
	static final float[] CONTINUE = {0, 32}, SWITCH = {0, -56}, OPTIONS = {0, -144}, MORE = {0, -232};
	static final float[] GO = {0, -329}, PAUSE = {452, 324};
	
	/**
	 * Each test must assign this before anything can fail, because finish() calls host.finish()
	 * without a null check.
	 */
	GameHost host;
	
	@After
	public void finish() {
		host.finish();
	}
	
	void tap(float[] at) {
		host.tap(at[0], at[1]);
	}
	
	/** A first start: the typed name is confirmed, then OK leads to the title. */
	void startAs(String name) {
		host = new GameHost(ObradorActivity.class);
		// Three seconds gets past the start-up wait, which StartTest shows is still going after
		// one, so the player-choose screen is up before the name is typed.
		host.run(3);
		host.type(name);
		tap(OK);
		tap(OK);
	}
	
	Object screen() {
		return host.mainLoop().current();
	}
	
	/**
	 * Joins title and message so a test compares one string, such as "Error: Name Exists".
	 */
	static String lastAlert() {
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		return alert.getTitle() + ": " + alert.getMessage();
	}
	
	/** Dismisses the help bubbles, a tap each once it takes touches. */
	void dismissHelp() {
		// The cap of 20 taps ends the loop even if the bubbles never go away.
		for(int i = 0; i < 20 && ObradorHelp.Singleton().visible(); i++) {
			host.tap(300, 300);
		}
	}
	
	@Test
	public void playerChooseMakesRenamesAndSelectsPlayersButRefusesDuplicatesAndTheLastDelete() {
		host = new GameHost(ObradorActivity.class);
		host.run(3);
		host.type("Farmer Joe 2012 and more");
		tap(OK);
		// Only the first 15 characters are kept: "Farmer"(6) + " Joe"(10) + " 2012"(15).
		assertEquals("15 characters at most", "Farmer Joe 2012", FarmkilleData.Singleton().playerName());
		
		tap(DELETE);
		assertEquals("Error: Can't delete only player", lastAlert());
		// Closes the error so the next tap reaches the screen.
		host.dialog(true);
		
		tap(RENAME);
		host.type("Joe!");
		tap(OK);
		// The '!' is stored as '_', and the file name at the end uses that stored form,
		// "Joe_.dat".
		assertEquals("Joe_", FarmkilleData.Singleton().playerName());
		tap(OK);
		tap(CONTINUE);
		assertTrue(screen() instanceof FarmkilleDaySelect);
		assertTrue(new File(host.activity.getFilesDir(), "Joe_.dat").exists());
	}
	
	@Test
	public void secondPlayerIsMadeFromTheTitleAndTheFirstCanBeSelectedOrDeleted() {
		startAs("Joe");
		tap(CONTINUE);
		dismissHelp();
		tap(PAUSE);
		// With the pause menu open, (0, -90) is its Leave item.
		host.tap(0, -90);
		assertTrue("Leave returns to the title", screen() instanceof FarmkilleTitleScreen);
		
		tap(SWITCH);
		assertTrue(screen() instanceof FarmkillePlayerChoose);
		tap(NEW);
		host.type("Joe");
		tap(OK);
		// A new name that matches an existing player is refused with this alert, and the player is
		// not renamed or switched.
		assertEquals("Error: Name Exists", lastAlert());
		host.dialog(true);
		tap(NEW);
		host.type("Ann");
		tap(OK);
		assertEquals("Ann", FarmkilleData.Singleton().playerName());
		
		// This tap is one 50-unit row below y 60, which hits the second row.
		host.tap(125, 60 - 50);
		assertEquals("the second row is selected", "Joe", FarmkilleData.Singleton().playerName());
		tap(DELETE);
		// Delete waits for this confirmation before removing Joe's file, and the selection then
		// falls back to Ann.
		host.dialog(true);
		assertTrue(!new File(host.activity.getFilesDir(), "Joe.dat").exists());
		assertEquals("Ann", FarmkilleData.Singleton().playerName());
	}
	
	@Test
	public void titleContinueOpensTheCalendarAndMoreGamesCyclesItsAdsAndComesBack() {
		startAs("Joe");
		tap(MORE);
		assertTrue(screen() instanceof MoreGames);
		host.tap(0, 100);
		// getNextStartedActivity takes the intent off Robolectric's queue, so the next check sees
		// only the intent from the next tap.
		assertEquals(MoreGames.APPSTOREURL_CFF, shadowOf(host.activity).getNextStartedActivity().getDataString());
		// (0, -339) is the More Games Continue, which moves to the next ad.
		tap(new float[] {0, -339});
		host.tap(0, 100);
		assertEquals("Continue shows the next ad", MoreGames.APPSTOREURL_TBTKATZ, shadowOf(host.activity).getNextStartedActivity().getDataString());
		
		// The corner tap leaves More Games for the title.
		host.tap(400, 320);
		assertTrue(screen() instanceof FarmkilleTitleScreen);
		tap(CONTINUE);
		assertTrue(screen() instanceof FarmkilleDaySelect);
		assertTrue(FarmkilleData.Singleton().redeemPointsEnabled());
	}
	
	@Test
	public void aTapWithinOneFramePressesAButtonAndEnds() throws ReflectiveOperationException {
		startAs("Joe");
		// Down and up both arrive before any frame runs, so the press must still register from
		// events that fall between two frames.
		host.touch(MotionEvent.ACTION_DOWN, CONTINUE[0], CONTINUE[1]);
		host.touch(MotionEvent.ACTION_UP, CONTINUE[0], CONTINUE[1]);
		host.run(0.5f);
		assertTrue(screen() instanceof FarmkilleDaySelect);
		// The renderer's private touch list is read by reflection; an empty list means the ended
		// touch was not kept.
		Field touches = GLView.class.getDeclaredField("activeTouches");
		touches.setAccessible(true);
		assertEquals(0, ((List<?>) touches.get(host.renderer())).size());
	}
	
	@Test
	public void optionsKeepMusicOffInPreferencesAndDoneReturnsToTheTitle() {
		startAs("Joe");
		tap(OPTIONS);
		host.tap(-75, 20);
		assertTrue(SoundObject.musicMute());
		// The setting is checked both in SoundObject and in the activity's private preferences
		// under "musicmutepref".
		assertTrue(host.activity.getPreferences(Context.MODE_PRIVATE).getBoolean("musicmutepref", false));
		// (0, -50) is the options Done button.
		host.tap(0, -50);
		tap(CONTINUE);
		assertTrue("the title's buttons answer again", screen() instanceof FarmkilleDaySelect);
	}
	
	@Test
	public void calendarOpensAnUnlockedDayAndSellsTheNextDayForFiveHundred() {
		startAs("Joe");
		tap(CONTINUE);
		dismissHelp();
		FarmkilleData.Singleton().player.money = 600;
		// The money is set to 600 first, so buying this locked day for 500 leaves 100 and raises
		// highestLevel to 1.
		host.tap(-222, 185);
		assertTrue(lastAlert(), lastAlert().contains("future"));
		host.dialog(true);
		assertEquals(100, FarmkilleData.Singleton().player.money);
		assertEquals(1, FarmkilleData.Singleton().player.highestLevel());
		
		tap(PAUSE);
		// (0, -15) is a pause-menu item; after it, GO is tapped and one second is run so DayLevel
		// can load.
		host.tap(0, -15);
		tap(GO);
		host.run(1);
		assertTrue(screen() instanceof DayLevel);
	}
	
	@Test
	public void savedPlayerIsReadBackOnContinueAfterARestart() {
		startAs("Joe");
		tap(CONTINUE);
		FarmkilleData.Singleton().player.money = 4321;
		FarmkilleData.Singleton().writePlayerToFile();
		host.frame();
		// The saving overlay shows after one frame and is hidden again within two seconds.
		assertEquals(View.VISIBLE, ((ObradorActivity) host.activity).savingView.getVisibility());
		host.run(2);
		assertEquals(View.GONE, ((ObradorActivity) host.activity).savingView.getVisibility());
		// The first host is finished here; the @After hook finishes the second one.
		host.finish();
		
		host = new GameHost(ObradorActivity.class);
		host.run(3);
		// With a saved player file, a fresh start opens the title instead of player choose, and
		// Continue reads back the name and 4321.
		assertTrue("a saved player starts on the title", screen() instanceof FarmkilleTitleScreen);
		tap(CONTINUE);
		assertEquals("Joe", FarmkilleData.Singleton().playerName());
		assertEquals(4321, FarmkilleData.Singleton().player.money);
	}
}
