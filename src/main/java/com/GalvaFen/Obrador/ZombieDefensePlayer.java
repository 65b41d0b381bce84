/*
 * Runs the player side of a zombie defence game: the weapon slots and their HUD buttons, the items
 * placed on the farm, lives, money, level progress and the binary save state. Gun, missile and
 * grenade bodies are loaded once into gunPtrs and added as children. The active slots are kept in
 * activeGuns, with a matching GLButton at the same index in gunButtons. Touches go to the special
 * buttons first, then the gun buttons, then the world, where they fire the selected weapon from
 * the house. Items are children too, so the item add, clear and save code scans children and acts
 * on their game body type. writeStateInfo and readStateInfo must keep the same field order, with
 * the IOMARK bytes dividing the optional sections.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.FarmkilleStats;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GameBodyCollection;
import com.GalvaFen.Utilities.GameBodies.GameBodyLoader;
import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;
import com.GalvaFen.Utilities.GameBodies.GrenadeBody;
import com.GalvaFen.Utilities.GameBodies.GrenadeCollection;
import com.GalvaFen.Utilities.GameBodies.GunBody;
import com.GalvaFen.Utilities.GameBodies.ItemProtocol;
import com.GalvaFen.Utilities.GameBodies.KillCountDelegate;
import com.GalvaFen.Utilities.GameBodies.MineBody;
import com.GalvaFen.Utilities.GameBodies.MissileCollection;
import com.GalvaFen.Utilities.GameBodies.Turret;
import com.GalvaFen.Utilities.GameBodies.TurretDelegate;
import com.GalvaFen.Utilities.GameBodies.WeaponProtocol;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.Contact;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.NumberSprite;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Player object that receives turret target queries, money drop pickups and multi-kill reports
 * through the delegate interfaces it implements. It owns the weapons, items, HUD buttons and
 * persistent progress, and it is the parent body for all of them.
 */
public class ZombieDefensePlayer extends GameBodyCollection implements TurretDelegate , MoneyDropsDelegate , KillCountDelegate
{	
	/**
	 * Section marker bytes for the save format. writeStateInfo writes IOMARK_2 to IOMARK_16 in
	 * ascending order before the fields of each section, and ends with IOMARK_DONE. readStateInfo
	 * reads a section only if its marker byte matches.
	 */
	public final static byte IOMARK_DONE = 0;
	public final static byte IOMARK_1 = 1;
	public final static byte IOMARK_2 = 2;
	public final static byte IOMARK_3 = 3;
	public final static byte IOMARK_4 = 4;
	public final static byte IOMARK_5 = 5;
	public final static byte IOMARK_6 = 6;
	public final static byte IOMARK_7 = 7;
	public final static byte IOMARK_8 = 8;
	public final static byte IOMARK_9 = 9;
	public final static byte IOMARK_10 = 10;
	public final static byte IOMARK_11 = 11;
	public final static byte IOMARK_12 = 12;
	public final static byte IOMARK_13 = 13;
	public final static byte IOMARK_14 = 14;
	public final static byte IOMARK_15 = 15;
	public final static byte IOMARK_16 = 16;

	/**
	 * Single bombs fired by the nitro and fatty special buttons. Each is loaded from its own
	 * "Grenade" file in subInitZDPlayer, starts disabled, and counts as busy while enabled.
	 */
	GrenadeBody nitroBomb;
	GrenadeBody fattyBomb;
	
	/**
	 * BOMBCACHESIZE and MISSILECACHESIZE are the cache sizes passed to the grenade and missile
	 * collections. MAXGUNS caps activeGuns: adding a gun at the cap first removes slot 1.
	 */
	public final static int BOMBCACHESIZE = 5;
	public final static int MISSILECACHESIZE = 5;
	public final static int MAXGUNS = 5;
	public final static int MAXSOCIALPAYOFFS = 5;
	
	/**
	 * Item type IDs used as string keys for placeable farm items: flowers, animals, fences,
	 * turrets and mines.
	 */
	public final static String ITEMTYPE_DONUT_CHEW = "donut_chew";
	public final static String ITEMTYPE_DONUT_POISON = "donut_poison";
	public final static String ITEMTYPE_FLOWERYELLOW = "flower_yellow";
	public final static String ITEMTYPE_FLOWERRED = "flower_red";
	public final static String ITEMTYPE_FLOWERTULIP = "flower_tulip";
	public final static String ITEMTYPE_FLOWER_CACTUS = "flower_cactus";
    public final static String ITEMTYPE_FLOWER_STARBITES = "flower_starbites";
    public final static String ITEMTYPE_FLOWER_MASHROOM = "flower_mashroom";
    public final static String ITEMTYPE_FLOWER_DEATHBERRY = "flower_dberry";
    public final static String ITEMTYPE_BITELIP = "flower_bitelip";
    public final static String ITEMTYPE_FLOWER_ROSEBUSH = "flower_rosebush";
	
    public final static String ITEMTYPE_BOUQUET = "flower_bouquet";
	public final static String ITEMTYPE_MADCOW = "MadCow";
	
	public final static String ITEMTYPE_PIG = "pig";
	public final static String ITEMTYPE_CHICKEN = "chicken";
	public final static String ITEMTYPE_COW = "cow";
	
	public final static String ITEMTYPE_FENCE_BRICK = "fence_brick";
	public final static String ITEMTYPE_FENCE_PICKET = "fence_picket";
	public final static String ITEMTYPE_FENCE_BARB = "fence_barb";
	public final static String ITEMTYPE_FENCE_LASER = "fence_laser";
	public final static String ITEMTYPE_FENCE_ROSEWALL = "fence_rosewall";
	
	public final static String ITEMTYPE_TURRET_GUN = "turret_gun";
	public final static String ITEMTYPE_TURRET_FIREBALL = "turret_fb";
	public final static String ITEMTYPE_TURRET_SAW = "turret_saw";
	public final static String ITEMTYPE_TURRET_LASER = "turret_laser";
	
	public final static String ITEMTYPE_MINE_STD = "mine_std";
	public final static String ITEMTYPE_MINE_GAS = "mine_gas";
	public final static String ITEMTYPE_MINE_BARREL = "mine_bar";
	public final static String ITEMTYPE_MINE_PUMPKIN = "mine_pump";
	public final static String ITEMTYPE_MINE_POISON = "mine_posion";
	
    /**
     * IDs stored in superItems. Only SUPERITEM_TURRETVEST is tested directly here, in
     * turretExplodeEnabled.
     */
    public final static String SUPERITEM_COWPASTURE = "cow_pasture";
	public final static String SUPERITEM_PIGPEN = "pig_pen";
	public final static String SUPERITEM_CHICKENCOOP = "chicken_coop";
    public final static String SUPERITEM_TURRETVEST = "turret_vest";
	public final static String SUPERITEM_CHEWLIPSEED = "chew_seed";
	public final static String SUPERITEM_PUMPKINSEED = "pump_seed";
	
	/**
	 * Gun keys used both for gunPtrs and for texIndexForGun, and written as active gun names in
	 * the save data. GUNTYPE_GRENADE, GUNTYPE_BOMB and GUNTYPE_DYNAMITE also serve as the file
	 * names passed to subAddGrenade.
	 */
	public final static String GUNTYPE_HANDGUN = "handgun";
	public final static String GUNTYPE_MAGNUM = "magnum";
	public final static String GUNTYPE_REVOLVER = "revolver";
	public final static String GUNTYPE_SHOTGUN = "shotgun";
	public final static String GUNTYPE_UZI = "uzi";
	public final static String GUNTYPE_MACHINEGUN = "machinegun";
	public final static String GUNTYPE_HEAVYMG = "heavymg";
	public final static String GUNTYPE_SNIPER = "sniper";

	public final static String GUNTYPE_RPG = "rpg";
	public final static String GUNTYPE_GRENADE = "grenade";
	public final static String GUNTYPE_DYNAMITE = "dynamite";
	public final static String GUNTYPE_BOMB = "bomb";
	
    SoundObject playerDieSound;
    
    
    /**
     * Shared scratch vectors. Many methods overwrite them, so never hold a value in them across a
     * call to another method of this class.
     */
    Vector2f tempV,tempV2;
    
    /**
     * Weapons in the player's slots, in HUD order. Slot i is drawn and pressed through
     * gunButtons.get(i), so the two lists must be added to and removed from together.
     */
    List<WeaponProtocol> activeGuns;
    
    /**
     * Owned upgrade IDs. Lookups use List.contains, and addSuperItem does not skip duplicates.
     */
    List<String> superItems;
    
    /**
     * activePurchases and newUnlockedItems are string lists that this class only clears, saves and
     * loads.
     */
    List<String> activePurchases;
    List<String> newUnlockedItems;

    public List<String> preUnlockedItems(){return preUnlockedItems;}
    /**
     * Items unlocked early. alertViewclickedButtonAtIndex adds to this list after charging the
     * price.
     */
    List<String> preUnlockedItems;
	public List<String> gifts(){return gifts;}
	List<String> gifts;
    
	/**
	 * currentLife counts down from maxLife in attackHouse and is restored to maxLife by reset and
	 * setMaxLife.
	 */
	int maxLife;
	int currentLife;
	int killCount;
	/**
	 * Time since the last multi-kill bonus started. A value of -1 means idle. animate counts it up
	 * and sets it back to -1 after 2 seconds, and renderHUD draws the bonus text while it is above
	 * zero.
	 */
	float killCountTimer;
    float lastZTimer;
    
    public GamePhysicsBody house(){return this.house;}
    /**
     * Turns on collision reporting for the house's physics body, so contacts reach
     * onCollisionForContactswithBody, and makes this player the house's parent. The new house must
     * be non-null.
     */
    public void setHouse(GamePhysicsBody newHouse)
    {
    	this.house =newHouse;
		this.house.physicsBody().reportCollisions = true;
		this.house.parent = this;
    }
    GamePhysicsBody house; // physics box for the house; zombies that reach it cost the player a life
    
    /**
     * One button per active gun, at the same index as its weapon. updateGunButtons binds each
     * button to the gunButtonDown_N method for its index.
     */
    List<GLButton> gunButtons;
    
	TextureInfo lifeTex;
	/**
	 * Farm cash. Purchases subtract from it; money drops and multi-kill bonuses add to it.
	 */
	public int money;
	public int pityCash;
	TextureInfo moneyBG;
	TextureInfo noAmmoTex;
	FontInfo fontInfo,newFontInfo;
    
    SpeechBubble speechBubble;
    public SpeechBubble speechBubble(){return speechBubble;}
    
	/**
	 * Each special button is paired with a count (miracleCount, nitroCount, fattyCount). A press
	 * uses one charge, and the count is saved in the state data.
	 */
	GLButton miracleButton;
	public int miracleCount;
	
	GLButton nitroButton;
	public int nitroCount;
	
	GLButton fattyButton;
	public int fattyCount;
	
	NumberSprite numberSprite;
	
	TextureInfo bloodTex;
	/**
	 * Seconds left on the full-screen blood overlay. attackHouse sets it to BLOODTIME, animate
	 * counts it down, and renderHUD fades its alpha from 1 to 0.
	 */
	float bloodTimer;
	public final static float BLOODTIME = 2.0f;
	
