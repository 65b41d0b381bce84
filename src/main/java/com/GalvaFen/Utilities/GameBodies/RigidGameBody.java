/*
 * Draws a physics body as a textured, tinted quad, keeps a visible axis-aligned box around it, and
 * saves or loads its drawing settings as a binary block after the parent's block. Both
 * constructors run subInit_Rigid before loading a texture or reading a stream, so those steps have
 * objects to fill. Each frame, animate may spin the body and then refreshes the box. render then
 * stacks the body's position and rotation, the offset, the offset rotation and the scale before
 * drawing. android_unload releases the texture and drops the reference.
 */
package com.GalvaFen.Utilities.GameBodies;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BaseTypes.Vector2f;
import com.GalvaFen.Utilities.BaseTypes.Vector4f;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.GLSingleton;
import com.GalvaFen.Utilities.GameInstance;
import com.GalvaFen.Utilities.Textures.TextureInfo;

public class RigidGameBody extends GamePhysicsBody {
    /**
     * RGBA tint passed to the draw call; an alpha below 0.01 skips drawing entirely.
     */
    Vector4f color;

    TextureInfo textureInfo;
    float rotationOffset;
    Vector2f positionOffset;
    float scaleMult;

    /**
     * Full width and height of the drawn quad in world units, 50x50 by default; updateVisibleAABB
     * halves it to get extents.
     */
    Vector2f scale;
    /**
     * Read from the stream and also copied into the physics body's angular velocity; animate uses
     * it to spin bodies the physics leaves unrotated.
     */
    float initialAngularVelocity;

    //ACCESSORS

    public TextureInfo textureInfo() { return textureInfo;}

    public Vector2f scale() { return scale;}

    /**
     * Copies the values into the existing vector, so later changes to newScale do not affect this
     * body.
     */
    public void setScale(Vector2f newScale) { this.scale.setValueFromVector(newScale);}

    public Vector2f positionOffset() {return positionOffset;}

    public Vector4f color() {return color;}

    //NONACCESOSR-Y

    public void subInit_Rigid() {

        // These objects must exist before read or setTextureNameLoad, because both fill them in
        // place rather than replacing them.
        textureInfo = new TextureInfo();
        positionOffset = new Vector2f();

        color = new Vector4f(1.f,1.f,1.f,1.f);

        scale = new Vector2f(50.0f,50.0f);

    }

    public RigidGameBody(String nameIn, GameInstance gI, String textureNameIn) {
        super(nameIn, gI);
        subInit_Rigid();
        textureInfo.setTextureNameLoad(textureNameIn,true);
    }

    public RigidGameBody(BinaryUtilities breader, String nameIn, GameInstance gI) {
        super(nameIn, gI);
        subInit_Rigid();
        read(breader);
    }

    public void setTexture(String textureNameIn)
    {
        textureInfo.setTextureNameLoad(textureNameIn,true);
    }

