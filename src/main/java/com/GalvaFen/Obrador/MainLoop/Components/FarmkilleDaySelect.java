/*
 * Runs the calendar screen where the player picks which night to play, as one component of the
 * main loop. begin() builds a list of buttons (28 day cells, four social buttons, a go button and
 * the old-man button) plus a separate pause button. Each button calls back into a public method
 * here that is found by reflection. Touches go to the help window first, then the pause menu, then
 * the pause button, then the button list. Picking a day only moves pendingDay; goButtonPressed,
 * the pause menu's leave option and zombossHack set the state that makes isDone() true, and end()
 * releases the buttons and textures.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import com.GalvaFen.Obrador.ObradorHelp;
import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.GeezerTales;
import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Obrador.Zombie;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FarmkilleDaySelect implements MainLoopComponentProtocol {
	// Local variables
	GameInstance gameInstance;
	/**
	 * Receives the actions of the Facebook, Twitter, email and review buttons; it is used without
	 * a null check, so it must be set before those buttons are pressed.
	 */
	public ObradorSocialDelegate delegate;
	
	// public variables
	public boolean instantStory;
	/**
	 * Checked and cleared in begin(), so the featured-app display starts once each time this flag
	 * is set.
	 */
	public boolean showTapjoyDeal;
	
	/**
	 * 1-based night chosen by the go button, -1 after the pause menu's leave option, and 0 while
	 * nothing is decided; any nonzero value ends the component through isDone().
	 */
	int chosenDay;
	public int chosenDay() {return chosenDay;}
	// state
	boolean setting;
	/**
	 * 0-based index into both buttons and dayDescriptions for the day currently highlighted.
	 */
	int pendingDay;
	boolean test;
	
	// code variales
	public static final int BUTTONSIZE = 100;
	/**
	 * Number of day buttons; they fill buttons indices 0 to MAXLEVEL-1, so a day's 0-based index
	 * is also its button index.
	 */
	public static final int MAXLEVEL = 28;
	
	public static final int REVIEWDAY = 3;
	/**
	 * Farm cash amount quoted in the social help text; no payout is made in this class.
	 */
	public static final int SCOPAYOFF = 25;
	/**
	 * Together with CASHFLASHTIME, this hides the get-cash label for the first 0.5 s of each 1 s
	 * cycle and draws it for the rest, so it blinks once a second.
	 */
	public static final float CASHFLASHPRE = 0.5f;
	public static final float CASHFLASHTIME = 1.0f;
	
	// State
	boolean creditsOverride;
	/**
	 * Set by zombossHack; like chosenDay, it ends the component through isDone().
	 */
	boolean zombossOverride;
	
	
	public boolean zombossOverride () {return zombossOverride;}
	public boolean creditsOverride () {return creditsOverride;}
	
	// subcomponents
	PauseMenu pauseMenu;
	// Texture Info
	TextureInfo bgTex;
	TextureInfo hardcoreTex;
	GLButton pauseButton;
	GLButton oldManButton;
	/**
	 * render() draws this list in reverse order while handleTouches tests it in forward order, so
	 * the earliest-added day buttons are drawn on top and also get touches first.
	 */
	List<GLButton> buttons;
	TextureInfo getFarmCashTex;
	
	public void showSocialHelp() {
		List<String> helpStr = GeezerTales.createList("Hey, yall see them\nBookface and Tweeter icons\nunder the calendar?", 
				String.format("I'll give you $%d\nin Farm cash everytime you\nuse em to tell yer friends\nabout Obrador", SCOPAYOFF), 
				"Money fer nothin\nto get some\nchickens fer free", null);
		
		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpStr, ObradorHelp.FARMKILLHELP_SOCPAYOFF, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
	}

	
	List<String> dayDescriptions;
	public void initDayDescriptions(){
		// Holds one text per day and is read with pendingDay in render(), so the entries must stay
		// in day order and number MAXLEVEL; the trailing null follows the pattern of every
		// createList call in this class.
		dayDescriptions = GeezerTales.createList(
				"Even My grand pappy could survive this.", //Day 1
				
				"Ya didn't know them dead fellers could run did ya?\n" + // Day 2
					"Keep yer eye on the northeast.",
				
				"Don't lose sight of the runners in between them slowpokes.", // Day 3
				
				
				"Sometimes these fellers run in packs.\nYou know what they say.\nIf you got a pack...smoke em.",
				
				"They know where to find you now.\n" +  // Day 5
					"Might be a good time to invest in a better gun.",
				
				"Them fellers with the fancy yellow overalls\n" + // Day 6
					"sure can take a beating.\n" + 
					"Better take em down as fast as you can.",
				
				"Yer gonna need more then just guns to deal with this lot.\n" + // Day 7
					"I reckon you'll need some good de \"fence\"!\n" + 
					"Hehe That's a good one.",
				
				"I seen a group of them yella pants wearing,\n" + // Day 8
					"rank smellin fellas comin from the northwest.\n" + 
					"Welcome em with a Mine or two.",
				
				
				
				"Don't be so dazzled by them fancy blood covered threads\n" + // Day 9
					"comin from the South East\n that you let em sneak up from behind ya.",
					
				"There's big smelly yella trouble in the Northwest,\n" + // Day 10
					" and a lil less smelly trouble in the South East.\n" +
					"Hope you have enough ammo.",

				"Co-ordinated zombie conga lines....hippies.", // Day 11
				
				"Wow, there's a heap of dead fellers headed your way\n" + // Day 12
					"from all directions. You're surrounded.\n" +
					"Well, Nice knowin ya.",
					
				"If you survive this I'll be able to get some\n" + //Day 13
					"really cool items in the store tommorow.\n" + 
					"You live and I get to make money! Great deal!",
					
				"Wouldn't it be great if you had a\n" + //  14
					"cursed scarecrow watching your back tonight.\n" +
					"I'm just sayin.",
					
					
				"Some of Jeb's boy's fancy boom sticks\n" + // 15
					"would really come in handy on a night like this.\nThat's dino mite to you square shaped fellers.",
					
				"Ever been surrounded...instantly?\n" + // 16
					"Ever fire a shot gun?",
					
					
				"I heard zombies headin yer way from the southeast.\n" + // 17
					"And from the north.\n" +
					"Did I ever tell you that undead crowds hate shotguns.",
					
				"Shotty shotty burning bright, in the undead flesh at night.\n" + // 18
					"Not bad eh? hehe I reckon I'm a poet...\n" +
					"You gonna die.",
					
				"These fellers with the shovels are mighty strong\n" + // 19
					"against your defenses.\n" + 
					"Better kill them before they kill yer property and then you.",
					
				"Where are they getting all them shovels from.\n" + // 20
					"Dead guys carrying shovels...That's crazy.\n" + 
					"Shovels...", 
					
				"Keep eyes on the Northeast and the South West,\n" + // day 21
					"you got some big trouble comin from them directions.",
					
				"Looks like you got a pretty big crowd comin from the North,\n" + // day 22
					"and some fast movers coming your way from the south.",
					
				"Huge group of them yellow pants and shovel carryin fellers\n" + // day 23
					"comin from the Northwest! ",	

				"Jeb told me that the old Tractor mill got overrun.\n" + // 24
					"I seen some of them dead fellers tryin to drive em.\n" +
					"Towards your place...",
					
				"Them worms like to line up all nice and neat fer ya.\n" + // 25
					"I smell snipin in the air.\n" +
					"And rotting corpes",
					
				"Them shovel carrying corpses\n" + // 26
					"done made pets outta them spiky worms.\n" +
					"Yikes!",
					
				"Yer gonna need to use everthang at yer disposal\n"	+ // 27
					"to make it through the night!\n" + 
					"But I ain't bettin on ya.",
				
				"I reckon I don taught you everything I can.\n" +
					"Good luck!", // Day 28
				null
					
				);
	}
	
	FontInfo font;
	Vector2f tempV;
	Vector2f tempV2;
	
	// Updating
	float farmCashTimer;
	
	public void animate(float secondsElapsed) {
		// While the help window is up only it is animated, so the cash blink timer and all buttons
		// stay frozen until it closes.
		if (!ObradorHelp.Singleton().visible()){
			farmCashTimer+=secondsElapsed;
			// Wraps the timer to 0 once it passes one second; for example 0.98 s plus a 0.05 s
			// frame gives 1.03, which exceeds 1.0 and resets to 0, dropping the overshoot.
			if (farmCashTimer > CASHFLASHTIME)
				farmCashTimer = 0;
			pauseButton.animate(secondsElapsed);
			for ( Iterator<GLButton> iterator = buttons.iterator(); iterator.hasNext();)
				iterator.next().animate(secondsElapsed);
			if (pauseMenu.showing)
				pauseMenu.animate(secondsElapsed);
		}// end if help window showing
		else 
			ObradorHelp.Singleton().animate(secondsElapsed);
	}

	// Rendering
	public void render() {	
		GLSingleton.gl.glLoadIdentity();
		// Stretches the unit square the background draws into to 1024 by 768, in the same units
		// the button positions use.
		GLSingleton.gl.glScalef(1024,768, 1);
		bgTex.drawToSquare();
		// Reverse order draws the old-man button first and day 0 last, so the day cells lie over
		// anything they overlap.
		for ( int i = buttons.size()-1; i >= 0; i--){
			GLButton button  = buttons.get(i);
			button.render();
		}// end for each main menu button
		// Drawn only in the second half of each blink cycle counted in animate().
		if (farmCashTimer  > CASHFLASHPRE){
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(-370, -294, 0);
			GLSingleton.gl.glScalef(281, 64, 1);
			getFarmCashTex.drawToSquare();
		}
		
		// Character width 20, with the height taken from the font's ratio so the glyphs keep their
		// proportions.
		tempV2.setValueFromX (20, 20.0f/font.characterRatio());
		tempV.setValueFromX(-100, 320);
		font.mode = SubFont.FONTMODE_CENTER;
		font.color().setValueFromX(0, 0, 0, 1);
		// pendingDay is held between 0 and 27 here, matching the 28 descriptions.
		font.renderStringLocationCharacterSize(dayDescriptions.get(pendingDay), tempV, tempV2);
		
		if (Zombie.hardcoreMode()){
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(-65, -220, 0);
			GLSingleton.gl.glScalef(568, 82, 1);
			hardcoreTex.drawToSquare();
		}
		// The pause button, the pause menu and then the help window are drawn after everything
		// else so they stay on top.
		pauseButton.render();
		if (pauseMenu.showing)
			pauseMenu.render();
		// draw the ObradorHelp window
		ObradorHelp.Singleton().render();
	}// end render()
	
	/**
	 * Only one layer handles a frame's touches: the help window, else the pause menu, else the
	 * pause button, else the first list button whose handler reports a hit.
	 */
	public void handleTouches(List<TouchInfo> activeTouches) {
		// if help is visible, handle that
		if (ObradorHelp.Singleton().visible())
			ObradorHelp.Singleton().handleTouches(activeTouches);
		// if pause man showing
		else if (pauseMenu.showing) {
			pauseMenu.handleTouches(activeTouches);
		} else {
			// touch the pause button
			if (pauseButton.handleTouches(activeTouches)){
			} else { // didn't touch the pause button
				// look for a button to touch...
				// try the night buttons first
				for (Iterator<GLButton> iterator = buttons.iterator(); iterator.hasNext();)
					if (iterator.next().handleTouches(activeTouches))
						break; // if one is found, stop looking				
			}// end else case (didn't touch the pause button)
		}// end else case (help not visible and pause not showing)
	}// end handleTouches()
	
	/**
	 * Callback for the early-unlock dialog, looked up in buttonPressed by this name with a single
	 * Boolean parameter; renaming it or changing the signature makes that lookup throw, and the
	 * dialog is then not shown.
	 */
	public void alertViewclickedButtonAtIndex(Boolean isGo){
		if (isGo){
			// The cost of 500 matches the amount checked and shown in buttonPressed, so the two
			// must change together.
			FarmkilleData.Singleton().player.money-=500;
			// first, figure out the highest unlocked day
			int lastHighest = FarmkilleData.Singleton().player.highestLevel();
			// highestLevel() is compared with 0-based button indices elsewhere in this class, so
			// unlocking to lastHighest+1 opens the next calendar cell.
			FarmkilleData.Singleton().player.unlockAllLevelsTo(lastHighest+1);
			if (!FarmkilleData.Singleton().player.hardcore()){
				// Walks each day newly unlocked by the call above and collects its item unlocks
				// into the player's new-item list; hardcore players skip this step.
				for(int day = lastHighest+1; day <= FarmkilleData.Singleton().player.highestLevel(); day++){
					// unlock stuff
					FarmkilleData.Singleton().dayMenu.getUnlockedItemNamesForDayResults(day, // level
							FarmkilleData.Singleton().player.newUnlockedItems());
				}
			}
			// Restyles the newly opened cell like an unlocked, unplayed day in initButtons: no up
			// texture, a transparent up colour and the calendar down image.
			GLButton button = buttons.get(lastHighest+1);
			button.texInfo.setTextureNameLoad(null, false);
			button.texDownInfo().setTextureNameLoad("Menu\\CalendarSS.png", true);
			button.texDownInfo().setUVFromULBR(0,  0, 0.3906f,  0.1953f);
			button.colorUp.setValueFromX(0, 0, 0, 0);
			// Saved after all the changes, so money, unlocks and items are written together.
			FarmkilleData.Singleton().writePlayerToFile();
		}
	}
	
	public void buttonPressed(GLButton button){
		// Day buttons carry index i+1, so this recovers the 0-based day i.
		int day = button.index-1;
		// first, verify that this level is unlocked
		if (day > FarmkilleData.Singleton().player.highestLevel()){
			if (FarmkilleData.Singleton().player.money >= 500){
				String title = "Can't wait for tomorrow ?";
				String message = String.format("Travel 1 day into the future for $%d ?", 500);
				try {
					Class<?>[] types = new Class[] { Boolean.class};
					// Reflection needs the exact public signature
					// alertViewclickedButtonAtIndex(Boolean).
					Method m = getClass().getMethod("alertViewclickedButtonAtIndex", types);
					FarmkilleData.ObradorActivity.ShowEarlyUnlockDialog(title, message, this, m);
				} catch (Exception ex) {Utilities.LogException(ex);}
			}// end if you have enough money
			else {
				FarmkilleData.Singleton().soundBadTry().play(false);
				List<String> tempArr =GeezerTales.createList(
						"You can't\ntry that night yet\nUnless you're\na time traveler", 
						"Have a peak in the shop\ni might have\nsomethin for ya...", 
						null);
				ObradorHelp.Singleton().showTextsRecallValNoTouchTime(tempArr, ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
			} // end else (not enough money)
			return;
		}// end if day not unlocked
		
		// pendingbutton is now not in the down state (color wise)
		buttons.get(pendingDay).holdDown = false;
		// play the button sound
		if (!setting)FarmkilleData.Singleton().playButtonSound();
		
		// set the new pending day
		pendingDay = day;
		
		// pending button now in down state (color wise)
		buttons.get(pendingDay).holdDown = true;
			
	}// end buttonPressed()
	

	public void goButtonPressed(GLButton button){
		// play the button sound
		FarmkilleData.Singleton().playButtonSound();
		// choosen day is a 1 based value (day 1 = level 1)
		chosenDay = pendingDay + 1;	
		// chosenDay was just set (pendingDay 4 gives 5, the fifth night), so isDone() now reports
		// true.
		GeezerTales.refreshTales();
	}// end goButtonPressed()
	
	/**
	 * The button argument is not used, which lets begin() call this with null.
	 */
	public void showGeezerTale(GLButton button){
		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(GeezerTales.getTale(gameInstance), ObradorHelp.FARMKILLHELP_ALWAYSSHOW, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
	}
	
	public void pauseMenuButtonPressed(Integer title){
		// The pause menu reports the id of the pressed button; 3 is the leave button set up in
		// pause(), and -1 makes isDone() true without picking a night. Any other id, such as 1 for
		// continue, only closes the menu.
		if (title == 3)
			chosenDay = -1;
		pauseMenu.showing = false;
	}// end pauseMenuButtonPressed()
	
	/**
	 * Finds a public method of this class that takes one GLButton, for use as a button callback;
	 * on failure it logs and returns null, and callers pass that null on as the callback.
	 */
	private Method CreateButtonMethod(String name){
		Method method;
		try {
		Class<?>[] types = new Class[] { GLButton.class};
		 method = getClass().getMethod(name, types);
		} catch (Exception ex) { Utilities.LogException(ex); method = null;}
		return method;
		
	}// end CreateButtonMethod()
	
	/**
	 * Same lookup for callbacks that take one Integer, used for the pause menu result.
	 */
	private Method CreateIntMethod(String name){
		Method method;
		try {
		Class<?>[] types = new Class[] { Integer.class};
		 method = getClass().getMethod(name, types);
		} catch (Exception ex) { Utilities.LogException(ex); method = null;}
		return method;
		
	}// end CreateIntMethod()

	public void pause(GLButton button){
		// play the button sound
		FarmkilleData.Singleton().playButtonSound();
		
		// Ids chosen in the menu arrive in pauseMenuButtonPressed.
		pauseMenu.setFinishedSelectorforObject(
				CreateIntMethod("pauseMenuButtonPressed"),this);
		pauseMenu.setMenuWithTitleButton1Button2Button3useOptions(6, // title
				1, // button 1 -- continue
				3,// Button 2 -- Leave
				0, // no option 3
				true); // use options
		// While this is true, handleTouches sends every touch to the menu and showTJAD() returns
		// true.
		pauseMenu.showing = true;
	}// end pause()
public void facebookPress(GLButton button){
	delegate.doFacebook();
}// end facebookPress()

public void twitterPress(GLButton button){
	delegate.doTwitter();
}// end twitterPress()

public void emailPress(GLButton button){
	delegate.doEmail();
}// end emailPress()

public void reviewPress(GLButton button){
	delegate.showReviewPage();
}

public void tapJoy(GLButton button){
	FarmkilleData.Singleton().tapJoyTap();
}// end tapjoy(GLButton button)

public void promoRedeem(GLButton button){
}// end promoRedeem()

/**
 * Turns on hardcore mode, saves, and ends this component through zombossOverride while chosenDay
 * stays 0.
 */
public void zombossHack(GLButton button){
	// set the Hardcore mode on
	Zombie.setHardcoreMode(true);
	// write to file
	FarmkilleData.Singleton().writePlayerToFile();
	
	// mark this component as done
	zombossOverride = true;
}// end zombossHack()



/**
 * Adds a 70-unit square button to the bottom row, where col picks the x slot: col 2 gives -460 +
 * 90*2 = -280. Every column shares y = 12 + 35 - 384 = -337, so the lower edge sits 12 units above
 * -384. Call order fixes the button's list index.
 */
public GLButton subInitSocialButtonColumn(String target, int col){	
	GLButton button = new GLButton(gameInstance);
	buttons.add(button);
	
	button.texInfo().setTextureNameLoad("Menu\\CalendarSS.png", true);
	button.setCallbacksToonDownonUp(this, CreateButtonMethod(target),null);
	button.colorDown().setValueFromX(0.8f, 0.8f, 1, 1);
	button.pressTimeOffset = 0.3f;
	
	float size = 70;
	button.size().setValueFromX(size, size);
	float padding = 20;
	float offX = -460+(size+padding)*col;
	float offY = 12+0.5f*size - 384;
	button.position().setValueFromX(offX, offY);
	return button;
}// end subInitSocialButtonColumn()

public void initButtons(){	
	buttons.clear();
	float width;
	float height;
	float offX;
	float offY;
	
	width = BUTTONSIZE;
	height = BUTTONSIZE;
	// init the day buttons
	for (int i = 0; i <=MAXLEVEL-1 ; i++){
	
		GLButton button = new GLButton(gameInstance);
		buttons.add(button);
		
		
		button.size().setValueFromX(width, height);
		// The grid is shifted by one cell: day i uses cell i+1, so the first row starts in column
		// 1. i = 0 lands at row 0, column 1 (x -322, y 185); i = 6 uses cell 7, row 1, column 0 (x
		// -422, y 85); i = 27 ends at row 4, column 0.
		int row = (i+1)/7;
		int column = (i+1)%7; 
		offX = -422;
		offY = 185;
		button.position().setValueFromX(offX+column*BUTTONSIZE, offY-row*BUTTONSIZE);
		
		
		// Days up to highestLevel() are unlocked and show the calendar down image while pressed.
		if (i <= FarmkilleData.Singleton().player.highestLevel()){
			button.texDownInfo().setTextureNameLoad("Menu\\CalendarSS.png", true);
			button.texDownInfo().setUVFromULBR(0,  0, 0.3906f,  0.1953f);
			// unlocked...see if it has been played
			if (i < FarmkilleData.Singleton().player.highestLevel() && FarmkilleData.Singleton().player.playCountForLevel(i+1) > 0){
				button.texInfo().setTextureNameLoad("Menu\\CalendarSS.png", true);
				if (FarmkilleData.Singleton().player.levelIsPerfect(i + 1)){
					button.texInfo().setUVFromULBR(0,  0.3906f,  0.3906f, 0.5859f);
					button.texDownInfo().setUVFromULBR(0,  0.5859f,  0.3906f, 0.7813f);
				} else {
					button.texInfo().setUVFromULBR(0,  0.1953f,  0.3906f, 0.3906f);
				}
			} else 
				button.colorUp.setValueFromX(0, 0, 0, 0);
			
		} else {
			//locked
			button.texInfo().setTextureNameLoad("Menu\\CalendarSS.png", true);
			// Locked days show the locked frame from the bottom of the sheet.
			button.texInfo().setUVFromULBR(0,  0.8047f,  0.3906f, 1.0f);
		}
		
		
		button.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed"), null);
		// buttonPressed turns this 1-based index back into the day.
		button.index = i+1;
	}// end for each day


			
	// The order of these four calls puts the facebook, twitter, review and tapJoy buttons at list
	// positions 28 to 31, after the 28 day buttons. The go button follows at 32, and begin() adds
	// the old-man button at 33.
	GLButton button = subInitSocialButtonColumn("facebookPress", 2);
	button.texInfo().setUVFromULBR(0.3906f, 0,  0.7031f,  0.1563f);  
	
	button = subInitSocialButtonColumn("twitterPress", 1);
	button.texInfo().setUVFromULBR(0.3906f, 0.6250f,  0.7031f,  0.7813f);

	// The review button uses the column helper only for its setup, then gets its own texture, a
	// 100-unit size and a fixed x of 387, and moves up 10 units to y = -327.
	button = subInitSocialButtonColumn("reviewPress", 3);			
	button.texInfo().setTextureNameLoad("FB_like_button.png", true);			 
	button.size.setValueFromX(100, 100);
	button.position().x = 387;
	button.position().y +=10;
	
	button = subInitSocialButtonColumn("tapJoy", 0);
	button.texInfo().setUVFromULBR(0.3906f, 0.1563f,  0.7031f,  0.3125f);
	// Places the go button from the tapJoy button's lower edge: -337 - 35 + 43 = -329.
	offY = 43 + button.position.y- 0.5f*button.size.y;
	
	// Go button
	width = 443;
	height = 86;
	button =  new GLButton(gameInstance);
	button.setCallbacksToonDownonUp(this, CreateButtonMethod("goButtonPressed"), null);
	buttons.add(button);
	button.colorDown().setValueFromX(0.8f, 0.8f, 1, 1);
	button.pressTimeOffset = 0.3f;
	button.texInfo().setTextureNameLoad("Menu\\CalendarSS.png", true);
	button.texInfo().setUVFromULBR(0.7041f, 0f,  1.0f,  0.8252f);
	button.colorUp.setValueFromX(1, 1, 1, 1);
	button.size().setValueFromX(width, height);
	offX = 0;

	button.position().setValueFromX(offX, offY);
	
	// The pause button stays out of the list, so handleTouches tests it before any list button and
	// render draws it after them.
	pauseButton = new GLButton(gameInstance);
	pauseButton.setCallbacksToonDownonUp(this, CreateButtonMethod("pause"), null);
	pauseButton.texInfo().setTextureNameLoad("HUDSS_16.png", true);
	pauseButton.texInfo().setUVFromULBR(0.4238f  , 0.7168f,  0.707f,  1.0f);
	pauseButton.colorDown().setValueFromX(0.8f, 0.8f, 1, 1);
	pauseButton.pressTimeOffset = 0.3f;
	pauseButton.size().setValueFromX(100, 100);
	
	float buttonX = 452;
	float buttonY = 324; 
	pauseButton.position().setValueFromX(buttonX, buttonY);

}// end initButtons()

	public void begin(){
		// Calling end() first clears anything left from an earlier begin(), so repeated calls do
		// not stack duplicate buttons.
		end();
		FarmkilleOptions.setPromoCodeEnabled(true);
		
		zombossOverride = false;
		creditsOverride = false;
		
		// reset chosen day
		chosenDay = 0;
		
		// load background texture
		bgTex = new TextureInfo("Menu\\Calendar BG.png", true);
		hardcoreTex = new TextureInfo("Menu\\title\\titleSS.png", true);
		hardcoreTex.setUVFromULBR(0.1563f,  0f,  0.3008f,  1);
		
		// Hidden before the buttons are built, so a menu left open on an earlier visit cannot take
		// the first touches.
		pauseMenu.showing = false;
		initButtons();
		// Added after initButtons, so it is the last list entry (index 33): the last to get
		// touches and the first drawn.
		oldManButton = new GLButton(gameInstance);
		oldManButton.texInfo().setTextureNameLoad("Animals\\Geezer\\GZR_Think_16.png", true);
		oldManButton.size().setValueFromX(286, 582);
		oldManButton.position().setValueFromX(369, -323+259);
		oldManButton.setCallbacksToonDownonUp(this, CreateButtonMethod("showGeezerTale"), null);
		buttons.add(oldManButton);
		
		// Capped at 27, the last index of both the day buttons and the descriptions; a
		// highestLevel() of 30 still selects 27.
		pendingDay = FloatMath.MIN(FarmkilleData.Singleton().player.highestLevel(), 27);
		
		// simulate a touch down on the correct level
		setting = true;
		buttonPressed(buttons.get(pendingDay));
		setting = false;
		
		// show initial help info
		if (ObradorHelp.Singleton().queueSize()==0 && (FarmkilleData.Singleton().player.highestLevel() > 1 ||
				FarmkilleData.Singleton().player.hardcore())){
			showSocialHelp();
		}
		
		// show tapjoy intro
		if (ObradorHelp.Singleton().queueSize()==0 && (FarmkilleData.Singleton().player.highestLevel() >= 3 ||
				FarmkilleData.Singleton().player.hardcore())){
			List<String> helpTexts =GeezerTales.createList(
					"You want some more\nFREE Farm Cash?",
					"Touch that red\nTap Joy Icon\nat the bottom of\nthe calendar",
					"There's TONS of\nFree Farm Cash\nin there!",
					"Go get it,\nif you want\nto survive!", null);
			ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts, ObradorHelp.FARMKILLHELP_TAPJOY,ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
		}
		
		// show like help
		if (ObradorHelp.Singleton().queueSize()==0 && (FarmkilleData.Singleton().player.highestLevel() >= 3 ||
				FarmkilleData.Singleton().player.hardcore())){
			List<String> helpTexts =GeezerTales.createList(
					"Hey,\nI'll make you a deal",
					"I'll tell you\nthe funniest joke\nI ever heard",
					"and in exchange\nyou can like\nthis here game!",
					"OK here goes!",
					"Two fellers were\nout huntin zombies,\nwhen one of them collapsed",
					"He wasn't breathin\nand his eyes were\nglazed over",
					"The other feller\nwhipped out his cellphone\nand called\nemergency services",
					"When the\noperator answered,\nhe yelled",
					"\"I think\nmy friend is dead!\nWhat should I do!\"",
					"The Operator says\n\"Calm down, I can help\nFirst let's make\nsure he's dead\"",
					"There is silence,\nthen a gunshot.\nBack on the phone the\nfeller says",
					"\"OK now what?\"",
					"Pretty good eh?\nNow press\nthe button below\nto like Obrador!",
					 null
					);
			ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts, ObradorHelp.FARMKILLHELP_REVIEWDAY, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
		}
		
		
		getFarmCashTex = new TextureInfo("Menu\\PauseMenu.png", true);
		getFarmCashTex.setUVFromULBR(0.8f, 0f, 1.0f, 0.4908f);
		List<String> helpTexts =GeezerTales.createList("Hey Stranger!\n",
				"They call me Geezer!",
				"Welcome to\nlife on the farm",
				"Touch \"Continue\"\nto see yer\nnew property.",
				 null
				);
		// Unlike the blocks above, the intro request does not depend on the queue being empty.
		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpTexts, ObradorHelp.FARMKILLHELP_INTRO, ObradorHelp.FARMKILLHELP_LONGNOTOUCHTIME);
	
		// Passes when randInt()%100 is below 20, so 7 passes and 45 does not, and only while no
		// help text is queued.
		if (instantStory && ObradorHelp.Singleton().queueSize()==0 && (FloatMath.randInt() % 100) < 20)
			showGeezerTale(null);
	
		instantStory = false;
	
	
		if (showTapjoyDeal){
			// begin the special tapjoy stuff
			FarmkilleData.Singleton().beginShowTapJoyFeaturedApp();
			showTapjoyDeal = false;
		}
		
		
	}// end begin()
	
	public void end(){
		// Pairs with the enabling call in begin(), so promo codes are on only while this screen is
		// active.
		FarmkilleOptions.setPromoCodeEnabled(false);
		
		// clear out all objects
		buttons.clear();
		bgTex = null;
		pauseButton = null;
		oldManButton = null;
		buttons.clear();
		getFarmCashTex = null;
		hardcoreTex = null;
	}// end end()
	
	/**
	 * Done once a night or the leave option has been picked (chosenDay is nonzero) or either
	 * override has been set.
	 */
	public boolean isDone(){return chosenDay != 0 || zombossOverride || creditsOverride;}
	
	public boolean flushTexturesOnEnd(){return true;}
	
	public boolean showiAD(){return true;}
	public boolean showEdibleAD(){return false;}
	public boolean showTJAD(){return pauseMenu.showing;}
	
	
	// Constructor and initialization
	public FarmkilleDaySelect(GameInstance gI){
		gameInstance = gI;
		// A capacity of 40 covers the 34 list buttons that begin() creates.
		buttons  =  new ArrayList<GLButton>(40);
		// The pause menu and the day descriptions are built once here and reused by every begin();
		// end() does not release them.
		pauseMenu = new PauseMenu(gameInstance);
		pauseMenu.showing = false;
		
		font = new FontInfo("test");
		tempV = new Vector2f();
		tempV2 = new Vector2f();
		initDayDescriptions();
	}// end contructor 
}// end class
