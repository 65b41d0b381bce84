/*
 * Drives a flip-book animation whose frames are cells of a rows-by-columns grid spread over one or
 * more textures. frameEndTimes holds cumulative end times and frameIndices maps each frame to a
 * global cell number. animate advances timer, picks the frame with findIndex, splits the cell
 * number into texture page and cell, and fills two UV quads for the current and next frames so a
 * renderer can blend them by mergeVal. The frame arrays are sized by updateFrameCount or readName
 * before times and indices are filled, and setting the times restarts playback through begin.
 * readName and write share a tagged binary layout, and textures are loaded from and released back
 * to TextureManager.
 */
package com.GalvaFen.Utilities.Sprites;

import android.util.Log;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;
import com.GalvaFen.Utilities.BinaryUtilities;
import com.GalvaFen.Utilities.Textures.TextureContainer;
import com.GalvaFen.Utilities.Textures.TextureManager;

import java.util.ArrayList;
import java.util.List;

public class AniSpriteSheet
{
	/**
	 * Record tags in the serialized stream: SERIAL_DONE ends it, and SERIAL_1 precedes the one
	 * known record layout.
	 */
	private static final byte SERIAL_DONE = 0;
	private static final byte SERIAL_1 = 1;

    boolean done;
	boolean debugLog;
	public boolean paused;
	public float timer;
	public float speedMult;
	public String name;
	
	/**
	 * Four UV corners (eight floats) for the current frame's quad; nextTextureCoords holds the
	 * same for the frame being blended toward.
	 */
	float[] currentTextureCoords = new float[8];
	float[] nextTextureCoords = new float[8];
	int currentTextureIndex;
	int currentSpriteIndex;
	int nextTextureIndex;
	int nextSpriteIndex;
	/**
	 * Fraction of the current frame already elapsed, used as the blend weight; set to -1 when
	 * merging is off.
	 */
	float mergeVal;
	
	int rows;
	int columns;
	
	int frameCount;
    int lastIndex;
	
	public boolean reverse;
	public boolean repeat;
	boolean useMerge;
	
	/**
	 * Cumulative end times, so durations {0.1, 0.2} are stored as {0.1, 0.3} and the last entry is
	 * the total length; kept at length one when there are no frames.
	 */
	float[] frameEndTimes = new float[1];
	/**
	 * Global cell number for each frame; cell n lies on texture n / (rows*columns) at position n %
	 * (rows*columns).
	 */
	int[] frameIndices = new int[1];
	
	List<String> textureNames = new ArrayList<String>();
	/**
	 * Parallel to textureNames: slot i holds the texture loaded for textureNames[i].
	 */
	TextureContainer textureContainers[] = new TextureContainer[1];
	
	public int frameCount() { return frameCount; }
	public boolean isDone() { return done; }
	public int textureCount() { return textureNames.size(); }
	
	public AniSpriteSheet()
	{
		textureContainers[0] = null;

		rows = 2;
		columns = 2;
		speedMult = 1.0f;
	}
	
	/**
	 * Cells run left to right, then top down. With rows=2, columns=2 and index 3 you get column 1,
	 * row 1, so u spans 0.5 to 1 and v spans 0.5 to 1. Slots 4-7 take the row edge and slots 0-3
	 * the nextRow edge, each pair ordered left and then right.
	 */
	public void setUVCoordsforSpriteIndex(float[] uvCoordinates, int spriteIndex)
    {
        int column = spriteIndex % columns;
        int row = spriteIndex / columns;

        int nextRow = row + 1;
        int nextCol = column + 1;

        float offset_row = 1.0f / (float) rows;
        float offset_col = 1.0f / (float) columns;

        uvCoordinates[4] = (float)column * offset_col;
        uvCoordinates[5] = (float)row * offset_row;

        uvCoordinates[6] = (float)nextCol * offset_col;
        uvCoordinates[7] = (float)row * offset_row;

        uvCoordinates[0] = (float)column * offset_col;
        uvCoordinates[1] = (float)nextRow * offset_row;

        uvCoordinates[2] = (float)nextCol * offset_col;
        uvCoordinates[3] = (float)nextRow * offset_row;
	}
	
	public void begin()
    {
        timer = 0.0f;

        currentSpriteIndex = 0;
        currentTextureIndex = 0;
        mergeVal = 1.0f;
        nextTextureIndex = 0;
        nextSpriteIndex = 0;
        lastIndex = 0;
        done = false;

		// Zero elapsed time fills the UV arrays for frame 0 without advancing the timer.
		animate(0.0f);
	}
	
