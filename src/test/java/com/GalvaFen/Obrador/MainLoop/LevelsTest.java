/*
 * Drives the game's main loop under Robolectric by tapping screen positions through GameHost, then
 * checks the current screen, the player's state and the save on disk. day() builds a fresh
 * activity, names a player, rewrites the save on the GL thread and walks through the title and
 * calendar to the day level; night() goes on from there into the night. fight, hold and
 * zombieInView read zombie, boss and money-drop positions on the GL thread through gl(), then act
 * on them with taps from the test thread. field() reads private game fields by reflection, and the
 * @After hook finishes whatever host the test made.
 */
package com.GalvaFen.Obrador.MainLoop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.GalvaFen.Obrador.DayMenu;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MoneyDrop;
import com.GalvaFen.Obrador.MoneyDrops;
import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Obrador.ZombieDefensePlayer;
import com.GalvaFen.Obrador.ZombieSpawn;
import com.GalvaFen.Obrador.MainLoop.Components.LevelBase;
import com.GalvaFen.Obrador.MainLoop.Components.PauseMenu;
import com.GalvaFen.Obrador.Zomboss.ZombieBossLevel;
import com.GalvaFen.OpenGL.GLThread;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameBodies.FarmkilleStats;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GunBody;
import com.GalvaFen.Utilities.GameBodies.ItemProtocol;
import com.GalvaFen.Utilities.GameBodies.WeaponProtocol;
import com.Obrador.main.GameHost;
import com.Obrador.main.ObradorActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The main loop's levels: the day's shop, the night, pausing a level, and the boss and
 * credits, played by taps at the game's own button positions.
 */
@RunWith(RobolectricTestRunner.class)
public class LevelsTest {
	/** The shop grids' centres (WeaponSelectMenu, ItemPlaceMenu, SpecialSelectMenu). */
	static final float COL0 = -332.625f, COL1 = -173.875f, COL2 = -15.125f, COL3 = 143.625f;
	/**
	 * Columns and rows both step 158.75 apart, for example -332.625 + 158.75 = -173.875 and
	 * 155.625 - 158.75 = -3.125.
	 */
	static final float ROW0 = 155.625f, ROW1 = -3.125f, ROW2 = -161.875f;
	/**
	 * Marks "no target" in a Vector2f's x; it lies outside the 1024-wide screen, whose taps span
	 * -512 to 512. With y 0 its length is 1000, so any zombie inside the view box (|x| < 400, |y|
	 * < 320) is nearer and replaces it.
	 */
	static final float NONE = 1000;
	
	/**
	 * Set at the start of day(); it stays null if a test fails before that.
	 */
	GameHost host;
	
	@After
	public void finish() {
		// The check keeps the hook from throwing when the GameHost constructor itself failed.
		if(host != null) {
			host.finish();
		}
	}
	
	/**
	 * Read anew on each call, since every new GameHost releases FarmkilleData's singleton.
	 */
	static ZombieDefensePlayer player() {
		return FarmkilleData.Singleton().player;
	}
	
	/** A field the game keeps to itself. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) {
		// Walks from the runtime class up through its superclasses, so fields declared in a base
		// class are found; the first match by name wins, and a name found nowhere fails the test
		// with an AssertionError.
		for(Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for(Field f : c.getDeclaredFields()) {
				if(f.getName().equals(name)) {
					try {
						f.setAccessible(true);
						return (T) f.get(o);
					} catch(IllegalAccessException e) {
						throw new AssertionError(e);
					}
				}
			}
		}
		throw new AssertionError(name);
	}
	
	/** Runs r on the GL thread between two frames, where the game's own code runs. */
	void gl(Runnable r) throws Exception {
		// The null result lets get() both wait for r and rethrow, wrapped in an
		// ExecutionException, anything it threw on the GL thread.
		FutureTask<Void> task = new FutureTask<>(r, null);
		((GLThread) field(host.view, "mGLThread")).queueEvent(task);
		// Blocks the test thread for up to 10 seconds; a TimeoutException follows if the task has
		// not finished by then.
		task.get(10, TimeUnit.SECONDS);
	}
	
	String screen() {
		// Screens are told apart by the simple class name of the main loop's current screen,
		// compared with strings such as "DayLevel".
		return host.mainLoop().current().getClass().getSimpleName();
	}
	
