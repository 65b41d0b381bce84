/*
 * Holds the game's shared state for one player: the player object, the player name and tweet
 * counter kept in shared preferences, the preloaded sounds and music, and the links to Tapjoy
 * offers, banners, videos and featured apps plus a promo-code wrapper. One instance is made by
 * initSingleton and reached through Singleton(). The constructor reads preferences, picks a player
 * name, builds every SoundObject and registers this object with Tapjoy. Saves write the player's
 * state, framed by marker bytes, to "<name>.dat" in the activity's private files directory, and
 * loads read it back. Tapjoy point redemptions and promo codes add cash to player.money and save
 * at once.
 */
package com.GalvaFen.Obrador;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.GlobalPrefs;
import com.GalvaFen.Utilities.PromoConnectWrapper;
import com.GalvaFen.Utilities.PromoConnectWrapperDelegate;
import com.GalvaFen.Utilities.Sound.SoundObject;
import com.GalvaFen.Utilities.Utilities;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyFeaturedAppNotifier;
import com.tapjoy.TapjoyFeaturedAppObject;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;
import com.tapjoy.TapjoyVideoNotifier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the Tapjoy and promo notifier interfaces so those libraries call back into this
 * object directly.
 */
public class FarmkilleData implements  TapjoyNotifier, TapjoySpendPointsNotifier, TapjoyEarnedPointsNotifier, PromoConnectWrapperDelegate, TapjoyFeaturedAppNotifier, TapjoyDisplayAdNotifier, TapjoyVideoNotifier {

    /**
     * Marker bytes written before and after the player's state; loadPlayerFrom reads both and
     * discards them without checking their values.
     */
    public final static byte IOMARK_DONE = 0;
    public final static byte IOMARK_1 = 1;
    
    /**
     * Static activity handle used to show notify dialogs and to attach the banner view; it must be
     * set before a load error, a redemption or showTapJoyAD reaches it.
     */
    public static ObradorActivityProtocol ObradorActivity;
    
    public DayMenu dayMenu;
    public ZombieDefensePlayer player;
    public int obradorCashMult;
    /**
     * Set to 1.5 after each save; nothing in this class reads it or lowers it.
     */
    public float disableSavingTimer = 0;
    /**
     * toggleSavingIndicator(true) is called on it at the start of every save that has a player, so
     * it must be assigned before writePlayerToFileLocal runs.
     */
    public ObradorDataSavingDelegate delegate;
    
    /**
     * Creates the instance only on the first call, and later calls ignore gameInstanceIn; after
     * releaseSingleton the next call builds a new instance, which registers with Tapjoy again.
     */
    public static void initSingleton(GameInstance gameInstanceIn){
        if(null == singleton){
            singleton = new FarmkilleData(gameInstanceIn);
        }
    }
    
    public static void releaseSingleton(){
        singleton = null;
    }
    
    static FarmkilleData singleton = null;
    
    public static final int VIDEOCACHECOUNT = 3;
    
    /**
     * Three days in seconds: 3*24*60*60 = 259200.
     */
    public static final int DOUBLEPOINTZOMBIES_INTERVAL = 3*24*60*60;
    public static final String DOUBLEPOINTZOMBIES_LASTTIMEKEY = "DOUBLEPOINTZOMBIES_LASTTIMEKEY";
    public static final String DOUBLEPOINTZOMBIES_MESSAGE = "The dead are attacking.  Survive one night now and earn double the farm cash!";
    public static final String DOUBLEPOINTZOMBIES_ACTIONBUTTON = "Kill Zombies!";

    public static final String PROMOCODEPREFIX = "fk2010";
    
    static public FarmkilleData Singleton(){
        return singleton;
    }
    
    public static final String PLAYERNAMEPREF = "playernamepref";
    public static final String NODUPPREF = "noDuplicateTweetCounter";
    
    public String playerName(){
        return playerName;
    }
    /**
     * Updates the field and commits it to shared preferences synchronously; no MAXPLAYERNAMELENGTH
     * check is applied here, since only the constructor's default-name path truncates.
     */
    public void setPlayerName(String value){
        playerName = value;
        
        SharedPreferences pref = GlobalPrefs.GetPreferences();
        SharedPreferences.Editor editor = pref.edit();
        
        editor.putString(PLAYERNAMEPREF, playerName);
        
        editor.commit();
    }

    
    
