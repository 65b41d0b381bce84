/*
 * A plantable garden item: a body collection whose child 0 is an animated physics body and which
 * may also hold an aura and an attacked particle effect by child index. plantAt enables it, starts
 * growAni over idleAni and snapshots the reset state. Hits drain currentLife, and kill plays
 * dieAni once or hides the body when no valid die animation exists. incrAge counts steps up to
 * maxAge and relativeReward scales the reward by age. read/write carry the definition, each
 * animation inline or loaded from a named file; writeStateInfo/readStateInfo save a planted
 * instance.
 */
package com.GalvaFen.Obrador;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.ContentManager;
import com.GalvaFen.Utilities.GameBodies.AniGameBody;
import com.GalvaFen.Utilities.GameBodies.GameBody;
import com.GalvaFen.Utilities.GameBodies.GameBodyCollection;
import com.GalvaFen.Utilities.GameBodies.GamePhysicsBody;
import com.GalvaFen.Utilities.GameBodies.ItemProtocol;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.ParticleMachine.ParticleMachine;
import com.GalvaFen.Utilities.Physics.CollidableRigidBody;
import com.GalvaFen.Utilities.Sprites.AniSpriteSheet;

public class GardenBody extends GameBodyCollection implements ItemProtocol, TargetBodyProtocol{
	/**
	 * Section markers for read/write; a missing block after any marker leaves the subInitGarden
	 * defaults and must be followed by IOEND.
	 */
	static final public byte IOEND = 0;
	static final public byte IOMARK_1 = 1;
	static final public byte IOMARK_2 = 2;
	static final public byte IOMARK_3 = 3;
	static final public byte IOMARK_4 = 4;
	static final public byte IOMARK_5 = 5;
	static final public byte IOMARK_6 = 6;
	static final public byte IOMARK_7 = 7;
	
	/**
	 * Seconds the attacked effect runs after the last hit before animate pauses it.
	 */
	static final public float ATTACKEDTIME = 2;
	
	float damageFactor;
	
	float life;
	
	int price;
	/**
	 * Number of incrAge steps before the plant is marked dead; 0 or less disables aging.
	 */
	int maxAge;
	int reward;
	int sellPrice;
	
	int unlockLevel;
	
	int maxSimultaneous;
	
	
	
	float zombieInfectDuration;
	float stunTime;
	float slowFactor;
	
	boolean zombieAggro;
	
	/**
	 * Child indices of the optional effects; 0 or less means unset, which never clashes because
	 * child 0 is the animated body.
	 */
	int pmIndex, attackedPMIndex;
	float attackedTimer;
	
	AniSpriteSheet growAni;
	AniSpriteSheet idleAni;
	AniSpriteSheet dieAni;
	
	/**
	 * File names of the animations, or null when stored inline; write uses them to keep the same
	 * form.
	 */
	String growAniName;
	String idleAniName;
	String dieAniName;
	//=========================================================================

	public int price(){
		return price;
	}
	public int unlockLevel(){
		return unlockLevel;
	}
	
	//=========================================================================

	public AniGameBody aniBody(){
		// aniBody and character both cast child 0, so that child must be an AniGameBody that is
		// also a GamePhysicsBody.
		return (AniGameBody) childAtIndex(0);
	}
	public GamePhysicsBody character(){
		return (GamePhysicsBody) childAtIndex(0);
	}
	//=========================================================================
	boolean isDead;
	public boolean isDead(){
		return isDead ||!enabled();
	}
	
	//=========================================================================

	public AniSpriteSheet growAni(){
		return growAni;
	}
	public AniSpriteSheet idleAni(){
		return idleAni;
	}
	public AniSpriteSheet dieAni(){
		return dieAni;
	}
	//=========================================================================

	public ParticleMachine auraPM() {
		return (pmIndex<=0)?(null):( (ParticleMachine)  children.get(pmIndex));
	}
	
	/**
	 * Reuses the aura's slot or appends it and records the index; it starts disabled until plantAt
	 * enables it.
	 */
	public void setAuraPM(ParticleMachine value) {
		value.parent = this;
		if(pmIndex>0){
			children.set(pmIndex, value);
		}else{
			children.add(value);
			pmIndex = children.size()-1;
		}
		value.setEnabled(false);
	}
	
	
	public ParticleMachine attackedPM() {
		return (attackedPMIndex<=0)?(null):( (ParticleMachine)  children.get(attackedPMIndex));
	}
	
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
	
