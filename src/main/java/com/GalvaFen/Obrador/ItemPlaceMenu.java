/*
 * Runs the in-game item shop and the placement mode that follows it, both drawn in a 1024 by 768
 * screen space. A grid of item buttons keyed by item name sits beside a map of disabled template
 * bodies loaded from content files, which supply prices, lock days, limits and descriptions. A
 * non-null placeItemName switches render, animate and handleTouches from the grid to placement,
 * where a double tap buys the chosen item at a map position and a touched item can be dragged or
 * sold. The constructor must build the filename lookup and the button map before initButtons and
 * initFloorModels run, and the purchase pop-up, while showing, takes all rendering and input
 * first.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.ItemProtocol;
import com.GalvaFen.Utilities.GameBodies.MineBody;
import com.GalvaFen.Utilities.GameBodies.Turret;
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
import java.util.HashMap;
import java.util.List;

/**
 * Base shop menu; the column count and the button set come from buttonColumns and initButtons,
 * which log and do nothing useful at this level.
 */
public class ItemPlaceMenu implements PurchasePopUpDelegate {
	/**
	 * Number of grid columns used to size buttons; this level returns -1.
	 */
	public int buttonColumns()
	{
		Log.e("Tag", String.format( "to be overrided" ));
		return -1;

	}
	/**
	 * Builds one square grid button and registers it under itemName, so the same name must also
	 * have entries in the filename lookup and the texture index table. Worked case with 5 columns:
	 * width 635/5 = 127, first cell centre (-412+63.5, 235-63.5) = (-348.5, 171.5), and row 1,
	 * column 2 lands at (-94.5, 44.5). A negative row puts the button above the grid and disables
	 * it.
	 */
	public GLButton subInitButtonAtRowColumnitemNamecallback( int row, int column, String itemName, Method callback )
	{
		float width = 635.f;
		float buttonWidth = width / buttonColumns();
		float buttonHeight = buttonWidth;
		
		float centerX = -412.f;
		float centerY = 235.f;
		float x = centerX + 0.5f * buttonWidth;
		float y = centerY - 0.5f * buttonHeight;
		
		GLButton button = new GLButton(gameInstance);
		button.size().setValueFromX( buttonWidth, buttonHeight );
		button.position().setValueFromX( x + column * buttonWidth, y + - row * buttonHeight );
		// Index 102 selects the new sheet and cell 102 % 100 = 2 below; index 12 stays on the old
		// sheet at cell 12.
		int texIndex = itemTexIndex(itemName);
		// indices of 100 and above refer to the new icon sheet
		if ( texIndex >= 100 )
		{
			button.texInfo().setTextureNameLoad( "SHOP\\NewShopIcons_16.png" , true );
		}
		else
		{
			button.texInfo().setTextureNameLoad( "SHOP\\ShopIcons_16.png" , true );
		}
		getTexCoordsforWeaponIndex(button.texInfo(), texIndex % 100 );
		
		button.setCallbacksToonDownonUp(this, callback, null);
		button.texBGInfo.setTextureNameLoad( "Weapons\\WeaponStore_16.png" , true );
		// Cell 23 of the store sheet is the frame drawn behind every item icon.
		getTexCoordsforWeaponIndex(button.texBGInfo,23 );
		
		// Adding to itemButtons here is what later makes initFloorModels load a template body for
		// this name.
		itemButtons.put(itemName, button);

		button.colorDown.setValueFromX( 0.8f, 0.8f, 1.f, 1.f );
		button.pressTimeOffset = 0.3f;
		if ( row < 0 )
		{
			button.enabled = false;
		}
		return button;
	}

