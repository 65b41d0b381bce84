package com.GalvaFen.Obrador.MainLoop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.GalvaFen.Obrador.DayMenu;
import com.GalvaFen.Obrador.DayMenuSocialProtocol;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.GeezerTales;
import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.ZombieDefensePlayer;
import com.GalvaFen.Obrador.MainLoop.Components.DayLevel;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleCredits;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleDaySelect;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleLoadingScreen;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleOptions;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleOptionsDelegate;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkillePlayerChoose;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkillePlayerChooseDelegate;
import com.GalvaFen.Obrador.MainLoop.Components.FarmkilleTitleScreen;
import com.GalvaFen.Obrador.MainLoop.Components.LevelBase;
import com.GalvaFen.Obrador.MainLoop.Components.MoreGames;
import com.GalvaFen.Obrador.MainLoop.Components.NightLevel;
import com.GalvaFen.Obrador.MainLoop.Components.ObradorSocialDelegate;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.Utilities;
import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.GalvaFen.Utilities.Facebook.FacebookDelegate;
import com.GalvaFen.Utilities.Facebook.FacebookWrapper;
import com.GalvaFen.Utilities.Twitter.TwitterDelegate;
import com.GalvaFen.Utilities.Twitter.TwitterWrapper;
import com.GalvaFen.Utilities.Textures.TextureManager;

import java.util.List;

/**
 * Runs one screen at a time, from the title to the credits. Each screen signals only through its
 * own state (isDone, result, chosenDay...), which the loop reads to pick the next one. Levels are
 * entered through the loading screen, which calls loadLevel once a few frames have shown.
 */
