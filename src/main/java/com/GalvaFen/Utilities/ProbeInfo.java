/*
 * Averages the seconds measured between start and end calls and publishes the mean only after more
 * than sampleSize samples, so sampleSize 10 averages 11 measurements; an end before any start is
 * ignored.
 */
package com.GalvaFen.Utilities;

public class ProbeInfo {

    public float timer;
    public int samples;
    public float currentVal;
    public int sampleSize;
    public ProbeInfo(int sampleSizeIn){
        sampleSize = sampleSizeIn;
    }
    public long startTime = 0;
    public float currentVal(){
        return currentVal;
    }
    public void start(){
        startTime = System.currentTimeMillis();
    }
    public void end(){
        if (startTime != 0){
            float time = (float)(System.currentTimeMillis() - startTime)/1000;
            timer += time;
            samples++;
            if (samples > sampleSize){
                currentVal = timer/samples;
                samples = 0;
                timer = 0;
            }
        }
    }
}