    public SoundObject soundBadTry(){return soundBadTry;}
    public SoundObject soundPlantItem(){return soundPlantItem;}
    public SoundObject levelSound_NightComplete(){return levelSound_NightComplete;}
    public SoundObject levelSound_ZombieCrowd_small(){return  levelSound_ZombieCrowd_small;}
    public SoundObject levelSound_ZombieCrowd_med(){return  levelSound_ZombieCrowd_med;}
    public SoundObject levelSound_ZombieCrowd_large(){return levelSound_ZombieCrowd_large;}
    public SoundObject levelSound_ShopMusic(){return levelSound_ShopMusic;}
    public SoundObject levelSound_TitleMusic(){return levelSound_TitleMusic;}
    public SoundObject levelSound_heartbeat(){return levelSound_heartbeat;}
    public SoundObject levelSound_HordeHowl(){return levelSound_HordeHowl;}
    public SoundObject levelSound_GeezerMusic(){return levelSound_GeezerMusic;}
    
    public int noDuplicateTweetCounter(){
        return noDuplicateTweetCounter;
    }
    
    /**
     * Persists the counter under NODUPPREF; the constructor reads it back with a default of 1 when
     * no value is stored.
     */
    public void setNoDuplicateTweetCounter(int value){
        noDuplicateTweetCounter = value;
        
        SharedPreferences pref = GlobalPrefs.GetPreferences();
        SharedPreferences.Editor editor = pref.edit();
        
        editor.putInt(NODUPPREF, noDuplicateTweetCounter);
        
        editor.commit();
    }
    //instance vars

    public static final int MAXPLAYERNAMELENGTH = 15;
    
    String playerName;
    SoundObject soundBadTry;
    SoundObject soundPlantItem;   
    
    List<SoundObject> buttonSounds;
    List<SoundObject> geezerJibberJabber;
    /**
     * Static, so the button-sound rotation position is shared by all instances and survives
     * releaseSingleton.
     */
    static int lastButtonSound = 0;
    
    SoundObject levelSound_DayLoop;
    SoundObject levelSound_NightLoop;
    SoundObject levelSound_NightStart;
    SoundObject unlockSound;
    SoundObject levelSound_NightComplete;
    SoundObject levelSound_ZombieCrowd_small;
    SoundObject levelSound_ZombieCrowd_med;
    SoundObject levelSound_ZombieCrowd_large;
    SoundObject levelSound_ShopMusic;
    SoundObject levelSound_GeezerMusic;
    SoundObject levelSound_TitleMusic;
    SoundObject levelSound_heartbeat;
    
    List<SoundObject> zombieHitSounds;
    List<SoundObject> zombieWormHitSounds;
    List<SoundObject> zombieDieSounds;
    List<SoundObject> zombieDieWormSounds;
    
    SoundObject levelSound_HordeHowl;
    
    int noDuplicateTweetCounter;
    