    /**
     * Helper body spawned by the miracle button. It is a child of this player and starts disabled.
     */
    GeezerAttackNeuvo geezer; 
    
    /**
     * Removes every miracle charge, which leaves the miracle button refusing presses.
     */
    public void disableGeezer()
    {
    	miracleCount = 0;
    }
    
    int lastWave;
    boolean allSpawnsDead;
    boolean newWave;
    
	int highestLevel; // which level i've unlocked
	public boolean geezerBDayGiftReady;
	public final static int GEEZERBDAY = 13; // this corresponds to a level index
	
	public int reviewCounter;
	public int tweetCounter;
	public int facebookCounter;
	
    /**
     * Only ever raises highestLevel. The social and review counters are reset even when the level
     * does not change. The birthday gift flag is set only when the argument is exactly GEEZERBDAY
     * (13), not when the unlock skips past it.
     */
    public void unlockAllLevelsTo(int newHighestLevel)
    {
        highestLevel = FloatMath.MAX(highestLevel, newHighestLevel);
        tweetCounter = 0;
        facebookCounter = 0;
        reviewCounter = 0;
        
        if(newHighestLevel == GEEZERBDAY)
        	geezerBDayGiftReady = true;
    }
    
	public int highestLevel()
	{
		return highestLevel;
	}
	
	boolean geezerGunHUD;
	
	/**
	 * Completing level 1 for the first time reports this action ID to the Tapjoy connect instance.
	 */
	private final static int LevelCompleteActionLevel = 1;
	private final static String LevelCompleteActionID = "TAPJOY_LEVEL_COMPLETE_ACTION_ID";
	
    /**
     * Records a completed level. The first clear of a level above highestLevel resets the three
     * social counters and may set the birthday gift or Tapjoy action. Every clear logs an
     * analytics event, bumps the level's play count, resets dieCount and checks for a perfect run.
     */
    public void onLevelCompleted(int srcLevel)
    {
        // The comparison runs before highestLevel is raised below, so this block fires only on the
        // first clear of a new top level. Replaying an earlier level skips it.
        if(srcLevel > highestLevel)
        {
            tweetCounter = 0;
            facebookCounter = 0;
            reviewCounter = 0;
            
            if(srcLevel == GEEZERBDAY)
            	geezerBDayGiftReady = true;
        	
        	if(srcLevel ==  LevelCompleteActionLevel)
        	{
				TapjoyConnect.getTapjoyConnectInstance().actionComplete(LevelCompleteActionID);
        	}
        }
    	FlurryAnalytics.logEvent(String.format("Level Completed : %d",srcLevel));
    	
    	// Raises highestLevel to srcLevel if needed. For example, highestLevel 4 with srcLevel 5
    	// gives 5, and srcLevel 3 leaves it at 4.
    	highestLevel = FloatMath.MAX(highestLevel,srcLevel);
    	
    	// Missing levels count as 0 plays, so the first clear stores 1.
    	int playCount = this.playCountForLevel(srcLevel) + 1;
    	levelPlayCounts.put(srcLevel, playCount);
    	
    	dieCount = 0;
    	
    	// A perfect level means no life was lost: currentLife still equals maxLife at completion.
    	if(currentLife == maxLife)
		{
    		this.setLevelPerfect(srcLevel);
    		List<String> helpTexts = new ArrayList<String>();
    		helpTexts.add("You survived without\nletting one dead guy\nin yer house!");
    		helpTexts.add("You deserve a\ngolden chicken");
    		helpTexts.add("There's 28 in all\nYou got what it takes?");
    		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts, ObradorHelp.FARMKILLHELP_PERFECTLEVEL1, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
		}
    	
    }
    /**
     * Deaths since the last level completion. attackHouse shows the farm cash hint on the second
     * death.
     */
    int dieCount;
    /**
     * Maps level index to the number of completions. It is saved as key and value int pairs under
     * IOMARK_7.
     */
    HashMap<Integer, Integer> levelPlayCounts;
    public int playCountForLevel(int level)
    {
    	if(levelPlayCounts.containsKey(level))
    		return levelPlayCounts.get(level);
    	return 0;
    }
    
	public int maxLife()
	{return this.maxLife;}
	/**
	 * Also refills currentLife, so changing the maximum mid-night heals the player fully.
	 */
	public void setMaxLife(int newLife)
	{
		this.maxLife = newLife; 
		this.currentLife = this.maxLife;
		}

    /**
     * Levels finished without losing a life. setLevelPerfect keeps each level only once. The list
     * is cleared by clearAll and when entering hardcore mode.
     */
    List<Integer> perfectLevels;
	public boolean levelIsPerfect(int level)
	{
		return perfectLevels.contains(level);
	}
	public void setLevelPerfect(int level)
	{
		if(!perfectLevels.contains(level))
			perfectLevels.add(level);
	}
	
    /**
     * End-of-level aging: each garden and each animal child gets one incrAge call.
     * renderOtherItemNumbers shows the garden's maxAge minus age as days left.
     */
    public void onLevelCompleted()
    {
    	for(GameBody b : children)
    	{
    		if(b.gameBodyType() == GAMEBODYTYPE_GARDEN) // garden
    		{
    			((GardenBody)b).incrAge();
    			
    		}
    		if(b.gameBodyType() == GAMEBODYTYPE_ANIMAL) // animal
    		{
    			((Animal)b).incrAge();
    			
    		}
    	}
    }

    /**
     * Collision callback for the house. The result is true in every case. The casts assume that
     * otherBody.parent is a GamePhysicsBody whose own parent is a game body.
     */
    public boolean onCollisionForContactswithBody(CollidableRigidBody body, List<Contact> contacts, CollidableRigidBody otherBody)
    {
    	// a zombie (type 8) reaching the house costs a life
    	if(currentLife > 0 && body.parent == this.house && ((GamePhysicsBody)otherBody.parent).parent.gameBodyType() == GAMEBODYTYPE_ZOMBIE)
    	{
    		// ranHome is called on the zombie and then one life is taken. The currentLife > 0
    		// guard stops further hits from counting once the player is dead.
    		Zombie zombie = (Zombie)((GamePhysicsBody)otherBody.parent).parent;
    		zombie.ranHome();
    		this.attackHouse();
    	}
    	return true;
    }

    public boolean hardcore()
    {
    	if(Zombie.hardcoreMode())
    		return true;
    	return false;
    }
    /**
     * Switches to hardcore mode. Perfect levels are wiped only when coming from normal mode. Level
     * progress and play counts are reset on every call, including when already in hardcore.
     */
    public void goHardcore()
    {
    	if(!this.hardcore())
    	{
    		perfectLevels.clear();
    	}
    	this.highestLevel = 0;
    	Zombie.setHardcoreMode(true);
		this.levelPlayCounts.clear();
    }
    
    /**
     * Picks the nearest active zombie within the turret's range, comparing squared distances to
     * avoid square roots. It returns null when no zombie is in range.
     */
    public EnemyProtocol turretFindBestTarget(GameBody gunBody)
    {
    	float closeDist = FloatMath.MAXFLOAT;
    	Zombie closeBody = null;
    	Turret turretGun = (Turret)gunBody;
    	
    	for(Zombie z : Zombie.activeZombies())
    	{
    		float distSquared = z.character().position().distSquaredTo(turretGun.turretGun().position()); 
    		
    		float considerRange = turretGun.range;
    		// A turret with an empty clip only targets zombies inside half the x scale of its
    		// explosion body. For example, an explosion scaled 120 wide gives a reach of 60
    		// instead of the gun range.
    		if(turretGun.currentClipAmmo <= 0)
    		{
    			turretGun.explosionBody().primZero().getScaling(tempV);
    			considerRange = 0.5f * tempV.x;
    		}
    		
    		// Both sides are squared. A range of 200 accepts a zombie whose squared distance is
    		// below 40000.
    		if(distSquared < considerRange * considerRange)
    		{
    			if(distSquared < closeDist)
    			{
    				closeDist = distSquared;
    				closeBody = z;
    			}
    		}
    	}
    	return closeBody;
    }
    /**
     * Turrets may explode only when the turret vest super item is owned.
     */
    public boolean turretExplodeEnabled()
    {
    	if(this.superItems.contains(SUPERITEM_TURRETVEST))
    		return true;
    	return false;
    }
    public boolean hasSuperItem(String itemID)
    {
    	return (this.superItems.contains(itemID));
    	
    }
    public void addSuperItem(String itemID)
    {
    	this.superItems.add(itemID);
    }
	
    /**
     * Places a HUD button in the left column: 100 by 100 at x = -462. Slot 0 sits at y = 216 (325
     * - 109) and each further slot is 109 lower, so slot 5 is at y = -329. The special buttons use
     * slot 5 and are then moved right.
     */
    public void updateButtonRow(GLButton res, int slot)
    {
    	float yOff = 384;
    	float standardWidth = 100.0f, standardHeight = standardWidth;
    	float standardSpacing = 9;
    	float standardX = -462;
    	float standardY = yOff - (standardSpacing + standardHeight * 0.5f);
    	float standardSpacingy = (standardSpacing + standardHeight);
    	
    	res.size().setValueFromX(standardWidth, standardHeight);
    	res.position().setValueFromX(standardX,standardY - standardSpacingy * (slot+1));
    }
    
	public final static float KILLCOUNTENLARGETIME = 0.5f;
	public final static float KILLCOUNTSHAKETIME = 1.5f;
    /**
     * Called with the number of kills from one shot. Only kills of 2 or more count: they start the
     * bonus text and add ceil(moneyMultiply * 5) cash. A multiplier of 1.0 pays 5, and 1.3 pays
     * ceil(6.5) = 7.
     */
    public void notifyOfKillCount(int kills)
    {
    	if(kills > 1)
    	{
    		this.killCount = kills;
    		killCountTimer = 0;
    		FarmkilleStats.Singleton().stats_multiKills += 1;
    		
    		int bonusMoney = (int)FloatMath.ceil(MoneyDrops.Singleton().moneyMultiply * 5);
    		
    		this.money += bonusMoney;
    		FarmkilleStats.Singleton().stats_bonusMoney += bonusMoney;
    	}

    }
    
    
    /**
     * Reselects the last real slot saved by setGunImdex, undoing handBanana.
     */
    public void handBananaEnd()
    {
    	this.setGunImdex(this.lastWeaponIndex);
    }
    
    /**
     * Index -1 selects no weapon. handleSingleTouch then ignores world taps, and currentWeapon
     * returns null.
     */
    public void handBanana()
    {
    	this.setGunImdex(-1);
    }
    public boolean handBananaGo()
    {
    	if(this.currentWeaponIndex < 0)
    		return true;
    	return false;
    }
	public int nitroPrice()
	{
		return nitroBomb.ammoPrice;
	}
	public int fattyPrice()
	{
		return fattyBomb.ammoPrice;
	}

	/**
	 * Underscores in the loaded description become line breaks for display.
	 */
	public String nitroDescription()
	{
		return nitroBomb.description.replaceAll("_", "\n");
	}
	public String fattyDescription()
	{
		return fattyBomb.description.replaceAll("_", "\n");
	}


