package com.GalvaFen.Obrador;

public interface MoneyDropsDelegate
{
    // methods the MoneyDrops class uses to change the player
    void moneyDropPressed(float amount);
}
