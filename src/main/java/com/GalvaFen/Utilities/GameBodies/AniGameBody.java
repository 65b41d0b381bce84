/*
 * A physics body drawn as an animated textured square. A repeating background sheet plays unless a
 * one-shot foreground sheet is running. animate advances whichever sheet is active, can disable
 * the body when the background wraps or ends, spins some bodies by hand and refreshes the visible
 * bounding box that render and culling rely on. Sprite, offsets, scale, spin and colour are
 * serialized after the superclass data, framed by marker bytes.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;
import com.GalvaFen.Utilities.Sprites.SpriteRenderer;

public class AniGameBody extends GamePhysicsBody{
	//Scale
	Vector2f scale;
	@Override
	public Vector2f scale(){ return scale; }
	@Override
	public void setScale(Vector2f newScale){ scale.setValueFromVector(newScale); }
	
	//Color
	Vector4f color;
	@Override
	public Vector4f color(){ return color; }
	
	float initialAngularVelocity;
	
	//Positioning offset
	Vector2f positionOffset;
	public Vector2f positionOffset(){ return positionOffset; }
	float rotationOffset;
	
	//Spritesheet
	AniSpriteSheet fgAni;
	AniSpriteSheet idleSpriteSheet;
	//Optional idle ani timer 
	float BGAniOffset;
	public boolean disableOnBGFinished;
	
	//Initializer
	public void subInit_Rigid(){
		// Defaults are created before read runs, because read fills these existing vectors in
		// place rather than replacing them.
		idleSpriteSheet = new AniSpriteSheet();
		positionOffset = new Vector2f();
		color = new Vector4f(1.0f,1.0f,1.0f,1.0f);
		scale = new Vector2f(50.0f,50.0f);
	}
	
	public AniGameBody(String nameIn, GameInstance gI,AniSpriteSheet idleSpriteSheetIn){
		super(nameIn,gI);
		subInit_Rigid();
		// Replaces the default sheet created by subInit_Rigid.
		idleSpriteSheet = idleSpriteSheetIn;
	}
	
	public AniGameBody(BinaryUtilities breader,String nameIn,GameInstance gI) {
		super(nameIn,gI);
		subInit_Rigid();
		read(breader);
	}
	
	public AniSpriteSheet BGAni(){
		return idleSpriteSheet;
	}
	
	
	public void setBGAniKillFG(AniSpriteSheet newBG,boolean killFG){
		//Sprite stuff
		idleSpriteSheet = newBG;
		// The new background restarts, and the disable flag is cleared so a looping background
		// does not switch the body off. When killFG is true the foreground is dropped so the
		// background shows at once.
		newBG.begin();
		disableOnBGFinished = false;
		if (killFG) fgAni = null;
	}
	
	public AniSpriteSheet FGAni(){
		return fgAni;
	}
	
	public boolean FGisRunning(){
		return fgAni != null;
	}
	
	public void runFGAni(AniSpriteSheet newFG){
		fgAni = newFG;
		// The sheet is forced to play once so isDone eventually turns true and animate can clear
		// it.
		fgAni.repeat = false;
		fgAni.begin();
	}
	
	public void resetBGAni(){
		idleSpriteSheet.begin();
	}
	
	public void updateVisibleAABB(){
		// Half-extents of the rotated box, with each absolute offset added to the scale so a
		// shifted sprite is still covered. When entries 0 and 4 are 1 and entries 1 and 3 are 0, a
		// 50x50 scale with no offset gives xRange 25 and yRange 25.
		float xRange = 0.5f*(FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(0))*(scale.x+FloatMath.fabsf(positionOffset.x)) + FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(3))*(scale.y+FloatMath.fabsf(positionOffset.y)));
		float yRange = 0.5f*(FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(1))*(scale.x+FloatMath.fabsf(positionOffset.x)) + FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(4))*(scale.y+FloatMath.fabsf(positionOffset.y)));
		visibleAABBMin.x = physicsBody.position.x - xRange;
		visibleAABBMin.y = physicsBody.position.y - yRange;
		visibleAABBMax.x = physicsBody.position.x + xRange;
		visibleAABBMax.y = physicsBody.position.y + yRange;
	}
	
	public void animate(float secondsElapsed){
		//Only one is allowed at a time
		if (fgAni != null){
			fgAni.animate(secondsElapsed);
			if (fgAni.isDone()){
				fgAni = null;
			}
		}else{
			// The timer is saved first so the check below can spot a wrap: a repeating sheet's
			// timer drops when it loops.
			float temp = idleSpriteSheet.timer;
			idleSpriteSheet.animate(secondsElapsed);
			if (disableOnBGFinished){
				if (idleSpriteSheet.timer < temp || idleSpriteSheet.isDone() ){
					setEnabled(false);	
				}
			}
		}
		if (initialAngularVelocity != 0.0f){
			// Spin is applied here only for emptyOverride bodies, bodies with no positive inverse
			// mass, or sleeping bodies. Other bodies are not rotated by this code.
			if (physicsBody.emptyOverride || physicsBody.inverseMass <= 0.0f || physicsBody.isSleeping){
				physicsBody.rotation += initialAngularVelocity*secondsElapsed;
			}
		}
		updateVisibleAABB();
	}
	
	public void render(){
		// Nearly transparent bodies, with alpha under 0.01, are skipped. A zero idle texture skips
		// drawing even while a foreground sheet runs.
		if (color.a() < 0.01) return;
		if (idleSpriteSheet.textureID() == 0) {
			//No texture loaded, skip rendering
		}else{
	        GLSingleton.gl.glPushMatrix();
        	// Identity is loaded inside the push, so any modelview transform set before this call
        	// is ignored for the sprite.
        	GLSingleton.gl.glLoadIdentity();
            GLSingleton.gl.glTranslatef(physicsBody.position.x, physicsBody.position.y, 0);
			// Radians are converted to negated degrees, so a rotation of π/2 becomes
			// glRotatef(-90). The offset is then applied in the rotated frame before
			// rotationOffset and scale.
			GLSingleton.gl.glRotatef(-180.0f*physicsBody.rotation/FloatMath.M_PI, 0.0f, 0.0f, 1.0f);
			GLSingleton.gl.glTranslatef(positionOffset.x, positionOffset.y, 0);
			GLSingleton.gl.glRotatef(-180.0f*rotationOffset/FloatMath.M_PI, 0.0f, 0.0f, 1.0f);

	        GLSingleton.gl.glScalef(scale.x, scale.y,1.0f);

	        if (fgAni != null){
	        	SpriteRenderer.renderSquareMeshWithTextureUVcolor(fgAni.textureID(),fgAni.UVCoords(),color);	
	        }else{
	        	SpriteRenderer.renderSquareMeshWithTextureUVcolor(idleSpriteSheet.textureID(),idleSpriteSheet.UVCoords(),color);
	        }
	        GLSingleton.gl.glPopMatrix();
		}
	}
	
	public void reset(){
		super.reset();

		idleSpriteSheet.begin();
		// The restarted idle sheet jumps ahead to BGAniOffset so bodies sharing a sheet can start
		// at different frames.
		idleSpriteSheet.timer = BGAniOffset;
	}
	
	public void renderConnections(Vector4f colorIn){

	}
	
	@Override
	public int gameBodyType(){
		return GAMEBODYTYPE_ANIBODY;
	}
	
	//Write
	public static final byte IOEND = 0;
	public static final byte IOMARK_1 = 1;
	public static final byte IOMARK_1b = 100;
	public static final byte IOMARK_2 = 2;
	public void write(BinaryUtilities bwriter){
		super.write(bwriter);
		//Idle sprite
		if (idleSpriteSheet.name == null){
			bwriter.writeByte(IOMARK_1);
			idleSpriteSheet.write(bwriter);
		}else{
			bwriter.writeByte(IOMARK_1b);
			bwriter.writeString(idleSpriteSheet.name);
		}
		
		//Offset and scale
		bwriter.writeVector2f(positionOffset);
		
		bwriter.writeFloat(rotationOffset);

		bwriter.writeVector2f(scale);
		
		bwriter.writeFloat(initialAngularVelocity);
		bwriter.writeVector4f(color);
		
		//Padding
		bwriter.writeInt(0);
		
		// Marker 2 frames BGAniOffset, and the end byte 0 follows it.
		bwriter.writeByte(IOMARK_2);
		bwriter.writeFloat(BGAniOffset);
		
		//End
		bwriter.writeByte(IOEND);
	}
	
	public void read(BinaryUtilities breader) {
		super.read(breader);
		//Idle sprite
		Byte b = breader.readByte();
		// Any byte other than 1 is treated as the named form, and the sheet is loaded through
		// ContentManager as file type AniSprite.
		if (b == IOMARK_1){
			idleSpriteSheet.readName(breader,null);
		}else{
			String idleName = breader.readString();
			BinaryUtilities tReader = new BinaryUtilities();
			ContentManager.Singleton().loadFileintoFileType(idleName, tReader,"AniSprite");
			idleSpriteSheet.readName(tReader,idleName);
		}
		
		//Offset and scale
		breader.readVector2f(positionOffset);
		
		rotationOffset = breader.readFloat();

		breader.readVector2f(scale);
		
		initialAngularVelocity = breader.readFloat();
		// The stored spin also seeds the physics body's angular velocity.
		physicsBody.angularVelocity = initialAngularVelocity;
		breader.readVector4f(color);
		

		//Padding
		breader.readInt();
		b = breader.readByte();
		// If the data lacks marker 2, BGAniOffset keeps its current value and that byte is checked
		// as the end marker.
		if (b == IOMARK_2){
			BGAniOffset = breader.readFloat();
			b = breader.readByte();
		}
		// A wrong end byte is only logged, so reading continues with whatever was parsed.
		if ( b != IOEND){
			Log.e("Tag", String.format("bad game body read"));
		}
	}
	
	public void android_unload(){
		super.android_unload();
		if (fgAni != null){
			fgAni.clear();
		}
		fgAni = null;
		if (idleSpriteSheet != null){
			idleSpriteSheet.clear();
		}
		// With the idle sheet null, animate, render and reset need a new sheet from setBGAniKillFG
		// first.
		idleSpriteSheet = null;
	}
}