    /**
     * gameInstance is assigned first because storedPlayers reads gameInstance.view.ParentActivity.
     * The name comes from the saved preference; if that is empty it comes from the first stored
     * .dat file; failing that it is "defaultuser" and noSavedPlayers is set.
     */
    public FarmkilleData(GameInstance gameInstanceIn){
        
        super();
        
        gameInstance = gameInstanceIn;
        
        obradorCashMult = 1;
        
        
        SharedPreferences pref = GlobalPrefs.GetPreferences();
        playerName = pref.getString(PLAYERNAMEPREF, "");
        
        if(0 == playerName.length()){
            List<String> stored = storedPlayers();
            
            if(stored.size() > 0){
                playerName = stored.get(0);
            }else{
                playerName = "defaultuser";
                
                // "defaultuser" is 11 characters, so with a limit of 15 the substring is not
                // taken.
                if(playerName.length() > FarmkilleData.MAXPLAYERNAMELENGTH){
                    playerName = playerName.substring(0, FarmkilleData.MAXPLAYERNAMELENGTH);
                }
                // Tells readPlayerFromFileLocal not to create a blank save when no file exists for
                // this name.
                noSavedPlayers = true;
            }
            
        }
        
        // Reached when a stored file is named just ".dat": stripping the four-character extension
        // leaves "".
        if(0 == playerName.length()){
            playerName = "unnamed";
        }
        
        noDuplicateTweetCounter = pref.getInt(NODUPPREF, 1);
                
        soundBadTry = new SoundObject("badChoice.caf", false);
        soundPlantItem = new SoundObject("PlantMine.caf", false);
        
        buttonSounds = new ArrayList<SoundObject>();
        buttonSounds.add(new SoundObject("Menu\\Button Click.caf", false));       
        
        
			
		//gibberish!
			
        geezerJibberJabber = new ArrayList<SoundObject>();
        // Builds "Gibberish_001.caf" through "Gibberish_006.caf"; the fixed "00" prefix only pads
        // single digits, so i = 10 would give "Gibberish_0010.caf".
        for (int i = 1; i <= 6; ++i) { 
        	geezerJibberJabber.add(new SoundObject(String.format("Gibberish_00%d.caf", i ), true));
        }
        
        levelSound_DayLoop = new SoundObject("Menu\\Daytime.caf", true);
        levelSound_NightLoop = new SoundObject("Menu\\NightTime.caf", true);
        levelSound_NightStart = new SoundObject("Menu\\NightStart.caf", true);
        
        unlockSound = new SoundObject("Coins.caf", false);
        
        levelSound_NightComplete = new SoundObject("Menu\\DayEnd Rooster.caf", true);
        levelSound_ZombieCrowd_small = new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Group Small.caf", true);
        levelSound_ZombieCrowd_med = new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Group Medium.caf", true);
        levelSound_ZombieCrowd_large = new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Group Big.caf", true);
        levelSound_ShopMusic = new SoundObject("Music\\Shop.caf", true);
        levelSound_GeezerMusic = new SoundObject("Music\\Main.caf", true);
        // Title and geezer music load the same asset as two separate SoundObjects, so each keeps
        // its own playback state.
        levelSound_TitleMusic = new SoundObject("Music\\Main.caf", true);
        levelSound_heartbeat = new SoundObject("Effects\\HeartBeat.caf", true);
        
        zombieHitSounds = new ArrayList<SoundObject>();
        zombieHitSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Hit1.caf",false));
        zombieHitSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Hit2.caf",false));
        zombieHitSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Hit3.caf",false));

        zombieWormHitSounds = new ArrayList<SoundObject>();
        zombieWormHitSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Hit Wet 1.caf",false));
        zombieWormHitSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Hit Wet 2.caf",false));
        zombieWormHitSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Hit Wet 3.caf",false));
        
        zombieDieSounds = new ArrayList<SoundObject>();
        zombieDieSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Die1.caf",false));
        zombieDieSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Die2.caf",false));
        zombieDieSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Die3.caf",false));
        
        zombieDieWormSounds = new ArrayList<SoundObject>();
        zombieDieWormSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Die Worm 1.caf",false));
        zombieDieWormSounds.add(new SoundObject("Zombies\\Chosen_Zombie_Sounds\\Die Worm 2.caf",false));
        
        

        levelSound_HordeHowl = new SoundObject("hordeHowl.caf", false);
        
        
        
        // Only the shop and title tracks are flagged as music; every other SoundObject keeps its
        // default flag.
        levelSound_ShopMusic.isMusic = true;
        levelSound_TitleMusic.isMusic = true;
        
        
        promoWrapper = new PromoConnectWrapper(gameInstanceIn);
        
        // Registers for earned-points callbacks, so earnedTapPoints triggers a balance check and
        // possibly a redemption.
        TapjoyConnect.getTapjoyConnectInstance().setEarnedPointsNotifier(this);
        
        // Requests a banner, which arrives in getDisplayAdResponse; auto-refresh stays off until
        // showTapJoyAD turns it on.
        TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(this);
        TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);
        