	/**
	 * Maps a zero-based cell index on a 5 by 5 sprite sheet to UVs, filling slots 4-7 with the top
	 * edge and 0-3 with the bottom edge. Example: index 23 gives row 23/5 = 4 and column 23%5 = 3,
	 * so u runs 0.6 to 0.8 and v runs 0.8 to 1.0. Indices above 24 would give v beyond 1.
	 */
	public void getTexCoordsforWeaponIndex( TextureInfo tex, int index ) // zero based
	{
		int numRow = 5;
		int numColomb = 5;
		
		int topIndex = index / numColomb;
		int leftIndex = index % numColomb;
		
		int bottomIndex = topIndex + 1;
		int rightIndex = leftIndex+1;
		
		float verticalUVhSize = 1.f / numRow;
		float horizontalUVwSize = 1.f / numColomb;
		
		tex.uvCoordinates()[ 4] = leftIndex* horizontalUVwSize;
		tex.uvCoordinates()[ 5] = topIndex * verticalUVhSize;
		
		tex.uvCoordinates()[ 6] = rightIndex* horizontalUVwSize;
		tex.uvCoordinates()[ 7] = topIndex * verticalUVhSize;
		
		tex.uvCoordinates()[ 0] = leftIndex* horizontalUVwSize;
		tex.uvCoordinates()[ 1] = bottomIndex * verticalUVhSize;
		
		
		tex.uvCoordinates()[ 2] = rightIndex* horizontalUVwSize;
		tex.uvCoordinates()[ 3] = bottomIndex * verticalUVhSize;	
	}
	/**
	 * Fills itemButtons through subInitButtonAtRowColumnitemNamecallback; at this level it only
	 * logs.
	 */
	public void initButtons()
	{
		Log.e("Tag", String.format( "to be overrided" ));
	}
	/**
	 * Loads one disabled template body per button name by pointing placeItemName at it and calling
	 * createPlaceItem, which reads that field. Each name therefore needs a file that loads,
	 * because a null template reaches setEnabled.
	 */
	public void initFloorModels()
	{
		floorModels = new HashMap<String,ItemProtocol>();
		
		for ( String itemName : itemButtons.keySet() )
		{
			placeItemName = itemName;
			ItemProtocol gbody = createPlaceItem();
			((GameBody)gbody).setEnabled(false);
			floorModels.put( itemName, gbody );
		}
		// Clearing the name is required; left set, render and handleTouches would start in
		// placement mode.
		placeItemName = null;
	}
	/**
	 * Draws two half-transparent 10-unit bars, a full-width horizontal one at at.y and a
	 * full-height vertical one at at.x, crossing at the dragged item.
	 */
	public void renderCrossHair( Vector2f at )
	{
		SpriteRenderer.tempColor.setValueFromX( 1.f, 1.f, 1.f, 0.5f);
		
		float lineWidth = 10.f;

		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef( 0, at.y, 0 );
		GLSingleton.gl.glScalef( 1024.f, lineWidth, 1.f  );
		SpriteRenderer.renderSquareMeshWithTexturecolor( 0 , SpriteRenderer.tempColor );
		
		GLSingleton.gl.glLoadIdentity();
		GLSingleton.gl.glTranslatef( at.x, 0, 0 );
		GLSingleton.gl.glScalef(  lineWidth, 768.f, 1.f  );
		SpriteRenderer.renderSquareMeshWithTexturecolor( 0 , SpriteRenderer.tempColor );	

	}
	/**
	 * True for five fixed item and super-item pairs; a free item shows no price and is placed with
	 * a zero sell price and without charging.
	 */
	public boolean itemIsFree( String itemName )
	{
		return ( itemName.equals( "mine_pump" ) && player.hasSuperItem( "pump_seed" ) ) 
		|| (  itemName.equals( "flower_tulip" ) && player.hasSuperItem( "chew_seed" ) )
		|| (  itemName.equals( "cow" ) && player.hasSuperItem( "cow_pasture" ) )
		|| (  itemName.equals( "chicken" ) && player.hasSuperItem( "chicken_coop" ) )
		|| (  itemName.equals( "pig" ) && player.hasSuperItem( "pig_pen" ) )
		;
	}
	public boolean itemIsPreUnlocked( String itemName )
	{
		return player.preUnlockedItems.contains( itemName );
	}
	/**
	 * Uses the lock test shared by the methods below: locked only outside hardcore, when the
	 * template is locked at the player's highest level and the item is not in preUnlockedItems.
	 * Returns at the first match.
	 */
	public boolean hasLockeditems()
	{
		for ( String itemName : floorModels.keySet() )
		{
			ItemProtocol gbody = floorModels.get(itemName);
			if ( player.hardcore()==false && gbody.isLocked( player.highestLevel ) && itemIsPreUnlocked( itemName ) == false ){
				return true;}
		}
		return false;		
	}
	/**
	 * Adds every item locked by that test to preUnlockedItems, after which all the lock checks
	 * treat it as open.
	 */
	public void unLockAllItems()
	{
		for ( String itemName : floorModels.keySet() ){
			ItemProtocol gbody = floorModels.get(itemName);
			if ( player.hardcore()==false && gbody.isLocked( player.highestLevel ) && itemIsPreUnlocked( itemName ) == false ){
				player.preUnlockedItems.add( itemName );
			}
		}		
		
	}
	/**
	 * Collects icons of items that become available exactly on theDay: locked at theDay-1 but not
	 * at theDay. Pre-unlocked items and hardcore play add nothing; results is appended to, not
	 * cleared.
	 */
	public void getUnlockedItemsForDayResults( int theDay, List<TextureInfo> results )
	{
		for ( String itemName : floorModels.keySet() )
		{
			ItemProtocol gbody = floorModels.get(itemName);
			if ( player.hardcore()==false && gbody.isLocked( theDay-1 )
				&& gbody.isLocked( theDay ) == false && itemIsPreUnlocked( itemName ) == false )
			{
				GLButton button = itemButtons.get( itemName );
				results.add( button.texInfo() );
			}
		}			
	}
	/**
	 * Same day test as the previous method, but appends item names.
	 */
	public void getUnlockedItemNamesForDayResults( int theDay, List<String> results )
	{
		for ( String itemName : floorModels.keySet() )
		{
			ItemProtocol gbody = floorModels.get(itemName);
			if ( player.hardcore()==false && gbody.isLocked( theDay-1 )
				&& gbody.isLocked( theDay ) == false && itemIsPreUnlocked( itemName ) == false )
			{
				results.add( itemName );
			}
		}		
	}
	/**
	 * Pre-unlocked items report day 0; otherwise the template's unlockLevel is returned, which
	 * render shows one-based, so unlockLevel 4 reads "Day 5".
	 */
	public int getUnlockDayFor( String itemName )
	{
		if ( itemIsPreUnlocked( itemName ) )
		{
			return 0;
		}
		ItemProtocol gbody = floorModels.get(itemName);
		return gbody.unlockLevel();
	}
	
