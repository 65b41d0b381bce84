package com.GalvaFen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.GalvaFen.Obrador.Animal;
import com.GalvaFen.Obrador.DayMenu;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.Fence;
import com.GalvaFen.Obrador.GardenBody;
import com.GalvaFen.Obrador.MainLoop.Components.DayLevel;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleCredits;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleDaySelect;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleLoadingScreen;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleOptions;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleTitleScreen;
import com.GalvaFen.Obrador.MainLoop.Components.LevelBase;
import com.GalvaFen.Obrador.MainLoop.Components.MoreGames;
import com.GalvaFen.Obrador.MainLoop.Components.NightLevel;
import com.GalvaFen.Obrador.MainLoop.Components.PauseMenu;
import com.GalvaFen.Obrador.MainLoop.CreditsLevel;
import com.GalvaFen.Obrador.MainLoop.DayCompleteScreen;
import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Obrador.MainLoop.YoureDeadScreen;
import com.GalvaFen.Obrador.MoneyDrops;
import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Obrador.ZombieDefenceLevel;
import com.GalvaFen.Obrador.ZombieDefenceLevelDelegate;
import com.GalvaFen.Obrador.ZombieDefensePlayer;
import com.GalvaFen.Obrador.ZombieSpawn;
import com.GalvaFen.Obrador.Zomboss.ZombieBoss;
import com.GalvaFen.Obrador.Zomboss.ZombieBossLevel;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GLView;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GameBodyLoader;
import com.GalvaFen.Utilities.GameBodies.GrenadeBody;
import com.GalvaFen.Utilities.GameBodies.GunBody;
import com.GalvaFen.Utilities.GameBodies.Level;
import com.GalvaFen.Utilities.GameBodies.MineBody;
import com.GalvaFen.Utilities.GameBodies.MissileBody;
import com.GalvaFen.Utilities.GameBodies.Turret;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.SceneObject;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.NumberSprite;
import com.GalvaFen.Utilities.TouchInfo;
import com.tapjoy.TapjoyConnect;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Stream;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL11;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The generated content (tools/content.txt) read back through the game's own readers, the way the
 * game reads it. Every test fails if the game logged a missing file, image or sound, or a bad read.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {
	static final File CONTENT = new File("target/assets/Content/Zombie");
	static final List<String> BODYTYPES = List.of("", "RigidGameBody", "AniGameBody", "ParticleMachine", "", "", "", "", "ZombieMon", "Gun", "Missile", "", "Grenade", "", "Mine", "", "Turret", "Garden", "Animal", "Fence");
	GameInstance game;
	ZombieDefensePlayer player;
	int result, night;
	
	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GLSingleton.assets = RuntimeEnvironment.getApplication().getAssets();
		GLSingleton.gl = (GL11) ((EGL10) EGLContext.getEGL()).eglCreateContext(null, null, null, null).getGL();
		// Robolectric's MediaPlayer plays nothing, but has to be told that every file is playable.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		GLView view = new GLView(activity);
		view.onSurfaceCreated(GLSingleton.gl);
		view.onContextCreated();
		game = view.gameInstance;
		TapjoyConnect.requestTapjoyConnect(activity, "", "");
		BillingWrapper.Singleton = new BillingWrapper(activity);
		FarmkilleData.initSingleton(game);
	}
	
	@After
	public void noLoadErrorsLogged() {
		for(ShadowLog.LogItem item : ShadowLog.getLogs()) {
			String msg = item.msg;
			assertTrue(msg, item.type < Log.ERROR || !msg.contains("not found") && !msg.contains("lookup failed") && !msg.contains("Error loading") && !msg.contains("bad "));
		}
		FarmkilleData.releaseSingleton();
	}
	
	/** Every generated file through ContentManager, out of the packaged assets, as the game names it. */
	@Test
	public void everyFileIsFound() throws IOException {
		List<Path> files = contentFiles("");
		assertTrue(files.size() > 300);
		for(Path f : files) {
			String type = f.getName(0).toString(), name = f.subpath(1, f.getNameCount()).toString();
			if(!type.equals("Image") && !type.equals("Sound")) {
				name = name.replaceAll("\\.png$", "");
			}
			assertNull(type + "/" + name, ContentManager.Singleton().loadFileintoFileType(name, new BinaryUtilities(), type));
		}
	}
	
	/** Each body file through GameBodyLoader, as a level or a collection names it. */
	@Test
	public void bodiesLoad() throws IOException {
		for(Path f : contentFiles("")) {
			int type = BODYTYPES.indexOf(f.getName(0).toString());
			String name = f.getFileName().toString().replaceAll("\\.png$", "");
			if(type < 1) {
				continue;
			}
			GameBody body = load(type, name);
			assertEquals(name, "test", body.uniqueName());
			if(body instanceof Zombie z) {
				assertTrue(name, z.character().BGAni().isValid() && z.aniDie(7).frameCount() == 1 && z.aniAttack(3).isValid());
			} else if(body instanceof Animal a) {
				assertTrue(name, a.character().primZero() != null && a.aniWalk(0).isValid() && a.explosionBody() != null && a.price() > 0);
			} else if(body instanceof GardenBody g) {
				assertTrue(name, g.aniBody().BGAni().isValid() && g.price() > 0 && g.maxSimultaneous() > 0);
			} else if(body instanceof Fence fence) {
				for(int d = 0; d < 8; d++) {
					assertNotNull(name, fence.fence(d));
				}
				assertTrue(name, fence.price() > 0);
			} else if(body instanceof MineBody m) {
				assertTrue(name, m.projBody() != null && m.explosionBody() != null && m.price() > 0);
			} else if(body instanceof Turret t) {
				assertTrue(name, t.turretGun() != null && t.explosionBody() != null && t.price() > 0 && t.ammoSize() > 0);
			} else if(body instanceof GunBody gun) {
				assertTrue(name, gun.mainProjectile().projBody() != null && gun.ammoSize() > 0 && gun.weaponDescription() != null);
			} else if(body instanceof GrenadeBody g) {
				assertTrue(name, g.projBody().scale() != null && g.explosionBody() != null && g.ammoPrice > 0);
			} else if(body instanceof MissileBody m) {
				assertTrue(name, m.projBody() != null && m.explosionBody() != null);
			}
			body.android_unload();
		}
	}
	
	/**
	 * Each level as the game starts it: its House found, later nights worth more (more zombies or
	 * tougher ones), the boss's fire_* machines, the credits' dancers.
	 */
	@Test
	public void levelsLoadAndBegin() throws IOException {
		int lastReward = 0;
		for(Path f : contentFiles("ZombieDefenseLevel")) {
			String name = f.getFileName().toString().replace(".png", "");
			ZombieDefenceLevel level = begin(name);
			assertEquals(name, "House", player.house().uniqueName());
			int reward = 0, fires = 0, dancers = 0;
			for(GameBody body : level.levelObjects()) {
				reward += body instanceof ZombieSpawn spawn ? spawn.getTotalReward() : 0;
			}
			for(SceneObject o : game.scene.sceneObjects()) {
				fires += o instanceof ParticleMachine && o.uniqueName().startsWith("fire_") ? 1 : 0;
				dancers += o instanceof Animal || o instanceof Zombie ? 1 : 0;
			}
			assertEquals(name, name.startsWith("Night"), reward >= Math.max(1, lastReward));
			lastReward = Math.max(lastReward, reward);
			assertEquals(name, name.equals("BossLevel") ? 4 : 0, fires);
			assertEquals(name, name.startsWith("credits"), dancers >= 9);
			level.render();
			level.android_unload();
		}
	}
	
	/**
	 * The screens the main loop runs, each begun and drawn once; the day, a night (28 and the boss's)
	 * and the credits started by their own components.
	 */
	@Test
	public void screensBeginAndDraw() {
		begin("Day_empty").android_unload(); // the player and day menu the screens show
		new PauseMenu(game);
		for(MainLoopComponentProtocol screen : new MainLoopComponentProtocol[] { new FarmkilleTitleScreen(game), new FarmkilleOptions(game), new FarmkilleDaySelect(game), new MoreGames(game), new FarmkilleLoadingScreen(game), new DayCompleteScreen(game), new YoureDeadScreen(game), new DayLevel(game), new NightLevel(game), new NightLevel(game), new FarmkilleCredits(game) }) {
			if(screen instanceof LevelBase level) {
				level.preLoad(screen instanceof NightLevel && night++ > 0 ? -1 : 28);
			}
			screen.begin();
			screen.animate(0.1f);
			screen.render();
			screen.end();
		}
	}
	
	/** The fonts draw text, the digit sheet a price and the coin sheets the money drops. */
	@Test
	public void textAndNumbersDraw() {
		for(String name : new String[] { "test", "new", "massacre" }) {
			FontInfo font = new FontInfo(name);
			assertEquals(name, 10, font.subFont().columns());
			assertEquals(name, 99, font.subFont().indexForChar(' '));
			font.renderStringLocationCharacterSize("Night 28\n\"The End\" ~", new Vector2f(), new Vector2f(40, 40));
		}
		new NumberSprite("numbers").renderNumberLocationCharacterSizeDollarSign(-1234567890, new Vector2f(), new Vector2f(20, 20), true);
		for(int amount : new int[] { 5, 20, 60 }) {
			MoneyDrops.Singleton().addDropAtAmount(new Vector2f(), amount);
		}
		MoneyDrops.Singleton().animate(3);
		MoneyDrops.Singleton().render();
	}
	
	/** Night 1 played: tapped at, its zombies die and drop money and it is won; left alone, it is lost. */
	@Test
	public void aNightIsWonOrLost() {
		for(boolean shoot : new boolean[] { true, false }) {
			ZombieDefenceLevel level = begin("Night_001");
			boolean[] money = { false };
			play(level, 300, frame -> {
				if(shoot && !Zombie.activeZombies().isEmpty()) {
					level.handleTouches(tap(Zombie.activeZombies().get(0), frame));
				}
				money[0] |= !MoneyDrops.Singleton().noMoney();
			});
			assertEquals(shoot ? 1 : -1, result);
			assertEquals(shoot, money[0]);
			level.android_unload();
		}
	}
	
	/**
	 * The boss fight played to its end by a player with a heavy machine gun, who holds it on the boss
	 * and lets off a nitro at the horde.
	 */
	@Test
	public void theBossFightEnds() {
		ZombieBossLevel level = (ZombieBossLevel) begin("BossLevel");
		((GunBody) player.getGun(ZombieDefensePlayer.GUNTYPE_HEAVYMG)).buy();
		player.addActiveGun(ZombieDefensePlayer.GUNTYPE_HEAVYMG);
		player.setGunImdex(1);
		play(level, 400, frame -> {
			ZombieBoss boss = level.theBoss();
			if(boss.state() == ZombieBoss.ZOMBOSSSTATE_ZOMBIEFRENZY && player.nitroCount == 0) {
				player.nitroCount = 1;
				player.nitroButtonPressed(null);
			}
			if(boss.playerShootEnabled()) {
				level.handleTouches(tap(boss, frame));
			}
		});
		assertEquals(1, result);
		level.android_unload();
	}
	
	/** A sub-body whose file is missing reads as none, and the next body in the stream still reads. */
	@Test
	public void aMissingBodyFileKeepsTheStreamAligned() {
		BinaryUtilities ref = new BinaryUtilities(true);
		ref.writeInt(1);
		ref.writeString("NoSuchBody");
		ref.writeString("gone");
		ref.writeInt(1);
		ref.writeString("House");
		ref.writeString("test");
		ref.resetForReading();
		assertNull(GameBodyLoader.loadBodyGameInstance(ref, game));
		assertEquals("test", GameBodyLoader.loadBodyGameInstance(ref, game).uniqueName());
		ShadowLog.clear(); // the missing file's own "not found"
	}
	
	/** A level skips a body of a type that it has no reader for, such as a sub-level, and reads the rest. */
	@Test
	public void aLevelSkipsABodyItHasNoReaderFor() {
		BinaryUtilities data = new BinaryUtilities(true);
		data.writeByte(Level.IO_1);
		data.writeVector2f(new Vector2f(100, 100));
		data.writeVector2f(new Vector2f(-100, -100));
		data.writeInt(2);
		for(int type : new int[] { GameBody.GAMEBODYTYPE_SUBLEVEL, GameBody.GAMEBODYTYPE_RIGIDBODY }) {
			data.writeInt(type);
			data.writeString("House");
			data.writeString("test");
			data.writeFloat(0);
			data.writeVector2f(new Vector2f(5, 5));
			data.writeBool(true);
		}
		data.writeByte(Level.IO_NONE);
		data.writeInt(42);
		data.resetForReading();
		Level level = new Level(game, data, false);
		assertEquals(1, level.levelObjects().size());
		assertEquals(GameBody.GAMEBODYTYPE_RIGIDBODY, level.levelObjects().get(0).gameBodyType());
		assertEquals(42, data.readInt());
		ShadowLog.clear(); // the skipped body's "bad body type"
	}
	
	/** A shot with every projectile of the gun's cache still in flight fires nothing and keeps its round. */
	@Test
	public void aShotWithNoFreeProjectileKeepsItsRound() {
		GunBody gun = (GunBody) load(GameBody.GAMEBODYTYPE_GUN, "04 Uzi");
		gun.buy();
		for(int i = 0; i < 20; i++) {
			gun.fire();
		}
		int rounds = gun.currentClipAmmo();
		gun.fire();
		assertEquals(rounds, gun.currentClipAmmo());
	}
	
	/** An animal with no house (after a reset) that strays out of the yard keeps moving. */
	@Test
	public void anAnimalWithNoHouseOutsideTheYardAnimates() {
		begin("Day_empty").android_unload();
		Animal cow = (Animal) load(GameBody.GAMEBODYTYPE_ANIMAL, "Cow");
		cow.spawn(new Vector2f(0, 0));
		cow.character().setPosition(new Vector2f(500, 0));
		for(int i = 0; i < 30; i++) {
			cow.animate(1 / 30f);
		}
	}
	
	/** A drop is picked up only once it shows, not in the moment before. */
	@Test
	public void aDropIsCollectedOnlyOnceItShows() {
		ZombieDefenceLevel level = begin("Night_001");
		MoneyDrops.Singleton().clear();
		MoneyDrops.Singleton().addDropAtAmount(new Vector2f(50, 50), 20);
		int money = player.money;
		TouchInfo touch = new TouchInfo();
		touch.began = true;
		touch.worldLocation.setValueFromX(50, 50);
		MoneyDrops.Singleton().handleTouches(List.of(touch));
		assertEquals(money, player.money);
		MoneyDrops.Singleton().animate(MoneyDrops.MONEYPRETIME);
		MoneyDrops.Singleton().handleTouches(List.of(touch));
		assertTrue(player.money > money);
		level.android_unload();
	}
	
	/** A new player starts with no nitro or fatty bombs and no birthday gift from the last one. */
	@Test
	public void clearAllDropsTheLastPlayersBombsAndGift() {
		begin("Day_empty").android_unload();
		player.nitroCount = 2;
		player.fattyCount = 1;
		player.geezerBDayGiftReady = true;
		player.clearAll();
		assertEquals(0, player.nitroCount);
		assertEquals(0, player.fattyCount);
		assertTrue(!player.geezerBDayGiftReady);
	}
	
	/** A body as a level or a collection names it: type, file name, then its unique name "test". */
	GameBody load(int type, String name) {
		BinaryUtilities ref = new BinaryUtilities(true);
		ref.writeInt(type);
		ref.writeString(name);
		ref.writeString("test");
		ref.resetForReading();
		return GameBodyLoader.loadBodyGameInstance(ref, game);
	}
	
	/** A finger on the zombie: down every tenth frame, moving on the others. */
	static List<TouchInfo> tap(Zombie zombie, int frame) {
		TouchInfo touch = new TouchInfo();
		touch.began = frame % 10 == 0;
		touch.moved = !touch.began;
		touch.worldLocation.setValueFromVector(zombie.character().position());
		return List.of(touch);
	}
	
	/**
	 * A level as NightLevel, DayLevel or FarmkilleCredits starts it, with one player and day menu
	 * throughout, as in the game.
	 */
	ZombieDefenceLevel begin(String name) {
		if(player == null) {
			player = new ZombieDefensePlayer("noname", game);
			FarmkilleData.Singleton().player = player;
			FarmkilleData.Singleton().dayMenu = new DayMenu(game);
		}
		BinaryUtilities reader = new BinaryUtilities();
		assertNull(name, ContentManager.Singleton().loadFileintoFileType(name, reader, "ZombieDefenseLevel"));
		ZombieDefenceLevel level = name.startsWith("Boss") ? new ZombieBossLevel(game, reader, player, FarmkilleData.Singleton().dayMenu)
				: name.startsWith("credits") ? new CreditsLevel(game, reader, player, FarmkilleData.Singleton().dayMenu)
				: new ZombieDefenceLevel(game, reader, player, FarmkilleData.Singleton().dayMenu);
		result = 0;
		level.delegate = new ZombieDefenceLevelDelegate() {
			public boolean beginTheNight() {
				return true;
			}
			
			public void playerIsDead() {
				result = -1;
			}
			
			public void levelCompleted() {
				result = 1;
			}
			
			public void pause() {
			}
			
			public void quitToCalendar() {
			}
		};
		ObradorHelp.Singleton().disable();
		level.storeForReset();
		level.setRunning(true);
		level.beginTheNight();
		return level;
	}
	
	/** Runs the level at 30 frames a second until it is won or lost, or for at most `seconds`. */
	void play(ZombieDefenceLevel level, int seconds, IntConsumer eachFrame) {
		for(int frame = 0; frame < 30 * seconds && result == 0; frame++) {
			eachFrame.accept(frame);
			level.animate(1 / 30f);
		}
	}
	
	static List<Path> contentFiles(String dir) throws IOException {
		try(Stream<Path> walk = Files.walk(new File(CONTENT, dir).toPath())) {
			return walk.filter(Files::isRegularFile).map(p -> CONTENT.toPath().relativize(p)).sorted().toList();
		}
	}
}