	//=========================================================================
	public void activate(){
		isDead = false;
		// Clears the dead flag and installs idleAni through setBGAniKillFG.
		aniBody().setBGAniKillFG(idleAni, true);
	}
	public void  animate(float secondsElapsed){
		super.animate(secondsElapsed);
		// Keeps the aura on the body each frame.
		if(auraPM() != null)
			auraPM().setPosition(character().position());
		
		// Counts down only while the effect runs; at zero it is paused so a later hit can resume
		// it.
		if(attackedPM()!=null && attackedPM().enabled()&&!attackedPM().paused()){
			attackedTimer-=secondsElapsed;
			if(attackedTimer<=0)
				attackedPM().setPaused(true);
		}
	}
	
	public float relativeReward(){
		// reward times ceil((age + 1) / (maxAge + 1)): with reward 5 and maxAge 3, ages 0 to 3
		// give 5 and age 4 gives ceil(5/4) = 2, so 10.
		return reward*FloatMath.ceil( (age+1)/(maxAge+1.0f));
	}
	//=========================================================================
	

	public void grow(){
		// activate runs first so idleAni is installed before growAni starts through runFGAni.
		activate();
		aniBody().setEnabled(true);
		aniBody().runFGAni(growAni);
	}
	
	//=========================================================================
	public int attackPower(CollidableRigidBody physBody) {
		return (int) damageFactor;
	}
	//=========================================================================
	public void plantAt(Vector2f loc){
		// Leaves currentLife and age alone, which readStateInfo relies on; storeForReset runs last
		// on the planted state.
		setEnabled(true);
		
		setPosition(loc);
		character().setPosition(loc);

		grow();
		if(attackedPM() != null)
			attackedPM().setPaused(true);
		if(auraPM() != null)
			auraPM().setEnabled(true);
		storeForReset();
	}
	
	public void kill(){
		isDead = true;
		if(attackedPM() != null)
			attackedPM().setPaused(true);
		if(auraPM() != null)
			auraPM().setEnabled(false);
		
		// repeat is forced off so the die animation ends once, and disableOnBGFinished is set with
		// it; without a valid die animation the body is disabled at once.
		if(dieAni.isValid()){
			dieAni.repeat = false;
			aniBody().setBGAniKillFG(dieAni, true);
			aniBody().resetBGAni();
			aniBody().disableOnBGFinished = true;
		}else{
			aniBody().setEnabled(false);
		}
	}
	
	
	//=========================================================================

	static Vector2f tempV = new Vector2f();
	/**
	 * Incremented only by incrAge and restored by readStateInfo.
	 */
	int age;//store age
	float currentLife;

	public void doAttack(float power) {
		// Uses isDead(), so hits on a disabled garden are ignored too; the hit effect is unpaused
		// here but not enabled.
		if(!isDead()){
			
			if(attackedPM() != null)
				attackedPM().setPaused(false);
			attackedTimer = ATTACKEDTIME;
			currentLife -= power;
			// With the default life of 1, any hit of power 1 or more kills.
			if( currentLife <=0 ){
				kill();
			}
			
		}
	}
	public void incrAge(){
		// With maxAge 3 the third call marks the plant dead; only the flag is set, kill is not
		// called.
		if(maxAge>0){
			age++;
			if(age >= maxAge){
				isDead = true;
			}
		}
	}
	//=========================================================================
	public int gameBodyType(){
		return GAMEBODYTYPE_GARDEN;
	}
	
	

	//=========================================================================
	public void subInitGarden(){
		// Defaults kept when read stops early; sellPrice is 10% of price truncated, 1 for the
		// default price of 10.
		growAni = new AniSpriteSheet();
		idleAni = new AniSpriteSheet();
		dieAni = new AniSpriteSheet();
		
		life = 1;
		currentLife = life;
		price = 10;
		reward = 5;
		maxSimultaneous = 3;
		
		zombieAggro = true;
		sellPrice = (int)( price*0.1f);
	}
	
	//=========================================================================
	public GardenBody(String nameIn,GameInstance gI,AniGameBody abody) {
		super(nameIn,gI);
		subInitGarden();
		// The accessors expect this body at child index 0.
		this.addChild( abody );
	}
	