	/**
	 * Returns the first frame whose end time is above time, and times past the end give the last
	 * frame. With ends {0.1, 0.3, 0.6}, a time of 0.25 gives 1. lastIndex caches the previous hit,
	 * so sequential playback usually skips the linear scan.
	 */
	public int findIndex(double time)
    {
		// assumes valid time
		
		int imageIndex = 0;
		
		// In reverse the time is mirrored against the total length, so time 0 lands on the last
		// frame.
		if (reverse) time = frameEndTimes[frameCount - 1] - time;

        if (lastIndex >= frameCount) lastIndex = 0;

        if (time < frameEndTimes[lastIndex] && (lastIndex == 0 || time >= frameEndTimes[lastIndex - 1]))
        {
            imageIndex = lastIndex;
        }
        else
        {
            boolean found = false;
            for (int i = 0; i < frameCount; i++)
            {
                if (time < frameEndTimes[i])
                {
                    found = true;
                    lastIndex = i;
                    imageIndex = i;
                    break;
                }
            }
            if (!found) imageIndex = frameCount - 1;
        }
		
		return imageIndex;
	}
	
	public void setCurrentFrame(int index)
    {
        if (index == 0)
        {
            timer = 0.0f;
        }
        else
        {
            // Places the timer at the frame's midpoint so findIndex resolves it to that frame:
            // with ends {0.1, 0.3} and index 1 the timer becomes 0.2.
            timer = frameEndTimes[index - 1] + .5f * (frameEndTimes[index] - frameEndTimes[index - 1]);
        }

		// Pre-mirrors the timer so that the reversal inside findIndex maps it back to the same
		// frame.
		if (reverse) timer = frameEndTimes[frameCount - 1] - timer;
		animate(0.0f);
	}
	
	/**
	 * Shows a frame's cell directly without touching the timer, and puts the same cell in both the
	 * current and next coordinates.
	 */
	public void setIndex(int index)
    {
		int imageIndex = frameIndices[index];
		int spritesPerPage = rows * columns;
		currentTextureIndex = imageIndex / spritesPerPage;
		currentSpriteIndex = imageIndex % spritesPerPage;
		
		nextTextureIndex = currentTextureIndex;
		nextSpriteIndex = currentSpriteIndex;
		
		setUVCoordsforSpriteIndex(currentTextureCoords, currentSpriteIndex);
		setUVCoordsforSpriteIndex(nextTextureCoords, nextSpriteIndex);
	}
	
	public float totalDuration() { return frameEndTimes[frameCount - 1]; }
	
	public void printDebugInfo()
    {
        Log.d("Tag", String.format("%.2f, %.2f, %b", timer, speedMult, paused));
	}
	
	public void animate(double secondsElapsed)
    {
        int frameIndex;
	    int nextFrameIndex;

		if (!done)
		{
	        if (frameCount == 0)
	        {
	            currentTextureIndex = 0;
	            nextTextureIndex = 0;
	        }
	        else
	        {
	            if (!paused)
	            {
	                timer += speedMult * secondsElapsed;
	            }

	            float aniTime = frameEndTimes[frameCount - 1];
                // Wraps the timer into one cycle: with timer 0.7 and a total of 0.6 this gives
                // 0.1. With repeat on, the wrapped value is stored back so the timer stays
                // bounded.
                float aniRelTime = timer - FloatMath.floor(timer / aniTime) * aniTime;

                if (repeat)
                {
	                frameIndex = findIndex(aniRelTime);
	                timer = aniRelTime;
	            }
	            else
	            {
	                // Without repeat the time is clamped at the end; once the timer passes the
	                // total, done is set and later calls change nothing, so the last frame stays
	                // shown.
	                aniRelTime = FloatMath.MIN(aniTime, timer);
	                if (timer > aniTime) done = true;
	                frameIndex = findIndex(aniRelTime);
	            }
	            
	            if (useMerge)
	            {
	                // The next frame is the neighbour in the playback direction, wrapping around
	                // at either end.
	                nextFrameIndex = reverse ? (frameIndex + frameCount - 1) % frameCount : (frameIndex+1) % frameCount;
	                int lastFrameIndex = frameIndex-1;
	                if (lastFrameIndex < 0) lastFrameIndex = frameCount-1;
                    float currentEndTime = frameEndTimes[frameIndex];
                    float lastEndTime = frameEndTimes[lastFrameIndex];
                    // For frame 0 the wrapped previous frame is the last one, with a larger end
                    // time, so the start time 0 is used instead.
                    if (currentEndTime < lastEndTime) lastEndTime = 0.0f;

					// With ends {0.1, 0.3} and aniRelTime 0.2 this gives (0.2-0.1)/0.2 = 0.5. The
					// reverse form measures progress against the mirrored time that findIndex
					// used.
					mergeVal = (aniRelTime - lastEndTime) / (currentEndTime-lastEndTime);
					if (reverse) mergeVal = (currentEndTime - (aniTime - aniRelTime)) / (currentEndTime-lastEndTime);
	                // The final frame of a non-repeating animation has nothing to blend toward.
	                if (!repeat && frameIndex == (reverse ? 0 : frameCount - 1))
	                {
	                    nextFrameIndex = frameIndex;
	                    mergeVal = 0.0f;
	                }
	            }
	            else
	            {
	                nextFrameIndex = frameIndex;
	                mergeVal = -1.0f;
	            }
	            
	            int imageIndex = frameIndices[frameIndex];
	            int nextImageIndex = frameIndices[nextFrameIndex];
	            
	            int spritesPerPage = rows * columns;
	            currentTextureIndex = imageIndex / spritesPerPage;
	            currentSpriteIndex = imageIndex % spritesPerPage;
	            
	            nextTextureIndex = nextImageIndex / spritesPerPage;
	            nextSpriteIndex = nextImageIndex % spritesPerPage;
	            
	            setUVCoordsforSpriteIndex(currentTextureCoords, currentSpriteIndex);
	            setUVCoordsforSpriteIndex(nextTextureCoords, nextSpriteIndex);
	        }
		}
	}
	
