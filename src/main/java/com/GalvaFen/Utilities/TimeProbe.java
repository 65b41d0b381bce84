/*
 * Shared registry of ProbeInfo timers addressed by the index returned at creation; start and end
 * ignore out-of-range indexes, and reads of them return 0.
 */
package com.GalvaFen.Utilities;

import com.GalvaFen.Utilities.BaseTypes.FloatMath;

import java.util.ArrayList;
import java.util.List;

public class TimeProbe
{

    static TimeProbe singleton = new TimeProbe();
    public static TimeProbe Singleton()
    {
        return singleton;
    }
    List<ProbeInfo> probes = new ArrayList<ProbeInfo>();

    public int createProbeWithSampleSize(int sampleSize)
    {
        probes.add(new ProbeInfo(sampleSize));
        return probes.size() - 1;
    }
    /**
     * Lets a caller keep a field set to -1: the first call creates a probe and returns its index
     * for storing, and later calls just restart it.
     */
    public int startAndCreateWithSampleSize(int index, int sampleSize)
    {
        if (index < 0)
        {
            index = createProbeWithSampleSize(sampleSize);
        }
        start(index);
        return index;
    }

    public void start(int index)
    {
        if (index >= 0 && index < probes.size())
        {
            probes.get(index).start();
        }
    }

    public void end(int index)
    {
        if (index >= 0 && index < probes.size())
        {
            probes.get(index).end();
        }
    }

    public float getVal(int index)
    {
        if (index >= 0 && index < probes.size())
        {
            return probes.get(index).currentVal();
        }
        return 0;
    }
    public int getFPS(int index)
    {
        if (index >= 0 && index < probes.size())
        {
            float val = probes.get(index).currentVal();
            // Turns the mean frame time into a rate, so 0.02 s gives 50; returning 0 before the
            // first average avoids dividing by zero.
            return val == 0 ? 0 : (int)FloatMath.round(1f/val);
        }
        return 0;
    }
}
