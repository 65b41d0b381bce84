/*
 * Runs the cash shop: six buttons in a three-by-two grid each select a cash pack, and a pop-up
 * then presents and confirms it. moneyButtonPressed stores the chosen pack in popUpIndex and shows
 * the pop-up. buyItem and the popup_ methods all answer for that stored index. buyItem passes a
 * product ID to beginPurchase, which either pays out at once or sends a request to the billing
 * wrapper; a successful billed purchase returns through onPurchase to transactionSuccessful and
 * payOff. While the pop-up is showing, only the pop-up receives animation and touches.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.GalvaFen.Utilities.Billing.BillingWrapperDelegate;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Text.NumberSprite;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class MoneyPurchaseMenu implements PurchasePopUpDelegate, BillingWrapperDelegate
{
	/**
	 * Each text has one %s, which popup_getItemDescription fills with the pack's comma-separated
	 * value from getPriceString.
	 */
	public static final String DESCRIPTION_BIGMONEY  = "A $%s stack of Farm Cash\nwill help keep yer ammo full,\nand help you afford more defence items. ";
	public static final String DESCRIPTION_FORTUNE   = "$%s means things like Rockets,\nexplosives, heavy machine gun ammo\nand Sniper Rifles are easier to obtain.";
	public static final String DESCRIPTION_GOLD      = "$%s is for the serious Farmer who wants\nto make their Farm the most dangerous\nplace on Earth for the undead.\nYou will almost always have\nthe cash for what you need!";
	public static final String DESCRIPTION_JACKPOT   = "Now we're talkin!\n$%s of Farm Cash\nwill help make your Farm LETHAL.\nYou will be able to afford more ammo,\nmore fences, and more exploding chickens\nfor more dead zombies.";
	public static final String DESCRIPTION_PETTYCASH = "$%s of Farm Cash\nwill make things a little easier.\nThis stack of cash will help you get that\nupgrade or extra item you need early.";
	public static final String DESCRIPTION_UNLIMITED = "With $%s in Farm Cash\nMONEY IS false OBJECT.\nGet RICH and make zombies DIE TRYIN,\nto kill you! Make Obrador all\nabout your strategy and skill.\nThis is a game changer.";
	/**
	 * The values popUpIndex can hold; the switch statements map each one to its button, product
	 * ID, value and text.
	 */
	public static final int    POPUPINDEX_BIGMONEY   = 1;
	public static final int    POPUPINDEX_FORTUNE    = 3;
	public static final int    POPUPINDEX_GOLD       = 4;
	public static final int    POPUPINDEX_JACKPOT    = 2;
	public static final int    POPUPINDEX_PETTYCASH  = 0;
	public static final int    POPUPINDEX_UNLIMITED  = 5;
	/**
	 * Product IDs sent to the billing wrapper and matched again by payOff once a purchase
	 * succeeds.
	 */
	public static final String PURCHASEID_BIGMONEY   = "obrador.bigmoney";
	public static final String PURCHASEID_FORTUNE    = "obrador.fortune";
	public static final String PURCHASEID_GOLD       = "obrador.gold";
	public static final String PURCHASEID_JACKPOT    = "obrador.jackpot";
	public static final String PURCHASEID_PETTYCASH  = "obrador.pettycash";
	public static final String PURCHASEID_UNLIMITED  = "obrador.unlimited";
	/**
	 * Cash that payOff adds, also shown as the pack's price by popup_getPrice.
	 */
	public static final int VALUE_BIGMONEY   = 5000;
	public static final int VALUE_FORTUNE    = 100000;
	public static final int VALUE_GOLD       = 250000;
	public static final int VALUE_JACKPOT    = 15000;
	public static final int VALUE_PETTYCASH  = 1000;
	public static final int VALUE_UNLIMITED  = 1000000;

	/**
	 * The flag is static, so this affects every menu instance; when it is false, beginPurchase
	 * grants packs without billing.
	 */
	static public void toggleUseInAppPurchases( boolean value ) {
	    UseInAppPurchases = value;
	}

    /**
     * Called by render on every frame and by renderGeezer, so it must be set before the menu is
     * drawn.
     */
    public MoneyPurchaseMenuProtocol delegate;
    /**
     * The player whose money and gifts payOff changes.
     */
    public ZombieDefensePlayer       player;

    Vector2f  tempV = new Vector2f();
    Vector2f  tempV2 = new Vector2f();

    /**
     * Every button made by subInitButtonWithCallbackColumnRow, in creation order; animate, render,
     * refresh and handleTouches all walk this list.
     */
    ArrayList<GLButton> allButtons = new ArrayList<GLButton>();

    GLButton moneyButtonBigMoney;
    GLButton moneyButtonFortune;
    GLButton moneyButtonGold;
    GLButton moneyButtonJackpot;
    GLButton moneyButtonPettyCash;
    GLButton moneyButtonUnlimited;

    GameInstance gameInstance;

    Vector4f   bgColor;

    FontInfo   font;

    NumberSprite numberSprite;

    /**
     * Set by moneyButtonPressed. As an int field it starts at 0, which equals POPUPINDEX_PETTYCASH
     * before any button is pressed.
     */
    int popUpIndex;

    PurchasePopUp purchasePopUp;

    public void animate(float secondsElapsed)
    {
        // The shop buttons stop animating while the pop-up is open.
        if( purchasePopUp.showing )
            purchasePopUp.animate(secondsElapsed);
        else
        {
            for( GLButton button : allButtons )
                button.animate(secondsElapsed);
        }
    }

    public void render()
    {
        GLSingleton.gl.glPushMatrix();

        GLSingleton.gl.glLoadIdentity();

        // Scale the square mesh from -1..1 to 0..1024 , and 0..768
        GLSingleton.gl.glScalef( 1024.0f, 768.0f, 1);

        // render a background
        bgColor.setValueFromX(0, 0, 0, 1);
        SpriteRenderer.renderSquareMeshWithTexturecolor(-1, bgColor);

        for( GLButton button : allButtons )
            button.render();
        
        // draw the money display
        delegate.renderShop();

        GLSingleton.gl.glPopMatrix();

        // The pop-up is drawn after the matrix is restored, so it is outside the 1024 by 768 scale
        // and on top of the shop.
        if( purchasePopUp.showing )
            purchasePopUp.render();
    }

    public void refresh()
    {
        for( GLButton button : allButtons )
            button.reset();
    }

    /**
     * Returns the cash added, worked out by comparing money before and after. For example, money
     * 200 and the petty cash ID leave 1200 and return 1000. Each larger pack gives the gifts of
     * the pack below it plus one more. An unknown ID adds nothing and returns 0.
     */
    public int payOff(String productID)
    {
        int val = player.money;
        // The event is logged before the ID is checked, so unknown IDs are logged too.
        FlurryAnalytics.logEvent(String.format("Money purchased : %s", productID) );

        if( productID.equals(PURCHASEID_PETTYCASH) )
        {
            player.money += VALUE_PETTYCASH;
            player.gifts.add("donut_chew");
        }
        else if( productID.equals(PURCHASEID_BIGMONEY) )
        {
            player.money += VALUE_BIGMONEY;
            player.gifts.add("donut_chew");
            player.gifts.add("donut_poison");
        }
        else if( productID.equals(PURCHASEID_JACKPOT) )
        {
            player.money += VALUE_JACKPOT;
            player.gifts.add("donut_chew");
            player.gifts.add("donut_poison");
            player.gifts.add("flower_rosebush");
        }
        else if( productID.equals(PURCHASEID_FORTUNE) )
        {
            player.money += VALUE_FORTUNE;
            player.gifts.add("donut_chew");
            player.gifts.add("donut_poison");
            player.gifts.add("flower_rosebush");
            player.gifts.add("flower_starbites");
        }
        else if( productID.equals(PURCHASEID_GOLD) )
        {
            player.money += VALUE_GOLD;
            player.gifts.add("donut_chew");
            player.gifts.add("donut_poison");
            player.gifts.add("flower_rosebush");
            player.gifts.add("flower_starbites");
            player.gifts.add("fence_rosewall");
        }
        else if( productID.equals(PURCHASEID_UNLIMITED) )
        {
            player.money += VALUE_UNLIMITED;
            player.gifts.add("donut_chew");
            player.gifts.add("donut_poison");
            player.gifts.add("flower_rosebush");
            player.gifts.add("flower_starbites");
            player.gifts.add("fence_rosewall");
            player.gifts.add("turret_laser");
        }

        return player.money - val;
    }
    
    /**
     * Defaults to true, so purchases go through billing unless toggleUseInAppPurchases turns this
     * off.
     */
    static boolean UseInAppPurchases = true;
    public void beginPurchase(String productID)
    {
        // A direct payout skips the save and the dialog that transactionSuccessful performs after
        // a billed purchase.
        if( UseInAppPurchases == false )
        {
            payOff(productID);
        }
        else {
            BillingWrapper.Singleton.purchaseRequest(productID);
        }
    }

    /**
     * Compares the button by identity with the six fields set in initButtons; any other button
     * returns without opening the pop-up. This method is reached by reflection through the Method
     * from CreateButtonMethod, so its name, public access and single GLButton parameter must stay
     * as they are.
     */
    public void moneyButtonPressed( GLButton button )
    {
        if( button == moneyButtonPettyCash )
            popUpIndex = POPUPINDEX_PETTYCASH;
        else if( button == moneyButtonBigMoney )
            popUpIndex = POPUPINDEX_BIGMONEY;
        else if( button == moneyButtonJackpot )
            popUpIndex = POPUPINDEX_JACKPOT;
        else if( button == moneyButtonFortune )
            popUpIndex = POPUPINDEX_FORTUNE;
        else if( button == moneyButtonGold )
            popUpIndex = POPUPINDEX_GOLD;
        else if( button == moneyButtonUnlimited )
            popUpIndex = POPUPINDEX_UNLIMITED;
        else
            return;

        purchasePopUp.showPopUp();
    }


    public boolean transactionSuccessful(String id)
    {
        // A result of zero means the ID is not a known pack, so nothing is saved and false is
        // returned.
        int val = payOff(id);

        if( val != 0 )
        {
        	// The player is saved before the dialog, so the added cash and gifts are kept.
        	FarmkilleData.Singleton().writePlayerToFile();
            FarmkilleData.ObradorActivity.ShowNotifyDialog("Purchase Success", String.format("Added $%d Farm Cash", val));
            return true;
        }
        return false;
        
    }
    
    public void purchaseError(String responseCode)
    {
        FarmkilleData.ObradorActivity.ShowNotifyDialog("Purchase Error", responseCode);
    }

	@Override
	public boolean onPurchase(String productId) {
		// Reports success only when the product ID actually paid out.
		return transactionSuccessful(productId);
	}
	
    /**
     * Returns true once a purchase has started for a known index, not when it completes; billed
     * purchases finish later through onPurchase.
     */
    public boolean buyItem()
    {
        switch (popUpIndex)
        {
            case POPUPINDEX_BIGMONEY:
                beginPurchase(PURCHASEID_BIGMONEY);
                break;

            case POPUPINDEX_FORTUNE:
                beginPurchase(PURCHASEID_FORTUNE);
                break;

            case POPUPINDEX_GOLD:
                beginPurchase(PURCHASEID_GOLD);
                break;

            case POPUPINDEX_JACKPOT:
                beginPurchase(PURCHASEID_JACKPOT);
                break;

            case POPUPINDEX_PETTYCASH:
                beginPurchase(PURCHASEID_PETTYCASH);
                break;

            case POPUPINDEX_UNLIMITED:
                beginPurchase(PURCHASEID_UNLIMITED);
                break;

            default:
                return false;
        }
        
		return true;
    }
    
	/**
	 * Uses the chosen button's own texture, so the pop-up shows the same sprite cell as the shop
	 * button; returns null for an unknown index.
	 */
	public TextureInfo popup_getItemTexture()
	{
		switch( popUpIndex )
		{
		case POPUPINDEX_PETTYCASH:
			return moneyButtonPettyCash.texInfo();

		case POPUPINDEX_BIGMONEY:
			return moneyButtonBigMoney.texInfo();

		case POPUPINDEX_JACKPOT:
			return moneyButtonJackpot.texInfo();

		case POPUPINDEX_FORTUNE:
			return moneyButtonFortune.texInfo();

		case POPUPINDEX_GOLD:
			return moneyButtonGold.texInfo();

		case POPUPINDEX_UNLIMITED:
			return moneyButtonUnlimited.texInfo();

		default:
			return null;
		}
	}

	public String getPriceString()
	{
		int pirce = popup_getPrice();

		// The first cut is taken from the unseparated length, and each later cut lies to the left
		// of the last comma, so no insertion shifts a later cut. For example, 1000000 has length
		// 7, gives cuts at 4 and then 1, and becomes "1,000,000"; 0 gives no cut and stays "0".
		String ret = String.format("%d", pirce);

		// insert a comma between each group of three digits
		for ( int i=ret.length()-3; i>0; i-=3 )
		{
			String back = ret.substring( i );
			String front = ret.substring( 0, i );
			ret = String.format("%s,%s", front, back );
		}
		return ret;
	}
	
	/**
	 * Returns an empty string for an unknown index; otherwise returns the pack's text with its
	 * formatted value in place of %s.
	 */
	public String popup_getItemDescription()
	{
		String descr;
		switch( popUpIndex )
		{
		case POPUPINDEX_PETTYCASH:
		    descr = DESCRIPTION_PETTYCASH;
		    break;
		case POPUPINDEX_BIGMONEY:
		    descr = DESCRIPTION_BIGMONEY;
		    break;
		case POPUPINDEX_JACKPOT:
		    descr = DESCRIPTION_JACKPOT;
		    break;
		case POPUPINDEX_FORTUNE:
            descr = DESCRIPTION_FORTUNE;
            break;
		case POPUPINDEX_GOLD:
            descr = DESCRIPTION_GOLD;
            break;
		case POPUPINDEX_UNLIMITED:
            descr = DESCRIPTION_UNLIMITED;
            break;
		default:
			return "";
		}
		
		return String.format(descr, getPriceString());
	}
	
	/**
	 * Returns 0 for an unknown index.
	 */
	public int popup_getPrice() 
	{
		switch( popUpIndex )
		{
		case POPUPINDEX_PETTYCASH:
		    return VALUE_PETTYCASH;
		case POPUPINDEX_BIGMONEY:
		    return VALUE_BIGMONEY;
		case POPUPINDEX_JACKPOT:
		    return VALUE_JACKPOT;
		case POPUPINDEX_FORTUNE:
            return VALUE_FORTUNE;
		case POPUPINDEX_GOLD:
            return VALUE_GOLD;
		case POPUPINDEX_UNLIMITED:
            return VALUE_UNLIMITED;
		default:
			return 0;
		}
	}
	
	public void renderGeezer()
	{
		delegate.renderGeezer();
	}

	public ZombieDefensePlayer popup_getPlayer()
	{
	    return player;
	}

	/**
	 * Writes a quad's eight UV values for one cell of a rows-by-columns grid, with cells numbered
	 * row by row from the top left. For index 5 in a 4-row, 2-column grid, the row is 2 and the
	 * column is 1, so u runs from 0.5 to 1.0 and v from 0.5 to 0.75. Slots 4 to 7 take v at row
	 * and slots 0 to 3 take v at row + 1. The index must be below rows times columns for the
	 * values to stay within 0 to 1.
	 */
	public void getTexCoordsforWeaponIndexRowsCols( TextureInfo tex, int index, int rows, int columns )
	{
	    int row = index / columns;
	    int column = index % columns;
	    int nextRow = row + 1;
	    int nextCol = column + 1;
	    
	    float offset_row = ( 1f / (float)rows );
	    float offset_col = ( 1f / (float)columns );
	    
	    //UL, UR, LL, LR
	    tex.uvCoordinates()[4] = column * offset_col;
	    tex.uvCoordinates()[5] = row * offset_row;
	    tex.uvCoordinates()[6] = nextCol * offset_col;
	    tex.uvCoordinates()[7] = row * offset_row;
	    tex.uvCoordinates()[0] = column * offset_col;
	    tex.uvCoordinates()[1] = nextRow * offset_row;
	    tex.uvCoordinates()[2] = nextCol * offset_col;
	    tex.uvCoordinates()[3] = nextRow * offset_row;
	}

    /**
     * Cells are a third of 635 units wide (about 211.7) and square, and rows are 10 units further
     * apart than columns. Column 0, row 0 sits half a cell in from x -412 and y 215. For example,
     * column 1, row 1 lands at about (-94.5, -117.5).
     */
    public GLButton subInitButtonWithCallbackColumnRow( Method callback, int col, int row )
    {

        float  width = 635.0f;

        float  buttonWidth  = (width / 3.0f);
        float  buttonHeight = buttonWidth;
        float  buttonXSpacing = buttonWidth;
        float  buttonX        = -412 + 0.5f * buttonXSpacing;
        float  buttonYSpacing = buttonHeight + 10.0f;
        float  buttonY        = 215.0f - 0.5f * buttonYSpacing;

        // make a new button
        GLButton button = new GLButton( gameInstance );

        // setup the button
        button.size().setValueFromX(buttonWidth, buttonHeight);
        button.position().setValueFromX(col * buttonXSpacing + buttonX, buttonY - row * buttonYSpacing);
        button.texInfo().setTextureNameLoad( "SHOP\\MoneySS_16.png", true );
        button.texBGInfo.setTextureNameLoad( "Weapons\\WeaponStore_16.png", true);
        // Cell 23 of a 5-by-5 grid is row 4, column 3; every shop button uses this same background
        // cell.
        getTexCoordsforWeaponIndexRowsCols(button.texBGInfo, 23, 5, 5);
        button.colorDown().setValueFromX(0.8f,0.8f,1.0f,1.0f);
        button.pressTimeOffset = 0.3f;
        // this is passed as the object that the reflected callback runs on.
        button.setCallbacksToonDownonUp(this, callback, null );
        // keep track of the button
        allButtons.add( button );
        return button;
    }

    /**
     * Looks up a public method of this class that takes one GLButton. If that fails, it logs the
     * exception and returns null instead of throwing, so a wrong name only shows up at run time.
     */
    private Method CreateButtonMethod( String name )
    {
        Method method ;
        try {
            method = this.getClass().getMethod(name, new Class[] {GLButton.class} );
        } catch (Exception ex) {
            Utilities.LogException(ex);
            method = null;
        }
        return method;
    }

    /**
     * The order of calls here sets each button's grid place and the order in which handleTouches
     * tests the buttons. Sprite cells come from a 4-row, 2-column sheet, and the last button uses
     * cell 1.
     */
    public void initButtons()
    {
        moneyButtonPettyCash = subInitButtonWithCallbackColumnRow(CreateButtonMethod("moneyButtonPressed"),0, 0);
        getTexCoordsforWeaponIndexRowsCols(moneyButtonPettyCash.texInfo(),0,4,2);
        moneyButtonBigMoney = subInitButtonWithCallbackColumnRow(CreateButtonMethod("moneyButtonPressed"), 1, 0);
        getTexCoordsforWeaponIndexRowsCols(moneyButtonBigMoney.texInfo(),2,4,2);
        moneyButtonJackpot = subInitButtonWithCallbackColumnRow(CreateButtonMethod("moneyButtonPressed"), 2, 0);
        getTexCoordsforWeaponIndexRowsCols(moneyButtonJackpot.texInfo(),3,4,2);
        moneyButtonFortune = subInitButtonWithCallbackColumnRow(CreateButtonMethod("moneyButtonPressed"), 0, 1);
        getTexCoordsforWeaponIndexRowsCols(moneyButtonFortune.texInfo(),4,4,2);
        moneyButtonGold = subInitButtonWithCallbackColumnRow(CreateButtonMethod("moneyButtonPressed"), 1, 1);
        getTexCoordsforWeaponIndexRowsCols(moneyButtonGold.texInfo(),5,4,2);
        moneyButtonUnlimited = subInitButtonWithCallbackColumnRow(CreateButtonMethod("moneyButtonPressed"), 2, 1);
        getTexCoordsforWeaponIndexRowsCols(moneyButtonUnlimited.texInfo(),1,4,2);
    }

    public boolean handleTouches( List<TouchInfo> activeTouches )
    {
        boolean ret = true;

        // While the pop-up is showing, touches go only to the pop-up and are always reported as
        // handled.
        if( purchasePopUp.showing == false )
        {
            ret = false;
            for( GLButton button : allButtons )
            {
                // Once one button has handled the touches, the remaining buttons are not asked.
                if( ret == false )
                    ret = button.handleTouches( activeTouches );
                else
                    ret = true;
            }
        }
        else
        {
            purchasePopUp.handleTouches( activeTouches );
        }
        return ret;
    }

    /**
     * initButtons runs before the pop-up is created. The final step makes this menu the billing
     * wrapper's delegate, replacing any delegate set earlier.
     */
    public MoneyPurchaseMenu( GameInstance gI )
    {

        gameInstance = gI;
        bgColor = new Vector4f(0,0,0,1);

        font = new FontInfo("test");

        numberSprite = new NumberSprite("numbers");

        initButtons();

        purchasePopUp = new PurchasePopUp( gameInstance );
        purchasePopUp.delegate = this;
        
		BillingWrapper.Singleton.delegate = this;

    }
}
