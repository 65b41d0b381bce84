/*
 * Runs the weapon shop screen. It lays out two overlapping buttons per gun, one for buying and one
 * for ammo, and draws them with locked, new and low-ammo overlays plus prices and clip counts. It
 * turns taps into a selected gun and then opens a pop-up, which calls back here to buy, upgrade,
 * refill, select or deselect that gun. gunButtonPressed must set selectedGun before any pop-up
 * callback reads it, and refresh re-syncs button state after each purchase or selection change.
 * The constructor builds every button, but the owner must assign player and delegate before
 * render, animate or touch handling.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.GameBody;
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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the pop-up's delegate, so every pop-up query and purchase runs against selectedGun and
 * the shared player.
 */
public class WeaponSelectMenu implements GunPopUpMenuDelegate
{
	public static final String ALERT_TITLE = "Hello";
	public static final String ALERT_MESSAGE = "Message";
	public static final String ALERT_BUYGUN = "Buy Gun";
	public static final String ALERT_BUYAMMO = "Buy Ammo";
	public static final String ALERT_SELECT = "Select Gun";
	public static final String ALERT_DESELECT = "Deselect Gun";
	public static final String ALERT_CANCEL = "Done";
	
	/**
	 * Length in seconds of one flash cycle; overlays that flash are drawn only while flashTimer is
	 * below FLASHON, so they show for the first half of each second.
	 */
	public static final float FLASHTIME = 1.f;
	public static final float FLASHON = 0.5f;
	
	/**
	 * Assigned from outside after construction; nearly every method dereferences it, so it must be
	 * set before the menu is drawn or touched.
	 */
	public ZombieDefensePlayer player;
	/**
	 * Receives money shortfalls, geezer drawing and shop drawing forwarded from this menu and its
	 * pop-up.
	 */
	public WeaponSelectProtocol delegate;
	
	GameInstance gameInstance; 
	
	Vector4f bgColor;
	GunPopUpMenu popUpMenu;
        TextureInfo lowAmmoTex;
        TextureInfo selectedTex;
        TextureInfo lockedTex;
        TextureInfo newTex;
        FontInfo font;
        /**
         * Wrapped by animate into the range zero to FLASHTIME, so all flashing overlays stay in
         * phase with each other.
         */
        float flashTimer;
        NumberSprite numberSprite;
        
	/**
	 * Scratch vectors overwritten by each render helper before use, which avoids allocating during
	 * drawing.
	 */
	Vector2f tempV = new Vector2f();
	Vector2f tempV2 = new Vector2f();
	/**
	 * Filled by initButtons with a label string for each gun key.
	 */
	HashMap<String, String> gunButtonTexNames = new HashMap<String, String>();
	/**
	 * Both this map and gunAmmoButtons are filled together for the same gun keys, so a key found
	 * in one is always in the other.
	 */
	HashMap<String, GLButton> gunBuyButtons = new HashMap<String, GLButton>();
	HashMap<String, GLButton> gunAmmoButtons = new HashMap<String, GLButton>();
	/**
	 * Holds both buttons of each gun, 24 in all, in creation order; that order decides which
	 * overlapping button gets a touch first.
	 */
	List< GLButton > allButtons = new ArrayList< GLButton >();
	/**
	 * Null until a gun button is pressed, and reset to null at the start of each press; the pop-up
	 * callbacks read it.
	 */
	String selectedGun;
        