	public float[] UVCoords()
	{
		return currentTextureCoords;
	}
	
	public int textureID()
	{
		// Indices beyond the loaded textures yield texture id 0.
		return currentTextureIndex >= textureNames.size() ? 0 : textureContainers[currentTextureIndex].texID;
	}
	
	public boolean doMerge()
	{
		// Blending is requested only when merging is on and the weight is positive, so both -1 and
		// 0 draw the current frame alone.
		return mergeVal > 0.0f && useMerge;
	}

	public float mergeVal()
	{
		return mergeVal;
	}
	
	public float[] UVCoordsMerge()
	{
		return nextTextureCoords;
	}
	
	public int textureIDMerge()
	{
		return nextTextureIndex >= textureNames.size() ? 0 : textureContainers[nextTextureIndex].texID;
	}
	
	public boolean isValid()
	{ 
		return textureNames.size() > 0; 
	}

    /**
     * The array is nulled after release, so a second call does nothing until clearTextures
     * allocates a new one.
     */
    public void disposeTextures()
    {
        if (textureContainers != null)
        {
    		for (int i = 0; i < textureNames.size(); i++)
    		{
                TextureManager.Singleton().releaseTexture(textureContainers[i]);
                textureContainers[i] = null;
    		}

            textureContainers = null;
        }
    }
	
	public void updateFrameCount(int newCount)
	{
        // Times and indices are kept up to the smaller of the old and new counts, and new slots
        // start at zero; a count of zero leaves one-element arrays.
        int copyCount = Math.min(frameCount, newCount);
		frameCount = newCount;

        if (frameCount == 0)
        {
            frameEndTimes = new float[1];
            frameIndices = new int[1];
        }
        else
        {
            float[] tempF = frameEndTimes;
            frameEndTimes = new float[frameCount];
            System.arraycopy(tempF, 0, frameEndTimes, 0, copyCount);

            int tempI[] = frameIndices;
            frameIndices = new int[frameCount];
            System.arraycopy(tempI, 0, frameIndices, 0, copyCount);
        }
	}
	
	public void setFrameTimesFromDurations(List<Float> durations)
	{
		if (durations.size() != frameCount)
        {
            Log.e("Tag", String.format("bad durations count"));
		}

        // Durations {0.1, 0.2, 0.3} accumulate into end times {0.1, 0.3, 0.6}, and begin then
        // restarts playback.
        float tempTimer = 0.0f;
        for (int i = 0; i < frameCount; i++)
        {
            tempTimer += durations.get(i);
            frameEndTimes[i] = tempTimer;
		}
		
		begin();
	}
	
	public void setFrameTimesFromDuration(float duration)
	{
		float tempTimer = 0.0f;
		for (int i = 0; i < frameCount; i++)
		{
			tempTimer += duration;
			frameEndTimes[i] = tempTimer;
		}
		begin();
	}
	