	/**
	 * Draws each button's price right-aligned on the button's right edge, skipping locked, free
	 * and disabled items and every item while a gift is being placed. For a 127-unit button at
	 * (-348.5, 171.5) the digits are 25 by 35 and anchor at (-285, 125.5): bottom edge 108 plus
	 * half the digit height.
	 */
	public void renderPrices()
	{
		numbers.mode = NumberSprite.NUMBERSPRITE_RTL;
		for ( String itemName : itemButtons.keySet() )
		{
			ItemProtocol gbody = floorModels.get(itemName);
			if ( player.hardcore()==false 
					&& gbody.isLocked( player.highestLevel ) && itemIsPreUnlocked( itemName ) == false ) { continue; }
			if ( itemIsFree( itemName ) || placeItemIsGift ) { continue; }
			
			GLButton button = itemButtons.get( itemName );
			if ( button.enabled == false ) { continue; }
				
			float height = 35.f;
			float width = 25.f;
			tempV2.setValueFromX( width, height );

			tempV.setValueFromVector( button.position() );
			tempV.x += 0.5f* button.size().x;
			tempV.y -= 0.5f * button.size().y;
			tempV.y += 0.5f * tempV2.y;
			numbers.mode = NumberSprite.NUMBERSPRITE_RTL;
			numbers.renderNumberLocationCharacterSizeDollarSign(gbody.price(), tempV, tempV2, true );
		}
	}
	public void renderGeezer()
	{
		delegate.renderGeezer();
	}
	/**
	 * Grid mode draws a black backdrop, the buttons and one overlay per item; the overlay is
	 * chosen in order locked, sold out, then the flashing new badge. Placement mode draws the map
	 * dimming, the dragged or selected item, the placement background, the two buttons, the sell
	 * price, the crosshair and the chosen item's icon with its limit message or price and stats.
	 * The pop-up is drawn after the matrix pop so it sits on top of either mode.
	 */
	public void render()
	{	
		GLSingleton.gl.glPushMatrix();
		
		if ( placeItemName == null )
		{
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glScalef( 1024.f, 768.f, 1.f  );
			bgColor.setValueFromX( 0.f, 0.f, 0.f, 1.f );
			SpriteRenderer.renderSquareMeshWithTexturecolor(  -1, bgColor );
			
			for ( String itemName : itemButtons.keySet() )
			{
				GLButton button = itemButtons.get( itemName );
				button.render();
			}
			
			for ( String itemName : itemButtons.keySet() )
			{
				ItemProtocol gbody = floorModels.get(itemName);
				if ( player.hardcore()==false && gbody.isLocked( player.highestLevel ) && itemIsPreUnlocked( itemName ) == false )
				{
					GLButton button = itemButtons.get( itemName );
					GLSingleton.gl.glLoadIdentity();
					GLSingleton.gl.glTranslatef( button.position().x , button.position().y, 0.f );
					GLSingleton.gl.glScalef( button.size().x , button.size().y, 1.f );		
					lockedTex.drawToSquare();
					
					// Digits are 30 units wide, with height taken from the font's character ratio.
					tempV2.setValueFromX( 30.f, 30.f / font.characterRatio() );
					tempV.x = button.position().x;
					// Label sits near the bottom of the button: bottom edge plus 0.6 of one
					// character height.
					tempV.y = button.position().y- ( 0.5f * button.size().y - 0.6f * tempV2.y);
					font.color().setValueFromX( 1.f, 1.f, 1.f, 1.f );
					font.mode = SubFont.FONTMODE_CENTER;
					font.renderStringLocationCharacterSize( String.format( "Day %d", gbody.unlockLevel()+1 ), tempV,tempV2 );
				}
				else if ( isSoldOut( itemName ) )
				{
					GLButton button = itemButtons.get( itemName );
					GLSingleton.gl.glLoadIdentity();
					GLSingleton.gl.glTranslatef( button.position().x , button.position().y, 0.f );
					GLSingleton.gl.glScalef( button.size().x , button.size().y, 1.f );		
					soldOutTex.drawToSquare();					
					
				}
				else if ( player.newUnlockedItems.contains( itemName )  && flashTimer < FLASHON )
				{
					GLButton button = itemButtons.get( itemName );
					GLSingleton.gl.glLoadIdentity();
					// Keeps the badge art's 270 by 163 proportions at button width: 127 wide gives
					// about 76.7 high.
					float newHeight = button.size().x * 163.f/270.f;
					float yOff = 0.f;
					GLSingleton.gl.glTranslatef( button.position().x , button.position().y + yOff, 0.f );
					GLSingleton.gl.glScalef( button.size().x , newHeight, 1.f );		
					newTex.drawToSquare();
				}
			}
			
			
			
			delegate.renderShop();
			renderPrices();
		}
		else
		{
			// In placement mode the template for the chosen item supplies price and description.
			ItemProtocol gbody = floorModels.get(placeItemName);
			delegate.itemPlaceRenderBlackout();
			if ( moveItem != null){
				
				delegate.renderItemRadius(moveItem);
				// Draws each of the item's render levels, 0 through 3, so the whole dragged item
				// shows above the dimmed map.
				for ( int i = 0; i < 4; i += 1 )
				{
					moveItem.renderAtLevel(i);
				}
				}
			else if ( sellItem != null )
				{ delegate.renderSellItem(sellItem); }
			
			GLSingleton.gl.glLoadIdentity();
			GLSingleton.gl.glScalef( 1024.f, 768.f, 1.f  );
			bgTex.drawToSquare();

			donePlacingButtonm.render();

			// With nothing selected the sell button is drawn greyed.
			sellItemButton.greyed = sellItem == null;
			sellItemButton.render();
			
			if ( sellItem != null ){
				int sellPrice = ((ItemProtocol)sellItem).sellPrice();
				float height = 40.f;
				float width = 30.f;
				tempV2.setValueFromX( width, height );
				// The sell price is right-aligned 10 units inside the sell button's right edge, at
				// the button's vertical centre.
				tempV.x = -10.f+ sellItemButton.position().x+0.5f* sellItemButton.size().x;
				tempV.y = sellItemButton.position().y;
				numbers.mode = NumberSprite.NUMBERSPRITE_RTL;
				numbers.renderNumberLocationCharacterSizeDollarSign( sellPrice, tempV, tempV2, true );
			}
			if ( moveItem != null ) { renderCrossHair( ((ItemProtocol)moveItem).itemPosition() );}
			
			player.renderOtherItemNumbers();
			
			GLSingleton.gl.glLoadIdentity();
			// The chosen item's icon is mirrored from the Done button across the vertical axis:
			// Done at x 400 puts the 128-unit icon at (-400, 320).
			float xOff = -donePlacingButtonm.position().x;
			float scale = 128.f;
			float yOff = 320.f;
			GLSingleton.gl.glTranslatef( xOff, yOff, 0.f );
			GLSingleton.gl.glScalef( scale, scale, 1.f  );
			GLButton button = itemButtons.get( placeItemName );
			button.texInfo().drawToSquare();
			
			// soldout is refreshed by animate each frame, so the limit message follows the current
			// item count.
			if ( soldout )
			{
				GLSingleton.gl.glLoadIdentity();
				GLSingleton.gl.glTranslatef( xOff, yOff, 0.f );
				GLSingleton.gl.glScalef( scale, scale, 1.f  );
				soldOutTex.drawToSquare();
				
				
				float width = 40.f;
				tempV2.setValueFromX( width, width/font.characterRatio() );
				tempV.setValueFromX( 0.f, donePlacingButtonm.position().y );
				font.mode = SubFont.FONTMODE_CENTER;
				font.color().setValueFromX( 0.f, 0.f, 0.f, 1.f );
				font.renderStringLocationCharacterSize( "Limit reached\nfor current item!", tempV, tempV2);
			}
			else
			{
				if ( placeItemFree == false && placeItemIsGift == false ){
					float height = 40.f;
					float width = 30.f;
					tempV2.setValueFromX( width, height );
					
					// Price anchors at the icon's right edge (-336) and y 285, just under the
					// icon.
					tempV.setValueFromX( 0.5f*scale + xOff,  285.f );
					numbers.mode = NumberSprite.NUMBERSPRITE_RTL;
					numbers.renderNumberLocationCharacterSizeDollarSign( gbody.price(), tempV, tempV2, true );
				}
				// Line breaks in the stored description are dropped first; underscores become line
				// breaks at the end, after the stat lines are appended.
				String description = ((GameBody)gbody).description.replaceAll( "\n", "" );
				if ( ((GameBody)gbody).gameBodyType() == GameBody.GAMEBODYTYPE_GARDEN )
				{
					description = String.format( "%s\nLasts for %d days", description, ( ( GardenBody )gbody ).maxAge );
				}
				else if ( ((GameBody)gbody).gameBodyType() == GameBody.GAMEBODYTYPE_MINE )
				{
					MineBody mine = ( MineBody )gbody;
					mine.explosionBody().primZero().getScaling( tempV );
					// The explosion's primZero x scaling is treated as a diameter, so a scaling of
					// 120 reports a radius of 60.
					float scaling = 0.5f*tempV.x;
					float dps = mine.explosionRefreshInSeconds;
					
					// Mines that refresh their explosion report power per refresh interval, e.g.
					// power 50 every 0.5 s shows 100 per second; a zero or negative interval
					// reports raw power and blast radius instead.
					if ( dps > 0.f )
					{
						int dpscal = ( int )( mine.power / dps );
						description = String.format( "%s\nDamage Per Second : %d, Damage Radius : %d", description, dpscal, ( int )scaling );
					}
					else
					{
						int powerprint = ( int )mine.power;
						description = String.format( "%s\nPower : %d, Blast Radius : %d", description, powerprint, ( int )scaling );
					}
					
				}
				else if ( ((GameBody)gbody).gameBodyType() == GameBody.GAMEBODYTYPE_TURRET)
				{
					description = String.format( "%s\nAmmo : %d, Power : %d",description,  ( ( Turret ) gbody ).ammoSize(), ( int ) ( ( Turret ) gbody ).mainProjectile().power );
				}
				description = description.replaceAll( "_", "\n" );
				float width = 20.f;
				tempV2.setValueFromX( width, width/font.characterRatio() );
				tempV.setValueFromX( 0.f, donePlacingButtonm.position().y );
				font.mode = SubFont.FONTMODE_CENTER;
				font.color().setValueFromX( 0.f, 0.f, 0.f, 1.f );
				font.renderStringLocationCharacterSize(description, tempV, tempV2 );
			}
			
			player.renderMoney();
		}
		
		GLSingleton.gl.glPopMatrix();
		
		if ( purchasePopUp.showing )
		{
			purchasePopUp.render();
		}
	}
	/**
	 * While the pop-up shows, only it animates and the flash timer stops.
	 */
	public void animate ( float deltaTime )
	{
		if ( purchasePopUp.showing )
		{
			purchasePopUp.animate(deltaTime);
		}
		else 
		{
			flashTimer += deltaTime;
			// Subtracts whole periods so even a large delta leaves the timer in (0, 1]; a delta of
			// 2.3 from 0 leaves 0.3.
			while ( flashTimer > FLASHTIME )
			{
				flashTimer -= FLASHTIME;
			}
			
			// Placement mode animates only its two buttons and recomputes soldout, which render
			// and placeItem read.
			if ( placeItemName != null )
			{
				soldout = isSoldOut( placeItemName );
				donePlacingButtonm.animate(deltaTime);
				sellItemButton.animate(deltaTime);
				return;
			}

			for ( String itemName : itemButtons.keySet() )
			{
				GLButton button = itemButtons.get(itemName);
				button.animate(deltaTime);
			}
		}
	}
	/**
	 * Scratch vectors shared by render, renderPrices and handleTouches_move; their contents never
	 * carry over between calls.
	 */
	Vector2f tempV = new Vector2f(); 
	Vector2f tempV2 = new Vector2f();

