/*
 * Callbacks a day menu needs: begin the night, quit to calendar, place items.
 */
package com.GalvaFen.Obrador;

import com.GalvaFen.Utilities.BaseTypes.Vector2f;

public interface DayMenuProtocol {
	void beginTheNight();
	void quitToCalendar();
	boolean itemPlaceCanPlaceRadius(Vector2f testPos, float rad);
	void itemPlaceRenderHUD();
	void itemPlaceRenderBlackout();
}
