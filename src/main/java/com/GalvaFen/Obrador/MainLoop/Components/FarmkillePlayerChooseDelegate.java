/*
 * Empty interface used as the type of FarmkillePlayerChoose's delegate.
 */
package com.GalvaFen.Obrador.MainLoop.Components;

public interface FarmkillePlayerChooseDelegate
	{
	}