	/**
	 * Length in seconds of one cycle of the new-item badge flash.
	 */
	public static final float FLASHTIME = 1.f;
	/**
	 * Part of each cycle, in seconds, during which the badge is drawn.
	 */
	public static final float FLASHON = 0.5f;
	float flashTimer;

	/**
	 * Offset from the grabbing touch to the grabbed body's position, added back on each move so
	 * the item does not jump to the finger.
	 */
	Vector2f moveOffset = new Vector2f();

	/**
	 * When set, pressing Done also calls delegate.doubleBack; placeItemOverride sets it and
	 * itemButtonPressed clears it.
	 */
	boolean doubleBack;
	boolean placeItemFree;	
	boolean placeItemIsGift;
	
	boolean soldout;
	/**
	 * Name of the item being placed; null means the shop grid is active.
	 */
	String placeItemName;
	/**
	 * Player item currently dragged; set by a touch that hits it and cleared on release, on Done
	 * or on a multi-touch.
	 */
	GameBody moveItem;
	/**
	 * Item the sell button acts on: the last one grabbed or bought.
	 */
	GameBody sellItem;
	public ZombieDefensePlayer player;
	/**
	 * Disabled template body per item name, used only for queries and never placed.
	 */
	HashMap<String,ItemProtocol> floorModels;
	Vector4f bgColor;
	GLButton donePlacingButtonm;
	GLButton sellItemButton;
	GameInstance gameInstance;
	HashMap<String,GLButton> itemButtons;
	public ItemPlaceProtocol delegate;
	PurchasePopUp purchasePopUp;
	String popupItemName;
	NumberSprite numbers;
	FontInfo font;
	TextureInfo newTex;
	TextureInfo soldOutTex;
	TextureInfo lockedTex;
	
	/**
	 * Sold out when the delegate's count of placed bodies from the item's file reaches the
	 * template's maxSimultaneous; a null name is never sold out.
	 */
	public boolean isSoldOut( String itemName )
	{
		if ( itemName == null ) { return false; }
		int myCount = delegate.itemPlaceItemCount( itemFilenameLookup.get( itemName ) );
		return myCount >= floorModels.get(itemName).maxSimultaneous();
	}
	public boolean hasNewItem()
	{
		for ( String itemName : itemButtons.keySet() )
		{
			if ( player.newUnlockedItems.contains( itemName ) )
			{
				return true;
			}
		}
		return false;
	}
	/**
	 * Returns to grid mode, drops the sell selection and resets every button.
	 */
	public void refresh()
	{
		placeItemName = null;
		sellItem = null;
		doubleBack = false;
		for ( String itemName : itemButtons.keySet() )
		{
			GLButton button = itemButtons.get(itemName);
			button.reset();
		}
	}
	/**
	 * Loads the named content file as a garden; a non-null error string is logged and null is
	 * returned. The four loaders below follow the same pattern with their own file type.
	 */
	public ItemProtocol setPlaceItemAsGardenNamed( String _placeItemGardenfilename )
	{
		GardenBody garden = null;
		
		BinaryUtilities breader = new BinaryUtilities();
		String error = ContentManager.Singleton().loadFileintoFileType(_placeItemGardenfilename, breader, "Garden" );
		if ( error != null )
		{
			Log.e("tag", error );
			garden = null;
		}
		else
		{
			garden = new GardenBody( breader, _placeItemGardenfilename, gameInstance );
		}
		
		return garden;
	}
	