    public void updateVisibleAABB() {

        float tempX;
        float tempY;

        // Rotated half-extent along x: absolute rotation-matrix entries weight the width and
        // height, each grown by the absolute offset so a shifted quad stays inside. With no
        // rotation, scale 50x50 and zero offset, tempX = 0.5*50 = 25; at 45 degrees each entry is
        // about 0.707, so tempX is about 0.5*(35.4+35.4) = 35.4.
        tempX = 0.5f*(FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(0)) * (scale.x +  FloatMath.fabsf(positionOffset.x)) + FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(3))  * (scale.y + FloatMath.fabsf(positionOffset.y)));

        tempY = 0.5f*(FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(1)) * (scale.x +  FloatMath.fabsf(positionOffset.x)) + FloatMath.fabsf(physicsBody.rotationMatrix.getValueAt(4))  * (scale.y + FloatMath.fabsf(positionOffset.y)));

        visibleAABBMin.x = physicsBody.position.x - tempX;
        visibleAABBMin.y = physicsBody.position.y - tempY;

        visibleAABBMax.x = physicsBody.position.x + tempX;
        visibleAABBMax.y = physicsBody.position.y + tempY;

    }

    @Override
    public void animate(float secondsElapsed) {

        //Only bodies the physics does not rotate (empty, static or sleeping) spin here.
        if(initialAngularVelocity != 0.f && (physicsBody.emptyOverride || physicsBody.inverseMass <= 0.f || physicsBody.isSleeping))
            physicsBody.rotation += secondsElapsed*this.initialAngularVelocity;

        // Recomputed after the optional spin so the box matches this frame's rotation.
        updateVisibleAABB();
    }

    @Override
    public void render() {

        // A GL id of 0 means no texture is loaded; drawing would show nothing useful.
        if(color.a() < 0.01f || textureInfo.glID() == 0 )
            return;

       // Push and pop keep these transforms from leaking into later draws; the identity load means
       // the body's translation starts from a blank matrix.
       GLSingleton.gl.glPushMatrix();

        GLSingleton.gl.glLoadIdentity();

        GLSingleton.gl.glTranslatef(physicsBody.position.x,physicsBody.position.y,0.f);

        //Degrees vs Radians
        GLSingleton.gl.glRotatef( -physicsBody.rotation * 180.0f / FloatMath.M_PI, 0.0f, 0.0f, 1.0f);

        // Applied after the body rotation, so the offset turns with the body; the offset rotation
        // and scale then act about that shifted point.
        GLSingleton.gl.glTranslatef(positionOffset.x,positionOffset.y,0.f);

        //Degrees vs Radians
        GLSingleton.gl.glRotatef( -rotationOffset * 180.0f / FloatMath.M_PI, 0.0f, 0.0f, 1.0f);

        GLSingleton.gl.glScalef(scale.x,scale.y,1.f);

        textureInfo.drawToSquareWithColor(color);

       GLSingleton.gl.glPopMatrix();

    }

    /**
     * Same transform chain as render but with caller-given position, rotation and scale instead of
     * the physics body's; offsets, color and texture still come from this body.
     */
    public void renderAtPosRotScale(Vector2f pos, float rot, Vector2f scal) {

        if(color.a() < 0.01f || textureInfo.glID() == 0 )
           return;

       GLSingleton.gl.glPushMatrix();

        GLSingleton.gl.glLoadIdentity();

        GLSingleton.gl.glTranslatef(pos.x,pos.y,0.f);

        //Degrees vs Radians
        GLSingleton.gl.glRotatef( -rot * 180.0f / FloatMath.M_PI, 0.0f, 0.0f, 1.0f);

        GLSingleton.gl.glTranslatef(positionOffset.x,positionOffset.y,0.f);

        //Degrees vs Radians
        GLSingleton.gl.glRotatef( -rotationOffset * 180.0f / FloatMath.M_PI, 0.0f, 0.0f, 1.0f);

        GLSingleton.gl.glScalef(scal.x,scal.y,1.f);

        textureInfo.drawToSquareWithColor(color);

       GLSingleton.gl.glPopMatrix();

    }

    public void renderConnections(Vector4f colorIn) {

    }

    @Override
    public int gameBodyType() { return GAMEBODYTYPE_RIGIDBODY;}

    //PERSISTENCE

    public static final byte IOEND = 0x0;
    /**
     * Block markers framing this class's section of the stream.
     */
    public static final byte IOMARK_1 = 0x1;

    @Override
    public void write(BinaryUtilities bwriter) {

        super.write(bwriter);

        // The field order here must match read exactly, since the stream has no field tags.
        bwriter.writeByte(IOMARK_1);

        textureInfo.write(bwriter);
        bwriter.writeVector2f(positionOffset);
        bwriter.writeFloat(rotationOffset);
        bwriter.writeVector2f(scale);
        bwriter.writeFloat(initialAngularVelocity);
        bwriter.writeVector4f(color);
        // read consumes this int and discards it.
        bwriter.writeInt(0);
        bwriter.writeByte(IOEND);

    }

    @Override
    public void read(BinaryUtilities breader) {

        super.read(breader);

        // This marker is read but not checked; only the trailing IOEND is verified.
        Byte blockMark = breader.readByte();        //IOMARK_1

        textureInfo.readLoad(breader,true);

        breader.readVector2f(positionOffset);
        this.rotationOffset = breader.readFloat();
        breader.readVector2f(scale);
        this.initialAngularVelocity = breader.readFloat();
        // Seeding the physics spin here lets dynamic bodies start turning at the saved rate.
        this.physicsBody.angularVelocity = this.initialAngularVelocity;
        breader.readVector4f(color);
        breader.readInt();

        blockMark = breader.readByte();        //IOEND index
        // A mismatch is only logged; reading carries on with whatever was loaded.
        if(blockMark != IOEND )
            Log.e("Tag", String.format("bad game body read"));

    }

    //Garbage collection:

    public void android_unload() {

        super.android_unload();

        // A null name releases the texture before the reference is dropped; the null check makes a
        // repeat call skip this.
        if (textureInfo != null)
        {
            textureInfo.setTextureNameLoad(null,false);
            textureInfo = null;
        }
    }
}
