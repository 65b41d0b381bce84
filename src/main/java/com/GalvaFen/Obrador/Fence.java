/*
 * A placeable fence: a body collection whose children hold up to eight direction-specific bodies,
 * indexed by fenceIndices, plus optional attacked and dying particle effects kept by child index.
 * Placing it picks a direction from the vector between the spawn point and a house position,
 * enables only that child and snapshots the reset state. Attacks drain currentLife, run the
 * attacked effect for ATTACKEDTIME seconds and break the fence at zero. animate drives the effects
 * and disables the collection once the body and effect are done. read/write carry the definition
 * behind nested byte markers; writeStateInfo/readStateInfo save and restore a placed instance.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GameBodyCollection;
import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;
import com.GalvaFen.Utilities.GameBodies.ItemProtocol;
import com.GalvaFen.Utilities.GameBodies.RigidGameBody;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Sound.SoundObject;

public class Fence extends GameBodyCollection implements ItemProtocol, TargetBodyProtocol{
	/**
	 * Section markers for read/write: each optional block of the definition follows its marker and
	 * the stream ends with IOEND, so data that stops after any block still parses, leaving later
	 * fields at their defaults.
	 */
	static final public byte IOEND = 0;
	static final public byte IOMARK_1 = 1;
	static final public byte IOMARK_2 = 2;
	static final public byte IOMARK_3 = 3;
	static final public byte IOMARK_4 = 4;
	static final public byte IOMARK_5 = 5;
	static final public byte IOMARK_6 = 6;
	
	/**
	 * Seconds the attacked effect keeps running after the last hit before animate pauses it.
	 */
	static final public float ATTACKEDTIME = 2;
	
	SoundObject breakSound;
	SoundObject attackSound;
	float damageFactor;
	
	float attack;
	int unlockLevel;
	float life;
	float currentLife;
	int sellPrice;
	int price;
	int maxSimultaneous;
	float slowFactor;
	/**
	 * Child index for each of the eight directions, or -1 where that direction has no body;
	 * character() resolves through the entry at facingDirection.
	 */
	int[] fenceIndices;
	int facingDirection;
	/**
	 * House position from the last spawnhousePosition call, reused by itemTranslatePosition to
	 * recompute facing after a move.
	 */
	Vector2f  lastHousePosition;

	
	/**
	 * Child indices of the optional particle effects; 0 or less means unset, so such an effect can
	 * never sit at child 0.
	 */
	int dyingPMIndex, attackedPMIndex;
	float attackedTimer;
	boolean zombieAggro;
	public int price(){
		return price;
	}
	public int unlockLevel(){
		return unlockLevel;
	}
	
	public SoundObject breakSound(){
		return breakSound;
	}
	public SoundObject attackSound(){
		return attackSound;
	}
	
	public RigidGameBody fence(int direction){
		// Returns null for a direction with no body; a direction outside 0..7 throws.
		return (fenceIndices[direction]<0)?(null):( (RigidGameBody)  children.get(fenceIndices[direction]));
	}
	public GamePhysicsBody character(){
		return (fenceIndices[facingDirection]<0)?(null):( (GamePhysicsBody)  children.get(fenceIndices[facingDirection]));
	}
	public ParticleMachine attackedPM() {
		return (attackedPMIndex<=0)?(null):( (ParticleMachine)  children.get(attackedPMIndex));
	}
	
	/**
	 * Reuses the effect's existing slot or appends it and records the new index; the effect starts
	 * disabled and doAttack turns it on.
	 */
	public void setAttackedPM(ParticleMachine value) {
		value.parent = this;
		if(attackedPMIndex>0){
			children.set(attackedPMIndex, value);
		}else{
			children.add(value);
			attackedPMIndex = children.size()-1;
		}
		value.setEnabled(false);
	}
	

	public ParticleMachine dyingPM() {
		return (dyingPMIndex<=0)?(null):( (ParticleMachine)  children.get(dyingPMIndex));
	}
	
	public void setDyingPM(ParticleMachine value) {
		value.parent = this;
		if(dyingPMIndex>0){
			children.set(dyingPMIndex, value);
		}else{
			children.add(value);
			dyingPMIndex = children.size()-1;
		}
		value.setEnabled(false);
	}
	//=========================================================================

	public void setDir(int dir){
		// The old body is disabled before facingDirection changes because character() looks up the
		// body through it; both directions need a body or these calls throw.
		character().setEnabled(false);
		facingDirection = dir;
		character().setEnabled(true);
		character().setPosition(position());
	}
	
	// Maps a direction vector to one of the 8 fence orientations
	public int findFacingDirection(Vector2f dir){

		
		// The loop only lifts negative angles by 2π; an angle of 2π or more is not reduced and
		// falls into the last branch.
		float rot = dir.rotation();
		for(; rot<0;){rot+=FloatMath.M_PI*2.0f;}
		
		int kOutput = 0;
		// Adding π/8 to each multiple of π/4 makes eight 45° sectors centred on those multiples,
		// with the one around 0 split across both ends of the range.
		float toRoundAdd = FloatMath.M_PI/8.0f;
		 
		if(rot < 0*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 7;
		}else if(rot < 1*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 0;
		}else if(rot < 2*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 1;
		}else if(rot < 3*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 2;
		}else if(rot < 4*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 3;
		}else if(rot < 5*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 4;
		}else if(rot < 6*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 5;
		}else if(rot < 7*FloatMath.M_PI_4+toRoundAdd){
			kOutput = 6;
		}else{
			kOutput = 7;
		}
		// Maps sector k to (9 - k) mod 8. An angle of 0 gives k = 7 and returns 2; an angle of
		// π/2, between 3π/8 and 5π/8, gives k = 1 and returns 0.
		kOutput = (8-kOutput+1)%8;
		return kOutput;
	}
	//=========================================================================
	static Vector2f tempV = new Vector2f();
	
	boolean isDead;
	/**
	 * Dead covers both a broken fence and a collection that animate has already disabled.
	 */
	public boolean isDead(){
		return isDead || !enabled();
	}
	public void animate(float secondsElapsed) {
		
		super.animate(secondsElapsed);
		
		// Keeps the hit effect on the active direction's body each frame.
		if(attackedPM() != null)
			attackedPM().setPosition( character().position());
		
		// Counts down only while the effect is running; at zero it is paused, not disabled, so the
		// next doAttack can resume it.
		if(attackedPM()!=null && attackedPM().enabled()&&!attackedPM().paused()){
			attackedTimer-=secondsElapsed;
			if(attackedTimer<=0)
				attackedPM().setPaused(true);
		}
		
		
		// The dying effect runs while life is below half, e.g. below 1.5 with the default life of
		// 3, and the body still stands; otherwise it is paused.
		if(currentLife < 0.5f*life && character().enabled()){
			if(dyingPM() != null){
				dyingPM().setEnabled(true);
				dyingPM().setPaused(false);
				dyingPM().setPosition(character().position());
			}
		}else{
			if(dyingPM() != null)
				dyingPM().setPaused(true);
		}
		

		// After the body breaks, the collection stays enabled until the hit effect is absent,
		// disabled or dead, letting that effect finish first.
		if(enabled() && !character().enabled() && (attackedPM() == null || !attackedPM().enabled() || attackedPM().isDead() )){
			setEnabled(false);
		}

	}
	
	public void spawnfacingDirection(Vector2f point,int facingDirectionIn){
		
		// Disables every child, effects included, so only the chosen direction's body shows;
		// currentLife is left untouched, and storeForReset runs last so the reset state is the
		// fresh spawn.
		setEnabled(true);
		facingDirection = facingDirectionIn;
		
		for(GameBody b : children){
			b.setEnabled(false);
		}
		
		character().setEnabled(true);
		character().drawLevel = 0;
		setPosition(point);
		character().setPosition(point);
		isDead = false;
		storeForReset();
		
	}
	
	public void spawnhousePosition(Vector2f point, Vector2f hPos ){
		
		lastHousePosition.setValueFromVector(hPos);
		// House-to-point direction; normalizing only when longer than 1 keeps the angle, and
		// findFacingDirection uses only rotation().
		tempV.setAsSubtractVectorA(point, hPos);
		
		if(tempV.lengthSquared()>1)
			tempV.normalize();
		
		spawnfacingDirection(point, findFacingDirection(tempV) );
		
		
		if(attackedPM() != null)
			attackedPM().setPaused(true);
	}
	
	public void spawn(Vector2f point){
		spawnfacingDirection(point, facingDirection );
	}
	public void die(){
		// Guard so the break sound plays once and further lethal hits do nothing.
		if(!isDead){
			breakSound.play(false);
			isDead = true;
			character().setEnabled(false);
		}
	}
	
	public void doAttack(float power) {
		if(!isDead){
			if(attackedPM() != null){
				attackedPM().setEnabled(true);
				attackedPM().setPaused(false);
			}
			
			// Each hit restarts the countdown; with the default life of 3, two hits of power 1
			// play the attack sound and the third breaks the fence.
			attackedTimer = ATTACKEDTIME;
			currentLife -= power;

			if( currentLife <=0 ){
				die();
			}else{
				attackSound.play(false);
			}
		}
	}
	public int gameBodyType(){
		return GAMEBODYTYPE_FENCE;
	}
	public void reset() {
		super.reset();
		if(attackedPM() != null)
			attackedPM().setPaused(true);
	}
	
	//=========================================================================
	public int attackPower(CollidableRigidBody physBody) {
		// Truncates damageFactor toward zero, e.g. 1.7 gives 1; the collided body is not
		// consulted.
		return(int) damageFactor;
	}	
	//=========================================================================
	
	public void subInitFence(){
		
		// Defaults kept when read stops early; sellPrice becomes 10% of price truncated, 1 for the
		// default price of 10.
		price = 10; 
		attack = 0;
		life = 3;
		currentLife = life;
		
		maxSimultaneous = 3;
		
		zombieAggro = true;
		
		lastHousePosition = new Vector2f();
		
		fenceIndices = new int[8];
		for(int i=0;i<8;i++){
			fenceIndices[i] = -1;
		}
		
		breakSound = new SoundObject();
		attackSound = new SoundObject();
		
		sellPrice = (int)( price*0.1f);
	}
	
	//=========================================================================
	
	public Fence(String nameIn,GameInstance gI) {
		super(nameIn,gI);
		subInitFence();
	}
	public Fence (BinaryUtilities breader,String nameIn,GameInstance gI ){
		super(nameIn,gI);
		subInitFence();
		// read replaces price, so the sell price is recomputed after it.
		read(breader);
		
		//save off sell price
		sellPrice = (int)( price*0.1f);
		
	}
	public void read(BinaryUtilities breader) {
		super.read(breader);
		// The leading marker byte is read without being checked.
		Byte b = breader.readByte();
		//init read

		price = breader.readInt();
		attack = breader.readFloat();
		life = breader.readFloat();
		currentLife = life;
		
		for(int i=0;i<8;i++){
			fenceIndices[i] = breader.readInt();
		}
		
		// Each later block is read only when its marker follows; otherwise the byte just read must
		// be IOEND.
		b = breader.readByte();
		if( b == IOMARK_2){
			unlockLevel = breader.readInt();
			b = breader.readByte();
			if( b == IOMARK_3){
				maxSimultaneous = breader.readInt();
				b = breader.readByte();
				if( b == IOMARK_4){
					attackedPMIndex = breader.readInt();
					
					breakSound.read(breader);
					attackSound.read(breader);
					
					
					b = breader.readByte();
					if( b == IOMARK_5){
						dyingPMIndex = breader.readInt();
						b = breader.readByte();
						if( b == IOMARK_6){
							zombieAggro = breader.readBool();
							slowFactor = breader.readFloat();
							damageFactor = breader.readFloat();
							
							b = breader.readByte();//end
						}
					}
				}
			}
		}
		
		// A wrong final byte is only logged; reading carries on from the current position.
		if( b != IOEND){
			Log.e("Tag",String.format("bad game body read"));
		}
	}
	//=========================================================================
	public void write(BinaryUtilities bwriter) {
		super.write(bwriter);
		// Field order must mirror read exactly, including the two sounds between the IOMARK_4 and
		// IOMARK_5 blocks.
		bwriter.writeByte(IOMARK_1);
		//init write
		bwriter.writeInt(price);
		bwriter.writeFloat(attack);
		bwriter.writeFloat(life);
		
		for(int i=0;i<8;i++){
			bwriter.writeInt(fenceIndices[i]);
		}
		
		bwriter.writeByte(IOMARK_2);
		bwriter.writeInt(unlockLevel);
		bwriter.writeByte(IOMARK_3);
		bwriter.writeInt(maxSimultaneous);
		bwriter.writeByte(IOMARK_4);
		bwriter.writeInt(attackedPMIndex);
		
		breakSound.write(bwriter);
		attackSound.write(bwriter);
		
		bwriter.writeByte(IOMARK_5);
		bwriter.writeInt(dyingPMIndex);
		
		bwriter.writeByte(IOMARK_6);
		
		bwriter.writeBool(zombieAggro);
		bwriter.writeFloat(slowFactor);
		bwriter.writeFloat(damageFactor);
		
		
		bwriter.writeByte(IOEND);
	}
	//=========================================================================
	public void writeStateInfo(BinaryUtilities bwriter) {
		// Life is saved truncated, so 2.5 is restored as 2; order must match readStateInfo.
		bwriter.writeInt((int)currentLife);
		bwriter.writeVector2f( this.character().position() );
		bwriter.writeInt(this.facingDirection);
		
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(sellPrice);
		bwriter.writeByte(IOEND);
	}
	public void readStateInfo(BinaryUtilities breader) {

		// Set before spawning because spawnfacingDirection leaves currentLife alone.
		currentLife = breader.readInt();
		breader.readVector2f(tempV);
		spawnfacingDirection(tempV ,breader.readInt() );
		// The sell price block is optional; when present, its trailing IOEND byte is consumed
		// unchecked.
		Byte b = breader.readByte();
		if(b == IOMARK_1){
			sellPrice = breader.readInt();
			breader.readByte();
		}
	}
	//=========================================================================
	public void itemTranslatePosition(Vector2f translVector){
		// After shifting the collection and each child, respawning at the moved body recomputes
		// facing against the stored house position and refreshes the reset state.
		position().setAsAddVectorA(position(), translVector);
		
		for(GameBody child : children){
			tempV.setAsAddVectorA(child.position(), translVector);
			child.setPosition(tempV);
		}
		spawnhousePosition(this.character().position(),lastHousePosition);
	}

	public Vector2f itemPosition(){
		return this.character().position();
	}
	
	public float radius(){
		return character().physicsBody.calculateAABBRadius();
	}

	public boolean isLocked(int level){
		// Locked while the level is below unlockLevel, e.g. unlockLevel 3 locks level 2 but not 3.
		return level < unlockLevel;
	}
	
	public int maxSimultaneous(){
		return this.maxSimultaneous;
	}
	public int sellPrice(){
		return sellPrice;
	}
	public void setSellPrice(int value){
		sellPrice = value;
	}

	//=========================================================================
}