        TapjoyConnect.getTapjoyConnectInstance().setVideoCacheCount(VIDEOCACHECOUNT);
        TapjoyConnect.getTapjoyConnectInstance().initVideoAd(this);
    }
        
    GameInstance gameInstance;
    
    
    /**
     * Plays the sounds in turn; with the single click sound, (0 + 1) % 1 = 0, so the same clip
     * plays every time.
     */
    public void playButtonSound(){
        buttonSounds.get(lastButtonSound).play(false);
        lastButtonSound = (lastButtonSound + 1) % buttonSounds.size();
        
    }
    
    public void videoAdBegan(){
        videoADShowing = true;
    }
    
    public void videoAdClosed(){
        videoADShowing = false;
    }

    public List<SoundObject> geezerJibberJabber(){
    	return geezerJibberJabber;
    }
    
    public boolean videoADShowing(){
        return videoADShowing;
    }
        
    /**
     * Picks a clip by randInt() modulo the list size, e.g. randInt() = 7 gives 7 % 3 = 1, the
     * second clip in either three-clip list.
     */
    public void playZombieHitSound(boolean isWorm){
        SoundObject soundObject = null;
        
        if(isWorm){
            soundObject = zombieWormHitSounds.get(FloatMath.randInt() % zombieWormHitSounds.size());
        }else{
            soundObject = zombieHitSounds.get(FloatMath.randInt() % zombieHitSounds.size());
        }
        
        soundObject.play(false);
    }
    
    /**
     * The worm-death list holds two clips, so its index is randInt() % 2, while the other list
     * uses % 3.
     */
    public void playZombieDieSound(boolean isWorm){
        SoundObject soundObject = null;
        
        if(isWorm){
            soundObject = zombieDieWormSounds.get(FloatMath.randInt() % zombieDieWormSounds.size());
        }else{
            soundObject = zombieDieSounds.get(FloatMath.randInt() % zombieDieSounds.size());
        }
        
        soundObject.play(false);
    }
    
            
    public SoundObject levelSound_DayLoop(){
        return levelSound_DayLoop;
    }
    
    public SoundObject levelSound_NightLoop(){
        return levelSound_NightLoop;
    }
    public SoundObject levelSound_NightStart(){
        return levelSound_NightStart;
    }
    
    public void playUnlockSound(){
        unlockSound.play(false);
    }
    
    // save, load functions
    public final static String PLAYEREXT = ".dat"; 
    
    /**
     * Layout in the buffer: IOMARK_1, then the player's own state, then IOMARK_DONE;
     * loadPlayerFrom must mirror this order.
     */
    public void writePlayerTo(BinaryUtilities bwriter){
        bwriter.writeByte(IOMARK_1);
        
        player.writeStateInfo(bwriter);
            
        bwriter.writeByte(IOMARK_DONE);
    }
    
    public void loadPlayerFrom(BinaryUtilities  breader){
        // leading marker byte
        breader.readByte();
        
        player.readStateInfo(breader);
        
        // trailing marker byte
        breader.readByte();
    }
    
    /**
     * For example, "bob" gives "bob.dat".
     */
    public String dataFile(String userName){
        return String.format("%s%s", userName, PLAYEREXT);
    }

    /**
     * Lists the activity's private files and turns each name ending in ".dat" into a player name
     * by removing the last four characters, e.g. "bob.dat" becomes "bob"; the constructor takes
     * the first entry in the order fileList returns.
     */
    public List<String> storedPlayers(){
        
        String[] files = gameInstance.view.ParentActivity.fileList();
        List<String> ret = new ArrayList<String>();
        
        for(String filename : files){
            if(filename.endsWith(PLAYEREXT)){
            
                String name = filename.substring(0, filename.length()-PLAYEREXT.length());
                ret.add(name);
            }
        }
        return ret;            
    }
    
    /**
     * Moves <old>.dat to <new>.dat inside the private files directory; playerName and the stored
     * preference are left unchanged.
     */
    public void renamePlayerFromTo(String oldName, String newName){        
        String oldfilename = dataFile(oldName);
        String newfilename = dataFile(newName);
    
        File dir = gameInstance.view.ParentActivity.getFilesDir();
        
        File oldFile = new File(dir, oldfilename);
        File newFile = new  File(dir, newfilename);
        
        oldFile.renameTo(newFile);
    }
    
    
    /**
     * Removes <name>.dat; the name preference and the in-memory player are left unchanged.
     */
    public void deletePlayer(String name) {
        String oldfilename = dataFile(name);
        
        File dir = gameInstance.view.ParentActivity.getFilesDir();
        File file = new File(dir, oldfilename);
        
        file.delete();
    }

    public void writePlayerToFile(){
        writePlayerToFileLocal();
    }
    
    /**
     * True after a failed load; getUpdatePoints checks it so points are not spent and saved onto a
     * player whose file could not be read.
     */
    boolean playerReadError;
    
    public void readPlayerFromFile() {
        readPlayerFromFileLocal();        
    }
    
    /**
     * Serializes the player into memory, then writes it to the file named after the singleton's
     * current player name. A null player is only logged, so no file is written and the flags stay
     * as they were.
     */
    public void writePlayerToFileLocal(){
        if(null == player){
            Log.e("tag","nil player write?");
        
        }else{
            
            delegate.toggleSavingIndicator(true);
            
            BinaryUtilities bwriter = new BinaryUtilities(true);
            writePlayerTo(bwriter);

            // Uses Singleton()'s name rather than this object's, which is the same value while a
            // single instance exists.
            String filename = dataFile(FarmkilleData.Singleton().playerName());
            bwriter.WriteToFile(gameInstance.view.ParentActivity,filename, 0);
           
            disableSavingTimer = 1.5f;
            playerReadError = false;
        }
    }
    
    
    /**
     * Scans fileList for an exact match on "<name>.dat" before reading. Any exception while
     * reading or parsing is logged, sets playerReadError and shows a dialog, leaving player as
     * readStateInfo left it.
     */
    public void readPlayerFromFileLocal(){
        boolean found = false;
        
        String filename = dataFile(FarmkilleData.Singleton().playerName);
        
        for(String test : gameInstance.view.ParentActivity.fileList()){
            if(test.equals(filename)){
                found = true;
                break;
            }
        }
        
        if(found){
            
            try {
                BinaryUtilities breader = new BinaryUtilities();
                breader.readFromLocalFile(gameInstance.view.ParentActivity, filename);
                loadPlayerFrom(breader);
                playerReadError = false;
                
            } catch (Exception e) {
                Utilities.LogException(e);
                playerReadError = true;
                
                String title = "Player Load Error";
                String message = "Try restarting Obrador to avoid losing saved data";
                
                ObradorActivity.ShowNotifyDialog(title,message);
            }
        }
        
        // A missing file with other saves present clears the player and writes a fresh file; on a
        // first install, where noSavedPlayers is true, nothing is written and player keeps its
        // current state.
        if(!found && !noSavedPlayers){
            // clear all and save
            Singleton().player.clearAll();
            writePlayerToFile();
            playerReadError = false;
        }
    }
        
    public boolean noSavedPlayers;
    

    PromoConnectWrapper promoWrapper;
    
    @Override
    public void videoError(int statusCode) {
    }

    @Override
    public void videoComplete() {
    }
    
    @Override	
    public void videoReady() {        
    }

    

    /**
     * Opens the offer wall and records an analytics event for the tap.
     */
    public void tapJoyTap(){
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
        
        FlurryAnalytics.logEvent("Tap Joy Tap");
    }
    
    
    boolean videoADShowing;
    
    /**
     * Asynchronous request; getFeaturedAppResponse shows the full-screen ad as soon as it arrives.
     */
    public void beginShowTapJoyFeaturedApp(){
        TapjoyConnect.getTapjoyConnectInstance().getFeaturedApp(this);
        
    }
    
    
    @Override
    public void	getFeaturedAppResponse(TapjoyFeaturedAppObject featuredAppObject){
        TapjoyConnect.getTapjoyConnectInstance().showFeaturedAppFullScreenAd();
    }

    @Override
    public void	getFeaturedAppResponseFailed(String error){
        if(null != error){
            Log.e("tag",error);
        }
    }
    
    /**
     * Null until a banner response arrives, and showTapJoyAD and hideTapJoyAD do nothing while it
     * is null.
     */
    View tapJoyAdView = null;
    
    @Override
    public	void	getDisplayAdResponse(View adView){
        tapJoyAdView = adView;
    }

    @Override
    public	void	getDisplayAdResponseFailed(String error){
        if(null != error){
            Log.e("tag",error);
        }
    }
        
    boolean tapJoyAdShowing;
    
    /**
     * Acts only when a banner exists and is not already showing. The flag is set on the calling
     * thread, while the view work is posted to the UI thread because Android views may only be
     * changed there.
     */
    public void showTapJoyAD(){
        if(null != tapJoyAdView && !tapJoyAdShowing){
            tapJoyAdShowing = true;
            
            TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(true);
            
            gameInstance.view.ParentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    // Attaches the view only once; later calls just make it visible again.
                    if(null == tapJoyAdView.getParent()){
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(320,50);
                        
                        // center the 320 wide banner horizontally
                        params.setMargins(ObradorActivity.getDisplayWidth()/2-160, 0, 0, 0);
                        
                        ObradorActivity.addRelativeView(tapJoyAdView, params);
                    }
                    tapJoyAdView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
    
    
    /**
     * Sets the banner to GONE but leaves it attached, so the next show only toggles visibility and
     * turns refresh back on.
     */
    public void hideTapJoyAD(){
        
        if(null != tapJoyAdView && tapJoyAdShowing){
            tapJoyAdShowing = false;
            TapjoyConnect.getTapjoyConnectInstance().enableBannerAdAutoRefresh(false);
            
            gameInstance.view.ParentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    tapJoyAdView.setVisibility(View.GONE);
                }
            });
        }
    }
    
    int tapPoints;
    /**
     * Asynchronous; the balance arrives in getUpdatePoints or getUpdatePointsFailed.
     */
    public void checkTapPoints(){
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    }
    
    @Override
    public void getUpdatePoints(String currencyName, int tapPoints){
        this.tapPoints = tapPoints;
        
        Log.i("tag",String.format("tpionts %d", this.tapPoints));
        
        // redeem all available points at once
        if( !playerReadError &&
            redeemPointsEnabled &&
            this.tapPoints > 0 &&
            redeemingPoints == 0){
            
            redeemingPoints = this.tapPoints;
            TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(redeemingPoints, this);
        }
    }
    
    @Override
    public void getUpdatePointsFailed(String error){
        Log.e("tag", error);
    }

    /**
     * Clearing the in-flight amount lets the next balance check try the spend again.
     */
    @Override
    public void getSpendPointsResponseFailed(String error){
        redeemingPoints = 0;
        
        Log.e("tag", error);
    }
    
    /**
     * Refreshes the balance on resume only while redemption is enabled.
     */
    public void onResume(){
        if(redeemPointsEnabled){
            checkTapPoints();
        }
    }
    
    boolean redeemPointsEnabled;
    int redeemingPoints;
    
    public boolean redeemPointsEnabled(){
        return redeemPointsEnabled;
    }
    
    /**
     * Acts only on a change; enabling it checks the balance at once, while disabling it leaves any
     * spend already in flight to complete.
     */
    public void setRedeemPointsEnabled(boolean value){
        if(redeemPointsEnabled != value){
            redeemPointsEnabled = value;
            if(redeemPointsEnabled){
                checkTapPoints();
            }
        }
    }
    
    @Override
    public  void    getSpendPointsResponse(String currencyName, int pointTotal){
        int amount = redeemingPoints;
        
        redeemingPoints = 0;
        
        this.tapPoints = pointTotal;
        
        Log.i("tag",String.format("tpionts %d, amount %d", this.tapPoints,amount));
        
            player.money += amount;
            
            writePlayerToFile();
            
            String message = String.format("You have earned %d bonus Farm Cash from TapJoy!",amount);
            ObradorActivity.ShowNotifyDialog("Tap Joy", message);
            
            checkTapPoints();
    }

    @Override
    public void earnedTapPoints(int amount) {
        checkTapPoints();
    }
    
    
    /**
     * Sets this object as delegate before showing, so promoRedeemed calls come back here.
     */
    public void showPromoVC() {
        promoWrapper.delegate = this;
        promoWrapper.show();
    }
    
    public void hidePromoVC() {
        promoWrapper.hide();
    }

    public void promoTap() {
        promoWrapper.onTap();
    }
    
    /**
     * The value must be a decimal integer, since parseInt throws on anything else; zero or
     * negative values change nothing. For example, "250" adds 250 cash, saves, and shows "Farm
     * Cash Added : 250".
     */
    @Override
    public void promoRedeemed(String value) {
        Log.i("tag", String.format("promo redeemed : %s", value));

        int val = Integer.parseInt(value);
        
        if(val > 0){
            player.money += val;
            
            this.writePlayerToFile();
            
            ObradorActivity.ShowNotifyDialog("Promo Redeemed", String.format("Farm Cash Added : %d", val));
        }
    }
    

}