        /**
         * Appends, without clearing results, the button texture of each gun whose lock ends
         * exactly on this day; for day 3, a gun locked at 2 and open at 3 is added. Hardcore mode
         * and pre-unlocked guns add nothing.
         */
        public void getUnlockedItemsForDayResults(int day, List<TextureInfo> results)
        {
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext())
            {
                String key = it.next();
                WeaponProtocol item = player.getGun(key);
                if( !player.hardcore() )
                {
                    if(item.isLocked(day-1) && !item.isLocked(day))
                    {
                        if( !player.preUnlockedItems.contains(key) )
                        {
                            GLButton button = gunBuyButtons.get(key);
                            results.add( button.texInfo() );
                        }
                    }
                }
            }
        }
        
        /**
         * Returns true at the first gun still locked at the player's highest level and not
         * pre-unlocked; in hardcore mode it always returns false.
         */
        public boolean hasLockeditems()
        {
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext())
            {
                String key = it.next();
                WeaponProtocol item = player.getGun(key);
                if( !player.hardcore() )
                {
                    if( item.isLocked(player.highestLevel) )
                    {
                        if( !player.preUnlockedItems.contains(key) )
                        {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
        
        /**
         * Marks every gun still locked at the highest level as pre-unlocked, so later lock checks
         * treat it as open; the contains test keeps keys from being added twice.
         */
        public void unLockAllItems()
        {
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext())
            {
                String key = it.next();
                WeaponProtocol item = player.getGun(key);
                if( !player.hardcore() )
                {
                    if( item.isLocked(player.highestLevel) )
                    {
                        if( !player.preUnlockedItems.contains(key) )
                        {
                            player.preUnlockedItems.add(key);
                        }
                    }
                }
            }
        }
        
        /**
         * Same rule as getUnlockedItemsForDayResults, but appends gun keys instead of textures.
         */
        public void getUnlockedItemNamesForDayResults(int day, List<String> results)
        {
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext())
            {
                String key = it.next();
                WeaponProtocol item = player.getGun(key);
                
                if( !player.hardcore() )
                {
                if(item.isLocked(day-1) && !item.isLocked(day))
                {
                    if( !player.preUnlockedItems.contains(key) )
                    {
                        results.add(key);
                    }
                }
                }
            }
        }
        
	/**
	 * Forwards the pop-up's shortfall to the owner unchanged.
	 */
	@Override
	public void onNotEnoughMoney( int price )
	{
	    delegate.onNotEnoughMoney(price);
	}
	
        public void animate(float secondsElapsed)
        {
            flashTimer += secondsElapsed;
            // The subtraction loop keeps the phase instead of resetting it: 0.9 plus 0.3 gives
            // 1.2, which wraps to 0.2, and a long frame can wrap more than once.
            while( flashTimer > FLASHTIME )
            {
                flashTimer-= FLASHTIME;
            }
            Iterator<GLButton> it = allButtons.iterator();
            while(it.hasNext()) 
            {
                GLButton bt = it.next();
                bt.animate(secondsElapsed);
            }
            
            // The pop-up only advances while it is visible, so its animation pauses while hidden.
            if( popUpMenu.showing )
            {
                popUpMenu.animate(secondsElapsed);
            }
        }
        
        /**
         * Draws right-aligned digits near the bottom-right corner of each open, non-handgun gun:
         * purchase price until the gun is owned, ammo price after. Locked guns get no price
         * because render draws the lock overlay there.
         */
        public void renderPrices()
        {
            numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext()) 
            {
                String key = it.next();
                if( key.equals("handgun") ){ continue; }
                WeaponProtocol gun = player.getGun(key);
                if( !player.hardcore() )
                {
                if( gun.isLocked(player.highestLevel) )
                {
                    if( !player.preUnlockedItems.contains(key) )
                    {
                        continue;
                    }
                }
                }
                GLButton button = gunBuyButtons.get(key);
                // Digits are 30 by 40; the anchor is the button's right edge minus 15 and bottom
                // edge plus 20, so for a 158.75 button at the origin it lands at (64.375,
                // -59.375).
                tempV2.setValueFromX(30,40);
                tempV.setValueFromVector(button.position());
                tempV.x +=button.size().x*.5f;
                tempV.y-=button.size().y*.5f;
                tempV.y+=tempV2.y*.5f;
                tempV.x-=tempV2.x*.5f;
                int price = gun.purchasePrice();
                if( gun.owned() )
                {
                    price = gun.ammoPrice();
                }
                numberSprite.renderNumberLocationCharacterSizeDollarSign(price, tempV, tempV2, true);
            }
        }

        /**
         * Shows the clip count for owned, open, non-handgun guns, using the same anchor as the
         * price.
         */
        public void renderAmmoCounts()
        {
            numberSprite.mode = NumberSprite.NUMBERSPRITE_RTL;
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext()) 
            {
                String key = it.next();
                if( key.equals("handgun") ){ continue; }
                WeaponProtocol gun = player.getGun(key);
                if( !gun.owned() )
                {
                    continue;
                }
                if( !player.hardcore() )
                {
                if( gun.isLocked(player.highestLevel) )
                {
                    if( !player.preUnlockedItems.contains(key) )
                    {
                        continue;
                    }
                }
                }
                GLButton button = gunBuyButtons.get(key);
                tempV2.setValueFromX(30,40);
                tempV.setValueFromVector(button.position());
                tempV.x +=button.size().x*.5f;
                tempV.y -= button.size().y*.5f;
                // Raising by 1.5 digit heights, 60 instead of the price's 20, puts the count
                // exactly one digit row above the price.
                tempV.y += 1.5*tempV2.y;
                tempV.x -=tempV2.x*.5f;
                numberSprite.renderNumberLocationCharacterSizeDollarSign( gun.clips(), tempV, tempV2, false);
            }
        }
        
        /**
         * Writes each gun key centred near the top of its button, 15 wide and 15/characterRatio
         * tall, black when unowned and yellow when owned.
         */
        public void renderNames()
        {
            numberSprite.mode = NumberSprite.NUMBERSPRITE_CENTER;
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext()) 
            {
                String key = it.next();
                GLButton button = gunBuyButtons.get(key);
                tempV2.setValueFromX(15, 15/font.characterRatio());
                tempV.setValueFromVector(button.position());
                tempV.y+=-10.f+button.size().y*.5f-tempV2.y*.5f;
                WeaponProtocol gun = player.getGun(key);
                if( !gun.owned() )
                {
                    // The colour is set on the font's shared colour object, so it stays in effect
                    // for later text drawn with this font.
                    font.color().setValueFromX(.0f, .0f, .0f, 1.f);
                }else
                {
                    font.color().setValueFromX(1.f, 1.f, .0f, 1.f);
                }
                font.mode = SubFont.FONTMODE_CENTER;
                font.renderStringLocationCharacterSize(key, tempV, tempV2);
            }
        }
        
        /**
         * Draws the whole screen in layers: background, all buttons, one overlay per gun, the
         * owner's shop art, prices and counts, and finally the pop-up on top so it covers
         * everything.
         */
        public void render()
	{
	    GLSingleton.gl.glPushMatrix();
            GLSingleton.gl.glLoadIdentity();
            // Scaling by 1024 by 768 makes the unit background square fill the screen; the push
            // and pop at either end restore the caller's matrix.
            GLSingleton.gl.glScalef(1024.f, 768.f, 1);
	    bgColor.setValueFromX(0,0,0,1.f);
	    SpriteRenderer.renderSquareMeshWithTexturecolor(-1,bgColor);
            Iterator<GLButton> it = allButtons.iterator();
            while(it.hasNext()) 
            {
                GLButton bt = it.next();
                bt.render();
            }
            Iterator<String> keyIt = gunBuyButtons.keySet().iterator();
            while(keyIt.hasNext()) 
            {
                String key = keyIt.next();
                WeaponProtocol item = player.getGun(key);
                // Overlays go in priority order: lock first, then the new badge, then the low-ammo
                // warning, and each continue stops lower-priority overlays on the same gun.
                if( !player.hardcore() )
                {
                if( item.isLocked(player.highestLevel) )
                {
                    if( !player.preUnlockedItems.contains(key) )
                    {
                        GLButton button = gunBuyButtons.get(key);
                        // Each overlay resets the modelview and then translates and scales from
                        // its button, so the background scale does not leak into it.
                        GLSingleton.gl.glLoadIdentity();
                        GLSingleton.gl.glTranslatef(button.position().x, button.position().y, 0);
                        GLSingleton.gl.glScalef(button.size().x, button.size().y, 1);
                        lockedTex.drawToSquare();
                        tempV2.setValueFromX(30.f, 30.f/font.characterRatio());
                        tempV.x = button.position().x;
                        tempV.y = button.position().y - (.5f * button.size().y - .6f*tempV2.y);
                        font.color().setValueFromX(1f, 1f, 1f, 1f);
                        font.mode = SubFont.FONTMODE_CENTER;
                        // The label shows unlockLevel()+1, so a gun with unlock level 4 reads "Day
                        // 5".
                        font.renderStringLocationCharacterSize(String.format("Day %d", item.unlockLevel()+1), tempV, tempV2);
                        continue;
                    }
                }
                }
                // The new-item badge flashes on the same one-second cycle and hides every other
                // overlay for that gun.
                if( player.newUnlockedItems.contains(key) && flashTimer < FLASHON )
                {
                    GLButton button = gunBuyButtons.get(key);
                    GLSingleton.gl.glLoadIdentity();
                    // Keeps the badge's 270 by 163 proportions; a button 158.75 wide gives a badge
                    // about 95.8 high.
                    float h = button.size().x*163.f/270.f;
                    float roty = .0f;
                    GLSingleton.gl.glTranslatef(button.position().x, button.position().y + roty, 0);
                    GLSingleton.gl.glScalef(button.size().x, h, 1);
                    newTex.drawToSquare();
                    continue;
                }
                if( item.owned() )
                {
                    // Owned guns with one clip or fewer, other than the handgun, flash the warning
                    // over the ammo button.
                    if( item.clips() <= 1 )
                    {
                        if( !key.equals("handgun") )
                        {
                            if( flashTimer < FLASHON )
                            {
                            GLButton button = gunAmmoButtons.get(key);
                            // The check uses the foreground texture, which refresh sets only on
                            // active guns, so only guns in the active list show the warning.
                            if( button.texFGInfo.isValid() )
                            {
                                GLSingleton.gl.glLoadIdentity();
                                GLSingleton.gl.glTranslatef(button.position().x, button.position().y, 0);
                                GLSingleton.gl.glScalef(button.size().x, button.size().y, 1);
                                lowAmmoTex.drawToSquare();
                            }
                            }
                        }
                    }
                }
            }
            // The shop art comes after the overlays but before the numbers, so prices and counts
            // stay visible over it.
            delegate.renderShop();
            renderPrices();
            renderAmmoCounts();
            if( popUpMenu.showing() )
            {
                popUpMenu.render();
            }
	    GLSingleton.gl.glPopMatrix();
	}
	
        /**
         * True if any gun key is still in the player's new-item list.
         */
        public boolean hasNewItem()
        {
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext()) 
            {
                String key = it.next();
                if( player.newUnlockedItems.contains(key) )
                {
                    return true;
                }
            }
            return false;
        }
        
	/**
	 * Re-syncs buttons with player state; it must run after any change to ownership or the
	 * active-gun list, which is why every purchase and selection path calls it.
	 */
	public void refresh()
	{
            Iterator<String> it = gunBuyButtons.keySet().iterator();
            while(it.hasNext()) 
            {
                String key = it.next();
                WeaponProtocol gun = player.getGun(key);
                GLButton button = gunBuyButtons.get(key);
                // Exactly one button of each pair is enabled: buy while unowned, ammo once owned,
                // so only one of the overlapping pair takes touches.
                button.enabled = !gun.owned();
                button = gunAmmoButtons.get(key);
                button.enabled = gun.owned();
                // The selection marker is cleared on every gun before being put back on active
                // guns only, so deselected guns lose it.
                button.texFGInfo.setTextureNameLoad(null, false);
            }
	    for( GLButton bt : allButtons )
	    {
                // Resetting every button clears any pressed look left from the tap that led here.
                bt.reset();
	    }
	    List<String> guns = new ArrayList<String>();
	    player.getActiveGuns(guns);
	    for( String gun : guns )
	    {
		gunAmmoButtons.get(gun).texFGInfo.setTextureNameLoad(selectedTex.name(), true);
                gunAmmoButtons.get(gun).texFGInfo.copyUVs(selectedTex.uvCoordinates());
	    }
	}

	@Override
	public void renderGeezer()
	{
	    delegate.renderGeezer();
	}
	
	@Override
	public boolean upgradeGun()
	{
	    // Charges upgradePrice only when the gun is below maxUpgrades and the player can pay;
	    // otherwise nothing changes and it returns false.
	    WeaponProtocol gun = player.getGun(selectedGun);
	    if( gun.upgradeLevel() < gun.maxUpgrades() )
	    {
	    	int price = gun.upgradePrice();
		if( price <= player.money )
		{
		    player.money -=price;
		    gun.incrUpgradeLevel();
		    refresh();
		    return true;
		}
	    }
	    return false;
	}
	
	@Override
	public boolean buyGun()
	{
	    WeaponProtocol gun = player.getGun(selectedGun);
	    int price = gun.purchasePrice();
	    // A price equal to the player's money is allowed, since only a strictly higher price is
	    // refused.
	    if( price > player.money )
	    {
		return false;
	    }
	    player.money-=price;
	    gun.buy();
	    refresh();
	    return true;
	}
	
	@Override
	public boolean buyAmmo()
	{
            WeaponProtocol gun = player.getGun(selectedGun);
	    // Caps clips by upgrade level: maxClips 10 with maxUpgrades 3 gives ceil(10*1/4)=3 at
	    // level 0, ceil(10*2/4)=5 at level 1, and 10 at level 3.
	    int maxclips = (int) FloatMath.ceil( (float)(gun.maxClips() * (gun.upgradeLevel()+1)) / (gun.maxUpgrades()+1.f) );
	    if( gun.clips() < maxclips )
	    {
		int price = gun.ammoPrice();
		if( price <= player.money )
		{
		    player.money-= price;
		    gun.addClip();
		    refresh();
		    return true;
		}
	    }
	    return false;
	}
	
	@Override
	public void selectGun()
	{
	    // Builds a fresh copy of the active list to test membership, so a gun already active is
	    // not added again.
	    List<String> guns = new ArrayList<String>();
	    player.getActiveGuns(guns);
	    if( guns.contains(selectedGun)==false )
	    {
		player.addActiveGun(selectedGun);
		refresh();
	    }
	}
	
	@Override
	public void deselectGun()
	{
	    List<String> guns = new ArrayList<String>();
	    player.getActiveGuns(guns);
	    if( guns.contains(selectedGun) )
	    {
		// Removes by the gun's position in the fresh copy of the active list; nothing happens if
		// the gun is not active.
		player.removeActiveGunAtIndex(guns.indexOf(selectedGun));
		refresh();
	    }
	}
	
	/**
	 * Opens the pop-up, which reads selectedGun through the popup_ callbacks.
	 */
	public void showAlertForSelectedGun()
	{
	    popUpMenu.showPopUp();
	}
	
	@Override
	public TextureInfo popup_getTextureForGun()
	{ 
	    // Uses the ammo button's texture, which shows the cell just before texIndexForGun's index.
	    GLButton button = gunAmmoButtons.get(selectedGun);
	    return button.texInfo();
	}
        
        @Override
	public WeaponProtocol popup_getGun()
	{ 
	    return player.getGun(selectedGun);
	}
        
        @Override
        public String popup_getGunName()
        {
            return selectedGun;
        }
        
	@Override
	public ZombieDefensePlayer popup_getPlayer()
	{
	    return player;
	}
	
	@Override
	public boolean popup_gunIsActive()
	{
	    // Checks a fresh copy of the player's active guns for selectedGun.
	    List<String> guns = new ArrayList<String>();
	    player.getActiveGuns(guns);
	    return guns.contains(selectedGun);
	}
	
	/**
	 * Finds the pressed gun by comparing button identity against both maps, clears its new flag,
	 * and then either prompts an early unlock or opens the pop-up.
	 */
	public void gunButtonPressed( GLButton sender )
	{
	    // If the sender matches no button, selectedGun stays null for the rest of the method.
	    selectedGun = null;
	    Iterator<String> it = gunBuyButtons.keySet().iterator();
	    while(it.hasNext())
	    {
		String name = it.next();
		GLButton buyButton = gunBuyButtons.get(name);
		if(buyButton == sender)
		{
		    selectedGun = name;
		    break;
		}
		GLButton ammoButton = gunAmmoButtons.get(name);
		if(ammoButton == sender)
		{
		    selectedGun = name;
		    break;
		}
	    }
            
            if( player.newUnlockedItems.contains(selectedGun) )
            {
                player.newUnlockedItems.remove(selectedGun);
            }
	    WeaponProtocol gun = player.getGun(selectedGun);
            // A locked gun triggers the unlock prompt and returns early, so neither the sound nor
            // the pop-up happens and the sender is not reset.
            if( !player.hardcore() )
            {
            if( gun.isLocked(player.highestLevel) )
            {
                if( !player.preUnlockedItems.contains(selectedGun))
                {
                    // A gun of grenade-collection type is priced at three times its ammo price for
                    // early unlock; other guns use their purchase price.
                    if(((GameBody)gun).gameBodyType()==GameBody.GAMEBODYTYPE_GRENADECOLLECTION)
                    {
                        player.promptEarlyUnlockForDescrPrice(selectedGun, gun.weaponDescription(), gun.ammoPrice()*3);
                    }else
                    {
                        player.promptEarlyUnlockForDescrPrice(selectedGun, gun.weaponDescription(), gun.purchasePrice());
                    }
                    return;
                }
            }
            }
            // The sound plays only on the path that opens the pop-up.
            FarmkilleData.Singleton().playButtonSound();
	    showAlertForSelectedGun();
            sender.reset();
	}
        
        // Maps a cell of the 5x5 weapon sprite sheet to the texture's UVs.
        @Override
        public void getTexCoordsforWeaponIndex(TextureInfo tex, int cellIndex)
        {
            // Cells are counted row by row: cell 7 gives row 1, column 2, so u runs from 0.4 to
            // 0.6 and v from 0.2 to 0.4.
            int rows = 5, cols = 5;
            int row = cellIndex/cols;
            int col = cellIndex%cols;
            int rowp1 = row+1;
            int colp1 = col+1;
            float xticksize = 1.f/(float)(cols);
            float yticksize = 1.f/(float)(rows);
            // Entries 4 to 7 hold the row's upper v, and 0 to 3 the lower v at row+1; a cell of 25
            // or more would push v past 1.
            tex.uvCoordinates()[0+4] = col*xticksize;
            tex.uvCoordinates()[1+4] = row*yticksize;
            
            tex.uvCoordinates()[2+4] = colp1*xticksize;
            tex.uvCoordinates()[3+4] = row*yticksize;
            
            tex.uvCoordinates()[0] = col*xticksize;
            tex.uvCoordinates()[1] = rowp1*yticksize;

            tex.uvCoordinates()[2] = colp1*xticksize;
            tex.uvCoordinates()[3] = rowp1*yticksize;
        }       
        
        /**
         * Maps each gun key to an odd sheet cell; an unknown key logs an error and returns 0. Buy
         * buttons mostly use this cell and ammo buttons the one before it.
         */
        @Override
        public int texIndexForGun(String name)
        {
            int index = 0;
            
            if(name.equals("handgun"))
            {
                index = 1;
            }
            
            else if( name.equals("revolver") )
            {
                index = 5;
            }
            else if( name.equals("magnum") )
            {
                index = 3;
            }else
            if( name.equals("uzi") )
            {
                index = 7;
            }else
            if( name.equals("shotgun") )
            {
                index = 9;
            }else
            if( name.equals("machinegun") )
            {
                index = 11;
            }else
            if( name.equals("heavymg") )
            {
                index = 13;
            }else
            if( name.equals("sniper") )
            {
                index = 15;
            }else
            if( name.equals("rpg") )
            {
                index = 17;
            }else
            if( name.equals("grenade") )
            {
                index = 19;
            }else
            if( name.equals("bomb") )
            {
                index = 21;
            }else
            if( name.equals("dynamite") )
            {
                index = 23;
            }else
            {
                Log.e("Tag", String.format("unknown gun"));
            }
            return index;
        }
        
	/**
	 * Looks up a public method of this class that takes one GLButton, for use as a button
	 * callback; on failure it logs the exception and returns null.
	 */
	private Method CreateButtonMethod( String methodname )
	{
		Class c;
	    try
	    {
	     Class[] paramTypes = new Class[1];
	     paramTypes[0] =  GLButton.class;
	     Method method;
	     c = this.getClass();
	     method = c.getMethod(methodname, paramTypes);
	     return method;
	    }
	    catch( Exception ex )
	    {
			Utilities.LogException( ex );
	    }	
		return null;
	}
	
        public void subInitButtonInRowColumngunNamecallback(int row, int column, String gunName, Method callback)
        {
            // The grid uses 635/4 = 158.75 square buttons, with the first centre at x -332.625 and
            // y 155.625; columns step right and rows step down by one width, so row 2, column 3
            // sits at (143.625, -161.875).
            float span = 635.f;
	    float buttonwidth = span / 4.f;
	    float buttonheight = buttonwidth;
            float buttondistancetoplace = buttonwidth;
	    float origin = -412.f;
	    origin += buttonwidth*.5f;
	    float originy = 235.f;
            originy -= buttonwidth*.5f;
            int gunIndex = 0;
            GLButton newButton = new GLButton( gameInstance );
            newButton.size().setValueFromX(buttonwidth, buttonheight);
            newButton.position().setValueFromX(origin + column*buttondistancetoplace, originy - buttonwidth*row);
            gunIndex = texIndexForGun(gunName);
            // The buy button shows the gun's cell over background cell 24.
            newButton.texInfo().setTextureNameLoad("Weapons\\WeaponStore_16.png", true);
            // These four guns use the cell before their index for the buy button too, so both of
            // their buttons show the same image.
            if( gunName.equals("bomb") || gunName.equals("dynamite") || gunName.equals("grenade") || gunName.equals("handgun") )
            {
                this.getTexCoordsforWeaponIndex(newButton.texInfo(), gunIndex-1);
            }else
            {
                this.getTexCoordsforWeaponIndex(newButton.texInfo(), gunIndex);
            }
            newButton.texBGInfo.setTextureNameLoad("Weapons\\WeaponStore_16.png", true);
            this.getTexCoordsforWeaponIndex(newButton.texBGInfo, 24);
            newButton.colorDown().setValueFromX(.8f, .8f, 1.f, 1.f);
            newButton.pressTimeOffset = 0.3f;
            newButton.setCallbacksToonDownonUp(this, callback, null);
            this.gunBuyButtons.put(gunName, newButton);
            this.allButtons.add(newButton);
            
            // The ammo button takes the same place and size as the buy button, showing the cell
            // before the gun's index over background cell 23.
            newButton = new GLButton( gameInstance );
            newButton.size().setValueFromX(buttonwidth, buttonheight);
	    newButton.position().setValueFromX(origin + column*buttondistancetoplace, originy - buttonwidth*row);
            newButton.texInfo().setTextureNameLoad("Weapons\\WeaponStore_16.png", true);
            this.getTexCoordsforWeaponIndex(newButton.texInfo(), gunIndex-1);
            newButton.texBGInfo.setTextureNameLoad("Weapons\\WeaponStore_16.png", true);
            this.getTexCoordsforWeaponIndex(newButton.texBGInfo, 23);
            // Both buttons share the callback, so gunButtonPressed resolves the gun from either
            // one.
            newButton.setCallbacksToonDownonUp(this, callback, null);
            newButton.colorDown().setValueFromX(.8f, .8f, 1.f, 1.f);
            newButton.pressTimeOffset = 0.3f;
            this.gunAmmoButtons.put(gunName, newButton);
            this.allButtons.add(newButton);
        }
        
	/**
	 * Builds a 3 by 4 grid with rows 0 to 2 and columns 0 to 3; the handgun gets no callback
	 * method while the other guns all use gunButtonPressed.
	 */
	public void initButtons()
	{
		subInitButtonInRowColumngunNamecallback(0, 0, "handgun", null);
		subInitButtonInRowColumngunNamecallback(1, 0, "magnum", CreateButtonMethod("gunButtonPressed"));
		subInitButtonInRowColumngunNamecallback(2, 0, "revolver", CreateButtonMethod("gunButtonPressed"));
		
		subInitButtonInRowColumngunNamecallback(0, 1, "uzi", CreateButtonMethod("gunButtonPressed"));
		subInitButtonInRowColumngunNamecallback(1, 1, "machinegun", CreateButtonMethod("gunButtonPressed"));
		subInitButtonInRowColumngunNamecallback(2, 1, "heavymg", CreateButtonMethod("gunButtonPressed"));
		
		subInitButtonInRowColumngunNamecallback(0, 2, "rpg", CreateButtonMethod("gunButtonPressed"));
		subInitButtonInRowColumngunNamecallback(1, 2, "sniper", CreateButtonMethod("gunButtonPressed"));
		subInitButtonInRowColumngunNamecallback(2, 2, "shotgun", CreateButtonMethod("gunButtonPressed"));
		
		subInitButtonInRowColumngunNamecallback(0, 3, "grenade", CreateButtonMethod("gunButtonPressed"));
		subInitButtonInRowColumngunNamecallback(1, 3, "bomb", CreateButtonMethod("gunButtonPressed"));
		subInitButtonInRowColumngunNamecallback(2, 3, "dynamite", CreateButtonMethod("gunButtonPressed"));
                this.gunButtonTexNames.put("handgun", "01 Gun");
                this.gunButtonTexNames.put("magnum", "02 Magnum");
                this.gunButtonTexNames.put("revolver", "03 Revolver");
                this.gunButtonTexNames.put("uzi", "04 Uzi");
                this.gunButtonTexNames.put("shotgun", "05 Shotgun");
                this.gunButtonTexNames.put("machinegun", "06 MachineGun");
                this.gunButtonTexNames.put("heavymg", "07 HeavyMG");
                this.gunButtonTexNames.put("sniper", "08 Sniper");
                this.gunButtonTexNames.put("rpg", "09 RPG");
                this.gunButtonTexNames.put("grenade", "10 Granade");
                this.gunButtonTexNames.put("bomb", "11 Bomb");
                this.gunButtonTexNames.put("dynamite", "12 Dynamite");
                // The selection marker and low-ammo overlay are cells 1 and 19 of the same weapon
                // sheet.
                selectedTex = new TextureInfo("Weapons\\WeaponStore_16.png", true);
                this.getTexCoordsforWeaponIndex(selectedTex, 1);
                lowAmmoTex = new TextureInfo("Weapons\\WeaponStore_16.png", true);
                this.getTexCoordsforWeaponIndex(lowAmmoTex, 19);
	}
        
	/**
	 * The pop-up is modal: while it shows, it takes every touch and the buttons get none.
	 */
	public boolean handleTouches(List<TouchInfo> activeTouches)
	{
	    if( popUpMenu.showing )
	    {
		popUpMenu.handleTouches(activeTouches);
		return true;
	    }
	    boolean responded = false;
            
            // Stops at the first button that reports a response; since each buy button is added
            // before its ammo twin, it gets first chance at a touch on their shared area.
            Iterator<GLButton> it = allButtons.iterator();
            while(it.hasNext()) 
            {
                GLButton bt = it.next();
                if(responded == true){ break; }
                if( !responded )
                {
                    responded = bt.handleTouches(activeTouches);
                }
                else
                {
                    responded = true;    
                }
            }
	    return responded;
	}
	

	/**
	 * Builds the pop-up, font and overlay textures, then the buttons; player and delegate are left
	 * for the owner to assign.
	 */
	public WeaponSelectMenu(GameInstance instance)
	{
	    this.gameInstance = instance;
	    bgColor = new Vector4f(0, 0, 0, 1.f);
	    
	    popUpMenu = new GunPopUpMenu(gameInstance);
	    // Links the pop-up back to this menu, so its purchases and queries act on selectedGun.
	    popUpMenu.delegate = this;
            font = new FontInfo( "test" );
            lockedTex = new TextureInfo("Weapons\\WeaponStore_16.png", true);
            // Cell 21 of the weapon sheet covers buttons for guns that are still locked.
            this.getTexCoordsforWeaponIndex(lockedTex, 21);
            newTex = new TextureInfo("SHOP\\ShopSS.png", true);
            // The new-item badge comes from a different sheet, using an explicit UV rectangle
            // instead of a grid cell.
            newTex.setUVFromULBR(0.5234f, 0.7363f, 0.6826f, 1);
            this.numberSprite = new NumberSprite("numbers");
            initButtons();
	}
}