public class FarmkilleMainLoop implements ObradorSocialDelegate, FarmkilleOptionsDelegate,
		DayMenuSocialProtocol, FarmkillePlayerChooseDelegate, FacebookDelegate, TwitterDelegate {
	GameInstance gameInstance;
	FarmkilleMainLoopDelegate delegate;
	
	FarmkilleTitleScreen titleScreen;
	FarmkillePlayerChoose playerChoose;
	MoreGames moreGames;
	FarmkilleDaySelect daySelect;
	DayLevel dayLevel;
	NightLevel nightLevel;
	FarmkilleCredits credits;
	FarmkilleLoadingScreen loadingScreen;
	
	MainLoopComponentProtocol current;
	
	// The level the loading screen is loading, and its index; the levels' own fields are
	// package-private, so the loop keeps the day and the boss flag itself.
	LevelBase loadingLevel;
	int loadingIndex;
	int day;
	boolean boss;
	
	boolean started;
	
	public FarmkilleMainLoop(GameInstance gI) {
		gameInstance = gI;
		
		FarmkilleData data = FarmkilleData.Singleton();
		data.player = new ZombieDefensePlayer(data.playerName(), gI);
		data.dayMenu = new DayMenu(gI);
		data.dayMenu.setPlayer(data.player);
		data.dayMenu.socialDelegate = this;
		FarmkilleOptions.setGlobalDelegate(this);
		FacebookWrapper.Singleton.delegate = this;
		TwitterWrapper.Singleton.delegate = this;
		
		titleScreen = new FarmkilleTitleScreen(gI);
		titleScreen.delegate = this;
		playerChoose = new FarmkillePlayerChoose(gI);
		playerChoose.delegate = this;
		moreGames = new MoreGames(gI);
		daySelect = new FarmkilleDaySelect(gI);
		daySelect.delegate = this;
		dayLevel = new DayLevel(gI);
		nightLevel = new NightLevel(gI);
		credits = new FarmkilleCredits(gI);
		loadingScreen = new FarmkilleLoadingScreen(gI);
		
		current = data.noSavedPlayers ? playerChoose : titleScreen;
		current.begin();
	}
	
	public void setDelegate(FarmkilleMainLoopDelegate value) {
		delegate = value;
	}
	
	public MainLoopComponentProtocol current() {
		return current;
	}
	
	public void animate(float secondsElapsed) {
		FarmkilleData data = FarmkilleData.Singleton();
		
		// The delegate is set after the constructor, so the start-up overlay goes on the first frame.
		if(!started) {
			started = true;
			delegate.toggleProgressIndicator(false, null, null);
			playMenuMusic();
		}
		
		if(data.disableSavingTimer > 0) {
			data.disableSavingTimer -= secondsElapsed;
			if(data.disableSavingTimer <= 0) {
				data.delegate.toggleSavingIndicator(false);
			}
		}
		
		BillingWrapper.Singleton.processPurchases();
		
		if(ObradorHelp.Singleton().reviewPromptReady) {
			ObradorHelp.Singleton().reviewPromptReady = false;
			showReviewPage();
		}
		
		current.animate(secondsElapsed);
		if(current.isDone()) {
			next();
		}
		
		if(current.showTJAD()) {
			data.showTapJoyAD();
		} else {
			data.hideTapJoyAD();
		}
	}
	
	public void render() {
		current.render();
	}
	
	public void handleTouches(List<TouchInfo> activeTouches) {
		current.handleTouches(activeTouches);
	}
	
	/**
	 * Reads the finished screen's signal and begins the one it leads to.
	 */
	void next() {
		MainLoopComponentProtocol to = titleScreen;
		
		if(current == titleScreen) {
			switch(titleScreen.result()) {
			case FarmkilleTitleScreen.TITLERESULT_BEGIN:
				// Continue has read the player's save.
				FarmkilleData.Singleton().setRedeemPointsEnabled(true);
				to = daySelect;
				break;
			case FarmkilleTitleScreen.TITLERESULT_SWITCHPLAYER:
				to = playerChoose;
				break;
			case FarmkilleTitleScreen.TITLERESULT_MOREGAMES:
				to = moreGames;
				break;
			}
		} else if(current == daySelect) {
			if(daySelect.zombossOverride()) {
				to = load(nightLevel, -1);
			} else if(daySelect.creditsOverride()) {
				to = load(credits, 0);
			} else if(daySelect.chosenDay() > 0) {
				day = daySelect.chosenDay();
				to = load(dayLevel, day);
			}
		} else if(current == dayLevel || current == nightLevel) {
			switch(((LevelBase)current).result()) {
			case LevelBase.LEVELRESULT_GOTONIGHT:
				to = load(nightLevel, boss ? -1 : day);
				break;
			case LevelBase.LEVELRESULT_WIN:
				daySelect.instantStory = true;
				to = daySelect;
				break;
			case LevelBase.LEVELRESULT_GOTOCALENDAR:
				to = daySelect;
				break;
			case LevelBase.LEVELRESULT_GAMECOMPLETE:
				to = load(credits, 0);
				break;
			case LevelBase.LEVELRESULT_GOTODAY:
				to = load(dayLevel, day);
				break;
			case LevelBase.LEVELRESULT_GOTOZOMBOSS:
				to = load(nightLevel, -1);
				break;
			}
		} else if(current == loadingScreen) {
			to = loadingLevel;
		}
		
		current.end();
		if(current.flushTexturesOnEnd()) {
			TextureManager.Singleton().flushUnusedTextures();
		}
		
		current = to;
		current.begin();
		
		if(current == loadingScreen) {
			FarmkilleData.Singleton().levelSound_TitleMusic().stop();
			delegate.toggleProgressIndicator(true, loadingScreen.loadMode, null);
		} else if(current == loadingLevel) {
			delegate.toggleProgressIndicator(false, null, null);
		} else {
			playMenuMusic();
		}
	}
	
	/**
	 * Sets up the loading screen for level and returns it; a negative index is the boss night.
	 */
	MainLoopComponentProtocol load(LevelBase level, int index) {
		loadingLevel = level;
		loadingIndex = index;
		boss = index < 0 && level == nightLevel;
		
		if(level == nightLevel) {
			loadingScreen.loadMode = FarmkilleLoadingScreen.LOADINGMODE_NIGHT;
		} else if(level == credits) {
			loadingScreen.loadMode = FarmkilleLoadingScreen.LOADINGMODE_CREDITS;
		} else {
			loadingScreen.loadMode = FarmkilleLoadingScreen.LOADINGMODE_DAY;
		}
		try {
			loadingScreen.setLoadSelectorforObject(getClass().getMethod("loadLevel"), this);
		} catch(NoSuchMethodException e) {
			Utilities.LogException(e);
		}
		return loadingScreen;
	}
	
	/**
	 * The loading screen's selector: loads the level, then lets the loading screen end.
	 */
	public void loadLevel() {
		loadingLevel.beginPreLoad(loadingIndex);
		loadingScreen.done = true;
	}
	
	void playMenuMusic() {
		if(!FarmkilleData.Singleton().levelSound_TitleMusic().isPlaying()) {
			FarmkilleData.Singleton().levelSound_TitleMusic().play(true);
		}
	}
	
	/**
	 * Pays what the calendar's help promises (SCOPAYOFF) for the first use of a share button since
	 * the last new day, when count is 0, and returns the new count. On the title screen the
	 * player's save is not read yet, so nothing is paid there.
	 */
	int socialPayoff(int count) {
		if(count == 0 && current != titleScreen) {
			FarmkilleData.Singleton().player.money += FarmkilleDaySelect.SCOPAYOFF;
			FarmkilleData.Singleton().writePlayerToFile();
		}
		return count + 1;
	}
	
	void startActivity(Intent intent) {
		try {
			gameInstance.view.ParentActivity.startActivity(intent);
		} catch(Exception e) {
			Utilities.LogException(e);
		}
	}
	
	/**
	 * Opens the game's store page; it counts as the review payoff.
	 */
	public void showReviewPage() {
		Activity activity = gameInstance.view.ParentActivity;
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
		ZombieDefensePlayer player = FarmkilleData.Singleton().player;
		player.reviewCounter = socialPayoff(player.reviewCounter);
	}
	
	public void doFacebook() {
		FacebookWrapper.Singleton.sendMessage(GeezerTales.getString_Tweet());
	}
	
	public void doTwitter() {
		TwitterWrapper.Singleton.tweet(GeezerTales.getString_Tweet(), true);
	}
	
	public void doEmail() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, GeezerTales.getString_Tweet());
		startActivity(intent);
	}
	
	// FacebookDelegate and TwitterDelegate: called from the wrappers' worker threads.
	public void FB_authFinished() {
	}
	
	public boolean FB_onSuccess() {
		ZombieDefensePlayer player = FarmkilleData.Singleton().player;
		player.facebookCounter = socialPayoff(player.facebookCounter);
		return true;
	}
	
	public boolean FB_onFail() {
		Log.e("tag", "Facebook post failed");
		return true;
	}
	
	public void FB_onCancel() {
	}
	
	public boolean FBLike_onSuccess() {
		return true;
	}
	
	public boolean FBLike_alreadyLiked() {
		return true;
	}
	
	public boolean twitterRequestComplete() {
		ZombieDefensePlayer player = FarmkilleData.Singleton().player;
		player.tweetCounter = socialPayoff(player.tweetCounter);
		return true;
	}
	
	public boolean twitterRequestErrorInfo(String errorMessage, String data) {
		Log.e("tag", "Twitter: " + errorMessage);
		return true;
	}
	
	public void twitterRequestCancel() {
	}
}
