/*
 * Runs a full-screen special-item shop: twelve icon buttons laid out in a grid, each showing its
 * price, a lock label or a sold-out overlay, plus a modal purchase pop-up. A press goes to one of
 * the public ...PrePressed callbacks, which checks money and limits, records the chosen item in
 * popUpIndex and opens the pop-up. The pop-up then calls back through the PurchasePopUpDelegate
 * methods, which switch on popUpIndex for the icon, text and price and finally perform the
 * purchase. Player state such as money, counts and owned super items is changed in place on the
 * shared player object, and the delegate handles unlocks, shop drawing and leaving to the
 * calendar.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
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
import java.util.List;

/**
 * Acts as the pop-up's delegate, so the pop-up's item queries and buy request are all answered
 * here from popUpIndex.
 */
public class SpecialSelectMenu implements PurchasePopUpDelegate {

	// variables
	Vector2f tempV = new Vector2f();
	/**
	 * Scratch vectors overwritten by each render helper call, so their values never carry from one
	 * draw call to the next.
	 */
	Vector2f tempV2 = new Vector2f();

	/**
	 * Neither player nor delegate is assigned by the constructor; render, the canBuy checks and
	 * every press callback dereference them, so the owner must set both before the menu is drawn
	 * or touched.
	 */
	public ZombieDefensePlayer player;
	GameInstance gameInstance;
	Vector4f bgColor;
	FontInfo font;
	NumberSprite numberSprite;

	PurchasePopUp purchasePopUp;

	/**
	 * Filled by subInitButtonWithCallbacktexIndexRowCol in creation order; animate, render,
	 * refresh and touch handling all iterate this list.
	 */
	List<GLButton> allButtons;// buttons belonging to this menu
	GLButton miracleButton;
	GLButton nitroButton;
	GLButton fattyButton;
	GLButton lifeUpgradeButton;
	GLButton timemachineButton;
	GLButton chewlipSeedButton;
	GLButton cowPastureButton;
	GLButton chickenCoopButton;
	GLButton pigPenButton;
	GLButton vestButton;
	GLButton pumpkinSeedButton;
	GLButton unlockKeyButton;
	/**
	 * Shared overlay drawn over any button whose item can no longer be bought; its UVs are set in
	 * initButtons.
	 */
	TextureInfo soldOutTexture;
	/**
	 * Drawn over super-item buttons that are still day-locked; its UVs come from cell 21 of the
	 * 5x5 weapon store sheet.
	 */
	TextureInfo lockedTex;
	
	public SpecialSelectMenuProtocol delegate;

	public static final String MIRACLEDESCRIPTION = "I'll come down there and kill them dead\nguys myself if I have to...for a price!\nBuy my services and\nI'll save you if yer in a pinch!";

	/**
	 * Purchases are refused once the player's count reaches the limit, and render then shows the
	 * sold-out overlay.
	 */
	public static final int MIRACLELIMIT = 9;  
	public static final int NITROLIMIT = 9;
	public static final int FATTYLIMIT = 9;

	public static final String VESTDESCRIPTION = "Grab this and I'll modify\nall your scarecrows to explode\nwhen they die from now on!";

	public static final String PIGPENDESCRIPTION = "You'll never run out of death\neating piggies with this Pig Pen.\nAs if yer farm didn't smell bad enough!";
	public static final String PUMPKINSEEDDESCRIPTION = "Use these Pumpkin Seeds\nto plant pumpkins everyday\nat no additional cost!";
	public static final String CHEWLIPSEEDDESCRIPTION = "Use these Chewlip Seeds\nto plant chewlips everyday\nat no additional cost!";
	
	public static final String CHICKCOOPDESCRIPTION = "This Chicken Coop produces\nan unlimited supply of exploding chickens.\nIn this case that's a very good thing!";
	public static final String COWPASTUREDESCRIPTION = "This Cow Pasture gives you\nunlimited free Bullys.\nGet em to push them dead guys around!";

	/**
	 * These six super-item prices are also written as the literal 5000 in render and
	 * popup_getPrice, so changing a constant here does not change what is displayed.
	 */
	public static final int CHICKCOOPPRICE = 5000; 
	public static final int COWPASTUREPRICE = 5000;
	public static final int PIGPENPRICE = 5000;
	public static final int CHEWLIPSEEDPRICE = 5000;
	public static final int PUMPKINSEEDPRICE = 5000;
	public static final int VESTPRICE = 5000;

	public static final String LIFEDESCRIPTION = "Increase the number of survivors\ninside the house by one member.\nAn extra life could make all the difference.";
	public static final int LIFEUPGRADEPRICE = 1000;

	public static final int MAXLIFELIMIT = 5;
	public static final int MIRACLEPRICE = 5000;
	
	public static final String TIMEMACHINEDESCRIPTION = "This here \"time machine\" will transport\nyou forward one day. Be careful though,\nthe future is a scary place...\nno record players.";