	public ItemProtocol setPlaceItemAsAnimalNamed( String _placeItemGardenfilename )
	{
		Animal animal = null;
		
		BinaryUtilities breader = new BinaryUtilities();
		String error = ContentManager.Singleton().loadFileintoFileType(_placeItemGardenfilename, breader, "Animal" );
		if ( error != null )
		{
			Log.e("tag", error );
			animal = null;
		}
		else
		{
			animal = new Animal( breader, _placeItemGardenfilename, gameInstance );
		}
		
		return animal;
	}	
	
	public ItemProtocol setPlaceItemAsMineNamed( String _placeItemGardenfilename )
	{
		MineBody mine = null;

		BinaryUtilities breader = new BinaryUtilities();
		String error = ContentManager.Singleton().loadFileintoFileType(_placeItemGardenfilename, breader, "Mine" );
		if ( error != null )
		{
			Log.e("tag", error );
			mine = null;
		}
		else
		{
			mine = new MineBody( breader, _placeItemGardenfilename, gameInstance );
		}
		
		return mine;
	}
	public ItemProtocol setPlaceItemAsTurretNamed( String _placeItemGardenfilename )
	{
		Turret placeItem = null;
		
		BinaryUtilities breader = new BinaryUtilities();
		String error = ContentManager.Singleton().loadFileintoFileType(_placeItemGardenfilename, breader, "Turret" );
		if ( error != null )
		{
			Log.e("tag", error );
			placeItem = null;
		}
		else
		{
			placeItem = new Turret( breader, _placeItemGardenfilename, gameInstance );
			// A new turret starts with a full clip and is set to disable once its ammo runs out.
			placeItem.currentClipAmmo = placeItem.ammoSize();
			placeItem.disableOnNoAmmo = true;
		}
		
		return placeItem;
	}
	public ItemProtocol setPlaceItemAsFenceNamed( String _placeItemGardenfilename )
	{
		Fence fence = null;
		
		BinaryUtilities breader = new BinaryUtilities();
		String error = ContentManager.Singleton().loadFileintoFileType(_placeItemGardenfilename, breader, "Fence" );
		if ( error != null )
		{
			Log.e("tag", error );
			fence = null;
		}
		else
		{
			fence = new Fence( breader, _placeItemGardenfilename, gameInstance );
		}
		
		return fence;
	}	
	/**
	 * Gives each item's icon cell: values of 100 and above pick the new icon sheet at value - 100,
	 * others the old sheet. chicken keeps the starting 0, and an unknown name logs and gets cell
	 * 22.
	 */
	public int itemTexIndex( String itemName )
	{
		int index = 0;
		
		if ( itemName.equals("chicken") )
		{
			
		}
		else if ( itemName.equals("cow") )
		{
			index = 1;
		}
		else if ( itemName.equals("pig") )
		{
			index = 2;
		}
		else if ( itemName.equals("fence_picket") )
		{
			index = 7;
		}
		else if ( itemName.equals("fence_brick") )
		{
			index = 14;
		}
		else if ( itemName.equals("fence_barb") )
		{
			index = 15;
		}
		else if ( itemName.equals("flower_red") )
		{
			index = 3;
		}
		else if ( itemName.equals("flower_tulip") )
		{
			index = 4;
		}
		else if ( itemName.equals("flower_yellow") )
		{
			index = 5;
		}
		else if ( itemName.equals("flower_cactus") )
		{
			index = 9;
		}
		else if ( itemName.equals("flower_dberry") )
		{
			index = 23;
		}
		else if ( itemName.equals("flower_mashroom") )
		{
			index = 24;
		}
		else if ( itemName.equals("mine_bar") )
		{
			index = 6;
		}
		else if ( itemName.equals("mine_pump") )
		{
			index = 10;
		}
		else if ( itemName.equals("mine_std") )
		{
			index = 8;
		}
		else if ( itemName.equals("turret_fb") )
		{
			index = 11;
		}
		else if ( itemName.equals("turret_gun") )
		{
			index = 12;
		}
		else if ( itemName.equals("turret_saw") )
		{
			index = 13;
		}
		else if ( itemName.equals("mine_gas") )
		{
			index = 102;
		}					
		else if ( itemName.equals("mine_posion") )
		{
			index = 103;
		}
		else if ( itemName.equals("donut_chew") )
		{
			index = 115;
		}
		else if ( itemName.equals("donut_poison") )
		{
			index = 116;
		}
		else if ( itemName.equals("flower_rosebush") )
		{
			index = 108;
		}
		else if ( itemName.equals("flower_starbites") )
		{
			index = 119;
		}
		else if ( itemName.equals("fence_rosewall") )
		{
			index = 107;
		}
		else if ( itemName.equals("turret_laser") )
		{
			index = 105;
		}
		else if ( itemName.equals("fence_laser") )
		{
			index = 106;
		}
		else if ( itemName.equals("flower_bitelip") )
		{
			index = 117;
		}
		else if ( itemName.equals("MadCow") )
		{
			index = 120;
		}
		else if ( itemName.equals("flower_bouquet") )
		{
			index += 118;
		}
		else 
		{
			Log.e("Tag", String.format( "unknown item" ));
			index = 22;
		}
		
		return index;
	}
	/**
	 * Internal item name to content file name, filled by createItemLookup and read by
	 * createPlaceItem and isSoldOut.
	 */
	HashMap<String,String>itemFilenameLookup;
	/**
	 * Enters placement mode for itemName, removing it from the new-item list and showing the first
	 * placement hint. The item counts as a gift only when it equals the last entry in
	 * player.gifts, and doubleBack is set so Done returns through the delegate.
	 */
	public void placeItemOverride( String itemName )
	{
		if ( player.newUnlockedItems.contains( itemName ) )
		{
			player.newUnlockedItems.remove( itemName );	
		}
		placeItemName = itemName;
		ObradorHelp.Singleton().showTextRecallValNoTouchTime( "Double tap the map to \nbuy and place item.", ObradorHelp.FARMKILLHELP_ITEMPLACE1, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME );
		placeItemFree = itemIsFree( itemName );
		placeItemIsGift = player.gifts.size() > 0 &&  itemName.equals(player.gifts.get( player.gifts.size() - 1 ));
		doubleBack = true;
	}
	/**
	 * Builds a new body for placeItemName, which must be non-null, by choosing the loader for the
	 * item's kind and passing the file name from itemFilenameLookup. Unlisted names log and return
	 * null, as does a failed load.
	 */
	public ItemProtocol createPlaceItem()
	{
		ItemProtocol placeItem = null;
		
		String filename = itemFilenameLookup.get( placeItemName );
		
		if ( placeItemName.equals( "flower_red" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		} 
		else if ( placeItemName.equals( "flower_yellow" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else if ( placeItemName.equals( "flower_tulip" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else if ( placeItemName.equals( "flower_cactus" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else if ( placeItemName.equals( "flower_dberry" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else if ( placeItemName.equals( "flower_mashroom" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}		
		else if ( placeItemName.equals( "cow" ) )
		{
			placeItem = this.setPlaceItemAsAnimalNamed( filename );
		}
		else if ( placeItemName.equals( "chicken" ) )
		{
			placeItem = this.setPlaceItemAsAnimalNamed( filename );
		}		
		else if ( placeItemName.equals( "pig" ) )
		{
			placeItem = this.setPlaceItemAsAnimalNamed( filename );
		}			
		else if ( placeItemName.equals( "mine_std" ) )
		{
			placeItem = setPlaceItemAsMineNamed( filename );
		}
		else if ( placeItemName.equals( "mine_gas" ) )
		{
			placeItem = setPlaceItemAsMineNamed( filename );
		}		
		else if ( placeItemName.equals( "mine_posion" ) )
		{
			placeItem = setPlaceItemAsMineNamed( filename );
		}			
		else if ( placeItemName.equals( "mine_pump" ) )
		{
			placeItem = setPlaceItemAsMineNamed( filename );
		}
		else if ( placeItemName.equals( "mine_bar" ) )
		{
			placeItem = setPlaceItemAsMineNamed( filename );
		}			
		else if ( placeItemName.equals( "turret_saw" ) )
		{
			placeItem = setPlaceItemAsTurretNamed( filename );
		}
		else if ( placeItemName.equals( "turret_gun" ) )
		{
			placeItem = setPlaceItemAsTurretNamed( filename );
		}		
		else if ( placeItemName.equals( "turret_fb" ) )
		{
			placeItem = setPlaceItemAsTurretNamed( filename );
		}
		else if ( placeItemName.equals( "fence_picket" ) )
		{
			placeItem = setPlaceItemAsFenceNamed( filename );
		}
		else if ( placeItemName.equals( "fence_barb" ) )
		{
			placeItem = setPlaceItemAsFenceNamed( filename );
		}					
		else if ( placeItemName.equals( "fence_brick" ) )
		{
			placeItem = setPlaceItemAsFenceNamed( filename );
		}
		else if ( placeItemName.equals( "donut_chew" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else if ( placeItemName.equals( "donut_poison" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}	
		else if ( placeItemName.equals( "flower_rosebush" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else if ( placeItemName.equals( "flower_starbites" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}				
		else if ( placeItemName.equals( "fence_rosewall" ) )
		{
			placeItem = setPlaceItemAsFenceNamed( filename );
		}
		else if ( placeItemName.equals( "turret_laser" ) )
		{
			placeItem = setPlaceItemAsTurretNamed( filename );
		}
		else if ( placeItemName.equals( "fence_laser" ) )
		{
			placeItem = setPlaceItemAsFenceNamed( filename );
		}
		else if ( placeItemName.equals( "flower_bitelip" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else if ( placeItemName.equals( "MadCow" ) )
		{
			placeItem = this.setPlaceItemAsAnimalNamed( filename );
		}
		else if ( placeItemName.equals( "flower_bouquet" ) )
		{
			placeItem = setPlaceItemAsGardenNamed( filename );
		}
		else 
		{
			Log.e("Tag", String.format( "unknown item" ));
		}
		return placeItem;
	}
	/**
	 * Names here must match those used in itemTexIndex and createPlaceItem; several file names
	 * contain spaces.
	 */
	public void createItemLookup()
	{
		itemFilenameLookup = new HashMap<String, String>();
		
		itemFilenameLookup.put( "flower_red" , "flowerRed" );
		itemFilenameLookup.put( "flower_yellow" , "flowerYellow" );
		itemFilenameLookup.put( "flower_tulip" , "flower tulip" );
		itemFilenameLookup.put( "flower_cactus" , "flower cactus" );
		itemFilenameLookup.put( "flower_dberry" , "DeathBerry" );
		itemFilenameLookup.put( "flower_mashroom" , "Mashroom" );
		
		itemFilenameLookup.put( "cow" , "Cow" );		
		itemFilenameLookup.put( "chicken" , "ChickenBomb" );
		itemFilenameLookup.put( "pig" , "PigBull" );
		itemFilenameLookup.put( "mine_std" , "Landmine" );
		
		itemFilenameLookup.put( "mine_pump" , "Pumpkin" );
		itemFilenameLookup.put( "mine_bar" , "Barrel" );
		itemFilenameLookup.put( "turret_saw" , "Turret Saw" );
		itemFilenameLookup.put( "turret_gun" , "Turret Gunman" );
		itemFilenameLookup.put( "turret_fb" , "Turret Fireball" );
		itemFilenameLookup.put( "mine_gas" , "gasbombs" );
		itemFilenameLookup.put( "mine_posion" , "poisonbomb" );
		itemFilenameLookup.put( "fence_picket" , "fence" );
		itemFilenameLookup.put( "fence_brick" , "brickwall" );
		itemFilenameLookup.put( "fence_barb" , "barbwire" );
		itemFilenameLookup.put( "donut_chew" , "donut_chewlip" );
		itemFilenameLookup.put( "donut_poison" , "donut_poison" );
		itemFilenameLookup.put( "flower_rosebush" , "rosebush" );
		itemFilenameLookup.put( "flower_starbites" , "starbites" );
		itemFilenameLookup.put( "fence_rosewall" , "rosewall" );
		itemFilenameLookup.put( "turret_laser" , "Turret Laser" );
		itemFilenameLookup.put( "fence_laser" , "laserwall" );
		itemFilenameLookup.put( "flower_bitelip" , "bitelip" );
		itemFilenameLookup.put( "MadCow" , "MadCow" );
		itemFilenameLookup.put( "flower_bouquet" , "bouquet" );
	}
	TextureInfo bgTex;
	/**
	 * Button callback: finds the item name by identity comparison against itemButtons. A locked
	 * item only raises the early-unlock prompt; otherwise placement starts with doubleBack
	 * cleared, so Done returns straight to the grid.
	 */
	public void itemButtonPressed( GLButton button )
	{
		// A gift flag left over from an earlier placement is cleared before the new choice.
		placeItemIsGift = false;
		String itemName = null;
		for ( String theitemName : itemButtons.keySet() )
		{
			if ( itemButtons.get( theitemName ) == button )
			{
				itemName = theitemName;
				break;
			}
		}
		ItemProtocol gbody = floorModels.get(itemName);
		if ( player.hardcore()==false 
				&& gbody.isLocked( player.highestLevel ) && itemIsPreUnlocked( itemName ) == false )
		{
			{
				player.promptEarlyUnlockForDescrPrice( itemName, ((GameBody)gbody).description, gbody.price() );
				return;
			}
		}
		else
		{
			FarmkilleData.Singleton().playButtonSound();
			placeItemOverride( itemName );
			doubleBack = false;
		}
	}
	public void promptEarlyUnlockForItem(String itemName)
	{
		ItemProtocol gbody = floorModels.get(itemName);
		player.promptEarlyUnlockForDescrPrice( itemName, ((GameBody)gbody).description, gbody.price() );
	}

	/**
	 * Stores the name the pop-up callbacks below read, then shows the pop-up.
	 */
	public void showPopUp( String itemName )
	{
		popupItemName = itemName;
		purchasePopUp.showPopUp();
	}
	public boolean buyItem()
	{
		Log.e("Tag", String.format( "not implemented" ) );
		return true;
	}

	/**
	 * Pop-up callbacks read popupItemName, so showPopUp must have run before the pop-up asks for
	 * them.
	 */
	public int popup_getPrice()
	{
		ItemProtocol gbody = floorModels.get(popupItemName);
		
		return gbody.price();		
	}
	public TextureInfo popup_getItemTexture()
	{
		GLButton button = itemButtons.get( popupItemName );
		return button.texInfo();		
	}
	public String popup_getItemDescription() 
	{
		ItemProtocol gbody = floorModels.get(popupItemName);
		
		return ((GameBody)gbody).description;
	}
	public ZombieDefensePlayer popup_getPlayer()
	{
		return player;
	}
	/**
	 * Returns whether the touches were consumed. The pop-up takes all input while showing; in grid
	 * mode the loop stops at the first button that handles the touches; in placement mode the
	 * result is always true. There, the Done and sell buttons are tried first, with the sell
	 * button skipped when Done handles them, and only unhandled touches reach drag and double-tap
	 * placement.
	 */
	public boolean handleTouches( List<TouchInfo> touches )
	{
		boolean shouldDie = true;
		if ( purchasePopUp.showing )
		{
			purchasePopUp.handleTouches(touches);
		}
		else if ( placeItemName == null )
		{
			shouldDie = false;
			for ( String itemName : itemButtons.keySet() )
			{
				if ( shouldDie == true ) { break; }
				GLButton button = itemButtons.get( itemName );
				if ( shouldDie == false )
				{
					if ( button.handleTouches(touches) == false )
					{
						shouldDie = false;
					}
					else
					{
						shouldDie = true;
					}
				}
			}
		}
		else 
		{
			if ( donePlacingButtonm.handleTouches( touches ) == false 
					&& sellItemButton.handleTouches( touches ) == false ) 
			{
				handleTouches_move( touches );
				// A double tap that lands on an existing item, and so started a drag, explains
				// that placement needs empty ground instead of buying.
				if ( moveItem != null )
				{
					for ( TouchInfo info : touches )
					{
						if ( info.began && info.tapCount == 2 )
						{
							List<String> strings = GeezerTales.createList( "You need room\nto purchase and place\nthe item", "Double tap a blank\nspot on the ground", "You can always\nmove it afterwards.", null );
							ObradorHelp.Singleton().showTextsRecallValNoTouchTime( strings, ObradorHelp.FARMKILLHELP_ITEMPLACE3, ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME );
							break;
						}
					}
				}
				else
				{
					for ( TouchInfo info : touches )
					{
						if ( info.began && info.tapCount == 2 )
						{
							// Only the first double tap in the batch places an item.
							placeItem( info.worldLocation );
							ObradorHelp.Singleton().showTextRecallValNoTouchTime("After you purchase an item,\nyou can drag it to where\nyou want it to sit",ObradorHelp.FARMKILLHELP_ITEMPLACE2,ObradorHelp.FARMKILLHELP_DEFAULTNOTOUCHTIME);
							break;
						}
					}			
				}
			}
		}

		return shouldDie;			
	}
	/**
	 * Buys and places the current item at worldLoc when it is not at its limit and its template
	 * radius fits there. Free and gift items get a zero sell price, and a gift is popped from the
	 * end of player.gifts. When the player cannot add the item, the delegate gets the shortfall:
	 * price 150 with 100 money reports 50. Any failure plays the bad-try sound.
	 */
	public void placeItem( Vector2f worldLoc )
	{
		boolean good = true;
		if ( soldout ){ good = false; }
		ItemProtocol protocol = floorModels.get(placeItemName);
		float radius = protocol.radius();
		if ( !( good && delegate.itemPlaceCanPlaceRadius(worldLoc,radius) ) )
		{
			good = false;
		}
		if ( good )
		{
			ItemProtocol nitem = createPlaceItem();
			// A failed load also leaves placement mode by clearing the item name.
			if ( nitem == null ) { good = false; placeItemName = null; }

			if ( good ) { if ( placeItemFree == true || placeItemIsGift )
			{
				nitem.setSellPrice( 0 );
				if ( placeItemIsGift && player.gifts.size() > 0 &&  placeItemName.equals(player.gifts.get( player.gifts.size() - 1 ))) { player.gifts.remove( player.gifts.size() - 1 );}
			}}
			
			if ( good )
			{
			if ( player.addItemLocationfreeOverride( nitem, worldLoc, (placeItemFree || placeItemIsGift) ) == false )
			{
				good = false;
				delegate.onNotEnoughMoney( nitem.price() - player.money );
			} 
			else
			{
				sellItem = (GameBody)nitem;
				FlurryAnalytics.logEvent(String.format("Item purchased : %s",placeItemName));
				// Placing a gift ends placement at once and hands control back through
				// postGiftPlaced.
				if ( placeItemIsGift )
				{
					placeItemIsGift = false;
					placeItemName = null;
					moveItem = null;
					delegate.postGiftPlaced();
				}				
			}
			}
		}
		if ( good == false )
		{
			FarmkilleData.Singleton().soundBadTry.play(false);
		}
	}
	/**
	 * While dragging with exactly one touch, an ended touch drops the item, and a move shifts it
	 * by the difference between its target (touch plus moveOffset) and its position, only when the
	 * delegate says its radius fits there. Any other touch count drops the grab. Otherwise each
	 * began touch searches player.children for the first item whose active part it hits; because
	 * the grab is cleared per touch, the last began touch decides.
	 */
	public void handleTouches_move( List<TouchInfo> touches )
	{
		if ( moveItem != null ) 
		{ 
			if ( touches.size() == 1 )
			{
				TouchInfo myTouch = touches.get( 0 );
				if ( myTouch.ended ){ moveItem = null; return; }
				if ( myTouch.moved )
				{
					tempV.setAsAddVectorA( moveOffset, myTouch.worldLocation );
					if ( delegate.itemPlaceCanPlaceRadius( tempV, ( ( ItemProtocol ) moveItem  ).radius() ) )
					{
						tempV.setAsSubtractVectorA( tempV, moveItem.position() );
						( ( ItemProtocol ) moveItem  ).itemTranslatePosition( tempV );
					}
				}
				return;
			}
			moveItem = null;	
		}
		
		for ( TouchInfo theTouch : touches )
		{
			if ( theTouch.began == false ) { continue; }
			moveItem = null;
			for ( GameBody item : player.children )
			{
				GameBody activeBody = null;
				// The hit test uses the part each kind exposes: character for fences, gardens and
				// animals, the projectile body for mines and the gun for turrets; other kinds
				// cannot be grabbed.
				switch ( item.gameBodyType() )
				{
				case GameBody.GAMEBODYTYPE_FENCE:
				{
					activeBody = ((Fence)item).character();
					break;
				}
				case GameBody.GAMEBODYTYPE_GARDEN:
				{
					activeBody = ((GardenBody)item).character();
					break;
				}
				case GameBody.GAMEBODYTYPE_ANIMAL:
				{
					activeBody = ((Animal)item).character();
					break;
				}
				case GameBody.GAMEBODYTYPE_MINE:
				{
					activeBody = ((MineBody)item).projBody();
					break;
				}
				case GameBody.GAMEBODYTYPE_TURRET:
				{
					activeBody = ((Turret)item).turretGun();
					break;
				}
				}
				if ( activeBody != null )
				{
					if ( delegate.itemTouchedTouchPos( activeBody, theTouch.worldLocation ) )
					{
						// Stores position minus touch so the grab point stays under the finger
						// during moves.
						moveOffset.setAsSubtractVectorA( activeBody.position(), theTouch.worldLocation );
						moveItem = item;
						sellItem = moveItem;
						break;
					}
				}
			}
		}
	}
	/**
	 * Leaves placement mode and releases any drag; a pending doubleBack is cleared before the
	 * delegate is told.
	 */
	public void buttonPressed_Done( GLButton button ) 
	{
		FarmkilleData.Singleton().playButtonSound();
		placeItemName = null;
		moveItem = null;
		if ( doubleBack )
		{
			doubleBack = false;
			delegate.doubleBack();
		}
	}
	/**
	 * A failure while selling is logged, and the selection is cleared in either case.
	 */
	public void buttonPressed_SellItem( GLButton button )
	{
		try {
		delegate.sellItem( sellItem );
		} catch ( Exception ex ) { Utilities.LogException(ex); }
		sellItem = null;
	}
	/**
	 * Looks up a public method of the runtime class taking one GLButton, so button callbacks must
	 * be public and may be declared in a subclass. A lookup failure is logged and null is
	 * returned.
	 */
	protected Method CreateButtonMethod( String name )
	{
		Method method = null;
				try {
					method = this.getClass().getMethod( name, new Class[] { GLButton.class } );
				} catch ( Exception ex )
		{
			Utilities.LogException(ex);
		}
			return method;
		}

	public ItemPlaceMenu( GameInstance gameInstance ) 
	{
		// The lookup must exist before initFloorModels, whose createPlaceItem reads it.
		createItemLookup();
		itemButtons = new HashMap<String,GLButton>();
		this.gameInstance = gameInstance;
		
		
		bgColor = new Vector4f( 0.2f, 0.2f, 0.2f, 1.f );
		numbers = new NumberSprite("numbers" );
		font = new FontInfo( "test" );
		donePlacingButtonm = new GLButton( gameInstance );
		donePlacingButtonm.size().setValueFromX( 230.f, 128.f );
		// Done sits at (400, 320), which also fixes the chosen-item icon at x -400 in render.
		donePlacingButtonm.position().setValueFromX( 400.f, 320.f );
		donePlacingButtonm.texInfo().setTextureNameLoad( "SHOP\\ShopSS.png" , true );
		donePlacingButtonm.texInfo().setUVFromULBR( 0.873f, 0.3496f, 1.f, 0.5742f );
		donePlacingButtonm.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_Done" ) , null);
		
		donePlacingButtonm.colorDown.setValueFromX( 0.8f, 0.8f, 1.f, 1.f );
		donePlacingButtonm.pressTimeOffset = 0.3f;
		
		
		
		sellItemButton = new GLButton( gameInstance );
		sellItemButton.size().setValueFromX( 200.f, 100.f );
		sellItemButton.position().setValueFromX( 400.f, -320.f );
		sellItemButton.texInfo().setTextureNameLoad( "SHOP\\MoneySS.png" , true );
		sellItemButton.texInfo().setUVFromULBR( 0.876f, 0.f, 1.f, 0.4512f );
		sellItemButton.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_SellItem" ), null);
		
		sellItemButton.colorDown.setValueFromX( 0.8f, 0.8f, 1.f, 1.f );
		sellItemButton.pressTimeOffset = 0.3f;		

		bgTex = new TextureInfo( "SHOP\\PopUps\\Garden\\Gardening_Background_16.png", true );
		lockedTex = new TextureInfo( "Weapons\\WeaponStore_16.png", true );
		// Cell 21 of the store sheet is the lock overlay.
		getTexCoordsforWeaponIndex(lockedTex,21);
		
		newTex = new TextureInfo( "SHOP\\ShopSS.png", true );
		newTex.setUVFromULBR(0.5234f, 0.7363f, 0.6826f, 1.f);
		soldOutTex = new TextureInfo( "SHOP\\ShopSS.png", true );
		soldOutTex.setUVFromULBR(0.75f, 0.75f, 1.f, 1.f);

		// initButtons fills itemButtons before initFloorModels loads a template for every button.
		initButtons();
		initFloorModels();
		// The pop-up is created last, so render, animate and handleTouches must not run before the
		// constructor returns.
		purchasePopUp = new PurchasePopUp(gameInstance);
		purchasePopUp.delegate = this;
		
	}
}