	public GardenBody (BinaryUtilities breader,String nameIn,GameInstance gI){
		super(nameIn,gI);
		subInitGarden();
		read(breader);
		
		//save off sell price
		sellPrice = (int)( price*0.1f);
		
	}
	//=========================================================================
	public String subReadAni(BinaryUtilities breader, AniSpriteSheet ani){
		String tempName = null;
		// A true flag means the stream holds only a file name: that file is loaded into a separate
		// reader through ContentManager and the name is returned; otherwise the animation is read
		// inline and null is returned.
		if(breader.readBool()){//nested ani definition
			tempName = breader.readString();
			BinaryUtilities tempBreader = new BinaryUtilities();
			ContentManager.Singleton().loadFileintoFileType(tempName,tempBreader,"AniSprite");
			ani.readName(tempBreader,tempName);
		}else{
			//read from this breader
			ani.readName(breader,null);
		}
		return tempName;
	}
	public void read(BinaryUtilities breader) {
		super.read(breader);
		//init read
		Byte b = breader.readByte();
		
		// Order must match write: grow, idle, then die.
		growAniName = subReadAni(breader,this.growAni);
		idleAniName = subReadAni(breader,this.idleAni);
		dieAniName  = subReadAni(breader,this.dieAni);
		
		// aniBody() is called mid-read, so child 0 must already exist here.
		aniBody().setBGAniKillFG(idleAni, true);
		
		life = breader.readFloat();
		currentLife = life;
		
		// price and reward are stored as floats and truncated on read, e.g. 12.9 becomes 12.
		price = (int) breader.readFloat();
		
		b = breader.readByte();
		// Each later block is read only when its marker follows; otherwise the byte just read must
		// be IOEND.
		if( b == IOMARK_2){
			reward = (int) breader.readFloat();
			maxAge = breader.readInt();
			b = breader.readByte();
			if( b == IOMARK_3){
				unlockLevel = breader.readInt();
				b = breader.readByte();
				if( b == IOMARK_4){
					maxSimultaneous = breader.readInt();
					
					this.zombieAggro = breader.readBool();
					this.slowFactor = breader.readFloat();
					this.damageFactor = breader.readFloat();
					
					// The aura index sits inside the IOMARK_4 block, after the three factor
					// fields.
					pmIndex = breader.readInt();
					
					
					b = breader.readByte();
					if( b == IOMARK_5){
						attackedPMIndex = breader.readInt();
						
						b = breader.readByte();
						if( b == IOMARK_6){
							
							zombieInfectDuration = breader.readFloat();
							
							b = breader.readByte();
							if( b == IOMARK_7){
								stunTime = breader.readFloat();
								
								b = breader.readByte();//end
							}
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

	
	public void subWriteAniwithName(BinaryUtilities bwriter, AniSpriteSheet ani,String aniName) {
		
		// Mirrors subReadAni: a null name writes the animation inline, a name writes only the name
		// so it is reloaded from that file.
		if(aniName == null){
			bwriter.writeBool(false);
			ani.write(bwriter);
		}else{//load from file
			bwriter.writeBool(true);
			bwriter.writeString(aniName);
		}
		
		
	}
	public void write(BinaryUtilities bwriter) {
		super.write(bwriter);
		// Field order must mirror read exactly; price and reward are written as floats to match
		// it.
		bwriter.writeByte(IOMARK_1);
		//init write
		subWriteAniwithName(bwriter,this.growAni,this.growAniName);
		subWriteAniwithName(bwriter,this.idleAni,this.idleAniName);
		subWriteAniwithName(bwriter,this.dieAni,this.dieAniName);
		
		bwriter.writeFloat(life);
		
		bwriter.writeFloat(price);
		
		bwriter.writeByte(IOMARK_2);
		
		bwriter.writeFloat(reward);
		bwriter.writeInt(maxAge);
		
		bwriter.writeByte(IOMARK_3);
		
		bwriter.writeInt(unlockLevel);
		
		bwriter.writeByte(IOMARK_4);
		
		bwriter.writeInt(maxSimultaneous);
		
		bwriter.writeBool(zombieAggro);
		bwriter.writeFloat(slowFactor);
		bwriter.writeFloat(damageFactor);
		
		bwriter.writeInt(pmIndex);
		
		bwriter.writeByte(IOMARK_5);
		bwriter.writeInt(attackedPMIndex);
		
		bwriter.writeByte(IOMARK_6);
		bwriter.writeFloat(zombieInfectDuration);
		bwriter.writeByte(IOMARK_7);
		bwriter.writeFloat(stunTime);
		
		
		bwriter.writeByte(IOEND);
	}
	//=========================================================================
	public void writeStateInfo(BinaryUtilities bwriter) {
		// Life is saved truncated, so 0.5 is restored as 0; order must match readStateInfo.
		bwriter.writeInt((int)currentLife);
		bwriter.writeVector2f( this.character().position() );
		bwriter.writeInt(this.age);
		
		bwriter.writeByte(IOMARK_1);
		bwriter.writeInt(sellPrice);
		bwriter.writeByte(IOEND);
	}
	public void readStateInfo(BinaryUtilities breader) {
		currentLife = breader.readInt();
		
		breader.readVector2f(tempV);
		// currentLife is set before and age after plantAt, which changes neither.
		this.plantAt(tempV);

		age = breader.readInt();
		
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
		// Shifts the collection and each child; unlike Fence no facing is recomputed, and
		// storeForReset is called on the shifted positions.
		position().setAsAddVectorA(position(), translVector);
		
		for(GameBody child : children){
			tempV.setAsAddVectorA(child.position(), translVector);
			child.setPosition(tempV);
		}
		storeForReset();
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