	/**
	 * Once the player's highest level reaches this value the time machine can no longer be bought
	 * and is drawn sold out.
	 */
	public static final int TIMEMACHINELEVEL = 27;
	public static final int TIMEMACHINEPRICE = 500; 

	public static final String UNLOCKKEYDESCRIPTION = "Legend says this golden key unlocks\nall the weapons in my shop, so you\ncan buy em early. Who's writin\nlegends about my keys anyway?";
	public static final int UNLOCKKEYPRICE = 5000;
	
	/**
	 * Distinct keys from 0 to 11 used by every switch on popUpIndex; a value outside them makes
	 * buyItem return false and the pop-up getters fall back to null, an empty description or price
	 * 0.
	 */
	public static final int POPUPINDEX_MIRACLE = 0;
	public static final int POPUPINDEX_LIFE = 1;
	public static final int POPUPINDEX_NITRO = 7;
	public static final int POPUPINDEX_FATTY = 8;
	public static final int POPUPINDEX_VEST = 6;
	public static final int POPUPINDEX_PUMPKINSEED = 2;
	public static final int POPUPINDEX_PIGPEN = 4;
	public static final int POPUPINDEX_CHICKCOOP = 3;
	public static final int POPUPINDEX_CHEWLIPSSEED = 11;
	public static final int POPUPINDEX_COWPASTURE = 5;
	public static final int POPUPINDEX_TIMEMACHINE = 9;
	public static final int POPUPINDEX_UNLOCKKEY = 10;

	// the item for which we are showing the popup
	int popUpIndex;


	/**
	 * Only the modal pop-up is animated while it is open, so button press animations pause until
	 * it closes.
	 */
	public void animate(float secondsPassed)
	{
		// while the popup is showing only the popup is animated
		if (purchasePopUp.showing)
		{
			
			purchasePopUp.animate(secondsPassed);
		}
		else
		{
			for (GLButton cb : allButtons)
			{
				cb.animate(secondsPassed);
			}
		}
		
		
	}


	/**
	 * Draws the price in 30x40 digits in right-to-left mode, anchored at the button position
	 * shifted right by half its width and down by half its height, then raised by half the 40-unit
	 * digit height.
	 */
	public void renderPriceButton(int price, GLButton targetButton)
	{
		
		
		numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
		tempV2.setValueFromX(30, 40);
		tempV.setValueFromVector(targetButton.position());
		tempV.x += targetButton.size().x * .5f;
		tempV.y -= targetButton.size().y * 0.5f;
		tempV.y += tempV2.y * 0.5f;
		numberSprite.renderNumberLocationCharacterSizeDollarSign(price, tempV, tempV2, true);		
	}
	