	public float durationForFrame(int frameIndex)
	{
		// Reverses the accumulation by subtracting the previous end time from this one.
		return frameIndex == 0 ? frameEndTimes[0] : frameEndTimes[frameIndex] - frameEndTimes[frameIndex-1];
	}
	
	public List<Float> createDurations()
	{
		List<Float> durations = new ArrayList<Float>();
		for (int i = 0;i<frameCount;i++)
			durations.add(durationForFrame(i));
		return durations;
	}

	public List<Integer> createIndexArray()
    {
        List<Integer> durations = new ArrayList<Integer>();
        for (int i=0;i<frameCount;i++)
            durations.add(frameIndices[i]);
        return durations;
    }

	public void setFrameIndicesFromArray(List<Integer> indices)
	{
        for (int i = 0; i < frameCount; i++)
		    frameIndices[i] = indices.get(i);
	}

	public void clearTextures()
	{
        disposeTextures();
        textureNames.clear();

        textureContainers = new TextureContainer[1];
        textureContainers[0] = null;
	}
	
	public void clear()
    {
        clearTextures();
        updateFrameCount(0);
	}

	public void addTextureWithFilename(String filename)
	{
		textureNames.add(filename);
        int count = textureNames.size();

        TextureContainer[] oldIDs = textureContainers;
        textureContainers = new TextureContainer[count];
        // Grows the array by one and copies the previous containers; the initial one-slot array,
        // which has no names, copies zero entries.
        System.arraycopy(oldIDs, 0, textureContainers, 0, count-1);
        textureContainers[count - 1] = TextureManager.Singleton().loadTextureOptionalData(filename, null);
	}

	public void readName(BinaryUtilities breader, String nameIn)
	{
		name = nameIn;

        // Reads tagged records until SERIAL_DONE. A SERIAL_1 record replaces all grid, timing and
        // texture state, and an unknown tag is only logged before reading goes on with the next
        // byte.
        for (Byte mode = breader.readByte(); mode != SERIAL_DONE; mode = breader.readByte())
        {
            switch (mode)
            {
                case SERIAL_1:
                {
                    rows = breader.readInt();
                    columns = breader.readInt();

                    repeat = breader.readBool();
                    useMerge = breader.readBool();

                    frameCount = breader.readInt();

                    frameEndTimes = new float[frameCount];
                    for (int i = 0; i < frameCount; i++)
                        frameEndTimes[i] = breader.readFloat();

                    frameIndices = new int[frameCount];
                    for (int i = 0; i < frameCount; i++)
                        frameIndices[i] = breader.readInt();

                    // Old textures go back to TextureManager before the new list is loaded.
                    disposeTextures();
                    textureNames.clear();

                    int count = breader.readInt();
                    textureContainers = new TextureContainer[count];

                    for (int i = 0; i < count; i++)
                    {
                        String tName = breader.readString();
                        textureNames.add(tName);
                        textureContainers[i] = TextureManager.Singleton().loadTextureOptionalData(tName, null);
                    }

                    // The connection count is read so the stream stays aligned; a nonzero count is
                    // only logged.
                    int connectionCount = breader.readInt();
                    if (connectionCount > 0) Log.e("Tag", "anisprite connections not implemented");
                    break;
                }
                default:
                {
                    Log.e("Tag", "anisprite bad serial mode");
                    break;
                }
            }
        }
		
		animate(0.0f);
	}

    /**
     * Writes the SERIAL_1 fields in exactly the order readName reads them, then a zero connection
     * count and the end tag; the name is not written, since readName receives it separately.
     */
    public void write(BinaryUtilities bwriter)
    {
        bwriter.writeByte(SERIAL_1);

        bwriter.writeInt(rows);
        bwriter.writeInt(columns);

        bwriter.writeBool(repeat);

        bwriter.writeBool(useMerge);

        bwriter.writeInt(frameCount);

        for (int i = 0; i < frameCount; i++)
            bwriter.writeFloat(frameEndTimes[i]);

        for (int i = 0; i < frameCount; i++)
            bwriter.writeInt(frameIndices[i]);

        bwriter.writeInt(textureNames.size());

        for (int i = 0; i < textureNames.size(); i++)
            bwriter.writeString(textureNames.get(i));

        // connections

        bwriter.writeInt(0);

        bwriter.writeByte(SERIAL_DONE);
    }
	
	protected void finalize() throws Throwable 
	{
		disposeTextures();
		super.finalize();
	}
}
