/*
 * Starts each of the two activities in a GameHost and checks their first seconds. ObradorActivity
 * has its loading overlay up and no main loop after one second of frames, then player choose after
 * three. DroidActivity2's physics renderer activates its grenade on a double tap.
 */
package com.Obrador.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.GalvaFen.Obrador.MainLoop.Components.FarmkillePlayerChoose;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void gameStartsBehindItsLoadingOverlayAndOpensPlayerChooseTheFirstTime() {
		GameHost host = new GameHost(ObradorActivity.class);
		// There is no @After in this class, so the finally block finishes the host even when an
		// assert fails.
		try {
			ObradorActivity activity = (ObradorActivity) host.activity;
			assertEquals(View.VISIBLE, activity.loadingBGView.getVisibility());
			host.run(1);
			assertNull("init waits two seconds of GL frames", host.mainLoop());
			host.run(2);
			assertTrue(host.mainLoop().current() instanceof FarmkillePlayerChoose);
			assertEquals(View.GONE, activity.loadingBGView.getVisibility());
		} finally {
			host.finish();
		}
	}
	
	@Test
	public void testBenchFiresAGrenadeOnADoubleTap() throws Exception {
		GameHost host = new GameHost(DroidActivity2.class);
		try {
			host.run(1);
			PhysicsTesterRenderer renderer = (PhysicsTesterRenderer) host.renderer();
			// The grenade is checked as inactive first, so it is the double tap, and not the
			// start, that activates it.
			assertFalse(renderer.grenade.isActive());
			host.doubleTap(200, 100);
			assertTrue(renderer.grenade.isActive());
		} finally {
			host.finish();
		}
	}
}
