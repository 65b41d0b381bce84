/*
 * A physics-only game body with no sprite. Other bodies do not move it, but it affects them. It is
 * saved as the superclass data followed by marker byte 1 and end byte 0.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GameInstance;

public class EmptyPhysicsGameBody extends GamePhysicsBody{

	@Override
	public int gameBodyType(){
		return GAMEBODYTYPE_PHYS;
	}
	
	public void subInit_EmpPhys(){
		// These flags are set before read, so any values stored by the superclass data override
		// them.
		physicsBody.isAffectedByOtherBodies = false;
		physicsBody.affectsOtherBodies = true;
		physicsBody.emptyOverride = false;
	}
	
	public EmptyPhysicsGameBody(String nameIn, GameInstance gI){
		super(nameIn,gI);
		subInit_EmpPhys();
	}
	
	public EmptyPhysicsGameBody(BinaryUtilities breader,String nameIn,GameInstance gI){
		super(nameIn,gI);
		subInit_EmpPhys();
		read(breader);	
	}
	
	//Write
	public static final byte IO_1 = 1;
	public static final byte IO_DONE = 0;
	public void write(BinaryUtilities bwriter){
		super.write(bwriter);

		bwriter.writeByte(IO_1);
		
		//End
		bwriter.writeByte(IO_DONE);
	}
	
	public void read(BinaryUtilities breader) {
		super.read(breader);		
		

		// The first marker byte is read only to keep the stream aligned. The next byte must be the
		// end marker, otherwise the mismatch is only logged.
		Byte b = breader.readByte();		


		b = breader.readByte();
		if ( b != IO_DONE){
			Log.e("Tag", String.format("bad emp phys read"));
		}
	}
}
