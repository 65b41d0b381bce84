/*
 * Callbacks a level uses to tell its host about night start, player death, completion, pausing and
 * quitting.
 */
package com.GalvaFen.Obrador;

public interface ZombieDefenceLevelDelegate
{
    public boolean       beginTheNight();
    
    public void playerIsDead();
    public void levelCompleted();
    
    public void pause();
    
    public void quitToCalendar();
}