    /**
     * Builds the HUD: adds the handgun as slot 0, then creates the three special buttons. All
     * three are placed at row 5 and shifted right by 0, 1 and 2 button widths. Each one's press
     * handler is found by reflection from its method name.
     */
    public void initHUD()
    {
    	// The handgun must already be in gunPtrs, so initGuns has to run before this.
    	this.addActiveGun(GUNTYPE_HANDGUN);
       	lifeTex = new TextureInfo("HUDSS_16.png", true);
       	lifeTex.setUVFromULBR(0.0f,0.9219f,0.0391f,0.9609f);

       	this.miracleButton = new GLButton(gameInstance);
       	this.miracleButton.texInfo().setTextureNameLoad("specialsSS.png",true);
       	this.miracleButton.texInfo().setUVFromULBR(0.0f,0.0f, 0.4906f, 0.2453f);
       	this.miracleButton.texDownInfo.setTextureNameLoad("specialsSS.png",true);
       	this.miracleButton.texDownInfo.setUVFromULBR(0.5094f,0.0f, 1.0f, 0.2453f);
    	this.updateButtonRow(miracleButton,5);
    	this.miracleButton.setCallbacksToonDownonUp(this,CreateButtonMethod("miracleButtonPressed"),null);

    	this.nitroButton = new GLButton(gameInstance);
       	this.nitroButton.texInfo().setTextureNameLoad("specialsSS.png",true);
       	this.nitroButton.texInfo().setUVFromULBR(0.0f,0.2453f, 0.4813f, 0.4859f);
       	this.nitroButton.texDownInfo.setTextureNameLoad("specialsSS.png",true);
       	this.nitroButton.texDownInfo.setUVFromULBR(0.5188f,0.2453f, 1.0f, 0.4859f);
    	this.updateButtonRow(nitroButton,5);
    	this.nitroButton.setCallbacksToonDownonUp(this,CreateButtonMethod("nitroButtonPressed"),null);
    	// The shift uses size, so updateButtonRow must set the size first. With width 100 the
    	// nitro button lands at x = -362 and the fatty button at x = -262.
    	this.nitroButton.position.x += this.nitroButton.size.x;
    	
    	this.fattyButton = new GLButton(gameInstance);
       	this.fattyButton.texInfo().setTextureNameLoad("specialsSS.png",true);
       	this.fattyButton.texInfo().setUVFromULBR(0.0f,0.4859f, 0.4813f, 0.7266f);
       	this.fattyButton.texDownInfo.setTextureNameLoad("specialsSS.png",true);
       	this.fattyButton.texDownInfo.setUVFromULBR(0.5188f,0.4859f, 1.0f, 0.7266f);
    	this.updateButtonRow(fattyButton,5);
    	this.fattyButton.setCallbacksToonDownonUp(this,CreateButtonMethod("fattyButtonPressed"),null);
    	this.fattyButton.position.x += 2 * this.fattyButton.size.x;
    	
    }
    /**
     * Press handlers bound by updateGunButtons through reflection. The method names must stay
     * exactly gunButtonDown_0 to gunButtonDown_5, each taking one GLButton.
     */
    public void gunButtonDown_0(GLButton target)
    {
    	this.setGunImdex(0);
    }
    public void gunButtonDown_1(GLButton target)
    {
    	this.setGunImdex(1);
    }
    public void gunButtonDown_2(GLButton target)
    {
    	this.setGunImdex(2);
    }
    public void gunButtonDown_3(GLButton target)
    {
    	this.setGunImdex(3);
    }
    public void gunButtonDown_4(GLButton target)
    {
    	this.setGunImdex(4);
    }
    public void gunButtonDown_5(GLButton target)
    {
    	this.setGunImdex(5);
    }
    /**
     * The float amount is truncated when added to the int total, so money 10 plus 2.7 gives 12.
     */
    public void moneyDropPressed(float newMoney)
    {
    	this.money += newMoney;
    }
    /**
     * Refuses the press with the bad-try sound when there are no charges or the helper is already
     * active. Otherwise it uses one charge, shows a speech line and spawns the helper.
     */
    public void miracleButtonPressed(GLButton sender)
    {
    	if(miracleCount < 1)
    	{
    		FarmkilleData.Singleton().soundBadTry.play(false);
    	}
    	else
    	{
    		if(geezer.enabled())
    		{
    			FarmkilleData.Singleton().soundBadTry.play(false);
    		}
	    	else
	    	{
	    		speakDuration("It's a miracle",1.5f);
	    		miracleCount += -1;
	    		geezer.spawn();
	    	}
    	}
    }
    /**
     * The fatty and nitro buttons work the same way: with no charge, or while the bomb is still
     * enabled from a previous use, the press only plays the bad-try sound. Otherwise one charge is
     * used and the bomb explodes at the world origin (0, 0).
     */
    public void fattyButtonPressed(GLButton sender)
    {
    	if(fattyCount < 1)
    	{
    		FarmkilleData.Singleton().soundBadTry.play(false);
    	}
    	else
    	{
    		if(fattyBomb.enabled())
    		{
    			FarmkilleData.Singleton().soundBadTry.play(false);
    		}
	    	else
	    	{
	    		fattyCount += -1;
	    		tempV.setValueFromX(0, 0);
	    		this.fattyBomb.explodeAt(tempV);
	    	}
    	}
    }
    public void nitroButtonPressed(GLButton sender)
    {
    	if(nitroCount < 1)
    	{
    		FarmkilleData.Singleton().soundBadTry.play(false);
    	}
    	else
    	{
    		if(nitroBomb.enabled())
    		{
    			FarmkilleData.Singleton().soundBadTry.play(false);
    		}
	    	else
	    	{
	    		nitroCount += -1;
	    		tempV.setValueFromX(0, 0);
	    		this.nitroBomb.explodeAt(tempV);
	    	}
    	}
    }
    /**
     * Removes a weapon slot and its button together, then keeps the selection on a sensible gun.
     * If the removed slot was selected, slot 0 is chosen. If the selection was after it, the index
     * moves down by one so the same gun stays selected: selected 3, remove 1, gives 2.
     */
    public void removeActiveGunAtIndex(int index)
    {
    	this.activeGuns.remove(index);
    	this.gunButtons.remove(index);
    	if(this.currentWeaponIndex == index)
    		this.setGunImdex(0);
    	else if(this.currentWeaponIndex > index)
    		this.setGunImdex(currentWeaponIndex - 1);
    	// Buttons after the removed slot have moved, so their callbacks and positions must be
    	// rebound to their new indexes.
    	this.updateGunButtons();
    }
    /**
     * Runs after a shot. When the selected weapon has no rounds in the clip and no clips left, it
     * switches to the first slot whose clip is not empty. If every slot is empty, the selection
     * stays as it is.
     */
    public void emptyWeaponCheck()
    {
    	if(currentWeapon() == null)
    		return;
    	if(((WeaponProtocol)currentWeapon()).currentClipAmmo() == 0 && ((WeaponProtocol)currentWeapon()).clips() == 0)
    	{
    		for(int i = 0; i < activeGuns.size(); i++)
    		{
    			WeaponProtocol res = activeGuns.get(i);
    			if(res.currentClipAmmo() != 0)
    			{
    				this.setGunImdex(i);
    				return;
    			}
    		}
    	}
    }
    /**
     * Routes one touch. During a wave the miracle, nitro and fatty buttons get it first, but only
     * while they have charges. Next come the gun buttons. Only if nothing consumed it does the
     * touch act on the world with the selected weapon.
     */
    public void handleSingleTouch(TouchInfo touch)
    {
		// isOK stays true until some button reports that it handled the touch, and then nothing
		// further sees it.
		boolean isOK = true;
		// the special buttons only respond while a wave is running
		if(ZombieSpawn.waveDone() == false)
		{
			if(this.miracleCount > 0)
			{
				isOK = !this.miracleButton.handleTouch(touch);
			}
			if(isOK && this.nitroCount > 0)
			{
				isOK = !this.nitroButton.handleTouch(touch);
			}
			if(isOK && this.fattyCount > 0)
			{
				isOK = !this.fattyButton.handleTouch(touch);
			}
		}

		if(isOK)
		{
			for(GLButton b : this.gunButtons)
			{
				if(b.handleTouch(touch))
				{
					isOK = false;
					break;
				}
			}
			if(isOK)
			{
				// With no weapon selected (index -1) world touches do nothing.
				if(this.currentWeaponIndex >= 0)
				{
					if(touch.began)
					{
						// A new tap strictly inside the house's bounding box reloads the current
						// gun instead of firing.
						if(touch.worldLocation.x > house.AABBMin().x && touch.worldLocation.x < house.AABBMax().x &&
								touch.worldLocation.y > house.AABBMin().y && touch.worldLocation.y < house.AABBMax().y)
						{
							if(this.currentWeapon().gameBodyType() == GAMEBODYTYPE_GUN) // gun
							{
								((GunBody)this.currentWeapon()).reload();
							}
						}
						else
						{
							// Weapons fire only while a wave is running. The weapon is first moved
							// to the house centre.
							if(ZombieSpawn.waveDone() == false)
							{
								tempV2.setValueFromVector(house.position());
								house.primZero().getScaling(tempV);
								// Shots start half the house's smaller side away from the centre,
								// for example 40 for a 80 by 120 house. This is the radius of the
								// circle that fits inside the house.
								float inscribeRadius = 0.5f * FloatMath.MIN(tempV.x,tempV.y);
								this.currentWeapon().setPosition(tempV2);
								if(this.currentWeapon().gameBodyType() == GAMEBODYTYPE_GUN) // gun
								{
									((GunBody)this.currentWeapon()).bulletOffset = inscribeRadius;
									((GunBody)this.currentWeapon()).beginFiringAt(touch.worldLocation);
									// If the gun is reloading right after the fire request, the
									// reload help texts are shown through ObradorHelp with its own
									// recall value.
									if(((GunBody)this.currentWeapon()).isReloading())
									{
										List<String> helpArray = new ArrayList<String>();
										helpArray.add("Guns will auto reload\nwhen empty");
										helpArray.add("To reload yerself\ntap the house");
										ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray,ObradorHelp.FARMKILLHELP_RELOAD, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
									}
								}
								else if(this.currentWeapon().gameBodyType() == GAMEBODYTYPE_MISSILECOLLECTION) // missile
									{
									((MissileCollection)this.currentWeapon()).bulletOffset = inscribeRadius;
									((MissileCollection)this.currentWeapon()).fireAt(touch.worldLocation);
									}
								else if(this.currentWeapon().gameBodyType() == GAMEBODYTYPE_GRENADECOLLECTION) // grenade
								{
									((GrenadeCollection)this.currentWeapon()).bulletOffset = inscribeRadius;
									((GrenadeCollection)this.currentWeapon()).fireAt(touch.worldLocation);
								}
								else
								{
									Log.e("Tag", String.format("unknown weapon"));
								}
								// This may switch slots, so the moved and ended checks below act
								// on the newly selected weapon.
								this.emptyWeaponCheck();
							}
						}
					}
					// Only guns follow a dragged touch and stop on release. Missiles and grenades
					// fire once, on the tap.
					if(touch.moved && this.currentWeapon().gameBodyType() == GAMEBODYTYPE_GUN)
					{
						((GunBody)this.currentWeapon()).updateTarget(touch.worldLocation);
					}
					if(touch.ended && this.currentWeapon().gameBodyType() == GAMEBODYTYPE_GUN)
					{
						((GunBody)this.currentWeapon()).endFiring();
					}
				}
			}
		}
    }
    /**
     * Stops gun fire when no touch is down or the wave has ended, then passes each touch to
     * handleSingleTouch in list order. A null list returns after the stop check.
     */
    public void handleTouches(List<TouchInfo> activeTouches)
    {
    	if(activeTouches == null || activeTouches.size() == 0 || ZombieSpawn.waveDone())
    	{
    		if(this.currentWeapon() != null && this.currentWeapon().gameBodyType() == GAMEBODYTYPE_GUN)
    		{
    			((GunBody)this.currentWeapon()).endFiring();
    		}
    	}
    	if(activeTouches == null)
    		return;
    	
    	for(TouchInfo x : activeTouches)
    		this.handleSingleTouch(x);
	}
    /**
     * Looks up a public method of this class that takes one GLButton, for use as a button
     * callback. If the method is missing, the exception is logged and null is returned.
     */
    private Method CreateButtonMethod(String methodName)
    {
    	try {
    		return this.getClass().getMethod(methodName, GLButton.class);
		} 
    	catch (Exception e) 
		{
			Utilities.LogException(e);
		}
    	return null;
    }
    
