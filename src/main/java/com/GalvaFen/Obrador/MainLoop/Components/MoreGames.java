/*
 * Full-screen advert browser: one background texture is shown at a time, chosen by gameIndex from
 * gameTextureNames, with a continue button that steps to the next advert and a back button that
 * sets done. Any touch that no button claims counts as pressing the advert, which plays the button
 * sound, logs an analytics event and opens the advert's address with an Android VIEW intent from
 * the parent activity. begin clears earlier state through end, fills the texture map and builds
 * both buttons. end nulls those references, so animate, render and handleTouches must only run
 * between begin and end.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

import android.content.Intent;
import android.net.Uri;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.MainLoop.MainLoopComponentProtocol;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.FlurryAnalytics;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Text.FontInfo;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;
import com.GalvaFen.Utilities.Utilities;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MoreGames implements MainLoopComponentProtocol {
    GameInstance gameInstance;

    /**
     * Addresses opened by buttonPressed, picked through the matching index constant.
     */
    public static final String APPSTOREURL_CFF = "http://www.youtube.com/watch?v=UW1u92n_m68";
    public static final String APPSTOREURL_TBTKATZ = "http://www.youtube.com/watch?v=VfUMQ3BxUDM";
    public static final String APPSTOREURL_AR = "http://www.youtube.com/watch?v=KWKNDhPCmx8";
    public static final String APPSTOREURL_GRAVEBREAKER = "http://www.youtube.com/watch?v=TUen-V4cBUk";
    public static final String APPSTOREURL_VEKS = "http://www.youtube.com/watch?v=D5QqOBJu7AU";
    public static final String APPSTOREURL_BB = "http://www.youtube.com/watch?v=cYlShwU091I";
    
    /**
     * Indices 0 to 5 key gameTextureNames and select the address; setEdibleAdIndexTex splits a
     * texture into six columns by the same index.
     */
    public static final int EDIBLEADINDEX_CFF = 0;
    public static final int EDIBLEADINDEX_TBTKATZ = 1;
    public static final int EDIBLEADINDEX_AVROCK = 2;
    public static final int EDIBLEADINDEX_GRAVEBREAKER = 3;
    public static final int EDIBLEADINDEX_VEKS = 4;
    public static final int EDIBLEADINDEX_BB = 5;

    List<GLButton> buttons;
    GLButton buttonBack;
    GLButton buttonContinue;

    TextureInfo bgTex;
    FontInfo font;
    Vector2f tempV;
    Vector2f tempV2;
    boolean done;
    /**
     * Not reset by begin, so reopening the screen shows the advert that was last viewed.
     */
    int gameIndex;
    HashMap<Integer, String> gameTextureNames;

    public void animate(float secondsElapsed) {
        for (GLButton btn : buttons) {
            btn.animate(secondsElapsed);
        }
    }

    public void render() {
        // Identity then a scale by the camera's view size, so drawToSquare draws the background at
        // view size before the buttons go on top.
        GLSingleton.gl.glLoadIdentity();

        GLSingleton.gl.glScalef(gameInstance.camera.viewSize.x, gameInstance.camera.viewSize.y, 1.0f);

        bgTex.drawToSquare();

        for (GLButton btn : buttons) {
            btn.render();
        }
    }
    
    /**
     * false keeps textures loaded when this component ends.
     */
    public boolean flushTexturesOnEnd() {    	
    	return false;
    }


    public void handleTouches(List<TouchInfo> touchList) {
        for (GLButton btn : buttons) {
            // A button that handles the touches stops the scan, so a press on a button never also
            // opens the advert.
            if (btn.handleTouches(touchList))
                return;
        }

        // a touch anywhere outside the buttons opens the current advert
        for (TouchInfo touch : touchList) {
            // Only a touch that has just begun counts, and one is enough; buttonPressed(null)
            // falls into the advert branch because null matches neither button.
            if (touch.began) {
                buttonPressed(null);
                break;
            }
        }
    }

    public void updateBGTex() {
        // A new TextureInfo is built on each change, loading the name mapped to the current
        // gameIndex.
        bgTex = new TextureInfo(gameTextureNames.get(gameIndex), true);
    }

    public void buttonPressed(GLButton btn) {
        FarmkilleData.Singleton().playButtonSound();
    	
        String advertURL = null;
        String advertName = null;

        if (btn == this.buttonContinue) {
            // Wraps through the map's six entries: from index 5, (5 + 1) % 6 gives 0.
            gameIndex = (gameIndex + 1) % gameTextureNames.size();
            updateBGTex();
        }
        else if (btn == this.buttonBack) {
            done = true;
        }
        else {
            // Index 0, and any index without a case, falls to the default advert.
            switch (gameIndex) {
                case EDIBLEADINDEX_TBTKATZ:
                	advertName = "tbtkatz";
                    advertURL = APPSTOREURL_TBTKATZ;
                    break;
                case EDIBLEADINDEX_AVROCK:
                	advertName = "avrock";
                    advertURL = APPSTOREURL_AR;
                    break;
                case EDIBLEADINDEX_GRAVEBREAKER:
                	advertName = "gravebreak";
                    advertURL = APPSTOREURL_GRAVEBREAKER;
                    break;
                case EDIBLEADINDEX_VEKS:
                	advertName = "veks";
                    advertURL = APPSTOREURL_VEKS;
                    break;
                case EDIBLEADINDEX_BB:
                	advertName = "bb";
                    advertURL = APPSTOREURL_BB;
                    break;
                default:
                	advertName = "cff";
                    advertURL = APPSTOREURL_CFF;
                    break;
            }
            FlurryAnalytics.logEvent(String.format("Edible Ad Pressed %s", advertName));
            
            
            // Every switch case sets an address, so this check passes whenever the advert branch
            // runs.
            if (advertURL != null) {
            	// A failure to start the activity, for example when no app can handle the address,
            	// is logged and the screen stays open.
            	try {
					Intent viewIntent = new Intent("android.intent.action.VIEW",Uri.parse(advertURL));
					gameInstance.view.ParentActivity.startActivity(viewIntent);

				} catch (Exception e) {
					Utilities.LogException(e);
				}
                        
            }
        }
    }

    /**
     * Selects column gameIndex of six equal columns with full height: for index 2 the U range is
     * 2/6 ≈ 0.333 to 3/6 = 0.5.
     */
    public void setEdibleAdIndexTex(int gameIndex, TextureInfo tex) {
        final float count = 6.0f;
        tex.setUVFromULBR(gameIndex * (1.0f / count), 0.0f, (gameIndex + 1) * (1.0f / count), 1.0f); 
    }

    /**
     * Finds the public buttonPressed(GLButton) by reflection for the button callback; a failed
     * lookup logs and gives null.
     */
    private Method CreateButtonMethod(String methodname) {
        Method m = null;
        try {
            m = this.getClass().getMethod(methodname, GLButton.class);
        }catch (Exception e) {
            Utilities.LogException(e);
            m = null;
        }
        return m;
    }

    /**
     * Default layout puts even rows at x = -150 and odd rows at x = 150, with y = 368 - (80 + i *
     * 105); row 7 gives x = 150, y = -447. begin then overwrites size and position for both
     * buttons.
     */
    public GLButton subInitButtonWithTexNameRow(String texName, int i) {
        GLButton btn = new GLButton(gameInstance);

        btn.texInfo().setTextureNameLoad(texName, true);

        float x = 150.0f; 

        if (i % 2 == 0)
            x = -x;

        btn.position().setValueFromX(x, 368 - (80 + i * 105));
        btn.size().setValueFromX(528.0f, 86.0f);

        // Both buttons share buttonPressed, which tells them apart by comparing against the stored
        // button references.
        btn.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed"), null);
        btn.colorDown().setValueFromX(0.8f, 0.8f, 1.0f, 1.0f);
        btn.pressTimeOffset = 0.3f;

        // Being in buttons is what makes the button animate, render and take touches.
        buttons.add(btn);

        return btn;
    }

    public void  begin() {
    	// end first drops any state left from an earlier begin.
    	end();
    	done = false;
        buttons = new ArrayList<GLButton>(2);

        gameTextureNames = new HashMap<Integer, String>();

        gameTextureNames.put(EDIBLEADINDEX_AVROCK, "ad_006_AR.jpg");
        gameTextureNames.put(EDIBLEADINDEX_BB, "ad_002_BB.jpg");
        gameTextureNames.put(EDIBLEADINDEX_CFF, "ad_001_CFF.jpg");
        gameTextureNames.put(EDIBLEADINDEX_GRAVEBREAKER, "ad_005_GB.jpg");
        
        gameTextureNames.put(EDIBLEADINDEX_TBTKATZ, "ad_004_TBTKATZ.jpg");
        gameTextureNames.put(EDIBLEADINDEX_VEKS, "ad_003_VS.jpg");
        
        // Must come after the map is filled, since updateBGTex reads it.
        updateBGTex();

        buttonContinue = subInitButtonWithTexNameRow("Menu\\CalendarSS.png", 7);
        // Each button uses a sub-rectangle of a shared sprite sheet, and the size and position set
        // here replace the row layout.
        buttonContinue.texInfo().setUVFromULBR(0.7041f, 0.0f, 1.0f, 0.8252f);
        buttonContinue.size().setValueFromX(443.0f, 86.0f);
        buttonContinue.position().setValueFromX(0.0f, -328.0f - 11.0f);

        buttonBack = subInitButtonWithTexNameRow("SHOP\\NewShopIcons.png", 7);
        buttonBack.texInfo().setUVFromULBR(0.873f, 0.7754f, 1.0f, 1.0f);
        buttonBack.size().setValueFromX(230.0f, 128.0f);
        buttonBack.position().setValueFromX(400.0f, 320.0f);

        font = new FontInfo("test");
    }

    /**
     * Only nulls references; tempV and tempV2 from the constructor are kept.
     */
    public void releaseAll() {
        buttonContinue = null;
        buttonBack = null;
        buttons = null;
        gameTextureNames = null;
        font = null;
        bgTex = null;
    }

    public void  end() {
    	releaseAll();
    }

    public boolean  isDone() {
        return done;
    }

    public MoreGames(GameInstance gI) {
    	super();
        gameInstance = gI;
        tempV = new Vector2f();
        tempV2 = new Vector2f();
    }

    public boolean showiAD() {
    	return false;
    }
    
    public boolean showEdibleAD() {
    	return false;
    }
    
    public boolean showTJAD() {
    	return false;
    }
}
