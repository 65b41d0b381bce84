/*
 * Drives a physics test scene inside a GL view. The first call to animate runs init, which sizes
 * the physics world to the camera, builds a dust particle machine, background and foreground
 * textures, two buttons and a grenade, and then flags the scene as initialized. Each later animate
 * step clamps the elapsed time, advances the level, bodies and buttons, and runs the physics world
 * and grenade in fixed 1/60 s substeps. subRender and handleConnectionTouches do nothing until
 * initialized is true. The renderer is also the delegate for the level and for billing, and it
 * logs purchase results.
 */
package com.Obrador.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;
import android.widget.EditText;

import com.GalvaFen.Obrador.FarmkilleData;
import com.GalvaFen.Obrador.ZombieDefenceLevel;
import com.GalvaFen.Obrador.ZombieDefenceLevelDelegate;
import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Matrix3f;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.Billing.BillingWrapper;
import com.GalvaFen.Utilities.Billing.BillingWrapperDelegate;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GLView;
import com.GalvaFen.Utilities.GameBodies.AniGameBody;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GrenadeBody;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Physics.PhysicsPrimitive;
import com.GalvaFen.Utilities.PromoConnectWrapper;
import com.GalvaFen.Utilities.Textures.TextureInfo;
import com.GalvaFen.Utilities.TouchInfo;
import com.GalvaFen.Utilities.UI.GLButton;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhysicsTesterRenderer extends GLView implements ZombieDefenceLevelDelegate, BillingWrapperDelegate 
{
	
	public boolean initialized = false;
	public boolean active = false;
	//does for custom initialization. uses initialized as a guard
	private void init()
	{
		// The world bounds become the camera's visible rectangle. For example, position (0,0) and
		// viewSize (1024,768) give max (512,384) and min (-512,-384).
		gameInstance.physicsWorld.worldMax().setValueFromX(gameInstance.camera.position.x + gameInstance.camera.viewSize.x * 0.5f,
															gameInstance.camera.position.y + gameInstance.camera.viewSize.y * 0.5f);
		gameInstance.physicsWorld.worldMin().setValueFromX(gameInstance.camera.position.x - gameInstance.camera.viewSize.x * 0.5f,
															gameInstance.camera.position.y - gameInstance.camera.viewSize.y * 0.5f);
	
		
		// Must be built before initialized turns true, because handleConnectionTouches calls onTap
		// on it for every began touch.
		promoConnectWrapper = new PromoConnectWrapper(gameInstance);
	
		switch (1)
		{
			case 0:
			{
				FarmkilleData.initSingleton(gameInstance);
				BinaryUtilities breader = new BinaryUtilities();
				ContentManager.Singleton().loadFileintoFileType("Night_028", breader, "ZombieDefenseLevel");
				currentLevel = new ZombieDefenceLevel(gameInstance, breader);
				// Registering this renderer here is why the class implements
				// ZombieDefenceLevelDelegate and its callbacks below.
				currentLevel.delegate = this;
				currentLevel.storeForReset();
				currentLevel.setRunning(true);
				break;
			}
			case 1:
			{
				// The list has to exist before subAddPM adds to it. A non-null list is also what
				// makes subRender draw the background and foreground textures.
				aniBodies = new ArrayList<GameBody>();			
				subAddPM("dust");
				bgTex = new TextureInfo("Levels\\Forrest_Night_Back_565.png", true);
				fgTex = new TextureInfo("Levels\\Forrest_Night_Front.png", true);
				// Only the first button's size is multiplied by this factor. At 1.0 it stays 420
				// by 120.
				float uiButtonScale = 1.0f;
				{
					GLButton done = new GLButton(gameInstance);
					done.size().setValueFromX(420 * uiButtonScale, 120 * uiButtonScale);
					done.position().setValueFromX(245, 195.0f);
					done.texInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
					done.texInfo().setUVFromULBR(0.684f, 0.0f, 0.8008f, 0.4102f);
					// Both buttons resolve buttonPressed_Done by reflection. If the lookup fails,
					// a null Method is passed instead.
					done.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_Done"), null);
					done.colorDown.setValueFromX(0.80f, 0.80f, 1.0f, 1.0f);
					done.pressTimeOffset = 0.3f;
					buttons.add(done);
				}
			{
					GLButton done = new GLButton(gameInstance);
					done.size().setValueFromX(358, 99.0f);
					done.position().setValueFromX(245, -150.0f);
					done.texInfo().setTextureNameLoad("SHOP\\ShopSS.png", true);
					done.texInfo().setUVFromULBR(0.8008f, 0.0f, 0.8975f, 0.3496f);
					done.setCallbacksToonDownonUp(this, CreateButtonMethod("buttonPressed_Done"), null);
					done.colorDown.setValueFromX(0.80f, 0.80f, 1.0f, 1.0f);
					done.pressTimeOffset = 0.3f;
					buttons.add(done);
				}
				{
					BinaryUtilities breader = new BinaryUtilities();
					ContentManager.Singleton().loadFileintoFileType("grenade", breader, "Grenade");
					// A non-null grenade turns on the fixed-step physics in animate and double-tap
					// firing in handleConnectionTouches.
					grenade = new GrenadeBody(breader, "name", gameInstance);
				}
				textView = new EditText(ParentActivity);				
				break;
			}
		}
		
		clearColor.setValueFromX(0.7f, 0.7f, 0.7f);	
		
		((DroidActivity2)ParentActivity).LoadingDone();
		// Set last, so the guards stay closed until every field above exists, and animate never
		// calls init again.
		initialized = true;
	}

	public PhysicsTesterRenderer(Activity ParentActivityIn)
	{
		super(ParentActivityIn);
		// Set at construction, so purchases handled by processPurchases in animate have this
		// object as their billing delegate.
		BillingWrapper.Singleton.delegate = this;
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//animate method
	//runs init on first call, then steps the level, bodies, buttons and grenade physics
	@Override
	public void animate(float secondsElapsed)
	{
		if (initialized == false)
		{
			init();
		}
		super.animate(secondsElapsed);
		BillingWrapper.Singleton.processPurchases();
		
		// Caps each step at 0.02 s, so a 0.1 s hitch advances the scene by only 0.02 s.
		float animateSeconds = FloatMath.MIN(secondsElapsed, 0.02f); 
		if(currentLevel != null) currentLevel.animate(animateSeconds);
		
		if (aniBodies != null)
		{
			Iterator<GameBody> iter = aniBodies.iterator();
			while (iter.hasNext())
			{
				GameBody b = iter.next();
				b.animate(animateSeconds);
			}
		}
		Iterator<GLButton> iter = buttons.iterator();
		while (iter.hasNext())
		{
			iter.next().animate(animateSeconds);
		}
		if (grenade != null)
		{
			timer += animateSeconds;
			// The comparison is strict and leftover time carries over. At 0.02 s per frame, timer
			// goes 0.02, one substep, leaving 0.00333; next frame it reaches 0.02333, one substep,
			// leaving 0.00667.
			while (timer > secondsPerFrame)
			{
				timer -= secondsPerFrame;
				gameInstance.physicsWorld.animate(secondsPerFrame);
				grenade.animate(secondsPerFrame);
			}
		}
	}

	private void drawFullScreen(TextureInfo texIn)
	{
		GLSingleton.gl.glLoadIdentity();
		// Starting from identity, the square drawn by drawToSquare is stretched to 1024 wide and
		// 768 high.
		GLSingleton.gl.glScalef(1024, 768.0f, 1.0f);
		texIn.drawToSquare();
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//render methods
	//subRender overload
	@Override
	public void subRender()
	{
		//nothing to draw until init has run
		if (initialized == false)
		{
			return;
		}
		
		// Draw order sets layering: level, background, bodies, foreground over the bodies,
		// buttons, and the grenade on top.
		if (currentLevel != null)
		{
			currentLevel.render();
		}
		
		
		if (aniBodies != null)
		{
			drawFullScreen(bgTex);
			
			Iterator<GameBody> iter = aniBodies.iterator();
			while (iter.hasNext())
			{
				GameBody b = iter.next();
				b.render();
			}
			drawFullScreen(fgTex);
		}
		Iterator<GLButton> iter = buttons.iterator();
		while (iter.hasNext())
		{
			iter.next().render();
		}
		if (grenade != null)
		{
			grenade.render();
		}
	}
	
	
	private void subAddAniBody(String file)
	{
		// Reads the file as type AniGameBody and uses the file name as the body's name. aniBodies
		// must already exist.
		BinaryUtilities breader = new BinaryUtilities();
		ContentManager.Singleton().loadFileintoFileType(file, breader, "AniGameBody");
		aniBodies.add(new AniGameBody(breader, file, gameInstance));
	}

	private void subAddPM(String file)
	{
		BinaryUtilities breader = new BinaryUtilities();
		// Same pattern as subAddAniBody, but the content is read as a ParticleMachine into the
		// shared body list.
		ContentManager.Singleton().loadFileintoFileType(file, breader, "ParticleMachine");
		aniBodies.add(new ParticleMachine(breader, file, gameInstance));
	}
	
	private Method CreateButtonMethod(String MethodName)
	{
		Method aMeth = null;
		// getMethod finds only public methods taking one GLButton. On failure the message is
		// logged and null is returned.
		try{ aMeth = this.getClass().getMethod(MethodName, GLButton.class); } catch (Exception e) { Log.e("tag",e.getMessage()); }
		return aMeth;
	}
	
	public void alertViewclickedButtonAtIndex(Boolean value)
	{
		Log.e("tag", String.format("baba %b", value));
	}
	
	public void buttonPressed_Done(GLButton SenderIn)
	{	
		try {
			// Reads this package's signing certificates, hashes each with SHA, and logs the Base64
			// text. Flag 0 is Base64.DEFAULT, which ends the output with a line break.
			PackageInfo info = this.ParentActivity.getPackageManager().getPackageInfo(
					"com.Obrador.main",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String hashKey = new String(Base64.encode(md.digest(), 0));
				Log.e("hash key", hashKey);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}
	}

	

	/////////////////////////////////////////////////////////////////////////////
	
	private static final String LIKETOKEN = "YOUR_ACCESS_TOKEN";
	private static final String LIKEURL = "http://samples.ogp.me/226075010839791";
	TextureInfo bgTex;
	TextureInfo fgTex;
	
	float initialRot;
	float bodyRotation;
	GrenadeBody grenade;
	List<GameBody> aniBodies;
	ZombieDefenceLevel currentLevel;
	float lastDefRot;
	Vector4f objColor = new Vector4f(1.0f, 0.0f, 0.0f,1.0f);
	
	/**
	 * Iterated in insertion order; in touch handling the first button that consumes the touches
	 * ends the handling.
	 */
	List<GLButton> buttons = new ArrayList<GLButton>();
	EditText textView;
	PromoConnectWrapper promoConnectWrapper;
	
	
	/**
	 * Holds the time not yet spent on whole physics substeps.
	 */
	private float timer = 0.0f;
	/**
	 * Fixed substep length, about 0.01667 s.
	 */
	private float secondsPerFrame = 1.0f / 60.0f;
	
	@Override
	public boolean onPurchase(String productId) 
	{
		Log.e("testtag", String.format("prodID : %s", productId));
		return true;
	}

	@Override
	public void purchaseError(String msg) {
		Log.e("testtag", String.format("error : %s", msg));
	}

	/**
	 * Level callbacks are left empty, and beginTheNight always answers true.
	 */
	@Override
	public void playerIsDead() {
		
	}

	@Override
	public void levelCompleted() {
		
	}

	@Override
	public boolean beginTheNight() {
		return true;
	}

	@Override
	public void pause() {
		
	}

	@Override
	public void quitToCalendar() {
		
	}

	@Override
	public void handleConnectionTouches(List<TouchInfo> activeTouches) 
	{
		// promoConnectWrapper and the scene objects are null before init, so touches are dropped
		// until then.
		if (initialized == false)
		{
			return;
		}
	
		{
			for(TouchInfo ti:activeTouches)
			{
				if (ti.began)
				{
					// onTap runs once per began touch, so two fingers landing together call it
					// twice.
					promoConnectWrapper.onTap();
				}
			}
			if (currentLevel != null)
			{
				// The level sees the touches before the buttons, even when a button then consumes
				// them.
				currentLevel.handleTouches(activeTouches);
			}
			//a button that consumes the touches stops further handling
			Iterator<GLButton> iter = buttons.iterator();
			while (iter.hasNext())
			{
				if (iter.next().handleTouches(activeTouches))
				{
					return;
				}
			}
			
			//double tap with a single finger fires the grenade
			if (grenade != null && activeTouches.size() == 1)
			{
				TouchInfo ti = activeTouches.get(0);
				
				if (ti.began && ti.tapCount==2)
				{
					// A double tap while the grenade is still active is ignored.
					if (grenade.isActive() == false)
					{
						grenade.fireAt(ti.worldLocation);
					}
				}
			}
		}
	}
	
	CollidableRigidBody currentBody = null;
	//returns the active body whose first primitive contains glLoc most centrally
	public CollidableRigidBody findBody(Vector2f glLoc)
	{
		// Starting at the float maximum lets the first body that contains the point win until a
		// more central one appears.
		float bestFact = FloatMath.MAXFLOAT;
		CollidableRigidBody bestBody = null;
		
		Iterator<CollidableRigidBody> iter = gameInstance.physicsWorld.activeBodies.iterator();
		
		while (iter.hasNext())
		{
			CollidableRigidBody aBody = iter.next();
			
			PhysicsPrimitive prim = aBody.primitives.get(0);
			
			// Moves the point into the primitive's local frame by subtracting its position and
			// applying the inverse rotation.
			tempV.setValueFromX(glLoc.x, glLoc.y);
			tempV.subtractVector(prim.position);
			
			tempM.setAsInverse(prim.rotation);
			tempM.transformVector2(tempV);
			
			prim.getDebugDrawScaling(tempV2);
			if (prim.primitiveType() == PhysicsPrimitive.PRIMITIVE_LINE)
			{
				// A line has no usable height, so a height of 10 gives it a tolerance band.
				tempV2.y = 10;
			}
			// Dividing by half the extent maps the edge to 1. With width 40 and local x 10, tVal
			// is 0.5, which is inside.
			float tVal = FloatMath.fabsf(tempV.x) * 2.0f / tempV2.x;
			float tVal2 = FloatMath.fabsf(tempV.y) * 2.0f / tempV2.y;
			
			if ((tVal > 1.0f) || (tVal2 > 1.0f))
			{
				continue;
			}
			// The larger ratio measures how close the point is to the nearest edge, so the body
			// with the smallest such value is the one whose centre the point is nearest.
			float TestF = (tVal > tVal2) ? tVal : tVal2;
			if (TestF < bestFact)
			{
				bestFact = TestF;
				bestBody = aBody;
			}
		}
		return bestBody;
	}
	
	public PhysicsPrimitive primZero()
	{
		// Returns null until currentBody is set.
		return (currentBody == null) ? null : currentBody.primitives.get(0);
	}
	
	
	/**
	 * Scratch values shared by every findBody call.
	 */
	Vector2f tempV = new Vector2f();
	Vector2f tempV2 = new Vector2f();
	Matrix3f tempM = new Matrix3f();
}