    /**
     * Rebinds every gun button to the press handler for its current index and repositions it in
     * the left column. Indexes above 5 have no handler and only log an error.
     */
    public void updateGunButtons()
    {
    	int index = 0;
    	for(GLButton b : this.gunButtons)
    	{
    		switch(index)
    		{
	    		case 0:
	    			b.setCallbacksToonDownonUp(this, CreateButtonMethod("gunButtonDown_0"), null);
	    			break;
	    		case 1:
	    			b.setCallbacksToonDownonUp(this, CreateButtonMethod("gunButtonDown_1"), null);
	    			break;
	    		case 2:
	    			b.setCallbacksToonDownonUp(this, CreateButtonMethod("gunButtonDown_2"), null);
	    			break;
	    		case 3:
	    			b.setCallbacksToonDownonUp(this, CreateButtonMethod("gunButtonDown_3"), null);
	    			break;
	    		case 4:
	    			b.setCallbacksToonDownonUp(this, CreateButtonMethod("gunButtonDown_4"), null);
	    			break;
	    		case 5:
	    			b.setCallbacksToonDownonUp(this, CreateButtonMethod("gunButtonDown_5"), null);
	    			break;
	    		default:
	    			Log.e("Tag", String.format("bad gun button index"));
    		}
    		this.updateButtonRow(b,index);
    		++index;
    	}
    }
    /**
     * Returns the weapon in the selected slot, or null when index -1 is selected. An index past
     * the end is corrected first: FloatMath.MIN(0, size - 1) gives 0 for a non-empty list and -1
     * for an empty one, so an empty list also returns null.
     */
    public GameBody currentWeapon()
    {
    	if(this.currentWeaponIndex >= activeGuns.size())
    		this.currentWeaponIndex = FloatMath.MIN(0, activeGuns.size() - 1);
    	if(this.currentWeaponIndex < 0)
    		return null;
    	return (GameBody)activeGuns.get(this.currentWeaponIndex);
    }
    /**
     * lastWeaponIndex is the most recent index of 0 or more that setGunImdex chose. handBananaEnd
     * restores it.
     */
    int currentWeaponIndex;
    int lastWeaponIndex;
    /**
     * Selects a gun slot. Negative requests select no gun and too-large ones fall back to slot
     * 0. The gun being left stops firing first, and exactly one button ends up held down.
     */
    public void setGunImdex(int newIndex)
    {
    	// With no slots there is no button to hold, so the index is left as it is.
    	if(this.activeGuns.size() == 0)
    		return;
    	
    	newIndex = FloatMath.MAX(-1, newIndex);
    	
    	// The gun being left is looked up before the index changes.
    	GameBody currentGun = this.currentWeapon();
    	if(currentGun != null && currentGun.gameBodyType() == GAMEBODYTYPE_GUN)
    		((GunBody)currentGun).endFiring();
    	if(newIndex >= activeGuns.size())
    		newIndex = FloatMath.MIN(0, activeGuns.size() - 1);
    	
    	this.currentWeaponIndex = newIndex;
    	
    	// -1 is not remembered, so handBanana followed by handBananaEnd goes back to the gun used
    	// before.
    	if(newIndex >= 0)
    		this.lastWeaponIndex = newIndex;
    	
    	// All buttons are released first, so at most one slot is shown held down.
    	for(GLButton b : this.gunButtons)
    	{
    		b.holdDown = false;
    	}
    	if(this.currentWeaponIndex >= 0)
    	{
    		this.gunButtons.get(newIndex).holdDown = true;
    	}
    }
    
    /**
     * Empties the slots and buttons, then adds the handgun back so slot 0 always exists
     * afterwards.
     */
    public void clearActiveGuns()
    {
    	activeGuns.clear(); this.gunButtons.clear();
    	this.addActiveGun(GUNTYPE_HANDGUN);
    }
    /**
     * Sets the UVs of one cell in a 5 by 5 icon sheet. Cell index 7 gives row 1, column 2, so u
     * runs from 0.4 to 0.6 and v from 0.2 to 0.4.
     */
    public void getTexCoordsforWeaponIndex(TextureInfo tex, int gunIndex)
    {
    	int rows = 5,columns = 5;
    	
    	int bottomY = gunIndex / columns;
    	int bottomX = gunIndex - (bottomY *  columns);
    	int topY = bottomY + 1;
    	int topX = bottomX + 1;
    	float top = 1.0f / rows;
    	float right = 1.0f / columns;
    	// Entries 4 to 7 get the lower v edge (bottomY) and entries 0 to 3 get the upper one
    	// (topY), each pair in left then right order.
    	tex.uvCoordinates()[4] = right * bottomX;
		tex.uvCoordinates()[5] = top * bottomY;
    	
		tex.uvCoordinates()[6] = right * topX;
		tex.uvCoordinates()[7] = top * bottomY;
		
		tex.uvCoordinates()[0] = right * bottomX;
		tex.uvCoordinates()[1] = top * topY;
		
		tex.uvCoordinates()[2] = right * topX;
		tex.uvCoordinates()[3] = top * topY;
    }
    /**
     * Maps a gun key to its pressed-icon cell in the weapon sheet. The normal icon is the next
     * cell, so the keys use odd cells from 1 to 23. An unknown key logs an error and returns cell
     * 0, which is the background cell.
     */
    public int texIndexForGun(String targetGun)
    {
    	int texIndex = 0;
    	
    	if(targetGun.equals(GUNTYPE_HANDGUN))
    		texIndex = 1;
    	else if(targetGun.equals(GUNTYPE_REVOLVER))
    		texIndex = 5;
    	else if(targetGun.equals(GUNTYPE_MAGNUM))
    		texIndex = 3;
    	else if(targetGun.equals(GUNTYPE_UZI))
    		texIndex = 7;
    	else if(targetGun.equals(GUNTYPE_SHOTGUN))
    		texIndex = 9;
    	else if(targetGun.equals(GUNTYPE_MACHINEGUN))
    		texIndex = 11;
    	else if(targetGun.equals(GUNTYPE_HEAVYMG))
    		texIndex = 13;
    	else if(targetGun.equals(GUNTYPE_SNIPER))
    		texIndex = 15;
    	else if(targetGun.equals(GUNTYPE_RPG))
    		texIndex = 17;
    	else if(targetGun.equals(GUNTYPE_GRENADE))
    		texIndex = 19;
    	else if(targetGun.equals(GUNTYPE_BOMB))
    		texIndex = 21;
    	else if(targetGun.equals(GUNTYPE_DYNAMITE))
    		texIndex = 23;
    	else
    		Log.e("Tag", String.format("unknown gun"));
    	return texIndex;
    }
    /**
     * Appends a gun from gunPtrs as a new slot. Its button uses the gun's cell plus one for the
     * normal image, the gun's cell for the pressed image and cell 0 as the background. When the
     * slots are full, slot 1 is dropped first, so the handgun in slot 0 is kept.
     */
    public void addActiveGun(String targetGun)
    {
    	GameBody theGun = (GameBody)this.gunPtrs.get(targetGun);
    	if(theGun == null)
    		Log.e("Tag", String.format("missing gun"));
    	GLButton newButton = new GLButton(gameInstance);
    	
    	// For the handgun (cell 1) the button shows cell 2 normally, cell 1 when pressed, and cell
    	// 0 behind both.
    	int texIndex = this.texIndexForGun(targetGun);
    	newButton.texInfo().setTextureNameLoad("Weapons\\WeaponIcons_16.png", true);
    	this.getTexCoordsforWeaponIndex(newButton.texInfo,1 + texIndex);
    	newButton.texDownInfo.setTextureNameLoad("Weapons\\WeaponIcons_16.png", true);
    	this.getTexCoordsforWeaponIndex(newButton.texDownInfo,texIndex);
    	newButton.texBGInfo.setTextureNameLoad("Weapons\\WeaponIcons_16.png", true);
    	this.getTexCoordsforWeaponIndex(newButton.texBGInfo,0);
    	
    	// At MAXGUNS (5) slots, the oldest gun after the handgun goes. The new gun then becomes
    	// slot 4, and the buttons are rebound.
    	if(this.activeGuns.size() >= MAXGUNS)
    	{
    		this.removeActiveGunAtIndex(1);
    		if(this.currentWeaponIndex == 1)
    			this.setGunImdex(0);
    	}
    	
    	this.activeGuns.add((WeaponProtocol)theGun);
    	this.gunButtons.add(newButton);
    	
    	this.updateGunButtons();
    }
    /**
     * Loads a "Gun" file and adds the gun as a child that reports multi-kills to this player. It
     * returns null when the content manager reports an error.
     */
    public GunBody subAddGun(String filename)
    {
    	BinaryUtilities breader = new BinaryUtilities();
    	String err = ContentManager.Singleton().loadFileintoFileType(filename, breader,"Gun");
    	GunBody gun = null;
    	if(err == null)
    	{
    		gun = new GunBody(breader, filename,gameInstance);
    		this.addChild(gun);
    		gun.setKillCountDelegate(this);
    	}
    	return gun;
    }
    /**
     * Missile and grenade launchers are loaded the same way, each with its cache size and a fixed
     * fireRate of 0.05.
     */
    public MissileCollection subAddMissile(String filename)
    {
    	BinaryUtilities breader = new BinaryUtilities();
    	String err = ContentManager.Singleton().loadFileintoFileType(filename, breader,"Missile");
    	MissileCollection gun = null;
    	if(err == null)
    	{
    		gun = new MissileCollection(filename, breader,MISSILECACHESIZE,gameInstance);
    		gun.fireRate = 0.05f;
    		this.addChild(gun);
    		gun.setKillCountDelegate(this);
    	}
    	return gun;
    }
    public GrenadeCollection subAddGrenade(String filename)
    {
    	BinaryUtilities breader = new BinaryUtilities();
    	String err = ContentManager.Singleton().loadFileintoFileType(filename, breader,"Grenade");
    	GrenadeCollection gun = null;
    	if(err == null)
    	{
    		gun = new GrenadeCollection(filename, breader,BOMBCACHESIZE,gameInstance);
    		gun.fireRate = 0.05f;
    		this.addChild(gun);
    		gun.setKillCountDelegate(this);
    	}
    	return gun;
    }
    /**
     * Maps each gun key to its loaded weapon. It is filled once by initGuns, never shrinks, and
     * its key iteration order also sets the order of gun records in the save data.
     */
    HashMap<String,WeaponProtocol> gunPtrs;
    /**
     * Loads every weapon once and registers it under its key. Only the handgun is bought here, and
     * its clips is set to -1; clearAll restores the same two settings after a weapon reset.
     */
    public void initGuns()
    {
    	WeaponProtocol gun;
    	
    	gun = subAddGun("01 gun pw1");
    	((GunBody)gun).buy();
    	((GunBody)gun).clips = -1;
    	gunPtrs.put(GUNTYPE_HANDGUN,gun);
    	
    	gun = subAddGun("01 magnum pw2");
    	gunPtrs.put(GUNTYPE_MAGNUM,gun);

    	gun = subAddGun("02 Shotgun pw3");
    	gunPtrs.put(GUNTYPE_SHOTGUN,gun);

    	gun = subAddGun("03 revolver pw3");
    	gunPtrs.put(GUNTYPE_REVOLVER,gun);

    	gun = subAddGun("04 Uzi");
    	gunPtrs.put(GUNTYPE_UZI,gun);
    	
    	gun = subAddGun("05 MachineGun");
    	gunPtrs.put(GUNTYPE_MACHINEGUN,gun);

    	gun = subAddGun("06 Sniper");
    	gunPtrs.put(GUNTYPE_SNIPER,gun);

    	gun = subAddGun("08 HeavyMG");
    	gunPtrs.put(GUNTYPE_HEAVYMG,gun);
    	
    	gun = subAddMissile("RPG");
    	gunPtrs.put(GUNTYPE_RPG,gun);
    	
    	// The grenade-type keys double as the content file names.
    	gun = subAddGrenade(GUNTYPE_GRENADE);
    	gunPtrs.put(GUNTYPE_GRENADE,gun);
    	
      	gun = subAddGrenade(GUNTYPE_BOMB);
    	gunPtrs.put(GUNTYPE_BOMB,gun);
    	
    	gun = subAddGrenade(GUNTYPE_DYNAMITE);
    	gunPtrs.put(GUNTYPE_DYNAMITE,gun);
    }
    public List<String> activePurchases()
    {return this.activePurchases;}
    
