/*
 * Drives the daytime farm screen and its shop through an integer mode that selects which animate,
 * render and touch handler runs each frame. In the main mode it shows the farm buttons, the gift
 * and super-item HUD and flashing badges. The shop modes hand animation, rendering and touches to
 * one of five submenus, with the shop tab buttons as a fallback. A place-and-move mode lets the
 * player drag or sell placed items. The submenus call back through the implemented protocols, and
 * all of them share one player object that setPlayer must install before the first frame.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.ItemProtocol;
import com.GalvaFen.Utilities.GameBodies.MineBody;
import com.GalvaFen.Utilities.GameBodies.Turret;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Physics.Primitives.Circle;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.NumberSprite;
import com.GalvaFen.Utilities.Text.SubFont;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DayMenu implements WeaponSelectProtocol, ItemPlaceProtocol, SpecialSelectMenuProtocol, MoneyPurchaseMenuProtocol
{	
	/**
	 * Receives the night start, placement checks, HUD and blackout rendering, and quitting; every
	 * call that needs the game world goes through it.
	 */
	public DayMenuProtocol delegate;
	public DayMenuSocialProtocol socialDelegate;
	/**
	 * Scratch vectors and matrix that several render and touch methods overwrite, so no value in
	 * them survives from one call to the next.
	 */
	Vector2f tempV = new Vector2f();
	Vector2f tempV2 = new Vector2f();
	Matrix3f tempM = new Matrix3f();	
	GLButton buttonGift;
	GLButton buttonBuyMoney;
	GLButton buttonShop;
	
	/**
	 * Mode values 0 to 6; the switch statements in animate, render and handleTouches each dispatch
	 * on all seven.
	 */
	public static final int MODE_MAIN = 0;
	public static final int MODE_WEAPON = 1;
	public static final int MODE_GARDENSELECT = 2;
	public static final int MODE_DEFENSESELECT = 3;
	public static final int MODE_SPECIALSELECT = 4;
	public static final int MODE_ITEMPLACENMOVE = 5;
	public static final int MODE_MONEYMENU = 6;
	
	/**
	 * Current screen mode; refresh and both exit handlers return it to MODE_MAIN, and the tab and
	 * gift handlers move it into a shop mode.
	 */
	int mode;
	
	private ZombieDefensePlayer player;
	
	WeaponSelectMenu weaponSelectMenu;
	GardenPlaceMenu gardenPlaceMenu;
	DefensePlaceMenu defensePlaceMenu;
	SpecialSelectMenu specialMenu;
	MoneyPurchaseMenu moneyMenu;
	GLButton shopButtonWeapons;
	GLButton shopButtonPlants;
	GLButton shopButtonDefence;
	GLButton shopButtonSpecial;
	GLButton shopButtonMoney;	
	/**
	 * Installs the shared player here and in all five submenus; because render and touch code
	 * reads player fields, this must run after construction and before the first frame.
	 */
	public void setPlayer(ZombieDefensePlayer value)
	{
		player = value;
		gardenPlaceMenu.player = value;
		defensePlaceMenu.player = value;
		weaponSelectMenu.player = value;
		specialMenu.player = value;
		moneyMenu.player = value;
	}
	
	/**
	 * Button groups that are animated, rendered and hit-tested together; buttonBuyMoney belongs to
	 * both the farm and shop groups, so it works on either screen.
	 */
	List<GLButton> shopButtons;
	List<GLButton> farmButtons;	
	
	public void animate_farm(float secondsElapsed)
	{
		for(GLButton button : farmButtons)
		{
			button.animate(secondsElapsed);
		}		
	}
	
	/**
	 * After animating, each tab's holdDown is set from the mode, so only the active tab stays
	 * drawn pressed.
	 */
	public void animate_shop(float secondsElapsed)
	{
		for(GLButton button : shopButtons)
		{
			button.animate(secondsElapsed);
		}
		
		shopButtonWeapons.holdDown = mode == MODE_WEAPON;
		shopButtonDefence.holdDown = mode == MODE_DEFENSESELECT;
		shopButtonPlants.holdDown = mode == MODE_GARDENSELECT;
		shopButtonSpecial.holdDown = mode == MODE_SPECIALSELECT;
		shopButtonMoney.holdDown = mode == MODE_MONEYMENU;
	}
	
	GLButton sellItemButton;
	List<GLButton> moveButtons;
	public void animate_placenmove(float secondsElapsed)
	{
		for(GLButton button : moveButtons)
		{
			button.animate(secondsElapsed);
		}
	}
	
	GameInstance gameInstance;
		
	/**
	 * Also the ItemPlaceProtocol callback a submenu uses to close itself, which drops the whole
	 * screen back to the farm view.
	 */
	public void itemPlaceHide()
	{
		mode = MODE_MAIN;
	}
	
	/**
	 * Undoes the music swap done on entering the shop and returns to the farm view; the button
	 * argument is unused, so null is accepted.
	 */
	public void buttonPressed_ExitShop(GLButton button)
	{
		FarmkilleData.Singleton().levelSound_ShopMusic.stop();
		
		FarmkilleData.Singleton().levelSound_DayLoop.play(true);
		FarmkilleData.Singleton().playButtonSound();
		itemPlaceHide();	
	}
	
	/**
	 * Back navigation leaves the shop the same way as its exit button, music swap included.
	 */
	public void doubleBack()
	{
		buttonPressed_ExitShop(null);
	}
	
	public void buttonPressed_ExitPlaceNMove(GLButton button)
	{
		FarmkilleData.Singleton().playButtonSound();
		mode = MODE_MAIN;
	}
	
	/**
	 * Builds every button and assigns each to one or more of the lists, which fixes where it is
	 * drawn and touched. The constructor must create the three lists first. Callbacks are looked
	 * up by name through reflection, so renaming any handler method without updating its string
	 * leaves that button with a null callback.
	 */
	public void initButtons()
	{
		shopButtonWeapons = new GLButton(gameInstance);
		// Tab buttons occupy columns 0 to 4 of one row; the up and down UV rectangles set next
		// pick the two sprite-sheet frames for each state.
		subInitShopButtonColumntexNamecallback(shopButtonWeapons, 0, "SHOP\\ShopSS.png", "buttonPressed_Weapons");				
		shopButtonWeapons.texInfo().setUVFromULBR(0.03906f, 0.125f, 0.078125f, 0.25f);
		
		shopButtonWeapons.texDownInfo().setUVFromULBR(0.03906f, 0.25f, 0.078125f, 0.375f);
		
		shopButtonPlants = new GLButton(gameInstance);
		subInitShopButtonColumntexNamecallback(shopButtonPlants, 1, "SHOP\\ShopSS.png", "buttonPressed_Garden");
		shopButtonPlants.texInfo().setUVFromULBR(0.0f, 0.53906f, 0.0390625f, 0.6640625f);
		
		shopButtonPlants.texDownInfo().setUVFromULBR(0.0f, 0.66406f, 0.0390625f, 0.7890625f);
		
		shopButtonDefence = new GLButton(gameInstance);
		subInitShopButtonColumntexNamecallback(shopButtonDefence, 2, "SHOP\\ShopSS.png", "buttonPressed_Defense");
		shopButtonDefence.texInfo().setUVFromULBR(0, 0.28906f, 0.03906f, 0.4140625f);
		
		shopButtonDefence.texDownInfo().setUVFromULBR(0, 0.41406f, 0.03906f, 0.53906f);
		
		shopButtonSpecial = new GLButton(gameInstance);
		subInitShopButtonColumntexNamecallback(shopButtonSpecial, 3, "SHOP\\ShopSS.png", "buttonPressed_Special");
		shopButtonSpecial.texInfo().setUVFromULBR(0.0f, 0.78906f, 0.03906f, 0.91406f);
		
		shopButtonSpecial.texDownInfo().setUVFromULBR(0.03906f, 0.0f, 0.078125f, 0.125f );
		
		shopButtonMoney = new GLButton(gameInstance);
		subInitShopButtonColumntexNamecallback(shopButtonMoney, 4, "SHOP\\ShopSS.png", "buttonPressed_Money");
		shopButtonMoney.texInfo().setUVFromULBR(0.1367f, 0.875f, 0.1758f, 1.0f);
		
		shopButtonMoney.texDownInfo().setUVFromULBR(0.0977f, 0.875f, 0.1367f, 1.0f);
		
		float mult = 1.0f;
		buttonShop = new GLButton(gameInstance);
		buttonShop.size().setValueFromX(340 * mult, 140 * mult);
		buttonShop.position().setValueFromX(-240, 200);
		buttonShop.texInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonShop.texInfo().setUVFromULBR(0.7148f, 0.4102f, 0.8516f, 0.7422f);
		buttonShop.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_EnterShop"), null);
		buttonShop.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		buttonShop.pressTimeOffset = 0.3f;		
		farmButtons.add(buttonShop);
		
		buttonBuyMoney = new GLButton(gameInstance);
		buttonBuyMoney.size().setValueFromX(340,  100);
		buttonBuyMoney.position().setValueFromX(0, -330);
		// An alpha of 0 in both the up and down colours makes this a touch area over the farm-cash
		// display, with the flashing prompt drawn separately by renderBuyMoneyTex.
		buttonBuyMoney.colorUp.setValueFromX(1.0f, 1.0f, 1.0f, 0.0f);
		
		buttonBuyMoney.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_BuyMoneyShortcut"), null);
		buttonBuyMoney.colorDown.setValueFromX(0.8f, 0.8f, 1,  0.0f);
		buttonBuyMoney.pressTimeOffset = 0.3f;		
		farmButtons.add(buttonBuyMoney);
		shopButtons.add(buttonBuyMoney);
		
		GLButton buttonDone = new GLButton(gameInstance);
		mult = 1.0f;
		buttonDone.size().setValueFromX(420 * mult, 120 * mult);
		buttonDone.position().setValueFromX(245, 195);
		buttonDone.texInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonDone.texInfo().setUVFromULBR(0.684f, 0.0f, 0.8008f, 0.4102f);
		
		buttonDone.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_Done"), null);
		buttonDone.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		buttonDone.pressTimeOffset = 0.3f;		
		farmButtons.add(buttonDone);
		
		// Opens place-and-move mode through beginPlaceNMove.
		GLButton buttonDone1 = new GLButton(gameInstance);
		buttonDone1.size().setValueFromX(358, 99);
		buttonDone1.position().setValueFromX(0, -150);
		buttonDone1.texInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonDone1.texInfo().setUVFromULBR(0.8008f, 0.0f, 0.8975f, 0.3496f);
		
		buttonDone1.setCallbacksToonDownonUp(this, CreateButtonMethod("beginPlaceNMove"), null);
		buttonDone1.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		buttonDone1.pressTimeOffset = 0.3f;		
		farmButtons.add(buttonDone1);
		
		// The shop exit and the place-and-move exit share the same texture, size and position but
		// sit in different lists, so only one is visible in a given mode.
		GLButton buttonDone2 = new GLButton(gameInstance);
		buttonDone2.texInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonDone2.texInfo().setUVFromULBR(0.8730f, 0.3496f,  1.0f, 0.5742f);		
		buttonDone2.size().setValueFromX(230,  128);
		buttonDone2.position().setValueFromX(400, 320); 		
		buttonDone2.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_ExitShop"), null);
		buttonDone2.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		buttonDone2.pressTimeOffset = 0.3f;		
		shopButtons.add(buttonDone2);
		
		GLButton buttonDone3 = new GLButton(gameInstance);
		buttonDone3.texInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonDone3.texInfo().setUVFromULBR(0.8730f, 0.3496f,  1.0f, 0.5742f);		
		buttonDone3.size().setValueFromX(230,  128);
		buttonDone3.position().setValueFromX(400, 320); 		
		buttonDone3.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_ExitPlaceNMove"), null);
		buttonDone3.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		buttonDone3.pressTimeOffset = 0.3f;		
		moveButtons.add(buttonDone3);
		
		sellItemButton = new GLButton(gameInstance);
		sellItemButton.size().setValueFromX( 200,  100);
		sellItemButton.position().setValueFromX(400, -320); 		
		sellItemButton.colorUp.setValueFromX(1, 1, 1, 1);
		
		sellItemButton.texInfo().setTextureNameLoad("SHOP\\MoneySS.png", true);
		sellItemButton.texInfo().setUVFromULBR(0.876f, 0.0f, 1.0f, 0.4512f);		
		sellItemButton.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_SellItem"), null);
		sellItemButton.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		sellItemButton.pressTimeOffset = 0.3f;		
		moveButtons.add(sellItemButton);
		
		// Keys are super-item names that match both player.hasSuperItem and the name checks in
		// useSuperItem, so a new entry needs all three to agree.
		superHUDButtons = new HashMap<String,GLButton>();
		
		GLButton button;
		
		//pump
		{
			button = new GLButton(gameInstance);
			button.texInfo().setTextureNameLoad("SHOP\\ShopIcons_16.png", true);
			// Index 21 in the 5x5 grid is row 4, column 1.
			getTexCoordsforWeaponIndex(button.texInfo(), 21 );
			button.setCallbacksToonDownonUp(this, CreateButtonMethod("superButtonPressed"), null);
			superHUDButtons.put("pump_seed", button);
			positionSuperButtonRow(button, 0);
		}
		
		//chew bone
		{
			button = new GLButton(gameInstance);
			button.texInfo().setTextureNameLoad("SHOP\\NewShopIcons_16.png", true);
			getTexCoordsforWeaponIndex(button.texInfo(), 13);
			button.setCallbacksToonDownonUp(this, CreateButtonMethod("superButtonPressed"), null);
			superHUDButtons.put("chew_seed", button);
			// Shares row 0 with the pump button and is then moved left by 20 plus its 100-unit
			// width, so it sits 120 units left, at x 332.
			positionSuperButtonRow(button, 0);
			button.position.x -= 20 + button.size.x;
		}
		
		//cow
		{
			button = new GLButton(gameInstance);
			button.texInfo().setTextureNameLoad("SHOP\\ShopIcons_16.png", true);
			getTexCoordsforWeaponIndex(button.texInfo(), 19 );
			button.setCallbacksToonDownonUp(this, CreateButtonMethod("superButtonPressed"), null);
			superHUDButtons.put("cow_pasture", button);
			positionSuperButtonRow(button, 1);
		}
		
		//chicken
		{
			button = new GLButton(gameInstance);
			button.texInfo().setTextureNameLoad("SHOP\\ShopIcons_16.png", true);
			getTexCoordsforWeaponIndex(button.texInfo(), 17 );
			button.setCallbacksToonDownonUp(this, CreateButtonMethod("superButtonPressed"), null);
			superHUDButtons.put("chicken_coop", button);
			positionSuperButtonRow(button, 2);
		}
		
		//pig
		{
			button = new GLButton(gameInstance);
			button.texInfo().setTextureNameLoad("SHOP\\ShopIcons_16.png", true);
			getTexCoordsforWeaponIndex(button.texInfo(), 18 );
			button.setCallbacksToonDownonUp(this, CreateButtonMethod("superButtonPressed"), null);
			superHUDButtons.put("pig_pen", button);
			positionSuperButtonRow(button, 3);
		}
		
		{
			// Column arguments 0 to 3 place these four buttons 90 units apart along the bottom
			// left of the shop screen.
			button = subInitSocialButtonColumn("facebookPress", 2);
			button.texInfo().setUVFromULBR(0.3906f, 0, 0.7031f, 0.1563f);			
		}
		
		{
			button = subInitSocialButtonColumn("twitterPress", 1);
			button.texInfo().setUVFromULBR(0.3906f, 0.6250f, 0.7031f, 0.7813f);			
		}
		
		{
			// The like-button image covers the whole texture, and this button is enlarged to 100
			// and moved to x 369, replacing the column layout's size and x position.
			button = subInitSocialButtonColumn("reviewPress", 3);
			button.texInfo().setTextureNameLoad("FB_like_button.png", true);
			button.size.setValueFromX(100,100);
			button.position().x = 369;
			reviewButton = button;
		}
		
		{
			button = subInitSocialButtonColumn("tapJoy", 0);
			button.texInfo().setUVFromULBR(0.3906f, 0.1563f, 0.7031f, 0.3125f);			
		}
		
		// The gift icon set here is replaced every frame by render_main according to the number of
		// gifts, and the dance fields animate it.
		buttonGift = new GLButton(gameInstance);
		buttonGift.size().setValueFromX( 100,  100);
		buttonGift.position().setValueFromX(0, 324); 		
		buttonGift.texInfo().setTextureNameLoad("SHOP\\NewShopIcons.png", true);
		getTexCoordsforWeaponIndex(buttonGift.texInfo(), 10);
		buttonGift.setCallbacksToonDownonUp(this, CreateButtonMethod("giftPress"), null);
		buttonGift.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		buttonGift.pressTimeOffset = 0.3f;		
		buttonGift.dancePeriod = 0.5f;
		buttonGift.danceAmp = 5.0f;
		buttonGift.danceRot = 10.0f;
		buttonGift.danceRotPerMult = 0.8f;
		farmButtons.add(buttonGift);
	}
	
	public void facebookPress(GLButton button)
	{
		socialDelegate.doFacebook();
	}
	
	public void twitterPress(GLButton button)
	{
		socialDelegate.doTwitter();
	}

	public void emailPress(GLButton button)
	{
		socialDelegate.doEmail();
	}
	
	public void reviewPress(GLButton button)
	{
		socialDelegate.showReviewPage();
	}

	public void tapJoy(GLButton button)
	{
		FarmkilleData.Singleton().tapJoyTap();
	}
	
	/**
	 * Selection is cleared only after a successful sale; a failed sale leaves the item selected so
	 * the price stays visible.
	 */
	public void buttonPressed_SellItem(GLButton button)
	{
		if(sellItem(currentSellItem))
		{
			currentSellItem = null;
			currentMoveItem = null;
		}		
	}
	
	/**
	 * Calls buttonPressed_Weapons first so the shop always opens on the weapons tab with that menu
	 * refreshed, then swaps the day loop for the shop music and queues the entry help texts.
	 */
	public void buttonPressed_EnterShop(GLButton button)
	{		
		buttonPressed_Weapons(null);
		
		FarmkilleData.Singleton().levelSound_DayLoop.stop();
		FarmkilleData.Singleton().levelSound_ShopMusic.play(true);
		
		List<String> helpArray = GeezerTales.createList(          
	            "Welcome to\nGeezer's Survivables",
	            "We specialize\nin detering\nundead tresspassers",
	            "You earn Farm Cash\nby killing zombies\nand surviving a night",
	            "But you can always\npurchase extra Farm Cash\nto get ahead quicker!",
	            "Get that extra fence\nor exploding chicken\nyou been eyein",
          null);
		ObradorHelp.Singleton().showTextsRecallValNoTouchTime(helpArray, ObradorHelp.FARMKILLHELP_ENTERSHOP, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
	}
	
	/**
	 * From the farm view this runs the full shop entry (music, help, weapons refresh) and then
	 * overrides the mode to the money menu; inside the shop it only switches tabs.
	 */
	public void buttonPressed_BuyMoneyShortcut(GLButton button)
	{
		if(mode == DayMenu.MODE_MAIN)
		{
			buttonPressed_EnterShop(null);
			mode = DayMenu.MODE_MONEYMENU;
			moneyMenu.refresh();
		}
		else
		{
			buttonPressed_Money(null);
		}
	}
	
	// Looks up a public button callback of this class by name
	private Method CreateButtonMethod(String name)
	{
		// If no public method of that name taking one GLButton exists, the exception is logged and
		// null is returned, so the button ends up with no working callback.
		Method buttonMethod = null;
		
		try
		{
			Class[] p = new Class[] {GLButton.class};
			buttonMethod = getClass().getMethod(name, p);
		}
		catch(Exception e)
		{
			Utilities.LogException(e);
		}
		
		return buttonMethod;
	}
	
	/**
	 * Same lookup as CreateButtonMethod but for a single Boolean parameter, as
	 * buttonPressed_AlertResponse uses; on failure it logs and returns null.
	 */
	private Method CreateBooleanMethod(String name)
	{
		Method buttonMethod = null;
		
		try
		{
			Class[] p = new Class[] {Boolean.class};
			buttonMethod = getClass().getMethod(name, p);
		}
		catch(Exception e)
		{
			Utilities.LogException(e);
		}
		
		return buttonMethod;
	}
		
	/**
	 * Lays out a 128 by 40 tab at x = column * 128 - 350, y = 258, loads the texture for both
	 * states and registers it with the shop list; for example column 2 gives x -94. The caller
	 * sets UVs afterwards.
	 */
	public void subInitShopButtonColumntexNamecallback(GLButton button, int column, String texName, String callback)
	{
		float buttonWidth = 128;
		float buttonHeight = 40;
		float buttonX = -350;
		float buttonY = 270 - 12;
		
		button.size().setValueFromX(buttonWidth,  buttonHeight);
		button.position().setValueFromX(column * buttonWidth + buttonX, buttonY);
		button.texInfo().setTextureNameLoad(texName, true);
		button.texDownInfo().setTextureNameLoad(texName, true);
		button.setCallbacksToonDownonUp(this, CreateButtonMethod(callback), null);
		shopButtons.add(button);
	}
	
	/**
	 * Social buttons are 70 square at x = col * 90 - 460 and y = 12 + 35 - 384 = -337, so column 2
	 * lands at x -280; the button is added to the shop list before being returned for further
	 * setup.
	 */
	public GLButton subInitSocialButtonColumn(String target, int col)
	{
		GLButton button = new GLButton(gameInstance);
		shopButtons.add(button);
		button.texInfo().setTextureNameLoad("Menu\\CalendarSS.png", true);
		button.setCallbacksToonDownonUp(this, CreateButtonMethod(target), null);
		button.colorDown.setValueFromX(0.8f, 0.8f, 1,  1);
		button.pressTimeOffset = 0.3f;
		
		int size = 70;
		
		button.size().setValueFromX(size, size);
		
		float offX = col * 90 - 460;
		float offY = 12 + size * 0.5f - 384;
		
		button.position().setValueFromX(offX, offY);
		
		return button;
	}
	
	/**
	 * Each tab handler plays the click, sets its mode and refreshes the matching submenu, so the
	 * menu shows current state whenever it is opened.
	 */
	public void buttonPressed_Weapons(GLButton button)
	{
		FarmkilleData.Singleton().playButtonSound();
		mode = MODE_WEAPON;
		weaponSelectMenu.refresh();
	}
	
	public void buttonPressed_Garden(GLButton button)
	{
		FarmkilleData.Singleton().playButtonSound();
		mode = MODE_GARDENSELECT;
		gardenPlaceMenu.refresh();
	}
	
	public void buttonPressed_Defense(GLButton button)
	{
		FarmkilleData.Singleton().playButtonSound();
		mode = MODE_DEFENSESELECT;
		defensePlaceMenu.refresh();
	}
	
	public void buttonPressed_Special(GLButton button)
	{
		FarmkilleData.Singleton().playButtonSound();
		mode = MODE_SPECIALSELECT;
		specialMenu.refresh();
	}
	
	public void buttonPressed_Money(GLButton button)
	{
		FarmkilleData.Singleton().playButtonSound();
		mode = MODE_MONEYMENU;
		moneyMenu.refresh();
	}
	
	/**
	 * Called by the not-enough-money dialog; a yes answer opens the money menu through the same
	 * shortcut as the farm-cash button.
	 */
	public void buttonPressed_AlertResponse(Boolean pressed)
	{
		if(pressed)
		{
			buttonPressed_BuyMoneyShortcut(null);
		}
	}
	
	/**
	 * Hands control to the delegate to start the night; the mode is left unchanged.
	 */
	public void buttonPressed_Done(GLButton button)
	{
		FarmkilleData.Singleton().playButtonSound();
		delegate.beginTheNight();	    
	}
	
	FontInfo font;
	NumberSprite numberSprite;
	TextureInfo shopTex;
	TextureInfo oldManTex;
	TextureInfo bgTexture;
	TextureInfo newTex;
	/**
	 * The lists are created before initButtons, which fills them, and the five submenus get this
	 * object as delegate before anything else uses them; setPlayer is still needed before
	 * rendering.
	 */
	public DayMenu(GameInstance gI)
	{					
		shopButtons = new ArrayList<GLButton>();
		farmButtons = new ArrayList<GLButton>();
		moveButtons = new ArrayList<GLButton>();
		gameInstance = gI;
		weaponSelectMenu = new WeaponSelectMenu(gameInstance);
		weaponSelectMenu.delegate = this;
		gardenPlaceMenu = new GardenPlaceMenu(gameInstance);
		gardenPlaceMenu.delegate = this;
		defensePlaceMenu = new DefensePlaceMenu(gameInstance);
		defensePlaceMenu.delegate = this;
		specialMenu = new SpecialSelectMenu(gameInstance);
		specialMenu.delegate = this;
		moneyMenu = new MoneyPurchaseMenu(gameInstance);
		moneyMenu.delegate = this;
		bgTexture = new TextureInfo("SHOP\\PopUps\\Garden\\Gardening_Background_16.png", true);
		newTex = new TextureInfo("SHOP\\ShopSS.png", true);
		newTex.setUVFromULBR(0.5234f, 0.7363f, 0.6826f, 1.0f);
		shopTex = new TextureInfo("SHOP\\Shop Facade_16.png", true);
		oldManTex = new TextureInfo("Animals\\Geezer\\GZR_Think_16.png", true);
		radiusPrim = new Circle();
		font = new FontInfo("test");
		numberSprite = new NumberSprite("numbers");
		buyMoneyTex = new TextureInfo("HUDSS.png", true);
		buyMoneyTex.setUVFromULBR(0.3691f, 0.6738f, 0.4238f, 1.0f);
		getFarmCashTex = new TextureInfo("Menu\\PauseMenu.png", true);
		getFarmCashTex.setUVFromULBR(0.8f, 0.0f, 1.0f, 0.4908f);
		initButtons();
	}
	
	TextureInfo buyMoneyTex;
	TextureInfo getFarmCashTex;
	
	/**
	 * Flashes only while the player has under 200 cash and the flash timer is in its on half. The
	 * strip is 167 by 28 and sits against the top edge of the buy-money button: with its height of
	 * 100 the centre is at y + 50 - 14 = y + 36.
	 */
	public void renderBuyMoneyTex()
	{
		if(flashTimer < FLASHON && player.money < 200)
		{						
            float w = 167;
            float h2 = 28;
            GLSingleton.gl.glLoadIdentity();            
            GLSingleton.gl.glTranslatef(buttonBuyMoney.position().x, buttonBuyMoney.position().y + buttonBuyMoney.size().y * 0.5f - h2 * 0.5f, 0.0f);
	        GLSingleton.gl.glScalef(w, h2, 1);
	        buyMoneyTex.drawToSquare();
		}
	}
	
	public void itemPlaceRenderBlackout()
	{
		delegate.itemPlaceRenderBlackout();
	}
	
	/**
	 * Placement rules live entirely in the delegate; the move handler calls this with the proposed
	 * centre before each step of a drag.
	 */
	public boolean itemPlaceCanPlaceRadius(Vector2f loc, float rad)
	{
		return delegate.itemPlaceCanPlaceRadius(loc, rad);
	}
	
	public int itemPlaceItemCount(String filename)
	{
		return(player.itemCount(filename));
	}
	
	/**
	 * Draws the farm view inside one push/pop pair, so the per-draw glLoadIdentity calls do not
	 * leak into the caller's matrix.
	 */
	public void render_main()
	{
		delegate.itemPlaceRenderHUD();

        GLSingleton.gl.glPushMatrix();
        GLSingleton.gl.glLoadIdentity();        
               
        // The gift button is enabled only while gifts are waiting, and its icon grows with the
        // count: 1 to 3 gifts use index 10, 4 or 5 use 11, and 6 or more use 12.
        buttonGift.enabled = player.gifts.size() > 0;
        if(buttonGift.enabled)
        {        	
	        if(player.gifts.size() >= 6)
	        {
	        	getTexCoordsforWeaponIndex(buttonGift.texInfo(), 12);
	        }
	        else if(player.gifts.size() >= 4)
	        {
	        	getTexCoordsforWeaponIndex(buttonGift.texInfo(), 11);
	        }
	        else
	        {
	        	getTexCoordsforWeaponIndex(buttonGift.texInfo(), 10);
	        }
        }
        
        for(GLButton button : farmButtons)
		{
	        button.render();
		}
        
        // Draws the gift count right to left from the button's right edge, with 20 by 30 digits
        // whose vertical centre is 15 units above the bottom edge (position.y - 35 for a 100-tall
        // button).
        if(player.gifts.size() > 0)
        {
        	tempV2.setValueFromX(20,  30);
            tempV.x = buttonGift.position.x + buttonGift.size.x * 0.5f;
            tempV.y = buttonGift.position.y + tempV2.y * 0.5f - buttonGift.size.y * 0.5f;
            numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
            numberSprite.color().setValueFromX(1, 1, 1, 1);
            numberSprite.renderNumberLocationCharacterSize(player.gifts.size(), tempV, tempV2);
        }
        
        renderBuyMoneyTex();
        
        // The shop's new badge flashes with the timer when any of the weapon, garden or defence
        // menus reports a new item; it is half the button's width (170 for a 340-wide button) and
        // aligned to its right edge.
        if(flashTimer < FLASHON && (weaponSelectMenu.hasNewItem() || gardenPlaceMenu.hasNewItem() || defensePlaceMenu.hasNewItem()))
        {
        	GLSingleton.gl.glLoadIdentity();            
	        float w = 0.5f * buttonShop.size().x;
			GLSingleton.gl.glTranslatef(buttonShop.position().x + buttonShop.size().x * 0.5f - 0.5f * w, buttonShop.position().y, 0.0f);
	        GLSingleton.gl.glScalef(w, w * 163 / 270, 1);
	        newTex.drawToSquare();
        }
        
        renderSuperHUD();
        
        GLSingleton.gl.glPopMatrix();
	}
	
	Circle radiusPrim;
	
	GameBody currentSellItem;
	/**
	 * Marks the item to sell with a translucent red circle of diameter 60 at its position, then
	 * draws the item at levels 0 to 3 so it shows above the circle.
	 */
	public void renderSellItem(GameBody item)
	{
		tempM.setAsIdentity();
		radiusPrim.updateWorldWithPositionRotation(((ItemProtocol) item).itemPosition(), tempM);
		
		float rad = 30.0f;
		tempV2.setValueFromX(rad * 2.0f, rad * 2.0f);
		radiusPrim.setScaling(tempV2);
		SpriteRenderer.tempColor.setValueFromX(1, 0, 0, 0.3f);
		radiusPrim.debugRenderWithColortemp(SpriteRenderer.tempColor, tempV);
		
		for(int level = 0; level < 4; level++)
		{
			item.renderAtLevel(level);
		}
	}
	
	/**
	 * Draws a 10-unit-wide translucent white line across the full 1024 width at pos.y and another
	 * down the full 768 height at pos.x.
	 */
	public void renderCrossHair(Vector2f pos)
	{
		float width = 10.0f;
		SpriteRenderer.tempColor.setValueFromX(1, 1, 1, 0.5f);
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(0.0f, pos.y, 0.0f);
		GLSingleton.gl.glScalef(1024, width, 1);
		SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(pos.x, 0.0f, 0.0f);
		GLSingleton.gl.glScalef(width, 768, 1);
		SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
	}
	
	/**
	 * While dragging, currentMoveItem is set and moveOffset holds the grab point's offset from the
	 * touched body, so the item does not jump to the finger.
	 */
	GameBody currentMoveItem;
	Vector2f moveOffset = new Vector2f();
	public void render_placenmove()
	{
		delegate.itemPlaceRenderHUD();
		
        GLSingleton.gl.glPushMatrix();
        
        GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glTranslatef(gameInstance.camera.position.x, gameInstance.camera.position.y, 0.0f);
        GLSingleton.gl.glScalef(1024, 768, 1);
        
        GLSingleton.gl.glLoadIdentity();
        GLSingleton.gl.glTranslatef(0.0f, 330, 0.0f);
        GLSingleton.gl.glScalef(580,  50, 1);
        SpriteRenderer.tempColor.setValueFromX(0.0f, 0.0f, 0.0f, 0.5f);
        SpriteRenderer.renderSquareMeshWithTexturecolor(0, SpriteRenderer.tempColor);
        
        font.mode = SubFont.FONTMODE_CENTER;
        tempV2.setValueFromX(30, 30 / font.characterRatio());
        tempV.setValueFromX(0, 330);
        font.color().setValueFromX(1.0f, 0.0f, 0.0f, 1.0f);
        font.renderStringLocationCharacterSize("Slide items to position", tempV, tempV2);
        
        renderItemRadius(currentMoveItem);
        
        // The sell button stays greyed until an item has been picked; the selection remains after
        // the drag ends, so selling can follow.
        sellItemButton.greyed = currentSellItem == null;
        // The red sale marker shows only while nothing is being dragged; during a drag the
        // crosshair is drawn instead.
        if(currentMoveItem == null && currentSellItem != null)
        {
        	renderSellItem(currentSellItem);
        }
        
        if(currentMoveItem != null)
        {
        	renderCrossHair(((ItemProtocol) currentMoveItem).itemPosition());
        }
        
        for(GLButton button : moveButtons)
		{
	        button.render();
		}
        
        // The sale price is drawn with a dollar sign, right to left, ending 10 units left of the
        // sell button's right edge.
        if(currentSellItem != null)
        {
        	int price = ((ItemProtocol) currentSellItem).sellPrice();
        	
        	tempV2.setValueFromX(30, 40);
            tempV.x = -10 + sellItemButton.position().x + sellItemButton.size().x * 0.5f;
            tempV.y = sellItemButton.position().y;
            numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
            numberSprite.renderNumberLocationCharacterSizeDollarSign(price, tempV, tempV2, true);
        }

    	player.renderOtherItemNumbers();
        GLSingleton.gl.glPopMatrix();
	}
	
	/**
	 * Stops at the first button whose handleTouches returns true, so one touch triggers at most
	 * one farm button.
	 */
	public void handleTouches_farm(List<TouchInfo> activeTouches)
	{
		for(GLButton button : farmButtons)
		{
			if(button.handleTouches(activeTouches))
			{
				break;
			}
		}
	}
	
	/**
	 * Hit test is an open square extending 30 units on each side of the body's position; a touch
	 * exactly on an edge does not count.
	 */
	public boolean itemTouchedTouchPos(GameBody item, Vector2f pos)
	{
		 boolean result = false;
		 float thresh = 30;
		 
		 result = (pos.x > item.position().x - thresh && pos.x < item.position().x + thresh) &&
				(pos.y > item.position().y - thresh && pos.y < item.position().y + thresh);
		return result;
	}
	
	/**
	 * Two states: with no held item, buttons get the touch first and a single new touch picks an
	 * item; with a held item, single-touch moves drag it and an ended touch or any extra finger
	 * drops it.
	 */
	public void handleTouches_placenmove(List<TouchInfo> activeTouches)
	{
		if(currentMoveItem == null)
		{
			for(GLButton button : moveButtons)
			{
				if(button.handleTouches(activeTouches))
				{
					return;
				}
			}
			
			if(activeTouches.size() == 1)
			{
				TouchInfo touch = activeTouches.get(0);
				if(touch.began)
				{
					currentMoveItem = null;
					
					// The loop does not stop at the first hit, so when bodies overlap the last
					// matching child in player.children wins. Each type is tested through one of
					// its bodies, and types not listed in the switch cannot be picked.
					for(GameBody item : player.children)
					{
						GameBody mainBody = null;
						switch(item.gameBodyType())
						{
							case GameBody.GAMEBODYTYPE_MINE:
								mainBody =((MineBody) item).projBody(); 
								break;
							case GameBody.GAMEBODYTYPE_TURRET:
								mainBody = ((Turret) item).turretGun();
								break;
							case GameBody.GAMEBODYTYPE_GARDEN:
								mainBody = ((GardenBody) item).character();
								break;
							case GameBody.GAMEBODYTYPE_ANIMAL:
								mainBody = ((Animal) item).character();
								break;
							case GameBody.GAMEBODYTYPE_FENCE:
								mainBody = ((Fence) item).character();
								break;
						}
						
						if(mainBody != null)
						{
							if(itemTouchedTouchPos(mainBody, touch.worldLocation))
							{
								// Offset = body position - touch location, so adding it back to a
								// later touch keeps the grab point under the finger.
								moveOffset.setAsSubtractVectorA(mainBody.position(), touch.worldLocation);
								currentMoveItem = item;
								currentSellItem = currentMoveItem;
							}
						}
					}					
				}
			}
		}
		else
		{			
			if(activeTouches.size() == 1)
			{
				TouchInfo touch = activeTouches.get(0);
				if(touch.ended)
				{
					currentMoveItem = null;
				}
				else if(touch.moved)
				{
					// The proposed centre is checked against the item's radius first; if it is
					// rejected the item stays still for that move but remains held.
					tempV.setAsAddVectorA(moveOffset, touch.worldLocation);
					if(itemPlaceCanPlaceRadius(tempV, ((ItemProtocol) currentMoveItem).radius()))
					{
						// The translation is the proposed centre minus the item's current
						// position; for example a target of (110, 50) with the item at (100, 50)
						// moves it by (10, 0).
						tempV.setAsSubtractVectorA(tempV, currentMoveItem.position());
						((ItemProtocol) currentMoveItem).itemTranslatePosition(tempV);						
					}
				}
			}
			else
			{
				currentMoveItem = null;
			}
		}
	}
	
	public void handleTouches_shop(List<TouchInfo> activeTouches)
	{
		for(GLButton button : shopButtons)
		{
			if(button.handleTouches(activeTouches))
			{
				break;
			}
		}
	}
	
	/**
	 * Each method appends to the caller's list in the order weapons, defence, garden and does not
	 * clear it first.
	 */
	public void getUnlockedItemsForDayResults(int day, List<TextureInfo> results)
	{
		weaponSelectMenu.getUnlockedItemsForDayResults(day, results);
		defensePlaceMenu.getUnlockedItemsForDayResults(day, results);
		gardenPlaceMenu.getUnlockedItemsForDayResults(day, results);
	}
	
	public void getUnlockedItemNamesForDayResults(int day, List<String> results)
	{
		weaponSelectMenu.getUnlockedItemNamesForDayResults(day, results);
		defensePlaceMenu.getUnlockedItemNamesForDayResults(day, results);
		gardenPlaceMenu.getUnlockedItemNamesForDayResults(day, results);
	}
	
	/**
	 * The flash timer is kept in the range up to FLASHTIME, and items that flash are drawn only
	 * while it is below FLASHON, so they are on for half of each second.
	 */
	public static final float FLASHON = 0.5f;
	public static final float FLASHTIME = 1.0f;
	
	float flashTimer;
	public void animate(float secondsElapsed)
	{
		// The loop wraps any elapsed time, not just one period: 0.9 + 2.5 gives 3.4, which drops
		// to 2.4, 1.4 and then 0.4.
		flashTimer += secondsElapsed;
		while(flashTimer > FLASHTIME)
		{
			flashTimer -= FLASHTIME;
		}
		
		// The shop modes animate the shared tab buttons and then their own submenu; the super HUD
		// animates only on the farm view.
		switch(mode)
		{
		case MODE_MAIN:
			animate_farm(secondsElapsed);
			animateSuperHUD(secondsElapsed);
			break;
		case MODE_WEAPON:
			animate_shop(secondsElapsed);
			weaponSelectMenu.animate(secondsElapsed);
			break;
		case MODE_GARDENSELECT:
			animate_shop(secondsElapsed);
			gardenPlaceMenu.animate(secondsElapsed);
			break;
		case MODE_DEFENSESELECT:
			animate_shop(secondsElapsed);
			defensePlaceMenu.animate(secondsElapsed);
			break;
		case MODE_ITEMPLACENMOVE:
			animate_placenmove(secondsElapsed);
			break;
		case MODE_SPECIALSELECT:
			animate_shop(secondsElapsed);
			specialMenu.animate(secondsElapsed);
			break;
		case MODE_MONEYMENU:
			animate_shop(secondsElapsed);
			moneyMenu.animate(secondsElapsed);
			break;
		}
	}
	
	public void renderGeezer()
	{
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(369, -64, 0.0f);
		GLSingleton.gl.glScalef(143 * 2, 291 * 2, 1);
		oldManTex.drawToSquare();
	}
	
	/**
	 * The badge is 70% of the tab's width and aligned to its left edge: for a 128-wide tab it is
	 * 89.6 wide with its centre 19.2 units left of the tab's centre.
	 */
	public void drawNewTex(GLButton tabButton)
	{
		float w = 0.7f * tabButton.size().x;
		GLSingleton.gl.glLoadIdentity();            
		GLSingleton.gl.glTranslatef(w * 0.5f + tabButton.position().x - tabButton.size().x * 0.5f, tabButton.position().y, 0.0f);
        GLSingleton.gl.glScalef(w, w * 163 / 270, 1);
        newTex.drawToSquare();
	}
	
	GLButton reviewButton;
	/**
	 * Draw order: facade filling the camera view, then the figure, the money and its prompt, the
	 * buttons, and finally the flashing badges and farm-cash hint, so those overlays show on top.
	 */
	public void renderShop()
	{
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glScalef(gameInstance.camera.viewSize.x, gameInstance.camera.viewSize.y, 1);
		shopTex.drawToSquare();
		
		renderGeezer();
		
		player.renderMoney();		
		renderBuyMoneyTex();
		
		for(GLButton button : shopButtons)
		{
			button.render();
		}
		
		if(flashTimer < FLASHON)
		{
			if(weaponSelectMenu.hasNewItem())
			{
				drawNewTex(shopButtonWeapons);
			}
	        
	        if(gardenPlaceMenu.hasNewItem())
	        {
	        	drawNewTex(shopButtonPlants);
	        }
	        
	        if(defensePlaceMenu.hasNewItem())
	        {
	        	drawNewTex(shopButtonDefence);
	        }
	        
	        GLSingleton.gl.glLoadIdentity();
	        GLSingleton.gl.glTranslatef(-370, -294, 0.0f);
			GLSingleton.gl.glScalef(281, 64, 1);
	        getFarmCashTex.drawToSquare();
		}
	}
	
	public void render()
	{
		switch(mode)
		{
		case MODE_MAIN:
			render_main();
			break;
		case MODE_WEAPON:
			weaponSelectMenu.render();
			break;
		case MODE_GARDENSELECT:
			gardenPlaceMenu.render();
			break;
		case MODE_DEFENSESELECT:
			defensePlaceMenu.render();
			break;
		case MODE_ITEMPLACENMOVE:
			render_placenmove();
			break;
		case MODE_SPECIALSELECT:
			specialMenu.render();
			break;
		case MODE_MONEYMENU:
			moneyMenu.render();
			break;
		}
	}
	
	/**
	 * These two return opposite answers for every mode: the player is drawn on top only away from
	 * the farm view, and the pause button shows only on it.
	 */
	public boolean renderPlayerOnTop()
	{
		return mode != MODE_MAIN;
	}
	
	public boolean pauseButtonVisible()
	{
		return mode == MODE_MAIN;
	}
	
	// Maps an index in a 5x5 sprite sheet onto the texture's UV coordinates
	public void getTexCoordsforWeaponIndex( TextureInfo tex, int index )
	{
		// Cells are numbered left to right and then top to bottom in a 5x5 grid of 0.2-wide UV
		// cells; index 13 gives row 2, column 3, so u runs from 0.6 to 0.8 and v from 0.4 to 0.6.
		int rows = 5;
		int columns = 5;
		
		int row = index / columns;
		int column = index % columns;
	    
	    int nextRow = row + 1;
	    int nextCol = column + 1;
	    
	    float offset_row = 1.0f / rows;
	    float offset_col = 1.0f / columns;
	    
	    // Entries 4 to 7 get the cell's top row and entries 0 to 3 its bottom row, so this layout
	    // must match the order in which the quad's UVs are drawn.
	    tex.uvCoordinates()[4] = column * offset_col; tex.uvCoordinates()[5] = row * offset_row;
	    tex.uvCoordinates()[6] = nextCol * offset_col; tex.uvCoordinates()[7] = row * offset_row;
	    tex.uvCoordinates()[0] = column * offset_col; tex.uvCoordinates()[1] = nextRow * offset_row;
	    tex.uvCoordinates()[2] = nextCol * offset_col; tex.uvCoordinates()[3] = nextRow * offset_row;
	}
	
	/**
	 * Only the defence, garden and weapon menus are checked and unlocked; the special and money
	 * menus take no part.
	 */
	public boolean hasLockeditems()
	{
		return defensePlaceMenu.hasLockeditems() || gardenPlaceMenu.hasLockeditems() || weaponSelectMenu.hasLockeditems();
	}
	
	public void unLockAllItems()
	{
		defensePlaceMenu.unLockAllItems();
		gardenPlaceMenu.unLockAllItems();
		weaponSelectMenu.unLockAllItems();
	}
	
	public void quitToCalendar()
	{
		delegate.quitToCalendar();
	}
	
	/**
	 * Maps each super-item key to the menu and item name that unlocks it, using the same pairs as
	 * unlockDayForSuperItem; an unknown key only logs.
	 */
	public void promptEarlyUnlockForSuperItem(String itemName)
	{
		if(itemName.equals("pump_seed"))
		{
			defensePlaceMenu.promptEarlyUnlockForItem("mine_pump");
		}
		else if(itemName.equals("chew_seed"))
		{
			gardenPlaceMenu.promptEarlyUnlockForItem("flower_tulip");
		}
		else if(itemName.equals("cow_pasture"))
		{
			gardenPlaceMenu.promptEarlyUnlockForItem("cow");
		}
		else if(itemName.equals("chicken_coop"))
		{
			gardenPlaceMenu.promptEarlyUnlockForItem("chicken");
		}
		else if(itemName.equals("pig_pen"))
		{
			gardenPlaceMenu.promptEarlyUnlockForItem("pig");
		}
		else if(itemName.equals("turret_vest"))
		{
			defensePlaceMenu.promptEarlyUnlockForItem("turret_saw");
		}
		else
		{
			Log.e("Tag", String.format("no unlock day"));
		}
	}
	
	/**
	 * Returns 0 for a key it does not recognise, after logging, so callers see 0 rather than an
	 * error.
	 */
	public int unlockDayForSuperItem(String itemName)
	{
		int result = 0;
	
		if(itemName.equals("pump_seed"))
		{
			result =  defensePlaceMenu.getUnlockDayFor("mine_pump");
		}
		else if(itemName.equals("chew_seed"))
		{
			result =  gardenPlaceMenu.getUnlockDayFor("flower_tulip");
		}
		else if(itemName.equals("cow_pasture"))
		{
			result =  gardenPlaceMenu.getUnlockDayFor("cow");
		}
		else if(itemName.equals("chicken_coop"))
		{
			result =  gardenPlaceMenu.getUnlockDayFor("chicken");
		}
		else if(itemName.equals("pig_pen"))
		{
			result =  gardenPlaceMenu.getUnlockDayFor("pig");
		}
		else if(itemName.equals("turret_vest"))
		{
			result =  defensePlaceMenu.getUnlockDayFor("turret_saw");
		}
		else
		{
			Log.e("Tag", String.format("no unlock day"));
		}
		
		return result;
	}
	
	/**
	 * Super buttons are 100 square at x 452 and y = row * 120 - 324, so row 3 sits at y 36; each
	 * also gets a background frame from cell 23 of the store sheet.
	 */
	public void positionSuperButtonRow(GLButton button, int row)
	{	
		float buttonWidth = 100;
		float buttonHeight = 100;
		float buttonX = 452;
		float buttonY = -324;
		float buttonYSpacing = 120;
		
		button.size().setValueFromX(buttonWidth,  buttonHeight);
		button.position().setValueFromX(buttonX, row * buttonYSpacing + buttonY);
		button.texBGInfo.setTextureNameLoad("Weapons\\WeaponStore_16.png", true);
		getTexCoordsforWeaponIndex(button.texBGInfo, 23);
	}
	
	/**
	 * Finds the button's key by identity over the map and then acts on it as if the player had
	 * picked that item.
	 */
	public void superButtonPressed(GLButton button)
	{
		String itemName = null;
		for(String key : superHUDButtons.keySet())
		{
			if(superHUDButtons.get(key) == button)
			{
				itemName = key;
			}
		}
		
		FarmkilleData.Singleton().playButtonSound();		
		useSuperItem(itemName);
	}
	
	/**
	 * Each recognised item opens the matching placement menu, refreshed, and forces that item into
	 * placement; refresh runs first so the override is not cleared.
	 */
	public void useSuperItem(String itemName)
	{
		if(itemName.equals("pump_seed"))
		{
			mode = MODE_DEFENSESELECT;
			defensePlaceMenu.refresh();
			defensePlaceMenu.placeItemOverride("mine_pump");
		}
		else if(itemName.equals("chew_seed"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride("flower_tulip");
		}
		else if(itemName.equals("chicken_coop"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride("chicken");
		}
		else if(itemName.equals("cow_pasture"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride("cow");
		}
		else if(itemName.equals("pig_pen"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride("pig");
		}
		else if(itemName.equals("turret_vest"))
		{
			
		}
		else
		{
			Log.e("tag", "unknown super utem");
		}
	}
	
	HashMap<String,GLButton> superHUDButtons;
	/**
	 * Only items the player owns are drawn; HashMap iteration order is not defined, so the drawing
	 * order among these buttons is not fixed.
	 */
	public void renderSuperHUD()
	{
		GLButton button;
		for(String key : superHUDButtons.keySet())
		{
			if(player.hasSuperItem(key))
			{
				button = superHUDButtons.get(key);
				button.render();
			}
		}
	}
	
	public void animateSuperHUD(float secondsElapsed)
	{
		GLButton button;
		for(String key : superHUDButtons.keySet())
		{
			if(player.hasSuperItem(key))
			{
				button = superHUDButtons.get(key);
				button.animate(secondsElapsed);
			}
		}
	}
	
	/**
	 * Returns true once an owned super button takes the touch, which stops handleTouches from also
	 * passing it to the farm buttons.
	 */
	public boolean handleTouchesSuperHUD(List<TouchInfo> activeTouches)
	{
		boolean result = false;
		GLButton button;
		
		for(String key : superHUDButtons.keySet())
		{
			if(player.hasSuperItem(key))
			{
				button = superHUDButtons.get(key);
				if(button.handleTouches(activeTouches))
				{
					result = true;
					break;
				}
			}			
		}
		
		return result;
	}
	
	public void handleTouches(List<TouchInfo> activeTouches)
	{
		// In every shop mode the submenu sees the touch first, and the tab and social buttons get
		// it only when the submenu returns false.
		switch(mode)
		{
		case MODE_MAIN:
			if(!handleTouchesSuperHUD(activeTouches))
			{
				handleTouches_farm(activeTouches);
			}
			break;
		case MODE_WEAPON:
			if(!weaponSelectMenu.handleTouches(activeTouches))
			{
				handleTouches_shop(activeTouches);
			}
			break;
		case MODE_GARDENSELECT:
			if(!gardenPlaceMenu.handleTouches(activeTouches))
			{
				handleTouches_shop(activeTouches);
			}
			break;
		case MODE_DEFENSESELECT:
			if(!defensePlaceMenu.handleTouches(activeTouches))
			{
				handleTouches_shop(activeTouches);
			}
			break;
		case MODE_ITEMPLACENMOVE:
			handleTouches_placenmove(activeTouches);
			break;
		case MODE_SPECIALSELECT:
			if(!specialMenu.handleTouches(activeTouches))
			{
				handleTouches_shop(activeTouches);
			}
			break;
		case MODE_MONEYMENU:
			if(!moneyMenu.handleTouches(activeTouches))
			{
				handleTouches_shop(activeTouches);	
			}
			break;
		}
	}
	
	/**
	 * Puts the screen back in its daily starting state: all buttons reset, farm view, day loop
	 * started only if it is not already playing, and no item held or selected.
	 */
	public void refresh()
	{
		for(GLButton button : shopButtons)
		{
			button.reset();
		}
		
		for(GLButton button : farmButtons)
		{
			button.reset();
		}
		
		for(GLButton button : moveButtons)
		{
			button.reset();
		}
		
		mode = MODE_MAIN;
		
		if(!FarmkilleData.Singleton().levelSound_DayLoop.isPlaying())
		{
			FarmkilleData.Singleton().levelSound_DayLoop.play(true);
		}
		
		currentSellItem = null;
		currentMoveItem = null;
	}
	
	/**
	 * Works out a centre and a diameter for the item's type and draws a translucent green range
	 * circle. A turret uses twice its range, so range 150 gives 300. Mines and garden bodies copy
	 * the scaling of their first primitive. Animals with an attack radius under 1 and garden
	 * bodies with no damage or no slow return without drawing, as does any other type.
	 */
	@Override
	public void renderItemRadius(GameBody moveItem)
	{
		boolean result = false;
		
		if(moveItem != null)
		{		
			switch(moveItem.gameBodyType())
			{
				case GameBody.GAMEBODYTYPE_TURRET:
					{
						result = true;
						tempV.setValueFromVector(((Turret) moveItem).turretGun().position());
						float rad = ((Turret) moveItem).range;
		        		tempV2.setValueFromX(rad * 2.0f, rad * 2.0f);
					}
					break;
				case GameBody.GAMEBODYTYPE_MINE:
					{
						result = true;
						tempV.setValueFromVector(((MineBody) moveItem).projBody().position());
						((MineBody) moveItem).explosionBody().primZero().getScaling(tempV2);
					}
					break;
				case GameBody.GAMEBODYTYPE_ANIMAL:
					{	
						if(((Animal) moveItem).attackRadius < 1.0f)
						{
							return;
						}
						
						result = true;
						tempV.setValueFromVector(((Animal) moveItem).character().position());
						float rad = ((Animal) moveItem).attackRadius;
		        		tempV2.setValueFromX(rad * 2.0f, rad * 2.0f);
					}
					break;
				case GameBody.GAMEBODYTYPE_GARDEN:
					{
						if(((GardenBody) moveItem).damageFactor <= 0.0f || ((GardenBody) moveItem).slowFactor <= 0.0f)
						{
							return;
						}
						
						result = true;
						tempV.setValueFromVector(((GardenBody) moveItem).character().position());
						((GardenBody) moveItem).character().primZero().getScaling(tempV2);
					}
					break;
			}
			
			if(result)
			{
				tempM.setAsIdentity();
				radiusPrim.updateWorldWithPositionRotation(tempV, tempM);
				radiusPrim.setScaling(tempV2);
				SpriteRenderer.tempColor.setValueFromX(0, 1, 0, 0.3f);
				radiusPrim.debugRenderWithColortemp(SpriteRenderer.tempColor, tempV);
			}
		}
	}
	
	
	/**
	 * Formats the shortfall, for example 50 gives "You need another $50 Farm Cash for that", and
	 * asks through a dialog whose answer comes back to buttonPressed_AlertResponse.
	 */
	@Override
	public void onNotEnoughMoney(int moreNeeded)
	{
		String message1 = String.format("You need another $%d Farm Cash for that", moreNeeded);
		String message2 = "View Farm Cash options?";
		
		FarmkilleData.ObradorActivity.ShowNeedCashDialog(message1, message2, this, CreateBooleanMethod("buttonPressed_AlertResponse"));
	}
	
	/**
	 * Clears any earlier sale selection so the sell button starts greyed in the new session.
	 */
	public void beginPlaceNMove(GLButton button)
	{
		currentSellItem = null;
		FarmkilleData.Singleton().playButtonSound();
		mode = MODE_ITEMPLACENMOVE;
	}
	
	/**
	 * A null item only plays the bad-try sound and returns false. Otherwise the price is read
	 * before removal, and cash is added only when the player actually removes the item.
	 */
	@Override
	public boolean sellItem(GameBody item)
	{
		boolean result = false;
		
		if(item == null)
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
		}
		else
		{
			int price = ((ItemProtocol) item).sellPrice();
			
			if(player.removeItem(item))
			{
				player.money += price;
				result = true;
			}
		}
		
		return(result);
	}
	
	/**
	 * After a gift is placed the screen opens place-and-move mode, so the new item can be
	 * positioned right away.
	 */
	@Override
	public void postGiftPlaced()
	{
		beginPlaceNMove(null);
	}
	
	/**
	 * Acts on the last entry in the gift list without removing it here. Defence and garden gifts
	 * open their menu refreshed with the gift forced into placement, a sniper gift only opens the
	 * weapons tab, and any other name is just logged.
	 */
	public void giftPress(GLButton button)
	{
		if(player.gifts.size() == 0)
		{
			return;
		}
		
		String nextGift = player.gifts.get(player.gifts.size() - 1);
		
		if(nextGift.equals("fence_rosewall"))
		{
			mode = MODE_DEFENSESELECT;
			defensePlaceMenu.refresh();
			defensePlaceMenu.placeItemOverride(nextGift);
		}
		else if(nextGift.equals("turret_laser"))
		{
			mode = MODE_DEFENSESELECT;
			defensePlaceMenu.refresh();
			defensePlaceMenu.placeItemOverride(nextGift);
		}
		
		else if(nextGift.equals("donut_chew"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride(nextGift);
		}
		else if(nextGift.equals("donut_poison"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride(nextGift);
		}
		else if(nextGift.equals("flower_rosebush"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride(nextGift);
		}
		else if(nextGift.equals("flower_starbites"))
		{
			mode = MODE_GARDENSELECT;
			gardenPlaceMenu.refresh();
			gardenPlaceMenu.placeItemOverride(nextGift);
		}
		else if(nextGift.equals("sniper"))
		{
			mode = MODE_WEAPON;
			weaponSelectMenu.refresh();
		}
		else
		{
			Log.e("tag", "unknown super item");
		}
	}
}