	String dialogTitle() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}
	
	/** Taps each help bubble away, off every button of the screens it shows on. */
	void help() {
		// Stops as soon as no help shows; the cap of 30 taps ends the loop even if help stays
		// visible.
		for(int i = 0; i < 30 && ObradorHelp.Singleton().visible(); i++) {
			host.tap(300, 300);
		}
	}
	
	/**
	 * A new player, Bob, whose fresh save is changed by setup as the game stores it; Continue on
	 * the title reads it and opens the calendar, and Go opens the day after the highest won.
	 */
	void day(Consumer<ZombieDefensePlayer> setup) throws Exception {
		host = new GameHost(ObradorActivity.class);
		// Three seconds let the name screen appear before typing.
		host.run(3);
		host.type("Bob");
		host.tap(-162, 55);
		// The same spot is tapped twice: first OK takes the typed name, then the game moves on to
		// the title.
		host.tap(-162, 55);
		// The save is changed on the GL thread, so it does not race the game's own code; clearAll
		// comes first, so setup starts from an empty player, and the write afterwards is what
		// Continue reads.
		gl(() -> {
			player().clearAll();
			setup.accept(player());
			FarmkilleData.Singleton().writePlayerToFile();
		});
		// Continue on the title, then Go on the calendar at (0, -329).
		host.tap(0, 32);
		help();
		host.tap(0, -329);
		host.run(2);
		help();
		assertEquals("DayLevel", screen());
	}
	
	void night(Consumer<ZombieDefensePlayer> setup) throws Exception {
		day(setup);
		// Begins the night from the day level.
		host.tap(245, 195);
		host.run(1);
		help();
		assertEquals("NightLevel", screen());
	}
	
	/** The money and the highest day won, as the save on disk holds them. */
	int[] saved() throws Exception {
		BinaryUtilities save = new BinaryUtilities();
		save.readFromLocalFile(host.activity, "Bob.dat");
		// The save's two leading bytes are skipped unread; money and highest day follow as two
		// ints, in that order.
		save.readByte();
		save.readByte();
		return new int[] { save.readInt(), save.readInt() };
	}
	
	DayCompleteScreen dayComplete() {
		return field(host.mainLoop().nightLevel, "dayCompleteScreen");
	}
	
	YoureDeadScreen dead() {
		return field(host.mainLoop().nightLevel, "youreDeadScreen");
	}
	
	/**
	 * Plays the night until done or for seconds: taps help away; fires (if shoot) at the zombie
	 * in view nearest the house, clear of the HUD's buttons, or at the boss when it can be shot,
	 * holding the Geezer's gun on it once it is handed over; sets off a Nitro or Fatty (if bombs)
	 * once six zombies are in view; taps each money drop once the wave is over.
	 */
	void fight(float seconds, boolean shoot, boolean bombs, BooleanSupplier done) throws Exception {
		// A pass lasts 0.7 s of game clock either way, since a tap runs 0.2 + 0.5 s and the idle
		// branch runs 0.7 s; with seconds = 120 that is about 172 passes. A hold takes longer, so
		// t then undercounts. The loop also ends once the screen leaves the night or done holds.
		for(float t = 0; t < seconds && screen().equals("NightLevel") && !done.getAsBoolean(); t += 0.7f) {
			help();
			// One-element arrays and a mutable vector carry results out of the lambda, which can
			// only capture effectively final locals.
			Vector2f at = new Vector2f(NONE, 0);
			int[] inView = { 0 };
			boolean[] geezerGun = { false };
			gl(() -> {
				for(Zombie z : Zombie.activeZombies()) {
					Vector2f p = z.character().position();
					// Counts every living zombie inside the view box, while only a shooting pass
					// aims at the one with the smallest distance from the origin.
					if(!z.isDead() && Math.abs(p.x) < 400 && Math.abs(p.y) < 320) {
						inView[0]++;
						if(shoot && p.length() < at.length()) {
							at.setValueFromVector(p);
						}
					}
				}
				Object level = field(host.mainLoop().current(), "level");
				// The boss is aimed at only when no zombie was picked and its level allows
				// shooting.
				if(shoot && at.x == NONE && level instanceof ZombieBossLevel && ((ZombieBossLevel) level).theBoss().playerShootEnabled()) {
					at.setValueFromVector(((ZombieBossLevel) level).theBoss().character().position());
					geezerGun[0] = field(level, "geezerGunSwap");
				}
				List<MoneyDrop> drops = field(MoneyDrops.Singleton(), "drops");
				// Money drops are taken only after the wave is done and nothing else was picked;
				// one drop, the list's first, is tapped per pass.
				if(at.x == NONE && ZombieSpawn.waveDone() && !drops.isEmpty()) {
					at.setValueFromVector(drops.get(0).position());
				}
			});
			// The order is: hold the Geezer's gun, then bombs, then a tap at the target, else
			// wait. The bomb branch uses the in-view count even when shoot is false, and Nitro at
			// -362 is spent before Fatty at -262.
			if(geezerGun[0]) {
				hold(at, 3);
			} else if(bombs && inView[0] >= 6 && player().nitroCount + player().fattyCount > 0) {
				host.tap(player().nitroCount > 0 ? -362 : -262, -329);
			} else if(at.x != NONE) {
				host.tap(at.x, at.y);
			} else {
				host.run(0.7f);
			}
		}
	}
	
	/** Holds a finger on the zombie boss for seconds, following it. */
	void hold(Vector2f at, float seconds) throws Exception {
		// One step per 33 ms frame, so 3 seconds is about 91 frames; t is exactly 0 only on the
		// first step, which sends the DOWN, and every later step sends a MOVE.
		for(float t = 0; t < seconds; t += 0.033f) {
			touch(t == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, at);
			host.frame();
			// After each frame the boss's new position is read on the GL thread, so the next MOVE
			// follows it; the cast expects the night to hold a boss level.
			gl(() -> at.setValueFromVector(((ZombieBossLevel) field(host.mainLoop().current(), "level")).theBoss().character().position()));
		}
		touch(MotionEvent.ACTION_UP, at);
		host.run(0.5f);
	}
	
	void touch(int action, Vector2f at) {
		long now = SystemClock.uptimeMillis();
		// Converts game coordinates (centre origin, y up) to view pixels on the 1024x768 surface:
		// (0, 0) becomes (512, 384) and (-462, 325) becomes (50, 59).
		MotionEvent e = MotionEvent.obtain(now, now, action, at.x + 512, 384 - at.y, 0);
		host.view.dispatchTouchEvent(e);
		e.recycle();
	}
	
	/** Runs the night until a zombie walks well into view, and returns where. */
	Vector2f zombieInView() throws Exception {
		Vector2f at = new Vector2f(NONE, 0);
		// Up to 100 passes of 0.3 s, at most 30 s of game time; if no zombie comes within |x| <
		// 400, x is still NONE. When several qualify, the last one in the list wins.
		for(int i = 0; i < 100 && at.x == NONE; i++) {
			help();
			host.run(0.3f);
			gl(() -> {
				for(Zombie z : Zombie.activeZombies()) {
					if(!z.isDead() && Math.abs(z.character().position().x) < 400) {
						at.setValueFromVector(z.character().position());
					}
				}
			});
		}
		return at;
	}
	
	@Test
	public void theWeaponsTabSellsAGunItsAmmoAndAnUpgradeAndAShortfallOpensFarmCash() throws Exception {
		day(p -> {
			p.unlockAllLevelsTo(3);
			// The money is exactly the sum of the gun, one clip and one upgrade, so it is 0 after
			// all three, and the next clip shows a shortfall of $15.
			p.money = 300 + 15 + 100;
		});
		WeaponProtocol magnum = player().getGun("magnum");
		host.tap(-240, 200);
		help();
		host.tap(COL0, ROW1);
		// The same button buys the gun and, once it is owned, adds clips; each choice is confirmed
		// at (55, -188).
		host.tap(55, 17);
		host.tap(55, -188);
		assertTrue(magnum.owned());
		List<String> guns = new ArrayList<>();
		gl(() -> player().getActiveGuns(guns));
		// The bought gun takes the second active slot, index 1.
		assertEquals("magnum", guns.get(1));
		host.tap(55, 17);
		host.tap(55, -188);
		assertEquals(2, magnum.clips());
		host.tap(55, -43);
		host.tap(55, -188);
		assertEquals(1, magnum.upgradeLevel());
		assertEquals(0, player().money);
		host.tap(55, 17);
		assertEquals("You need another $15 Farm Cash for that", dialogTitle());
		host.dialog(true);
		// OK on the shortfall dialog switches the day menu to its money mode.
		assertEquals(DayMenu.MODE_MONEYMENU, (int) field(FarmkilleData.Singleton().dayMenu, "mode"));
	}
	
	@Test
	public void itemsArePlacedMovedAndSoldAndBeginTheNightSavesFirst() throws Exception {
		day(p -> p.money = 1000);
		host.tap(-240, 200);
		help();
		host.tap(-222, 258);
		host.tap(COL0, ROW0);
		help();
		host.doubleTap(200, -150);
		help();
		host.tap(400, 320);
		host.tap(-94, 258);
		host.tap(COL0, ROW0);
		help();
		host.doubleTap(-200, -150);
		help();
		assertEquals(1, player().itemCount("flowerRed"));
		assertEquals(1, player().itemCount("Landmine"));
		// 1000 - 10 - 40 = 950.
		assertEquals("a red flower $10, a landmine $40", 950, player().money);
		host.tap(400, 320);
		host.tap(400, 320);
		host.tap(0, -150);
		// Moves the placed flower from (200, -150) to (100, -250); the check below allows 1 unit
		// either way.
		host.drag(200, -150, 100, -250);
		GameBody flower = null;
		for(GameBody b : player().children) {
			// Keeps the last child named flowerRed.
			flower = b.name().equals("flowerRed") ? b : flower;
		}
		assertEquals(-250, ((ItemProtocol) flower).itemPosition().y, 1);
		host.tap(400, -320);
		assertEquals(0, player().itemCount("flowerRed"));
		// A tenth of $10 is $1, so 950 + 1 = 951.
		assertEquals("it sells for a tenth", 951, player().money);
		host.tap(400, 320);
		host.tap(245, 195);
		// The save already holds 951 before the night has run a frame, so beginning the night
		// writes it first.
		assertEquals(951, saved()[0]);
		host.run(1);
		assertEquals("NightLevel", screen());
	}
	
	@Test
	public void aLockedItemUnlocksEarlyAndTheSpecialsSellTheKeyAndTheTimeMachine() throws Exception {
		// 2500 + 5000 + 500 = 8000: the early unlock leaves 5500, the key leaves 500 and the time
		// machine leaves 0.
		day(p -> p.money = 2500 + 5000 + 500);
		host.tap(-240, 200);
		help();
		host.tap(COL1, ROW2);
		assertEquals("Unlock This Item Early For $2500 FarmCash?", dialogTitle());
		host.dialog(true);
		assertTrue(player().preUnlockedItems().contains("heavymg"));
		host.tap(34, 258);
		host.tap(COL3, ROW0);
		host.tap(-90, -188);
		assertFalse(FarmkilleData.Singleton().dayMenu.hasLockeditems());
		assertEquals(500, player().money);
		host.tap(COL2, ROW1);
		host.tap(-90, -188);
		assertEquals(0, player().money);
		assertEquals(1, player().highestLevel());
		assertEquals("FarmkilleDaySelect", screen());
	}
	
	@Test
	public void nightTapsFireReloadSwitchSlotsAndSetOffTheSpecials() throws Exception {
		night(p -> {
			p.unlockAllLevelsTo(1);
			p.getGun("magnum").buy();
			p.addActiveGun("magnum");
			p.nitroCount = 1;
			p.fattyCount = 1;
			p.miracleCount = 1;
		});
		GunBody magnum = (GunBody) player().getGun("magnum");
		// Selects the second weapon slot, which holds the magnum.
		host.tap(-462, 107);
		assertEquals(magnum, player().currentWeapon());
		Vector2f at = zombieInView();
		host.tap(at.x, at.y);
		// One shot from a full six-round clip leaves 5; a tap at (0, 0) then starts a reload,
		// which uses up the one spare clip.
		assertEquals(5, magnum.currentClipAmmo());
		host.tap(0, 0);
		assertTrue(magnum.isReloading());
		host.run(2);
		assertEquals(6, magnum.currentClipAmmo());
		assertEquals(0, magnum.clips());
		// Waits for a zombie, so the Miracle and each bomb go off with targets on the field.
		zombieInView();
		host.tap(-462, -329);
		assertEquals(0, player().miracleCount);
		assertTrue(((GameBody) field(player(), "geezer")).enabled());
		for(float x : new float[] { -362, -262 }) {
			zombieInView();
			int killed = FarmkilleStats.Singleton().stats_zombiesKilled;
			host.tap(x, -329);
			// Each bomb must raise the kill count above its value just before the tap.
			assertTrue(FarmkilleStats.Singleton().stats_zombiesKilled > killed);
		}
		assertEquals(0, player().nitroCount + player().fattyCount);
	}
	
	@Test
	public void aWonNightShowsTheDayCompleteScreenSavesAndUnlocksTheNextDay() throws Exception {
		night(p -> {});
		fight(120, true, false, () -> dayComplete().showing());
		assertEquals(5, FarmkilleStats.Singleton().stats_zombiesKilled);
		// 100 + 5 × 5 = 125.
		assertEquals("each pink zombie drops $5, and every drop is collected", 125, player().money);
		assertEquals(1, saved()[1]);
		host.run(5);
		host.tap(300, 300);
		assertEquals("FarmkilleDaySelect", screen());
		help();
		// Day cells are 100 apart: day 1 sits at (-322, 185) and day 2 at (-222, 185).
		host.tap(-222, 185);
		host.tap(0, -329);
		host.run(2);
		assertEquals("DayLevel", screen());
		assertEquals(2, host.mainLoop().day);
	}
	
	/** Restart (then Calendar from its pause menu), Today, Calendar and Quit, each after a night lost. */
	@Test
	public void aLostNightShowsTheDeadScreenAndTheGameOverMenu() throws Exception {
		night(p -> {});
		String[] after = { "NightLevel", "DayLevel", "FarmkilleDaySelect", "FarmkilleTitleScreen" };
		for(int option = 0; option < 4; option++) {
			// With shoot false the player never fires, so the night is lost.
			fight(90, false, false, () -> dead().showing());
			assertTrue(dead().showing());
			host.run(3);
			host.tap(300, 300);
			// The game-over buttons are 75 apart: option 0 taps y = -15, 1 taps -90, 2 taps -165
			// and 3 taps -240.
			host.tap(0, -15 - 75 * option);
			help();
			assertEquals(after[option], screen());
			if(option == 0) {
				// 100 + 10 = 110.
				assertEquals("pity cash, $10 for a night that earned nothing, is paid on a restart", 110, player().money);
				assertFalse(player().isDead());
				host.tap(-462, 325);
				host.tap(0, -90);
				assertEquals("and not again when the restarted night is left", 110, saved()[0]);
			}
			// Restart-then-Calendar and Calendar both leave the calendar, so Go is tapped; every
			// option but Quit then begins the night again.
			if(option == 0 || option == 2) {
				host.tap(0, -329);
				host.run(2);
				help();
			}
			if(option < 3) {
				host.tap(245, 195);
				host.run(1);
			}
		}
	}
	
	/** Pausing the day: Options and its Done, Resume, Calendar; pausing the night: Quit. */
	@Test
	public void aLevelPausesToResumeCalendarQuitAndOptions() throws Exception {
		day(p -> {});
		PauseMenu pause = field(host.mainLoop().dayLevel, "pauseMenu");
		// The pause button; Options at -240, its Done at -50, Resume at -15, Calendar at -90 and,
		// on the night's pause menu, Quit at -165.
		host.tap(-462, 325);
		assertTrue(pause.showing);
		host.tap(0, -240);
		assertFalse(pause.options().isDone());
		host.tap(0, -50);
		assertTrue(pause.options().isDone());
		host.tap(0, -15);
		assertFalse(pause.showing);
		assertEquals("DayLevel", screen());
		host.tap(-462, 325);
		host.tap(0, -90);
		assertEquals("FarmkilleDaySelect", screen());
		host.tap(0, -329);
		host.run(2);
		help();
		host.tap(245, 195);
		host.run(1);
		help();
		host.tap(-462, 325);
		assertTrue(((PauseMenu) field(host.mainLoop().nightLevel, "pauseMenu")).showing);
		host.tap(0, -165);
		assertEquals("FarmkilleTitleScreen", screen());
	}
	
	/**
	 * Reaching day 28 takes 27 nights, so its save is set up as the game stores it, with the
	 * armoury a player has by then: the heavy machine gun with its clips, five lives, bombs.
	 */
	@Test
	public void day28WonLeadsToTheBossWhoseDefeatLeadsToTheCreditsAndTheTitle() throws Exception {
		night(p -> {
			p.unlockAllLevelsTo(27);
			p.getGun("heavymg").buy();
			for(int i = 0; i < 9; i++) {
				p.getGun("heavymg").addClip();
			}
			p.addActiveGun("heavymg");
			p.nitroCount = 9;
			p.fattyCount = 9;
			p.setMaxLife(5);
		});
		// Selects the second slot, where the heavy machine gun went.
		host.tap(-462, 107);
		fight(300, true, true, () -> dayComplete().showing());
		assertEquals(LevelBase.LEVELRESULT_GOTOZOMBOSS, host.mainLoop().nightLevel.result());
		assertEquals(28, saved()[1]);
		host.run(5);
		host.tap(300, 300);
		host.run(2);
		assertTrue(field(host.mainLoop().nightLevel, "level") instanceof ZombieBossLevel);
		// Ends only when the screen leaves the night or 300 s pass, since done is never true.
		fight(300, true, false, () -> false);
		assertEquals("FarmkilleCredits", screen());
		// Waits up to 120 s of game clock for the credits' dialog.
		for(int i = 0; i < 120 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			host.run(1);
		}
		assertEquals("You Are Winner", dialogTitle());
		host.dialog(true);
		assertTrue(player().hardcore());
		help();
		host.run(8);
		assertEquals("FarmkilleTitleScreen", screen());
	}
}