    public List<String> newUnlockedItems()
    {
    	return this.newUnlockedItems;
    }
    /**
     * Fills res with the key of each active gun in slot order, found by matching the weapon object
     * itself in gunPtrs. Any earlier contents of res are cleared.
     */
    public void getActiveGuns(List<String> res)
    {
    	res.clear();
    	for(WeaponProtocol gun : activeGuns)
    	{
    		for(String key : gunPtrs.keySet())
    		{
    			if(gunPtrs.get(key) == gun)
    			{
    				res.add(key);
    				break;
    			}
    		}
    	}
    }
    public WeaponProtocol getGun(String gunXMLName)
    {
    	return this.gunPtrs.get(gunXMLName);
    }
    public boolean hasMiracle()
    {
    	return miracleCount > 0;
    }
    
    /**
     * Counts children whose name equals the given file name, that is, how many of one item type
     * are placed. This includes items that are dead but not yet cleared.
     */
    public int itemCount(String xmlFile)
    {
    	int counter = 0;
    	for(GameBody child : children)
    	{
    		if(child.name().equals(xmlFile))
    		{
    			counter++;
    		}
    	}
    	return counter;
    }
    /**
     * Adds a placed item as a child and sets it up according to its body type: mines and gardens
     * are planted, animals and fences are spawned, and turrets are planted with this player as
     * their target finder. Animals are always registered as zombie targets; mines and gardens only
     * when zombieAggro is set.
     */
    public void subAddItemLocationPlaySound(ItemProtocol newItem, Vector2f location, boolean playPlantSound)
    {
    	GameBody newItemBody = (GameBody)newItem;
    	this.addChild(newItemBody);
    	if(newItemBody.gameBodyType() == GAMEBODYTYPE_MINE) // mine
    	{
    		((MineBody)newItem).plantAt(location);
    		((MineBody)newItem).killDelegate = this;
			 	
    		if(((MineBody)newItem).zombieAggro)
    			Zombie.addTargetBody((MineBody)newItem);
    		// A mine with its own valid plant sound plays that sound and clears the flag, so the
    		// generic plant sound below is not also played.
    		if(playPlantSound && ((MineBody)newItem).soundPlant().isValid())
    		{
    			playPlantSound = false;
    			((MineBody)newItem).soundPlant().play(false);
    		}
    	}
    	else if(newItemBody.gameBodyType() == GAMEBODYTYPE_ANIMAL) // animal
    	{
    		((Animal)newItemBody).spawn(location);
    		Zombie.addTargetBody((Animal)newItem);
    	}
    	else if(newItemBody.gameBodyType() == GAMEBODYTYPE_GARDEN) // garden
    	{
    		((GardenBody)newItemBody).plantAt(location);
    		if(((GardenBody)newItemBody).zombieAggro)
    			Zombie.addTargetBody((GardenBody)newItem);
    	}
    	else if(newItemBody.gameBodyType() == GAMEBODYTYPE_TURRET) // turret
    	{
    		((Turret)newItemBody).plantAt(location);
    		((Turret)newItemBody).delegate = this;
    	}
    	else if(newItemBody.gameBodyType() == GAMEBODYTYPE_FENCE) // fence
    	{
    		// With a house present, the fence is spawned relative to the house position.
    		if(this.house == null)
    			((Fence)newItemBody).spawn(location);
    		else
    			((Fence)newItemBody).spawnhousePosition(location,this.house.position());
    	}
    	else
    		Log.e("Tag", String.format("unknown item type"));
    	// Loading a save passes false, so restored items are placed silently.
    	if(playPlantSound)
    		FarmkilleData.Singleton().soundPlantItem.play(false);
    }
    
    /**
     * Buys and places an item. If not free and the price exceeds the cash, it returns false and
     * nothing changes; otherwise the price is subtracted and the item placed. Money 100 buys a 100
     * item (leaving 0) but not a 120 one.
     */
    public boolean addItemLocationfreeOverride(ItemProtocol newItem, Vector2f location, boolean isFree)
    {
    	int cost = newItem.price();

		if(isFree == false)
		{
			if(cost > this.money)
				return false;

			this.money += -cost;
		}
		this.subAddItemLocationPlaySound(newItem, location, true);
		return true;
    }
    /**
     * Disables, unloads and unregisters an item as a zombie target, then drops it from children.
     * It returns false for null or for a body that is not a child.
     */
    public boolean removeItem(GameBody item)
    {
    	if(item != null && this.children.contains(item))
    	{
    		item.setEnabled(false);
    		item.android_unload();
    		Zombie.removeTargetBody(item);
    		this.children.remove(item);
    		return true;
    	}
    	return false;
    }
    
    /**
     * Destroys every placed item. Mines, animals and turrets explode, and gardens and fences take
     * an attack equal to their current life. Nothing is removed from children here; clearDeadItems
     * does that.
     */
    public void destroyAllItems()
    {
    	for(GameBody body : children)
    	{
    		if(body.gameBodyType() == GAMEBODYTYPE_MINE)
    			((MineBody)body).explode();
    		else if(body.gameBodyType() == GAMEBODYTYPE_ANIMAL)
    			((Animal)body).explode();
    		else if(body.gameBodyType() == GAMEBODYTYPE_GARDEN)
    			((GardenBody)body).doAttack(((GardenBody)body).life);
    		else if(body.gameBodyType() == GAMEBODYTYPE_TURRET)
    			((Turret)body).explode();
    		else if(body.gameBodyType() == GAMEBODYTYPE_FENCE)
    			((Fence)body).doAttack(((Fence)body).life);
    	}
    }
    /**
     * Rebuilds children without dead items and unloads the dropped ones. Non-item children such as
     * weapons, bombs and the helper are always kept. A new list is built instead of removing
     * entries during the loop.
     */
    public void clearDeadItems()
    {
    	List<GameBody> newChildren = new ArrayList<GameBody>();
    	
    	boolean shouldAdd;
    	
    	for(GameBody body : children)
    	{
    		shouldAdd = true;
    		if(body.gameBodyType() == GAMEBODYTYPE_MINE)
    		{
    			shouldAdd = !((MineBody)body).isDead();
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_ANIMAL)
    		{
    			shouldAdd = !((Animal)body).isDead();
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_GARDEN)
    		{
    			shouldAdd = !((GardenBody)body).isDead();
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_FENCE)
    		{
    			shouldAdd = !((Fence)body).isDead();
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_TURRET)
    		{
    			// Turrets have no dead check here; a turret is kept while it is enabled.
    			shouldAdd = body.enabled();
    		}
    		
    		// add or ditch item
    		if(shouldAdd)
    		{
    			newChildren.add(body);
    		}
    		else
    		{
    			body.android_unload();
    		}
    	}
    	
    	// Zombie targets that belonged to removed items are pruned after the swap.
    	this.children = newChildren;
    	Zombie.clearDeadTargets();
    }
    /**
     * Drops and unloads every placed item whether alive or not, keeping only non-item children.
     * All zombie targets are then cleared.
     */
    public void clearItems()
    {
    	List<GameBody> newChildren = new ArrayList<GameBody>();
    	
    	boolean shouldAdd;
    	
    	for(GameBody body : children)
    	{
    		shouldAdd = true;
    		if(body.gameBodyType() == GAMEBODYTYPE_MINE)
    		{
    			shouldAdd = false;
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_ANIMAL)
    		{
    			shouldAdd = false;
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_GARDEN)
    		{
    			shouldAdd = false;
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_TURRET)
    		{
    			shouldAdd = false;
    		}
    		else if(body.gameBodyType() == GAMEBODYTYPE_FENCE)
    		{
    			shouldAdd = false;
    		}
    		
    		// add or ditch item
    		if(shouldAdd)
    		{
    			newChildren.add(body);
    		}
    		else
    		{
    			body.android_unload();
    		}
    	}
    	
    	this.children = newChildren;
    	
    	Zombie.clearTargetBodies();
    }
    /**
     * Resets to a new game: no items, only the handgun, empty lists, every weapon reset, money
     * 100, 3 lives, no charges, level 0 and hardcore off. readStateInfo calls this before loading.
     */
    public void clearAll()
    {
    	this.clearItems();
    	this.clearActiveGuns();
    	
    	preUnlockedItems.clear();
    	gifts.clear();
    	
    	this.newUnlockedItems.clear();
    	this.activePurchases.clear();
    	
    	this.levelPlayCounts.clear();
    	this.superItems.clear();
    	
    	this.perfectLevels.clear();
    	
    	for(String g : gunPtrs.keySet())
    	{
    		WeaponProtocol weapon = gunPtrs.get(g);
    		weapon.resetWeapon();
    	}

    	// resetWeapon runs on every gun including the handgun, so the handgun is bought again and
    	// gets clips -1.
    	WeaponProtocol handgun = gunPtrs.get(GUNTYPE_HANDGUN);
    	((GunBody)handgun).buy();
        ((GunBody)handgun).clips = -1;
    	
    	this.miracleCount = 0;
    	this.nitroCount = 0;
    	this.fattyCount = 0;
    	this.geezerBDayGiftReady = false;
    	this.highestLevel = 0;
    	this.maxLife = 3;
    	this.currentLife = this.maxLife;
    	this.money = 100;
    	this.dieCount = 0;
    	Zombie.setHardcoreMode(false);
    	this.reviewCounter = 0;
    	this.tweetCounter = 0;
    	this.facebookCounter = 0;
    	this.oldPlayerPromo1Active = false;
    }
	