	/**
	 * Shows either a lock overlay with its unlock day or the price, and nothing at all once the
	 * item is owned.
	 */
	public void superSubRenderButtonPrice(String uniqueName, GLButton targetButton, int price)
	{
		int itemsUnlockDay = delegate.unlockDayForSuperItem(uniqueName);
		// Hardcore players skip the day lock entirely; otherwise an item is locked while its
		// unlock day is above the highest level reached.
		if (!player.hardcore() && itemsUnlockDay > player.highestLevel)
		{
			//////////// RENDER LOCKED ON THE ITEM
			
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(targetButton.position().x, targetButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(targetButton.size().x, targetButton.size().y, 1.0f);
			lockedTex.drawToSquare();
			
			// Character width 30 with height derived from the font's ratio keeps the glyphs
			// unstretched.
			tempV2.setValueFromX(30, 30/font.characterRatio());
			
			tempV.x = targetButton.position().x;
			// Places the label near the bottom edge: half the button height down from its
			// position, raised by 0.6 of a character height.
			tempV.y = targetButton.position().y - ( ( (0.5f) * targetButton.size().y) - (0.6f * tempV2.y) );
			
			font.color().setValueFromX(1, 1, 1, 1);
			font.mode = SubFont.FONTMODE_CENTER;
			// Shows the day one past the stored value, so an unlock day of 4 reads "Day 5".
			font.renderStringLocationCharacterSize(String.format("Day %d", itemsUnlockDay + 1), tempV, tempV2);			
			///////////// 
		}
		else
		{
			if (!player.hasSuperItem(uniqueName))
			{
				renderPriceButton(price, targetButton);					
			}
		}
	}

	/**
	 * Draw order matters: background, buttons, the delegate's shop art, prices and locks, the life
	 * houses, then sold-out overlays so they sit on top, and finally the pop-up after the matrix
	 * is popped.
	 */
	public void render()
	{
		GLSingleton.gl.glPushMatrix();
		
		GLSingleton.gl.glLoadIdentity();
		// Works in a 1024x768 space, so the unit square drawn next covers the whole screen.
		GLSingleton.gl.glScalef(1024.f, 768.f, 1.0f);

		bgColor.setValueFromX(0.0f, 0.0f, 0.0f, 1.0f);

		SpriteRenderer.renderSquareMeshWithTexturecolor(-1, bgColor);

		for (GLButton cb : allButtons)
		{
			cb.render();
		}

		delegate.renderShop();
		
		// These literals equal MIRACLEPRICE, LIFEUPGRADEPRICE, TIMEMACHINEPRICE and
		// UNLOCKKEYPRICE; nitro and fatty prices come from the player because they vary.
		renderPriceButton(5000, miracleButton);		
		renderPriceButton(player.nitroPrice(), nitroButton);
		renderPriceButton(player.fattyPrice(), fattyButton);
		
		renderPriceButton(1000, lifeUpgradeButton);		
		renderPriceButton(500, timemachineButton);		
		renderPriceButton(5000, unlockKeyButton);	
		
		//PRICING BUTTONS
		// vest, pumpkin, chewlip, chicken, pig, cow
		
		superSubRenderButtonPrice("chew_seed", chewlipSeedButton, 5000);		
		superSubRenderButtonPrice("pump_seed", pumpkinSeedButton, 5000);		
		superSubRenderButtonPrice("cow_pasture", cowPastureButton, 5000);		
		superSubRenderButtonPrice("chicken_coop", chickenCoopButton, 5000);		
		superSubRenderButtonPrice("pig_pen", pigPenButton, 5000);		
		superSubRenderButtonPrice("turret_vest", vestButton, 5000);		

		
		//render houses for num life left
		tempV.setValueFromVector(lifeUpgradeButton.position());
		
		// Draws the player's remaining life icons at the life upgrade button's position.
		player.renderLifeAt(tempV);

		// Each overlay block resets the matrix, moves to the button and scales the unit square to
		// its size so the texture covers exactly that button.
		if (player.miracleCount >= MIRACLELIMIT)
		{
			//sold out over it
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(miracleButton.position().x, miracleButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(miracleButton.size().x, miracleButton.size().y, 1.0f);

			soldOutTexture.drawToSquare();
		}


		if (player.nitroCount >= NITROLIMIT)
		{
			//sold out over it
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(nitroButton.position().x, nitroButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(nitroButton.size().x, nitroButton.size().y, 1.0f);

			soldOutTexture.drawToSquare();
		}

		if (player.fattyCount >= FATTYLIMIT)
		{
			//sold out over it
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(fattyButton.position().x, fattyButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(fattyButton.size().x, fattyButton.size().y, 1.0f);

			soldOutTexture.drawToSquare();
		}


		if (player.maxLife >= MAXLIFELIMIT)
		{
			//sold out over it
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(lifeUpgradeButton.position().x, lifeUpgradeButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(lifeUpgradeButton.size().x, lifeUpgradeButton.size().y, 1.0f);

			soldOutTexture.drawToSquare();
		}

		if (player.highestLevel >= TIMEMACHINELEVEL)
		{
			//sold out over it
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(timemachineButton.position().x, timemachineButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(timemachineButton.size().x, timemachineButton.size().y, 1.0f);

			soldOutTexture.drawToSquare();
		}

		// The key counts as sold out once the delegate reports no locked items remain.
		if (!delegate.hasLockeditems())
		{
			//sold out over it
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(unlockKeyButton.position().x, unlockKeyButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(unlockKeyButton.size().x, unlockKeyButton.size().y, 1.0f);

			soldOutTexture.drawToSquare();
		}
		
		if (player.turretExplodeEnabled())
		{
			//sold out over it
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef(vestButton.position().x, vestButton.position().y, 0.0f);
			GLSingleton.gl.glScalef(vestButton.size().x, vestButton.size().y, 1.0f);

			soldOutTexture.drawToSquare();
		}

		GLSingleton.gl.glPopMatrix();

		if (purchasePopUp.showing)
		{
			
			purchasePopUp.render();
		}
		
	}
	
	/**
	 * Called after every successful purchase so each button returns to its unpressed state.
	 */
	public void refresh()
	{
		for (GLButton cb : allButtons)
		{
			cb.reset();
		}
	}
	
	/**
	 * Each canBuy check needs both enough money and the item not being at its limit; the press
	 * callbacks use the same check to decide between opening the pop-up and the failure sound.
	 */
	public boolean canBuyMiracle()
	{
		return (player.money >= MIRACLEPRICE && player.miracleCount < MIRACLELIMIT);
	}

	public boolean canBuyNitro()
	{
		return (player.money >= player.nitroPrice() && player.nitroCount < NITROLIMIT);
	}

	public boolean canBuyFatty()
	{
		return (player.money >= player.fattyPrice() && player.fattyCount < FATTYLIMIT);
	}

	public boolean canBuyUnlockKey()
	{
		return (player.money >= UNLOCKKEYPRICE && delegate.hasLockeditems());
	}
	
	public boolean canBuyTimeMachine()
	{
		return (player.money >= TIMEMACHINEPRICE && player.highestLevel < TIMEMACHINELEVEL);
	}

	/**
	 * Charges the player, advances the highest unlocked level by one day, gathers the items that
	 * day unlocks and then leaves the shop for the calendar.
	 */
	public boolean buyTimeMachine()
	{
		
		if (!canBuyTimeMachine())
		{
			return false;
		}
		
		player.money -= TIMEMACHINEPRICE;
		
		// Read before unlocking, since unlockAllLevelsTo is expected to raise highestLevel and the
		// loop below starts one past this old value.
		int oldHighestLvl = FarmkilleData.Singleton().player.highestLevel;
		
		player.unlockAllLevelsTo(oldHighestLvl + 1);
		
		// collect the items unlocked by each skipped day
		if (!FarmkilleData.Singleton().player.hardcore())
		{
			// For an old highest level of 10 and a new one of 11, this runs once for level 11,
			// adding its item names to newUnlockedItems.
			for (int unlockLvl = (oldHighestLvl + 1); unlockLvl <= FarmkilleData.Singleton().player.highestLevel; unlockLvl++)
			{
			
				FarmkilleData.Singleton().dayMenu.getUnlockedItemNamesForDayResults(unlockLvl, FarmkilleData.Singleton().player.newUnlockedItems);
			
			}
		}
		
		refresh();

		// Called last, after refresh, so the shop is already reset when control moves to the
		// calendar.
		delegate.quitToCalendar();

		return true;
	}


	/**
	 * The delegate unlocks every item; afterwards hasLockeditems is expected to be false, which
	 * both disables this purchase and shows the sold-out overlay.
	 */
	public boolean buyUnlockKey()
	{
		if (!canBuyUnlockKey())
		{
			return false;
		}
		
		player.money -= UNLOCKKEYPRICE;

		delegate.unLockAllItems();

		refresh();

		return true;
	}



	/**
	 * Money is only taken after canBuyMiracle passes, so a failed purchase changes nothing.
	 */
	public boolean buyMiracle()
	{
		if (!canBuyMiracle())
		{
			return false;
		}

		player.money -= MIRACLEPRICE;

		player.miracleCount++;

		refresh();

		return true;
	}


	public boolean buyNitro()
	{
		if (!canBuyNitro())
		{
			return false;
		}

		// Reads the current nitro price before the count rises, so the charge matches the price
		// shown in the pop-up.
		player.money -= player.nitroPrice();

		player.nitroCount++;

		refresh();

		return true;

	}

	public boolean buyFatty()
	{
		if (!canBuyFatty())
		{
			return false;
		}

		player.money -= player.fattyPrice();

		player.fattyCount++;

		refresh();

		return true;

	}

	public boolean canBuyLife()
	{
		return (player.money >= LIFEUPGRADEPRICE && player.maxLife < MAXLIFELIMIT);
	}


	public boolean buyLifeUpgrade()
	{
		
		if (!canBuyLife())
		{
			return false;
		}
		
		player.money -= LIFEUPGRADEPRICE;

		// Uses the setter rather than the field so any work the player does on a max life change
		// runs.
		player.setMaxLife(player.maxLife() + 1);

		refresh();

		return true;

	}

	// SUPER ITEM BUYS
	
	public boolean buyPumpkinSeeds()
	{
		
		if (player.money < PUMPKINSEEDPRICE)
		{
			return false;
		}
		
		player.money -= PUMPKINSEEDPRICE;
		
		player.addSuperItem("pump_seed");
		
		refresh();
		
		return true;
	}


	public boolean buyChewlipSeeds()
	{
		if (player.money < CHEWLIPSEEDPRICE)
		{
			return false;
		}
		
		player.money -= CHEWLIPSEEDPRICE;

		player.addSuperItem("chew_seed");
		
		refresh();
		
		return true;
	}
	
	
	public boolean buyChickenCoop()
	{
		
		if (player.money < CHICKCOOPPRICE)
		{
			return false;
		}

		player.money -= CHICKCOOPPRICE;

		player.addSuperItem("chicken_coop");

		refresh();

		return true;
	}
	
	public boolean buyCowPasture()
	{
		
		if (player.money < COWPASTUREPRICE)
		{
			return false;
		}

		player.money -= COWPASTUREPRICE;

		player.addSuperItem("cow_pasture");

		refresh();

		return true;
	}

	public boolean buyPigPen()
	{
		if (player.money < PIGPENPRICE)
		{
			return false;
		}

		player.money -= PIGPENPRICE;

		player.addSuperItem("pig_pen");

		refresh();

		return true;

	}
	
	public boolean buyTurretVest()
	{
		
		if (player.money < VESTPRICE)
		{
			return false;
		}

		player.money -= VESTPRICE;

		player.addSuperItem("turret_vest");

		refresh();

		return true;
	}


	/**
	 * Writes the UVs of one cell of a 5x5 icon sheet, counting left to right then top to bottom;
	 * index 7 gives row 1, column 2, so u runs 0.4 to 0.6 and v runs 0.2 to 0.4.
	 */
	public void getTexCoordsforWeaponIndex(TextureInfo tex, int weaponIndex) 
	{
		// 5 x 5 grid of icons on the sheet
		int dimX = 5, dimY = 5;

		// 0 would be the TL 
		int myRowIndex = weaponIndex / dimX;
		// Indices of 25 or more give a row past the sheet and UVs above 1.0, so callers must keep
		// indices below 25.
		int myColIndex = weaponIndex % dimX;

		int nextRowIndex = myRowIndex + 1;
		int nextColIndex = myColIndex + 1;

		float  storeRowNum = dimY;
		float storeColNum = dimX;
		float rowOffset = 1.0f / storeRowNum;
		float colOffset = 1.0f / storeColNum;

		// top corners in 4..7, bottom corners in 0..3
		tex.uvCoordinates()[4] = myColIndex * colOffset;
		tex.uvCoordinates()[5] = myRowIndex * rowOffset;
		tex.uvCoordinates()[6] = nextColIndex * colOffset;
		tex.uvCoordinates()[7] = myRowIndex * rowOffset; 
		tex.uvCoordinates()[0] = myColIndex * colOffset;
		tex.uvCoordinates()[1] = nextRowIndex * rowOffset;
		tex.uvCoordinates()[2] = nextColIndex * colOffset;
		tex.uvCoordinates()[3] = nextRowIndex * rowOffset; 

	}


	/**
	 * Finds a public method of this class taking one GLButton; getMethod ignores non-public
	 * methods, so callbacks must stay public and keep this exact signature. On failure it logs and
	 * returns null, which is passed on to the button unchanged.
	 */
	private Method CreateButtonMethod(String cb_name)
	{
		// looks up a public callback of this class taking a GLButton
		Method retMethod = null;

		try
		{
			retMethod = this.getClass().getMethod(cb_name, GLButton.class);
		}
		catch (Exception e)
		{
			Utilities.LogException(e);
		}

		return retMethod;

	}


	/**
	 * Builds a button on a four-column grid from a 635-unit shop width: each cell is 158.75
	 * square, column 0 sits at x -332.625 and row 0 at y 155.625, and each further column adds
	 * 158.75 while each row subtracts it.
	 */
	public GLButton subInitButtonWithCallbacktexIndexRowCol(Method callback, int texIndex, int row, int col)
	{

		float shopWidth = 635;

		float buttonWidth = shopWidth / 4.0f;
		float buttonHeight = buttonWidth;
		float buttonXSpacing = buttonWidth;
		float buttonX = buttonXSpacing * 0.5f - 412.0f;
		float buttonYSpacing = buttonHeight;
		float buttonY = 235.0f - buttonYSpacing * 0.5f;

		GLButton retButton = new GLButton(gameInstance);
		retButton.size().setValueFromX(buttonWidth, buttonHeight);  
		retButton.position().setValueFromX((col * buttonXSpacing) + buttonX, buttonY - ((row) * buttonYSpacing));
		
		// indices from 100 up are taken from the newer icon sheet
		if (texIndex >= 100)
		{
			// Index 113 selects this sheet and, after the modulo below, cell 13, which is row 2,
			// column 3.
			retButton.texInfo().setTextureNameLoad("SHOP\\NewShopIcons_16.png", true);
		}
		else
		{
			retButton.texInfo().setTextureNameLoad("SHOP\\ShopIcons_16.png", true);
		}
		
		getTexCoordsforWeaponIndex(retButton.texInfo(), texIndex % 100);
		
		// Every button shares the same background cell from the weapon store sheet behind its
		// icon.
		retButton.texBGInfo.setTextureNameLoad("Weapons\\WeaponStore_16.png", true);
		getTexCoordsforWeaponIndex(retButton.texBGInfo, 23);

		retButton.colorDown().setValueFromX(.8f, .8f, 1.f, 1.f);

		retButton.pressTimeOffset = 0.3f;
		// The callback is registered as the down handler with no up handler, so the pop-up opens
		// as soon as the button is pressed.
		retButton.setCallbacksToonDownonUp(this, callback, null);

		// Adding here is what makes the button drawn, animated, reset and touchable; a button
		// created another way would be ignored.
		allButtons.add(retButton);

		return retButton;

	}


	/**
	 * Called by the pop-up to complete the chosen item; it logs the purchase and plays the button
	 * sound on success or the failure sound otherwise.
	 */
	@Override
	public boolean buyItem()
	{

		boolean result = false;

		String handlerName = null;

		switch(popUpIndex)
		{
		case POPUPINDEX_LIFE:
			handlerName = "life";
			result = buyLifeUpgrade();
			break;
		case POPUPINDEX_MIRACLE:
			handlerName = "miracle";
			result = buyMiracle();
			break;
		case POPUPINDEX_NITRO:
			handlerName = "nitro";
			result = buyNitro();
			break;
		case POPUPINDEX_FATTY:
			handlerName = "fatty bomb";
			result = buyFatty();
			break;
		case POPUPINDEX_VEST:
			handlerName = "vest";
			result = buyTurretVest();
			break;
		case POPUPINDEX_PUMPKINSEED:
			handlerName = "pumpkin seed"; 
			result = buyPumpkinSeeds();
			break;
		case POPUPINDEX_PIGPEN:
			handlerName = "pig pen"; 
			result = buyPigPen();
			break;
		case POPUPINDEX_CHICKCOOP:
			handlerName = "chicken coop"; 
			result = buyChickenCoop();
			break;
		case POPUPINDEX_COWPASTURE:
			handlerName = "cow pasture";
			result = buyCowPasture();
			break;
		case POPUPINDEX_CHEWLIPSSEED:
			handlerName = "chewlip seed";
			result = buyChewlipSeeds();
			break;
		case POPUPINDEX_TIMEMACHINE:
			handlerName = "time machine";
			result = buyTimeMachine();
			break;
		case POPUPINDEX_UNLOCKKEY:
			handlerName = "unlock key";
			result = buyUnlockKey();
			break;
		default:
			// An unknown index returns before any sound or logging.
			return false;
		}

		if (result)
		{
			FlurryAnalytics.logEvent(String.format("Special Item purchased : %s",  handlerName));
			
			FarmkilleData.Singleton().playButtonSound();
		}
		else
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
		}

		// A refused purchase still counts as handled, so the pop-up cannot tell success from
		// failure by this result.
		return true; //always true processed !
		
	}

	/**
	 * Returns the chosen button's own texture, so the pop-up shows the same icon and UVs as the
	 * grid; an unknown index yields null.
	 */
	@Override
	public TextureInfo popup_getItemTexture() 
	{
		TextureInfo tinfo = null;

		switch(popUpIndex)
		{
		case POPUPINDEX_LIFE:

			tinfo = lifeUpgradeButton.texInfo();
			break;
		case POPUPINDEX_MIRACLE:

			tinfo = miracleButton.texInfo();
			break;
		case POPUPINDEX_NITRO:

			tinfo = nitroButton.texInfo();
			break;
		case POPUPINDEX_FATTY:
			tinfo = fattyButton.texInfo();
			break;
		case POPUPINDEX_VEST:
			tinfo = vestButton.texInfo();
			break;
		case POPUPINDEX_PUMPKINSEED:
			tinfo = pumpkinSeedButton.texInfo();
			break;
		case POPUPINDEX_PIGPEN:
			tinfo = pigPenButton.texInfo();
			break;
		case POPUPINDEX_CHICKCOOP:
			tinfo = chickenCoopButton.texInfo();
			break;
		case POPUPINDEX_COWPASTURE:
			tinfo = cowPastureButton.texInfo();
			break;
		case POPUPINDEX_CHEWLIPSSEED:
			tinfo = chewlipSeedButton.texInfo();
			break;
		case POPUPINDEX_TIMEMACHINE:
			tinfo = timemachineButton.texInfo();
			break;
		case POPUPINDEX_UNLOCKKEY:
			tinfo = unlockKeyButton.texInfo();
			break;
		}


		return tinfo;


	}

	@Override
	public String popup_getItemDescription() 
	{
		String desc = "";
		switch(popUpIndex)
		{	
		case POPUPINDEX_MIRACLE:
			desc = MIRACLEDESCRIPTION;
			break;
		case POPUPINDEX_LIFE:
			desc = LIFEDESCRIPTION;
			break;
		case POPUPINDEX_VEST:
			desc = VESTDESCRIPTION;
			break;
		case POPUPINDEX_NITRO:
			// Nitro and fatty texts come from the player, so they can change with its state,
			// unlike the fixed constants.
			desc = player.nitroDescription();
			break;
		case POPUPINDEX_FATTY:
			desc = player.fattyDescription();
			break;
		case POPUPINDEX_PIGPEN:
			desc = PIGPENDESCRIPTION;
			break;
		case POPUPINDEX_CHICKCOOP:
			desc = CHICKCOOPDESCRIPTION;
			break;
		case POPUPINDEX_COWPASTURE:
			desc = COWPASTUREDESCRIPTION;
			break;
		case POPUPINDEX_PUMPKINSEED:
			desc = PUMPKINSEEDDESCRIPTION;
			break;
		case POPUPINDEX_CHEWLIPSSEED:
			desc = CHEWLIPSEEDDESCRIPTION;
			break;
		case POPUPINDEX_TIMEMACHINE:
			desc = TIMEMACHINEDESCRIPTION;
			break;
		case POPUPINDEX_UNLOCKKEY:
			desc = UNLOCKKEYDESCRIPTION;
			break;
		}

		return desc;

	}

	@Override
	public int popup_getPrice() 
	{
		int prc = 0;
		switch(popUpIndex)
		{	
			case POPUPINDEX_MIRACLE:
				prc = MIRACLEPRICE;
				break;
			case POPUPINDEX_FATTY:
				prc = player.fattyPrice();
				break;
			case POPUPINDEX_NITRO:
				prc = player.nitroPrice();
				break;
			case POPUPINDEX_LIFE:
				prc = LIFEUPGRADEPRICE;
				break;
			case POPUPINDEX_TIMEMACHINE:
				prc = TIMEMACHINEPRICE;
				break;
			case POPUPINDEX_UNLOCKKEY:
				prc = UNLOCKKEYPRICE;
				break;
			case POPUPINDEX_VEST:
			case POPUPINDEX_PUMPKINSEED:
			case POPUPINDEX_CHEWLIPSSEED:
			case POPUPINDEX_CHICKCOOP:
			case POPUPINDEX_COWPASTURE:
			case POPUPINDEX_PIGPEN:
				// Covers all six super items and matches their price constants, which are each
				// 5000.
				prc = 5000;
				break;
		}

		return prc;
	}

	//------------------

	@Override
	public void renderGeezer()
	{
		// Forwards the pop-up's request so the delegate draws the shopkeeper figure.
		delegate.renderGeezer();
	}

	@Override
	public ZombieDefensePlayer popup_getPlayer()
	{
		return player;
	}

	// button callbacks, looked up by name in initButtons

	public void unlockKeyPrePressed(GLButton btn)
	{
		// On success the index is set before showPopUp so the pop-up's first queries describe this
		// item.
		if (canBuyUnlockKey())
		{	
			FarmkilleData.Singleton().playButtonSound();
			popUpIndex = POPUPINDEX_UNLOCKKEY;
			purchasePopUp.showPopUp();
		}
		else
		{
			// When the purchase is blocked only by the limit or by no locked items left, just the
			// failure sound plays and the delegate is not told.
			FarmkilleData.Singleton().soundBadTry.play(false);
			
			//you don't have enough money check
			if (player.money < UNLOCKKEYPRICE)
			{
				//notify owner
				delegate.onNotEnoughMoney(-player.money + UNLOCKKEYPRICE);
			}
		}
	}

	public void miraclePrePressed(GLButton btn)
	{
		if (canBuyMiracle())
		{	
			FarmkilleData.Singleton().playButtonSound();
			popUpIndex = POPUPINDEX_MIRACLE;
			purchasePopUp.showPopUp();
		}
		else
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
			
			//you don't have enough money check
			if (player.money < MIRACLEPRICE)
			{
				//notify owner
				delegate.onNotEnoughMoney(-player.money + MIRACLEPRICE);
			}
		}
	}

	public void nitroPrePressed(GLButton btn)
	{
		if (canBuyNitro())
		{
			FarmkilleData.Singleton().playButtonSound();
			popUpIndex = POPUPINDEX_NITRO;
			purchasePopUp.showPopUp();
		}
		else
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
			
			//you don't have enough money check
			if (player.money < player.nitroPrice())
			{
				//notify owner
				delegate.onNotEnoughMoney(-player.money + player.nitroPrice());
			}
		}
	}

	public void fattyPrePressed(GLButton btn)
	{
		if (canBuyFatty())
		{
			FarmkilleData.Singleton().playButtonSound();
			popUpIndex = POPUPINDEX_FATTY;
			purchasePopUp.showPopUp();
		}
		else
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
			
			//you don't have enough money check
			if (player.money < player.fattyPrice())
			{
				//notify owner
				delegate.onNotEnoughMoney(-player.money + player.fattyPrice());
			}
		}
	}

	public void lifeUpgradePrePressed(GLButton btn)
	{
		if (canBuyLife())
		{
			FarmkilleData.Singleton().playButtonSound();
			popUpIndex = POPUPINDEX_LIFE;
			purchasePopUp.showPopUp();
			
			
		}
		else
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
			
			//you don't have enough money check
			if (player.money < LIFEUPGRADEPRICE)
			{
				//notify owner
				delegate.onNotEnoughMoney(-player.money + LIFEUPGRADEPRICE);
			}
		}
	}
	
	public void timemachinePrePressed(GLButton btn)
	{
		if (canBuyTimeMachine())
		{
			FarmkilleData.Singleton().playButtonSound();
			popUpIndex = POPUPINDEX_TIMEMACHINE;
			purchasePopUp.showPopUp();
		}
		else
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
			
			//you don't have enough money check
			if (player.money < TIMEMACHINEPRICE)
			{
				//notify owner
				delegate.onNotEnoughMoney(-player.money + TIMEMACHINEPRICE);
			}
		}
	}
	
	//--------------------------------------------------------------------------
	
	public void superItemPrePressPriceIndex(String uniqueName, int priceParam, int popupIndex)
	{
		
		// Three outcomes: a locked item asks the delegate about an early unlock, an owned item is
		// used directly, and otherwise the purchase pop-up opens if the money covers the price.
		int itemsUnlockDay = delegate.unlockDayForSuperItem(uniqueName);
		
		if (!player.hardcore() && itemsUnlockDay > player.highestLevel)
		{
			delegate.promptEarlyUnlockForSuperItem(uniqueName);
		}
		else if (player.hasSuperItem(uniqueName))
		{
			// the vest is passive and can't be used
			if (uniqueName.equals("turret_vest"))
			{
				FarmkilleData.Singleton().soundBadTry.play(false);
			}
			else
			{
				FarmkilleData.Singleton().playButtonSound();
			
				// Owned super items are used through the delegate rather than bought again, so
				// their button never reopens the pop-up.
				delegate.useSuperItem(uniqueName);			
			}
		}
		else
		{
			if (player.money >= priceParam)
			{
				FarmkilleData.Singleton().playButtonSound();
			
				popUpIndex = popupIndex;
				purchasePopUp.showPopUp();
			}
			else
			{
				FarmkilleData.Singleton().soundBadTry.play(false);
				
				//you don't have enough money check
				if (player.money < priceParam)
				{
					//notify owner
					delegate.onNotEnoughMoney(-player.money + priceParam);
				}
		
			}
		}
 
	}
	
	/**
	 * The literal pop-up indices 2, 5, 3, 4 and 6 equal the matching POPUPINDEX constants, which
	 * the pop-up switches rely on.
	 */
	public void pumpkinSeedPrePressed(GLButton btn) { superItemPrePressPriceIndex("pump_seed", PUMPKINSEEDPRICE, 2); }
	public void chewlipSeedPrePressed(GLButton btn) { superItemPrePressPriceIndex("chew_seed", CHEWLIPSEEDPRICE, POPUPINDEX_CHEWLIPSSEED); }
	public void cowPasturePrePressed(GLButton btn) { superItemPrePressPriceIndex("cow_pasture", COWPASTUREPRICE, 5); }
	public void chickenCoopPrePressed(GLButton btn) { superItemPrePressPriceIndex("chicken_coop", CHICKCOOPPRICE, 3); }
	public void pigPenPrePressed(GLButton btn) { superItemPrePressPriceIndex("pig_pen", PIGPENPRICE, 4); }
	public void vestPrePressed(GLButton btn) { superItemPrePressPriceIndex("turret_vest", VESTPRICE, 6); }
	

	/**
	 * Must run after allButtons exists, since each button adds itself to it; list order is
	 * creation order, which decides which button wins an overlapping touch.
	 */
	public void initButtons()
	{
		miracleButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("miraclePrePressed"), 0 + 16, 0, 0);
		nitroButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("nitroPrePressed"), 0 + 100, 0, 1);
		fattyButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("fattyPrePressed"), 1 + 100, 0, 2);
		unlockKeyButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("unlockKeyPrePressed"), 9 + 100, 0, 3);
		lifeUpgradeButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("lifeUpgradePrePressed"), 20, 1, 0);
		vestButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("vestPrePressed"), 22, 1, 1);
		timemachineButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("timemachinePrePressed"), 4 + 100, 1, 2);
		chewlipSeedButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("chewlipSeedPrePressed"), 13 + 100, 1, 3);
		cowPastureButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("cowPasturePrePressed"), 19, 2, 0);
		chickenCoopButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("chickenCoopPrePressed"), 17, 2, 1);
		pigPenButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("pigPenPrePressed"), 18, 2, 2);
		pumpkinSeedButton = subInitButtonWithCallbacktexIndexRowCol(CreateButtonMethod("pumpkinSeedPrePressed"), 21, 2, 3);

		soldOutTexture = new TextureInfo("SHOP\\ShopSS.png", true);
		// Uses the bottom-right quarter of the shop sheet, from 0.75 to 1.0 on both axes.
		soldOutTexture.setUVFromULBR(.75f, .75f, 1.0f, 1.0f);
	}

	/**
	 * Returns true when the menu consumed the touch; the first button that claims it stops the
	 * search.
	 */
	public boolean handleTouches(List<TouchInfo> transectedList)
	{

		if (!purchasePopUp.showing)
		{
			for (GLButton cb : allButtons)
			{
				//return true if picked
				if (cb.handleTouches(transectedList))
				{
					return true;
				}
			}

			return false;
		}
		else
		{
			// Touches go only to the pop-up while it is open and are always reported as handled,
			// so nothing behind it reacts.
			purchasePopUp.handleTouches(transectedList);

			return true;// the popup is modal

		}

	}


	public SpecialSelectMenu(GameInstance gameInstanceParam)
	{
		gameInstance = gameInstanceParam;

		allButtons = new ArrayList<>();
		
		bgColor = new Vector4f(0,0,0,1);
		font = new FontInfo("test");
		numberSprite = new NumberSprite("numbers");

		// Buttons are built before the pop-up exists; this is fine because purchasePopUp is only
		// used once a button is pressed or the menu is drawn.
		initButtons();

		purchasePopUp = new PurchasePopUp(gameInstance);
		// Registers this menu so the pop-up's queries and buy request come back to the switch
		// methods above.
		purchasePopUp.delegate = this;
		
		lockedTex = new TextureInfo("Weapons\\WeaponStore_16.png", true);
		getTexCoordsforWeaponIndex(lockedTex, 21);
		
	}


}
