/*
 * Shows a weapon-shop pop-up for the weapon the delegate supplies, with its description and stats,
 * a grid of ammo clips, prices and buttons to buy the gun, buy ammo, upgrade, equip, unequip and
 * close. The host must assign the delegate, then call showPopUp, and each frame call animate,
 * render and handleTouches while showing() is true. A touch goes to the first button that takes
 * it, and GLButton then calls buttonPressed by reflection. Buy and upgrade presses only set
 * confirmMode; the purchase runs when the confirm button is pressed. render rebuilds every
 * button's enabled and held-down state from confirmMode and the delegate's current weapon.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GrenadeCollection;
import com.GalvaFen.Utilities.GameBodies.GunBody;
import com.GalvaFen.Utilities.GameBodies.MissileCollection;
import com.GalvaFen.Utilities.GameBodies.WeaponProtocol;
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

public class GunPopUpMenu {

	/**
	 * NONE means no purchase is pending; each other value chooses what the confirm button buys,
	 * which button is held down, and which prompt and price appear above the confirm button.
	 */
	public static final int CONFIRMMODE_NONE = 0;
	public static final int CONFIRMMODE_AMMO = 1;
	public static final int CONFIRMMODE_UPDGRADE = 2;
	public static final int CONFIRMMODE_GUN = 3;
	
	public boolean showing(){
		return showing;
	}
	
	public void clearConfirm(){
		confirmMode = CONFIRMMODE_NONE;
	}
	
	/**
	 * Sets showing before refresh, because refresh resets the buttons only while showing is true.
	 * Then it loads the clip images and builds infoString for the delegate's current weapon.
	 */
	public void showPopUp(){
		showing = true;
		clearConfirm();
		refresh();

		GameBody weapon = (GameBody)delegate.popup_getGun();
		int index = delegate.texIndexForGun(delegate.popup_getGunName());
		// The full and empty clip images come from two neighbouring slots, index - 1 and index,
		// around the weapon's texture index. The locked image always uses slot 24.
		delegate.getTexCoordsforWeaponIndex(clipFull, index - 1);
		delegate.getTexCoordsforWeaponIndex(clipEmpty, index);
		delegate.getTexCoordsforWeaponIndex(clipLocked, 24);
		
		infoString = "Dont stop being beautifull";
		
		// Only guns, grenade collections and missile collections get stats; any other body type
		// keeps the default text.
		if (weapon.gameBodyType() == GameBody.GAMEBODYTYPE_GUN){
			GunBody gun = (GunBody)weapon;
			infoString = String.format("%s\n\nPower : %d Penetration : %d",
										gun.weaponDescription(),
										(int)gun.mainProjectile().power,
										gun.mainProjectile().penetration);
			// Turns every underscore in the description into a line break, so descriptions can
			// carry line breaks inside one string.
			infoString = infoString.replaceAll("_", "\n");
		}else if (weapon.gameBodyType() == GameBody.GAMEBODYTYPE_GRENADECOLLECTION){
			GrenadeCollection gun = (GrenadeCollection)weapon;
			gun.grenade0().explosionBody().primZero().getScaling(tempV);
			// The radius shown is half the explosion prim's x scaling, and the %d format truncates
			// it, so a scaling of 75 displays as 37.
			float blastRad = 0.5f * tempV.x;
			infoString = String.format("%s\n\nPower : %d, Blast Radius : %d",
										gun.weaponDescription(),
										(int)gun.grenade0().power,
										(int)blastRad);
			infoString = infoString.replaceAll("_", "\n");
		}else if (weapon.gameBodyType() == GameBody.GAMEBODYTYPE_MISSILECOLLECTION){
			MissileCollection gun = (MissileCollection)weapon;
			infoString = String.format("%s\n\nPower : %d",
										gun.weaponDescription(),
										(int)gun.missile0().power);
			infoString = infoString.replaceAll("_", "\n");
		}
		
	}
	
	public boolean gunOwned(){
		WeaponProtocol gun = delegate.popup_getGun();
		return gun.owned();
	}
	
	public boolean canAffordGun(){
		WeaponProtocol gun = delegate.popup_getGun();
		return delegate.popup_getPlayer().money >= gun.purchasePrice();
	}
	
	/**
	 * Gives how much money is missing, for example a price of 500 with 320 money gives 180. The
	 * result is zero or negative when the player can afford the gun.
	 */
	public int missingMoneyGun(){
		WeaponProtocol gun = delegate.popup_getGun();
		return  gun.purchasePrice() - delegate.popup_getPlayer().money;
	}
	
	public boolean ammoFull(){
		WeaponProtocol gun = delegate.popup_getGun();
		// Capacity grows evenly with the upgrade level. With 9 max clips and 2 max upgrades, level
		// 0 gives ceil(9/3)=3, level 1 gives 6 and level 2 gives 9. The cast to float keeps the
		// division from truncating before ceil.
		int upgradedClps = (int)FloatMath.ceil(
				(float)(gun.maxClips() * (gun.upgradeLevel() + 1)) / (gun.maxUpgrades() + 1));
		return gun.clips() >= upgradedClps;
	}
	
	public boolean canAffordAmmo(){
		WeaponProtocol gun = delegate.popup_getGun();
		return delegate.popup_getPlayer().money >= gun.ammoPrice();
	}
	
	public int missingMoneyAmmo(){
		WeaponProtocol gun = delegate.popup_getGun();
		return  gun.ammoPrice() - delegate.popup_getPlayer().money;
	}
	
	public boolean upgradesDone(){
		WeaponProtocol gun = delegate.popup_getGun();
		return gun.upgradeLevel() >= gun.maxUpgrades();
	}
	
	public boolean canAffordUpgrade(){
		WeaponProtocol gun = delegate.popup_getGun();
		return delegate.popup_getPlayer().money >= gun.upgradePrice();
	}
	
	public int missingMoneyUpgrade(){
		WeaponProtocol gun = delegate.popup_getGun();
		return  gun.upgradePrice() - delegate.popup_getPlayer().money;
	}
	
	public void animate(float secondsElapsed){
		for (GLButton button : allButtons){
			button.animate(secondsElapsed);
		}
	}
	
	/**
	 * Draws the clips as a grid of 3 rows inside a 250 by 90 area whose first cell sits at
	 * (-350,-165). maxClips must be positive: zero gives zero columns, and the integer division
	 * then throws.
	 */
	public void renderClips(WeaponProtocol gun){
		int areaWidth = 250;
		int areaHeight = 90;
		int x = -350;
		int y = -165;
		
		int maxClips = gun.maxClips();
		int upgradedClps = (int)FloatMath.ceil(
				(float)(gun.maxClips() * (gun.upgradeLevel() + 1)) / (gun.maxUpgrades() + 1));		
		int rows = 3;
		// With 9 clips this gives 3 columns, each cell 250/3=83 wide and 90/3=30 high. Each image
		// is scaled to 90% of its cell.
		int columns = (int)FloatMath.ceil((float)maxClips / rows);
		int width = areaWidth / columns;
		int height = areaHeight/ rows;
		
		// an owned gun shows its loaded clip first, shifting the other clips by one slot
		int clipOff = 0;
		// An owned gun shows its loaded clip in the first cell, full only when the current clip
		// holds ammoSize rounds.
		if (((GameBody)gun).gameBodyType() == GameBody.GAMEBODYTYPE_GUN && gun.owned()){
			clipOff = 1;
			int col = 0;
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef((float)col*width + x, -165.0f, 0.0f);
			GLSingleton.gl.glScalef(0.9f*width, 0.9f*height, 1.0f);
			if (gun.currentClipAmmo() == gun.ammoSize()){
				clipFull.drawToSquare();	
			}else{
				clipEmpty.drawToSquare();
			}
		}
		
		for (int clip = 0; clip < maxClips; clip++){
			// With clipOff 1 and 3 columns, clip 0 goes to row 0, column 1, and clip 2 goes to row
			// 1, column 0.
			int row = (clip + clipOff) / columns;
			int col = (clip + clipOff) % columns;
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glTranslatef((float)col*width + x, (float)y - row * 30, 0.0f);
			GLSingleton.gl.glScalef(0.9f*width, 0.9f*height, 1.0f);
			// Every clip of an unowned gun is locked. For an owned gun, clips below clips() are
			// full, those below the upgraded capacity are empty, and the rest stay locked.
			if (!gun.owned()){
				clipLocked.drawToSquare();
			}else{
				if (clip < gun.clips()){
					clipFull.drawToSquare();
				}else if (clip < upgradedClps){
					clipEmpty.drawToSquare();
				}else{
					clipLocked.drawToSquare();
				}
			}
		}
	}
	
	/**
	 * Pushes the matrix on entry and pops it on exit, and reloads the identity before each draw,
	 * so the caller's transform is left unchanged.
	 */
	public void render(){
		GLSingleton.gl.glPushMatrix();
		GLSingleton.gl.glLoadIdentity();
		
		// A 1024 by 768 black quad at half alpha dims everything behind the pop-up.
		GLSingleton.gl.glScalef(1024, 768, 1);
		bgColor.setValueFromX(0,0,0,0.5f);
		SpriteRenderer.renderSquareMeshWithTexturecolor(0, bgColor);
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(-90, -10, 0);
		GLSingleton.gl.glScalef(640, 480, 1);
		
		bgTex.drawToSquare();
		
		delegate.renderGeezer();
		
		// Button state is recomputed every frame from confirmMode and the weapon, so changes made
		// by purchases show up on the next render without any extra step.
		buttonUpgrade.holdDown = confirmMode == CONFIRMMODE_UPDGRADE;
		buttonBuyAmmo.holdDown = confirmMode == CONFIRMMODE_AMMO;
		buttonBuyWeapon.holdDown = confirmMode == CONFIRMMODE_GUN;
		
		WeaponProtocol gun = delegate.popup_getGun();
		
		// Buy-weapon and buy-ammo share a screen position, and gunOwned makes their enabled states
		// exclusive. Use and remove are split the same way by popup_gunIsActive.
		buttonBuyWeapon.enabled = !gunOwned();
		buttonBuyAmmo.enabled = gunOwned() && !ammoFull();
		buttonBuyAmmo.renderGreyOnNotEnabled = true;
		buttonUpgrade.enabled = gunOwned() && !upgradesDone();
		buttonUpgrade.renderGreyOnNotEnabled = true;
		buttonConfirm.enabled = confirmMode != CONFIRMMODE_NONE;
		buttonConfirm.renderGreyOnNotEnabled = true;
		buttonUse.enabled = gun.owned() && !delegate.popup_gunIsActive();
		buttonUse.renderGreyOnNotEnabled = true;
		buttonRemove.enabled = gun.owned() && delegate.popup_gunIsActive();
		// buttonDone is skipped here and drawn after the others so that it is drawn last.
		for (GLButton button : allButtons){
			if (button != buttonDone){
				button.render();
			}
		}
		buttonDone.render();
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef(-290, -30, 0);
		GLSingleton.gl.glScalef(190, 190, 1);
		TextureInfo tex = delegate.popup_getTextureForGun();
		tex.drawToSquare();

		// The price anchor is the left edge of the buy-ammo button, its centre x minus half its
		// width, and the price is drawn right-to-left from there.
		tempV.x = buttonBuyAmmo.position().x - 0.5f * buttonBuyAmmo.size().x;
		tempV2.setValueFromX(30,40);
		numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
		tempV.y = buttonBuyAmmo.position().y;
		// The one price slot beside the shared buy position shows the purchase price or the ammo
		// price, whichever button is enabled.
		if (buttonBuyWeapon.enabled){
			numberSprite.renderNumberLocationCharacterSizeDollarSign(
					gun.purchasePrice(), tempV, tempV2, true);
		}else if (buttonBuyAmmo.enabled){
			numberSprite.renderNumberLocationCharacterSizeDollarSign(
					gun.ammoPrice(), tempV, tempV2, true);
		}
		tempV.y = buttonUpgrade.position().y;
		if (buttonUpgrade.enabled){
			numberSprite.renderNumberLocationCharacterSizeDollarSign(
					gun.upgradePrice(), tempV, tempV2, true);
		}

		renderClips(gun);
		delegate.popup_getPlayer().renderMoney();
		
		// The character height is the width divided by the font's character ratio, so the glyphs
		// keep their proportions.
		tempV2.setValueFromX(20,20/font.characterRatio());
		tempV.setValueFromX(-100,145);
		font.mode = SubFont.FONTMODE_CENTER;
		font.renderStringLocationCharacterSize(infoString, tempV, tempV2);
		
		tempV2.setValueFromX(15,15/font.characterRatio());
		tempV.setValueFromX(buttonConfirm.position().x, buttonConfirm.position().y + 30);
		font.mode = SubFont.FONTMODE_CENTER;
		// The prompt sits 30 units above the confirm button's centre, and the matching price is
		// drawn 5 units above it.
		if (confirmMode == CONFIRMMODE_AMMO){
			font.renderStringLocationCharacterSize("Buy an Ammo Clip?", tempV, tempV2);
		}else if (confirmMode == CONFIRMMODE_UPDGRADE){
			font.renderStringLocationCharacterSize("Upgrade Ammo Capacity?", tempV, tempV2);
		}else if (confirmMode == CONFIRMMODE_GUN){
			font.renderStringLocationCharacterSize("Buy Gun feller?", tempV, tempV2);
		}
		
		tempV2.setValueFromX(20,30);
		tempV.setValueFromX(buttonConfirm.position().x, buttonConfirm.position().y + 5);
		numberSprite.mode = NumberSprite.NUMBERSPRITE_CENTER;
		if (confirmMode == CONFIRMMODE_AMMO){
			 numberSprite.renderNumberLocationCharacterSizeDollarSign(
				gun.ammoPrice(), tempV, tempV2, true);
		}else if (confirmMode == CONFIRMMODE_UPDGRADE){
			 numberSprite.renderNumberLocationCharacterSizeDollarSign(
				gun.upgradePrice(), tempV, tempV2, true);
		}else if (confirmMode == CONFIRMMODE_GUN){
			 numberSprite.renderNumberLocationCharacterSizeDollarSign(
				gun.purchasePrice(), tempV, tempV2, true);
		}
		
		GLSingleton.gl.glPopMatrix();
	}
	
	/**
	 * Resets every button, but only while the pop-up is showing.
	 */
	public void refresh(){
		if (showing){
			for (GLButton button : allButtons){
				button.reset();
			}
		}
	}
	
	/**
	 * When an action's checks pass, it only arms confirmMode. Otherwise only a lack of money is
	 * reported, with the shortfall, so an affordable press that fails the ownership, full or maxed
	 * checks does nothing.
	 */
	public void buttonPressed(GLButton button){
		FarmkilleData.Singleton().playButtonSound();
		if (button == buttonBuyAmmo){
			if (gunOwned() && canAffordAmmo() && !ammoFull()){
				confirmMode = CONFIRMMODE_AMMO;
			}else if (!canAffordAmmo()){
				delegate.onNotEnoughMoney(missingMoneyAmmo());
			}
		}else if (button == buttonUpgrade){
			if (gunOwned() && canAffordUpgrade() && !upgradesDone()){
				confirmMode = CONFIRMMODE_UPDGRADE;
			}else if (!canAffordUpgrade()){
				delegate.onNotEnoughMoney(missingMoneyUpgrade());
			}
		}else if (button == buttonBuyWeapon){
			if (!gunOwned() && canAffordGun()){
				confirmMode = CONFIRMMODE_GUN;
			}else if (!canAffordGun()){
				delegate.onNotEnoughMoney(missingMoneyGun());
			}
		}else if (button == buttonUse){
			delegate.selectGun();
		}else if (button == buttonRemove){
			delegate.deselectGun();
		}else if (button == buttonDone){
			showing = false;
		}
		else if (button == buttonConfirm){
			// Each case buys through the delegate, equips the gun with selectGun and logs an
			// analytics event named after the gun.
			switch (confirmMode) {
			case CONFIRMMODE_AMMO:
				delegate.buyAmmo();
				delegate.selectGun();
				// Ammo stays armed while another clip is affordable and fits, so repeated confirm
				// presses keep buying clips.
				if (!canAffordAmmo() || ammoFull()){
					clearConfirm();
				}
				FlurryAnalytics.logEvent(String.format("Ammo purchased : %s", delegate.popup_getGunName()));
				break;
			case CONFIRMMODE_UPDGRADE:
				delegate.upgradeGun();
				delegate.selectGun();
				clearConfirm();
				FlurryAnalytics.logEvent(String.format("Upgrade purchased : %s", delegate.popup_getGunName()));
				break;
			case CONFIRMMODE_GUN:
				delegate.buyGun();
				delegate.selectGun();
				clearConfirm();
				FlurryAnalytics.logEvent(String.format("Gun purchased : %s", delegate.popup_getGunName()));
				break;
			default:
				break;
			}
		}
		// The button reset is deferred to handleTouches, which runs it after its button loop ends.
		needRefresh = true;
	}
		
    /**
     * Looks up a public method of this class by name that takes one GLButton. On failure it logs
     * the exception and returns null.
     */
    private Method CreateButtonMethod(String name)
    {
        Method method;
        try { 
                method = getClass().getMethod(name,GLButton.class);
        } catch (Exception ex){        
                Utilities.LogException(ex);
                method = null;
        }
        
        return method;
        
    }
	
	/**
	 * Every button calls buttonPressed, either on touch down or on touch up as onDown selects.
	 * Adding the button to allButtons sets its touch priority and drawing order.
	 */
	public GLButton subInitButtonWithTexNameOnDown(String texName, boolean onDown){
		GLButton button = new GLButton(gameInstance);
		allButtons.add(button);
		if (!onDown){
			button.setCallbacksToonDownonUp(this,null, CreateButtonMethod("buttonPressed"));
		}else
		{
			button.setCallbacksToonDownonUp(this,CreateButtonMethod("buttonPressed"), null);
		}
		button.texInfo().setTextureNameLoad(texName, true);
		return button;
	}
	
	public void initButtons(){
		// All buttons are created with onDown true, so buttonPressed fires on touch down.
		buttonDone = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png", true);
		buttonDone.texInfo().setUVFromULBR(0.8730f,0.3496f,1.0f,0.5742f);
		buttonDone.size().setValueFromX(230,128);
		buttonDone.position().setValueFromX(400,320);
		buttonDone.colorDown().setValueFromX(0.8f, 0.8f, 1.0f, 1.0f);
		buttonDone.pressTimeOffset = 0.3f;
		
		buttonUse = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png", true);
		buttonUse.texInfo().setUVFromULBR(0.0977f,0.5547f,0.1563f,0.8320f);
		// With temp at 50, the buttons sit at y 17 (buy ammo and buy weapon), -43 (upgrade), -103
		// (use and remove) and -188 (confirm).
		float temp = 50;
		buttonUse.size().setValueFromX(284,60);
		buttonUse.position().setValueFromX(55,temp-153);
		
		buttonRemove = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png", true);
		buttonRemove.texInfo().setUVFromULBR(0.1563f,0.5547f,0.2148f,0.8320f);
		buttonRemove.size().setValueFromX(284,60);
		buttonRemove.position().setValueFromX(55,temp-153);
		
		buttonBuyAmmo = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png", true);
		buttonBuyAmmo.texInfo().setUVFromULBR(0.0391f	,0.3750f,0.0977f,0.6523f);
		buttonBuyAmmo.texDownInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonBuyAmmo.texDownInfo().setUVFromULBR(0.0391f	,0.6523f,0.0977f,0.9297f);
		buttonBuyAmmo.size().setValueFromX(284,60);
		buttonBuyAmmo.position().setValueFromX(55,temp-33);
		
		buttonUpgrade = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png", true);
		buttonUpgrade.texInfo().setUVFromULBR(0.1563f,0.0000f,0.2148f,0.2773f);
		buttonUpgrade.texDownInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonUpgrade.texDownInfo().setUVFromULBR(0.1563f,0.2773f,0.2148f,0.5547f);
		buttonUpgrade.size().setValueFromX(284,60);
		buttonUpgrade.position().setValueFromX(55,temp-93);
		
		buttonConfirm = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png", true);
		buttonConfirm.texInfo().setUVFromULBR(0.9006f,0.0150f,0.9934f,0.2923f);
		buttonConfirm.size().setValueFromX(284,95);
		buttonConfirm.position().setValueFromX(55,temp-238);
		buttonConfirm.colorDown().setValueFromX(0.8f, 0.8f, 1.0f, 1.0f);
		buttonConfirm.pressTimeOffset = 0.3f;
		
		buttonBuyWeapon = subInitButtonWithTexNameOnDown("SHOP\\ShopSS.png", true);
		buttonBuyWeapon.texInfo().setUVFromULBR(0.0977f,0.2773f,0.1563f,0.5547f);
		buttonBuyWeapon.texDownInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
		buttonBuyWeapon.texDownInfo().setUVFromULBR(0.0977f,0.0000f,0.1563f,0.2773f);
		buttonBuyWeapon.size().setValueFromX(284,60);
		buttonBuyWeapon.position().setValueFromX(55,temp-33);
		
		
	}
	
	/**
	 * Stops at the first button that reports the touch as used, so one call triggers at most one
	 * button.
	 */
	public void handleTouches(List<TouchInfo> activeTouches){
		for(GLButton button : allButtons){
			boolean used = button.handleTouches(activeTouches);
			if (used){
				break;
			}
		}
		if (needRefresh){
			refresh();
			needRefresh = false;
		}
	}
	
	/**
	 * Must be assigned before showPopUp, render or buttonPressed, because the constructor leaves
	 * it null.
	 */
	public GunPopUpMenuDelegate delegate;
	boolean showing;
	/**
	 * Scratch vectors reused by showPopUp and render for positions and character sizes.
	 */
	Vector2f tempV = new Vector2f();
	Vector2f tempV2 = new Vector2f();
	Vector4f bgColor = new Vector4f();
	
	
	TextureInfo bgTex;
	TextureInfo clipEmpty;
	TextureInfo clipFull;
	TextureInfo clipLocked;
	
	FontInfo font;
	NumberSprite numberSprite;
	
	ArrayList<GLButton> allButtons = new ArrayList<GLButton>(); 
	GLButton buttonUse;
	GLButton buttonRemove;
	GLButton buttonBuyAmmo;
	GLButton buttonUpgrade;
	GLButton buttonBuyWeapon;
	GLButton buttonDone;
	GLButton buttonConfirm;
	
	GameInstance gameInstance;
	boolean needRefresh;

	/**
	 * Holds one of the CONFIRMMODE constants.
	 */
	int confirmMode;
	
	String infoString;
	
	/**
	 * Creates the textures, font and number sprite, then the buttons.
	 */
	public GunPopUpMenu(GameInstance gI){
		gameInstance = gI;
		bgTex = new TextureInfo("SHOP\\ShopSS.png", true);
		bgTex.setUVFromULBR(0.21484f	,0.0000f,0.68395f,0.6250f);
		
		// The clip images get their texture coordinates later, in showPopUp, from the delegate.
		clipEmpty = new TextureInfo("Weapons\\AmmoClipsSS.png", true);
		clipFull = new TextureInfo("Weapons\\AmmoClipsSS.png", true);
		clipLocked = new TextureInfo("Weapons\\AmmoClipsSS.png", true);
		font = new FontInfo("test");
		numberSprite = new NumberSprite("numbers");
		initButtons();
		
	}
}