    /**
     * Prepares for a new night. Dead items are cleared and the bodies reset, buttons reset, life
     * refilled, every active weapon quick-reloaded, the overlays cleared and the helper disabled.
     */
    public void reset()
    {
    	// Done before super.reset so that dead items are no longer children when the bodies are
    	// reset.
    	this.clearDeadItems();
    	super.reset();
    	
    	for(GLButton b : this.gunButtons)
    	{
    		b.reset();
    	}
    	this.currentLife = this.maxLife;
    	
    	for(WeaponProtocol g : this.activeGuns)
    		g.quickReload();
    	
    	this.speechBubble.reset();
    	
    	this.bloodTimer = 0;
    	geezer.setEnabled(false);
    	this.killCountTimer = -1;
    	// Reapplies the current selection so the right button is held again after the button
    	// resets.
    	this.setGunImdex(this.currentWeaponIndex);
    }
    
    /**
     * Passes the target to every animal child. deactivate below undoes it for the same set.
     */
    public void activate(CollidableRigidBody newTarget)
    {
    	for(GameBody b : children)
    	{
    		if(b.gameBodyType() == GAMEBODYTYPE_ANIMAL)
    		{
    			((Animal)b).activate(newTarget);
    		}
    	}
    }
    
    public void deactivate()
    {
    	for(GameBody b : children)
    	{
    		if(b.gameBodyType() == GAMEBODYTYPE_ANIMAL)
    		{
    			((Animal)b).deactivate();
    		}
    	}
    }
    /**
     * Per-frame update: counts down the blood timer, animates the buttons, advances the kill bonus
     * timer and sets the special buttons' held state.
     */
    public void animate(float elapsed)
    {
    	super.animate(elapsed);

    	if(this.bloodTimer > 0)
    	{
    		this.bloodTimer += -elapsed;
    	}
		for(GLButton b : this.gunButtons)
		{
			b.animate(elapsed);
		}
		// The timer starts at 0 in notifyOfKillCount and returns to -1 after 2 seconds.
		if(this.killCountTimer >= 0)
		{
			killCountTimer += elapsed;
			if(killCountTimer > 2.0f)
			{
				killCountTimer = -1;
			}
		}
		
		this.speechBubble.animate(elapsed);
		
		// A special button shows held down, meaning it cannot be used, when it has no charges or
		// its effect is still active, and shows up otherwise.
		miracleButton.holdDown = true;
		if(miracleCount < 1)
		{}
		else if(this.geezer.enabled())
		{}
		else
			miracleButton.holdDown = false;
		
		this.miracleButton.animate(elapsed);
		
		nitroButton.holdDown = true;
		if(nitroCount < 1)
		{}
		else if(this.nitroBomb.enabled())
		{}
		else
			nitroButton.holdDown = false;
		
		this.nitroButton.animate(elapsed);

		fattyButton.holdDown = true;
		if(fattyCount < 1)
		{}
		else if(this.fattyBomb.enabled())
		{}
		else
			fattyButton.holdDown = false;
		
		this.fattyButton.animate(elapsed);
		
    }
    /**
     * The player counts as dead only once lives are gone and the help popup has been closed, so
     * the death texts are seen first.
     */
    public boolean isDead()
    {
    	if(currentLife <= 0 && !ObradorHelp.Singleton().visible())
    		return true;
    	return false;
    }
	/**
	 * Takes one life when a zombie reaches the house. It plays the death sound, starts the blood
	 * overlay and counts the stat. At one life left the last-survivor line is spoken.
	 */
	public void attackHouse()
	{
		if(currentLife > 0)
		{
			--currentLife;
			if(currentLife == 1)
				this.speakDuration(GeezerTales.getString_LastSurvivor(),1);
			this.bloodTimer = BLOODTIME;
			
			FarmkilleStats.Singleton().stats_survivorsKilled += 1;
			
			this.playerDieSound.play(false);
			
			// On the final life the overlay is cancelled and dieCount goes up. The second death
			// since the last completed level shows the farm cash hint; any other death shows the
			// retry texts.
			if(currentLife <= 0)
			{
				this.bloodTimer = 0;
				this.dieCount += 1;
				if(this.dieCount == 2)
				{
					List<String> helpArray = new ArrayList<String>();
					helpArray.add("Having trouble?");
					helpArray.add("Grab some farm cash\nfrom Geezer's Survivables\nso you can buy better\nweapons and defences");
					ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray,ObradorHelp.FARMKILLHELP_ALWAYSSHOW, BLOODTIME);
				}
				else
				{
					List<String> helpArray = new ArrayList<String>();
					helpArray.add("You died!");
					helpArray.add("If you somehow come\nback from the dead\nto retry the night");
					helpArray.add("I'll give you back all\nthe ammo and items that you\nbought before you died");
					helpArray.add("It's the least\nI can do");
					ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray, ObradorHelp.FARMKILLHELP_ALLSURVIVORSKILLED, BLOODTIME);
			 	
				}
			}
			
		}
		
	}
	/**
	 * Draws the life icons centred above the top edge of the house's bounding box. Nothing is
	 * drawn without a house.
	 */
	public void renderLife()
	{
		if(this.house != null)
		{
		 tempV.x = 0.5f * (house.AABBMax().x + house.AABBMin().x);
		 tempV.y = house.AABBMax().y;
			
			this.renderLifeAt(tempV);
		}
	}
	public void renderLifeAt(Vector2f atPosition)
    {
    	GLSingleton.gl.glPushMatrix();
    	float mySize = 20.0f;
    	float mySpace = 10.0f;
    	
    	float atY = atPosition.y + 0.5f * mySize + 5;
    	// Icons are 20 wide with 10 spacing and centred on the full maxLife row. With maxLife 3
    	// they start 30 left of centre, at -30, 0 and +30; lost lives leave gaps on the right.
    	float atStartx = atPosition.x - 0.5f *(maxLife-1) * (mySize + mySpace);
    	for(int i = 0; i < currentLife; ++i)
    	{
	    	GLSingleton.gl.glLoadIdentity();
		    GLSingleton.gl.glTranslatef(atStartx + i * (mySize + mySpace), atY,0);
	        GLSingleton.gl.glScalef(mySize,mySize,1);
	        lifeTex.drawToSquare();
    	}
        GLSingleton.gl.glPopMatrix();
    }
	/**
	 * Shows the clip ammo of each enabled turret that still has ammo, centred 15 above its gun.
	 */
	public void renderTurretNumbers()
	{
		for(GameBody body : children)
		{
			if(body.gameBodyType() == GAMEBODYTYPE_TURRET && body.enabled() && ((Turret)body).currentClipAmmo > 0)
			{
				tempV.setValueFromVector(((Turret)body).turretGun().position());
				tempV.y = ((Turret)body).turretGun().AABBMax().y + 15;
				tempV2.setValueFromX(20.0f, 30.0f);
				numberSprite.mode = NumberSprite.NUMBERSPRITE_CENTER;
				numberSprite.renderNumberLocationCharacterSize(((Turret)body).currentClipAmmo, tempV, tempV2);
			}
		}
	}
	/**
	 * Labels each garden with its days left, maxAge minus age. For example, a maxAge of 5 and an
	 * age of 2 shows "3 days left".
	 */
	public void renderOtherItemNumbers()
	{
		for(GameBody body : children)
		{
			if(body.gameBodyType() == GAMEBODYTYPE_GARDEN)
			{
				this.fontInfo.color().setValueFromX(0.5f,1.0f,0.5f,1.0f);
				tempV.setValueFromVector(((GardenBody)body).character().position());
				tempV.y += 15;
				tempV.x += 15;
				tempV2.setValueFromX(15.0f, 15.0f / fontInfo.characterRatio());
				fontInfo.mode = SubFont.FONTMODE_LTR;
				int daysLeft = ((GardenBody)body).maxAge - ((GardenBody)body).age;
				fontInfo.renderStringLocationCharacterSize(String.format("%d days left",daysLeft), tempV, tempV2);
			}
		}
		// fontInfo is shared, so its colour goes back to white after the green labels.
		this.fontInfo.color().setValueFromX(1.0f,1.0f,1.0f,1.0f);
	}
	/**
	 * Draws the cash panel at y = -340, 350 by 97 in size. The amount is drawn right to left from
	 * x = 155, so the digits grow leftward.
	 */
	public void renderMoney()
	{
		float yOff = -340;
		GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glTranslatef(0,yOff,0);
        float xScale = 350;
        GLSingleton.gl.glScalef(xScale,97,1);
        moneyBG.drawToSquare();
        tempV2.setValueFromX(30.0f, 40.0f);
        tempV.setValueFromX(155,yOff);
        numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
        numberSprite.renderNumberLocationCharacterSizeDollarSign(money,tempV,tempV2,true);
	}
	public void geezerGunHUD(boolean newShow)
	{this.geezerGunHUD = newShow;}
	
	/**
	 * At render level 2 the speech bubble is drawn on top of what the base class renders.
	 */
	public void renderAtLevel(int renderLevel)
	{
		super.renderAtLevel(renderLevel);
		if(renderLevel == 2)
		{
			this.speechBubble.render();
		}
	}
	TextureInfo geezerGunTex;
	
	/**
	 * Draws a count near the button's lower right, at an offset of (48, -35). It uses whatever
	 * character size is in tempV2, so callers set it first.
	 */
	public void renderCountButton(int count, GLButton button)
	{
		tempV.setValueFromX(48.0f, -35.0f);
		tempV.addVector(button.position());
		numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
		numberSprite.renderNumberLocationCharacterSize(count, tempV, tempV2);
		
	}
	/**
	 * Draws the HUD in order: turret ammo, the weapon column (or the replacement image while
	 * geezerGunHUD is on), the special counts, lives, reload bars, kill bonus text, cash, the
	 * special buttons, and finally the blood overlay on top.
	 */
	public void renderHUD()
	{
		this.renderTurretNumbers();
		if(geezerGunHUD)
		{
			GLSingleton.gl.glLoadIdentity();
			GLButton firstGun = this.gunButtons.get(0);
			GLSingleton.gl.glTranslatef(firstGun.position.x,firstGun.position.y,0);
			GLSingleton.gl.glScalef(firstGun.size.x,firstGun.size.y,1);
			this.geezerGunTex.drawToSquare();
		}
		else
		{
			tempV2.setValueFromX(20.0f, 20.0f);
			for(int i = 0; i < this.gunButtons.size(); ++i)
			{
				GLButton b = gunButtons.get(i);
				b.render();
				
				WeaponProtocol gun = this.activeGuns.get(i);
				tempV.setValueFromX(48.0f, -35.0f);
				tempV.addVector(b.position());
				numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
				numberSprite.renderNumberLocationCharacterSize(gun.currentClipAmmo(),tempV,tempV2);
				
				// Slot 0 shows only its clip ammo, with no clip count or out-of-ammo cover.
				if(i != 0)
				{
					if(gun.renderClips())
					{
						numberSprite.mode = NumberSprite.NUMBERSPRITE_LTR;
						tempV.x = -50 + b.position().x;
						numberSprite.renderNumberLocationCharacterSize(gun.clips(),tempV,tempV2);
					}
					// The no-ammo cover is drawn over a slot whose clip and spare clips are both
					// empty.
					if(gun.currentClipAmmo() == 0 && gun.clips() == 0)
					{
						GLSingleton.gl.glLoadIdentity();
			            GLSingleton.gl.glTranslatef(b.position().x,b.position().y,0);
			            GLSingleton.gl.glScalef(b.size().x,b.size().y,1);
			            this.noAmmoTex.drawToSquare();
					}
				}
			}
		}
		
		
		
		this.renderCountButton(miracleCount, this.miracleButton);
		this.renderCountButton(fattyCount, this.fattyButton);
		this.renderCountButton(nitroCount, this.nitroButton);
		
		this.renderLife();
		for(WeaponProtocol gun : activeGuns)
		{
			if(((GameBody)gun).gameBodyType() == GAMEBODYTYPE_GUN)
				((GunBody)gun).renderReload();
		}
    	
    	// Bonus text animation: for the first 0.5 s it grows from 0.1 to full size, and after that
    	// it bobs up and down. At a timer of 0.25 the size is 0.1 + 0.9 * 0.5 = 0.55.
    	if(this.killCountTimer > 0)
    	{
    		String killString = String.format("%d kill bonus",this.killCount);
    		float killStringSize = 1;
    		float killStringHeight = 0;
    		if(this.killCountTimer < KILLCOUNTENLARGETIME)
    		{
    			killStringSize = 0.1f + 0.9f * this.killCountTimer / KILLCOUNTENLARGETIME;
    		}
    		else
    		{
    			float shakeRate = 5;
    			float killAmount = 20;
    			// The bob is 20 units high at 5 cycles per second, measured from the end of the
    			// growth phase.
    			killStringHeight = killAmount * FloatMath.sinf(shakeRate * (this.killCountTimer - KILLCOUNTENLARGETIME) * 2 * FloatMath.M_PI);
    		}
    		float killStringWidth = killStringSize;
			tempV.setValueFromX(0.0f, 300 + killStringHeight);
			tempV2.setValueFromX(50 * killStringWidth, 50 * killStringWidth / fontInfo.characterRatio());
			newFontInfo.mode = SubFont.FONTMODE_CENTER;
			newFontInfo.color().setValueFromX(1.0f,1.0f,1.0f,1.0f);
			newFontInfo.renderStringLocationCharacterSize(killString, tempV, tempV2);
    	}
    	
		this.renderMoney();
		
		this.miracleButton.render();
		this.nitroButton.render();
		this.fattyButton.render();
    	
    	// The overlay covers 1024 by 768 and fades with the timer. One second into the 2 second
    	// BLOODTIME its alpha is 0.5.
    	if(this.bloodTimer > 0)
    	{
    		float theTimer = this.bloodTimer / BLOODTIME;
    		
        GLSingleton.gl.glLoadIdentity();
        
        float xScale = 1024, yScale = 768;
        GLSingleton.gl.glScalef(xScale,yScale,1);
        SpriteRenderer.tempColor.setValueFromX(1.0f,1.0f,1.0f,theTimer);
        bloodTex.drawToSquareWithColor(SpriteRenderer.tempColor);
    	}
    }
    public void speechBubbleCheck()
    {
    	if(this.speechBubble.visible == false)
    	{
    	}
    }
	public void speakDuration(String newText, float duration)
	{
		this.speechBubble.showTextFor(newText, duration);
	}

	/**
	 * True when any active slot holds a grenade-type collection.
	 */
	public boolean hasGrenade()
	{
		for(WeaponProtocol weapon : activeGuns)
		{
			if(((GameBody)weapon).gameBodyType() == GAMEBODYTYPE_GRENADECOLLECTION)
			{return true;}
		}
		return false;
	}
	public boolean hasFence()
	{
		for(GameBody child : children)
		{
			if(child.gameBodyType() == GAMEBODYTYPE_FENCE)
				{return true;}
		}
		return false;
	}
	/**
	 * Offers the touch list to each gun button in order and stops at the first that handles it.
	 */
	public boolean handleTouchesGunSelect(List<TouchInfo> touches)
	{
		for(GLButton b : this.gunButtons)
		{
			if(b.handleTouches(touches))
				return true;
		}
		return false;
	}

	
	/**
	 * The base class is set up before subInitZDPlayer, which needs gameInstance and addChild.
	 */
	public ZombieDefensePlayer(String newName, GameInstance gI)
	{
		super(newName,gI);
		this.subInitZDPlayer();
	}
	/**
	 * Zombie targets point at this player's items, so they are cleared before the bodies unload.
	 */
	public void android_unload()
	{
		Zombie.clearTargetBodies();
		super.android_unload();
	}
    /**
     * Generic body serialisation is not supported here and only logs an error; save data goes
     * through writeStateInfo and readStateInfo.
     */
    public void write(BinaryUtilities bwriter)
    {Log.e("Tag", String.format("bad write for zd player"));}
    public void read(BinaryUtilities breader)
    {Log.e("Tag", String.format("bad write for zd player"));}
    /**
     * Set for saves that end before the final section, through readStateInfo, and cleared by
     * clearAll.
     */
    public boolean oldPlayerPromo1Active;
    public void oldPlayerPromo1()
    {
    	this.oldPlayerPromo1Active = true;
    }
    /**
     * Builds all state in a fixed order. The lists and scratch vectors come first, then initGuns,
     * which must precede initHUD because initHUD adds the handgun from gunPtrs. Then come the
     * textures, speech bubble, fonts, helper, the two special bombs and the sounds.
     */
    public void subInitZDPlayer()
    {
    	newUnlockedItems = new ArrayList<String>();
    	activePurchases = new ArrayList<String>();
		preUnlockedItems = new ArrayList<String>();
    	gifts = new ArrayList<String>();
    	this.killCountTimer = -1;
    	this.maxLife = 3;
		this.currentLife = maxLife;
		activeGuns = new ArrayList<WeaponProtocol>();
		this.gunButtons = new ArrayList<GLButton>();
		gunPtrs = new HashMap<String,WeaponProtocol>();
    	this.perfectLevels = new ArrayList<Integer>();
		numberSprite = new NumberSprite("numbers");
		tempV = new Vector2f();
		tempV2 = new Vector2f();
    	this.initGuns();
    	this.initHUD();
    	Zombie.clearTargetBodies();
    	// Registers this player as the MoneyDrops delegate, so pickups arrive in moneyDropPressed.
    	MoneyDrops.Singleton().delegate = this;
    	
    	this.bloodTex = new TextureInfo("Blood FullScreen.png",true);
    	moneyBG = new TextureInfo("HUDSS_16.png", true);
       moneyBG.setUVFromULBR(0.8105f,0.0f,1.0f,0.6836f);
       noAmmoTex = new TextureInfo("HUDSS_16.png", true);
       noAmmoTex.setUVFromULBR(0.3223f,0.3906f,0.5176f,0.5859f);
       
       FontInfo testFont =new FontInfo("test");
      speechBubble = new SpeechBubble(testFont);
      speechBubble.bgTex.setTextureNameLoad("SHOP\\SpeechBubble Small.png",true);
      speechBubble.text = "hello world";
      speechBubble.visible = false;
      speechBubble.size().setValueFromX(480,220);
      speechBubble.textCharSize.setValueFromX(40,40 / testFont.characterRatio());
      speechBubble.position().setValueFromX(100, 150);
      speechBubble.textOffset.setValueFromX(5, 17);
      
      fontInfo = new FontInfo("test");
      newFontInfo = new FontInfo("new");
      
      geezer = new GeezerAttackNeuvo(gameInstance);
      geezer.setEnabled(false);
      this.addChild(geezer);
      
      // The two special bombs are loaded directly as single grenade bodies. Unlike subAddGrenade,
      // the load error is not checked here.
      String bombName = "bomb_nitro";
      BinaryUtilities breader = new BinaryUtilities();
      ContentManager.Singleton().loadFileintoFileType(bombName, breader,"Grenade");
      this.nitroBomb = new GrenadeBody(breader, bombName,gameInstance);
      nitroBomb.setEnabled(false);
      this.addChild(nitroBomb);
      
      bombName = "fatboy";
      BinaryUtilities breader2 = new BinaryUtilities();
      ContentManager.Singleton().loadFileintoFileType(bombName, breader2,"Grenade");
      this.fattyBomb = new GrenadeBody(breader2, bombName,gameInstance);
      fattyBomb.setEnabled(false);
      this.addChild(fattyBomb);

      this.playerDieSound = new SoundObject("Zombies\\ManDie.caf",false);
      
      geezerGunTex = new TextureInfo("Menu\\PauseMenu.png",true);
      geezerGunTex.setUVFromULBR(0.6094f,0.8047f,1.0f,1.0f);
      
      // Starts with capacity 30, which is only a sizing hint.
      this.levelPlayCounts = new HashMap<Integer,Integer>(30);
      this.superItems = new ArrayList<String>();
    }
	    
	/**
	 * Saves the player state. The order is: version byte, money, highest level, each gun's state
	 * in gunPtrs order, active gun names, placed items, then IOMARK_2 to IOMARK_16 sections, the
	 * promo flag, and IOMARK_DONE. readStateInfo must read the fields in exactly this order.
	 */
	public void writeStateInfo(BinaryUtilities bwriter)
	{
		// Dead items are removed first so they are not saved.
		this.clearDeadItems();
		int version = 1;
		
		bwriter.writeByte((byte)version);
    	
		bwriter.writeInt(this.money);
		bwriter.writeInt(this.highestLevel);

    	WeaponProtocol gun = null;
    	String[] activeGunNames = new String[this.activeGuns.size()];
    	// Every gun's state is written, owned or not. The walk also fills activeGunNames by slot
    	// index, so the names come out in HUD order.
    	for(String key : gunPtrs.keySet())
    	{
    		gun = gunPtrs.get(key);
    		if(activeGuns.contains(gun))
    		{
    			activeGunNames[activeGuns.indexOf(gun)] = key;
    		}
    		gun.writeStateInfo(bwriter);
    	}
    	// Names are written as a count followed by the strings, for example 2, "handgun", "uzi".
    	bwriter.writeInt(activeGuns.size());
    	for(int i = 0; i < activeGuns.size(); ++i)
    	{
    		bwriter.writeString(activeGunNames[i]);
    	}

    	// Only mines, turrets, gardens, animals and fences are saved as items.
    	List<ItemProtocol> items = new ArrayList<ItemProtocol>();
    	for(GameBody child : children)
    	{
    		// mines, turrets, gardens, animals and fences are saved as items
    		switch(child.gameBodyType())
    		{
	    		case GAMEBODYTYPE_MINE:
	    		case GAMEBODYTYPE_TURRET:
	    		case GAMEBODYTYPE_GARDEN:
	    		case GAMEBODYTYPE_ANIMAL:
	    		case GAMEBODYTYPE_FENCE:
	    				items.add((ItemProtocol)child);
	    				break;
    			default:
    				break;
    		}
    	}
    	// Each item is written as a loader record followed by its own state, which readStateInfo
    	// reads back in the same pair order.
    	bwriter.writeInt(items.size());
    	for(ItemProtocol x : items)
    	{
    		GameBodyLoader.writeBodytoWriter((GameBody)x, bwriter);
    		x.writeStateInfo(bwriter);
    	}
    	// Each marker byte comes before its section. Older readers stop at the first marker they
    	// do not expect.
    	bwriter.writeByte(IOMARK_2);
    	bwriter.writeInt(miracleCount);
	    	
    	bwriter.writeByte(IOMARK_3);
		    	ObradorHelp.Singleton().writeState(bwriter);
    	
    	bwriter.writeByte(IOMARK_4);
		    	bwriter.writeInt(maxLife);
    	
    	bwriter.writeByte(IOMARK_5);
		    	bwriter.writeInt(this.newUnlockedItems.size());
		    	for(String item : newUnlockedItems)
		    	{
		    		bwriter.writeString(item);
		    	}
    	
    	bwriter.writeByte(IOMARK_6);
		    	bwriter.writeInt(this.activePurchases.size());
		    	for(String item : activePurchases)
		    	{
		    		bwriter.writeString(item);
		    	}
    	bwriter.writeByte(IOMARK_7);
		    	
		    	bwriter.writeInt (this.levelPlayCounts.size());
		     	for(Integer n : this.levelPlayCounts.keySet())
		     	{
		     		bwriter.writeInt(n);
		     		bwriter.writeInt(this.levelPlayCounts.get(n));
		     	}
		    	
		 	bwriter.writeByte(IOMARK_8);
		    	
		    	bwriter.writeInt (this.superItems.size());
		     	for(String n : this.superItems)
		     	{
		     		bwriter.writeString(n);
		     	}
		     	
		     	
		     	bwriter.writeByte(IOMARK_9);
		     	bwriter.writeBool(Zombie.hardcoreMode());
		     	
		     	bwriter.writeByte(IOMARK_10);
		     	bwriter.writeInt (this.perfectLevels.size());
		     	for(int n : this.perfectLevels)
		     	{
		     		bwriter.writeInt(n);
		     	}
		     	
		     	bwriter.writeByte(IOMARK_11);
		     	bwriter.writeInt(facebookCounter);
		     	bwriter.writeInt(tweetCounter);
		     	
		     	bwriter.writeByte(IOMARK_12);
		     	bwriter.writeInt(this.reviewCounter);
		     	
		     	bwriter.writeByte(IOMARK_13);
		     	bwriter.writeInt(this.preUnlockedItems.size());
		     	for(String item : preUnlockedItems)
		     	{
		     		bwriter.writeString(item);
		     	}
		     	
		     	bwriter.writeByte(IOMARK_14);
		     	bwriter.writeInt(nitroCount);
		     	bwriter.writeInt(fattyCount);
		     	
		     	bwriter.writeByte(IOMARK_15);
		     	bwriter.writeStringArray(gifts);
		     	
		    	bwriter.writeByte(IOMARK_16);
		    	bwriter.writeBool(geezerBDayGiftReady);
		    	
		    	// The promo flag has no marker of its own; it follows the birthday flag inside
		    	// section 16.
		    	bwriter.writeBool(this.oldPlayerPromo1Active);
		     	
		     	// Closing mark. readStateInfo only consumes it after a full section 16.
		     	bwriter.writeByte(IOMARK_DONE);
	}
	/**
	 * Loads a state written by writeStateInfo. It starts from clearAll defaults, so any section
	 * the data lacks keeps its default.
	 */
	public void readStateInfo(BinaryUtilities breader)
	{
		this.clearAll();
		
		// The version is read but not checked.
		breader.readByte(); // version
		
    	this.money = breader.readInt();
		// A negative saved balance is replaced with the starting 100.
		if(this.money < 0)
			this.money = 100;
    	
    	int count;
    	this.highestLevel = breader.readInt();
    	
    	// Reads each gun's state by walking gunPtrs. The keys must come in the same order as when
    	// writing, or the records go to the wrong guns.
    	for(String key : gunPtrs.keySet())
    	{
    		WeaponProtocol gun = gunPtrs.get(key);
    		gun.readStateInfo(breader);
    	}
    	
    	// Removes the handgun that clearAll added, so the slots are rebuilt purely from the saved
    	// names.
    	while(activeGuns.size() > 0)
    		this.removeActiveGunAtIndex(0);
    	
    	count = breader.readInt();
    	for(int i = 0; i < count; ++i)
    	{
    		String gunKey = breader.readString();
    		this.addActiveGun(gunKey);
    	}
    	
    	// Each item is rebuilt by the body loader, given its saved state, and placed at its saved
    	// position without a sound.
    	count = breader.readInt();
    	for(int i = 0; i < count; ++i)
    	{
    		GameBody item = GameBodyLoader.loadBodyGameInstance(breader, gameInstance);
    		((ItemProtocol)item).readStateInfo(breader);
    		this.subAddItemLocationPlaySound((ItemProtocol)item, ((ItemProtocol)item).itemPosition(),false);
    	}
    	// saves that stop before the last mark come from older versions
    	boolean oldPlayer =	true;
    	// Each section is read only when its marker matches. A mismatch stops all further reading,
    	// after that byte has been consumed. A save ending after IOMARK_9, for example, keeps the
    	// defaults for perfect levels, counters, pre-unlocks, bombs and gifts.
    	if(breader.readByte() == IOMARK_2)
    	{
    		this.miracleCount = breader.readInt();
    		if(breader.readByte() == IOMARK_3)
    		{
    			ObradorHelp.Singleton().readState(breader);
    			if(breader.readByte() == IOMARK_4)
    			{
    				this.maxLife = breader.readInt();
	    			if(breader.readByte() == IOMARK_5)
	    			{
	    		    	count = breader.readInt();
	    		    	for(int i = 0; i < count; ++i)
	    		    	{
	    		    		newUnlockedItems.add(breader.readString());
	    		    	}
	    		    	if(breader.readByte() == IOMARK_6)
	    		    	{
	    		    		count = breader.readInt();
	    		    		for(int i = 0; i < count; ++i)
	    		    		{
	    		    			activePurchases.add(breader.readString());
	    		    		}
	    		    	
		    		    	if(breader.readByte() == IOMARK_7)
		    		    	{
		    		    		count = breader.readInt();
	    		    			int key;
		    		    		for(int i = 0; i < count; ++i)
		    		    		{
		    		    			key = breader.readInt();
		    		    			levelPlayCounts.put(key, breader.readInt());
		    		    		}
	    		    	
	    			    	if(breader.readByte() == IOMARK_8)
	    			    	{
	    			    		count = breader.readInt();
	    		    			
	    			    		for(int i = 0; i < count; ++i)
	    			    		{
	    			    			superItems.add(breader.readString());
	    			    		}
	    			    		
	    			    		if(breader.readByte() == IOMARK_9)
	    			    		{
	    			    			Zombie.setHardcoreMode(breader.readBool());
	    			    			
	    			    			if(breader.readByte() == IOMARK_10)
	    			    			{
	    			    				count = breader.readInt();
	    			    				for(int i = 0; i < count; ++i)
	    			    				{
	    			    					this.perfectLevels.add(breader.readInt());
	    			    				}
	    			    				
	    			    				if(breader.readByte() == IOMARK_11)
	    			    				{
	    			    					facebookCounter = breader.readInt();
	    			    					tweetCounter = breader.readInt();
	    			    					
	    			    					if(breader.readByte() == IOMARK_12)
	    			    					{
	    			    						reviewCounter = breader.readInt();
												if(breader.readByte() == IOMARK_13)
												{
													count = breader.readInt();
													for(int i = 0; i < count; ++i)
													{
														preUnlockedItems.add(breader.readString());
													}
													
													if(breader.readByte() == IOMARK_14)
							    			    	{
							    			    		this.nitroCount = breader.readInt();
							    			    		this.fattyCount = breader.readInt();
							    			    		
							    			    		if(breader.readByte() == IOMARK_15)
							    			    		{
							    			    			breader.readStringArray(gifts);
							    			    			// Reaching section 16 marks the save as current, so
							    			    			// the old-player handling below is skipped.
							    			    			if(breader.readByte() == IOMARK_16)
							    			    			{
							    			    				oldPlayer = false;
							    			    				this.geezerBDayGiftReady = breader.readBool();
							    			    				
										    			    	this.oldPlayerPromo1Active = breader.readBool();
							    			    				
							    			    				// Consumes the closing mark.
							    			    				breader.readByte();
							    			    			}
							    			    		}
							    			    	}
												}
	    			    					}
	    			    				}
	    			    			}
	    			    		}
	    			    	}
		    		    	}
	    		    	}
	    			}
    			}
	    	}
    	}
    	
		// Saves without section 16 turn on the promo and raise any positive miracle count to 3. A
		// count of 0 stays 0.
		if(oldPlayer)
		{
			this.oldPlayerPromo1();
			if(this.miracleCount > 0)
			{
				this.miracleCount = 3;
			}
		}

	}
	/**
	 * Asks the player to buy an item early. The price and item are stored, and the dialog is shown
	 * with alertViewclickedButtonAtIndex as its callback, found by reflection. Underscores in the
	 * description become spaces.
	 */
	public void promptEarlyUnlockForDescrPrice(String itemID, String description, int price)
	{
        String alertTitle = String.format("Unlock This Item Early For $%d FarmCash?",price);
		String alertMessage = String.format("%s",description.replaceAll("_", " "));
		
		// These are pending values that the callback reads. A new prompt before the answer
		// replaces them.
		preUnlockPrice = price;
		preUnlockPendingItem = itemID;
		
		try {
			// The callback is looked up with a Boolean parameter, so its signature must take a
			// boxed Boolean.
			Method callMethod = this.getClass().getMethod("alertViewclickedButtonAtIndex", Boolean.class);
			FarmkilleData.ObradorActivity.ShowEarlyUnlockDialog(alertTitle,alertMessage, this, callMethod);
		} catch (Exception e) {
			Utilities.LogException(e);
		}
	}
       /**
        * The price and item of the prompt waiting for an answer.
        */
       int preUnlockPrice;
       String preUnlockPendingItem;
       /**
        * Handles the early-unlock dialog. On OK it charges the pending price and adds the pending
        * item to preUnlockedItems, or shows a not-enough-money notice. Cancel does nothing.
        */
       public void alertViewclickedButtonAtIndex(Boolean OKClicked)
       {
    	   if(OKClicked)
    	   {
	    		// Cash equal to the price is enough. For example, money 80 with price 80 leaves 0,
	    		// while money 50 with price 80 shows the notice.
	    		if(this.money < this.preUnlockPrice)
	    		{
	    			FarmkilleData.ObradorActivity.ShowNotifyDialog("Not Enough Money!","");
	    		}
	    		else
	    		{
	    			this.money -= this.preUnlockPrice;
	    			this.preUnlockedItems.add(this.preUnlockPendingItem);
	    		}
    	   }
       }
}
